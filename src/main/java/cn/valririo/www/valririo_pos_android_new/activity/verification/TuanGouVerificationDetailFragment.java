/*
 * Shows a scanned group-buying coupon code with a message that verification is not supported. The
 * code is passed in through newInstance as a fragment argument. Both the close button and the back
 * key report RESULT_OK through deliverResult, so the screen that opened this page gets an OK
 * result whichever way the page is left.
 */
package cn.valririo.www.valririo_pos_android_new.activity.verification;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/**
 * 团购券核销详情。本版本代码里没有团购平台的核销接口，所以这里只显示扫到的券码并提示
 * 暂不支持团购券核销；关闭时像网单核销详情一样回报 RESULT_OK，让扫码界面恢复扫码。
 */
public class TuanGouVerificationDetailFragment extends BaseFragment {

    /**
     * The key under which newInstance stores the code and onCreateView reads it back.
     */
    private static final String ARG_CODE = "code";

    public static TuanGouVerificationDetailFragment newInstance(String code) {
        TuanGouVerificationDetailFragment fragment = new TuanGouVerificationDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments can be absent if the fragment was created without newInstance. A null code
        // is logged as null and shown as nothing after the label.
        String code = getArguments() == null ? null : getArguments().getString(ARG_CODE);
        LogUtil2.printLong("TuanGouVerificationDetailFragment code = " + code);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        // Clickable so that touches stop at this page instead of reaching views underneath it.
        root.setClickable(true);

        TextView codeTv = new TextView(getActivity());
        codeTv.setText(getString(R.string.tuangou_coupon_code_colon) + (code == null ? "" : code));
        codeTv.setTextSize(22);
        root.addView(codeTv);

        TextView msgTv = new TextView(getActivity());
        msgTv.setText(R.string.tuangou_verify_not_supported);
        msgTv.setTextSize(18);
        msgTv.setPadding(0, 24, 0, 24);
        root.addView(msgTv);

        TextView closeTv = new TextView(getActivity());
        closeTv.setText(R.string.close);
        closeTv.setTextSize(20);
        closeTv.setPadding(40, 20, 40, 20);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is delivered before the page is popped, so the caller receives OK
                // even though nothing was verified.
                deliverResult(Activity.RESULT_OK, null);
                getActivity().onBackPressed();
            }
        });
        root.addView(closeTv);
        return root;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key delivers the result. Every key, back included, is then passed to the
        // base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            deliverResult(Activity.RESULT_OK, null);
        }
        return super.onKeyDown(keyCode, event);
    }
}
