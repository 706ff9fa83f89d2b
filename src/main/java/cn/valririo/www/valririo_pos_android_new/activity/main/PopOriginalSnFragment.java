/*
 * Shows a fragment that asks for a receipt serial number and reports it through SnInputCallback.
 * onCreateView inflates the layout and binds the views. onClick hands either the typed text or
 * null to the callback, then backs out through the activity. onDestroyView unbinds the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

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

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

import com.andreabaccega.widget.FormEditText;

public class PopOriginalSnFragment extends BaseFragment {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.sn_et)
    FormEditText snEt;
    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.single_btn_ll)
    LinearLayout singleBtnLl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    private SnInputCallback snListener;

    /**
     * Sets the animType inherited from BaseFragment to 1 before the fragment is shown.
     */
    public PopOriginalSnFragment() {
        animType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager attaches the returned view.
        rootView = inflater.inflate(R.layout.dialog_original_receipt_sn, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_ib, R.id.confirm_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                // A close press reports null, so the listener can tell a cancel from a confirmed
                // value, which may be an empty string.
                if (snListener != null) {
                    snListener.onSnConfirmed(null);
                }
                getActivity().onBackPressed();
                break;
            case R.id.confirm_btn:
                if (snListener != null) {
                    String sn = snEt.getText().toString();
                    snListener.onSnConfirmed(sn);
                }
                getActivity().onBackPressed();
                break;
        }
    }

    public interface SnInputCallback {
        void onSnConfirmed(String sn);
    }
}
