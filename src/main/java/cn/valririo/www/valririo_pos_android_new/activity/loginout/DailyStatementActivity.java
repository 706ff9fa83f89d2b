/*
 * Shows a cashier's daily statement for a time range and submits it. On first window focus it
 * requests the summary with no range. Each reply arrives on the event bus, is matched by its
 * request tag, is stored in summaryDetail, and fillSummary renders it into the range fields and a
 * seven-row list. The date and time pickers and the search button let the user choose and validate
 * another range, which triggers a new request. The commit button posts the stored summary stamped
 * with the logged-in cashier; on success it optionally prints the summary and shows a dialog that
 * finishes the activity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.receipt.CashierSummaryPrinter;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CashierSummaryDetail;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 日结页
 */
public class DailyStatementActivity extends BaseActivity {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.start_datetime_tv)
    TextView startDatetimeTv;
    @Bind(R.id.end_datetime_tv)
    TextView endDatetimeTv;
    @Bind(R.id.search_btn)
    Button searchBtn;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.list_view)
    ListView listView;
    @Bind(R.id.commit_btn)
    Button commitBtn;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    @Bind(R.id.radio_button)
    SmoothCheckBox radioButton;
    @Bind(R.id.print_tv)
    TextView printTv;
    /**
     * Holds the date part as yyyy-MM-dd and is set by the start date picker or by fillSummary. It
     * is null until one of them runs, and both pickers read it to choose the day they open on.
     */
    private String startDate;
    /**
     * Kept as HH:mm. The default "00:00" lets the time picker split it into hour and minute before
     * any time has been chosen.
     */
    private String startTime = "00:00";
    private String endDate;
    private String endTime = "00:00";
    /**
     * Holds the last summary returned by the get request. Commit and every adapter row read it,
     * and commit does nothing while it is null.
     */
    private CashierSummaryDetail summaryDetail;

    /**
     * Holds only the most recent loading dialog. Each request replaces it, and each reply
     * dismisses whichever one is current.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialy_statement);
        ButterKnife.bind(this);

        // Runs before the first request, which onFirstWindowFocus sends later, so the subscriber
        // below is in place when replies are posted.
        registerBus();

        // Printing after a successful commit is on by default; printTv toggles it.
        radioButton.setChecked(true);
    }

    @Override
    protected boolean onFirstWindowFocus() {
        // Both bounds are sent as null, so this first request carries no range chosen on this
        // screen. The reply's dates then fill the range fields.
        loadSummaries(null, null);

        return super.onFirstWindowFocus();
    }

    @OnClick({R.id.back_tv, R.id.help_tv, R.id.start_datetime_tv, R.id.end_datetime_tv, R.id.search_btn, R.id.commit_btn,
            R.id.print_tv
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                // Back leaves with RESULT_CANCELED; the success dialog's callback is the path that
                // sets other results.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.help_tv:
                ViewUtils.showToast(this, R.string.help_hint);
                break;
            case R.id.start_datetime_tv:
                // Guards against a second rapid tap opening two pickers.
                if (KeyboardUtil.isFastDoubleClick()) {
                    return;
                }

                int year;
                int monthOfYear;
                int dayOfMonth;
                if (!StringUtils.isBlank(startDate)) {
                    // Parses the stored yyyy-MM-dd. DatePickerDialog months are zero-based, hence
                    // the minus one.
                    String[] date = startDate.split("-");
                    year = Integer.parseInt(date[0]);
                    monthOfYear = Integer.parseInt(date[1]) - 1;
                    dayOfMonth = Integer.parseInt(date[2]);
                } else {
                    // This is the fallback when no start date is known yet; month 0 is January in
                    // the picker's zero-based scheme.
                    year = 1990;
                    monthOfYear = 0;
                    dayOfMonth = 1;
                }
                DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // 仅在日期选择器显示时处理
                        if (view.isShown()) {
                            DecimalFormat df_y = new DecimalFormat("0000");
                            DecimalFormat df_m = new DecimalFormat("00");
                            // Zero padding gives fixed-width fields so the text compares correctly
                            // as a string later; for example, monthOfYear 2 and day 5 become
                            // -03-05 after the four-digit year.
                            startDate = df_y.format(year) + "-" + df_m.format(monthOfYear + 1) + "-" + df_m.format(dayOfMonth);

                            // The time dialog opens only after a date is set and starts from the
                            // current startTime. The field text is therefore written only once
                            // both parts have been chosen.
                            String[] time = startTime.split(":");
                            TimePickerDialog mTimePicker;
                            mTimePicker = new TimePickerDialog(DailyStatementActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                    // Manual padding produces HH:mm; for example, hour 9 and
                                    // minute 5 become 09:05, the same layout fillSummary writes.
                                    startTime = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
                                    startDatetimeTv.setText(startDate + " " + startTime);
                                }
                            }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);

                            mTimePicker.setTitle(R.string.start_time);
                            mTimePicker.show();
                        }
                    }
                }, year, monthOfYear, dayOfMonth);
                datePicker.setTitle(R.string.start_date);
                datePicker.show();
                break;
            case R.id.end_datetime_tv:
                if (KeyboardUtil.isFastDoubleClick()) {
                    return;
                }

                // The end picker also opens on the day held in startDate, with the same fallback
                // as the start picker.
                if (!StringUtils.isBlank(startDate)) {
                    String[] date = startDate.split("-");
                    year = Integer.parseInt(date[0]);
                    monthOfYear = Integer.parseInt(date[1]) - 1;
                    dayOfMonth = Integer.parseInt(date[2]);
                } else {
                    year = 1990;
                    monthOfYear = 0;
                    dayOfMonth = 1;
                }

                datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // 仅在日期选择器显示时处理
                        if (view.isShown()) {
                            DecimalFormat df_y = new DecimalFormat("0000");
                            DecimalFormat df_m = new DecimalFormat("00");
                            // Same padding as the start date, giving yyyy-MM-dd.
                            endDate = df_y.format(year) + "-" + df_m.format(monthOfYear + 1) + "-" + df_m.format(dayOfMonth);

                            String[] time = endTime.split(":");
                            TimePickerDialog mTimePicker;
                            mTimePicker = new TimePickerDialog(DailyStatementActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                    // Same HH:mm padding as startTime; the pair is shown only
                                    // after both dialogs have been answered.
                                    endTime = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
                                    endDatetimeTv.setText(endDate + " " + endTime);
                                }
                            }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);

                            mTimePicker.setTitle(R.string.end_time);
                            mTimePicker.show();
                        }
                    }
                }, year, monthOfYear, dayOfMonth);
                datePicker.setTitle(R.string.end_date);
                datePicker.show();
                break;

            case R.id.search_btn:
                // Appending :00 adds seconds to the HH:mm text. The checks below compare strings
                // lexicographically, which orders timestamps correctly only when both sides share
                // one zero-padded layout.
                String currentEndDate = endDatetimeTv.getText().toString() + ":00";
                // Rejects an end time later than now.
                if (DateUtils.getNowDateTimeString().compareTo(currentEndDate) < 0) {
                    showShortToastById(R.string.summaries_commit_time_error_1);
                    return;
                }

                String currentDate = startDatetimeTv.getText().toString() + ":00";
                // Rejects a start time later than now.
                if (DateUtils.getNowDateTimeString().compareTo(currentDate) < 0) {
                    showShortToastById(R.string.summaries_commit_time_error_2);
                    return;
                }

                // The end must be strictly after the start, so equal timestamps are rejected as
                // well.
                if (currentEndDate.compareTo(currentDate) <= 0) {
                    showShortToastById(R.string.summaries_commit_time_error_3);
                    return;
                }

                // Converts the start to epoch seconds so it can be compared with the current time
                // in seconds.
                long l = DateUtils.parseToUnixSeconds(currentDate);
                // The limit used below, 259200 seconds, is 3 × 86400 counted back from now. A
                // start exactly on that bound is accepted because the test is strictly less-than.
                long nowTime = System.currentTimeMillis() / 1000;

                // 开始时间不能早于三天前
                if (l < nowTime - 259200L) {
                    showShortToastById(R.string.summaries_commit_time_error_4);
                    return;
                }
                // Reached only after all four checks pass; fillSummary later rewrites both fields
                // from the reply's range.
                loadSummaries(currentDate, currentEndDate);

                break;
            case R.id.print_tv:
                // performClick toggles the checkbox as if it were tapped, so the label serves as a
                // second touch target for the print choice.
                radioButton.performClick();
                break;
            case R.id.commit_btn:
                // Nothing happens until a summary has loaded successfully.
                if (summaryDetail != null) {
                    commitSummary(summaryDetail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the loaded summary's range into the picker state and text fields, then attaches a new
     * adapter so every row is built from summaryDetail. The start and end strings must each hold a
     * date, a space, and a time of at least five characters.
     */
    private void fillSummary() {
        String s = summaryDetail.getStartDate();
        String e = summaryDetail.getEndDate();
        String[] startArr = s.split(" ");
        String[] endArr = e.split(" ");
        startDate = startArr[0];
        // substring(0, 5) keeps HH:mm and drops the seconds, so 08:30:00 becomes 08:30, which fits
        // the time picker's split on ':'.
        startTime = startArr[1].substring(0, 5);
        if (TextUtils.isEmpty(startTime)) {
            startTime = "00:00";
        }
        endDate = endArr[0];
        endTime = endArr[1].substring(0, 5);
        if (TextUtils.isEmpty(endTime)) {
            endTime = "00:00";
        }
        startDatetimeTv.setText(startDate + " " + startTime);
        endDatetimeTv.setText(endDate + " " + endTime);

        // Rows read summaryDetail when bound, so the adapter is attached only after summaryDetail
        // has been set.
        SummaryAdapter adapter = new SummaryAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Queues the get request and shows a loading dialog keyed by the same tag. The reply is parsed
     * as CashierSummaryDetail and handled in onHttpRespond, which accepts only tags registered
     * through addRequestTag.
     */
    private void loadSummaries(String start, String end) {
        String url = ApiUrlConfig.buildApiUrl("auth/mobile/shop/dailycashiersummaries/get/");
        // The HashMap copy constructor keeps the range keys on this request's map, leaving
        // ApiUrlConfig.extras unchanged.
        HashMap<String, Object> extras = new HashMap<>(ApiUrlConfig.extras);
        extras.put("startDate", start);
        extras.put("endDate", end);

        // onHttpRespond checks this suffix with contains to route the reply.
        String getSummariesTag = tag + "getSummaries";
        ApiRequest apiRequest = new ApiRequest<>(
                url,
                extras,
                CashierSummaryDetail.class,
                getSummariesTag);
        PosApplication.getRequestQueue().add(apiRequest);
        addRequestTag(getSummariesTag);
        loadingDialog = LoadingDialog.newInstance(getSummariesTag, ViewUtils.getString(R.string.daily_statement_get));
        loadingDialog.showInActivity(this);
    }

    /**
     * Posts the summary to the add endpoint with its own range, after stamping it with the
     * logged-in cashier. The argument is the same object as the field, so the print job built
     * after success also carries the stamp.
     */
    private void commitSummary(CashierSummaryDetail summaryDetail) {

        String url = ApiUrlConfig.buildApiUrl("auth/mobile/shop/dailycashiersummaries/add/");
        HashMap<String, Object> extras = new HashMap<>(ApiUrlConfig.extras);
        extras.put("startDate", summaryDetail.getStartDate());
        extras.put("endDate", summaryDetail.getEndDate());
        SdkCashier loginCashier = GlobalState.cashierData.getLoginCashier();
        summaryDetail.setCashierUid(loginCashier.getUid());
        summaryDetail.setCashierName(loginCashier.getName());
        extras.put("data", summaryDetail);

        String addSummaryTag = tag + "addSummaries";
        // No result type is given because the success branch for this tag reads only isSuccess.
        ApiRequest apiRequest = new ApiRequest<>(
                url,
                extras,
                null,
                addSummaryTag);
        PosApplication.getRequestQueue().add(apiRequest);
        addRequestTag(addSummaryTag);
        loadingDialog = LoadingDialog.newInstance(addSummaryTag, ViewUtils.getString(R.string.daily_statement_commit));
        loadingDialog.showInActivity(this);
    }

    /**
     * Receives every ApiRespondData posted on the bus and ignores any whose tag this activity did
     * not register. Tags are routed by substring into a getSummaries branch and an addSummaries
     * branch, and each branch dismisses the loading dialog after success or failure.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData resp) {
        String respondTag = resp.getTag();
        LogUtil2.printLong("DailyStatementActivity onHttpRespond respondTag = " + respondTag);
        if (requestTags.contains(respondTag)) {
            if (respondTag.contains("getSummaries")) {
                if (resp.isSuccess()) {
                    summaryDetail = (CashierSummaryDetail) resp.getResult();
                    fillSummary();
                } else {
                    // With no Volley error, the reply's own error message is shown as text; a
                    // Volley error leads to the network warning path instead.
                    if (resp.getVolleyError() == null) {
                        showShortToastText(resp.getAllErrorMessage());
                    } else {
                        // The network dialog is used only while active is set; otherwise a toast
                        // is shown.
                        if (active) {
                            NetWarningDialog.newInstance().showInActivity(this);
                        } else {
                            showShortToastById(R.string.net_error_warning);
                        }
                    }
                }
                // Dismisses the current loadingDialog, the one created for the latest request.
                loadingDialog.dismissAllowingStateLoss();
            } else if (respondTag.contains("addSummaries")) {
                if (resp.isSuccess()) {

                    if (radioButton.isChecked()) {
                        // The print job uses summaryDetail after commitSummary has set its cashier
                        // uid and name.
                        PrintService.getInstance().addPrintJob(new CashierSummaryPrinter(summaryDetail));
                    }

                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.daily_statement_success);
                    // The callback finishes the activity with RESULT_OK from onConfirmCancel or
                    // with result code 1 from onResult; onSkipCancel does nothing.
                    warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirmCancel() {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onSkipCancel() {

                        }

                        @Override
                        public void onResult(Intent bundle) {
                            setResult(1);
                            finish();
                        }
                    });
                    warningDialogFragment.setSingleButton(false);
                    warningDialogFragment.setOkText(getString(R.string.summaries_sell));
                    warningDialogFragment.setCancelText(getString(R.string.summaries_handover));
                    // With closing disabled and two buttons set, the user leaves through one of
                    // the callback paths above.
                    warningDialogFragment.setClosable(false);
                    warningDialogFragment.showInActivity(this);

                } else {
                    if (resp.getVolleyError() == null) {
                        showShortToastText(resp.getAllErrorMessage());
                    } else {
                        // Unlike the get branch, this branch shows the network dialog without
                        // checking active.
                        NetWarningDialog.newInstance().showInActivity(this);
                    }
                }
                loadingDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * A fixed seven-row adapter whose rows are built from the outer summaryDetail, not from items,
     * so getItem returns null. Positions 0 to 6 map to the cases in bindPosition.
     */
    class SummaryAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SummaryAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_daily_summary, parent, false);
            }

            // The tag holds the row's ViewHolder. A freshly inflated view has none, so a holder is
            // created and bound with ButterKnife.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // A holder already showing this position is left alone. A new holder at -1, or a
            // recycled one from another position, is rebound.
            if (holder.position != position) {
                holder.bindPosition(position);
            }

            // Set every time so that a newly made holder is found when the view is reused.
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.info_tv)
            TextView infoTv;
            /**
             * -1 matches no real position, so the first getView always binds.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Fills the label and value for one row from summaryDetail, which must be non-null,
             * then records the position so getView can skip rebinding.
             */
            void bindPosition(int position) {
                switch (position) {
                    case 0:
                        nameTv.setText(R.string.summaries_amount);
                        infoTv.setText(NumberUtil.formatNumber(summaryDetail.getTotalAmount()));
                        break;
                    case 1:
                        nameTv.setText(R.string.summaries_receipt_cnt);
                        infoTv.setText(NumberUtil.formatNumber(summaryDetail.getTotalQuantity()));
                        break;
                    case 2:
                        nameTv.setText(R.string.summaries_profit);
                        // The profit figure is shown only when the cashier holds this authority
                        // id; everyone else sees ** instead.
                        if (GlobalState.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
                            infoTv.setText(NumberUtil.formatNumber(summaryDetail.getTotalProfit()));
                        } else {
                            infoTv.setText("**");
                        }

                        break;
                    case 3:
                        nameTv.setText(R.string.summaries_pass_product);
                        infoTv.setText(NumberUtil.formatNumber(summaryDetail.getTotalAmountPassProduct()));
                        break;
                    case 4:
                        nameTv.setText(R.string.summaries_customer_recharge);
                        List<CashierSummaryDetail.RechargeAmount> rechargeAmountList = summaryDetail.getRechargeAmountList();

                        // Builds the recharge total, then name:amount pairs in parentheses for
                        // each pay method, then the gift total. A recharge entry is listed only if
                        // its code matches an entry in GlobalState.payMethods. The label is the
                        // display-name resource when one is set, otherwise getName.
                        StringBuilder sb = new StringBuilder(256);
                        sb.append(getString(R.string.recharge_money_str));
                        sb.append(NumberUtil.formatNumber(summaryDetail.getTotalRechargeMoney()));

                        if (ListUtil.isNotEmpty(rechargeAmountList)) {
                            sb.append('(');
                            for (CashierSummaryDetail.RechargeAmount rechargeAmount : rechargeAmountList) {
                                Integer payMethod = rechargeAmount.getPayMethodCode();
                                for (SdkCustomerPayMethod customerPayMethod : GlobalState.payMethods) {
                                    // The break stops at the first matching pay method, so
                                    // duplicate codes in GlobalState.payMethods add only one pair
                                    // per recharge entry.
                                    if (customerPayMethod.getCode().equals(payMethod)) {
                                        int displayNameId = customerPayMethod.getDisplayNameId();
                                        if (displayNameId == 0) {
                                            sb.append(customerPayMethod.getName());
                                        } else {
                                            sb.append(getString(displayNameId));
                                        }
                                        sb.append(":");
                                        sb.append(NumberUtil.formatNumber(rechargeAmount.getTotalAmount()));
                                        sb.append(",");
                                        break;
                                    }
                                }
                            }
                            // Two matches leave "(A:1,B:2,", and the last comma becomes ")". If
                            // nothing matched, the last character is the "(", which is removed so
                            // no brackets remain.
                            if (sb.charAt(sb.length() - 1) == ',') {
                                sb.deleteCharAt(sb.length() - 1);
                                sb.append(')');
                            } else {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                        }
                        // The gift text follows directly, with no separator added here.
                        sb.append(getString(R.string.gift_money_str));
                        sb.append(NumberUtil.formatNumber(summaryDetail.getTotalGiftMoney()));

                        infoTv.setText(sb);
                        break;
                    case 5:
                        nameTv.setText(R.string.summaries_payments);
                        StringBuilder sb2 = new StringBuilder(256);
                        // Cash, bank card and customer card appear only when their amounts are
                        // nonzero, each followed by a comma.
                        if (!NumberUtil.isZero(summaryDetail.getTotalAmountCash())) {
                            sb2.append(getString(R.string.cash) + ":" + NumberUtil.formatNumber(summaryDetail.getTotalAmountCash()));
                            sb2.append(",");
                        }

                        if (!NumberUtil.isZero(summaryDetail.getTotalAmountCard())) {
                            sb2.append(getString(R.string.bank_card) + ":" + NumberUtil.formatNumber(summaryDetail.getTotalAmountCard()));
                            sb2.append(",");
                        }

                        if (!NumberUtil.isZero(summaryDetail.getTotalAmountSavingCard())) {
                            sb2.append(getString(R.string.customer_card) + ":" + NumberUtil.formatNumber(summaryDetail.getTotalAmountSavingCard()));
                            sb2.append(",");
                        }

                        // Records whether the Other( group has been opened, which decides how the
                        // text is closed below.
                        boolean hasOther = false;
                        List<CashierSummaryDetail.DailyPaymethodSummary> paymethodSummaries = summaryDetail.getPaymethodSummary();
                        if (ListUtil.isNotEmpty(paymethodSummaries)) {
                            for (CashierSummaryDetail.DailyPaymethodSummary paymethodSummary : paymethodSummaries) {
                                BigDecimal paymethodAmount = paymethodSummary.getSellTotalAmount();
                                Integer payMethodCode = paymethodSummary.getPayMethodCode();
                                // Skips zero amounts, null codes, and codes 1, 2 and 3, so only
                                // the remaining methods go into the Other group.
                                if (paymethodAmount.compareTo(BigDecimal.ZERO) != 0 && payMethodCode != null && payMethodCode != 1 && payMethodCode != 2 && payMethodCode != 3) {
                                    for (SdkCustomerPayMethod customerPayMethod : GlobalState.payMethods) {
                                        if (customerPayMethod.getCode().equals(payMethodCode)) {
                                            if (!hasOther) {
                                                sb2.append(getString(R.string.other));
                                                sb2.append("(");
                                                hasOther = true;
                                            }
                                            int displayNameId = customerPayMethod.getDisplayNameId();
                                            if (displayNameId == 0) {
                                                // Here the fallback label is getApiName, whereas the
                                                // recharge row uses getName.
                                                sb2.append(customerPayMethod.getApiName());
                                            } else {
                                                sb2.append(getString(displayNameId));
                                            }
                                            sb2.append(":");
                                            sb2.append(NumberUtil.formatNumber(paymethodAmount));
                                            sb2.append(",");
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Every appended piece ends with a comma, so a non-empty builder always
                        // ends in one. For example, cash plus one other method gives
                        // "Cash:x,Other(M:y,", which becomes "Cash:x,Other(M:y)".
                        if (sb2.length() > 0) {
                            if (hasOther) {
                                sb2.deleteCharAt(sb2.length() - 1).append(")");
                            } else {
                                sb2.deleteCharAt(sb2.length() - 1);
                            }
                        }

                        infoTv.setText(sb2.toString());
                        break;
                    case 6:
                        nameTv.setText(R.string.summaries_promotions);
                        StringBuilder sb3 = new StringBuilder(256);

                        // Counts appear only when positive, and amounts only when nonzero, each
                        // followed by a comma.
                        if (summaryDetail.getInStoreTicketCount() > 0) {
                            sb3.append(getString(R.string.summaries_receipt_cnt_in_store) + ":" + summaryDetail.getInStoreTicketCount());
                            sb3.append(",");
                        }

                        if (summaryDetail.getOutStoreTicketCount() > 0) {
                            sb3.append(getString(R.string.summaries_receipt_cnt_out_store) + ":" + summaryDetail.getOutStoreTicketCount());
                            sb3.append(",");
                        }

                        if (!NumberUtil.isZero(summaryDetail.getInStoreSpendTotalAmount())) {
                            sb3.append(getString(R.string.summaries_amount_in_store) + ":" + NumberUtil.formatNumber(summaryDetail.getInStoreSpendTotalAmount()));
                            sb3.append(",");
                        }

                        if (summaryDetail.getInStorePeopleCount() > 0) {
                            sb3.append(getString(R.string.summaries_people_in_store) + ":" + summaryDetail.getInStorePeopleCount());
                            sb3.append(",");
                        }

                        if (!NumberUtil.isZero(summaryDetail.getInStoreAverageSpend())) {
                            sb3.append(getString(R.string.summaries_avg_in_store) + ":" + NumberUtil.formatNumber(summaryDetail.getInStoreAverageSpend()));
                            sb3.append(",");
                        }

                        // Drops the trailing comma. An empty builder leaves the value text blank.
                        if (sb3.length() > 0) {
                            sb3.deleteCharAt(sb3.length() - 1);
                        }

                        infoTv.setText(sb3.toString());
                        break;
                    default:
                        break;
                }
                // Recorded after binding so getView can tell this holder is already current for
                // the position.
                this.position = position;
            }

        }
    }
}
