/*
 * Shows a popup where the user keys in an amount on an embedded number keyboard and may attach a
 * remark, then reports both to a caller-supplied listener. Setup runs in a posted runnable once
 * the view is inflated: it sets the title, adds an AppendNumberKeyboard child fragment attached to
 * the quantity text view and hooks its result. Tapping the remark row opens
 * PopupFlowInRemarkActivity for a result, and onActivityResult stores the returned text in the
 * remark field that the keyboard callback later reads. setResultCallback must be called before the
 * keyboard confirms, or the amount is not reported.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

import java.math.BigDecimal;

import me.grantland.widget.AutofitTextView;

public class PopupFlowInAdvanceFragment extends BaseFragment {

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.keyboard_ll)
    FrameLayout keyboardLl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.close_ib)
    ImageButton closeIb;

    /**
     * May stay null; the keyboard callback checks for it before reporting.
     */
    private AmountConfirmListener confirmListener;
    private AppendNumberKeyboard amountKeyboard;
    /**
     * Starts as "" so the first visit to the remark screen sends an empty extra and a confirm
     * without a remark reports "" rather than null.
     */
    String remark;

    public PopupFlowInAdvanceFragment() {
        animType = 1;
        remark = "";
    }

    public static final PopupFlowInAdvanceFragment newInstance() {
        PopupFlowInAdvanceFragment f = new PopupFlowInAdvanceFragment();
        return f;
    }

    public void setResultCallback(AmountConfirmListener callback) {
        confirmListener = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_flow_in_advance, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // Posting defers the keyboard setup until after onCreateView has returned the view, and
        // the child fragment is added into keyboard_ll from there.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                nameTv.setText(R.string.confirm_flow_in);
                amountKeyboard = AppendNumberKeyboard.newInstance();
                amountKeyboard.setInputType(0);
                amountKeyboard.attachInput(qtyTv);
                amountKeyboard.setResultCallback(new AppendNumberKeyboard.ResultListener() {
                    @Override
                    public boolean onResult(Intent data) {
                        // The amount and remark are read before onBackPressed closes the popup, so
                        // the listener gets the values as they stood at confirmation; NumberUtil
                        // turns the quantity text into a BigDecimal.
                        BigDecimal amount = NumberUtil.toBigDecimal(qtyTv.getText().toString());
                        String remark = PopupFlowInAdvanceFragment.this.remark;
                        getActivity().onBackPressed();

                        // The listener is told only when the keyboard passes a null Intent;
                        // non-null data closes the popup without reporting, and true is returned
                        // either way.
                        if (data == null && confirmListener != null) {
                            confirmListener.onAmountConfirmed(amount, remark);
                        }

                        return true;
                    }
                });
                getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, amountKeyboard).commit();

                // let the root view take the focus
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        });

        return this.rootView;
    }

    @OnClick({R.id.close_ib, R.id.remark_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.remark_ll:
                Intent intent = new Intent(getContext(), PopupFlowInRemarkActivity.class);
                // The current remark is sent so the remark screen opens pre-filled; 4396 is the
                // request code that onActivityResult matches below.
                intent.putExtra("remark", remark);
                startActivityForResult(intent, 4396);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4396:
                // The remark screen's finish always puts a trimmed "remark" extra, so an empty
                // value here means the user cleared it, which restores the placeholder label while
                // remark stays empty.
                remark = data.getStringExtra("remark");
                if (!TextUtils.isEmpty(remark)) {
                    // The result of StringUtils.insertSeparator is both shown and kept, so it is
                    // what the next remark visit and the listener receive.
                    remark = StringUtils.insertSeparator(remark, "");
                    remarkTv.setText(remark);
                } else {
                    remarkTv.setText(getString(R.string.flow_in_add_reamrk));
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil2.printLong("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        // Clears the bound view fields after the view is destroyed; the posted setup and keyboard
        // callback read nameTv and qtyTv, so they depend on running while the view exists.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        LogUtil2.printLong("PopupGuiderSelector onResume");
        super.onResume();
    }

    /**
     * Called at most once per keyboard confirmation, with the parsed quantity and the entered
     * remark.
     */
    public interface AmountConfirmListener {
        void onAmountConfirmed(BigDecimal amount, String remark);
    }

}
