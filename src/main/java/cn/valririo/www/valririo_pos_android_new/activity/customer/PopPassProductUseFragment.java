/*
 * Lets the operator spend some uses of a customer's pass card, either on one product or on a
 * promotion combo, by running a sale through the shared GlobalState.checkoutContext. onCreateView
 * reads the arguments and works out how many uses remain. The ok action checks the count and the
 * product or combo, may ask for the customer's password, and then asks the server for the card's
 * current available times. onHttpResponse starts the product or combo sale, showResults turns the
 * recalculated cart into a ticket and submits it, and onLoadingEvent prints and calls finishUse,
 * which restores the cart and reports the new remainder. Data passes between these steps through
 * this fragment's fields and the checkout context, whose selling state is backed up before each
 * sale and restored when it ends or fails.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.discount.filter.TimeRuleMatcher;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.database.PromotionComboGroupTable;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 使用次卡
 */
public class PopPassProductUseFragment extends BaseFragment {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.subtract_ib)
    ImageButton subtractIb;
    @Bind(R.id.use_time_tv)
    TextView useTimeTv;
    @Bind(R.id.use_time_ll)
    LinearLayout useTimeLl;
    @Bind(R.id.add_ib)
    ImageButton addIb;
    @Bind(R.id.remainder_time_tv)
    TextView remainderTimeTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;

    /**
     * Scratch value for the plus and minus buttons only; the count that is actually validated,
     * sent and deducted is always re-read from useTimeTv.
     */
    private int useTimes = 1;
    /**
     * Upper bound for the plus button and for the ok check. For cards with usage limit type 0 it
     * is the available times; for other types it is the per-period limit minus the uses already
     * counted since the period started.
     */
    private int remainingUses;
    private SdkCustomer sdkCustomer;
    private int position;
    private CheckedPassProduct checkedPassProduct;
    private CustomerPassProduct passProductInfo;

    private LoadingDialog waitDialog;
    private UseTimesChangedListener useListener;

    /**
     * Set in onCreateView when the customer password option is 1 and the customer has a password.
     * It is cleared after a successful verification, so later ok presses on this popup skip the
     * password panel.
     */
    private boolean needPasswordVerify = false;
    private SdkProduct sdkProduct;
    /**
     * Both are set only by the ok branch after every combo check passes, read by
     * startComboPayment, and cleared in onDestroyView.
     */
    private SdkPromotionComboGroup comboGroup;
    private List<SdkPromotionCombo> comboList;
    private NumberKeyboardPopup numKeypadPopup;
    /**
     * Copied from the "haveToPrint" argument and handed to the ticket through
     * setPassProductConsume.
     */
    private boolean printOnPay = true;
    /**
     * Built in showResults and used again by onLoadingEvent to print receipts, so the success
     * event is only useful after showResults has run.
     */
    private TicketUtil payment;

    public PopPassProductUseFragment() {
        animType = 1;
    }

    public void setResultCallback(UseTimesChangedListener useListener) {
        this.useListener = useListener;
    }

    /**
     * Packs the arguments under the keys that onCreateView reads back. The printOnPay flag travels
     * under "haveToPrint".
     */
    public static PopPassProductUseFragment newInstance(SdkCustomer customer, int position, CheckedPassProduct checkedPassProduct, boolean printOnPay) {
        PopPassProductUseFragment fragment = new PopPassProductUseFragment();
        Bundle args = new Bundle();
        args.putSerializable("customer", customer);
        args.putInt("position", position);
        args.putSerializable("usePassProduct", checkedPassProduct);
        args.putBoolean("haveToPrint", printOnPay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_pass_product_use, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        Bundle bundle = getArguments();
        sdkCustomer = (SdkCustomer) bundle.getSerializable("customer");
        position = bundle.getInt("position");
        checkedPassProduct = (CheckedPassProduct) bundle.getSerializable("usePassProduct");
        printOnPay = bundle.getBoolean("haveToPrint");
        passProductInfo = checkedPassProduct.getPassProduct();

        // Example: with a usage limit type other than 0, a limit of 3 per period and 1 use counted
        // since the period started, remainingUses is 3 - 1 = 2. With type 0 it is simply the
        // card's available times.
        if (passProductInfo.getUsageLimitType() == 0) {
            remainingUses = passProductInfo.getAvailableTimes();
        } else {
            remainingUses = passProductInfo.getUsageLimitTimes() - checkedPassProduct.getUseTimesFromCountStartTime();
        }
        // Password checking is turned on only when all three conditions hold, so a null customer
        // or a blank password never triggers the panel.
        if (GlobalState.userOption.getCustomerPayAuth() == 1
                && sdkCustomer != null
                && !StringUtils.isBlank(sdkCustomer.getPassword())) {
            needPasswordVerify = true;
        }

        titleTv.setText(passProductInfo.getDescription());
        // A null timeLimitable is treated the same as 1 and shows the remaining count; any other
        // value shows the not-limited text instead.
        if (passProductInfo.getTimeLimitable() == null || passProductInfo.getTimeLimitable() == 1) {
            remainderTimeTv.setText(getString(R.string.pass_product_use_remain_str, remainingUses + ""));
        } else {
            remainderTimeTv.setText(ViewUtils.getString(R.string.not_limit_times));
        }

        // Posting defers the focus request until the view has been attached, so that the root view
        // can take focus in touch mode.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        });
        // Combo passes, which have a non-zero promotionRuleUid, never show the popup: the view is
        // hidden and ok is pressed automatically with whatever count useTimeTv already holds.
        // resetFastClick comes first so that the ok branch's isFastClick guard does not reject
        // this synthetic click.
        if (passProductInfo.getPromotionRuleUid() != 0L) {
            rootView.setVisibility(View.GONE);
            KeyboardUtil.resetFastClick();
            okBtn.post(new Runnable() {
                @Override
                public void run() {
                    onClick(okBtn);
                }
            });
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the combo data here means a recreated view has to pass the combo checks again
        // before startComboPayment can use it.
        comboGroup = null;
        comboList = null;
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Registers the request tag with addHandlerTag so that onHttpResponse accepts the reply. The
     * tag is built from this fragment's tag, which keeps replies meant for other screens from
     * being handled here.
     */
    private void refreshPassProduct() {
        showLoadingRes(R.string.refresh_pass_product);

        String tagGetPassProduct = tag + "getPassProduct";
        CustomerApi.queryAvailableTimes(sdkCustomer.getUid(), tagGetPassProduct);
        addHandlerTag(tagGetPassProduct);
    }

    /**
     * The selling state is backed up before anything is changed, because finishUse and the failure
     * path of onLoadingEvent restore it later. After the pass-use option and the selected pass uid
     * are set, the product is added with the chosen quantity; showResults then reacts to a
     * RefreshEvent of type 19.
     */
    private void startProductPayment(SdkProduct product, BigDecimal times) {
        waitDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
        waitDialog.showInFragment(this);

        GlobalState.checkoutContext.backupSellingState();
        GlobalState.checkoutContext.sellingData.usePassProductOption = 1;
        GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
        GlobalState.checkoutContext.addSelectedUid(passProductInfo.getCustomerPassProductUid());
        GlobalState.checkoutContext.addProduct(new Product(product, times));
    }

    /**
     * Prepares the same pass-use selling state as startProductPayment, but hands the combo to the
     * activity's promotion selector. The wait dialog is shown only once the selector reports OK.
     */
    private void startComboPayment() {
        GlobalState.checkoutContext.backupSellingState();
        GlobalState.checkoutContext.sellingData.usePassProductOption = 1;
        GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
        GlobalState.checkoutContext.addSelectedUid(passProductInfo.getCustomerPassProductUid());
        // 传入组合商品
        GlobalState.checkoutContext.sellingData.promotionCombos = comboList;

        ((MainActivity) getActivity()).findPromotionSelector(comboGroup.getComboName(), comboList, comboGroup.getComboPrice(), comboGroup.getComboPrice(), -1)
                .setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(int requestCode, Intent data) {
                        // OK shows the paying dialog. CANCELED restores the backed-up cart and
                        // closes the popup. Any other result code does nothing.
                        if (requestCode == BaseActivity.RESULT_OK) {
                            waitDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
                            waitDialog.showInFragment(PopPassProductUseFragment.this);
                        } else if (requestCode == BaseActivity.RESULT_CANCELED) {
                            GlobalState.checkoutContext.restoreSellingState();
                            getActivity().onBackPressed();
                        }
                    }
                });
    }

    /**
     * One handler serves every clickable view. It is also called directly from onCreateView, from
     * root_ll and from onKeyDown with the matching view.
     */
    @OnClick({R.id.add_ib, R.id.subtract_ib, R.id.ok_btn, R.id.cancel_btn, R.id.close_ib, R.id.use_time_ll, R.id.root_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.use_time_ll:
                // The keypad is created once, with input type 1, and is simply re-bound to
                // useTimeTv on later taps.
                if (numKeypadPopup == null) {
                    numKeypadPopup = new NumberKeyboardPopup(useTimeTv);
                    numKeypadPopup.setInputType(1);
                } else {
                    numKeypadPopup.bindInputView(useTimeTv);
                }
                numKeypadPopup.setAnchorView(useTimeLl);
                numKeypadPopup.show();
                break;

            case R.id.ok_btn:
                // Guards against double submission and against starting a sale while the cart is
                // still being recalculated.
                if (KeyboardUtil.isFastClick() || SellingManager.recalculating) {
                    return;
                }

                String timeStr = useTimeTv.getText().toString();
                if (StringUtils.isBlank(timeStr)) {
                    showToastRes(R.string.input_null);
                    return;
                }

                Integer uTimes = Integer.parseInt(timeStr);
                if (uTimes == 0) {
                    showToastRes(R.string.not_select_product);
                    return;
                }

                // For periodic cards the message lists the period, the limit, the uses already
                // counted and what remains. Example: a daily limit of 3 with 1 used gives a
                // remainder of 2, so asking for 3 is refused.
                if (uTimes > remainingUses) {
                    if (passProductInfo.getUsageLimitType() == 0) {
                        showToastRes(R.string.qty_error);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder(32);
                        stringBuilder.append("超过使用次数：");
                        switch (passProductInfo.getUsageLimitType()) {
                            case 1:
                                stringBuilder.append("每日限制使用");
                                break;
                            case 2:
                                stringBuilder.append("每星期限制使用");
                                break;
                            case 3:
                                stringBuilder.append("每月限制使用");
                                break;
                        }
                        stringBuilder.append(passProductInfo.getUsageLimitTimes()).append("次")
                                .append("，已经使用")
                                .append(checkedPassProduct.getUseTimesFromCountStartTime()).append("次")
                                .append("，剩余").append(remainingUses).append("次");
                        showToast(stringBuilder.toString());

                    }
                    return;
                }

                //判断产品是否存在
                if (passProductInfo.getProductUid() != 0) {
                    // Product passes require the product to exist in the local product table; a
                    // null result stops the flow before any selling state is touched.
                    sdkProduct = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + passProductInfo.getProductUid()});
                    if (sdkProduct == null) {
                        showToast(getString(R.string.pass_product_not_found));
                        return;
                    }
                } else { //有优惠
                    Long promotionRuleUid = passProductInfo.getPromotionRuleUid();
                    // Combo checks run in this order: combos exist, the rule is enabled, now lies
                    // between start and end, the time rule matches now, and every combo product
                    // exists and is enabled. Any failure shows a toast and closes the popup.
                    List<SdkPromotionComboGroup> sdkPromotionComboGroups = PromotionComboGroupTable.getInstance().queryComboGroups("promotionRuleUid=?", new String[]{String.valueOf(promotionRuleUid)});
                    if (ListUtil.isNotEmpty(sdkPromotionComboGroups)) {
                        List<SdkPromotionCombo> sdkPromotionCombos = PromotionComboDao.getInstance().queryPromotionCombos("promotionRuleUid=?", new String[]{"" + promotionRuleUid});
                        LogUtil2.printLong("combos.size = " + sdkPromotionCombos.size());
                        if (sdkPromotionCombos.size() == 0) {
                            showToastRes(R.string.combo_product_not_exist);
                            getActivity().onBackPressed();
                            return;
                        }
                        SdkPromotionRule sdkPromotionRule = sdkPromotionComboGroups.get(0).getSdkPromotionRule();
                        if (sdkPromotionRule.getEnable() == 0) {
                            showToastRes(R.string.combo_disable);
                            getActivity().onBackPressed();
                            return;
                        }
                        // The date-times are compared as strings. A null start or end leaves that
                        // side of the range open.
                        String start = sdkPromotionRule.getStartDatetime();
                        String end = sdkPromotionRule.getEndDatetime();
                        String now = DateUtils.getNowDateTimeString();
                        if (start != null && start.compareTo(now) > 0
                                || end != null && end.compareTo(now) < 0) {
                            showToastRes(R.string.combo_expired);
                            getActivity().onBackPressed();
                            return;
                        }
                        if (!TimeRuleMatcher.matchesTimeRule(new Date(), sdkPromotionRule.getCronExpression(), sdkPromotionRule.getExcludeDateTime())) {
                            showToastRes(R.string.combo_not_in_time);
                            getActivity().onBackPressed();
                            return;
                        }

                        for (SdkPromotionCombo promotionCombo : sdkPromotionCombos) {
                            if (promotionCombo.getSdkProduct() == null
                                    || promotionCombo.getSdkProduct().getEnable() == 0) {
                                showToastRes(R.string.combo_can_not_use);
                                getActivity().onBackPressed();
                                return;
                            }
                        }

                        comboGroup = sdkPromotionComboGroups.get(0);
                        comboList = sdkPromotionCombos;
                    }
                    // comboGroup is assigned only when the group query returned rows, so no
                    // matching group leads here.
                    if (comboGroup == null) {
                        showToastRes(R.string.combo_product_not_exist);
                        getActivity().onBackPressed();
                        return;
                    }
                }

                // With password checking on, the customer panel is shown and the server refresh
                // waits for onPasswordVerified; otherwise the refresh starts at once.
                if (needPasswordVerify) {
                    CustomerPasswordDialog.PasswordDialogListener passwordDialogListener = new CustomerPasswordDialog.PasswordDialogListener() {
                        @Override
                        public void onPasswordVerified() {
                            needPasswordVerify = false;
                            refreshPassProduct();
                        }

                        @Override
                        public void onCancel() {
                            // 取消输入密码时关闭
                            if (passProductInfo.getPromotionRuleUid() != 0L) {
                                // Only combo passes close on cancel, posted so it runs
                                // after this callback returns.
                                rootLl.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().onBackPressed();
                                    }
                                });
                            }
                        }
                    };
                    FragmentNavigator.showCustomerPanel((BaseActivity) getActivity(), sdkCustomer, passwordDialogListener);
                } else {
                    refreshPassProduct();
                }
                break;
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.add_ib:
                // A blank field counts as 0, so the first plus press shows 1. Example: with
                // remainingUses 3 and the field at "3", the count stays at 3.
                String timesStr1 = useTimeTv.getText().toString();
                if (StringUtils.isBlank(timesStr1)) {
                    useTimes = 0;
                } else {
                    useTimes = Integer.parseInt(timesStr1);
                }
                if (useTimes < remainingUses) {
                    ++useTimes;
                    useTimeTv.setText(useTimes + "");
                }
                break;
            case R.id.subtract_ib:
                // The minimum is 1. A blank field reads as 0, which is not above 1, so the field
                // stays blank.
                String timesStr = useTimeTv.getText().toString();
                if (StringUtils.isBlank(timesStr)) {
                    useTimes = 0;
                } else {
                    useTimes = Integer.parseInt(timesStr);
                }
                if (useTimes > 1) {
                    --useTimes;
                    useTimeTv.setText(useTimes + "");
                }
                break;
            // Tapping the root acts as Enter: it presses ok, unless the keypad is showing, in
            // which case Enter goes to the keypad.
            case R.id.root_ll:
                if (KeyboardUtil.isFastClick() || SellingManager.recalculating) {
                    return;
                }
                if (numKeypadPopup == null || !numKeypadPopup.isShown()) {
                    onClick(okBtn);
                } else {
                    numKeypadPopup.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                }
                break;
        }
    }

    /**
     * Handles only refresh type 19 and reads the recalculated products from
     * sellingData.resultPlus. An empty result builds no ticket.
     */
    @com.squareup.otto.Subscribe
    public void showResults(RefreshEvent event) {
        if (event.getType() == 19) {
            List<Product> products = GlobalState.checkoutContext.sellingData.resultPlus;

            if (ListUtil.isNotEmpty(products)) {
                // Each ticket gets a freshly generated external order number, which is stored on
                // the checkout context.
                GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();
                BigDecimal total = GlobalState.checkoutContext.sellingData.amount;

                ArrayList<SdkTicketPayment> payments = new ArrayList<>();
                payment = new TicketUtil(GlobalState.checkoutContext.externalOrderNo, total, payments);
                // The ticket receives deep copies rather than the selling data's own Product
                // objects, which finishUse and onLoadingEvent later clear and restore.
                List<Product> productsCopy = new ArrayList<>();
                for (Product product : products) {
                    productsCopy.add(product.deepCopy());
                }
                payment.setProducts(productsCopy);
                // The customer is attached with all four amounts set to zero.
                payment.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                payment.setPassProductConsume(printOnPay);
                payment.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
                payment.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());
                payment.setRounding(GlobalState.checkoutContext.sellingData.discountResult.getRounding());
                payment.checkout();

                // Only a deferred-save ticket is submitted here; when isDeferSave is false, no
                // submit happens and no LoadingEvent is built in this method.
                if (payment.isDeferSave()) {
                    payment.submitOnline(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            final LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "waitPay");

                            // waitDialog is set only once a sale has been started from this
                            // fragment. When resumed, the success event is posted to the bus on
                            // the UI thread. Otherwise receipts are printed now and the event is
                            // kept in the loadingEvent field.
                            if (waitDialog != null) {
                                loadingEvent.setStatus(1);
                                loadingEvent.setMsg(ViewUtils.getString(R.string.pass_product_success));
                                if (isResumed) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (waitDialog != null) {
                                                BusProvider.getInstance().post(loadingEvent);
                                            }
                                        }
                                    });
                                } else {
                                    payment.printReceipts();

                                    PopPassProductUseFragment.this.loadingEvent = loadingEvent;
                                }
                            } else {
                                // With no wait dialog the receipts are printed immediately and no
                                // event is built.
                                payment.printReceipts();
                            }
                        }

                        @Override
                        public void error() {
                            final LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "waitPay");

                            // Failure builds a status-2 event under the same tag and posts or
                            // stores it exactly as on success. Nothing happens when there is no
                            // wait dialog.
                            if (waitDialog != null) {
                                loadingEvent.setStatus(2);
                                loadingEvent.setMsg(getString(R.string.use_pass_product_fail));
                                if (isResumed) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (waitDialog != null) {
                                                BusProvider.getInstance().post(loadingEvent);
                                            }
                                        }
                                    });
                                } else {
                                    PopPassProductUseFragment.this.loadingEvent = loadingEvent;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Ignores any reply whose tag was not registered through addHandlerTag by this fragment.
     */
    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String dataTag = apiRespondData.getTag();
        if (!handlerTags.contains(dataTag)) {
            return;
        }
        LogUtil2.printLong("data.tag = " + dataTag + ", isSuccess = " + apiRespondData.isSuccess());
        if (apiRespondData.isSuccess()) {
            if (dataTag.equals(tag + "getPassProduct")) {
                SyncCustomerPassProduct[] passProducts = (SyncCustomerPassProduct[]) apiRespondData.getResult();
                for (SyncCustomerPassProduct product : passProducts) {
                    if (product.getUid() == passProductInfo.getCustomerPassProductUid()) {
                        String timesStr = useTimeTv.getText().toString();
                        // The count is read from useTimeTv again, so it is the value that passed
                        // the ok checks.
                        int times = Integer.parseInt(timesStr);

                        // Example: asking for 3 when the server reports 2 available. Every
                        // returned record is saved locally and re-sorted, the local copy takes the
                        // server count, a CustomerEvent of type 5 is posted and the popup closes.
                        if (times > product.getAvailableTimes()) {
                            hideLoading();
                            showToast(getString(R.string.pass_product_lack, product.getAvailableTimes()));
                            for (SyncCustomerPassProduct syncCustomerPassProduct : passProducts) {
                                CustomerPassProductTable.getInstance().save(syncCustomerPassProduct);
                            }
                            CustomerApi.sortPassProducts(CustomerApi.matchPassProducts(passProducts));
                            this.passProductInfo.setAvailableTimes(product.getAvailableTimes());
                            CustomerEvent customerEvent = new CustomerEvent();
                            customerEvent.setType(5);
                            BusProvider.getInstance().post(customerEvent);

                            this.onBackPressed();
                        } else {
                            // There are enough uses: the server count is stored locally, and the
                            // sale starts only while the fragment is resumed.
                            this.passProductInfo.setAvailableTimes(product.getAvailableTimes());
                            CustomerPassProductTable.getInstance().updateAvailableTimes(this.passProductInfo);
                            hideLoading();
                            if (isResumed) {
                                if (passProductInfo.getProductUid() != 0) {
                                    startProductPayment(sdkProduct, new BigDecimal(times));
                                } else {
                                    startComboPayment();
                                }
                            }
                        }
                        // Returning here stops the scan at the matching record.
                        return;
                    }
                    // hideLoading runs for each record that does not match, before the scan moves
                    // on.
                    hideLoading();
                }
            }
        } else {
            hideLoading();
            if (dataTag.equals(tag + "getPassProduct")) {
                showToast(apiRespondData.getAllErrorMessage());
            }
        }
    }

    /**
     * Unregisters from the bus first so no further events reach this finished popup. Example: 5
     * available and 2 chosen reports 3 to the listener. For periodic cards, the chosen count is
     * added to the uses counted since the period started, so remainingUses computed from that
     * record drops by the same amount.
     */
    private void finishUse() {
        unregisterBus();
        int originTimes = passProductInfo.getAvailableTimes();
        int chosenTimes = Integer.parseInt(useTimeTv.getText().toString());
        int newTimes = originTimes - chosenTimes;
        if (useListener != null) {
            useListener.onRemainingChanged(position, newTimes);
        }
        GlobalState.checkoutContext.clearSellingListOnly();
        GlobalState.checkoutContext.restoreSellingState();
        if (passProductInfo.getUsageLimitType() != 0) {
            checkedPassProduct.setUseTimesFromCountStartTime(checkedPassProduct.getUseTimesFromCountStartTime() + chosenTimes);
        }
        // If the fragment is not resumed, popOnResume is set instead of calling onBackPressed.
        if (isResumed) {
            getActivity().onBackPressed();
        } else {
            popOnResume = true;
        }
    }

    /**
     * Callback code 1 means success: coupon issuing is skipped, receipts are printed and finishUse
     * completes the flow. Code 2 restores the cart without closing the popup.
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        if (loadingEvent.getTag().equals(tag + "waitPay")) {
            if (loadingEvent.getCallBackCode() == 1) {
                payment.setSkipCouponIssue(true);
                payment.printReceipts();
                finishUse();
            } else if (loadingEvent.getCallBackCode() == 2) {
                GlobalState.checkoutContext.clearSellingListOnly();
                GlobalState.checkoutContext.restoreSellingState();
            }
        }
    }

    /**
     * Receives the list position given to newInstance and the card's available times after this
     * use.
     */
    public interface UseTimesChangedListener {
        void onRemainingChanged(int position, int remainingUses);
    }

    /**
     * The keypad, when shown, gets the first chance at each key. Minus keys act as the minus
     * button, plus and equals keys act as the plus button, and back closes the popup.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (numKeypadPopup != null && numKeypadPopup.isShown()) {
            if (numKeypadPopup.handleKeyCode(keyCode)) {
                return true;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getActivity().onBackPressed();
                return true;

            case KeyEvent.KEYCODE_MINUS:
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                onClick(subtractIb);
                return true;

            case KeyEvent.KEYCODE_EQUALS:
            case KeyEvent.KEYCODE_NUMPAD_ADD:
            case KeyEvent.KEYCODE_PLUS:
                onClick(addIb);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
