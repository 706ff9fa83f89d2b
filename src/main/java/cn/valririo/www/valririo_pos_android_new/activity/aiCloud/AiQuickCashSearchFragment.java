/*
 * Product search panel that lets the user mark products by barcode and hands the marked barcodes
 * back. onCreateView seeds selectedBarcodes from the "sdkProducts" argument, then each edit of the
 * keyword field is filtered and passed to searchProducts, which replaces sdkProducts and installs
 * a new adapter and row click listener. A row tap toggles that row's barcode in selectedBarcodes
 * and redraws the list, and every row picks its selected or add icon from that list. The back key,
 * back text, close icon and content area all call returnSelection, which delivers the barcodes
 * with RESULT_OK and pops the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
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
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * AI商品搜索
 */

public class AiQuickCashSearchFragment extends BaseFragment {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;

    private LayoutInflater inflater;
    private List<SdkProduct> argProducts;
    /**
     * Holds barcodes, not product ids, even though returnSelection sends it under the
     * "selectedIds" key.
     */
    private ArrayList<String> selectedBarcodes = new ArrayList<>();
    /**
     * Current search results; they stay null until the first search, and both the adapter and the
     * row click listener index into them by position.
     */
    List<SdkProduct> sdkProducts;
    SearchResultAdapter resultAdapter;

    public AiQuickCashSearchFragment() {
        animType = 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ai_quick_cash_search, container, false);
        ButterKnife.bind(this, rootView);

        registerBus();

        // getArguments must be non-null here; a missing "sdkProducts" key yields null, which the
        // check below handles.
        argProducts = (List<SdkProduct>) getArguments().getSerializable("sdkProducts");

        // A null or empty argument list leaves the selection empty.
        if (argProducts != null && argProducts.size() > 0) {
            for (SdkProduct product : argProducts) {
                selectedBarcodes.add(product.getBarcode());
            }
            LogUtil2.printLong("selectedIdssss......" + selectedBarcodes);
        }
        // Kept so the adapter's getView can inflate rows long after onCreateView returns.
        this.inflater = inflater;

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 过滤搜索词
                String keyword = keywordEt.getText().toString()
                        .trim()
                        .replace("'", "")
                        .replace("\"", "")
                        .replace("\n", "")
                        .replace("\r", "");
                // When isValidString rejects the keyword, no search runs and the list keeps the
                // previous results and adapter.
                if (StringUtils.isValidString(keyword)) {
                    searchProducts(keyword);
                }

            }
        });

        // Focus comes first so the keyboard that opens next types into the keyword field.
        keywordEt.requestFocus();
        KeyboardUtil.showKeyboard(keywordEt);

        return rootView;
    }

    /**
     * 搜索商品
     */
    public void searchProducts(String keyword) {
        LogUtil2.printLong("searchKeywords keyword = " + keyword);

        // Each call replaces the whole result list; the keyword is escaped first, and 0, 20 and
        // the current sell mode are passed through to the query.
        sdkProducts = ProductDao.getInstance().searchProductsForSale(StringUtils.escapeSpecialChars(keyword), 0, 20, GlobalState.checkoutContext.sellMode);
        // Every search installs a new adapter instead of updating the old one; the click listener
        // below is set again each time, but it reads the sdkProducts and resultAdapter fields, so
        // it always sees the latest search.
        resultAdapter = new SearchResultAdapter();
        listview.setAdapter(resultAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sdkProducts, the same list the adapter draws, so the tapped row
                // and the barcode match.
                String barcode = sdkProducts.get(position).getBarcode();

                // Toggle: with [A] selected, tapping A leaves [] and tapping B then gives [B].
                if (selectedBarcodes.contains(barcode)) {
                    selectedBarcodes.remove(barcode);
                } else {
                    selectedBarcodes.add(barcode);
                }

                // Redraws the rows so each icon shows the new selection.
                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null, so nothing may touch keywordEt or listview once
        // the view is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnSelection();
                break;
            default:
                break;
        }

        return true;
    }


    @OnClick({R.id.back_tv, R.id.clear_ib, R.id.close_iv, R.id.content_rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
            case R.id.close_iv:
            case R.id.content_rl:
                returnSelection();
                break;
            // setText fires the TextWatcher, which searches only if isValidString accepts the
            // emptied text.
            case R.id.clear_ib:
                keywordEt.setText("");
                break;
            default:
                break;
        }
    }


    private void returnSelection() {
        // The keyboard is hidden before the fragment leaves, since it was opened on keywordEt.
        KeyboardUtil.hideKeyboard(keywordEt);

        Intent i = new Intent();
        Bundle b = new Bundle();
        // The whole selection, including barcodes that were seeded from the arguments, goes back
        // under "selectedIds".
        b.putStringArrayList("selectedIds", selectedBarcodes);
        i.putExtras(b);
        // The result is delivered before onBackPressed pops the fragment.
        deliverResult(Activity.RESULT_OK, i);
        getActivity().onBackPressed();
    }

    /**
     * 搜索结果
     */
    private class SearchResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // searchProducts sets sdkProducts before it attaches this adapter, so the list is
            // non-null whenever the adapter is used.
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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.aicloud_adapter_qucik_cash_search_item, parent, false);
            }

            // The tag holds the holder from an earlier use of this row view, or null on a fresh
            // inflate.
            ResultViewHolder viewHolder = (ResultViewHolder) convertView.getTag();

            if (viewHolder == null) {
                viewHolder = new ResultViewHolder();
            }

            SdkProduct sdkProduct = sdkProducts.get(position);
            // Rebinds only when the holder shows a different product object, compared by identity;
            // a recycled row showing another product gets its views and text set again, while the
            // same product skips that work.
            if (viewHolder.product == null || viewHolder.product != sdkProduct) {
                viewHolder.bindViews(convertView);
                viewHolder.bindData(position, sdkProduct);
                convertView.setTag(viewHolder);
            }

            // The icon is set on every call, not only on rebind, because a tap can change the
            // selection without changing the row's product.
            if (selectedBarcodes.contains(sdkProduct.getBarcode())) {
                viewHolder.selectedIv.setImageResource(R.drawable.aicloud_quick_cash_selected);
            } else {
                viewHolder.selectedIv.setImageResource(R.drawable.aicloud_quick_cash_add);
            }


            return convertView;
        }

        /**
         * Caches one row's child views and the product they currently display, so getView can skip
         * rebinding.
         */
        private class ResultViewHolder {
            private TextView nameTv;
            private TextView barcodeTv;
            private TextView priceTv;
            private ImageView selectedIv;
            private SdkProduct product;

            public void bindViews(View itemView) {
                nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                barcodeTv = (TextView) itemView.findViewById(R.id.barcode_tv);
                priceTv = (TextView) itemView.findViewById(R.id.price_tv);
                selectedIv = (ImageView) itemView.findViewById(R.id.selected_iv);
            }

            public void bindData(int position, SdkProduct sdkProduct) {
                this.product = sdkProduct;
                nameTv.setText(sdkProduct.getName());
                barcodeTv.setText(sdkProduct.getBarcode());
                // The price is shown as the currency symbol followed by the sell price formatted
                // by NumberUtil.
                priceTv.setText(Constants.currencySymbol + NumberUtil.formatDecimal(sdkProduct.getSellPrice()));
            }

        }
    }

}
