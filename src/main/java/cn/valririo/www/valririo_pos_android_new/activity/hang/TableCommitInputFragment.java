/*
 * Collects the details for committing a held order: a people count entered through a popup number
 * keyboard, a remark, a guider, a pet name, and the wait and print choices. OK passes these
 * details to a CommitListener. Callers build the fragment with newInstance and then set the
 * listener and the flags. peopleCntEditable, peopleCntVisible and waitFlag are read once in
 * onCreateView to decide which rows show, so they must be set before the view is created. Which
 * rows show also depends on type and on several AppSettings values. OK also writes two print
 * preferences to both SettingsStore and AppSettings before the fragment closes through the
 * activity's back press.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.os.Bundle;
import android.text.TextUtils;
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

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkGuider;
import cn.refactor.library.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂单确定输入
 */
public class TableCommitInputFragment extends BaseFragment {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.people_cnt_et)
    TextView peopleCntEt;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.people_cnt_ll)
    LinearLayout peopleCntLl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.input_people_cnt_cb)
    SmoothCheckBox inputPeopleCntCb;
    @Bind(R.id.input_people_cnt_tv)
    TextView inputPeopleCntTv;
    @Bind(R.id.input_people_cnt_ll)
    LinearLayout inputPeopleCntLl;
    @Bind(R.id.input_remark_cb)
    SmoothCheckBox inputRemarkCb;
    @Bind(R.id.input_remark_tv)
    TextView inputRemarkTv;
    @Bind(R.id.input_remark_ll)
    LinearLayout inputRemarkLl;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;//服务员
    @Bind(R.id.remark_dv)
    View remarkDv;
    @Bind(R.id.people_cnt_dv)
    View peopleCntDv;
    @Bind(R.id.cnt_tv)
    TextView cntTv;//就餐人数
    @Bind(R.id.pet_name_edit)
    TextView petNameEdit;//宠物姓名
    @Bind(R.id.pet_ll)
    LinearLayout petLl;//宠物行
    @Bind(R.id.pet_name_dv)
    View petNameDv;
    @Bind(R.id.wait_ll)
    LinearLayout wait_ll;
    @Bind(R.id.wait_scb)
    SmoothCheckBox wait_scb;
    @Bind(R.id.print_scb)
    SmoothCheckBox print_scb;
    @Bind(R.id.print_ll)
    LinearLayout print_ll;

    private String title;
    private int peopleCount;
    /**
     * Value 1 hides the remark row. Value 2 hides the people-count row and stops the keyboard from
     * opening on its own. Any other value shows both rows.
     */
    private int type;
    private SdkGuider guider = null;//服务员
    private boolean peopleCntEditable = true;//是否可以编辑就餐人数
    /**
     * Checked only when OK is pressed. When it is true, zero and negative counts pass.
     */
    private boolean allowZeroCount = false;//是否允许0数量
    private boolean peopleCntVisible = true;//是否显示就餐人数
    private CommitListener commitListener;//挂单确定，返回就餐人数和备注
    /**
     * Has three states. null lets the user toggle the wait box. true forces the box on and locks
     * it. false hides the wait row. It only matters when the settings checked in onCreateView show
     * the wait row.
     */
    private Boolean waitFlag;

    /**
     * Created the first time the count needs editing and then reused. It writes its digits into
     * peopleCntEt.
     */
    private NumberKeyboardPopup popupKeyboard;

    public void setResultCallback(CommitListener listener) {
        this.commitListener = listener;
    }

    /**
     * The values travel in the arguments Bundle and are read back in onCreateView. That method
     * defaults a missing peopleCnt to 1 and a missing title to "".
     */
    public static final TableCommitInputFragment newInstance(int peopleCount, String title, int type) {
        TableCommitInputFragment fragment = new TableCommitInputFragment();
        Bundle args = new Bundle();
        args.putInt("peopleCnt", peopleCount);
        args.putString("title", title);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        rootView = inflater.inflate(R.layout.dialog_hang_table_remark, container, false);
        ButterKnife.bind(this, rootView);

        Bundle args = getArguments();
        peopleCount = args.getInt("peopleCnt", 1);
        title = args.getString("title", "");
        type = args.getInt("type");

        titleTv.setText(title);
        // The count is shown as text because the keyboard edits peopleCntEt as a string, and OK
        // parses it back. With the default, this shows "1".
        peopleCntEt.setText("" + peopleCount);

        // Prefills the remark from the current sale. When that remark is null or empty, the field
        // keeps its layout default.
        if (!TextUtils.isEmpty(GlobalState.checkoutContext.sellingData.remark)) {
            remarkEt.setText(GlobalState.checkoutContext.sellingData.remark);
        }
        if (!peopleCntVisible) {
            peopleCntLl.setVisibility(View.GONE);
            peopleCntDv.setVisibility(View.GONE);
        } else {
            // The option row with inputPeopleCntCb appears only when the count is editable.
            inputPeopleCntLl.setVisibility(peopleCntEditable ? View.VISIBLE : View.GONE);

            // When the count is editable and type is not 2, the keyboard opens right away under
            // the count row. Focus first moves to the root view rather than the remark field.
            if (type != 2 && peopleCntEditable) {
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();

                if (popupKeyboard == null) {
                    popupKeyboard = new NumberKeyboardPopup(peopleCntEt);
                    popupKeyboard.setInputType(1);
                }

                popupKeyboard.setAnchorView(peopleCntLl);
                popupKeyboard.show();
            }
        }

        // These checks run after the visibility block. So type 2 hides the count row even when
        // peopleCntVisible is true.
        if (type == 1) {
            remarkDv.setVisibility(View.GONE);
            remarkLl.setVisibility(View.GONE);
        } else if (type == 2) {
            peopleCntLl.setVisibility(View.GONE);
            peopleCntDv.setVisibility(View.GONE);
        }

        // Industry 5 relabels the count as a pet quantity, shows the pet name row, and hides the
        // option row. This runs after the earlier visibility choice, so it overrides it.
        if (AppSettings.industryIndex == 5) {
            cntTv.setText(R.string.customer_pet_quantity);
            inputPeopleCntLl.setVisibility(View.GONE);
            petLl.setVisibility(View.VISIBLE);
            petNameDv.setVisibility(View.VISIBLE);
        }

        if (AppSettings.industryIndex == 3 || AppSettings.industryIndex == 4) {
            cntTv.setText(R.string.serve_people_cnt);
        }

        // Print starts checked, and the print row is shown only while wait is checked. This
        // matches OK, which uses the print box only when wait is checked.
        print_scb.setChecked(true);
        wait_scb.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean b) {
                if (b) {
                    print_ll.setVisibility(View.VISIBLE);
                } else {
                    print_ll.setVisibility(View.GONE);
                }
            }
        });

        // The wait row can appear only when managerCommFunction is not 3, industryIndex is 1 and
        // enableRoundDown is set. In every other case it stays hidden whatever waitFlag holds.
        if (AppSettings.managerCommFunction != 3
                && AppSettings.industryIndex == 1
                && AppSettings.enableRoundDown) {
            if (waitFlag != null) {
                if (waitFlag) {
                    wait_scb.setChecked(true);
                    wait_scb.setClickable(false);
                    wait_ll.setVisibility(View.VISIBLE);
                } else {
                    wait_ll.setVisibility(View.GONE);
                }
            } else {
                wait_ll.setVisibility(View.VISIBLE);
            }
        } else {
            wait_ll.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
        KeyboardUtil.hideKeyboard(remarkEt);
    }

    @OnClick({R.id.close_ib, R.id.ok_btn, R.id.people_cnt_ll, R.id.root_rl, R.id.input_people_cnt_ll, R.id.input_remark_ll, R.id.guider_ll, R.id.wait_ll, R.id.print_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.guider_ll: {
                // The current guider is passed as the preselected list, which is empty when none
                // is chosen. The selector opens only when the host is HangTableCommitActivity or
                // MainActivity; with any other host the tap does nothing.
                List<SdkGuider> guiders = new ArrayList<>(1);
                if (guider != null) {
                    guiders.add(guider);
                }

                if (getActivity() instanceof HangTableCommitActivity) {
                    ((HangTableCommitActivity) getActivity()).showGuiderSelector(null, guiders, guiderSelectListener, true);
                } else if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showGuiderSelector(null, guiders, guiderSelectListener, true);
                }
            }
            break;
            case R.id.ok_btn:
                // Empty or non-numeric text makes parseInt throw, and the catch below shows the
                // same quantity error. For example, "0" is rejected unless allowZeroCount is set,
                // while "3" passes.
                String peopleCntStr = peopleCntEt.getText().toString();
                int peopleCnt;

                try {
                    peopleCnt = Integer.parseInt(peopleCntStr);

                    if (peopleCnt <= 0 && !allowZeroCount) {
                        showToastRes(R.string.qty_error);
                        break;
                    }

                    //宠物姓名
                    String petName = petNameEdit.getText().toString();
                    String remark = remarkEt.getText().toString();

                    // The checkbox is inverted: checking it turns delayed print off. The value is
                    // saved to SettingsStore and mirrored into AppSettings so the running app sees
                    // it at once.
                    SettingsStore.setEnableDelayedPrint(!inputPeopleCntCb.isChecked());
                    AppSettings.enableDelayedPrint = !inputPeopleCntCb.isChecked();

                    // The auto-print-ticket choice is saved only while the remark row is visible,
                    // so type 1 leaves the stored value unchanged.
                    if (remarkLl.getVisibility() == View.VISIBLE) {
                        SettingsStore.setEnableAutoPrintTicket(!inputRemarkCb.isChecked());
                        AppSettings.enableAutoPrintTicket = !inputRemarkCb.isChecked();
                    }

                    boolean waitFlag = wait_scb.isChecked();
                    // When wait is unchecked, printFlag is always true, whatever the hidden print
                    // box holds.
                    boolean printFlag = waitFlag ? print_scb.isChecked() : true;

                    // The fragment is closed first, so the listener runs after the back press has
                    // already been issued.
                    getActivity().onBackPressed();

                    if (commitListener != null) {
                        commitListener.onCommit(peopleCnt, remark, guider, petName, waitFlag, printFlag);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToastRes(R.string.qty_error);
                }
                break;
            // When the count is not editable, tapping its row does nothing. Otherwise the keyboard
            // is created if needed and reopened under the row.
            case R.id.people_cnt_ll:
                if (!peopleCntEditable) {
                    break;
                }
                if (popupKeyboard == null) {
                    popupKeyboard = new NumberKeyboardPopup(peopleCntEt);
                    popupKeyboard.setInputType(1);
                }

                popupKeyboard.setAnchorView(peopleCntLl);
                popupKeyboard.show();
                break;
            // A tap on the background acts as Enter while the keyboard is showing. Otherwise it
            // runs the full OK path.
            case R.id.root_rl:
                if (popupKeyboard != null && popupKeyboard.isShown()) {
                    popupKeyboard.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                } else {
                    onClick(okBtn);
                }
                break;
            // Tapping the row text toggles its checkbox, just as tapping the box does.
            case R.id.input_people_cnt_ll:
                inputPeopleCntCb.performClick();
                break;
            case R.id.input_remark_ll:
                inputRemarkCb.performClick();
                break;
            // The user can toggle wait only when waitFlag is null. When the caller fixed the flag,
            // a toast explains that it cannot change.
            case R.id.wait_ll:
                if (waitFlag == null) {
                    wait_scb.performClick();
                } else {
                    showToastRes(R.string.hang_add_can_not_change);
                }
                break;
            case R.id.print_ll:
                print_scb.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard opened for the remark field, then returns false.
     */
    @Override
    public boolean onBackPressed() {
        //隐藏键盘
        KeyboardUtil.hideKeyboard(remarkEt);
        return false;
    }

    public void setPeopleCntEditable(boolean editable) {
        this.peopleCntEditable = editable;
    }

    public void setAllowZeroCount(boolean allowZeroCount) {
        this.allowZeroCount = allowZeroCount;
    }

    public void setPeopleCntVisible(boolean peopleCntVisible) {
        this.peopleCntVisible = peopleCntVisible;
    }

    public void setWaitFlag(Boolean waitFlag) {
        this.waitFlag = waitFlag;
    }

    /**
     * The visible number keyboard gets each key first and consumes the keys it handles. An
     * unhandled BACK closes the fragment through the activity and is always reported as consumed.
     * Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (popupKeyboard != null && popupKeyboard.isShown()) {
            if (popupKeyboard.handleKeyCode(keyCode)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gets the parsed count, remark, chosen guider or null, pet name and the two flags. printFlag
     * is true whenever waitFlag is false.
     */
    public interface CommitListener {
        void onCommit(int peopleCnt, String remark, SdkGuider guider, String petName, boolean waitFlag, boolean printFlag);
    }

    /**
     * Only the first selected guider is kept and shown by name. With no guider selected, the label
     * is blanked.
     */
    private PopupGuiderSelector.OnGuidersSelectedListener guiderSelectListener = new PopupGuiderSelector.OnGuidersSelectedListener() {
        @Override
        public void onGuidersSelected(List<SdkGuider> guiders) {
            if (ListUtil.isNotEmpty(guiders)) {
                guider = guiders.get(0);
                guiderTv.setText(guider.getName());
            } else {
                guiderTv.setText("");
            }
        }
    };
}
