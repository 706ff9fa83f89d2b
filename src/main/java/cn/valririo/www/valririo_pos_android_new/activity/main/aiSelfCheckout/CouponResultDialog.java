/*
 * Shows a centered dialog that reports the result of using a coupon and closes itself. newInstance
 * stores the validity flag and an optional message in the fragment arguments. onCreateDialog reads
 * them back, inflates the layout, picks the icon and text, and schedules dismissal one second
 * later. onResume then fixes the window width.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

public class CouponResultDialog extends BaseDialogFragment {
    private boolean couponValid;
    private String title;


    /**
     * The values go into the argument bundle rather than into fields, so they come back when the
     * system re-creates the fragment.
     */
    public static CouponResultDialog newInstance(boolean couponValid, String title) {
        CouponResultDialog fragment = new CouponResultDialog();

        Bundle bundle = new Bundle();
        bundle.putBoolean("key_coupon_valid", couponValid);
        bundle.putString("key_title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments couponValid stays false, so the dialog shows the failure state.
        if (getArguments() != null) {
            couponValid = getArguments().getBoolean("key_coupon_valid", false);
            title = getArguments().getString("key_title");
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        lp.y = 0;
        win.setAttributes(lp);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.selfsale_dialog_use_coupon_result, null, false);
        dialog.setContentView(view);

        ImageView stateIv = view.findViewById(R.id.state_iv);
        TextView stateTv = view.findViewById(R.id.state_tv);
        // Success always shows the fixed string. Failure shows title when it is non-empty and
        // otherwise the default error string.
        if (couponValid) {
            stateIv.setImageResource(R.drawable.coupon_use_success);
            stateTv.setText(getResources().getText(R.string.coupon_use_success));
        } else {
            stateIv.setImageResource(R.drawable.coupon_use_error_icon);
            if (TextUtils.isEmpty(title)) {
                stateTv.setText(getResources().getText(R.string.coupon_use_error));
            } else {
                stateTv.setText(title);
            }
        }

        // Closes after 1000 ms. The state-loss variant avoids an exception if the host has already
        // saved its state by then.
        stateTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 1000);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from a dimension resource and height wraps the content; this is applied each
        // time the fragment resumes.
        getDialog().getWindow().setLayout(ViewUtils.dimensionToPixelSize(getActivity(), R.dimen.selfsale_dialog_width_use_coupon), ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
