/*
 * Runs a product quick-search screen driven by an on-screen keypad and a text box, showing matches
 * as a grid from a database Cursor. Key presses go through onViewClicked to keywordSearcher;
 * typing three or more characters schedules a search two seconds after the last change, while
 * Enter or num_ok searches at once. The search callback closes any earlier Cursor, shows the new
 * one, auto-selects a single hit, and treats zero hits as a possible scale barcode. Picking a
 * product either posts a selection event or opens a detail screen, depending on the checkout sell
 * mode, and then clears the keyword. onCreateView must run before the handlers, since they use the
 * bound views and keywordSearcher.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaseProductItemEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.view.NpaGridLayoutManager;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

/**
 * 称重快速搜索界面
 */

public class WeightSearchFragment extends BaseFragment {
    /**
     * Static and mutable, and read only when the layout manager is built. A change affects only
     * views created afterwards and applies to every instance.
     */
    public static int gridSpanCount = 3;
    @Bind(R.id.product_rv)
    RecyclerView productRv;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.key_del)
    ImageView keyDel;
    @Bind(R.id.clear_iv)
    ImageView clear_iv;
    private ProductAdapter2 productAdapter;
    private ProductActionCallback productClickListener;
    private boolean searchEnabled = false;
    private KeywordSearchHelper keywordSearcher;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the fragment. delayedSearchTask is posted and removed only through this handler.
     */
    private Handler mHandler = new Handler();
    private StringBuffer keywordBuffer = new StringBuffer();
    /**
     * Holds the Cursor currently backing the grid, so clearSearchResults can close it before a new
     * one replaces it.
     */
    private Cursor searchCursor;
    /**
     * Clears the shown results, closing the old cursor, before searching. This runs on mHandler
     * two seconds after the last qualifying text change.
     */
    private Runnable delayedSearchTask = new Runnable() {
        @Override
        public void run() {
            clearSearchResults();
            keywordSearcher.searchFromInput();
        }
    };

    public static final WeightSearchFragment newInstance() {
        return new WeightSearchFragment();
    }

    private void initRecyclerView() {
        // The grid has gridSpanCount columns, 3 unless changed.
        NpaGridLayoutManager manager = new NpaGridLayoutManager(getActivity(), gridSpanCount);
        productRv.setLayoutManager(manager);
        productRv.setHasFixedSize(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isRestored is checked before anything is inflated. Once set, every later call returns no
        // view and no field here is bound.
        if (isRestored) {
            return null;
        }

        // With no checkout context the screen has nothing to sell into. The flag is set so later
        // calls also return null without checking again.
        if (GlobalState.isCheckoutUnset()) {
            isRestored = true;
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_weight_quick_search, container, false);
        // Must come before any use of productRv, keywordEt, keyDel or clear_iv, since ButterKnife
        // assigns them here.
        ButterKnife.bind(this, rootView);

        // Subscribes this fragment to the otto bus so onCaseProductItemEvent receives events.
        registerBus();

        productClickListener = new ProductActionCallback() {
            @Override
            public void onProductPictureClick(long productUid) {
                // In sell mode 3, a picture click selects the product directly instead of opening
                // a detail screen. An unknown uid shows a toast and returns before the keyword is
                // cleared.
                if (GlobalState.checkoutContext.sellMode == 3) {
                    Product product = SellingManager.getProductByUid(productUid);
                    if (product == null) {
                        showToast(getString(R.string.product_not_exist));
                        return;
                    } else {
                        SdkProduct sdkProduct = product.getSdkProduct();
                        // A case product is not added. Its component names are listed in a
                        // single-button warning, and the method returns early, so the keyword is
                        // kept.
                        if (sdkProduct.getIsCaseProduct() == 1) {
                            String title = getString(R.string.is_case_product_title, sdkProduct.getName());
                            List<Product> caseProducts = sdkProduct.getCaseProducts();
                            StringBuilder builder = new StringBuilder(64);
                            for (Product p : caseProducts) {
                                builder.append(p.getSdkProduct().getName());
                                builder.append(", ");
                            }

                            // The loop leaves a trailing ", ", and the two deletions remove
                            // exactly those characters. For components A and B, "A, B, " becomes
                            // "A, B". With no components the builder is empty and is left as is.
                            if (builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                                builder.deleteCharAt(builder.length() - 1);
                            }

                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofTitleAndMessage(title, builder.toString());
                            warningDialogFragment.setSingleButton(true);
                            warningDialogFragment.showInFragment(WeightSearchFragment.this);
                            return;
                        } else {
                            // Type 1 and position -1 go to whichever bus subscriber handles
                            // ProductSelectedEvent. The quantity is set to the product's stock
                            // before posting, so the event carries that value.
                            ProductSelectedEvent event = new ProductSelectedEvent();
                            event.setType(1);

                            product.setQty(product.getSdkProduct().getStock());

                            event.setProduct(product);
                            event.setPosition(-1);
                            BusProvider.getInstance().post(event);
                        }
                    }
                } else {
                    // Clicks that arrive while the fragment is not resumed are ignored, so no
                    // screen is pushed from a paused fragment.
                    if (!isResumed) {
                        return;
                    }

                    Product product = SellingManager.getProductByUid(productUid);
                    if (product == null) {
                        showToast(getString(R.string.product_not_exist));
                        return;
                    } else {
                        // Products flagged isHasMore go back to MainActivity's grid handling.
                        // Others go through openProductDetail's current-price checks.
                        if (product.isHasMore()) {
                            ((MainActivity) getActivity()).onProductGridClickByUid(productUid);
                        } else {
                            openProductDetail(product);
                        }
                    }
                }
                // Simulating a click on the clear icon runs the clear_iv case of onViewClicked,
                // which empties the text box and the helper's search state.
                clear_iv.performClick();
            }

            @Override
            public void onProductItemClick(long productUid) {
                // Also reached from the search callback when a search returns exactly one row. The
                // resumed check stops that auto-select while the fragment is paused.
                if (!isResumed) {
                    return;
                }

                ((MainActivity) getActivity()).onProductGridClickByUid(productUid);
                clear_iv.performClick();
            }

            @Override
            public void onAddItemClick() {
            }
        };
        initRecyclerView();

        productRv.addItemDecoration(new ProductItemDecoration());

        // Returning true consumes the long press, so no ordinary click (a single delete) follows
        // it. A long press clears the whole search.
        keyDel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                keywordSearcher.clearSearch();
                return true;
            }
        });

        keywordSearcher = new KeywordSearchHelper((BaseActivity) getActivity(), keywordEt, new KeywordSearchHelper.SearchResultCallback() {
            @Override
            public void onSearchResult(String keyword, Cursor cursor) {
                // The previous cursor is closed before the new one is stored. Exactly one open
                // cursor is tracked at a time.
                clearSearchResults();
                searchCursor = cursor;
                if (cursor == null) {
                    productRv.setAdapter(null);
                } else {
                    // Positions the cursor on row 0, so the single-result branch below reads that
                    // row's "_id" with getLong.
                    cursor.moveToFirst();
                    showSearchResults(cursor);
                    // A zero-row result first goes to handleScaleBarcode with the raw keyword.
                    // Only if MainActivity reports it unhandled is a not-found message shown.
                    if (cursor.getCount() == 0) {
                        if (!((MainActivity) getActivity()).handleScaleBarcode(keyword)) {
                            ((MainActivity) getActivity()).showProductNotFound(keyword);
                        }
                    } else if (cursor.getCount() == 1) {
                        // Exactly one match is selected automatically, as if its grid item had
                        // been tapped. That selection also clears the keyword.
                        productClickListener.onProductItemClick(cursor.getLong(cursor.getColumnIndex("_id")));
                    }
                }
            }
        });

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clear_iv.setVisibility(View.VISIBLE);

                    // Searching starts only at three characters. Each change removes the pending
                    // task and posts it again, so the search fires 2000 ms after the last edit.
                    // Typing "abc" then "d" within a second runs one search, for "abcd".
                    // Shortening the text to two characters or fewer does not remove an already
                    // posted task.
                    if (s.length() > 2) {
                        mHandler.removeCallbacks(delayedSearchTask);
                        mHandler.postDelayed(delayedSearchTask, 2000);
                    }
                } else {
                    clear_iv.setVisibility(View.GONE);
                }
            }
        });

        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED also covers a hardware Enter key, so both the soft
                // keyboard's search action and Enter trigger an immediate search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    // 回车键
                    mHandler.removeCallbacks(delayedSearchTask);
                    KeyboardUtil.hideKeyboard(keywordEt);
                    clearSearchResults();
                    // Returning true below consumes the action so the editor does nothing further
                    // with it.
                    keywordSearcher.searchFromInput();

                    return true;
                }

                return false;
            }
        });
        return rootView;
    }

    private void clearSearchResults() {
        // productRv is null when the view was never bound or has been unbound. The adapter is
        // detached before its cursor is closed, so the grid is not left reading a closed cursor.
        if (productRv != null) {
            productRv.setAdapter(null);
        }

        // The field is nulled only when this method closes the cursor. An already closed cursor
        // stays referenced until the next search replaces it.
        if (searchCursor != null && !searchCursor.isClosed()) {
            searchCursor.close();
            searchCursor = null;
        }
    }

    private void showSearchResults(Cursor cursor) {
        // A new adapter is built for each result cursor. It is kept in productAdapter so bus
        // events can redraw its rows.
        productAdapter = new ProductAdapter2(getContext(), cursor, AppSettings.printerIndex,
                productClickListener, false);
        productRv.setAdapter(productAdapter);
    }

    private void openProductDetail(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();

        boolean isCurrentProduct = sdkProduct.isCurrentProduct();
        // Current-price products are refused outright when managerCommFunction is 3 or 4.
        // Otherwise they go through applyCurrentPrice first.
        boolean cantSellCurrentPrice = AppSettings.managerCommFunction == 3 || AppSettings
                .managerCommFunction == 4;

        if (cantSellCurrentPrice && isCurrentProduct) {
            PosApplication.getInstance().showResToastShort(R.string.hys_can_not_buy_current_price);
            return;
        }

        // The && stops applyCurrentPrice from being called for non-current products. For current
        // ones, a false result sends the user to CurrentPriceFragment, and a true result falls
        // through to the normal detail screen.
        if (isCurrentProduct && !GlobalState.checkoutContext.applyCurrentPrice(sdkProduct)) {
            CurrentPriceFragment fragment = CurrentPriceFragment.newInstance(product.getSdkProduct(), 1);
            ((BaseActivity) getActivity()).addFragment(fragment);
        } else {
            // -1 is passed as the position argument and 0 as the combo type, the same fixed values
            // for every product opened from this screen.
            ProductDetailFragment fragment = ProductDetailFragment.newInstance(product, -1);
            fragment.setComboType(0);
            ((BaseActivity) getActivity()).addFragment(fragment);
        }
    }

    @Override
    public void onDestroyView() {
        // The pending search is removed first so it cannot run after the views are unbound. The
        // cursor is then closed before ButterKnife nulls productRv.
        mHandler.removeCallbacks(delayedSearchTask);
        clearSearchResults();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @com.squareup.otto.Subscribe
    public void onCaseProductItemEvent(CaseProductItemEvent event) {
        // Rebuilds the visible rows of the current result set. If no search has shown results yet,
        // the event is ignored.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.clear_iv, R.id.close_iv, R.id.key_del, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
            R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_0, R.id.num_ok, R.id.key_q, R.id.key_w, R.id
            .key_e, R.id.key_r, R.id.key_t, R.id.key_y, R.id.key_u, R.id.key_i, R.id.key_o, R.id.key_p, R.id.key_a,
            R.id.key_s, R.id.key_d, R.id.key_f, R.id.key_g, R.id.key_h, R.id.key_j, R.id.key_k, R.id.key_l, R.id
            .key_recommend, R.id.key_z, R.id.key_x, R.id.key_c, R.id.key_v, R.id.key_b, R.id.key_n, R.id.key_m})
    public void onViewClicked(View view) {
        // close_iv and key_recommend deliberately fall through to break and do nothing. Letter and
        // digit keys append a lowercase character or digit through keywordSearcher, key_del
        // removes through it, and num_ok searches immediately after clearing shown results.
        switch (view.getId()) {
            case R.id.close_iv:
                break;
            case R.id.clear_iv:
                // Emptying the text box makes the TextWatcher hide clear_iv. clearSearch then
                // resets the helper's own state.
                keywordEt.setText("");
                keywordSearcher.clearSearch();
                break;
            case R.id.key_a:
                keywordSearcher.append("a");
                break;
            case R.id.key_b:
                keywordSearcher.append("b");
                break;
            case R.id.key_c:
                keywordSearcher.append("c");
                break;
            case R.id.key_d:
                keywordSearcher.append("d");
                break;
            case R.id.key_del:
                keywordSearcher.delete();
                break;
            case R.id.key_e:
                keywordSearcher.append("e");
                break;
            case R.id.key_f:
                keywordSearcher.append("f");
                break;
            case R.id.key_g:
                keywordSearcher.append("g");
                break;
            case R.id.key_h:
                keywordSearcher.append("h");
                break;
            case R.id.key_i:
                keywordSearcher.append("i");
                break;
            case R.id.key_j:
                keywordSearcher.append("j");
                break;
            case R.id.key_k:
                keywordSearcher.append("k");
                break;
            case R.id.key_l:
                keywordSearcher.append("l");
                break;
            case R.id.key_m:
                keywordSearcher.append("m");
                break;
            case R.id.key_n:
                keywordSearcher.append("n");
                break;
            case R.id.key_o:
                keywordSearcher.append("o");
                break;
            case R.id.key_p:
                keywordSearcher.append("p");
                break;
            case R.id.key_q:
                keywordSearcher.append("q");
                break;
            case R.id.key_r:
                keywordSearcher.append("r");
                break;
            case R.id.key_recommend:
                break;
            case R.id.key_s:
                keywordSearcher.append("s");
                break;
            case R.id.key_t:
                keywordSearcher.append("t");
                break;
            case R.id.key_u:
                keywordSearcher.append("u");
                break;
            case R.id.key_v:
                keywordSearcher.append("v");
                break;
            case R.id.key_w:
                keywordSearcher.append("w");
                break;
            case R.id.key_x:
                keywordSearcher.append("x");
                break;
            case R.id.key_y:
                keywordSearcher.append("y");
                break;
            case R.id.key_z:
                keywordSearcher.append("z");
                break;
            case R.id.num_0:
                keywordSearcher.append("0");
                break;
            case R.id.num_1:
                keywordSearcher.append("1");
                break;
            case R.id.num_2:
                keywordSearcher.append("2");
                break;
            case R.id.num_3:
                keywordSearcher.append("3");
                break;
            case R.id.num_4:
                keywordSearcher.append("4");
                break;
            case R.id.num_5:
                keywordSearcher.append("5");
                break;
            case R.id.num_6:
                keywordSearcher.append("6");
                break;
            case R.id.num_7:
                keywordSearcher.append("7");
                break;
            case R.id.num_8:
                keywordSearcher.append("8");
                break;
            case R.id.num_9:
                keywordSearcher.append("9");
                break;
            case R.id.num_ok:
                clearSearchResults();
                keywordSearcher.searchFromInput();
                break;
            default:
                break;
        }
    }

    public void reload() {
        // keywordEt is null before binding and after unbind, so reload does nothing unless the
        // view currently exists.
        if (keywordEt != null) {
            keywordEt.setText("");
            keywordSearcher.clearSearch();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always reports false, leaving back handling to the caller.
        return false;
    }

    /**
     * Gives every grid item the same sell_product_margin on all four sides. Neighbouring items are
     * therefore separated by twice that margin.
     */
    class ProductItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The super call is made first, and all four sides it set are then overwritten.
            super.getItemOffsets(outRect, view, parent, state);

            outRect.left = getDimen(R.dimen.sell_product_margin);
            outRect.right = getDimen(R.dimen.sell_product_margin);
            outRect.top = getDimen(R.dimen.sell_product_margin);
            outRect.bottom = getDimen(R.dimen.sell_product_margin);
        }
    }
}
