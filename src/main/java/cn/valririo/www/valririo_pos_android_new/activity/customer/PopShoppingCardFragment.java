/*
 * Screen for paying with one shopping card: the customer picks quantities of products from the
 * given categories, and the card pays the resulting total. Each quantity change calls
 * submitPayment in preview mode, which loads the non-zero selection, member, card and surcharge
 * into the shared GlobalState.checkoutContext. showResults handles RefreshEvent type 19 by either
 * showing the context amount (preview) or building and checking out a ticket (payment). OK checks
 * that something is selected and the card covers the amount, optionally asks for the customer
 * password, and re-queries the card. onHttpResponse then either reports a changed balance and
 * closes, or starts the real payment. The online result returns as a LoadingEvent, and
 * onLoadingEvent prints and deducts the balance. Selling state is backed up in onCreateView and
 * restored in onDestroyView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ShoppingCardRuleDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用购物卡界面
 */

public class PopShoppingCardFragment extends BaseFragment {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and set to null again by
     * ButterKnife.unbind in onDestroyView.
     */
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.balance_tv)
    TextView balanceTv;
    @Bind(R.id.balance_ll)
    LinearLayout balanceLl;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.product_list)
    ListView productList;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;

    /**
     * Created on the first tap on a quantity field and reused after that; each later tap rebinds
     * it to the tapped TextView.
     */
    private NumberKeyboardPopup keyboard;
    private SdkCustomer sdkCustomer;
    private SdkShoppingCard shoppingCard;
    private String name;
    /**
     * Runs parallel to sdkProducts: index i holds the chosen quantity of product i. All entries
     * start at 0, and the index is the row position stored in the views' tags.
     */
    private List<Integer> quantities;
    private LoadingDialog loadingDialog;
    private OnBalanceChangedListener listener;
    /**
     * True only when the customer must enter a password before paying. It is cleared after a
     * successful verification, so a second OK press skips the dialog.
     */
    private boolean needAuth = false;
    /**
     * Passed to TicketUtil as the negation of its skip-print flag.
     */
    private boolean needPrintJobs = true;

    List<SdkProduct> sdkProducts;
    private List<SdkCategory> sdkCategories;

    /**
     * Arguments are not read here; they arrive through newInstance's bundle and are read in
     * onCreateView.
     */
    public PopShoppingCardFragment() {
        // Required empty public constructor
        animType = 1;
        amountOnly = true;
    }

    /**
     * The listener may be null. It is called only from finishPayment, after the local card balance
     * has been reduced.
     */
    public void setListener(OnBalanceChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The bundle keys here must match those read in onCreateView. The categories travel under
     * "categoryUid" as a whole list, so the list object itself must be Serializable or the cast
     * fails.
     */
    public static PopShoppingCardFragment newInstance(SdkCustomer sdkCustomer, String name, List<SdkCategory> sdkCategories, SdkShoppingCard shoppingCard, boolean needPrintJobs) {
        PopShoppingCardFragment fragment = new PopShoppingCardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", sdkCustomer);
        bundle.putString("name", name);
        bundle.putSerializable("categoryUid", (Serializable) sdkCategories);
        bundle.putSerializable("sdkShoppingCard", shoppingCard);
        bundle.putBoolean("needPrintJobs", needPrintJobs);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before the argument handling below, because nameTv, balanceTv and
        // productList are used there. registerBus enables the Otto subscriber methods of this
        // fragment.
        rootView = inflater.inflate(R.layout.dialog_use_shopping_card, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        Bundle bundle = getArguments();
        sdkCustomer = (SdkCustomer) bundle.getSerializable("customer");
        name = bundle.getString("name");
        sdkCategories = (List<SdkCategory>) bundle.getSerializable("categoryUid");
        shoppingCard = (SdkShoppingCard) bundle.getSerializable("sdkShoppingCard");
        needPrintJobs = bundle.getBoolean("needPrintJobs");
        // Password entry is required only when the user option equals 1, a customer was passed,
        // and that customer has a non-blank password.
        if (GlobalState.userOption.getCustomerPayAuth() == 1 && sdkCustomer != null && !StringUtils.isBlank(sdkCustomer.getPassword())) {
            needAuth = true;
        }

        nameTv.setText(name);
        // shoppingCard must be non-null here; its balance is formatted with the currency symbol as
        // a prefix.
        balanceTv.setText(Constants.currencySymbol + NumberUtil.formatAmount(shoppingCard.getBalance()));

        // submitPayment overwrites several sellingData fields and adds products to the shared
        // context. This backup is undone by restoreSellingState in onDestroyView.
        GlobalState.checkoutContext.backupSellingState();

        ProductDao productDao = ProductDao.getInstance();
        // Collects the category uids into a primitive array for the product query; an empty
        // category list yields an empty array.
        long[] categoryArr = new long[sdkCategories.size()];
        for (int i = 0; i < sdkCategories.size(); i++) {
            categoryArr[i] = sdkCategories.get(i).getUid();
        }
        sdkProducts = productDao.queryProductsByCategories(1, false, categoryArr);

        int productCount = sdkProducts.size();
        // One zero per product, so every quantities.get(position) in the adapter and in
        // submitPayment has an entry.
        quantities = new ArrayList<>(productCount);
        for (int i = 0; i < productCount; i++) {
            quantities.add(0);
        }

        productList.setAdapter(new ProductAdapter());

        return rootView;
    }

    /**
     * One row per product. Each row has minus, quantity and plus controls, and the TYPE_ constants
     * stored in their tags tell clickListener which control was tapped.
     */
    class ProductAdapter extends BaseAdapter {
        final int TYPE_SUBTRACT = -1;
        final int TYPE_INPUT = 0;
        final int TYPE_ADD = 1;

        @Override
        public int getCount() {
            return sdkProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_shopping_card_product, null);
            }

            // The holder is kept in the view's tag. A fresh holder has position -1, so the branch
            // below always binds it and stores it in the tag.
            ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder2(convertView);
            }

            // A recycled view showing a different row is fully rebound. For the same row, only the
            // text is refreshed, and only when it differs from quantities: with text "2" and
            // quantities[3] = 3 after a plus tap, updateQty sets "3"; with equal values nothing is
            // rewritten.
            if (viewHolder.position != position) {
                viewHolder.bind(position);
                convertView.setTag(viewHolder);
            } else {
                //防止弹出数字键盘时刷新数据
                String qtyStr = viewHolder.qtyTv.getText().toString();
                if (!StringUtils.isBlank(qtyStr)) {
                    Integer qty = Integer.parseInt(qtyStr);
                    if (!Integer.valueOf(qty).equals(quantities.get(position))) {
                        viewHolder.updateQty(position);
                    }
                }
            }

            SdkProduct sdkProduct = sdkProducts.get(position);
            // A row whose product lacks stock for even one unit is shown disabled.
            if (!GlobalState.checkoutContext.hasStock(sdkProduct, BigDecimal.ONE)) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }

            return convertView;
        }

        /**
         * A single listener is shared by all controls of all rows. The row index and control type
         * come from the tags set in ViewHolder2.bind, and a tap without either tag is ignored.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }
                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }
                final SdkProduct sdkProduct = sdkProducts.get(position);
                // Taps on products with no stock for one unit do nothing, whichever control was
                // tapped.
                if (!GlobalState.checkoutContext.hasStock(sdkProduct, BigDecimal.ONE)) {
                    return;
                }
                if (type == TYPE_INPUT) {
                    if (keyboard == null) {
                        // The TextView the keyboard is bound to is the quantity field tapped last;
                        // the popup writes into it.
                        keyboard = new NumberKeyboardPopup((TextView) v);
                        keyboard.setInputType(1);
                    } else {
                        keyboard.bindInputView((TextView) v);
                    }
                    // The dismiss listener is replaced on every tap, so it always refers to the
                    // view, position and product of the current tap.
                    keyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            TextView tv = (TextView) v;
                            String qtyStr = tv.getText().toString();

                            LogUtil2.printLong("keyboard position = " + String.valueOf(position));
                            LogUtil2.printLong("keyboard qtyStr = " + qtyStr);

                            // Typed text becomes the quantity if stock covers it. Otherwise the
                            // quantity is set to the product's stock truncated to int (for example
                            // 7.5 gives 7), and that value is written back to the field.
                            if (!StringUtils.isBlank(qtyStr)) {
                                Integer qty = Integer.parseInt(qtyStr);
                                if (GlobalState.checkoutContext.hasStock(sdkProduct, new BigDecimal(qty))) {
                                    quantities.set(position, qty);
                                } else {
                                    showToastRes(R.string.stock_not_enough);
                                    quantities.set(position, sdkProduct.getStock().intValue());
                                    tv.setText("" + quantities.get(position));
                                }
                            } else {
                                // An empty field counts as zero and is written back as "0".
                                tv.setText("0");
                                quantities.set(position, 0);
                            }
                            // Every keyboard edit recalculates the total through preview mode.
                            previewAmount();
                        }
                    });
                    keyboard.show();
                    return;
                }
                // Minus stops at 0. Plus stops at 999 and needs stock for qty + 1: with qty 4 and
                // stock for only 4, a toast appears and 4 is kept. At 999, plus does nothing and
                // shows no toast.
                Integer qty = quantities.get(position);
                if (type == TYPE_SUBTRACT) {
                    if (qty > 0) {
                        qty = qty - 1;
                    }
                } else if (type == TYPE_ADD) {
                    if (qty < 999) {
                        if (GlobalState.checkoutContext.hasStock(sdkProduct, new BigDecimal(qty + 1))) {
                            qty = qty + 1;
                        } else {
                            showToastRes(R.string.stock_not_enough);
                        }
                    }
                }
                // The value is written back even when unchanged. notifyDataSetChanged makes
                // getView update the quantity text through updateQty.
                quantities.set(position, qty);

                LogUtil2.printLong("ProductAdapter position = " + position + ", qty = " + qty);

                notifyDataSetChanged();
                previewAmount();
            }
        };

        /**
         * Caches the row's child views. position is the row last bound, and -1 means none yet.
         */
        class ViewHolder2 {
            int position = -1;
            TextView productNameTv;
            TextView priceTv;
            ImageButton subtractIb;
            TextView qtyTv;
            ImageButton addIb;

            public ViewHolder2(View v) {
                productNameTv = (TextView) v.findViewById(R.id.product_name_tv);
                priceTv = (TextView) v.findViewById(R.id.price_tv);
                subtractIb = (ImageButton) v.findViewById(R.id.subtract_ib);
                qtyTv = (TextView) v.findViewById(R.id.qty_tv);
                addIb = (ImageButton) v.findViewById(R.id.add_ib);
            }

            /**
             * Fills the texts and tags all three controls with this row's position and control
             * type, so clickListener can find the product and action.
             */
            void bind(int position) {
                SdkProduct sdkProduct = sdkProducts.get(position);
                productNameTv.setText(sdkProduct.getName());
                priceTv.setText(NumberUtil.formatAmount(sdkProduct.getSellPrice()));
                qtyTv.setText("" + quantities.get(position));

                subtractIb.setTag(R.id.tag_position, position);
                subtractIb.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractIb.setOnClickListener(clickListener);
                addIb.setTag(R.id.tag_position, position);
                addIb.setTag(R.id.tag_type, TYPE_ADD);
                addIb.setOnClickListener(clickListener);
                qtyTv.setTag(R.id.tag_position, position);
                qtyTv.setTag(R.id.tag_type, TYPE_INPUT);
                qtyTv.setOnClickListener(clickListener);
                this.position = position;
            }

            /**
             * Changes only the quantity text, leaving tags and listeners as bound.
             */
            void updateQty(int position) {
                qtyTv.setText("" + quantities.get(position));
            }
        }
    }

    /**
     * restoreSellingState undoes whatever preview or payment put into the shared checkout context
     * after the backup in onCreateView, whether the screen was closed by cancel, close or
     * finishPayment.
     */
    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
        GlobalState.checkoutContext.restoreSellingState();
    }

    @OnClick({R.id.cancel_btn, R.id.close_ib, R.id.ok_btn})
    public void onClick(View v) {
        int i = v.getId();
        // Cancel and close both just leave the screen through the activity's back handling.
        if (i == R.id.cancel_btn) {
            getActivity().onBackPressed();
        } else if (i == R.id.close_ib) {
            getActivity().onBackPressed();
        } else if (i == R.id.ok_btn) {
            // hasQty becomes true when at least one quantity is positive. The amount checked comes
            // from sellingData.amount, the total left by the last preview, not from this loop.
            BigDecimal amount = BigDecimal.ZERO;
            boolean hasQty = false;
            int count = sdkProducts.size();
            for (int n = 0; n < count; n++) {
                Integer qty = quantities.get(n);
                if (qty != null && qty > 0) {
                    hasQty = true;
                }
            }

            amount = GlobalState.checkoutContext.sellingData.amount;
            if (!hasQty) {
                showToastRes(R.string.not_select_product);
                return;
            } else if (amount.compareTo(shoppingCard.getBalance()) > 0) {
                showToastRes(R.string.shopping_card_not_enough);
                return;
            }
            if (needAuth) {
                // After verification the balance is re-queried; cancelling the password dialog
                // leaves the screen unchanged.
                CustomerPasswordDialog.PasswordDialogListener listener = new CustomerPasswordDialog.PasswordDialogListener() {
                    @Override
                    public void onPasswordVerified() {
                        needAuth = false;
                        refreshShoppingCard();
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                FragmentNavigator.showCustomerPanel((BaseActivity) getActivity(), sdkCustomer, listener);
            } else {
                refreshShoppingCard();
            }
        }
    }

    /**
     * True during previews, false once submitPayment(false) runs. showResults reads it to choose
     * between updating the amount label and creating a ticket.
     */
    private boolean amountOnly = true;

    /**
     * 刷新购物卡余额
     */
    private void refreshShoppingCard() {
        // The tag is the fragment tag plus a fixed suffix. Registering it with addHandlerTag lets
        // onHttpResponse accept the reply, and the loading shown here is hidden there.
        showLoadingRes(R.string.refresh_shopping_card);
        String tag = this.tag + "getShoppingCard";
        CustomerApi.queryCustomerShoppingCards(sdkCustomer.getUid(), tag);
        addHandlerTag(tag);
    }

    /**
     * Recalculates the amount without paying.
     */
    private void previewAmount() {
        // Passing true skips the paying dialog and makes showResults only update amountTv.
        submitPayment(true);
    }

    /**
     * Loads the current selection into the checkout context: products with positive quantities,
     * this customer as member, this card as the only card, and the surcharge of the customer pay
     * method. In payment mode it first shows a loading dialog whose tag matches the LoadingEvents
     * built in showResults.
     */
    private void submitPayment(boolean amountOnly) {
        this.amountOnly = amountOnly;
        if (!amountOnly) {
            loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
            loadingDialog.showInFragment(this);
        }

        int count = sdkProducts.size();
        List<Product> productList = new ArrayList<>(count);
        for (int n = 0; n < count; n++) {
            Integer qty = quantities.get(n);
            if (qty != null && qty > 0) {
                SdkProduct sdkProduct = sdkProducts.get(n);
                Product product = new Product(sdkProduct, new BigDecimal(qty));
                productList.add(product);
            }
        }

        GlobalState.checkoutContext.sellingData.checkoutMode = 1;

        GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
        GlobalState.checkoutContext.sellingData.sdkShoppingCards = new ArrayList<>();
        GlobalState.checkoutContext.sellingData.sdkShoppingCards.add(shoppingCard);

        SdkCustomerPayMethod payMethod = null;
        // The first pay method whose code equals CODE_CUSTOMER supplies the surcharge. If none
        // matches, or it has no surcharge, the surcharge is zero.
        for (SdkCustomerPayMethod tmp : GlobalState.payMethods) {
            if (tmp.getCode() == SdkCustomerPayMethod.CODE_CUSTOMER) {
                payMethod = tmp;
                break;
            }
        }
        if (payMethod != null) {
            if (payMethod.hasSurcharge()) {
                GlobalState.checkoutContext.sellingData.surchargeAmount = payMethod.getSurcharge();
            } else {
                GlobalState.checkoutContext.sellingData.surchargeAmount = BigDecimal.ZERO;
            }
        } else {
            GlobalState.checkoutContext.sellingData.surchargeAmount = BigDecimal.ZERO;
        }

        // These collections are cleared before addProducts, so results of an earlier preview do
        // not carry into this run.
        GlobalState.checkoutContext.sellingData.selectedCosts.clear();
        GlobalState.checkoutContext.sellingData.resultPlus.clear();

        // The context gets its own ShoppingCard holding only the uid, balance and rule uid copied
        // from the selected card.
        ShoppingCard card = new ShoppingCard();
        card.setUid(shoppingCard.getUid());
        card.setBalance(shoppingCard.getBalance());
        card.setShoppingCardRuleUid(shoppingCard.getShoppingCardRuleUid());
        GlobalState.checkoutContext.sellingData.shoppingCard = card;
        GlobalState.checkoutContext.addProducts(productList);
    }

    /**
     * Kept on the fragment because onLoadingEvent prints its receipts after the online submission
     * returns.
     */
    TicketUtil checkout;

    /**
     * 票据结算
     */
    @com.squareup.otto.Subscribe
    public void showResults(RefreshEvent event) {
        // In preview mode the label update goes through amountTv.post, so the text is set on the
        // view's UI thread.
        if (event.getType() == 19) {
            if (amountOnly) {
                amountTv.post(new Runnable() {
                    @Override
                    public void run() {
                        amountTv.setText(Constants.currencySymbol + NumberUtil.formatAmount(GlobalState.checkoutContext.sellingData.amount));
                    }
                });
                return;
            }

            // In payment mode a ticket is built only when the calculation produced result
            // products.
            List<Product> productList = GlobalState.checkoutContext.sellingData.resultPlus;
            if (ListUtil.isNotEmpty(productList)) {
                // The generated ticket number is also stored as the context's external order
                // number.
                long ticketNo = NumberUtil.generateTicketNo();
                GlobalState.checkoutContext.externalOrderNo = ticketNo;
                BigDecimal amount = GlobalState.checkoutContext.sellingData.amount;
                // The whole amount is recorded as one shopping card payment with pay method code
                // 19.
                List<SdkTicketPayment> ticketPayments = new ArrayList<>();
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod("购物卡");
                payment.setName("购物卡");
                payment.setPayMethodCode(19);
                payment.setAmount(amount);
                ticketPayments.add(payment);
                checkout = new TicketUtil(ticketNo, amount, ticketPayments);
                checkout.setSkipPrint(!needPrintJobs);
                // Tax, service fee and rounding come from the discount result of the same
                // calculation.
                checkout.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
                checkout.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());
                checkout.setRounding(GlobalState.checkoutContext.sellingData.discountResult.getRounding());

                List<Product> newProducts = new ArrayList<>();
                for (Product item : productList) {
                    newProducts.add(item.deepCopy());
                }
                checkout.setProducts(newProducts);
                // The customer is attached with all four amounts set to zero.
                checkout.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                // One cost entry charges the whole amount to the card. It carries the card's
                // balance before deduction and its start and expiry times.
                List<ShoppingCardCost> costs = new ArrayList<>(1);
                ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                shoppingCardCost.setUid(shoppingCard.getUid());
                shoppingCardCost.setAmount(amount);
                shoppingCardCost.setBalance(shoppingCard.getBalance());
                shoppingCardCost.setExpireDateTime(shoppingCard.getExpireDateTime());
                shoppingCardCost.setStartUseDateTime(shoppingCard.getStartUseDateTime());
                costs.add(shoppingCardCost);
                checkout.setShoppingCardCosts(costs);
                checkout.checkout();

                // Only deferred saves go online. The result is sent as a LoadingEvent with this
                // fragment's "waitPay" tag: status 1 on success, 2 on failure.
                if (checkout.isDeferSave()) {
                    checkout.submitOnline(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            final LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "waitPay");
                            if (loadingDialog != null) {
                                loadingEvent.setStatus(1);
                                loadingEvent.setMsg(ViewUtils.getString(R.string.shopping_card_paid));
                                // While the fragment is resumed, the event is posted on the UI
                                // thread, and loadingDialog is checked again when the Runnable
                                // runs.
                                if (isResumed) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                BusProvider.getInstance().post(loadingEvent);
                                            }
                                        }
                                    });
                                } else {
                                    // When not resumed, receipts print at once and the event is
                                    // stored in the fragment's loadingEvent field instead of being
                                    // posted.
                                    checkout.printReceipts();
                                    PopShoppingCardFragment.this.loadingEvent = loadingEvent;
                                }
                            } else {
                                // Without a loading dialog, success only prints receipts, and no
                                // LoadingEvent is posted.
                                checkout.printReceipts();
                            }
                        }

                        @Override
                        public void error() {
                            final LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "waitPay");
                            if (loadingDialog != null) {
                                loadingEvent.setStatus(2);
                                loadingEvent.setMsg(getString(R.string.shopping_card_pay_fail));
                                if (isResumed) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                BusProvider.getInstance().post(loadingEvent);
                                            }
                                        }
                                    });
                                } else {
                                    // A failure while not resumed is stored rather than posted;
                                    // without a dialog, failure does nothing here.
                                    PopShoppingCardFragment.this.loadingEvent = loadingEvent;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        final String tag = apiRespondData.getTag();
        // Responses for tags this fragment did not register are ignored. Any accepted response
        // hides the loading indicator.
        if (!handlerTags.contains(tag)) {
            return;
        }

        LogUtil2.printLong("data.tag = " + tag + ", isSuccess = " + apiRespondData.isSuccess());
        hideLoading();
        if (apiRespondData.isSuccess()) {
            if (tag.equals(this.tag + "getShoppingCard")) {
                SdkShoppingCard[] customerShoppingCards = (SdkShoppingCard[]) apiRespondData.getResult();
                boolean changed = false;
                for (SdkShoppingCard sdkShoppingCard : customerShoppingCards) {
                    // Only the card with the same uid decides the outcome. If the reply has no
                    // such card, nothing more happens after the loading is hidden.
                    if (sdkShoppingCard.getUid() == shoppingCard.getUid()) {
                        changed = sdkShoppingCard.getBalance().compareTo(shoppingCard.getBalance()) != 0;
                        if (changed) {
                            showToastRes(R.string.shopping_card_changed);
                            List<SdkShoppingCard> shoppingCards;
                            // When the balance changed, the refreshed card list is kept only for
                            // cards whose rule exists locally with enable = 1. It is then sorted
                            // and posted as a CustomerEvent of type 6 with the customer.
                            if (customerShoppingCards != null && customerShoppingCards.length > 0) {
                                shoppingCards = new ArrayList<>(customerShoppingCards.length);
                                // keep only cards whose rule is enabled
                                ShoppingCardRuleDao scrDao = ShoppingCardRuleDao.getInstance();
                                for (SdkShoppingCard card : customerShoppingCards) {
                                    List result = scrDao.query("uid=? AND enable=1", new String[]{"" + card.getShoppingCardRuleUid()});
                                    if (result.size() > 0) {
                                        shoppingCards.add(card);
                                    }
                                }
                            } else {
                                shoppingCards = new ArrayList<>(0);
                            }
                            CustomerApi.sortShoppingCards(shoppingCards);
                            CustomerEvent event = new CustomerEvent();
                            event.setType(6);
                            event.setSdkCustomer(sdkCustomer);
                            event.setSdkShoppingCards(shoppingCards);
                            BusProvider.getInstance().post(event);
                            // The screen closes at once when resumed; otherwise popOnResume is set
                            // for later.
                            if (isResumed) {
                                getActivity().onBackPressed();
                            } else {
                                popOnResume = true;
                            }
                        } else {
                            // An unchanged balance starts the real payment, but only while
                            // resumed; otherwise the OK press has no further effect.
                            if (isResumed) {
                                submitPayment(false);
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            // Errors are shown only for the card query.
            if (tag.equals(this.tag + "getShoppingCard")) {
                showToast(apiRespondData.getAllErrorMessage());
            }
        }
    }

    private void finishPayment() {
        // Unregistering first stops further bus events reaching this fragment while it closes.
        unregisterBus();
        BigDecimal costAmount = GlobalState.checkoutContext.sellingData.amount;
        // The local balance is reduced by the paid amount: 100.00 minus 35.50 leaves 64.50. The
        // listener is then told the balance changed.
        shoppingCard.setBalance(shoppingCard.getBalance().subtract(costAmount));
        if (listener != null) {
            listener.onBalanceChanged();
        }
        GlobalState.checkoutContext.clearSellingListSimple();
        getActivity().onBackPressed();
    }

    /**
     * 加载框回调事件
     *
     * @param event 回调事件
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Only events with this fragment's "waitPay" tag count. Callback code 1 prints receipts
        // and finishes payment. Code 2 only clears the selling list and leaves the screen open.
        if (event.getTag().equals(tag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                checkout.printReceipts();
                finishPayment();
            } else if (event.getCallBackCode() == 2) {
                GlobalState.checkoutContext.clearSellingListSimple();
            }
        }
    }

    /**
     * Implemented by the caller to learn that finishPayment has reduced the card's local balance.
     */
    public interface OnBalanceChangedListener {
        void onBalanceChanged();
    }
}
