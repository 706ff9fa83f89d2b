/*
 * Screen for selling prepaid cards: the cashier looks up cards by number, picks some, chooses a
 * pay method, a guider and whether to print, then pays and activates the picked cards. A number
 * comes in through the keyboard, the search button or a bus InputEvent, and goes through onSearch
 * and queryPrepaidCard into allCards and selectedCards. Confirming runs either a payment-equipment
 * launch or submitPrepaidCardPayment, whose request is answered on the event bus in onHttpRespond,
 * filtered by handlerTags. Dialog results come back through onLoadingEvent, which leaves the
 * screen or cancels an online payment. selectedCards, sdkCustomerPayMethod, uid and selectedGuider
 * are shared by these steps, and sdkCustomerPayMethod must be set in confirmPayment before any
 * submit or receipt.
 */
package cn.valririo.www.valririo_pos_android_new.activity.prepaidCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.database.PrepaidCardRuleDao;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.receipt.NullPrintProtocol;
import cn.valririo.www.hardware.receipt.PrepaidCardReceipt;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.mo.PrepaidCardInfo;
import cn.valririo.www.mo.SdkPrepaidCardRule;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayMethodAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.WaitOnlinePayScannerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.QrCodeFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.refactor.library.SmoothCheckBox;

import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrepaidCardFragment extends BaseFragment {
    public static final PrepaidCardFragment newInstance() {
        return new PrepaidCardFragment();
    }

    /**
     * The fields below are filled by ButterKnife.bind in onCreateView and nulled again by
     * ButterKnife.unbind in onDestroyView.
     */
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.prepaid_card_list)
    ListView prepaidCardList;
    @Bind(R.id.prepaid_card_ll)
    LinearLayout prepaidCardLl;
    @Bind(R.id.recharge_rule_dv)
    View rechargeRuleDv;
    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.scan_mode_ib)
    ImageButton scanModeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.search_btn)
    Button searchBtn;
    @Bind(R.id.card_number_tv)
    TextView cardNumberTv;
    /**
     * Every card found by a lookup, newest first. The list adapter and the row clicks index into
     * it by position.
     */
    List<PrepaidCard> allCards = new ArrayList<>();
    /**
     * The cards that will be bought, always a subset of allCards. The total, the count label, the
     * confirm message and the activation request are all taken from it.
     */
    private List<PrepaidCard> selectedCards = new ArrayList<>();
    /**
     * Filled once in onCreateView and shown by payMethodAdapter. confirmPayment reads the selected
     * entry from it by adapter position.
     */
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);

    private final String searchTimerTag = "timer-search";
    CardListAdapter cardListAdapter;
    private LoadingDialog loadingDialog;
    private SdkGuider selectedGuider;
    private PayMethodAdapter payMethodAdapter;
    /**
     * Pay method chosen when the confirm dialog is accepted, or replaced by restorePayMethod.
     * Submitting, receipts and saving payments all read it.
     */
    private SdkCustomerPayMethod sdkCustomerPayMethod;
    /**
     * Payment id, set only in the online and payment-equipment paths. It is reused for cancelling
     * an online payment and for requestThirdPay, so other paths leave its previous value.
     */
    private long uid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_prepaid_card, container, false);
        ButterKnife.bind(this, rootView);

        // Registers on the bus so that the @Subscribe methods below receive InputEvent,
        // ApiRespondData and LoadingEvent posts.
        registerBus();

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(manager);
        payMethods.clear();
        // Fills payMethods in place, which is why the list is cleared first; the adapter and the
        // spacing decoration both hold this same list.
        GlobalState.collectPayMethods(BigDecimal.ONE, payMethods, false);
        // The checker accepts every code and every position, so the adapter never refuses a
        // selection.
        payMethodAdapter = new PayMethodAdapter(payMethods, new PayMethodAdapter.PositionChecker() {
            @Override
            public boolean canSelect(int code) {
                return true;
            }

            @Override
            public boolean onPositionSelected(int selectPosition) {
                return true;
            }
        });
        payMethodRv.setAdapter(payMethodAdapter);
        payMethodRv.addItemDecoration(new PayMethodAdapter.SpacingDecoration(payMethods));

        amountTv.setText(Constants.currencySymbol + "0");
        cardNumberTv.setText("0");
        // Runs after the first layout pass, when the RecyclerView has item views. Clicking the
        // holder at position 0 selects the first pay method by default, and with no methods a
        // toast is shown instead.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                printCb.setChecked(true);
                if (payMethods.size() > 0) {
                    payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
                } else {
                    showToastRes(R.string.payment_null_toast);
                }
            }
        });

        //设置号码输入框事件监听
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of these keys triggers a search and is consumed; every other key
                // falls through to normal text entry.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 160)) {
                    onSearch();
                    return true;
                }

                return false;
            }
        });

        // Tapping a row toggles that card in selectedCards and refreshes the total and count. For
        // example, with cards selling at 50 and 30 both selected the total is 80; tapping the
        // first leaves 30 and a count of 1.
        prepaidCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrepaidCard prepaidCard = allCards.get(position);
                if (selectedCards.contains(prepaidCard)) {
                    selectedCards.remove(prepaidCard);
                } else {
                    selectedCards.add(prepaidCard);
                }

                amountTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(getTotalSellPrice()));
                cardNumberTv.setText(selectedCards.size() + "");

                // Redraws rows so each row's state icon follows the new selection.
                cardListAdapter.notifyDataSetChanged();

            }
        });


        return rootView;
    }

    /**
     * Adds the rule sell price of each selected card, skipping cards with no rule. An empty
     * selection gives BigDecimal.ZERO.
     */
    private BigDecimal getTotalSellPrice() {
        BigDecimal sum = BigDecimal.ZERO;
        for (PrepaidCard prepaidCard : selectedCards) {
            SdkPrepaidCardRule sdkPrepaidCardRule = prepaidCard.getSdkPrepaidCardRule();
            if (sdkPrepaidCardRule != null) {
                sum = sum.add(sdkPrepaidCardRule.getSellPrice());
            }

        }

        return sum;
    }


    /**
     * 按卡号查询预付卡
     */
    private void onSearch() {
        String keyword = keywordEt.getText().toString();
        // Text from an EditText is never null here, so in practice only empty input returns early.
        if (keyword == null || keyword.length() <= 0) {
            return;
        }

        //去掉关键词中的引号和换行符
        keyword = keyword.replace("\'", "").replace("\"", "").replace("\n", "").replace("\r", "");
        // Moves the cursor to the end before querying; the query gets the cleaned keyword.
        if (keywordEt.length() > 0) {
            keywordEt.setSelection(keywordEt.length());
            queryPrepaidCard(keyword);

            //隐藏键盘
            KeyboardUtil.hideKeyboard(keywordEt);
        }

    }

    /**
     * Asks the server for the card with this number and, if it passes the checks, adds it to the
     * list and selects it. Pending requests for the activity are cancelled first, so a newer
     * lookup replaces an older one.
     */
    private void queryPrepaidCard(String cardNumber) {
        showDefaultLoading();
        RequestHelper.cancelAll(getActivity());
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/prepaidCard/queryPrepaidCard");
        Map<String, Object> map = new HashMap<>(ApiUrlConfig.extras);
        map.put("number", cardNumber);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                hideLoading();
                LogUtil2.printLong("PrepaidCardFragment...." + apiRespondData.getRaw());
                // A response with no raw body is ignored apart from hiding the loading view.
                if (apiRespondData.getRaw() != null) {
                    PrepaidCard prepaidCard = JsonUtils.parseObjectAt(apiRespondData.getRaw(), "data", PrepaidCard.class);
                    if (prepaidCard != null) {
                        LogUtil2.printLong("PrepaidCardFragment...." + prepaidCard.toString());
                        // A card whose enable flag is 1 is refused as already active.
                        if (prepaidCard.getEnable() == 1) {
                            showToast(getString(R.string.prepaid_card_is_active));
                            return;
                        }

                        // The card's rule comes from the local rule table by the card's rule uid,
                        // and the first match is attached. With no match the card keeps a null
                        // rule, shows blank values and adds zero to the total.
                        ArrayList<SdkPrepaidCardRule> rules = PrepaidCardRuleDao.getInstance().query("uid=?", new String[]{prepaidCard.getRuleUid() + ""});
                        if (rules != null) {
                            if (rules.size() > 0) {
                                prepaidCard.setSdkPrepaidCardRule(rules.get(0));

                                String endTime = prepaidCard.getSdkPrepaidCardRule().getEndDateTime();
                                if (!TextUtils.isEmpty(endTime)) {
                                    // The card counts as expired when DateUtils.compare of the
                                    // current time against the rule's end time returns false. An
                                    // empty end time skips this check.
                                    if (!DateUtils.compare(DateUtils.getNowDateTimeString(), endTime)) {
                                        showToast(getString(R.string.prepaid_card_expired));
                                        return;
                                    }
                                }

                            }
                        }

                        // Cards are matched by card number, so looking up the same number twice
                        // only shows a toast.
                        if (allCards.size() > 0) {
                            for (PrepaidCard pc : allCards) {
                                if (pc.getCardNumber().equals(prepaidCard.getCardNumber())) {
                                    showToast(getString(R.string.card_already_in_list));
                                    return;
                                }
                            }
                        }


                        // The new card goes to the top of the list and is selected at once.
                        allCards.add(0, prepaidCard);
                        selectedCards.add(prepaidCard);

                        amountTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(getTotalSellPrice()));
                        cardNumberTv.setText(selectedCards.size() + "");

                        // A new adapter is set after each successful lookup, and it rebuilds every
                        // row from allCards.
                        cardListAdapter = new CardListAdapter();
                        prepaidCardList.setAdapter(cardListAdapter);
                    } else {
                        showToast(getString(R.string.prepaid_card_can_not_find));
                    }
                }
            }

            // A failed lookup only hides the loading view, with no message.
            @Override
            public void error(ApiRespondData apiRespondData) {
                hideLoading();
            }
        };
        RequestHelper.send(url, getActivity(), map, null, 111, apiCallback);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests so their callbacks do not touch views that are about to be
        // released.
        RequestHelper.cancelAll(getActivity());

        // Must come before unbind, which sets keywordEt to null.
        KeyboardUtil.hideKeyboard(keywordEt);


        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus back on the number field each time the screen resumes.
        keywordEt.requestFocus();
    }


    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        // Acts only on input events with these type and result values, and only while the fragment
        // is visible. The data is written into the number field and searched like typed input.
        if (event.getType() == 7 && event.getResultType() == 3
                && isVisible()) {
            String inputStr = event.getData();
            keywordEt.setText(inputStr);

            onSearch();
        }
    }


    @OnClick({R.id.back_tv, R.id.ok_tv, R.id.scan_mode_ib, R.id.search_btn, R.id.ok_ll, R.id.help_tv, R.id.print_tv, R.id.guider_ll,
            R.id.clear_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.ok_ll:
            case R.id.ok_tv:
                confirmPayment();
                break;
            case R.id.scan_mode_ib:
                // The camera scanner opens only when logging is off and a camera is present;
                // otherwise a toast says the camera is not working.
                if (!Defaults.enableLogging && KeyboardUtil.hasCamera()) {
                    addContent(QrCodeFragment.newInstance(3));
                } else {
                    showToastRes(R.string.camera_not_working);
                }
                break;
            case R.id.search_btn:
                onSearch();
                break;
            case R.id.help_tv:
                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;

            case R.id.print_tv: {
                // Tapping the label toggles the check box, the same as tapping the box itself.
                printCb.performClick();
                break;
            }
            case R.id.guider_ll: {
                // The current guider, if any, is passed in so the selector can start with it.
                List<SdkGuider> sdkGuiders = new ArrayList<>(1);
                if (selectedGuider != null) {
                    sdkGuiders.add(selectedGuider);
                }

                PopupGuiderSelector popupGuiderSelector = PopupGuiderSelector.newInstance(sdkGuiders, true);
                popupGuiderSelector.setListener(new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> sdkGuiders) {
                        // Only the first returned guider is kept and shown as name followed by job
                        // number in brackets, so name A with job number 12 shows as A(12).
                        selectedGuider = sdkGuiders.get(0);
                        String text = new StringBuilder(16)
                                .append(selectedGuider.getName())
                                .append("(")
                                .append(selectedGuider.getJobNumber())
                                .append(")")
                                .toString();
                        guiderTv.setText(text);
                    }
                });

                ((BaseActivity) getActivity()).addFragment(popupGuiderSelector);
                break;
            }
            case R.id.clear_ib: {
                keywordEt.setText("");
                keywordEt.requestFocus();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the scanner activity started in submitPrepaidCardPayment. With a code present,
        // submitting again skips the scanner and sends the online payment.
        if (requestCode == 12356 && resultCode == Activity.RESULT_OK) {
            String authCode = data.getStringExtra("code");
            submitPrepaidCardPayment(authCode);
            return;
        } else if (requestCode == 16841) {
            LogUtil2.printLong("resultCode = " + resultCode);
            PaymentResult paymentResult = (PaymentResult) data.getSerializableExtra("payResultData");
            if (Activity.RESULT_OK == resultCode) {
                if (paymentResult.getResultCode() == 0) {
                    showToastRes(R.string.pay_success);

                    SdkTicketPayment sdkTicketPayment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                    restorePayMethod(sdkTicketPayment);
                    submitPrepaidCardPayment(null);
                } else {
                    String errMsg = paymentResult.getErrorMsg();
                    if (errMsg != null) {
                        showToast(errMsg);
                    } else {
                        showToastRes(R.string.pay_fail);

                    }
                }
            } else {
                // When the activity did not return RESULT_OK, the payment result's error message
                // is shown.
                showToast(paymentResult.getErrorMsg());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Shows the purchase dialog under tag plus "buyPrepaidCard", the same text that onLoadingEvent
     * and onHttpRespond match. Type 1 is used for codes 11 and 13 or a general open-pay method,
     * type 0 for the rest.
     */
    private void showLoading(int payMethodCode, SdkCustomerPayMethod sdkCustomerPayMethod) {
        int type = payMethodCode == 11 || payMethodCode == 13 || (sdkCustomerPayMethod != null && sdkCustomerPayMethod.isGeneralOpenPay())
                ? 1 : 0;
        loadingDialog = LoadingDialog.newInstanceWithType(tag + "buyPrepaidCard", ViewUtils.getString(R.string.buy_prepaid_card), type);
        loadingDialog.showInFragment(this);
    }

    /**
     * Sends the purchase in one of two forms. Online methods send a unified payment request that
     * carries the activation data as extraData, and the other methods send the activation request
     * directly. For online methods, a call without an auth code first opens the scanner and
     * returns; onActivityResult calls back with the code.
     */
    private void submitPrepaidCardPayment(String authCode) {
        Integer payMethodCode = sdkCustomerPayMethod.getCode();

        if ((payMethodCode == 11 || payMethodCode == 13 || payMethodCode == 12 || sdkCustomerPayMethod.isGeneralOpenPay()) && StringUtils.isBlank(authCode)) {
            startActivityForResult(new Intent(getActivity(), WaitOnlinePayScannerActivity.class), 12356);
            return;
        }

        Map<String, Object> map = new HashMap<>(ApiUrlConfig.extras);

        // 0 is sent when no guider is chosen.
        long guiderUid = 0;
        if (selectedGuider != null) {
            guiderUid = selectedGuider.getUid();
        }

        String methodCode = sdkCustomerPayMethod.getApiName();

        // For code 13 the API name is replaced by a fixed method name, and that name is used in
        // both the activation data and the online request.
        if (payMethodCode == 13) {
            methodCode = "微信";
        }


        // One PrepaidCardInfo per selected card, each with a new uid and the rule's sell price.
        // A card without a rule gets a sell price of zero, as in the total.
        List<PrepaidCardInfo> prepaidCardInfos = new ArrayList<>();
        for (PrepaidCard prepaidCard : selectedCards) {
            SdkPrepaidCardRule cardRule = prepaidCard.getSdkPrepaidCardRule();
            BigDecimal sellPrice = cardRule != null ? cardRule.getSellPrice() : BigDecimal.ZERO;
            PrepaidCardInfo prepaidCardInfo = new PrepaidCardInfo(NumberUtil.generateUid(), prepaidCard.getUid(), sellPrice);
            prepaidCardInfos.add(prepaidCardInfo);
        }

        // payMethodCode carries the method name, and payMethodRealCode carries the numeric code.
        map.put("activateCardInfos", prepaidCardInfos);
        map.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        map.put("payMethodCode", methodCode);
        map.put("guiderUid", guiderUid);
        map.put("payMethodRealCode", payMethodCode);

        ApiRequest request;
        String requestTag = tag + "buyPrepaidCard";
        // The same condition as the scanner check above, so an online request is only built once
        // an auth code is present.
        if (payMethodCode == 11 || payMethodCode == 13 || payMethodCode == 12 || sdkCustomerPayMethod.isGeneralOpenPay()) {
            String apiName = methodCode;
            // General open-pay methods send their name instead of the API name.
            if (sdkCustomerPayMethod.isGeneralOpenPay()) {
                apiName = sdkCustomerPayMethod.getName();
            }

            String onlineUrl = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/PosScanClient");
            LogUtil2.logError("chl", "online url = " + onlineUrl);

            Map<String, Object> map2 = new HashMap<>(ApiUrlConfig.extras);
            // A new payment id for each online attempt; an ACTION_CANCEL from the dialog uses it
            // to cancel the payment.
            uid = NumberUtil.generateUid();

            // The amount is computed again from selectedCards, so it matches the confirm dialog
            // only while the selection is unchanged.
            map2.put("totalAmount", getTotalSellPrice());
            map2.put("paymentId", uid);
            map2.put("paymethod", apiName);
            map2.put("code", authCode);
            map2.put("extraData", JsonUtil.getInstance().toJson(map));
            map2.put("businessType", "batchactivatecard");
            if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
                map2.put("cashierNumber", GlobalState.cashierData.getLoginCashier().getJobNumber());
            }
            map2.put("remark", KeyboardUtil.getSerialNumber());
            request = new ApiRequest(onlineUrl, map2, null, requestTag);
            request.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        } else {
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/prepaidCard/batchActivateCard");
            LogUtil2.logError("chl", "other url = " + url);
            request = new ApiRequest(url, map, null, requestTag);
            request.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        }

        PosApplication.getRequestQueue().add(request);
        // Registering the tag is what lets onHttpRespond accept this response instead of dropping
        // it.
        addHandlerTag(requestTag);

        showLoading(payMethodCode, sdkCustomerPayMethod);
    }

    /**
     * With printing on, the receipt names the method by its display name when one is set,
     * otherwise by its API name. Code 1 (cash) queues a NullPrintProtocol job, printing on or off.
     */
    private void reportPaymentSuccess() {
        if (printCb.isChecked()) {
            String code = sdkCustomerPayMethod.getApiName();
            if (sdkCustomerPayMethod.getDisplayNameId() != 0) {
                code = ViewUtils.getString(sdkCustomerPayMethod.getDisplayNameId());
            }
            // The receipt lists the selected cards as they are at the time of this call.
            PrepaidCardReceipt prepaidCardReceipt = new PrepaidCardReceipt(GlobalState.cashierData, selectedCards, code);
            prepaidCardReceipt.setSdkGuider(selectedGuider);
            PrintService.getInstance().addPrintJob(prepaidCardReceipt);
        }
        // 现金购卡开钱箱，打不打小票都开一次
        if (sdkCustomerPayMethod.getCode() == 1) {
            NullPrintProtocol nullPrintProtocol = NullPrintProtocol.getInstance();
            PrintService.getInstance().addPrintJob(nullPrintProtocol);
        }
    }


    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // The tag identifies which request this response belongs to.
        String tag = apiRespondData.getTag();
        LogUtil2.printLong("PrepaidCardFragment...." + "raw=" + apiRespondData.getRaw());

        // Loading is hidden for every response, before the tag filter.
        hideLoading();
        if (!handlerTags.contains(tag)) {
            return;
        }

        VolleyError volleyError = null;
        if (apiRespondData.isSuccess()) {
            // A successful purchase posts a success event to the purchase dialog, records the
            // amount against the pay method, queues the receipt and cash-drawer jobs, then calls
            // requestThirdPay with the payment id.
            if (tag.contains("buyPrepaidCard")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(this.tag + "buyPrepaidCard");
                event.setStatus(LoadingEvent.STATUS_SUCCESS);
                event.setType(LoadingEvent.TYPE_NONE);
                event.setMsg(ViewUtils.getString(R.string.buy_prepaid_card_success));
                BusProvider.getInstance().post(event);

                GlobalState.cashierData.savePrepaidCardPayments(sdkCustomerPayMethod, getTotalSellPrice());
                reportPaymentSuccess();
                CustomerApi.requestThirdPay(getTotalSellPrice(), sdkCustomerPayMethod, uid, "预付卡购买");
            } else if (tag.equals(this.tag + "onlinePayCancel")) {
                handlerTags.remove(tag);
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                LogUtil2.printLong("cancelResult = " + cancelResult);
                LoadingEvent loadingEvent = new LoadingEvent();

                // The event is only filled in while a dialog exists; otherwise an empty event is
                // posted or stored.
                if (cancelResult != null) {
                    if (cancelResult.isPayed()) {
                        reportPaymentSuccess();

                        if (loadingDialog != null) {
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(LoadingEvent.STATUS_WARNING);
                            loadingEvent.setMsg(ViewUtils.getString(R.string.pay_success_already));
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingEvent.setTag(tag);
                            loadingEvent.setStatus(LoadingEvent.STATUS_SUCCESS);
                            loadingEvent.setMsg(ViewUtils.getString(R.string.pay_cancel_already));
                        }
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(LoadingEvent.STATUS_SUCCESS);
                        loadingEvent.setMsg(getString(R.string.pay_cancel_already));
                    }
                }

                // When the fragment is not resumed, the event is kept in loadingEvent instead of
                // being posted now.
                if (isResumed) {
                    BusProvider.getInstance().post(loadingEvent);
                } else {
                    this.loadingEvent = loadingEvent;
                }
            }

            return;
        } else {
            volleyError = apiRespondData.getVolleyError();
        }

        hideLoading();
        if (apiRespondData.getMessage() != null) {
            showToast(apiRespondData.getMessage());
        }

        // A network error closes the dialog and shows a network warning, or only a toast when the
        // fragment is not resumed.
        if (volleyError != null) {
            if (loadingDialog != null) {
                loadingDialog.dismissAllowingStateLoss();
            }

            if (isResumed) {
                NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onResult(Intent data) {

                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });
                netWarningDialog.showInFragment(this);
            } else {
                showToastRes(R.string.net_error_warning);
            }
        } else {
            // A server-side failure is posted to the dialog with the same tag, carrying every
            // error message from the response.
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(LoadingEvent.STATUS_FAIL);
            event.setType(LoadingEvent.TYPE_NONE);
            event.setMsg(apiRespondData.getAllErrorMessage());
            BusProvider.getInstance().post(event);
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();

        // Events for the purchase dialog. A success callback leaves the screen, or sets
        // popOnResume when not resumed so the exit happens later.
        if (tag.contains("buyPrepaidCard")) {
            if (loadingEvent.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS) {
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }

            }

            // Cancelling from the purchase dialog drops the queued request, opens a cancel dialog
            // and asks the server to cancel the payment under uid. The cancel tag is registered so
            // its answer reaches onHttpRespond.
            if (loadingEvent.getActionCode() == LoadingEvent.ACTION_CANCEL) {
                PosApplication.getRequestQueue().cancelAll(this.tag + "buyPrepaidCard");

                loadingDialog = LoadingDialog.newInstance(this.tag + "onlinePayCancel", ViewUtils.getString(R.string.cancel));
                loadingDialog.showInFragment(this);

                OnlinePaymentService.cancelOnlinePayment(uid + "", null, this.tag);
                addHandlerTag(this.tag + "onlinePayCancel");
            }
        } else if (tag.equals(this.tag + "onlinePayCancel")) {

            LogUtil2.printLong("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            if (loadingEvent.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS) {

                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }

            }
        }
    }

    /**
     * Needs at least one pay method and one selected card, then asks for confirmation with the
     * card count and the formatted total.
     */
    private void confirmPayment() {
        if (payMethods.size() == 0) {
            showToastRes(R.string.payment_null_toast);
            return;
        }

        if (ListUtil.isNotEmpty(selectedCards)) {
            String content = getString(R.string.prepaidcard_confirm_msg, selectedCards.size() + "", Constants.currencySymbol + NumberUtil.formatNumber(getTotalSellPrice()));

            WarningDialogFragment warn = WarningDialogFragment.ofTitleAndMessage(getString(R.string.prepaidcard_confirm_again), content);
            warn.setOkText(getString(R.string.pay_and_buy));
            warn.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onConfirmCancel() {

                }

                @Override
                public void onSkipCancel() {

                }

                @Override
                public void onResult(Intent data) {
                    // Uses the first selected adapter position, which the default click in
                    // onCreateView normally provides.
                    sdkCustomerPayMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
                    Integer payMethodCode = sdkCustomerPayMethod.getCode();

                    // Code 3 or a code in GlobalState.rechargeExcludeCodes goes to payment
                    // equipment with a new uid, but only when Defaults.enableSound is on. Because
                    // this fragment is passed in, the result arrives in onActivityResult.
                    if ((payMethodCode == 3 || GlobalState.rechargeExcludeCodes.contains(payMethodCode)) && Defaults.enableSound) {
                        uid = NumberUtil.generateUid();
                        PayEquipmentLauncher.startPay(getActivity(), PrepaidCardFragment.this,
                                uid, getTotalSellPrice(), sdkCustomerPayMethod, null, null);
                    } else {
                        submitPrepaidCardPayment(null);
                    }

                }
            });
            warn.showInFragment(this);
        } else {
            showToastRes(R.string.pls_choose_prepaid_card);
        }

    }


    /**
     * Reads allCards live, so a data-set change is enough to show new selection states.
     */
    class CardListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allCards.size();
        }

        @Override
        public Object getItem(int position) {
            return allCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when a card is added at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_prepaid_card, null);
            }

            // The holder is kept as the row's tag and reused when Android recycles the view.
            PrepaidCardFragment.CardListAdapter.CardViewHolder holder = (PrepaidCardFragment.CardListAdapter.CardViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new PrepaidCardFragment.CardListAdapter.CardViewHolder(convertView);
            }

            PrepaidCard prepaidCard = allCards.get(position);
            // Text is rebound only when the row now shows a different card object; the selection
            // icon below is refreshed on every call.
            if (holder.boundCard == null || holder.boundCard != prepaidCard) {
                holder.bindCard(position);
                convertView.setTag(holder);
            }

            boolean activated = false;
            // The card is compared by reference, so only the very card objects in selectedCards
            // light up the icon.
            for (PrepaidCard pc : selectedCards) {
                if (pc == prepaidCard) {
                    activated = true;
                    break;
                }
            }
            holder.stateIv.setActivated(activated);

            return convertView;
        }


        class CardViewHolder {
            ImageView stateIv;
            TextView cardNumberView;
            TextView expiryDateView;
            TextView faceValueView;
            TextView sellPriceView;

            /**
             * The card last drawn into this holder, used by getView to skip rebinding the same
             * card.
             */
            PrepaidCard boundCard;

            CardViewHolder(View itemView) {
                stateIv = (ImageView) itemView.findViewById(R.id.state_iv);
                cardNumberView = (TextView) itemView.findViewById(R.id.card_number_tv);
                expiryDateView = (TextView) itemView.findViewById(R.id.expiry_date_tv);
                faceValueView = (TextView) itemView.findViewById(R.id.face_value_tv);
                sellPriceView = (TextView) itemView.findViewById(R.id.sellprice_tv);

            }

            void bindCard(int position) {
                PrepaidCard prepaidCard = allCards.get(position);
                boundCard = prepaidCard;

                cardNumberView.setText(prepaidCard.getCardNumber());
                if (prepaidCard.getSdkPrepaidCardRule() != null) {
                    String startDate = prepaidCard.getSdkPrepaidCardRule().getBeginDateTime();
                    String endDate = prepaidCard.getSdkPrepaidCardRule().getEndDateTime();
                    String expiryDateStr = "";
                    // Date-time strings longer than ten characters are cut to their first ten, so
                    // "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd". A missing or short start date
                    // shows the same-day text instead.
                    if (startDate != null && startDate.length() > 10) {
                        expiryDateStr += startDate.substring(0, 10);
                    } else {
                        expiryDateStr += getString(R.string.same_day);
                    }

                    // A missing or short end date is followed by the effective text instead of a
                    // closing date.
                    if (endDate != null && endDate.length() > 10) {
                        expiryDateStr += getString(R.string.prepaid_card_to) + endDate.substring(0, 10);
                    } else {
                        expiryDateStr += getString(R.string.effective);
                    }

                    expiryDateView.setText(expiryDateStr);
                    faceValueView.setText(Constants.currencySymbol + prepaidCard.getSdkPrepaidCardRule().getCardAmount());
                    sellPriceView.setText(Constants.currencySymbol + prepaidCard.getSdkPrepaidCardRule().getSellPrice());
                } else {
                    expiryDateView.setText("");
                    faceValueView.setText("");
                    sellPriceView.setText("");
                }
            }
        }
    }

    /**
     * Looks up the returned code in GlobalState.payMethods rather than this screen's list and
     * keeps the first match. A null payment or no match leaves the method chosen in
     * confirmPayment.
     */
    private void restorePayMethod(SdkTicketPayment sdkTicketPayment) {
        if (sdkTicketPayment != null) {
            int payMethodCode = sdkTicketPayment.getPayMethodCode();
            List<SdkCustomerPayMethod> sdkCustomerPayMethods = GlobalState.payMethods;
            for (SdkCustomerPayMethod sdkCustomerPayMethod : sdkCustomerPayMethods) {
                if (payMethodCode == sdkCustomerPayMethod.getCode()) {
                    this.sdkCustomerPayMethod = sdkCustomerPayMethod;
                    LogUtil2.logError("chl", " sdkCustomerPayMethod name = " + this.sdkCustomerPayMethod.getName());
                    return;
                }
            }
        }
    }


}
