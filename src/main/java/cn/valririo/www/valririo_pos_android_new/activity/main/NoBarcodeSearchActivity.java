/*
 * Lets the user pick products that have no barcode to scan by searching for them by keyword and
 * ticking them in a list, then hands the chosen barcodes back to the caller. Barcodes already
 * chosen arrive in the launching intent and seed selectedBarcodes. Each text change runs
 * searchProducts, which swaps in a fresh ProductAdapter over the results, and each row tap toggles
 * that row's barcode. The adapter reads sdkProducts and selectedBarcodes live, so
 * notifyDataSetChanged is enough to redraw the ticks. Every close path goes through
 * finishWithSelection, which returns the whole barcode list.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.db.ProductManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

public class NoBarcodeSearchActivity extends BaseActivity {

    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.close_ll)
    LinearLayout closeLl;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.left_empty_ll)
    LinearLayout leftEmptyLl;
    /**
     * Current search results, replaced on every search. The adapter and the item click listener
     * both read this field rather than a copy, so they always see the latest list.
     */
    List<SdkProduct> sdkProducts;
    ProductAdapter adapter;
    private LayoutInflater inflater;
    private ArrayList<SdkProduct> selectedProducts;
    /**
     * Barcodes of the ticked products, in tick order. It is the only record of the selection and
     * is what finishWithSelection returns; duplicates in the incoming products stay duplicated
     * here.
     */
    private ArrayList<String> selectedBarcodes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_barcode_search);
        ButterKnife.bind(this);
        // Expects the launching intent to carry extras with an "sdkProducts" list; a null or empty
        // list simply starts with nothing selected.
        selectedProducts = (ArrayList<SdkProduct>) getIntent().getExtras().get("sdkProducts");
        if (selectedProducts != null && selectedProducts.size() > 0) {
            for (SdkProduct sdkProduct : selectedProducts) {
                selectedBarcodes.add(sdkProduct.getBarcode());
            }
            LogUtil2.debug("selectedIdssss......" + selectedBarcodes);
        }


        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // strip quotes and line breaks before searching
                String keyword = keywordEt.getText().toString().trim().replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "");
                // For example, typing "ab" followed by a newline is searched as ab. An empty
                // result does not search, so clearing the field keeps the previous results on
                // screen.
                if (StringUtils.isNotEmpty(keyword))
                    searchProducts(keyword);
            }
        });
        keywordEt.requestFocus();
    }

    public void searchProducts(String keyword) {
        LogUtil2.debug("searchKeywords keyword = " + keyword);
        // The keyword goes through StringUtils.toSearchKeyword first. The query also takes the
        // checkout's current sell mode, so results depend on that global state at search time.
        sdkProducts = ProductManager.getInstance().searchProducts(StringUtils.toSearchKeyword(keyword), 0, 20, GlobalState.checkoutContext.sellMode);
        // A new adapter per search resets the list to the top. Row ticks come from
        // selectedBarcodes, so earlier selections survive across searches.
        adapter = new ProductAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String barcode = sdkProducts.get(i).getBarcode();
                // Toggle rule: remove drops only the first occurrence of the barcode, so a barcode
                // listed twice needs two taps to clear. Position i indexes sdkProducts, which
                // matches the adapter because both read the same field.
                if (selectedBarcodes.contains(barcode)) {
                    selectedBarcodes.remove(barcode);
                } else {
                    selectedBarcodes.add(barcode);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Close and the left empty area both end the screen and return the selection. The clear button
     * only empties the field, and because an empty keyword skips searching, the list stays as it
     * was.
     */
    @OnClick({R.id.close_ll, R.id.left_empty_ll, R.id.clear_ib})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_ll:
                finishWithSelection();
                break;
            case R.id.clear_ib:
                keywordEt.setText("");
                break;
            case R.id.left_empty_ll:
                finishWithSelection();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Code 4 finishes with the selection. This method returns true for this key and every
        // other one, so no key reaches the default key handling.
        if (keyCode == 4) {
            finishWithSelection();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    /**
     * Hides the keyboard before leaving, packs selectedBarcodes under "selectedIds" and sets
     * result code -1 with it. Items that came in the original intent but were unticked are absent
     * from the result.
     */
    private void finishWithSelection() {
        KeyboardUtil.hideKeyboard(keywordEt);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedIds", selectedBarcodes);
        intent.putExtras(bundle);
        setResult(-1, intent);
        finish();
    }

    /**
     * Rows reuse convertView, and each row's holder is stored as the view's tag.
     */
    private class ProductAdapter extends BaseAdapter {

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
            // The id is just the position, so ids do not stay stable across searches.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.adapter_no_barcode_search_item, parent, false);
            }
            ProductViewHolder productViewHolder = (ProductViewHolder) convertView.getTag();
            if (null == productViewHolder) {
                productViewHolder = new ProductViewHolder();
            }
            SdkProduct product = sdkProducts.get(position);
            // Text is rebound only when the recycled row shows a different product object,
            // compared by reference. The tick icon below is set on every call because the
            // selection can change while the product stays the same.
            if (productViewHolder.product == null || productViewHolder.product != product) {
                productViewHolder.bindViews(convertView);
                productViewHolder.bindProduct(position, product);
                convertView.setTag(productViewHolder);
            }
            if (selectedBarcodes.contains(product.getBarcode())) {
                productViewHolder.selectedIv.setImageResource(R.drawable.no_barcode_sected);
            } else {
                productViewHolder.selectedIv.setImageResource(R.drawable.no_barcode_unsected);
            }
            return convertView;
        }

        private class ProductViewHolder {
            private SdkProduct product;
            private TextView nameTv;
            private TextView barcodeTv;
            private TextView priceTv;
            private ImageView selectedIv;


            public void bindViews(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                barcodeTv = (TextView) convertView.findViewById(R.id.barcode_tv);
                priceTv = (TextView) convertView.findViewById(R.id.price_tv);
                selectedIv = (ImageView) convertView.findViewById(R.id.selected_iv);
            }

            public void bindProduct(int position, SdkProduct sdkProduct) {
                product = sdkProduct;
                nameTv.setText(product.getName());
                barcodeTv.setText(product.getBarcode());
                // The price text is the configured currency symbol followed by NumberUtil's
                // formatting of the sell price.
                priceTv.setText(Constants.currencySymbol + NumberUtil.format(product.getSellPrice()));
            }
        }
    }
}
