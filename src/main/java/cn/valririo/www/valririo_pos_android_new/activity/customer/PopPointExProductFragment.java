/*
 * Lets staff spend a member's points, either on gift products or as a manual deduction with a
 * remark. onCreateView keeps only point rules whose product is enabled in the local database,
 * filling two parallel lists indexed by list position; taps toggle those positions in
 * selectedPositions. A gift exchange backs up the current sale, loads the chosen products into the
 * shared checkout context, and continues when a RefreshEvent arrives by building and checking out
 * a ticket and deducting the applied points. A later LoadingEvent then either finishes the
 * exchange or rolls it back. A manual exchange sends an HTTP request, and its tagged response
 * updates the balance and closes the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.garravan.valririo.checkout.promotion2.ProductPointExchange;
import cn.valririo.www.cart.OperationCallback;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PopPointExProductFragment extends BaseFragment {
    @Bind(R.id.manual_exchange)
    TextView manualExchange;
    @Bind(R.id.gift_exchange)
    TextView giftExchange;

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.product_list)
    ListView productList;
    @Bind(R.id.max_point_tv)
    TextView maxPointTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;

    @Bind(R.id.gift_exchange_ll)
    LinearLayout giftExchangeLl;
    @Bind(R.id.point_tv)
    EditText pointTv;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.manual_exchange_ll)
    LinearLayout manualExchangeLl;

    /**
     * Member passed in through newInstance. Its point balance is changed in place after each
     * exchange and sent out in refresh events.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Balance captured at creation; it is shown as the maximum and caps a manual exchange even
     * after later deductions change sdkCustomer.
     */
    private BigDecimal point;

    /**
     * Parallel to exchangeItems: index i in both lists refers to the same product and rule, and i
     * is also the row position in the list view.
     */
    private List<SdkProduct> sdkProducts;
    private PointExchangeAdapter productAdapter;

    /**
     * Holds list positions, not product ids, in tap order.
     */
    private List<Integer> selectedPositions = new ArrayList<>(8);
    /**
     * Set when any selected product carries a pass-product uid; after a successful exchange it
     * triggers a follow-up event.
     */
    private boolean promotionPassed = false;

    private LoadingDialog loadingDialog;
    /**
     * Lets onRefreshEvent ignore refresh events from ordinary sales unless a gift exchange from
     * this fragment is running.
     */
    private boolean exchanging = false;
    /**
     * Built in onRefreshEvent and used again by onLoadingEvent to print receipts.
     */
    private TicketUtil ticket;

    private List<ProductPointExchange> exchangeItems;

    /**
     * Created on the first tap on pointTv and rebound on later taps.
     */
    NumberKeyboardPopup keyboardDialog;

    public PopPointExProductFragment() {
        animType = 1;
    }

    /**
     * The customer is stored as a Serializable under the same key that onCreateView reads back.
     */
    public static PopPointExProductFragment newInstance(SdkCustomer sdkCustomer) {
        PopPointExProductFragment popPointExProductFragment = new PopPointExProductFragment();
        Bundle argument = new Bundle();
        argument.putSerializable("sdkCustomer", sdkCustomer);
        popPointExProductFragment.setArguments(argument);
        return popPointExProductFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_point_ex_product, container, false);

        ButterKnife.bind(this, rootView);

        // Registration must happen before any request or checkout event, or the responses handled
        // below would never arrive; finishExchange unregisters.
        registerBus();

        Bundle bundle = getArguments();
        // Requires creation through newInstance with a non-null customer, since its balance is
        // read on the next line.
        sdkCustomer = (SdkCustomer) bundle.getSerializable("sdkCustomer");
        point = sdkCustomer.getPoint();

        exchangeItems = new ArrayList<>();
        sdkProducts = new ArrayList<>();
        ProductDao productDao = ProductDao.getInstance();
        LogUtil2.printLong("XXXXX ManagerComm.customerPointExchangeProducts.size = " + GlobalState.pointRules.size());
        // Both lists are filled in the same step, which keeps them aligned. For example, three
        // rules with one disabled product give two rows whose positions map to rules 1 and 3.
        for (ProductPointExchange pointExchngeProduct : GlobalState.pointRules) {
            SdkProduct sdkProduct = productDao.queryOneProduct("uid=? AND enable=1", new String[]{pointExchngeProduct.getProductUid() + ""});
            LogUtil2.printLong("sdkProduct = " + sdkProduct);
            //存在对应商品时才允许进行积分兑换
            if (sdkProduct != null) {
                exchangeItems.add(pointExchngeProduct);
                sdkProducts.add(sdkProduct);
            }
        }

        // TYPE_NULL stops the system keyboard from opening; digits are typed through the number
        // keyboard popup.
        pointTv.setInputType(InputType.TYPE_NULL);

        maxPointTv.setText(NumberUtil.formatNumber(point));

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // indexOf gives the place of this row within the selection, or -1 if it is not
                // selected.
                int selectedIndex = selectedPositions.indexOf(position);
                if (selectedIndex == -1) {
                    SdkProduct sdkProduct = sdkProducts.get(position);
                    // Only one unit is checked, since each selected row adds exactly one unit of
                    // the product.
                    if (GlobalState.checkoutContext.hasStock(sdkProduct, BigDecimal.ONE)) {
                        selectedPositions.add(position);
                    } else {
                        showToastRes(R.string.stock_not_enough);
                    }
                } else {
                    // selectedIndex is an int, so this removes by place in selectedPositions, not
                    // by the Integer value of the row.
                    selectedPositions.remove(selectedIndex);
                }

                for (Integer selectedPosition : selectedPositions) {
                    LogUtil2.printLong("selectedPositions = " + selectedPosition);
                }

                // Redraws rows so the activated state follows the new selection.
                productAdapter.notifyDataSetChanged();
            }
        });

        // Runs after the view hierarchy is attached. performClick goes through onClick to open
        // gift mode, and the adapter is created here, so item taps depend on this having run.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                giftExchange.performClick();
                productAdapter = new PointExchangeAdapter();
                productList.setAdapter(productAdapter);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields before the base class tears down the view.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.manual_exchange, R.id.gift_exchange, R.id.close_ib, R.id.cancel_btn, R.id.ok_btn, R.id.point_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manual_exchange:
                // The two tabs are mutually exclusive; the guard skips work when the tapped tab is
                // already selected.
                if (!manualExchange.isSelected()) {
                    giftExchange.setSelected(false);
                    manualExchange.setSelected(true);
                    giftExchangeLl.setVisibility(View.GONE);
                    manualExchangeLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.gift_exchange:
                if (!giftExchange.isSelected()) {
                    manualExchange.setSelected(false);
                    giftExchange.setSelected(true);
                    manualExchangeLl.setVisibility(View.GONE);
                    giftExchangeLl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.close_ib:
            case R.id.cancel_btn:
                // Close and cancel both leave through the activity's back handling.
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // In gift mode with nothing selected, OK does nothing.
                if (giftExchange.isSelected()) {
                    if (selectedPositions.size() > 0) {
                        submitGiftExchange();
                    }
                } else {
                    // Manual mode checks, in order: zero points, more than the starting balance,
                    // and a blank remark; the first failure shows a toast and returns. For
                    // example, with a balance of 300, entering 500 shows point_not_enough.
                    BigDecimal exPoint = NumberUtil.parseNumber(pointTv.getText().toString());
                    if (exPoint.compareTo(BigDecimal.ZERO) == 0) {
                        showToastRes(R.string.point_have_to_more_than_zero);
                        return;
                    }

                    if (exPoint.compareTo(point) > 0) {
                        showToastRes(R.string.point_not_enough);
                        return;
                    }

                    String remark = remarkEt.getText().toString();
                    if (StringUtils.isBlank(remark)) {
                        showToastRes(R.string.have_to_input_remark);
                        return;
                    }

                    submitManualExchange(sdkCustomer, exPoint, remark);
                }
                break;
            case R.id.point_tv:
                // A popup is made once, and later taps rebind it to the same field.
                if (keyboardDialog == null) {
                    keyboardDialog = new NumberKeyboardPopup(pointTv);
                } else {
                    keyboardDialog.bindInputView(pointTv);
                }

                keyboardDialog.show();
                break;
        }
    }

    /**
     * Builds one unit per selected product and sums their point costs. For example, rules of 100
     * and 250 points need 350; with a balance of 300 it stops with a toast and restores the
     * backed-up sale. Otherwise it marks the checkout as a point exchange for this member and
     * starts payment. The result arrives in onRefreshEvent.
     */
    private void submitGiftExchange() {
        // The sale is backed up before the context is changed, so the point-shortage path,
        // finishExchange and the failure path can all restore it.
        GlobalState.checkoutContext.backupSellingState();
        exchanging = true;

        // Reset on each submit so a pass product from an earlier attempt does not trigger the
        // follow-up event.
        promotionPassed = false;
        BigDecimal needPoint = BigDecimal.ZERO;
        List<Product> products = new ArrayList<>(selectedPositions.size());
        for (Integer selectedPosition : selectedPositions) {
            SdkProduct sdkProduct = sdkProducts.get(selectedPosition);
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            // A uid of 0 means the product has no pass-product link; any other value is stored on
            // the product and marks promotionPassed.
            long passPromotionUid = GlobalState.checkoutContext.getPassProductUid(sdkProduct.getUid());
            if (passPromotionUid != 0) {
                promotionPassed = true;
            }
            product.setPromotionPassProductUid(passPromotionUid);
            products.add(product);

            ProductPointExchange pointExchngeProduct = exchangeItems.get(selectedPosition);
            needPoint = needPoint.add(pointExchngeProduct.getPointExchangeOneProduct());
        }

        if (needPoint.compareTo(sdkCustomer.getPoint()) > 0) {
            showToast(new StringBuilder(32).append(getString(R.string.point_ex_less_1)).append(NumberUtil.formatNumber(needPoint)).append(getString(R.string.point_ex_less_2)).append(NumberUtil.formatNumber(sdkCustomer.getPoint())).append(getString(R.string.customer_point_2)).toString());
            exchanging = false;
            GlobalState.checkoutContext.restoreSellingState();
            return;
        }

        // The tag ending in waitPay ties this dialog to the LoadingEvents handled in
        // onLoadingEvent and posted from the submit callbacks.
        loadingDialog = LoadingDialog.newInstance(tag + "waitPay", getString(R.string.paying));
        loadingDialog.showInFragment(this);
        // The point-exchange flag and member are set before addProducts, so the computation it
        // starts sees point-exchange mode for this member.
        GlobalState.checkoutContext.sellingData.usePointEx = 1;
        GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
        GlobalState.checkoutContext.addProducts(products);
    }

    private void submitManualExchange(SdkCustomer sdkCustomer, BigDecimal exPoint, String remark) {
        String url = ApiUrlConfig.buildApiUrl("auth/pad/customer/pointexchange");
        // The shared extras are copied into a new map, so adding this request's fields does not
        // change ApiUrlConfig.extras.
        Map params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", sdkCustomer.getUid());
        params.put("pointToExchange", NumberUtil.formatNumber(exPoint));
        params.put("remark", remark);

        // This local tag shadows the field. Adding it to handlerTags is what lets onHttpRespond
        // recognise this request's reply.
        String tag = this.tag + "manualExchange";
        ApiRequest apiRequest = new ApiRequest(url, params, null, tag);
        PosApplication.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);

        showDefaultLoading();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData){
        String tag = respondData.getTag();
        // Replies whose tag this fragment did not register are ignored.
        if (handlerTags.contains(tag)) {
            hideLoading();
            if (respondData.isSuccess()) {
                showToastRes(R.string.point_exchange_success);

                // The new balance uses the amount still in pointTv when the reply arrives; for
                // example, 300 minus 120 entered gives 180.
                BigDecimal after = sdkCustomer.getPoint().subtract(NumberUtil.parseNumber(pointTv.getText().toString()));
                sdkCustomer.setPoint(after);
                CustomerEvent customerEvent = new CustomerEvent();
                customerEvent.setType(CustomerEvent.TYPE_REFRUSH);
                customerEvent.setSdkCustomer(sdkCustomer);
                BusProvider.getInstance().post(customerEvent);

                // When not resumed, the fragment sets popOnResume instead of calling back press
                // right away.
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            } else {
                showToast(respondData.getAllErrorMessage());
            }
        }
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        LogUtil2.printLong("XXXX 积分兑换计算结束");
        if (exchanging) {
            // Continues only for event type 19 with a computed result list; any other refresh
            // during an exchange is ignored.
            if (event.getType() == 19 && GlobalState.checkoutContext.sellingData.resultPlus != null) {
                // Each gift exchange ticket gets a fresh session uid as its external order number.
                GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateSessionUid();
                BigDecimal amount = GlobalState.checkoutContext.sellingData.amount;
                List<SdkTicketPayment> payments = new ArrayList<>();
                // The ticket carries one payment of zero with method code 2, so the sale is
                // settled by points and not by money.
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod("储值卡");
                payment.setAmount(BigDecimal.ZERO);
                payment.setPayMethodCode(2);
                payments.add(payment);

                ticket = new TicketUtil(GlobalState.checkoutContext.externalOrderNo, amount, payments);
                List<Product> products = new ArrayList<>();
                for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
                    // Deep copies keep the ticket's products apart from the selling data, which is
                    // later restored or rolled back.
                    products.add(product.deepCopy());
                }
                ticket.setProducts(products);
                SdkCustomer sdkCustomer = this.sdkCustomer;
                try {
                    // The ticket gets a clone of the member when cloning works; if clone fails,
                    // the same object is passed.
                    sdkCustomer = this.sdkCustomer.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                ticket.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, GlobalState.checkoutContext.sellingData.appliedCustomerPoint, BigDecimal.ZERO, BigDecimal.ZERO);
                ticket.setMarkNO("");
                LinkedList<SdkRestaurantTable> tables = new LinkedList<>();
                ticket.setRestaurantTables(tables);
                ticket.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
                ticket.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());
                ticket.checkout();

                // The applied points are taken from this fragment's member and copied to the
                // logged-in member when that member equals this one.
                BigDecimal after = this.sdkCustomer.getPoint().subtract(GlobalState.checkoutContext.sellingData.appliedCustomerPoint);
                this.sdkCustomer.setPoint(after);

                if (GlobalState.checkoutContext.sellingData.loginMember != null && GlobalState.checkoutContext.sellingData.loginMember.equals(this.sdkCustomer)) {
                    GlobalState.checkoutContext.sellingData.loginMember.setPoint(after);
                }

                // Only tickets that defer saving are submitted here; the callbacks then report the
                // result through a waitPay LoadingEvent.
                if (ticket.isDeferSave()) {
                    ticket.submitOnline(new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // Status 1 reports success. When resumed, the event is posted on the
                            // UI thread and only while the dialog still exists. Otherwise receipts
                            // are printed now and the event is stored in loadingEvent.
                            final LoadingEvent waitPayEvent = new LoadingEvent();
                            waitPayEvent.setTag(tag + "waitPay");
                            if (loadingDialog != null) {
                                waitPayEvent.setStatus(1);
                                waitPayEvent.setMsg(ViewUtils.getString(R.string.point_exchange_success));
                                if (isResumed) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                BusProvider.getInstance().post(waitPayEvent);
                                            }
                                        }
                                    });
                                } else {
                                    ticket.printReceipts();
                                    loadingEvent = waitPayEvent;
                                }
                            } else {
                                // With no loading dialog, receipts are printed directly and no
                                // event is posted.
                                ticket.printReceipts();
                            }
                        }

                        @Override
                        public void error() {
                            // Status 2 reports failure and follows the same resumed or stored
                            // path, without printing.
                            final LoadingEvent waitPayEvent = new LoadingEvent();
                            waitPayEvent.setTag(tag + "waitPay");
                            if (loadingDialog != null) {
                                waitPayEvent.setStatus(2);
                                waitPayEvent.setMsg(getString(R.string.point_exchange_fail));
                                if (isResumed) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                BusProvider.getInstance().post(waitPayEvent);
                                            }
                                        }
                                    });
                                } else {
                                    loadingEvent = waitPayEvent;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private void finishExchange() {
        // Unregistering first keeps this fragment from reacting to the refresh events its own
        // restore and posts may cause.
        unregisterBus();
        // Restores the sale that submitGiftExchange backed up, so the customer's normal cart
        // returns.
        GlobalState.checkoutContext.restoreSellingState();
        CustomerEvent customerEvent = new CustomerEvent();
        customerEvent.setType(CustomerEvent.TYPE_REFRUSH);
        customerEvent.setSdkCustomer(sdkCustomer);
        BusProvider.getInstance().post(customerEvent);

        if (isResumed) {
            getActivity().onBackPressed();
        } else {
            popOnResume = true;
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        LogUtil2.logError("chl", ">>>>>>>>>>>> " + tag);
        // Only this fragment's waitPay dialog results count; callback code 1 finishes the exchange
        // and code 2 undoes it.
        if (tag.equals(this.tag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                // ticket was set in onRefreshEvent before the dialog could report success.
                ticket.printReceipts();
                finishExchange();
                // The exPassProduct event is posted after finishExchange, so products linked to
                // pass promotions are processed again on the restored sale.
                if (promotionPassed) {
                    LoadingEvent processAgain = new LoadingEvent();
                    processAgain.setTag("exPassProduct");
                    BusProvider.getInstance().post(processAgain);
                }
            } else if (event.getCallBackCode() == 2) {
                // Failure gives the applied points back, for example 50 after a 250-point exchange
                // returns to 300; the context's points and sale are then rolled back. The bus
                // stays registered so the user can try again.
                BigDecimal after = sdkCustomer.getPoint().add(GlobalState.checkoutContext.sellingData.appliedCustomerPoint);
                sdkCustomer.setPoint(after);
                exchanging = false;
                GlobalState.checkoutContext.rollbackPoint();
                GlobalState.checkoutContext.restoreSellingState();
            }
        }
    }

    /**
     * Renders one row per entry in sdkProducts, reading the rule at the same index and the shared
     * selection.
     */
    class PointExchangeAdapter extends BaseAdapter {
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
            // The row position is the id, matching the position-based selection.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_point_exchange, null);
            }

            // The holder is kept as the view's tag, so a recycled view reuses its looked-up text
            // views.
            PointExchangeViewHolder holder = (PointExchangeViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new PointExchangeViewHolder(convertView);
            }

            // Text is bound again only when a recycled view shows a different position; the same
            // position skips the database values.
            if (holder.position != position) {
                holder.bindPosition(position);
                convertView.setTag(holder);
            }

            SdkProduct sdkProduct = sdkProducts.get(position);
            // Enabled and activated state are worked out on every call, because stock and
            // selection change without the row's position changing.
            if (GlobalState.checkoutContext.hasStock(sdkProduct, BigDecimal.ONE)) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }

            if (selectedPositions.contains(position)) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class PointExchangeViewHolder {
            TextView productNameTv;
            TextView priceTv;
            TextView needPointTv;

            /**
             * Starts at -1 so a new holder always binds on its first use.
             */
            int position = -1;

            PointExchangeViewHolder(View itemView) {
                productNameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
                priceTv = (TextView) itemView.findViewById(R.id.price_tv);
                needPointTv = (TextView) itemView.findViewById(R.id.need_point_tv);
            }

            void bindPosition(int position) {
                SdkProduct sdkProduct = sdkProducts.get(position);
                LogUtil2.printLong("XXXXXX pointExchangeProduct = " + sdkProduct.getName());
                productNameTv.setText(sdkProduct.getName());
                // setFlags(0) clears every paint flag on the name text.
                productNameTv.getPaint().setFlags(0);
                // The price is shown with the configured currency symbol in front of the formatted
                // sell price.
                priceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(sdkProduct.getSellPrice()));

                ProductPointExchange pointExchngeProduct = exchangeItems.get(position);
                // This is the per-unit point cost, the same value submitGiftExchange adds up for
                // each selected row.
                BigDecimal needPoint = pointExchngeProduct.getPointExchangeOneProduct();
                needPointTv.setText(NumberUtil.formatNumber(needPoint));
                this.position = position;
            }
        }
    }
}
