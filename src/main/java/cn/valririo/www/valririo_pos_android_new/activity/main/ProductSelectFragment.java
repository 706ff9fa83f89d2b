/*
 * Shows a searchable list of candidate products for a scanned barcode or typed name, and lets the
 * user pick one. The factory methods pack type, barcode, the product list and a stock-check flag
 * into the arguments. onCreateView reads them back and copies the list into filteredProducts. It
 * then wires a text watcher that rebuilds that list and an item click handler that indexes it. A
 * pick that passes the sale and stock checks pops the dialog and posts a ProductSelectedEvent.
 * Closing posts the same event with a null product.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索弹窗页面
 */

public class ProductSelectFragment extends BaseFragment {

    /**
     * 1002 labels the header value as a product name; any other value labels it as a barcode.
     */
    private int type;
    private String barcode;
    /**
     * Full candidate list from the arguments. It is never changed, and each filter pass rebuilds
     * filteredProducts from it.
     */
    private List<SdkProduct> sdkProducts;

    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.barcode_and_name)
    TextView barcodeAndName;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.product_list)
    ListView productList;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    private SelectProductAdapter productAdapter;

    /**
     * Rows currently shown. Click positions index into this list, so it must stay the list the
     * current adapter was built from.
     */
    private List<SdkProduct> filteredProducts;
    /**
     * When false, a product without stock skips the out-of-stock branch and is added like any
     * other.
     */
    private boolean checkStock = true;

    public ProductSelectFragment() {
        animType = 1;
    }

    /**
     * Stock checking is on for this factory.
     */
    public static ProductSelectFragment newInstance(int type, String barcode, List<SdkProduct> sdkProducts) {
        return newInstanceWithStockCheck(type, barcode, sdkProducts, true);
    }

    public static ProductSelectFragment newInstanceWithStockCheck(int type, String barcode, List<SdkProduct> sdkProducts, boolean checkStock) {
        ProductSelectFragment fragment = new ProductSelectFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("barcode", barcode);
        // The cast requires a Serializable list implementation such as ArrayList; any other list
        // throws ClassCastException here.
        args.putSerializable("sdkProducts", (Serializable) sdkProducts);
        args.putBoolean("checkStock", checkStock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_product_selector, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        Bundle args = getArguments();
        barcode = args.getString("barcode");
        sdkProducts = (List<SdkProduct>) args.getSerializable("sdkProducts");
        type = args.getInt("type");
        // Defaults to true, matching newInstance, when the argument is absent.
        checkStock = args.getBoolean("checkStock", true);

        // A copy rather than an alias: filtering clears filteredProducts, and sharing the list
        // would wipe sdkProducts as well.
        filteredProducts = new ArrayList<>(sdkProducts.size());
        filteredProducts.addAll(sdkProducts);

        if (type == 1002) {
            barcodeTv.setText(ViewUtils.getString(R.string.product_name) + ": " + barcode);
        } else {
            barcodeTv.setText(ViewUtils.getString(R.string.barcode) + ": " + barcode);
        }

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from an adapter built over filteredProducts, so it is a valid
                // index into that list.
                SdkProduct sp = filteredProducts.get(position);
                // While checkout reports the master sale blocked, taps are ignored and the dialog
                // stays open.
                if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                    return;
                }

                //库存不足，禁止加入到购物车
                if (!GlobalState.checkoutContext.hasStock(sp, sp.getSellMiniQty()) && checkStock) {
                    //称重勾选判断
                    List<SyncCate> cates = CateDao.getInstance().queryCates("productUid=?", new String[]{sp.getUid() + ""});
                    // An out-of-stock product whose first category is marked weighing closes this
                    // dialog and opens its detail page with quantity one instead.
                    if (ListUtil.isNotEmpty(cates) && cates.get(0).getIsWeighing() == 1) {
                        getActivity().onBackPressed();
                        ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(new Product(sp, BigDecimal.ONE), -1);
                        productDetailFragment.setComboType(0);
                        ((BaseActivity) getActivity()).addFragment(productDetailFragment);
                        return;
                    }

                    // Stays true outside MainActivity, so the stock toast appears only when
                    // MainActivity's deduction returns false.
                    boolean caseSuccess = true;

                    if (getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        Product product = new Product(sp, BigDecimal.ONE);
                        caseSuccess = mainActivity.deductFromCaseProduct(product, -1, BigDecimal.ONE);
                    }

                    if (!caseSuccess) {
                        showToastRes(R.string.stock_not_enough);
                    }
                    // On this out-of-stock path the dialog stays open whether or not the deduction
                    // succeeded.
                    return;
                } else {
                    // The dialog is popped before the event is posted. The product is sent at its
                    // minimum sell quantity, so a sellMiniQty of 2 is sent as quantity 2.
                    getActivity().onBackPressed();
                    Product product = new Product(sp, sp.getSellMiniQty());
                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(0);
                    event.setProduct(product);
                    BusProvider.getInstance().post(event);
                }
            }
        });
        productAdapter = new SelectProductAdapter(filteredProducts);
        productList.setAdapter(productAdapter);

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is lower-cased, and so are barcode, name and pinyin, so matching
                // ignores case. For example, "ab" matches a barcode "12AB34".
                String keyword = s.toString().toLowerCase();
                filteredProducts.clear();
                // An empty keyword restores the full list.
                if (keyword.length() == 0) {
                    filteredProducts.addAll(sdkProducts);
                } else {
                    for (SdkProduct product : sdkProducts) {
                        // Pinyin is tested only when StringUtils accepts it as a valid string.
                        if (product.getBarcode().toLowerCase().contains(keyword) || product.getName().toLowerCase().contains(keyword) || (StringUtils.isValidString(product.getPinyin()) &&
                                product.getPinyin().toLowerCase().contains(keyword))) {
                            filteredProducts.add(product);
                        }
                    }
                }

                // A fresh adapter is set after every change instead of notifying the old one.
                productAdapter = new SelectProductAdapter(filteredProducts);
                productList.setAdapter(productAdapter);
            }
        });

        focusProductList();

        barcodeAndName.setText(getString(GlobalState.isFullFeatureMode() ? R.string.barcode_goodsnumber_and_name : R.string.barcode_and_name));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Runs while inputEt is still bound; ButterKnife.unbind below sets it to null.
        KeyboardUtil.hideKeyboard(inputEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_ib, R.id.clear_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                // A null product tells subscribers that nothing was chosen. QrCodeFragment re-arms
                // its scanner on any ProductSelectedEvent, including this one.
                ProductSelectedEvent event = new ProductSelectedEvent();
                event.setType(0);
                event.setProduct(null);
                BusProvider.getInstance().post(event);
                getActivity().onBackPressed();
                break;
            case R.id.clear_ib:
                // Clearing the text fires afterTextChanged, which restores the full list.
                inputEt.setText("");
                break;
        }
    }

    private void focusProductList() {
        // Posted so that focus is requested after the list has been laid out. The isResumed check
        // skips it if the fragment left the resumed state in the meantime.
        productList.post(new Runnable() {
            @Override
            public void run() {
                if (!ProductSelectFragment.this.isResumed)
                    return;
                productList.requestFocusFromTouch();
                productList.setSelection(0);
            }
        });
    }
}
