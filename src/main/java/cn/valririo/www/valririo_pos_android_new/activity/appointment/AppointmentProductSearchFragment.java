/*
 * Lets the user pick an appointable product by typing a barcode or name, and hands the chosen item
 * to the caller's listener. onCreateView inflates and binds the view and loads an initial list
 * from ProductDao. Each text change re-queries and replaces both sdkProducts and the adapter, so a
 * list position always indexes sdkProducts. A product that needs a tag choice detours through
 * SelectProductTagFragment before it is delivered. Delivering a product or pressing close ends
 * with the activity's onBackPressed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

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
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.main.SelectProductAdapter;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

public class AppointmentProductSearchFragment extends BaseFragment {

    @Bind(R.id.root_rl)
    LinearLayout rootRl;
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
     * Replaced together with sdkProducts on every search; because the adapter is built from that
     * same list, a clicked position indexes it directly.
     */
    private SelectProductAdapter productAdapter;
    private List<SdkProduct> sdkProducts;

    /**
     * Set through setResultCallback; receives each picked Product.
     */
    private OnProductSelectListener productSelectListener;

    public static AppointmentProductSearchFragment newInstance() {
        return new AppointmentProductSearchFragment();
    }

    public void setResultCallback(OnProductSelectListener productSelectListener) {
        this.productSelectListener = productSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_appointment_product_selector, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkProduct sdkProduct = sdkProducts.get(position);
                // A click that comes while SellingManager.recalculating is set is dropped, and the
                // fragment stays open.
                if (SellingManager.recalculating) {
                    return;
                }


                // The picked SdkProduct is wrapped in a Product with quantity BigDecimal.ONE.
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                // When tagHas2Select is true, the result is deferred. The tag fragment is added on
                // top, and only a non-null product from its callback is forwarded. That callback
                // then calls onBackPressed, and the tag fragment issues its own after the callback
                // returns.
                if (product.tagHas2Select()) {
                    SelectProductTagFragment fragment = SelectProductTagFragment.newInstance(product);
                    fragment.setResultCallback(new SelectProductTagFragment.OnTagSelectListener() {
                        @Override
                        public void onTagSelected(Product product) {
                            if (product != null) {
                                productSelectListener.onProductSelected(product);
                                getActivity().onBackPressed();
                            }
                        }
                    });
                    ((BaseActivity) getActivity()).addFragment(fragment);
                } else {
                    if (productSelectListener != null) {
                        productSelectListener.onProductSelected(product);
                    }

                    // The fragment is closed even when no listener was set.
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
                // Keywords are lowercased, stripped of single and double quotes and line breaks,
                // then passed through StringUtils.escapeSpecialChars. For example, typing Tea's
                // becomes teas before escaping.
                String keywords = StringUtils.escapeSpecialChars(s.toString().toLowerCase().replace("\'", "").replace("\"", "").replace("\n", "").replace("\r", ""));
                // Every edit runs a fresh DAO query inside the text callback and builds a new
                // adapter, rather than filtering the old one.
                sdkProducts = ProductDao.getInstance().searchCanAppointed(keywords, false);
                productAdapter = new SelectProductAdapter(sdkProducts);
                productList.setAdapter(productAdapter);
            }
        });
        // Makes the search box focusable and gives it focus, so typing goes straight into it.
        inputEt.setFocusable(true);
        inputEt.setFocusableInTouchMode(true);
        inputEt.requestFocus();
        // The header label switches between two strings depending on
        // GlobalState.isFullFeatureMode.
        barcodeAndName.setText(getString(GlobalState.isFullFeatureMode() ? R.string.barcode_goodsnumber_and_name : R.string.barcode_and_name));
        // The initial list is queried with a single-space keyword and true as the second argument,
        // unlike the false used for typed searches.
        sdkProducts = ProductDao.getInstance().searchCanAppointed(" ", true);
        productAdapter = new SelectProductAdapter(sdkProducts);
        productList.setAdapter(productAdapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden first, because ButterKnife.unbind below sets inputEt to null.
        KeyboardUtil.hideKeyboard(inputEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.clear_ib, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_ib:
                // Setting empty text fires afterTextChanged, which re-queries with an empty
                // keyword and replaces the list.
                inputEt.setText("");
                break;
            case R.id.close_ib:
                // Closing without a pick does not call the listener. Instead it posts a type 0
                // ProductSelectedEvent with a null product on the bus, then calls onBackPressed.
                ProductSelectedEvent productSelectedEvent = new ProductSelectedEvent();
                productSelectedEvent.setType(0);
                productSelectedEvent.setProduct(null);
                BusProvider.getInstance().post(productSelectedEvent);

                getActivity().onBackPressed();
                break;
        }
    }


    public interface OnProductSelectListener {
        void onProductSelected(Product product);
    }
}
