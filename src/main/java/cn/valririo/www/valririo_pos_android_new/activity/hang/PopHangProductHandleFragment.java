/*
 * Shows a popup for one product line of a held receipt and lets the cashier change its quantity,
 * its price after discount and its kitchen served state, hurry it, or remove it. onCreateView
 * reads the receipt and product from the arguments, remembers the opening price and quantity, and
 * shows or hides controls based on AppSettings, the product's attributes and the receipt flag.
 * Clicks reach onClick, which can demand a cashier authorization through CashierAuthDialog before
 * opening the shared number keyboard or deleting. commit checks the entered values and the
 * cashier's lowest allowed discount. It then writes quantity, amount, discount and flag into the
 * product, updates table service states in GlobalState and reports through ResultCallback.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 挂单中单项操作
 */

public class PopHangProductHandleFragment extends BaseFragment {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.qty_ll)
    LinearLayout qtyLl;
    @Bind(R.id.price_after_discount_tv)
    TextView priceAfterDiscountTv;
    @Bind(R.id.amount_ll)
    LinearLayout amountLl;
    @Bind(R.id.state_tv)
    TextView stateTv;
    @Bind(R.id.state_iv)
    ImageView stateIv;
    @Bind(R.id.state_ll)
    LinearLayout stateLl;
    @Bind(R.id.hurry_tv)
    TextView hurryTv;
    @Bind(R.id.hurry_iv)
    ImageView hurryIv;
    @Bind(R.id.hurry_ll)
    LinearLayout hurryLl;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.discard_btn)
    Button discardBtn;
    @Bind(R.id.hurry_dv)
    View hurryDv;
    @Bind(R.id.state_dv)
    View stateDv;

    /**
     * Both are taken from the arguments in onCreateView, and product is replaced by its deepCopy.
     * Every later setter acts on that copy, which reaches the caller only through
     * onProductChanged.
     */
    private HangReceipt receipt;
    private Product product;
    /**
     * originalPrice and originalQty are captured when the view is created. editedPrice and
     * editedQty are set only once commit has passed its validation. All four go to OperateLogger
     * after a change.
     */
    private BigDecimal originalPrice;
    private BigDecimal originalQty;
    private BigDecimal editedPrice;
    private BigDecimal editedQty;

    /**
     * Starts as the logged-in cashier's lowest discount, may be lowered in onCreateView, and is
     * replaced by the verifying cashier's value after an authorization in commit. Null means no
     * limit is checked.
     */
    private Integer lowestDiscount;
    /**
     * Created lazily and shared by the quantity and amount fields. Each show method rebinds it to
     * its own field.
     */
    private NumberKeyboardPopup numberKeyboard;

    /**
     * 授权控制
     */
    private boolean qtyAuthorized = GlobalState.checkCashierAuth(1383290484018525230L);
    /**
     * Both flags are evaluated once when the fragment is constructed, with the same ids that the
     * matching CashierAuthDialog requests later. onClick can reset them to false.
     */
    private boolean amountAuthorized = GlobalState.checkCashierAuth(1356752322002306705L);

    private ResultCallback listener;

    public PopHangProductHandleFragment() {
        animType = 1;
    }

    /**
     * The two keys must match what onCreateView reads. onCreateView calls getArguments without a
     * null check, so the fragment has to be created here.
     */
    public static final PopHangProductHandleFragment newInstance(HangReceipt hangReceipt, Product itemToEdit) {
        PopHangProductHandleFragment selectTableFragment = new PopHangProductHandleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectReceipt", hangReceipt);
        bundle.putSerializable("selectProduct", itemToEdit);
        selectTableFragment.setArguments(bundle);

        return selectTableFragment;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        listener = resultCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_hang_item_operation, container, false);
        ButterKnife.bind(this, rootView);

        Bundle bundle = getArguments();
        receipt = (HangReceipt) bundle.getSerializable("selectReceipt");
        product = (Product) bundle.getSerializable("selectProduct");
        // Every later edit goes to the deep copy, leaving the argument object as it was.
        product = product.deepCopy();

        // The price is rounded to AppSettings.decimalPlaces with HALF_EVEN. For example, with 2
        // places, 12.345 becomes 12.34. commit compares against it with compareTo, which ignores
        // scale, so "15" and "15.00" count as equal.
        originalPrice = product.getPriceAfterDiscount().setScale(AppSettings.decimalPlaces, RoundingMode.HALF_EVEN);
        originalQty = product.getQty();

        SdkProduct sp = product.getSdkProduct();

        titleTv.setText(sp.getName());
        qtyTv.setText(NumberUtil.format(product.getQty()));
        priceAfterDiscountTv.setText(NumberUtil.format(product.getPriceAfterDiscount()));

        Integer itemFlag = product.getFlag();
        // Flag 1 marks the item as served. Its toggle then shows served and is locked, and
        // hurrying is disabled. Any other flag, null included, leaves both actions available.
        if (itemFlag != null && itemFlag == 1) {
            stateTv.setText(R.string.kitchenServed);
            stateTv.setEnabled(false);
            stateIv.setEnabled(true);
            stateLl.setEnabled(false);
            hurryLl.setEnabled(false);
        } else {
            stateIv.setEnabled(false);
            stateTv.setText(R.string.kitchenNotServing);
            stateLl.setEnabled(true);
            stateTv.setEnabled(true);
            hurryLl.setEnabled(true);
        }

        String property2 = sp.getAttribute2();
        String property3 = sp.getAttribute3();
        String property4 = sp.getAttribute4();

        // Hurry is shown only when managerCommFunction is not 1, the industry index is not 5, 3 or
        // 0, and the receipt flag is not 5. The product check depends on self checkout. When it is
        // on, the product needs at least one CateDao row for its uid. When it is off, attribute 2,
        // 3 or 4 must equal "y", ignoring case.
        if (AppSettings.managerCommFunction != 1
                && !(!AppSettings.enableSelfCheckout
                && !(property2 != null && property2.equalsIgnoreCase("y"))
                && !(property3 != null && property3.equalsIgnoreCase("y"))
                && !(property4 != null && property4.equalsIgnoreCase("y")))
                && !(AppSettings.enableSelfCheckout && CateDao.getInstance().countCates("productUid=?", new String[]{sp.getUid() + ""}) == 0)
                && AppSettings.industryIndex != 5
                && AppSettings.industryIndex != 3
                && AppSettings.industryIndex != 0
                && (receipt.getFlag() == null || receipt.getFlag() != 5)
                ) {
            hurryDv.setVisibility(View.VISIBLE);
            hurryLl.setVisibility(View.VISIBLE);
        } else {
            hurryDv.setVisibility(View.GONE);
            hurryLl.setVisibility(View.GONE);
        }

        // The served toggle and its divider are hidden in the same industry and receipt-flag cases
        // that also hide hurry.
        if (AppSettings.industryIndex == 5
                || AppSettings.industryIndex == 3
                || AppSettings.industryIndex == 0
                || (receipt.getFlag() != null && receipt.getFlag() == 5)
                ) {
            stateLl.setVisibility(View.GONE);
            stateDv.setVisibility(View.GONE);
        }

        qtyTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // If the item's current manual discount is already below the cashier's lowest discount,
        // the limit is moved to half a point under it and truncated by intValue. For example, a
        // limit of 90 with a manual discount of 85 gives 84.5, which becomes 84. The item's
        // existing discount then passes commit's check, and only a lower one asks for
        // authorization.
        BigDecimal mamualDiscount = product.getManualDiscount();
        lowestDiscount = GlobalState.cashierData.getLoginCashier().getLowestDiscount();
        if (lowestDiscount != null) {
            BigDecimal lBigDecimal = new BigDecimal(lowestDiscount);
            //当前折扣 小于 最低折扣
            if (lBigDecimal.compareTo(mamualDiscount) > 0) {
                lowestDiscount = mamualDiscount.subtract(new BigDecimal("0.5")).intValue();
            }
        }

        // Quantity cannot be changed on time-based products. Served and hurry become INVISIBLE, so
        // they still take space. The visibility check keeps a hurry row that is already GONE from
        // being made INVISIBLE.
        if (sp.isTimeProduct()) {
            qtyLl.setEnabled(false);
            stateLl.setVisibility(View.INVISIBLE);
            if (hurryLl.getVisibility() == View.VISIBLE) {
                hurryLl.setVisibility(View.INVISIBLE);
            }
        }

        if (AppSettings.industryIndex == 5 || AppSettings.industryIndex == 3) {
            discardBtn.setText(R.string.delete);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Each failed check shows a toast and returns with the product untouched. A discount under the
     * limit instead opens an authorization dialog whose success calls commit again from the top.
     */
    private void commit() {
        String qtyStr = qtyTv.getText().toString().trim();
        LogUtil2.printLong("QQQQQ qty = " + qtyStr);
        if (StringUtils.isBlank(qtyStr)) {
            showToastRes(R.string.input_null);
            return;
        }
        // Any text whose value is zero, such as "0" or "0.00", is rejected here.
        if (NumberUtil.toBigDecimal(qtyStr).compareTo(BigDecimal.ZERO) == 0) {
            showToastRes(R.string.can_not_input_0);
            return;
        }
        editedQty = NumberUtil.toBigDecimal(qtyStr);

        // The price is read from priceAfterDiscountTv, the field the amount keyboard edits.
        String priceStr = priceAfterDiscountTv.getText().toString().trim();
        if (StringUtils.isBlank(priceStr)) {
            showToastRes(R.string.input_null);
            return;
        }
        if (priceStr.equals("0")) {
            showToastRes(R.string.can_not_input_0);
            return;
        }
        editedPrice = NumberUtil.toBigDecimal(priceStr);

        String priceAfterDiscountStr = priceAfterDiscountTv.getText().toString().trim();
        LogUtil2.printLong("QQQQQ amount = " + priceAfterDiscountStr);
        if (StringUtils.isBlank(priceAfterDiscountStr)) {
            showToastRes(R.string.input_null);
            return;
        }

        BigDecimal qty = new BigDecimal(qtyStr);
        BigDecimal priceAfterDiscount = NumberUtil.toBigDecimal(priceAfterDiscountTv.getText().toString().trim());

        BigDecimal sellPrice = product.getSdkProduct().getSellPrice();//原始售价
        BigDecimal manualDiscount = product.getManualDiscount();

        LogUtil2.printLong("0000 sellPrice = " + sellPrice);
        LogUtil2.printLong("0000 amount = " + product.getAmount());

        // A new manual discount is derived only when the sell price is non-zero, the product is
        // not part of a group, and the entered price differs from the opening price. For example,
        // a sell price of 20 and a new price of 15 give 15 × 100 / 20 = 75.000000000. Otherwise
        // the product's existing manual discount is kept.
        if (sellPrice.compareTo(BigDecimal.ZERO) != 0) {
            if (product.getGroupUid() == 0) {
                if (priceAfterDiscount.compareTo(originalPrice) != 0) {
                    //如果改变了售价，重新设置折扣
                    manualDiscount = priceAfterDiscount.multiply(NumberUtil.HUNDRED).divide(sellPrice, 9, BigDecimal.ROUND_HALF_UP);
                    LogUtil2.printLong("0000 manualDiscount = " + manualDiscount);
                    LogUtil2.printLong("0000 selectProduct.getPromotionDiscount() = " + product.getPromotionDiscount());
                }
            }
        }

        // For example, a limit of 80 with a computed discount of 75 stops here. After another
        // cashier verifies, lowestDiscount takes that cashier's value and commit repeats. A null
        // value passes the check, and a value still above 75 prompts again.
        if (lowestDiscount != null) {
            BigDecimal lBigDecimal = new BigDecimal(lowestDiscount);
            //当前折扣 小于 最低折扣
            if (lBigDecimal.compareTo(manualDiscount) > 0) {
                showToast(getString(R.string.lowest_discount_warning, "" + lowestDiscount, NumberUtil.format(manualDiscount)));
                final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(222222L);
                authDialog.setThreshold(manualDiscount);
                authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                    @Override
                    public void onVerified(SdkCashier cashier) {
                        lowestDiscount = cashier.getLowestDiscount();
                        commit();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                authDialog.showInFragment(this);
                return;
            }
        }

        LogUtil2.printLong("mamualDiscount = " + manualDiscount);
        // A discount of exactly 100 means no reduction and clears the discount types. Any other
        // value keeps ITEM_MANUAL_DISCOUNT as the only type.
        if (manualDiscount.compareTo(NumberUtil.HUNDRED) != 0) {
            product.setManualDiscount(manualDiscount);
            List<DiscountType> discountTypes = new ArrayList<>(1);
            discountTypes.add(DiscountType.ITEM_MANUAL_DISCOUNT);
            product.setDiscountTypes(discountTypes);
        } else {
            product.setManualDiscount(NumberUtil.HUNDRED);
            product.setDiscountTypes(new ArrayList<DiscountType>(0));
        }


        LogUtil2.printLong("000 PopProductHandleFragment.flag = " + product.getFlag());

        // Flag 1 if the toggle shows served, otherwise 2 if the item was hurried, otherwise 0.
        int flag = stateIv.isEnabled() ? 1 : (Integer.valueOf(2).equals(product.getFlag()) ? 2 : 0);

        LogUtil2.printLong("111 PopProductHandleFragment.flag = " + flag);

        // The popup is closed first. The rest of the method still runs on this fragment's fields.
        getActivity().onBackPressed();
        // The quantity is compared with the product's current quantity and the price with the
        // opening price. The flag check compares the value just computed with the product's stored
        // flag. The amount is price times quantity: for example, 15 × 2 gives 30.
        if (qty.compareTo(product.getQty()) != 0 || priceAfterDiscount.compareTo(originalPrice) != 0 || !Integer.valueOf(flag).equals(product.getFlag())) {//数量、价格或状态被改变了
            product.setQty(qty);
            product.setFlag(flag);
            product.setAmount(priceAfterDiscount.multiply(qty));

            List<SdkRestaurantTable> sdkRestaurantTables = receipt.getSdkRestaurantTables();

            LogUtil2.printLong("sdkRestaurantTables = " + sdkRestaurantTables);

            boolean hasHurried = false;

            //设置厨房桌位状态
            if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                outer:
                for (SdkRestaurantTable table : sdkRestaurantTables) {
                    List<Long> sameIds = GlobalState.tableUidMap.get(table.getUid());
                    if (ListUtil.isNotEmpty(sameIds)) {
                        for (Long sameid : sameIds) {
                            List<HangReceipt> hangReceipts = GlobalState.sameIdMap.get(sameid);
                            if (ListUtil.isNotEmpty(hangReceipts)) {
                                for (HangReceipt r : hangReceipts) {
                                    List<Product> products = r.getProducts();
                                    if (ListUtil.isNotEmpty(products)) {
                                        for (Product p : products) {
                                            Integer f = p.getFlag();
                                            if (f != null && f == 2) {
                                                hasHurried = true;
                                                break outer;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Each matching table in the global area list gets HURRY if any hurried product was
            // found, and ING otherwise.
            if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                    for (SdkRestaurantTable table : sdkRestaurantTables) {
                        for (SdkRestaurantArea area : GlobalState.sdkRestaurantAreas) {
                            List<SdkRestaurantTable> sdkRestaurantTables2 = area.getSdkRestaurantTables();
                            for (SdkRestaurantTable table2 : sdkRestaurantTables2) {
                                if (table.equals(table2)) {
                                    table2.setServiceState(hasHurried ? SdkRestaurantTable.SERVICE_STATE_HURRY : SdkRestaurantTable.SERVICE_STATE_ING);
                                }
                            }

                        }
                    }
                }
            }

            // The change log entry is written only when a listener is set.
            if (listener != null) {
                listener.onProductChanged(product);
                OperateLogger.logHangReceiptChange(2, receipt, product, originalQty, editedQty, originalPrice, editedPrice);
            }
        }
    }

    @OnClick({R.id.close_ib, R.id.qty_ll, R.id.amount_ll, R.id.state_ll, R.id.hurry_ll, R.id.cancel_btn, R.id.ok_btn, R.id.discard_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.qty_ll:
                // A product with a group uid above zero cannot have its quantity changed.
                if (product.getGroupUid() > 0) {
                    showToastRes(R.string.combo_product_forbid_change_qty);
                    return;
                }

                // With managerCommFunction 3 or 4, authorization is cleared on each tap, so every
                // edit asks for a cashier again.
                if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                    qtyAuthorized = false;
                }

                if (!qtyAuthorized) {
                    final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1383290484018525230L);
                    authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            qtyAuthorized = true;
                            showQtyKeyboard();
                            authDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            authDialog.dismiss();
                        }
                    });
                    authDialog.showInFragment(this);
                } else {
                    showQtyKeyboard();
                }
                break;
            case R.id.amount_ll:
                if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                    amountAuthorized = false;
                }

                // Same flow as quantity, with the amount authority id. Success opens the keyboard
                // on the price field.
                if (!amountAuthorized) {
                    final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1356752322002306705L);
                    authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier cashier) {
                            amountAuthorized = true;
                            showAmountKeyboard();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.showInFragment(this);
                } else {
                    showAmountKeyboard();
                }
                break;
            case R.id.state_ll:
                // stateIv's enabled state is the served flag that commit reads. Tapping switches
                // it and the matching label.
                if (stateIv.isEnabled()) {
                    stateTv.setText(R.string.kitchenNotServing);
                    stateIv.setEnabled(false);
                } else {
                    stateIv.setEnabled(true);
                    stateTv.setText(R.string.kitchenServed);
                }
                break;
            // Hurry does not go through commit. It marks the receipt's tables HURRY, sets the
            // product flag to 2, and prints a receipt clone that holds only this product with
            // status 3. It then closes the popup without calling the listener.
            case R.id.hurry_ll:
                List<SdkRestaurantTable> sdkRestaurantTables = receipt.getSdkRestaurantTables();

                LogUtil2.printLong("sdkRestaurantTables = " + sdkRestaurantTables);

                if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                    if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                        for (SdkRestaurantTable table : sdkRestaurantTables) {
                            for (SdkRestaurantArea area : GlobalState.sdkRestaurantAreas) {
                                List<SdkRestaurantTable> sdkRestaurantTables2 = area.getSdkRestaurantTables();
                                for (SdkRestaurantTable table2 : sdkRestaurantTables2) {
                                    if (table.equals(table2)) {
                                        table2.setServiceState(SdkRestaurantTable.SERVICE_STATE_HURRY);
                                    }
                                }
                            }
                        }
                    }
                }

                LogUtil2.printLong("sdkRestaurantTables = " + sdkRestaurantTables);

                product.setFlag(2);

                HangReceipt copyReceipt = receipt.deepCloneWithoutProducts();

                List<Product> copyProducts = new ArrayList<>();
                copyProducts.add(product);

                copyReceipt.setProducts(copyProducts);
                copyReceipt.setStatus(3);

                ManagerHangReceipt.printReceipt(copyReceipt, false, false);

                getActivity().onBackPressed();
                break;
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn: {
                commit();
            }
            break;
            case R.id.discard_btn:
                // Deleting uses the quantity authority. With managerCommFunction 3 or 4, it is
                // cleared here so the cashier must verify again.
                if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                    qtyAuthorized = false;
                }

                deleteItem();
                break;
        }
    }

    /**
     * Deleting takes two steps. Without authorization, a successful verify sets qtyAuthorized and
     * calls deleteItem again, which then reaches the warning dialog. Confirming reports the
     * product with quantity zero, and that zero is how removal is passed to the listener.
     */
    private void deleteItem() {

        if (!qtyAuthorized) {

            LogUtil2.printLong("removeListItem");

            final CashierAuthDialog authDialog = CashierAuthDialog.newInstance(1383290484018525230L);
            authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override
                public void onVerified(SdkCashier cashier) {
                    qtyAuthorized = true;
                    deleteItem();
                }

                @Override
                public void onCancel() {
                    authDialog.dismiss();
                }
            });
            authDialog.showInFragment(this);

            return;
        }

        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofResIds(R.string.warning, R.string.hang_item_delete_hint);
        warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }

            @Override
            public void onResult(Intent intent) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                product.setQty(BigDecimal.ZERO);
                if (listener != null) {
                    listener.onProductChanged(product);
                }
                LogUtil2.printLong("getActivity() = " + getActivity());
            }
        });
        warningDialogFragment.showInFragment(PopHangProductHandleFragment.this);
    }

    /**
     * The shared keyboard is created with the first field that needs it. bindInputView and
     * setAnchorView retarget it on each call, so one popup serves both the price field and the
     * quantity field.
     */
    private void showAmountKeyboard() {
        if (numberKeyboard == null) {
            numberKeyboard = new NumberKeyboardPopup(priceAfterDiscountTv);
        }
        numberKeyboard.bindInputView(priceAfterDiscountTv);
        numberKeyboard.setInputType(0);
        numberKeyboard.setAnchorView(amountLl);
        numberKeyboard.show();
    }

    private void showQtyKeyboard() {
        if (numberKeyboard == null) {
            numberKeyboard = new NumberKeyboardPopup(qtyTv);
        }
        numberKeyboard.bindInputView(qtyTv);
        numberKeyboard.setInputType(0);
        numberKeyboard.setAnchorView(qtyLl);
        numberKeyboard.show();
    }

    /**
     * Receives the edited product copy after a commit that changed something, or with quantity
     * zero after a confirmed delete.
     */
    interface ResultCallback {
        void onProductChanged(Product product);
    }
}
