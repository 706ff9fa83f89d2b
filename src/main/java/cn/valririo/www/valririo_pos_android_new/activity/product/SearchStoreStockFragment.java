/*
 * A point-of-sale search panel that looks up products for sale as the cashier types and can show
 * one product's stock in other stores. Typed text is cleaned, held back for 500 ms on a Timer and
 * searched in the local product database on the timer thread; the results go into the list on the
 * UI thread. Tapping a product row adds one unit of it to the sale through MainActivity and clears
 * the search. A row's store button first checks a cashier permission, then requests that product's
 * stock in other stores over HTTP; the reply comes back on the event bus, is matched by tag, and
 * switches the same ListView to a store-stock adapter. The adapter set on the list decides which
 * mode is showing, and the back icon restores the product results.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.StoreStock;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchStoreStockFragment extends BaseFragment {

    @Bind(R.id.back_iv)
    ImageView backIv;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.edit_ll)
    LinearLayout editLl;
    @Bind(R.id.barcode_and_name)
    TextView barcodeAndName;
    @Bind(R.id.price_tv)
    TextView priceTv;
    @Bind(R.id.stock_tv)
    TextView stockTv;
    @Bind(R.id.stock_space)
    View stockSpace;
    @Bind(R.id.store_tv)
    TextView storeTv;
    @Bind(R.id.product_list)
    ListView productList;


    /**
     * Replaced on every text change, because a cancelled Timer cannot schedule again; only the
     * newest search task is ever pending.
     */
    private Timer searchTimer;
    /**
     * Results of the last search; ProductAdapter and the item click listener both index into it by
     * list position.
     */
    private List<SdkProduct> sdkProducts;
    /**
     * Filled from the last successful store-stock response and read by StoreStockAdapter.
     */
    private List<StoreStock> storeStocks;
    /**
     * Kept so that back_iv can show the product results again without running a new search.
     */
    private ProductAdapter productAdapter;
    private StoreStockAdapter storeStockAdapter;
    /**
     * Appended to the fragment's base tag, so store-stock replies can be told apart from other
     * responses on the shared bus.
     */
    public final String outletsStockTag = "query_outlets_stock";

    public SearchStoreStockFragment() {
    }

    public static SearchStoreStockFragment newInstance() {
        SearchStoreStockFragment fragment = new SearchStoreStockFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The clothing layout is picked by industryIndex == 2. ProductAdapter.getView makes
        // the same check, so the row layouts always match this header layout.
        if (AppSettings.industryIndex == 2) {
            rootView = inflater.inflate(R.layout.dialog_store_stock_selector_clothing, container, false);
        } else {
            rootView = inflater.inflate(R.layout.dialog_store_stock_selector, container, false);
        }

        // Must come before any use of the bound fields below.
        ButterKnife.bind(this, rootView);

        // Needed so that the @Subscribe method onHttpRespond receives HTTP responses.
        registerBus();

        searchTimer = new Timer("timer-search");

        // searchFilter runs first, so shortcut keys are consumed before the 32-character length
        // limit is applied.
        inputEt.setFilters(new InputFilter[]{searchFilter, new InputFilter.LengthFilter(32)});

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercases the text and strips quotes and line breaks before escaping; for
                // example, typing Ab"c searches for abc.
                String keyword = s.toString().toLowerCase();
                if (inputEt.length() > 0) {
                    keyword = keyword.replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "");
                    keyword = StringUtils.escapeSpecialChars(keyword);

                    // Keeps the cursor at the end of the text after each change.
                    inputEt.setSelection(inputEt.length());
                }

                // An empty field clears the list at once instead of waiting for the timer.
                if (keyword.length() == 0) {
                    productList.setAdapter(null);
                }

                // This is the debounce: typing a, b and c quickly schedules three tasks, but each
                // cancels the one before, so only the search for abc runs, 500 ms after the c.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");

                if (inputEt.length() > 0) {
                    final String doKeyword = keyword;
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer's background thread, so the database query does
                            // not block the UI.
                            final List<SdkProduct> products = ProductDao.getInstance().searchProductsForSale(
                                    doKeyword, 0, 0, GlobalState.checkoutContext.sellMode);

                            // If the fragment is detached by the time the task fires, the results
                            // are dropped.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list and a fresh adapter are swapped together on the
                                        // UI thread, so the adapter never sees the list change
                                        // from another thread.
                                        sdkProducts = products;
                                        // A visible back icon means store-stock mode is showing,
                                        // so new results switch the header back to product
                                        // columns.
                                        if (backIv.getVisibility() == View.VISIBLE) {
                                            setHeaderMode(false);
                                        }
                                        productAdapter = new ProductAdapter();
                                        productList.setAdapter(productAdapter);
                                    }
                                });
                            }
                        }
                    }, 500);
                }
            }
        });

        inputEt.setFocusable(true);
        inputEt.setFocusableInTouchMode(true);
        inputEt.requestFocus();

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In store mode the list shows store rows, which cannot be added to the sale, so
                // clicks on them are ignored.
                BaseAdapter adapter = (BaseAdapter) productList.getAdapter();
                if (!(adapter instanceof ProductAdapter)) {
                    return;
                }

                LogUtil2.logError("chl", "   =====  product click !!!");
                // The position matches the index in sdkProducts because ProductAdapter shows the
                // list in order.
                SdkProduct sdkProduct = sdkProducts.get(position);
                Product product = new Product(sdkProduct, BigDecimal.ONE);

                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.handleProductClick(product, true);

                // Clearing the text also fires afterTextChanged, which cancels any pending search.
                productList.setAdapter(null);
                inputEt.setText("");
            }
        });

        // The store column follows the same flag that bindProduct uses for each row's store
        // button.
        if (AppSettings.enableCashierPrint) {
            storeTv.setVisibility(View.VISIBLE);
        } else {
            storeTv.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * true switches to store mode: store title, back icon and stock spacer shown, price and store
     * column hidden; false reverses each of these.
     */
    private void setHeaderMode(boolean store) {
        if (store) {
            barcodeAndName.setText(R.string.store);
            backIv.setVisibility(View.VISIBLE);
            priceTv.setVisibility(View.GONE);
            stockSpace.setVisibility(View.VISIBLE);
            storeTv.setVisibility(View.GONE);
        } else {
            barcodeAndName.setText(R.string.barcode_and_name);
            backIv.setVisibility(View.GONE);
            priceTv.setVisibility(View.VISIBLE);
            stockSpace.setVisibility(View.GONE);
            storeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * close leaves through the activity's back handling; clear empties and refocuses the field;
     * back returns to the product results kept in productAdapter.
     */
    @OnClick({R.id.close_ib, R.id.back_iv, R.id.clear_ib})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.clear_ib:
                inputEt.setText("");
                inputEt.requestFocus();
                break;
            case R.id.back_iv:
                setHeaderMode(false);
                productList.setAdapter(productAdapter);
                break;
        }
    }

    /**
     * Forwards "+", "=", "-" and space keys typed into the search field to the activity.
     */
    private InputFilter searchFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceStr = source.toString();
            if (sourceStr.equals("=") || sourceStr.equals("+") || sourceStr.equals("-") || sourceStr.equals(" ")) {
                if (sourceStr.equals("+") || sourceStr.equals("=")) {
                    getActivity().onKeyDown(KeyEvent.KEYCODE_NUMPAD_ADD, null);
                    return "";
                } else if (sourceStr.equals("-") && inputEt.length() == 0) {
                    getActivity().onKeyDown(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, null);
                    return "";
                } else if (sourceStr.equals(" ") && inputEt.length() == 0) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.goToPay();
                    return "";
                }
            }
            return source;
        }
    };

    public void queryStoreStock(long productUid) {
        String urlString = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/product/queryStockInBrotherStore");
        // Copies the shared extras into a new map, so adding productUid leaves ApiUrlConfig.extras
        // unchanged.
        Map<Object, Object> map = new HashMap<>(ApiUrlConfig.extras);
        map.put("productUid", productUid);
        String tag = this.tag + outletsStockTag;
        ApiRequest request = new ApiRequest(urlString, map, null, tag);
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy5s());
        PosApplication.getRequestQueue().add(request);
        // Registers the tag so that onHttpRespond accepts this request's reply.
        addHandlerTag(tag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        String respondTag = data.getTag();
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        if (data.isSuccess()) {
            if (respondTag.equals(this.tag + outletsStockTag)) {
                storeStocks = JsonUtils.parseList(data.getRaw(), "data", StoreStock.class);
                LogUtil2.logError("chl", " >>>>>>>>>storeStocks size ===  " + storeStocks.size());
                setHeaderMode(true);
                storeStockAdapter = new StoreStockAdapter();
                productList.setAdapter(storeStockAdapter);
            }
        } else {
            showToast(data.getAllErrorMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);

        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
    }

    /**
     * Shows one row per store with its name and stock; it reads storeStocks live, so it shows zero
     * rows until a response fills the list.
     */
    class StoreStockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return storeStocks == null ? 0 : storeStocks.size();
        }

        @Override
        public Object getItem(int position) {
            return storeStocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoreStockHolder holder;
            // Rows are recycled: a new row is inflated only when none is passed in, and its holder
            // is kept in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.adapter_store_stock, parent, false);
                holder = new StoreStockHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StoreStockHolder) convertView.getTag();
            }

            holder.bindStock(storeStocks.get(position));

            return convertView;
        }

        class StoreStockHolder {
            TextView storeNameTv;
            TextView storeStockTv;

            public StoreStockHolder(View view) {
                storeNameTv = (TextView) view.findViewById(R.id.store_name_tv);
                storeStockTv = (TextView) view.findViewById(R.id.store_stock_tv);
            }

            public void bindStock(StoreStock storeStock) {
                storeNameTv.setText(storeStock.getCompany());
                // The stock is shown through NumberUtil.formatNumber.
                storeStockTv.setText(NumberUtil.formatNumber(storeStock.getStock()));
            }
        }
    }

    /**
     * Shows the search results. It is recreated for each search, and getCount returns 0 while
     * sdkProducts is null.
     */
    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sdkProducts == null ? 0 : sdkProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProductHolder holder;
            if (convertView == null) {
                // Uses the same industryIndex check as onCreateView, so the rows match the header
                // layout.
                if (AppSettings.industryIndex == 2) {
                    convertView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.adapter_product_stock_clothing, parent, false);
                } else {
                    convertView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.adapter_product_stock, parent, false);
                }
                holder = new ProductHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductHolder) convertView.getTag();
            }

            holder.bindProduct(sdkProducts.get(position));

            // The listener is set again on every getView, because a recycled row still carries the
            // listener for its previous position.
            holder.storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // authority required to query stock in other stores
                    if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620859455L)) {
                        queryStoreStock(sdkProducts.get(position).getUid());
                    } else {
                        // Without the permission, a CashierAuthDialog asks for the same
                        // permission; only onVerified continues with the query, and cancelling
                        // does nothing.
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1369619075620859455L);
                        cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier sdkCashier) {
                                // Reads sdkProducts when the check is verified, using the captured
                                // position.
                                queryStoreStock(sdkProducts.get(position).getUid());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        cashierAuthDialog.showInFragment(SearchStoreStockFragment.this);
                    }
                }
            });

            return convertView;
        }

        class ProductHolder {
            TextView barcodeTv;
            TextView nameTv;
            TextView priceTv;
            TextView stockTv;
            ImageButton storeButton;

            TextView sizeTv;
            TextView colorTv;
            TextView goodsNumberTv;

            public ProductHolder(View view) {
                barcodeTv = (TextView) view.findViewById(R.id.barcode_tv);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                priceTv = (TextView) view.findViewById(R.id.price_tv);
                stockTv = (TextView) view.findViewById(R.id.stock_tv);
                storeButton = (ImageButton) view.findViewById(R.id.store_ib);

                // The clothing fields are looked up for both row layouts, and bindProduct sets
                // them every time, so both layouts must contain these ids.
                colorTv = (TextView) view.findViewById(R.id.color_tv);
                sizeTv = (TextView) view.findViewById(R.id.size_tv);
                goodsNumberTv = (TextView) view.findViewById(R.id.goods_number_tv);
            }

            public void bindProduct(SdkProduct sdkProduct) {
                barcodeTv.setText(sdkProduct.getBarcode());
                nameTv.setText(sdkProduct.getName());
                // Shows the currency symbol, a space, then the formatted sell price.
                priceTv.setText(Constants.currencySymbol + " " + NumberUtil.formatNumber(sdkProduct.getSellPrice()));
                stockTv.setText(NumberUtil.formatNumber(sdkProduct.getStock()));

                // attribute1 fills the color column, attribute2 the size column and attribute4 the
                // goods number column, each passed through getRealAttribute.
                colorTv.setText(SdkProduct.getRealAttribute(sdkProduct.getAttribute1()));
                sizeTv.setText(SdkProduct.getRealAttribute(sdkProduct.getAttribute2()));
                goodsNumberTv.setText(SdkProduct.getRealAttribute(sdkProduct.getAttribute4()));

                // The store button only shows when enableCashierPrint is on, matching the store
                // column in the header.
                if (AppSettings.enableCashierPrint) {
                    storeButton.setVisibility(View.VISIBLE);
                } else {
                    storeButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
