/*
 * Lists a customer's product deposits and lets staff add a deposit or take part of an existing
 * one, sending requests through CustomerApi and receiving replies on the Otto bus. onHttpResponse
 * tells the replies apart by tag: query, add or take. Adding runs from a type 1 SearchEvent to a
 * quantity dialog, then a remark dialog, then addProductDeposit. Taking runs from a row's button
 * to a quantity dialog capped at the remaining amount, then takeDepositFromChainStore. Both flows
 * share pendingProduct, which must hold the right product when the matching reply arrives, and
 * both call submitProductTask after success.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCustomerProductDeposit;
import cn.valririo.www.otto.SearchEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.BlindHandoverDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerDepositFragment extends BaseFragment {
    @Bind(R.id.deposit_list)
    ListView mDepositList;
    @Bind(R.id.deposit_product_btn)
    Button mDepositProductBtn;
    @Bind(R.id.deposit_history_btn)
    Button mDepositHistoryBtn;

    /**
     * Read from the arguments only when the network is available; it stays null otherwise.
     */
    private SdkCustomer sdkCustomer;
    private DepositProductAdapter depositAdapter;
    /**
     * Zero until onCreateView reads the customer; the history button and every request pass it.
     */
    private long customerUid;
    /**
     * Text from the remark dialog, kept so the successful add reply can pass it to
     * submitProductTask.
     */
    private String depositRemark;
    /**
     * Set by onSearchEvent for an add and replaced by a new Product in the take dialog; a second
     * flow started before the first reply arrives overwrites it.
     */
    private Product pendingProduct;

    /**
     * Stores the customer as a Serializable under "customer", the key onCreateView reads back.
     */
    public static CustomerDepositFragment newInstance(SdkCustomer sdkCustomer) {
        CustomerDepositFragment fragment = new CustomerDepositFragment();
        Bundle args = new Bundle();
        args.putSerializable("customer", sdkCustomer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_deposit, container, false);
        ButterKnife.bind(this, rootView);
        // Registering before the query is sent lets the @Subscribe methods receive its reply.
        registerBus();

        // With no network, no query is made; the warning dialog's callbacks all go back.
        if (NetworkUtils.isNetworkAvailable()) {
            if (getArguments() != null) {
                sdkCustomer = (SdkCustomer) getArguments().getSerializable("customer");

                customerUid = sdkCustomer.getUid();
                // addHandlerTag records the tag so onHttpResponse accepts the reply; every branch
                // of that reply hides the loading shown here.
                CustomerApi.queryCustomerDeposits(customerUid, tag + "queryDeposit");
                addHandlerTag(tag + "queryDeposit");
                showDefaultLoading();
            }
        } else {
            showErrorAndExit();
        }

        return rootView;
    }

    /**
     * One handler for four views; the switch picks the action by view id.
     */
    @OnClick({R.id.help_tv, R.id.back_tv, R.id.deposit_product_btn, R.id.deposit_history_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_tv:
                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.deposit_product_btn:
                // onSearchEvent acts only on SearchEvent type 1, the same value passed here.
                FragmentNavigator.openSearch((BaseActivity) getActivity(), 1);
                break;
            case R.id.deposit_history_btn:
                FragmentNavigator.openDepositHistory((BaseActivity) getActivity(), customerUid);
                break;
        }
    }

    public void showErrorAndExit() {
        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
        // All three callbacks go back, so any outcome of the dialog leaves the screen.
        netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                getActivity().onBackPressed();
            }

            @Override
            public void onConfirmCancel() {
                getActivity().onBackPressed();
            }

            @Override
            public void onSkipCancel() {
                getActivity().onBackPressed();
            }
        });
        netWarningDialog.showInFragment(this);
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String t = apiRespondData.getTag();

        // Otto delivers each ApiRespondData to every registered subscriber, so replies to requests
        // this fragment did not tag are ignored.
        if (!handlerTags.contains(t)) {
            return;
        }
        if (apiRespondData.isSuccess()) {
            if (t.equals(tag + "queryDeposit")) {
                SdkCustomerProductDeposit[] deposits = (SdkCustomerProductDeposit[]) apiRespondData.getResult();
                // The array is copied into an ArrayList before the adapter takes it.
                List<SdkCustomerProductDeposit> depositsList = new ArrayList<>(Arrays.asList(deposits));

                if (ListUtil.isNotEmpty(depositsList)) {
                    // Each deposit is joined to its local product by uid; a deposit whose product
                    // is not in ProductDao keeps a null SdkProduct, and its row shows
                    // not_this_product with the take button disabled.
                    for (SdkCustomerProductDeposit deposit : depositsList) {
                        long pUid = deposit.getProductUid();
                        deposit.setSdkProduct(ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"" + pUid}));
                    }
                    hideLoading();
                    depositAdapter = new DepositProductAdapter(depositsList);
                    mDepositList.setAdapter(depositAdapter);
                } else {
                    hideLoading();
                }
            } else if (t.equals(tag + "takeDeposit")) {
                // After a take, pendingProduct's oldQty is sent with task type 2; it is the
                // remainder computed in the take dialog, e.g. 5 held minus 2 taken gives 3.
                hideLoading();
                showToastRes(R.string.deposit_product_take_success);
                popNonMainFragments();
                CustomerApi.submitProductTask(pendingProduct, null, sdkCustomer, 2, pendingProduct.getOldQty());
            } else if (t.equals(tag + "addDeposit")) {
                // Without a pending product the reply only hides loading, and no refresh or task
                // follows.
                if (pendingProduct != null) {
                    StringBuilder depositHint = new StringBuilder();

                    String unitName = pendingProduct.getProductUnitName();
                    // Falls back to the cnt_jian string when neither the search result nor the
                    // base unit supplied a unit name.
                    if (TextUtils.isEmpty(unitName)) {
                        unitName = getString(R.string.cnt_jian);
                    }

                    // Quantity, unit and product name are joined with no separators, e.g. "2" plus
                    // the unit plus the name, to fill the success message.
                    showToast(getString(R.string.deposit_product_add_success, depositHint
                            .append(NumberUtil.formatNumber(pendingProduct.getQty()))
                            .append(unitName)
                            .append(pendingProduct.getSdkProduct().getName())
                            .toString()));
                    // Loading stays visible here; the re-query's reply under the queryDeposit tag
                    // hides it and rebuilds the list.
                    getActivity().onBackPressed();
                    CustomerApi.queryCustomerDeposits(customerUid, tag + "queryDeposit");
                    addHandlerTag(tag + "queryDeposit");
                    // An add sends the remark and zero, where a take sends no remark and the
                    // remaining quantity.
                    CustomerApi.submitProductTask(pendingProduct, depositRemark, sdkCustomer, 1, BigDecimal.ZERO);
                } else {
                    hideLoading();
                }
            }
        } else {
            hideLoading();

            // A VolleyError is handled as a network failure: the warning dialog appears if the
            // fragment is resumed; otherwise a toast shows and popOnResume is set instead of going
            // back now.
            if (apiRespondData.getVolleyError() != null) {
                if (isResumed) {
                    showErrorAndExit();
                } else {
                    showToastRes(R.string.net_error_warning);
                    popOnResume = true;
                }
            } else {
                // A server-side error shows its combined messages, then goes back or sets
                // popOnResume in the same way.
                showToast(apiRespondData.getAllErrorMessage());
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            }
        }
    }

    @Subscribe
    public void onSearchEvent(SearchEvent event) {
        LogUtil2.logError("chl", ">>>>type === " + event.getType());
        // Only type 1 results start an add; other search events are logged and dropped.
        if (event.getType() == 1) {
            final Product product = event.getProduct();

            if (product != null) {
                // Stored before the dialog opens, so the confirm callback and the later add reply
                // both find it.
                pendingProduct = product;

                BlindHandoverDialogFragment dialogFragment = BlindHandoverDialogFragment.newInstanceWithMessage(pendingProduct.getSdkProduct().getName(), getString(R.string.deposit_product_qty), new BlindHandoverDialogFragment.OnBlindHandoverListener() {
                    @Override
                    public void onConfirm(String amount) {
                        LogUtil2.logError("chl", "qty == " + amount);

                        pendingProduct.setQty(NumberUtil.toBigDecimal(amount));

                        // When a base unit is found, its name replaces the product's own unit
                        // name.
                        SyncProductUnit baseSyncUnit = CustomerApi.findBaseSyncUnit(product.getSdkProduct());
                        if (baseSyncUnit != null) {
                            pendingProduct.setProductUnitName(baseSyncUnit.getName());
                        }

                        // The deposit request is sent only after the remark dialog returns a
                        // result.
                        promptDepositRemark();
                    }

                    @Override
                    public void onClose() {

                    }
                });
                dialogFragment.setTitleTextSize(getDimen(R.dimen.dp_16));
                dialogFragment.setAmountColor(R.color.color_red);
                dialogFragment.setDefaultAmount(getString(R.string.input_qty_warning));
                dialogFragment.showInFragment(this);
            }
        }
    }

    /**
     * Only onResult sends the request; both cancel callbacks do nothing, so dismissing the dialog
     * drops the add while pendingProduct stays set.
     */
    private void promptDepositRemark() {
        InputDialog inputDialog = new InputDialog();

        inputDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                String result = data.getStringExtra("input_result");

                depositRemark = result;

                String depositTag = tag + "addDeposit";
                CustomerApi.addProductDeposit(pendingProduct, customerUid, result, depositTag);
                addHandlerTag(depositTag);
                showDefaultLoading();
            }

            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }
        });

        inputDialog.showInFragment(this);
    }

    /**
     * Rows reuse their views through a ViewHolder kept in each row view's tag.
     */
    class DepositProductAdapter extends BaseAdapter {
        private List<SdkCustomerProductDeposit> deposits;

        public DepositProductAdapter(List<SdkCustomerProductDeposit> deposits) {
            this.deposits = deposits;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of failing.
            return deposits == null ? 0 : deposits.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only new rows are inflated and bound; recycled rows reuse their holder, so bindData
            // must rewrite the texts and the button state on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_deposit_product, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SdkCustomerProductDeposit customerProductDeposit = deposits.get(position);
            viewHolder.bindData(customerProductDeposit);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.product_name_tv)
            TextView productNameTv;
            @Bind(R.id.deposit_surplus_qty_tv)
            TextView depositSurplusQtyTv;
            @Bind(R.id.deposit_take_btn)
            Button depositTakeBtn;
            @Bind(R.id.deposit_store_tv)
            TextView depositStoreTv;
            @Bind(R.id.deposit_remark_tv)
            TextView depositRemarkTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Store and remark are set for every row; the name, quantity and take button depend on
             * whether a local product was found.
             */
            public void bindData(final SdkCustomerProductDeposit deposit) {
                depositStoreTv.setText(deposit.getDepositStoreName());
                depositRemarkTv.setText(deposit.getRemark());

                final SdkProduct sdkProduct = deposit.getSdkProduct();

                if (sdkProduct != null) {
                    final String productName = sdkProduct.getName();
                    final BigDecimal quantity = deposit.getQuantity();

                    productNameTv.setText(productName);
                    depositSurplusQtyTv.setText(NumberUtil.formatNumber(quantity));

                    depositTakeBtn.setEnabled(true);
                    depositTakeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Repeated fast taps are ignored so the dialog opens once.
                            if (KeyboardUtil.isFastClick()) {
                                return;
                            }

                            // When nothing remains (zero or less), the tap does nothing.
                            if (quantity.compareTo(BigDecimal.ZERO) > 0) {
                                LogUtil2.logError("chl", ">>> " + deposit.getUid());
                                BlindHandoverDialogFragment dialogFragment = BlindHandoverDialogFragment.newInstanceWithMessage(productName, getString(R.string.deposit_product_take_qty), new BlindHandoverDialogFragment.OnBlindHandoverListener() {
                                    @Override
                                    public void onConfirm(String amount) {
                                        LogUtil2.logError("chl", "qty == " + amount);

                                        // A new Product carries the amount taken; oldQty is the
                                        // remaining amount minus that, e.g. 5 − 2 = 3, and the
                                        // take reply later passes it to submitProductTask.
                                        pendingProduct = new Product(sdkProduct, NumberUtil.toBigDecimal(amount));
                                        pendingProduct.setOldQty(quantity.subtract(NumberUtil.toBigDecimal(amount)));

                                        String takeTag = tag + "takeDeposit";
                                        // The row's deposit record and the product to take go to
                                        // the server under the takeDeposit tag.
                                        CustomerApi.takeDepositFromChainStore(deposit, pendingProduct, takeTag);
                                        addHandlerTag(takeTag);
                                        showDefaultLoading();
                                    }

                                    @Override
                                    public void onClose() {

                                    }
                                });
                                dialogFragment.setTitleTextSize(getDimen(R.dimen.dp_16));
                                dialogFragment.setAmountColor(R.color.color_red);
                                dialogFragment.setDefaultAmount(getString(R.string.input_qty_warning));
                                // The remaining quantity, as a float, is passed as the dialog's
                                // maximum amount.
                                dialogFragment.setMaxAmount(quantity.floatValue());
                                dialogFragment.showInFragment(CustomerDepositFragment.this);
                            }
                        }
                    });
                } else {
                    // Without a local product the row cannot be taken: the button is disabled and
                    // the quantity is blanked.
                    depositTakeBtn.setEnabled(false);
                    productNameTv.setText(getString(R.string.not_this_product));
                    depositSurplusQtyTv.setText("");
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the three bound view fields through the generated ViewBinder after the view is
        // destroyed.
        ButterKnife.unbind(this);
    }
}
