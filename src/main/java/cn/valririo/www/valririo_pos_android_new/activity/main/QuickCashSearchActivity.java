/*
 * Lets the user search products by keyword and tick any number of them, and returns the ticked
 * barcodes to the caller. The selection is a list of barcodes seeded from the products passed in
 * under "sdkProducts", so it survives new searches and is shared by the row-click toggle and the
 * adapter that draws the tick icons. Each edit of the keyword box runs a fresh database search and
 * rebuilds the list. Leaving by the close area, the empty left area or the back key always ends
 * with RESULT_OK and the barcodes under "selectedIds".
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick cash product search activity.
 * <p>
 * Provides keyword-based product search with multi-select support and
 * returns the selected barcodes as the activity result.
 */
public class QuickCashSearchActivity extends BaseActivity {

    // region Fields

    @Bind(R.id.close_ll)
    LinearLayout closeLl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.left_empty_ll)
    LinearLayout leftEmptyLl;
    @Bind(R.id.root_rl)
    RelativeLayout rootRl;

    /**
     * Current search results; replaced on each search and read by the adapter and the item-click
     * listener at the moment they run.
     */
    List<SdkProduct> sdkProducts;

    private LayoutInflater inflater;
    /**
     * Selected barcodes in the order they were added; products that share a barcode share one
     * selected state.
     */
    private ArrayList<String> selectedBarcodes = new ArrayList<>();

    SearchResultAdapter resultAdapter;
    private ArrayList<SdkProduct> preselectedProducts;

    // endregion

    // region Activity Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quick_cash_search);
        ButterKnife.bind(this);

        Bundle b = getIntent().getExtras();
        // Unchecked cast of the extra; when it is missing or empty the selection starts empty.
        preselectedProducts = (ArrayList<SdkProduct>) b.get("sdkProducts");
        if (preselectedProducts != null && preselectedProducts.size() > 0) {
            for (SdkProduct product : preselectedProducts) {
                selectedBarcodes.add(product.getBarcode());
            }

            LogUtil2.printLong("selectedIdssss......" + selectedBarcodes);
        }

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims surrounding whitespace, then removes every single quote, double quote,
                // newline and carriage return, e.g. " it's\n" becomes "its". When the cleaned text
                // fails isValidString no search runs and the list keeps its previous results.
                String keyword = keywordEt.getText().toString().trim().replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "");
                if (StringUtils.isValidString(keyword)) {
                    searchProducts(keyword);
                }
            }
        });

        keywordEt.requestFocus();
    }

    // endregion

    // region Search Logic

    public void searchProducts(String keyword) {
        LogUtil2.printLong("searchKeywords keyword = " + keyword);

        // The returned list replaces sdkProducts, and a new adapter and a new click listener are
        // installed after every search.
        sdkProducts = ProductDao.getInstance().searchProductsForSale(StringUtils.escapeSpecialChars(keyword), 0, 20, GlobalState.checkoutContext.sellMode);

        resultAdapter = new SearchResultAdapter();
        listview.setAdapter(resultAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list shown now. The String overload of remove takes the
                // barcode out by value, so one tap deselects and the next tap re-adds it at the
                // end.
                String selectId = sdkProducts.get(position).getBarcode();
                if (selectedBarcodes.contains(selectId)) {
                    selectedBarcodes.remove(selectId);
                } else {
                    selectedBarcodes.add(selectId);
                }

                // Redraws rows so that getView repaints the tick icons from selectedBarcodes.
                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    // endregion

    // region Input Events

    @OnClick({R.id.clear_ib, R.id.close_ll, R.id.left_empty_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.clear_ib:
                // Clearing the text fires afterTextChanged with an empty keyword.
                keywordEt.setText("");
                break;
            case R.id.close_ll:
            // Both areas end the screen the same way as the back key and return the selection.
            case R.id.left_empty_ll:
                finishWithResult();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                break;
            default:
                break;
        }

        // Every key-down is reported as handled, so the system's own back handling never runs and
        // back returns the selection instead of cancelling.
        return true;
    }

    // endregion

    // region Lifecycle Helpers

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    private void finishWithResult() {
        // The keyboard is hidden before the screen closes. The result is RESULT_OK even when
        // nothing changed, and it still holds the preselected barcodes unless they were tapped
        // off.
        KeyboardUtil.hideKeyboard(keywordEt);

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedIds", selectedBarcodes);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);

        finish();
    }

    // endregion

    // region Inner Classes

    private class SearchResultAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view is inflated only when no convertView is offered, and
            // the holder rides on the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_no_barcode_search_item, parent, false);
            }

            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2();
            }

            SdkProduct sdkProduct = sdkProducts.get(position);

            // Texts are refilled only when the recycled row last showed a different product
            // object, compared by reference. The tick icon below is set on every call because the
            // selection can change while the product stays the same.
            if (holder.product == null || holder.product != sdkProduct) {
                holder.bindViews(convertView);
                holder.fillData(position, sdkProduct);

                convertView.setTag(holder);
            }

            String barcode = sdkProduct.getBarcode();
            if (selectedBarcodes.contains(barcode)) {
                holder.selectedIv.setImageResource(R.drawable.quick_cash_select);
            } else {
                holder.selectedIv.setImageResource(R.drawable.quick_cash_unselect);
            }

            return convertView;
        }

        private class ViewHolder2 {
            private TextView nameTv;
            private TextView priceTv;
            private ImageView selectedIv;
            private TextView barcodeTv;
            private SdkProduct product;

            public void bindViews(View view) {
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                barcodeTv = (TextView) view.findViewById(R.id.barcode_tv);
                priceTv = (TextView) view.findViewById(R.id.price_tv);
                selectedIv = (ImageView) view.findViewById(R.id.selected_iv);
            }

            public void fillData(int position, SdkProduct sdkProduct) {
                product = sdkProduct;
                nameTv.setText(sdkProduct.getName());
                barcodeTv.setText(sdkProduct.getBarcode());
                // The price is Constants.currencySymbol followed by the sell price as NumberUtil
                // formats it.
                priceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(sdkProduct.getSellPrice()));
            }
        }
    }

    // endregion
}
