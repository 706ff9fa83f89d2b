/*
 * Shows a list of semi-finished products that can be produced, lets the cashier set a quantity for
 * each one, and submits those quantities to the server. The view is inflated and bound, and the
 * fragment registers on the event bus. Once the view is posted it requests the produce
 * configuration. onHttpRespond fills semiFinishedProducts and a parallel quantities list, which
 * share indices and start at zero, and installs ProduceAdapter; the adapter's buttons and number
 * keyboard edit quantities, and refreshSummary updates the info line. OK builds one SdkProduceItem
 * per positive quantity and submits them. On success the stock of the finished products is raised
 * locally and a LoadingEvent is posted. Its success callback posts a ProductOperationEvent and
 * closes the dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncSemiFinishedProduct;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduceItem;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopProduceFragment extends BaseFragment {

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.product_list)
    ListView productList;
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    /**
     * 可用的半成品列表
     */
    private List<SyncSemiFinishedProduct> semiFinishedProducts = new ArrayList<>();
    /**
     * One quantity per entry of semiFinishedProducts at the same index. It is null until the
     * configuration response arrives, then rebuilt as all zeros together with that list.
     */
    private List<BigDecimal> quantities;
    /**
     * Created on the first quantity tap, then re-pointed at whichever quantity view is tapped
     * next.
     */
    private NumberKeyboardPopup numberKeyboard;
    private LoadingDialog loadingDialog;
    /**
     * Kept so that the success handler can add each submitted quantity to local stock once the
     * server accepts the batch.
     */
    private List<SdkProduceItem> submittedItems;

    public PopProduceFragment() {
        animType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_produce, container, false);
        ButterKnife.bind(this, rootView);

        // Registers before the load request is sent, since the response arrives through the
        // @Subscribe handlers below.
        registerBus();

        // Posted so the text and the request run after the view is attached. The info line starts
        // at zero kinds and zero total.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                infoTv.setText(getString(R.string.product_combine_info, "0", "0"));

                //获取半成品列表
                loadSemiFinishedProducts();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                // Close and cancel both leave by back navigation and drop any quantities entered.
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // An empty list means no materials were configured or loaded, so there is nothing
                // to submit.
                if (semiFinishedProducts.size() == 0) {
                    showToastRes(R.string.produce_has_not_material);
                } else {
                    // This first pass only checks that something positive was entered; quantities
                    // [0, 2, 0.5] give 2.5, so submission goes ahead.
                    BigDecimal totalQty = BigDecimal.ZERO;
                    for (BigDecimal qty : quantities) {
                        if (qty.compareTo(BigDecimal.ZERO) > 0) {
                            totalQty = totalQty.add(qty);
                        }
                    }
                    if (totalQty.compareTo(BigDecimal.ZERO) > 0) {
                        SdkProduceItem item;
                        List<SdkProduceItem> produceItems = new ArrayList<>();
                        // One timestamp is shared by every item in the batch.
                        String produceTime = DateUtils.getNowDateTimeString();

                        // Index i means the same entry in quantities and in semiFinishedProducts.
                        // With [0, 2, 0.5], items are built for indices 1 and 2 only.
                        for (int i = 0; i < quantities.size(); i++) {
                            BigDecimal qty = quantities.get(i);
                            if (qty == null || qty.compareTo(BigDecimal.ZERO) <= 0) {
                                continue;
                            }

                            item = new SdkProduceItem();
                            item.setUid(NumberUtil.generateUid());
                            item.setProduceTime(produceTime);
                            item.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());

                            SyncSemiFinishedProduct semiProd = semiFinishedProducts.get(i);
                            // The item stores the configuration entry's own uid, not
                            // getSemiFinishedProductUid; the success handler matches on this uid.
                            item.setSemiFinishedProductUid(semiProd.getUid());
                            item.setQuantity(qty);

                            produceItems.add(item);
                        }

                        submitProduce(produceItems);
                    } else {
                        showToastRes(R.string.produce_not_select);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 刷新已选半成品的种数和总数量
     */
    private void refreshSummary() {
        // Counts the entries above zero and sums them, so [0, 2, 0.5] shows 2 kinds and a total of
        // 2.5. The total is shown through floatValue, so long decimals may appear rounded.
        int count = 0;
        BigDecimal totalQty = BigDecimal.ZERO;

        for (BigDecimal qty : quantities) {
            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                ++count;

                totalQty = totalQty.add(qty);
            }
        }

        infoTv.setText(getString(R.string.product_combine_info, "" + count, "" + totalQty.floatValue()));
    }

    /**
     * Renders one row per semi-finished product. Rows read and write quantities by position, and
     * taps reach clickListener, which acts on the position and type tags that bind sets on each
     * control.
     */
    class ProduceAdapter extends BaseAdapter {
        /**
         * Type tags tell clickListener whether a control decrements, opens the keyboard or
         * increments.
         */
        final int TYPE_SUBTRACT = -1;
        final int TYPE_INPUT = 0;
        final int TYPE_ADD = 1;

        @Override
        public int getCount() {
            return semiFinishedProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return semiFinishedProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder2 {
            /**
             * -1 marks a holder that has not been bound, so getView always binds a new holder.
             */
            int position = -1;

            TextView productNameTv;
            ImageButton subtractIb;
            TextView qtyTv;
            ImageButton addIb;

            public ViewHolder2(View convertView) {
                productNameTv = (TextView) convertView.findViewById(R.id.product_name_tv);
                subtractIb = (ImageButton) convertView.findViewById(R.id.subtract_ib);
                qtyTv = (TextView) convertView.findViewById(R.id.qty_tv);
                addIb = (ImageButton) convertView.findViewById(R.id.add_ib);
            }

            void bind(int position) {
                long prdUid = semiFinishedProducts.get(position).getSemiFinishedProductUid();
                // The row name comes from the local product table, keyed by
                // getSemiFinishedProductUid, with one database query per bind.
                SdkProduct product = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{prdUid + ""});

                if (product != null) {
                    productNameTv.setText(product.getName());
                    qtyTv.setText(quantities.get(position) + "");
                    subtractIb.setEnabled(true);
                    qtyTv.setEnabled(true);
                    addIb.setEnabled(true);

                    subtractIb.setTag(R.id.tag_position, position);
                    subtractIb.setTag(R.id.tag_type, TYPE_SUBTRACT);
                    subtractIb.setOnClickListener(clickListener);

                    addIb.setTag(R.id.tag_position, position);
                    addIb.setTag(R.id.tag_type, TYPE_ADD);
                    addIb.setOnClickListener(clickListener);

                    qtyTv.setTag(R.id.tag_position, position);
                    qtyTv.setTag(R.id.tag_type, TYPE_INPUT);
                    qtyTv.setOnClickListener(clickListener);
                } else {
                    // The product is missing locally, so the row's controls are disabled and its
                    // quantity is forced to zero, which keeps it out of submission.
                    productNameTv.setText(R.string.product_not_found);
                    subtractIb.setEnabled(false);
                    qtyTv.setEnabled(false);
                    addIb.setEnabled(false);

                    qtyTv.setText("0");
                    quantities.set(position, BigDecimal.ZERO);
                }

                // Remembered so that getView can skip a full rebind when the same position is
                // drawn again.
                this.position = position;
            }

            void refreshQty(int position) {
                // Only the text is updated here; no database lookup, unlike bind.
                qtyTv.setText(quantities.get(position) + "");
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views without the tags set in bind are ignored.
                Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }

                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                if (type == TYPE_INPUT) {
                    //显示键盘
                    if (numberKeyboard == null) {
                        // The keyboard edits the tapped quantity text in place; the value is read
                        // back only when it is dismissed.
                        numberKeyboard = new NumberKeyboardPopup((TextView) v);
                        numberKeyboard.setInputType(0);
                    } else {
                        numberKeyboard.bindInputView((TextView) v);
                    }

                    // A new dismiss listener is set on each tap so that it captures this view and
                    // position.
                    numberKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            TextView qtyTv = (TextView) v;
                            String qtyStr = qtyTv.getText().toString();
                            LogUtil2.printLong("keyboard position = " + position);
                            LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                            // Empty text or a lone "." resets to zero; other text is parsed as a
                            // BigDecimal, so "2.5" stores 2.5. This path applies no 9999 limit.
                            if (StringUtils.isBlank(qtyStr) || ".".equals(qtyStr)) {
                                qtyTv.setText("0");
                                quantities.set(position, BigDecimal.ZERO);
                            } else {
                                BigDecimal newQty = new BigDecimal(qtyStr);
                                quantities.set(position, newQty);
                            }

                            refreshSummary();
                        }
                    });

                    numberKeyboard.show();
                } else {
                    BigDecimal qty = quantities.get(position);
                    if (type == TYPE_SUBTRACT) {
                        // Decrements only at 1 or above, so the button never takes a quantity
                        // below 0 and 1 goes back to 0. Values below 1 are left unchanged.
                        if (qty.compareTo(BigDecimal.ONE) >= 0) {
                            qty = qty.subtract(BigDecimal.ONE);
                        }
                    } else if (type == TYPE_ADD) {
                        // Add stops at 9999: 9998 becomes 9999, and 9999 stays.
                        if (qty.compareTo(new BigDecimal(9999)) < 0) {
                            qty = qty.add(BigDecimal.ONE);
                        }
                    }

                    quantities.set(position, qty);
                    LogUtil2.printLong("ProduceAdapter position = " + position + ", qty = " + qty);

                    // Redrawing reaches getView with the holder's position unchanged, so only the
                    // quantity text is refreshed when it differs.
                    notifyDataSetChanged();

                    refreshSummary();
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a new row is inflated only when none is offered for reuse.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_produce, null);
            }

            // The holder is stored as the row view's tag.
            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
            }

            // A new position needs a full bind. Otherwise the shown text is compared with the
            // stored quantity: text "1" against a stored 2 triggers refreshQty. compareTo ignores
            // scale, so "2.0" equals 2.
            if (holder.position != position) {
                holder.bind(position);

                convertView.setTag(holder);
            } else if (!StringUtils.isBlank(holder.qtyTv.getText().toString())) {
                BigDecimal qty = new BigDecimal(holder.qtyTv.getText().toString());
                if (qty.compareTo(quantities.get(position)) != 0) {
                    //刷新
                    holder.refreshQty(position);
                }
            }

            return convertView;
        }

    }

    /**
     * 加载可用的半成品信息
     */
    private void loadSemiFinishedProducts() {
        String url = ApiUrlConfig.getURL(ApiUrlConfig.api2Url, "pos/v1/product/queryProduceConfig");
        // The shared extras are copied into a new map before use, so entries added for one request
        // do not go into ApiUrlConfig.extras.
        Map<String, Object> extras = new HashMap<>(ApiUrlConfig.extras);
        // The tag is prefixed with this fragment's tag and recorded by addHandlerTag, so
        // onHttpRespond acts only on its own requests.
        String tag = this.tag + "get-produce";
        // The response body is read as an array of SyncSemiFinishedProduct.
        ApiRequest apiRequest = new ApiRequest<>(url, extras, SyncSemiFinishedProduct[].class, tag);
        PosApplication.getRequestQueue().add(apiRequest);

        addHandlerTag(tag);

        showDefaultLoading();
    }

    /**
     * 提交生产数据
     */
    private void submitProduce(List<SdkProduceItem> produceItems) {
        // Saved before sending, because the success handler needs the items and reads them from
        // this field rather than from the response.
        this.submittedItems = produceItems;

        String url = ApiUrlConfig.getURL(ApiUrlConfig.api2Url, "pos/v1/product/produce");
        Map<String, Object> extras = new HashMap<>(ApiUrlConfig.extras);
        // The whole batch goes as one request under the produceItems key.
        extras.put("produceItems", produceItems);
        String tag = this.tag + "produce";
        ApiRequest<Object> request = new ApiRequest<>(url, extras, null, tag);
        PosApplication.getRequestQueue().add(request);

        addHandlerTag(tag);

        // The dialog shares the request tag, which the LoadingEvents posted in onHttpRespond also
        // carry.
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.produce_ing));
        loadingDialog.showInFragment(this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData ard) {
        String tag = ard.getTag();
        // Responses whose tag was not recorded by this fragment are ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        // The loading indicator is hidden before any branch, whether the response succeeded or
        // failed.
        hideLoading();

        if (ard.isSuccess()) {
            // Order matters: "get-produce" also contains "produce", so it must be tested before
            // the submit branch.
            if (tag.contains("get-produce")) {
                SyncSemiFinishedProduct[] products = (SyncSemiFinishedProduct[]) ard.getResult();
                // Null entries are dropped first, and quantities is then rebuilt at the filtered
                // size, so the two lists stay index-aligned.
                semiFinishedProducts = new ArrayList<>(products.length);
                for (SyncSemiFinishedProduct product : products) {
                    if (product != null) {
                        semiFinishedProducts.add(product);
                    }
                }

                quantities = new ArrayList<>(semiFinishedProducts.size());
                for (int i = 0; i < semiFinishedProducts.size(); i++) {
                    quantities.add(BigDecimal.ZERO);
                }

                LogUtil2.printLong("availableSemiFinishedProducts.size = " + semiFinishedProducts.size());

                // Each load installs a new adapter over the new lists.
                productList.setAdapter(new ProduceAdapter());
            } else if (tag.contains("produce")) {
                //生产成功
                for (SdkProduceItem item : submittedItems) {
                    // Each submitted item is matched to its configuration entry by uid. Its
                    // quantity, expressed in the entry's finished-product unit, is converted by
                    // getBaseUnitQty and added to that product's stock.
                    for (SyncSemiFinishedProduct semiProduct : semiFinishedProducts) {
                        if (semiProduct.getUid() == item.getSemiFinishedProductUid().longValue()) {
                            ProductDao prodDao = ProductDao.getInstance();
                            BigDecimal qty = item.getQuantity();
                            SdkProduct product = prodDao.queryOneProduct("uid=?", new String[]{semiProduct.getFinishedProductUid() + ""});
                            // If the finished product is missing locally, its stock is left
                            // unchanged.
                            if (product != null) {
                                BigDecimal finishedStockIncrease = product.getBaseUnitQty(qty, semiProduct.getFinishedProductUnitUid());
                                product.setStock(product.getStock().add(finishedStockIncrease));
                                prodDao.updateProduct(product, 0);
                            }
                        }
                    }
                }

                // Success is reported through the bus with the request tag rather than by closing
                // the dialog here; onLoadingEvent acts on the callback.
                LoadingEvent le = new LoadingEvent();
                le.setTag(tag);
                le.setStatus(LoadingEvent.STATUS_SUCCESS);
                le.setMsg(ViewUtils.getString(R.string.produce_success));
                BusProvider.getInstance().post(le);
            }
        } else {
            if (tag.contains("get-produce")) {
                // A failed load closes the dialog now if the fragment is resumed; otherwise
                // popOnResume is set.
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }

                // With no Volley error the server sent error messages, which are shown as text;
                // with a Volley error the request itself failed, and a network warning is shown.
                if (ard.getVolleyError() == null) {
                    showToast(ard.getAllErrorMessage());
                } else {
                    if (isResumed) {
                        NetWarningDialog.newInstance().showInFragment(this);
                    } else {
                        showToastRes(R.string.net_error_warning);
                    }
                }
            } else {
                //显示错误信息
                if (ard.getVolleyError() == null) {
                    // A server rejection is posted as a failing LoadingEvent carrying the error
                    // text, under the same tag as the loading dialog.
                    LoadingEvent le = new LoadingEvent();
                    le.setTag(tag);
                    le.setStatus(LoadingEvent.STATUS_FAIL);
                    le.setMsg(ard.getAllErrorMessage());
                    BusProvider.getInstance().post(le);
                } else {
                    // A network failure dismisses the loading dialog directly and then warns, as a
                    // dialog if resumed and otherwise as a toast.
                    loadingDialog.dismissAllowingStateLoss();

                    if (isResumed) {
                        NetWarningDialog.newInstance().showInFragment(this);
                    } else {
                        showToastRes(R.string.net_error_warning);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent le) {
        // Only the success callback acts; it tells other screens that production finished and then
        // closes this dialog.
        if (le.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS) {
            //发送生产完成事件
            ProductOperationEvent poe = new ProductOperationEvent();
            poe.setType(5);
            BusProvider.getInstance().post(poe);

            getActivity().onBackPressed();
        }
    }
}
