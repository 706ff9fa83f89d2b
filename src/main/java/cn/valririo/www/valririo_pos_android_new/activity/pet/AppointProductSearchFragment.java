/*
 * Lets the user pick an appointment item or a sale product by typing a barcode or name. Each text
 * change reruns a ProductDao query, stores the rows in sdkProducts and swaps in a new list
 * adapter, and the row click handler reads from that same list by position. A tapped row becomes a
 * Product priced at its sell price. If it has tags to choose, it first goes through
 * SelectProductTagFragment, and only then is it handed to the ProductSelectListener and the
 * activity's back handling runs. Close posts a ProductSelectedEvent with type 0 and no product on
 * the bus before going back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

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

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.SelectProductTagFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.SelectProductAdapter;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

/**
 * 预约项目搜索
 */
public class AppointProductSearchFragment extends BaseFragment {
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.title_tv)
    TextView titleTv;
    //条码及名称提示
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

    /**
     * Current query result; it is reassigned together with the adapter so click positions match
     * the rows on screen.
     */
    private List<SdkProduct> sdkProducts;
    private SelectProductAdapter adapter;
    /**
     * Optional; both result paths check it for null before calling, and still run the back
     * handling when it is absent.
     */
    private ProductSelectListener selectListener;
    /**
     * Value 1 searches appointable items through searchCanAppointed; any other value searches
     * products for sale in the checkout's sell mode. It stays 1 when no arguments were set.
     */
    private int searchType = 1;

    public AppointProductSearchFragment() {
    }

    /**
     * Keeps searchType in the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static AppointProductSearchFragment newInstance(int searchType) {
        AppointProductSearchFragment fragment = new AppointProductSearchFragment();
        Bundle args = new Bundle();
        args.putInt("searchType", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Held only in this instance's field, unlike searchType, which goes through the arguments.
     */
    public void setResultCallback(ProductSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_appointment_product_selector, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // Read after binding but before the watcher and the initial query, both of which branch on
        // it.
        if (getArguments() != null) {
            searchType = getArguments().getInt("searchType");
        }

        titleTv.setText(R.string.choose_project);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkProduct sdkProduct = sdkProducts.get(position);
                // While a recalculation is flagged, taps on rows are ignored entirely.
                if (SellingManager.recalculating) {
                    return;
                }

                // Built from the tapped row and BigDecimal.ONE; its amount is then set to the
                // row's sell price.
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                product.setAmount(sdkProduct.getSellPrice());
                // Products with tags to choose go through the tag picker first. A null result from
                // the picker forwards nothing and skips the back handling.
                if (product.tagHas2Select()) {
                    SelectProductTagFragment tagFragment = SelectProductTagFragment.newInstance(product);
                    tagFragment.setResultCallback(new SelectProductTagFragment.OnTagSelectListener() {
                        @Override
                        public void onTagSelected(Product product) {
                            if (product != null) {
                                if (selectListener != null) {
                                    selectListener.onProductSelected(product);
                                }
                                // This product is the picker's result, which shadows the one built
                                // above.
                                getActivity().onBackPressed();
                            }
                        }
                    });
                    ((BaseActivity) getActivity()).addFragment(tagFragment);
                } else {
                    if (selectListener != null) {
                        selectListener.onProductSelected(product);
                    }
                    getActivity().onBackPressed();
                }
            }
        });

        inputEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercases, drops quotes and line breaks, then escapes special chars; for
                // example "Cat's\n" becomes "cats" before escaping.
                String inputStr = s.toString().toLowerCase();
                String nameOrBarcode = inputStr.replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "");
                nameOrBarcode = StringUtils.escapeSpecialChars(nameOrBarcode);

                // Other search types pass 0, 0 and the current sell mode to the sale search.
                if (searchType == 1) {
                    sdkProducts = ProductDao.getInstance().searchCanAppointed(nameOrBarcode, false);
                } else {
                    sdkProducts = ProductDao.getInstance().searchProductsForSale(nameOrBarcode, 0, 0, GlobalState.checkoutContext.sellMode);
                }
                // A fresh adapter per keystroke. The clear button's setText("") also lands here
                // and reruns the query with an empty string.
                adapter = new SelectProductAdapter(sdkProducts);
                productList.setAdapter(adapter);
            }
        });

        inputEt.setFocusable(true);
        inputEt.setFocusableInTouchMode(true);
        // Focus goes to the input so typing can start at once; onDestroyView hides the keyboard
        // again.
        inputEt.requestFocus();

        // The hint text depends on whether full-feature mode is on.
        barcodeAndName.setText(getString(GlobalState.isFullFeatureMode() ? R.string.barcode_goodsnumber_and_name : R.string.barcode_and_name));

        // Only the appointable search preloads a list, querying " " with true. For other types no
        // query runs until the user types, and the adapter gets whatever sdkProducts holds.
        if (searchType == 1) {
            sdkProducts = ProductDao.getInstance().searchCanAppointed(" ", true);
        }
        adapter = new SelectProductAdapter(sdkProducts);
        productList.setAdapter(adapter);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Runs before unbind, while inputEt is still bound; ButterKnife.unbind nulls it
        // afterwards.
        KeyboardUtil.hideKeyboard(inputEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Also wired by the generated ViewBinder; the view id picks the action.
     */
    @OnClick({R.id.clear_ib, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                ProductSelectedEvent selectedEvent1 = new ProductSelectedEvent();
                selectedEvent1.setType(0);
                selectedEvent1.setProduct(null);
                BusProvider.getInstance().post(selectedEvent1);
                getActivity().onBackPressed();
                break;
            case R.id.clear_ib:
                inputEt.setText("");
                break;
        }
    }

    /**
     * Receives the chosen product on both paths, with or without tag selection.
     */
    public interface ProductSelectListener {
        void onProductSelected(Product product);
    }
}
