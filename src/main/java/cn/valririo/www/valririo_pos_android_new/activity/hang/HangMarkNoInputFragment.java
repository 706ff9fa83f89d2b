/*
 * Dialog fragment that collects a mark number, an optional remark and optionally a guider before
 * an order is hung, then hands them to a MarkNoConfirmListener. Arguments are set through a
 * factory method and read in onCreateView. That method fills the fields, may auto-generate a mark
 * number, and installs an Enter-key handler and input filters. A posted runnable then sets which
 * rows are visible. The Enter key and the OK button both end in onClick, which validates the
 * number and calls the listener. The guider row opens the host activity's selector and keeps the
 * first guider chosen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkGuider;
import cn.refactor.library.SmoothCheckBox;

import com.andreabaccega.widget.FormEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HangMarkNoInputFragment extends BaseFragment {
    /**
     * Must be set through setResultCallback before OK is pressed, otherwise the OK path returns
     * silently and nothing is reported.
     */
    private MarkNoConfirmListener confirmListener;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.mark_no_et)
    FormEditText markNoEt;
    @Bind(R.id.mark_no_ll)
    LinearLayout markNoLl;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.checkbox)
    SmoothCheckBox checkbox;
    @Bind(R.id.not_need_input_tv)
    TextView notNeedInputTv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.fun_ll)
    LinearLayout funLl;
    @Bind(R.id.remark_dv)
    View remarkDv;
    @Bind(R.id.mark_no_dv)
    View markNoDv;
    @Bind(R.id.guider_dv)
    View guiderDv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;


    private String markNo;
    private String remark;
    private boolean showGuider;

    /**
     * A value of 1 hides the remark row and its divider. With that row hidden, Enter on the mark
     * field confirms directly.
     */
    private int inputType;

    /**
     * Stays null until a guider is picked in the selector, and is passed to onConfirm as is.
     */
    private SdkGuider selectedGuider = null;

    public HangMarkNoInputFragment() {
        animType = 3;
    }

    public void setResultCallback(MarkNoConfirmListener markNoConfirmListener) {
        this.confirmListener = markNoConfirmListener;
    }

    /**
     * No showGuiderType key is stored, so getBoolean later yields false and the guider row is
     * hidden.
     */
    public static final HangMarkNoInputFragment newInstance(String markNo, String remark, int inputType) {
        HangMarkNoInputFragment phoneNoFragment = new HangMarkNoInputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("markNo", markNo);
        bundle.putString("remark", remark);
        bundle.putInt("inputType", inputType);
        phoneNoFragment.setArguments(bundle);

        return phoneNoFragment;
    }

    public static final HangMarkNoInputFragment newInstanceWithGuider(String markNo, String remark, int inputType, boolean showGuiderType) {
        HangMarkNoInputFragment phoneNoFragment = new HangMarkNoInputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("markNo", markNo);
        bundle.putString("remark", remark);
        bundle.putInt("inputType", inputType);
        bundle.putBoolean("showGuiderType", showGuiderType);
        phoneNoFragment.setArguments(bundle);
        return phoneNoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_hang_mark_remark_input, container, false);
        ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        // getString with a default turns a missing or null argument into "", so the isEmpty checks
        // below never see null. getArguments must be non-null, so the fragment has to be built
        // through a factory method.
        markNo = bundle.getString("markNo", "");
        remark = bundle.getString("remark", "");
        inputType = bundle.getInt("inputType", 0);
        showGuider = bundle.getBoolean("showGuiderType");

        // A number is generated only when none was passed in, the industry index is 0 or 7, and
        // auto-generation is switched on. A number passed in is never overwritten.
        if (markNo.isEmpty() && (AppSettings.industryIndex == 0 || AppSettings.industryIndex == 7)
                && SettingsStore.isAutoGenerateMarkNo()) {
            markNo = generateMarkNo();
        }

        markNoEt.setText(markNo + "");
        // Places the cursor after the existing text, so typing appends to it.
        markNoEt.setSelection(markNoEt.length());

        remarkEt.setText(remark);
        if (AppSettings.industryIndex == 0) {
            titleTv.setText(R.string.hang);
        }

        // Handles only key-down of the three Enter-type keys and returns true for them, so the key
        // is consumed. Every other key falls through with false. A valid number other than "0"
        // moves focus to the remark field if it is visible, otherwise it confirms. An invalid
        // number only triggers onClick(okBtn) in industry 0 with auto-generation on. There the OK
        // path fails validation again and refocuses the field.
        markNoEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        if (markNoEt.testValidity()) {
                            String temMarkNo = markNoEt.getText().toString();
                            LogUtil2.printLong("markNoEt markNo = " + temMarkNo);
                            if (temMarkNo.equals("0")) {
                                markNoEt.setError(ViewUtils.getString(R.string.mark_no_can_not_zero));
                                markNoEt.requestFocus();
                            } else {
                                LogUtil2.printLong("markNoEt remarkLl.getVisibility = " + remarkLl.getVisibility());
                                if (remarkLl.getVisibility() == View.VISIBLE) {
                                    remarkEt.requestFocus();
                                } else {
                                    onClick(okBtn);
                                }
                            }
                        } else {
                            if (AppSettings.industryIndex == 0 && SettingsStore.isAutoGenerateMarkNo()) {
                                onClick(okBtn);
                            }
                        }
                        return true;
                    }
                }

                return false;
            }

        });

        // The surrogate filter runs first, then the 128-character cap. Both apply to typing and
        // pasting.
        remarkEt.setFilters(new InputFilter[]{formatCharFilter, new InputFilter.LengthFilter(128)});
        // Visibility is set on the UI queue, so it runs after onCreateView has returned the view
        // rather than during inflation.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (showGuider) {
                    guiderLl.setVisibility(View.VISIBLE);
                    guiderDv.setVisibility(View.VISIBLE);
                } else {
                    guiderLl.setVisibility(View.GONE);
                    guiderDv.setVisibility(View.GONE);
                }

                if (inputType == 1) {
                    remarkDv.setVisibility(View.GONE);
                    remarkLl.setVisibility(View.GONE);
                }


                // The "no input needed" checkbox and its label are only shown under the same
                // condition used for auto-generation in industry 0. INVISIBLE keeps their space in
                // the layout.
                if (AppSettings.industryIndex == 0 && SettingsStore.isAutoGenerateMarkNo()) {
                    checkbox.setVisibility(View.VISIBLE);
                    notNeedInputTv.setVisibility(View.VISIBLE);
                } else {
                    checkbox.setVisibility(View.INVISIBLE);
                    notNeedInputTv.setVisibility(View.INVISIBLE);
                }

                // The keyboard opens only when there is no number yet, so a prefilled or generated
                // number is not covered by it.
                if (StringUtils.isBlank(markNo)) {
                    KeyboardUtil.showSoftInput(markNoEt);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden before unbind clears remarkEt.
        KeyboardUtil.hideSoftInput(remarkEt);
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_ib, R.id.ok_btn, R.id.not_need_input_tv, R.id.guider_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // Checks run in this order: field validity, a literal "0", then the listener. A
                // failure at any step stops without reporting. For example, "0" passes
                // testValidity but is then rejected with an error message.
                if (!markNoEt.testValidity()) {
                    markNoEt.requestFocus();
                    return;
                }

                String temMarkNo = markNoEt.getText().toString();
                if (temMarkNo.equals("0")) {
                    markNoEt.setError(ViewUtils.getString(R.string.mark_no_can_not_zero));
                    return;
                }

                if (confirmListener == null) {
                    return;
                }

                if (!markNoEt.testValidity() && TextUtils.isEmpty(temMarkNo)) {
                    return;
                }

                // When the function row is visible, the checkbox state is written to the global
                // weighed-ticket flag. Checking it also turns on ticket preview and persists both
                // settings. Unchecking only changes the in-memory flag.
                if (funLl.getVisibility() == View.VISIBLE) {
                    AppSettings.enableWeighedTicket = checkbox.isChecked();
                    if (AppSettings.enableWeighedTicket) {
                        AppSettings.enableTicketPreview = true;
                        SettingsStore.saveTicketPreviewEnabled(true);
                        SettingsStore.saveWeighedTicketPrint(true);
                    }
                }

                confirmListener.onConfirm(temMarkNo, remarkEt.getText().toString(), selectedGuider);
                break;
            case R.id.not_need_input_tv:
                // Tapping the label toggles the checkbox, as if the box itself were tapped.
                checkbox.performClick();
                break;
            case R.id.guider_ll:
                // A list of capacity one that holds the current guider, if any, so the selector
                // opens with it preselected.
                List<SdkGuider> selectedGuiders = new ArrayList<>(1);
                if (selectedGuider != null) {
                    selectedGuiders.add(selectedGuider);
                }
                ((MainActivity) getActivity()).showGuiderSelector(null, selectedGuiders, new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> guiders) {
                        if (ListUtil.isNotEmpty(guiders)) {
                            selectedGuider = guiders.get(0);
                            guiderTv.setText(selectedGuider.getName());
                        } else {
                            guiderTv.setText("");
                        }
                    }
                }, true);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        KeyboardUtil.hideSoftInput(remarkEt);
        return false;
    }

    // Rejects input that contains surrogate characters (such as emoji).
    public static InputFilter formatCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the whole inserted chunk, and null accepts it unchanged. For
            // example, pasting "ab😀" inserts nothing at all, because the emoji is a surrogate
            // pair.
            for (int i = start; i < end; i++) {
                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Receives the entered mark number, the remark text and the selected guider, which is null if
     * none was picked.
     */
    public interface MarkNoConfirmListener {
        void onConfirm(String markNo, String remark, SdkGuider guider);
    }

    // Builds a mark number from the date prefix and a four-digit running counter.
    public static String generateMarkNo() {
        // The shared counter is incremented before use and never reset here, so the first call
        // yields suffix 0001. The pattern "0000" pads 7 to "0007", and once the counter passes
        // 9999 the suffix grows to five digits.
        GlobalState.retryCount++;
        DecimalFormat df = new DecimalFormat("0000");
        String markNo = DateUtils.getNowTimeCompact() + df.format(GlobalState.retryCount);
        LogUtil2.logError("dev", "hang markno == " + markNo);
        return markNo;
    }
}
