/*
 * Records a cash income or expense for the logged-in cashier and hands it to MainActivity. The
 * amount comes from a number keyboard popup, and the optional category comes from the style
 * selector fragment. onCreateView binds views, registers on the event bus, starts in expense mode
 * and loads the enabled styles. The keyboard's dismiss listener stores the parsed amount, which
 * submit later checks and negates for an expense. The fragment closes itself only when a
 * successful add_cash_record loading event arrives while it is resumed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CashIncomeExpenseStyleDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.List;

public class PopCashIncomeExpenseFragment extends BaseFragment {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;

    @Bind(R.id.expense_indicator)
    View expenseIndicator;
    @Bind(R.id.income_indicator)
    View incomeIndicator;
    @Bind(R.id.money_tv)
    TextView moneyTv;
    @Bind(R.id.project_tv)
    TextView projectTv;
    @Bind(R.id.print_tv)
    EditText printTv;
    @Bind(R.id.remark_tv)
    EditText remarkTv;

    /**
     * 花销
     */
    @Bind(R.id.expense_tv)
    TextView expenseTv;

    /**
     * 收入
     */
    @Bind(R.id.income_tv)
    TextView incomeTv;

    /**
     * Enabled styles loaded in onCreateView; here they only decide whether the selector may open,
     * because the selector runs its own query.
     */
    private List<SdkSyncIncomeExpenseStyle> styleList;
    /**
     * Null until the keyboard popup is dismissed once, and ZERO after a dismissal with empty text;
     * submit rejects both.
     */
    private BigDecimal amount;

    /**
     * Created lazily on the first amount tap and reused afterwards, rebound to the input view on
     * every show.
     */
    private NumberKeyboardPopup numberPopup;

    /**
     * Null until the selector reports a choice, and passed to addIncomeExpenseRecord as it is, so
     * a record can be submitted without a category.
     */
    private SdkSyncIncomeExpenseStyle selectedStyle;

    /**
     * Overwritten on every submit: an empty or non-integer print field gives 0, otherwise the
     * parsed number.
     */
    private int printCount = 1;

    /**
     * 花销/收入
     * <p>
     * true 花销
     * false 收入
     */
    private boolean isExpense = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_income_expense, container, false);
        ButterKnife.bind(this, rootView);
        // Registration lets onLoadingEvent receive the add-record result that closes this screen.
        registerBus();
        // Matches the initial isExpense value of true, so the highlighted tab and the flag agree
        // from the start.
        switchMode(true);
        moneyTv.setSelected(true);
        styleList = CashIncomeExpenseStyleDao.getInstance().queryStyles(
                "enable=?", new String[]{"1"}
        );

        // With no enabled styles the label shows the empty message, and taps on project_arrow do
        // nothing because onClick checks the same list.
        if (styleList.size() == 0) {
            projectTv.setText(R.string.cash_income_expense_none);
        }

        return rootView;
    }

    /**
     * 切换花销/收入模式
     */
    private void switchMode(boolean isExpense) {
        // Only the views change here; callers must also set isExpense, as the expense and income
        // cases in onClick do.
        if (isExpense) {
            expenseTv.setActivated(true);
            expenseIndicator.setVisibility(View.VISIBLE);
            incomeTv.setActivated(false);
            incomeIndicator.setVisibility(View.GONE);
        } else {
            expenseTv.setActivated(false);
            expenseIndicator.setVisibility(View.GONE);
            incomeTv.setActivated(true);
            incomeIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * project_tv and print_tv are listed but have no case in the switch, so taps on them do
     * nothing here.
     */
    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn, R.id.money_tv, R.id.project_tv, R.id.print_tv, R.id.expense_tv, R.id.income_tv, R.id.project_arrow})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                // Hides the soft keyboard first, since the remark and print fields are EditTexts
                // that may still hold focus.
                KeyboardUtil.hideKeyboard(view);
                getActivity().onBackPressed();
                break;
            case R.id.money_tv:
                showAmountInput((TextView) view);
                break;
            case R.id.ok_btn:
                submit();
                break;
            case R.id.project_arrow:
                if (ListUtil.isNotEmpty(styleList)) {
                    // The current selection is passed in so the selector opens with that row
                    // highlighted.
                    PopCashIncomeExpenseStyleSelector popCashIncomeExpenseStyleSelector = PopCashIncomeExpenseStyleSelector.newInstance(selectedStyle);
                    popCashIncomeExpenseStyleSelector.setResultCallback(new PopCashIncomeExpenseStyleSelector.OnStyleSelectedListener() {
                        @Override
                        public void onSelected(SdkSyncIncomeExpenseStyle style) {
                            selectedStyle = style;
                            // The label is updated only for a non-null style, although
                            // selectedStyle takes whatever value is reported.
                            if (selectedStyle != null) {
                                projectTv.setText(selectedStyle.getContent());
                            }
                        }
                    });
                    addContent(popCashIncomeExpenseStyleSelector);
                }

                break;
            case R.id.expense_tv:
                switchMode(true);
                isExpense = true;
                break;
            case R.id.income_tv:
                switchMode(false);
                isExpense = false;
                break;
        }
    }

    /**
     * The dismiss listener is replaced on each call and reads the text only at dismissal, so
     * amount reflects the last value shown when the keyboard closes.
     */
    private void showAmountInput(final TextView inputView) {
        if (numberPopup == null) {
            numberPopup = new NumberKeyboardPopup(inputView);
        }
        numberPopup.bindInputView(inputView);
        numberPopup.setInputType(0);
        numberPopup.setDismissListener(new NumberKeyboardPopup.DismissListener() {
            @Override
            public void onDismiss() {
                String text = inputView.getText().toString();
                LogUtil2.logError("chl", text);
                // Empty text becomes ZERO rather than staying null, so submit shows the same
                // prompt for both.
                if (!TextUtils.isEmpty(text)) {
                    amount = NumberUtil.parseBigDecimal(text);
                } else {
                    amount = BigDecimal.ZERO;
                }
            }
        });
        numberPopup.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }

    /**
     * 提交
     */
    private void submit() {
        // compareTo is used rather than equals, so "0.00" counts as zero too; equals would treat
        // 0.00 and 0 as different.
        if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) {
            showToastRes(R.string.input_cash);
            return;
        }

        BigDecimal recordAmount = amount;
        // An expense is stored as a negative value: entering 25 in expense mode records -25, and
        // in income mode records 25.
        if (isExpense) {
            recordAmount = BigDecimal.ZERO.subtract(amount);
        }

        SdkCashier loginCashier = GlobalState.cashierData.getLoginCashier();

        // Without a logged-in cashier, submit returns silently with no toast.
        if (loginCashier == null) {
            return;
        }

        // The remark is sent as typed and may be empty.
        String remark = remarkTv.getText().toString();
        // An empty print field means zero copies; text that is not an integer is treated the
        // same way.
        if (TextUtils.isEmpty(printTv.getText())) {
            printCount = 0;
        } else {
            // parseInt accepts a sign, so "-1" passes through as -1.
            try {
                printCount = Integer.parseInt(printTv.getText().toString());
            } catch (NumberFormatException e) {
                printCount = 0;
            }
        }
        ((MainActivity) (getActivity())).addIncomeExpenseRecord(loginCashier.getUid(), recordAmount, selectedStyle, remark, printCount);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // All three conditions are required: the tag must contain "add_cash_record", the code must
        // be success, and the fragment must be resumed, so an event arriving while another screen
        // is on top does not pop that screen.
        if (event.getTag().contains("add_cash_record") && event.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS && isResumed) {
            getActivity().onBackPressed();
        }
    }
}
