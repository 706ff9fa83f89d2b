/*
 * Shows a confirm popup with a caller-supplied notice and a print checkbox, and reports
 * confirmation to a listener. newInstanceWithNotice stores the notice in the fragment arguments,
 * and onCreateView reads it back and seeds the checkbox from the saved print preference. Only OK
 * saves the checkbox state and notifies the listener before closing through the activity's back
 * press.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.refactor.library.SmoothCheckBox;

import me.grantland.widget.AutofitTextView;

public class PopupFlowInConfirmFragment extends BaseFragment {

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.tv_notice)
    TextView tvNotice;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;

    private ConfirmListener confirmListener;

    public PopupFlowInConfirmFragment() {
        animType = 1;
    }

    /**
     * Use this factory rather than the constructor: onCreateView reads the "notice_tv" entry from
     * getArguments(), which is set only here.
     */
    public static final PopupFlowInConfirmFragment newInstanceWithNotice(String notice) {
        PopupFlowInConfirmFragment f = new PopupFlowInConfirmFragment();
        Bundle args = new Bundle();
        args.putString("notice_tv", notice);
        f.setArguments(args);

        return f;
    }

    public void setResultCallback(ConfirmListener callback) {
        confirmListener = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_flow_in_confirm, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        Bundle arg = getArguments();
        String noticeStr = arg.getString("notice_tv");
        tvNotice.setText(noticeStr);
        // Restores the print choice saved by the last OK, so the box reopens as the user left it.
        printCb.setChecked(SettingsStore.getPrintChecked(), false);

        return this.rootView;
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                // Close and cancel dismiss the popup without saving the checkbox or calling the
                // listener.
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // Saved first, so the preference is stored even when no listener is set.
                SettingsStore.setPrintChecked(printCb.isChecked());

                // The listener runs before onBackPressed, while the fragment is still attached.
                if (confirmListener != null) {
                    confirmListener.onConfirmed(true);
                }

                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil2.printLong("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        LogUtil2.printLong("PopupGuiderSelector onResume");
        super.onResume();
    }

    public interface ConfirmListener {
        void onConfirmed(boolean printed);
    }

}
