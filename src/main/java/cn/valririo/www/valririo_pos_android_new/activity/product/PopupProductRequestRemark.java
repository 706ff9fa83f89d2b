/*
 * Shows a text-entry popup for a product remark and returns the entered text through
 * RemarkListener. The initial remark comes from the arguments bundle and is filled in by a posted
 * task, which also puts the cursor at the end and shows the soft keyboard. The cancel-id button
 * either saves through onRemarkSaved or, in cancel-only mode, just closes. The ok button, also
 * reached by Enter, stores the print-remark checkbox in SettingsStore and confirms through
 * onRemarkConfirmed. Both buttons reject empty text with a toast, and on success they hide the
 * keyboard and close through the activity's back press.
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

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.refactor.library.SmoothCheckBox;

public class PopupProductRequestRemark extends BaseFragment {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.cancel_btn)
    Button saveBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;

    private RemarkListener listener;
    private String remark;
    /**
     * When true, the button bound as saveBtn is relabelled to cancel and closes without saving.
     * For the label to change, this must be set before the posted setup in onCreateView runs.
     */
    private boolean cancelOnly;

    public PopupProductRequestRemark() {
        animType = 1;
    }

    public void setCancelOnly(boolean cancelOnly) {
        this.cancelOnly = cancelOnly;
    }

    public void setResultCallback(RemarkListener listener) {
        this.listener = listener;
    }

    /**
     * The remark may be null, and the posted setup then shows an empty field.
     */
    public static PopupProductRequestRemark newInstance(String remark) {
        PopupProductRequestRemark popupRemark = new PopupProductRequestRemark();

        Bundle args = new Bundle();
        args.putString("remark", remark);
        popupRemark.setArguments(args);

        return popupRemark;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_product_request_remark, container, false);
        ButterKnife.bind(this, rootView);

        remark = getArguments().getString("remark");

        // The checkbox starts from the stored print-remark setting.
        printCb.setChecked(SettingsStore.isPrintRemark(), false);

        remarkEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of center, Enter or numpad Enter is consumed and turned into
                // an ok click. Key-up events and other keys return false, so the EditText handles
                // them as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                            (keyCode == KeyEvent.KEYCODE_ENTER) ||
                            (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                        okBtn.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        rootView.post(new Runnable() {
            @Override
            public void run() {
                // A non-empty remark such as "no ice" leaves the cursor at index 6, after its last
                // character.
                if (remark != null) {
                    remarkEt.setText(remark);
                    if (remarkEt.length() > 0) {
                        remarkEt.setSelection(remarkEt.length());
                    }
                } else {
                    remarkEt.setText("");
                }

                if (cancelOnly) {
                    saveBtn.setText(R.string.cancel);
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

    @OnClick({R.id.cancel_btn, R.id.ok_btn, R.id.close_ib})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // In cancel-only mode the text is ignored and no listener is called.
                if (cancelOnly) {
                    KeyboardUtil.hideKeyboard(remarkEt);
                    getActivity().onBackPressed();
                    return;
                }

                remark = remarkEt.getText().toString();
                // Empty input shows a toast and keeps the popup open, with the keyboard still up.
                if (StringUtils.isEmpty(remark)) {
                    showToastRes(R.string.input_remark_first);
                } else {
                    if (listener != null) {
                        listener.onRemarkSaved(remark);
                    }
                    KeyboardUtil.hideKeyboard(remarkEt);
                    getActivity().onBackPressed();
                }

                break;
            case R.id.close_ib:
                KeyboardUtil.hideKeyboard(remarkEt);
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // The checkbox state is saved before the empty check, so it persists even when the
                // toast rejects the input.
                SettingsStore.setPrintRemark(printCb.isChecked());

                remark = remarkEt.getText().toString();
                if (StringUtils.isEmpty(remark)) {
                    showToastRes(R.string.input_remark_first);
                } else {
                    if (listener != null) {
                        listener.onRemarkConfirmed(remark);
                    }
                    KeyboardUtil.hideKeyboard(remarkEt);
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * onRemarkSaved comes from the cancel-id button and onRemarkConfirmed from ok or Enter. Each
     * receives the non-empty text just before the popup closes.
     */
    public interface RemarkListener {
        void onRemarkSaved(String remark);

        void onRemarkConfirmed(String remark);
    }
}
