/*
 * Collects a non-blank remark in a popup fragment and passes it to a listener when OK is pressed.
 * onCreateView binds the views, makes Enter-type keys in the text field act as OK, and after
 * layout fills the field from remark and opens the keyboard. onClick handles cancel, OK and close,
 * and only OK with non-blank text reaches the listener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;

/***
 *
 *   确认入库拒绝时输入备注
 *
 */
public class PopupSyncFlowRefuseRemark extends BaseFragment {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    /**
     * Holds the text read at the last OK press; the posted runnable writes it back into the field
     * whenever the view is rebuilt on this instance, and uses an empty string while it is null.
     */
    private String remark;
    private OnRemarkConfirmedListener listener;

    public PopupSyncFlowRefuseRemark() {
        animType = 1;
    }

    public void setResultCallback(OnRemarkConfirmedListener listener) {
        this.listener = listener;
    }

    public static final PopupSyncFlowRefuseRemark newInstance(String ext) {
        Bundle args = new Bundle();
        args.putString("EXT_REMARK", ext);
        PopupSyncFlowRefuseRemark fragment = new PopupSyncFlowRefuseRemark();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_flow_sync_refuse_remark, container, false);
        ButterKnife.bind(this, rootView);

        // Only ACTION_DOWN of Enter, numpad Enter or D-pad centre is consumed, so every other key
        // and action reaches the EditText as usual.
        remarkEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // 处理事件
                            okBtn.performClick();
                            return true;
                    }
                }

                return false;
            }
        });


        // Posted so the text and the keyboard are applied after the view is laid out and attached.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (remark != null) {
                    remarkEt.setText(remark);
                    // Puts the cursor after the restored text; skipped for an empty string.
                    if (remarkEt.length() > 0) {
                        remarkEt.setSelection(remarkEt.length());
                    }
                } else {
                    remarkEt.setText("");
                }

                KeyboardUtil.showKeyboard(remarkEt);
            }
        });

        LogUtil2.printLong("PopupRemark onCreateView");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // The text is stored even when blank, so a blank attempt is what is restored the
                // next time the view is created.
                remark = remarkEt.getText().toString();
                // When StringUtils.isBlank accepts the text, the popup shows a prompt and stays
                // open without calling the listener.
                if (!StringUtils.isBlank(remark)) {
                    if (listener != null) {
                        listener.onRemarkConfirmed(remark);
                    }

                    // The keyboard is hidden before back is pressed, while remarkEt is still
                    // bound.
                    KeyboardUtil.hideKeyboard(remarkEt);
                    getActivity().onBackPressed();
                } else {
                    showToastRes(R.string.input_remark_first);
                }

                break;
            case R.id.close_ib:
                KeyboardUtil.hideKeyboard(remarkEt);
                getActivity().onBackPressed();
                break;
        }
    }

    public interface OnRemarkConfirmedListener {
        /**
         * 用户确认备注
         *
         * @param remark 备注内容
         */
        void onRemarkConfirmed(String remark);
    }
}
