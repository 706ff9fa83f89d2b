/*
 * A dialog-style fragment for entering a mark number and a remark. newInstance packs the initial
 * values and an inputType into the arguments. onCreateView reads them, pre-fills both fields,
 * hides the section the mode does not use and shows the keyboard on the active field. Confirm
 * validates the mark number, rejects "0", and passes both texts to the listener set through
 * setResultCallback; close delegates to the activity's back handling.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;

import com.andreabaccega.widget.FormEditText;

public class PayMarkNoInputFragment extends BaseFragment {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.mark_no_et)
    FormEditText markNoEt;
    @Bind(R.id.mark_no_ll)
    LinearLayout markNoLl;
    @Bind(R.id.remark_dv)
    View remarkDv;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.single_btn_ll)
    LinearLayout singleBtnLl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    private String markNo;
    private String remark;

    private int inputType;

    private OnConfirmListener confirmListener;

    public PayMarkNoInputFragment() {
        animType = 3;
    }

    public void setResultCallback(OnConfirmListener callback) {
        confirmListener = callback;
    }

    /**
     * inputType 1 shows only the mark number, 2 shows only the remark, and any other value shows
     * both fields.
     */
    public static final PayMarkNoInputFragment newInstance(String markNo, String remark, int inputType) {
        PayMarkNoInputFragment fragment = new PayMarkNoInputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("markNo", markNo);
        bundle.putString("remark", remark);
        bundle.putInt("inputType", inputType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_pay_mark_remark_input, container, false);
        ButterKnife.bind(this, rootView);

        Bundle bundle = getArguments();
        // Missing keys fall back to empty strings and inputType 0, which shows both fields.
        markNo = bundle.getString("markNo", "");
        remark = bundle.getString("remark", "");
        inputType = bundle.getInt("inputType", 0);
        markNoEt.setText("" + markNo);
        remarkEt.setText(remark);
        // The remark is capped at 128 characters and also passes through controlCharFilter.
        remarkEt.setFilters(new InputFilter[]{controlCharFilter, new InputFilter.LengthFilter(128)});

        // In remark-only mode the cursor goes to the end of the existing remark; otherwise all
        // mark-number text is selected so typing replaces it.
        if (inputType == 2) {
            if (remarkEt.length() > 0) {
                remarkEt.setSelection(remarkEt.length());
            }
        } else {
            markNoEt.selectAll();
        }

        //单独输入叫号编号
        if (inputType == 1) {
            remarkDv.setVisibility(View.GONE);
            remarkLl.setVisibility(View.GONE);
            titleTv.setText(R.string.hang_mark_no_input);
        }

        //单独输入备注
        if (inputType == 2) {
            markNoLl.setVisibility(View.GONE);
            remarkDv.setVisibility(View.GONE);
            titleTv.setText(R.string.input_remark);
        }

        // The keyboard opens on the remark in mode 2 and on the mark number in every other mode.
        if (inputType == 2) {
            KeyboardUtil.showSoftInput(remarkEt);
        } else {
            KeyboardUtil.showSoftInput(markNoEt);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        KeyboardUtil.hideSoftInput(remarkEt);
    }

    // Rejects input containing surrogate characters (e.g. emoji)
    public static InputFilter controlCharFilter = new InputFilter() {
        // Returning "" discards the whole inserted chunk if any character in it is a surrogate, so
        // pasting "ab" followed by an emoji inserts nothing; returning null accepts the input
        // unchanged.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    @OnClick({R.id.confirm_btn, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;

            case R.id.confirm_btn:
                // testValidity runs the FormEditText validators. Only the exact text "0" is then
                // rejected here, with an error shown on the field.
                if (markNoEt.testValidity()) {
                    String markNo = markNoEt.getText().toString();
                    if (markNo.equals("0")) {
                        markNoEt.setError(ViewUtils.getString(R.string.mark_no_can_not_zero));
                        return;
                    }

                    // The listener is optional; with none set, confirm does nothing further.
                    if (confirmListener != null && markNoEt.testValidity()) {
                        confirmListener.onConfirm(markNo, remarkEt.getText().toString());
                    }
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard when back is handled through this fragment.
        KeyboardUtil.hideSoftInput(remarkEt);
        return false;
    }

    /**
     * Receives the mark number and the remark text once confirm passes validation.
     */
    public interface OnConfirmListener {
        void onConfirm(String markNo, String remark);
    }
}
