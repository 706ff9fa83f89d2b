/*
 * A fragment popup for entering or editing a remark. Callers build it through newInstance, which
 * puts the starting text in the arguments, and register a RemarkListener with setResultCallback.
 * onCreateView fills the field, maps Enter keys to the OK button, and after layout moves the
 * cursor to the end and raises the keyboard. OK reads the text, leaves the popup through the
 * activity's back handling, then hands the text to the listener; close and cancel leave without
 * calling it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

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

/**
 * 备注
 */
public class PopupRemark extends BaseFragment {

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
    @Bind(R.id.title_tv)
    TextView titleTv;

    /**
     * Starting text from the arguments, replaced with the typed text when OK is pressed.
     */
    private String remark;
    /**
     * May stay null, in which case OK just closes the popup.
     */
    private RemarkListener remarkListener;

    /**
     * When true, the title switches to the edit_remark string once the view is laid out.
     */
    private boolean isEditMode = false;

    public PopupRemark() {
        animType = 1;
    }

    /**
     * 备注回调接口
     */
    public interface RemarkListener {
        void onRemarkSaved(String remark);
    }

    public void setResultCallback(RemarkListener remarkListener) {
        this.remarkListener = remarkListener;
    }

    /**
     * Kept in the arguments bundle, which the fragment framework keeps across recreation, rather
     * than in a field.
     */
    public static PopupRemark newInstance(String remark) {
        PopupRemark f = new PopupRemark();
        Bundle args = new Bundle();
        args.putString("remark", remark);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_remark, container, false);
        ButterKnife.bind(this, rootView);
        // Expects creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        remark = getArguments().getString("remark");
        if (StringUtils.isBlank(remark)) {
            remarkEt.setText("");
        } else {
            remarkEt.setText(remark);
        }

        remarkEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press fires OK once rather than on both down
                // and up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:// 和普通的回车功能一致
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                            okBtn.performClick();
                            // Returning true consumes the key so the field never receives the
                            // Enter itself.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Deferred until the view is attached and laid out; the work runs only if isFragmentActive
        // still returns true by then.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (isFragmentActive()) {
                    if (remark != null) {
                        remarkEt.setText(remark);
                        // Places the caret after the last character, e.g. "abc" puts it at 3, so
                        // typing appends to the existing remark.
                        if (remarkEt.length() > 0) {
                            remarkEt.setSelection(remarkEt.length());
                        }
                    } else {
                        remarkEt.setText("");
                    }

                    if (isEditMode) {
                        titleTv.setText(R.string.edit_remark);
                    }

                    KeyboardUtil.showKeyboard(remarkEt);
                }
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
            case R.id.close_ib:
                KeyboardUtil.hideKeyboard(remarkEt);
                getActivity().onBackPressed();
                break;
            case R.id.cancel_btn:
                KeyboardUtil.hideKeyboard(remarkEt);
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                KeyboardUtil.hideKeyboard(remarkEt);
                // The text is read before onBackPressed, while the field is still bound.
                remark = remarkEt.getText().toString();

                getActivity().onBackPressed();
                // The listener runs after leaving the popup and gets the text saved in the field
                // on the line above.
                if (remarkListener != null) {
                    remarkListener.onRemarkSaved(remark);
                }
                break;
        }
    }
}
