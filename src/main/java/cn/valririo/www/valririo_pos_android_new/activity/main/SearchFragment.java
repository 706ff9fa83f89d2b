/*
 * Product search panel for the sales screen: a keyword field fed by an on-screen keypad or the
 * system keyboard, and a list of matching products from a database cursor. Key presses go to a
 * KeywordSearchHelper, which calls back through onSearchResult with the keyword and a cursor. The
 * fragment owns that cursor in searchCursor and closes it before taking the next one and in
 * onDestroyView. Picking a row, or a search with exactly one match, turns the row id into a
 * Product, which goes to MainActivity or, in deposit mode, onto the event bus.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.Constants;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SearchEvent;
import cn.valririo.www.otto.WholesaleRetailSwitchEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

/**
 * 收银页-商品搜索fragment
 */
public class SearchFragment extends BaseFragment {
    /**
     * Stores mType under "depositType"; onCreateView reads it back with default 0, and only 1 or 2
     * switch on deposit mode. For example, newInstance(2) gives isDepositMode true, and 2 is set
     * as the type of every SearchEvent the fragment posts.
     */
    public static SearchFragment newInstance(int mType) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("depositType", mType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.camera_ib)
    ImageButton cameraIb;
    @Bind(R.id.camera_dv)
    View cameraDv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.search_list)
    ListView searchList;

    @Bind(R.id.num_del)
    ImageButton numDel;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.system_keyboard_btn)
    Button systemKeyboardBtn;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.goods_number_tv)
    TextView goodsNumberTv;
    @Bind(R.id.search_ib)
    ImageButton searchIb;


    /**
     * Used to look up a product by uid on row taps and detail taps, and to read a Product from the
     * current cursor row when binding.
     */
    private ProductDao productManager = ProductDao.getInstance();

    /**
     * Cursor behind the current result list; it is closed only in clearSearchResults, before a new
     * result is stored and when the view is destroyed.
     */
    private Cursor searchCursor;
    private SearchAdapter searchAdapter;
    //是否是储值会员模式
    private boolean isDepositMode = false;
    /**
     * The depositType argument, 0 when absent; it is sent with posted SearchEvents and to the QR
     * code screen in deposit mode.
     */
    private int mType;

    /**
     * Created in onCreateView before it returns; the long-click, item-click and onClick handlers
     * read it at event time, so it must be set before any of them can fire.
     */
    private KeywordSearchHelper searchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_search, container, false);
        // Binding comes first because every following line in this method uses the bound views.
        ButterKnife.bind(this, rootView);

        registerBus();
        if (getArguments() != null) {
            mType = getArguments().getInt("depositType", 0);
            // Deposit mode (type 1 or 2) dims the whole content area and gives the search bar a
            // white background with equal side margins; the margins are changed on the existing
            // params object.
            if (mType == 1 || mType == 2) {
                isDepositMode = true;
                contentLl.setBackgroundResource(R.color.dim_bg);

                searchLl.setBackgroundResource(R.color.white);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchLl.getLayoutParams();
                int margin = getDimen(R.dimen.customer_deposit_search_margin);
                params.setMargins(margin, 0, margin, 0);
            }
        }

        // The camera button and cameraDv are shown together only when logging is off and a camera
        // is available; otherwise both are GONE, so one never appears without the other.
        if (!Defaults.enableLogging && KeyboardUtil.isCameraAvailable()) {
            cameraIb.setVisibility(View.VISIBLE);
            cameraDv.setVisibility(View.VISIBLE);
        } else {
            cameraIb.setVisibility(View.GONE);
            cameraDv.setVisibility(View.GONE);
        }

        // A long press on delete clears the whole search, while a short press goes through onClick
        // to searchInput.delete(); returning true consumes the long press.
        numDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                searchInput.clearSearch();

                return true;
            }
        });

        // id is the row id that CursorAdapter reports, the cursor's "_id" column, and it is used
        // as the product uid; the new Product starts at the product's minimum sell quantity.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil2.printLong("SearchFragment onItemClick position = " + position);
                KeyboardUtil.hideKeyboard(keywordEt);
                SdkProduct sdkProduct = productManager.getProductByUid(id);
                Product product = new Product(sdkProduct, sdkProduct.getSellMiniQty());

                // In deposit mode the pick is only posted on the bus with mType, and the keyword
                // stays in place; otherwise the product goes to MainActivity and the search is
                // reset for the next item.
                if (isDepositMode) {
                    SearchEvent event = new SearchEvent();
                    event.setProduct(product);
                    event.setType(mType);
                    BusProvider.getInstance().post(event);
                } else {
                    ((MainActivity) getActivity()).handleProductClick(product, true);

                    searchInput.clearSearch();
                    keywordEt.setText("");
                }
            }
        });

        searchInput = new KeywordSearchHelper((BaseActivity) getActivity(), keywordEt, new KeywordSearchHelper.SearchResultCallback() {
            @Override
            public void onSearchResult(String keyword, Cursor cursor) {
                // Results that arrive while the fragment is not resumed are not shown. They are
                // still kept in searchCursor, so the next search or onDestroyView closes them.
                clearSearchResults();
                searchCursor = cursor;
                if (!isResumed) {
                    return;
                }

                // A null cursor just empties the list; it triggers neither the not-found handling
                // nor auto-selection.
                if (cursor == null) {
                    searchList.setAdapter(null);
                } else {
                    // moveToFirst puts the cursor on row 0 so the single-result branch can read
                    // its "_id"; on an empty cursor it just returns false.
                    cursor.moveToFirst();
                    searchAdapter = new SearchAdapter(getContext(), cursor, false);
                    searchList.setAdapter(searchAdapter);

                    // With zero rows, MainActivity first tries the keyword as a scale barcode and
                    // shows not-found only if that returns false. With exactly one row, a click on
                    // position 0 is simulated, which runs the item listener above with that row's
                    // id and selects it. Two or more rows just stay listed.
                    int searchResultCount = cursor.getCount();
                    if (searchResultCount == 0) {
                        // 无搜索结果，告知用户
                        if (!((MainActivity) getActivity()).handleScaleBarcode(keyword)) {
                            ((MainActivity) getActivity()).showProductNotFound(keyword);
                        }
                    } else if (searchResultCount == 1) {
                        // 只有1条搜索结果时直接发送商品选中交互
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        searchList.performItemClick(null, 0, id);
                    }
                }
            }
        });

        // Posted to the main thread queue so the first focus request runs after onCreateView has
        // returned, not while the view is still being built.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                LogUtil2.printLong("showSellingData requestFocus");
                searchInput.clearKeywordAndFocus();
            }
        });


        // Only ever made visible here; outside full feature mode the view keeps the visibility the
        // layout gives it.
        if (GlobalState.isFullFeatureMode()) {
            goodsNumberTv.setVisibility(View.VISIBLE);
        }


        return rootView;
    }


    @Override
    public void onDestroyView() {
        // 清空adapter和cursor
        clearSearchResults();

        // Results are cleared before unbinding because clearSearchResults uses searchList, which
        // unbind sets to null.
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();


        // 商品选择框获得焦点
        searchInput.clearKeywordAndFocus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible refocuses; hiding the fragment leaves the keyword as it is.
        if (!hidden) {
            LogUtil2.printLong("onHiddenChanged requestFocus");
            searchInput.clearKeywordAndFocus();
        }
    }

    /**
     * Entry point for callers outside the fragment; it does the same as the resume path: it
     * empties the keyword and focuses the field.
     */
    public void requestSearchFocus() {
        // 商品选择框获得焦点
        searchInput.clearKeywordAndFocus();
    }


    /**
     * Single handler for every click the binder installs; it switches on the view id, so an id
     * bound there but missing from this switch does nothing.
     */
    @OnClick({R.id.clear_ib, R.id.camera_ib, R.id.close_ib, R.id.num_1, R.id.num_4, R.id.num_7, R.id.num_00, R.id.num_2, R.id.num_5, R.id.num_8, R.id.num_0, R.id.num_3, R.id.num_6, R.id.num_9, R.id.num_dot, R.id.num_del, R.id.ok_btn, R.id.system_keyboard_btn, R.id.search_ib})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_ib:
                searchInput.clearSearch();
                keywordEt.setText("");
                break;
            // Both paths pass 0 as the first argument; deposit mode opens the QR screen with
            // mType, while normal mode asks the parent MainSellFragment to open its scanner.
            case R.id.camera_ib:
                if (isDepositMode) {
                    FragmentNavigator.openQrCode((BaseActivity) getActivity(), 0, mType);
                } else {
                    ((MainSellFragment) getParentFragment()).openQrCodeScanner(0);
                }
                break;
            case R.id.close_ib:
                KeyboardUtil.hideKeyboard(keywordEt);
                getActivity().onBackPressed();
                break;
            case R.id.num_1:
                searchInput.append("1");
                break;
            case R.id.num_4:
                searchInput.append("4");
                break;
            case R.id.num_7:
                searchInput.append("7");
                break;
            // "00" is passed as one string in a single append call.
            case R.id.num_00:
                searchInput.append("00");
                break;
            case R.id.num_2:
                searchInput.append("2");
                break;
            case R.id.num_5:
                searchInput.append("5");
                break;
            case R.id.num_8:
                searchInput.append("8");
                break;
            case R.id.num_0:
                searchInput.append("0");
                break;
            case R.id.num_3:
                searchInput.append("3");
                break;
            case R.id.num_6:
                searchInput.append("6");
                break;
            case R.id.num_9:
                searchInput.append("9");
                break;
            case R.id.num_dot:
                searchInput.append(".");
                break;
            case R.id.num_del:
                searchInput.delete();
                break;
            case R.id.ok_btn:
                searchInput.searchFromInput();
                break;
            // The text is selected before the system keyboard opens, so the first typed character
            // replaces the whole keyword.
            case R.id.system_keyboard_btn: {
                keywordEt.selectAll();
                KeyboardUtil.showKeyboard(keywordEt);
                break;
            }
            // This button only hides the soft keyboard; it does not start a search.
            case R.id.search_ib:
                KeyboardUtil.hideKeyboard(keywordEt);
                break;
        }
    }

    @Subscribe
    public void onSearchEvent(SearchEvent event) {
        // Search events from the bus go straight to the helper; the fragment does no checks of its
        // own.
        searchInput.onSearchEvent(event);
    }


    @Subscribe
    public void onWholesaleRetailSwitchEvent(WholesaleRetailSwitchEvent event) {
        // Redrawing makes bindView run again for the visible rows, so prices are read again
        // against the current GlobalState mode; before any list has been shown there is nothing to
        // redraw.
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 清空搜索结果列表并关闭cursor
     */
    private void clearSearchResults() {
        // The adapter is detached before the cursor is closed so the list never reads from a
        // closed cursor.
        searchList.setAdapter(null);
        if (searchCursor != null && !searchCursor.isClosed()) {
            searchCursor.close();
            searchCursor = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * 搜索结果列表adapter
     */
    class SearchAdapter extends CursorAdapter {

        /**
         * The fragment passes autoRequery false, so the adapter does not requery the cursor when
         * its content changes.
         */
        public SearchAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // newView only inflates the row and tags it with a ProductViewHolder; all data goes in
            // through bindView, which also runs for recycled rows.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.adapter_product_search, parent, false);
            view.setTag(new ProductViewHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // CursorAdapter moves the cursor to this row's position before calling bindView, so
            // the Product read here belongs to this row.
            Product product = productManager.readProductModel(cursor);
            SdkProduct sdkProduct = product.getSdkProduct();
            ProductViewHolder viewHolder = (ProductViewHolder) view.getTag();
            viewHolder.bindProduct(sdkProduct);
        }

        /**
         * One listener is shared by all rows; it learns which product to open from the uid tag
         * that bindProduct sets on the button, so recycled rows open the right product.
         */
        private View.OnClickListener detailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long uid = (Long) v.getTag(R.id.tag_position);

                if (uid != null) {
                    LogUtil2.printLong("ProductSearchAdapter detail uid = " + uid);
                    SdkProduct sdkProduct = productManager.getProductByUid(uid);
                    // The detail dialog starts at a quantity of one, unlike a row tap, which uses
                    // the product's minimum sell quantity; -1 is passed as the second argument.
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    ((MainActivity) getActivity()).showConfirmDialogSplitByGroup(product, -1);
                }
            }
        };

        class ProductViewHolder {
            TextView barcodeTv;

            TextView nameTv;

            TextView sellPriceTv;

            ImageButton detailIb;

            TextView goodsNumberTv;

            SdkProduct product;

            ProductViewHolder(View view) {
                barcodeTv = (TextView) view.findViewById(R.id.barcode_tv);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                sellPriceTv = (TextView) view.findViewById(R.id.sell_price_tv);
                detailIb = (ImageButton) view.findViewById(R.id.detail_ib);
                goodsNumberTv = (TextView) view.findViewById(R.id.goods_number_tv);
                // Visibility is fixed when the holder is created, and a row view keeps it for its
                // whole life even if GlobalState changes later.
                goodsNumberTv.setVisibility(GlobalState.isFullFeatureMode() ? View.VISIBLE : View.GONE);
            }

            void bindProduct(SdkProduct sdkProduct) {
                barcodeTv.setText(sdkProduct.getBarcode());
                // A null attribute4 is shown as a single space rather than passing null to
                // setText.
                goodsNumberTv.setText(sdkProduct.getAttribute4() == null ? " " : sdkProduct.getAttribute4());

                nameTv.setText(SellingManager.getDisplayName(sdkProduct));

                // In special mode the price comes from sellPrice2, otherwise from sellPrice. For
                // example, with sellPrice 10 and sellPrice2 8, special mode shows the currency
                // symbol followed by 8 as formatted by NumberUtil.
                BigDecimal sellPrice = GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice();
                String displayPrice = Constants.currencySymbol + NumberUtil.formatNumber(sellPrice);
                sellPriceTv.setText(displayPrice);

                if (isDepositMode || GlobalState.checkoutContext.sellMode != 1) {
                    // 会员储值时或销售模式不为1时，隐藏详情按钮
                    detailIb.setVisibility(View.GONE);
                } else {
                    // The uid tag and listener are set again on every bind because row views are
                    // recycled; a GONE button keeps its old tag but cannot be clicked.
                    detailIb.setVisibility(View.VISIBLE);
                    detailIb.setTag(R.id.tag_position, sdkProduct.getUid());
                    detailIb.setOnClickListener(detailClickListener);
                }

                this.product = sdkProduct;
            }
        }

    }
}
