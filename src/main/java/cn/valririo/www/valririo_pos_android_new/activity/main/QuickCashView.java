/*
 * Shows the quick cash product grid and lets the user switch it between a normal mode, an edit
 * mode and a drag-to-sort mode. init inflates the layout, builds the product listener, sets up the
 * grid and calls loadProducts. loadProducts reads the stored quick cash records from
 * NoBarcodeProductDao and resolves each barcode to a product through ProductDao. The lists
 * sdkQuickCashProducts and sdkProducts are kept index-aligned, so one grid position names both the
 * shown product and its stored record; drags, removals and reorders change both lists together.
 * Most user actions go to the host ProductListView set through setQuickProductInterface. init
 * reads that host for its title color and column count, so the host must be set before init for
 * those values to take effect.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.database.NoBarcodeProductDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.AppResources.ViewIds;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.view.NpaGridLayoutManager;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkQuickCashProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * @Description: 快捷现金view
 */
public final class QuickCashView extends RelativeLayout implements View.OnClickListener {

    /**
     * Host view that receives show, close and setProducts calls. It may stay null; those calls are
     * then skipped and init uses its defaults.
     */
    public final void setQuickProductInterface(ProductListView quickProductInterface) {
        this.quickProductInterface = quickProductInterface;
    }

    /**
     * Looks up a child view once and remembers it by id, so repeated lookups in onClick and
     * loadProducts skip the view-tree search. A null result is stored too, but a stored null reads
     * as a miss, so that id is searched again on the next lookup. Entries are never evicted, which
     * assumes the layout is inflated only once.
     */
    public View findViewByIdCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Raw map from Integer view id to View, created lazily on the first lookup.
     */
    private HashMap viewCache;

    private ProductListView quickProductInterface;
    /**
     * Products shown in the grid; index i here matches index i of sdkQuickCashProducts.
     */
    private List<SdkProduct> sdkProducts = new ArrayList<>();
    /**
     * Stored quick cash records, replaced by a realigned list on each loadProducts call.
     */
    private ArrayList<SdkQuickCashProduct> sdkQuickCashProducts;
    /**
     * Recreated on each loadProducts call; the edit button sets its mode to 1, the sort button to
     * 2 and return to 0.
     */
    private QuickProductAdapter adapter;
    private ProductActionListener productListener;

    /**
     * Drag helper that is attached to the grid only in sort mode; swiping is off because the swipe
     * flags passed to makeMovementFlags are 0.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        private final String TAG = "itemHelper";

        @Override
        public boolean isLongPressDragEnabled() {
            Log.e(TAG, "isLongPressDragEnabled()");
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.e(TAG, "getMovementFlags()");
            // 如果是GridLayoutManager 则需要2个方向的 拖拽 移动效果 用 makeMovementFlags() 方法
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
        }

        // 长按选中Item的时候开始调用
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            Log.e(TAG, "onSelectedChanged()");
            // Any state other than 0 means a drag has started, so the picked item is highlighted;
            // clearView undoes this with a transparent background.
            if (actionState != 0) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
        }

        /**
         * 拖动结束调用
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            Log.e(TAG, "clearView()");
            viewHolder.itemView.setBackgroundColor(0);
        }

        // Moves the dragged item one step at a time with adjacent swaps, so both lists stay
        // aligned. It then rewrites and saves the order of every record in the affected range.
        // Example: a move from 1 to 3 swaps (1,2) and then (2,3); the records now at 1, 2 and 3
        // get order 1, 2 and 3, and all others are untouched. Returning true tells ItemTouchHelper
        // the move happened.
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            Log.e(TAG, "onMove()");
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(sdkQuickCashProducts, i, i + 1);
                    Collections.swap(sdkProducts, i, i + 1);
                }
                if (sdkQuickCashProducts != null) {
                    int index = 0;
                    for (Object obj :
                            sdkQuickCashProducts) {
                        SdkQuickCashProduct sdkQuickCashProduct = (SdkQuickCashProduct) obj;
                        if (fromPosition <= index && toPosition >= index) {
                            sdkQuickCashProduct.setOrder(index);
                            NoBarcodeProductDao.getInstance().updateProduct(sdkQuickCashProduct);
                        }
                        index++;
                    }
                }
            } else if (fromPosition > toPosition) {
                // An upward move swaps toward lower indices: a move from 4 to 2 swaps (4,3) and
                // then (3,2), and positions 2 to 4 are renumbered below.
                for (int i = fromPosition; i >= toPosition + 1; i--) {
                    Collections.swap(sdkQuickCashProducts, i, i - 1);
                    Collections.swap(sdkProducts, i, i - 1);
                }
                if (sdkQuickCashProducts != null) {
                    int index = 0;
                    for (Object obj :
                            sdkQuickCashProducts) {
                        SdkQuickCashProduct sdkQuickCashProduct = (SdkQuickCashProduct) obj;
                        if (toPosition <= index && fromPosition >= index) {
                            sdkQuickCashProduct.setOrder(index);
                            NoBarcodeProductDao.getInstance().updateProduct(sdkQuickCashProduct);
                        }
                        index++;
                    }
                }
            }
            // Reports a single move so the adapter animates it instead of rebinding the whole
            // grid.
            QuickCashView.this.adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        // Only logs, since getMovementFlags allows no swipe directions.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            Log.e(TAG, "拖拽完成 方向" + i);
        }
    });

    /**
     * Dispatches on the clicked view id. The nested checks act as an else-if chain in this order:
     * edit, sort, return, close, empty area, add-first. A null view gives a null id, which fails
     * every check, so nothing happens.
     */
    @Override
    public void onClick(View view) {
        Integer vId = view != null ? view.getId() : null;
        if (vId == null || vId != R.id.edit_iv) {
            if (vId == null || vId != R.id.sort_iv) {
                if (vId == null || vId != R.id.return_ll) {
                    if (vId == null || vId != R.id.close_ll) {
                        if (vId == null || vId != R.id.left_empty_ll) {
                            // Hands the current product list to the host.
                            if (vId != null && vId == R.id.add_first_tv) {
                                if (quickProductInterface != null) {
                                    quickProductInterface.setProducts(sdkProducts);
                                }
                            }
                        } else {
                            // Both close_ll and left_empty_ll close through the host.
                            if (quickProductInterface != null) {
                                quickProductInterface.close();
                            }
                        }
                    } else {
                        if (quickProductInterface != null) {
                            quickProductInterface.close();
                        }
                    }
                } else {
                    // Return leaves edit or sort mode: the normal header comes back and the drag
                    // helper is detached, so items can no longer be moved.
                    LinearLayout sub_ll = (LinearLayout) findViewByIdCached(ViewIds.sub_ll);
                    sub_ll.setVisibility(View.GONE);
                    LinearLayout normal_ll = (LinearLayout) findViewByIdCached(ViewIds.normal_ll);
                    normal_ll.setVisibility(View.VISIBLE);
                    itemTouchHelper.attachToRecyclerView(null);
                    if (adapter != null) {
                        // Refreshes only when the mode actually changes; the add-first hint comes
                        // back only when no products are shown.
                        if (adapter.getMode() != 0) {
                            if (adapter != null) {
                                adapter.setMode(0);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (sdkProducts == null || sdkProducts.isEmpty()) {
                                TextView add_first_tv = (TextView) findViewByIdCached(ViewIds.add_first_tv);
                                add_first_tv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else {
                // Sort mode: shows the sort title with its info line and attaches the drag helper
                // to the grid. The add-first hint is hidden while sorting.
                TextView sub_tv = (TextView) findViewByIdCached(ViewIds.sub_tv);
                sub_tv.setText(R.string.sort);
                TextView sub_info_tv = (TextView) findViewByIdCached(ViewIds.sub_info_tv);
                sub_info_tv.setVisibility(View.VISIBLE);

                LinearLayout sub_ll = (LinearLayout) findViewByIdCached(ViewIds.sub_ll);
                sub_ll.setVisibility(View.VISIBLE);
                LinearLayout normal_ll = (LinearLayout) findViewByIdCached(ViewIds.normal_ll);
                normal_ll.setVisibility(View.GONE);
                itemTouchHelper.attachToRecyclerView((RecyclerView) findViewByIdCached(ViewIds.product_rv));
                if (adapter != null) {
                    adapter.setMode(2);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                TextView add_first_tv = (TextView) findViewByIdCached(ViewIds.add_first_tv);
                add_first_tv.setVisibility(View.GONE);
            }
        } else {
            // Edit mode: shows the edit title without the info line and sets the adapter to mode
            // 1.
            TextView sub_tv = (TextView) findViewByIdCached(ViewIds.sub_tv);
            sub_tv.setText(R.string.edit);
            TextView sub_info_tv = (TextView) findViewByIdCached(ViewIds.sub_info_tv);
            sub_info_tv.setVisibility(View.GONE);
            LinearLayout sub_ll = (LinearLayout) findViewByIdCached(ViewIds.sub_ll);
            sub_ll.setVisibility(View.VISIBLE);
            LinearLayout normal_ll = (LinearLayout) findViewByIdCached(ViewIds.normal_ll);
            normal_ll.setVisibility(View.GONE);

            // Passing null removes the helper from any grid it was attached to.
            itemTouchHelper.attachToRecyclerView(null);
            if (adapter != null) {
                adapter.setMode(1);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            TextView add_first_tv = (TextView) findViewByIdCached(ViewIds.add_first_tv);
            add_first_tv.setVisibility(View.GONE);
        }
    }

    public QuickCashView(Context context) {
        super(context);
    }

    /**
     * Must run once before the view is used. Inflation comes first because every lookup below
     * depends on it, and productListener must exist before loadProducts builds the adapter with
     * it.
     */
    public final void init() {
        View.inflate(getContext(), R.layout.par_quick_cash_product, this);
        ((ImageView) findViewByIdCached(ViewIds.edit_iv)).setOnClickListener(this);
        ((ImageView) findViewByIdCached(ViewIds.sort_iv)).setOnClickListener(this);
        ((LinearLayout) findViewByIdCached(ViewIds.return_ll)).setOnClickListener(this);
        ((LinearLayout) findViewByIdCached(ViewIds.close_ll)).setOnClickListener(this);

        ((TextView) findViewByIdCached(ViewIds.add_first_tv)).setOnClickListener(this);
        // The int returned by getAddItemCount is applied directly as the title background color;
        // without a host the layout's own color stays.
        if (quickProductInterface != null) {
            LinearLayout title_ll = (LinearLayout) findViewByIdCached(ViewIds.title_ll);
            title_ll.setBackgroundColor(quickProductInterface.getAddItemCount());
        }
        // Listener handed to each new adapter. Selection and change both just show the product in
        // the host.
        productListener = new ProductActionListener() {
            @Override
            public void onProductSelected(SdkProduct sdkProduct) {
                if (QuickCashView.this.quickProductInterface != null) {
                    quickProductInterface.showProduct(sdkProduct);
                }
            }

            @Override
            public void onProductChanged(SdkProduct sdkProduct) {
                if (QuickCashView.this.quickProductInterface != null) {
                    quickProductInterface.showProduct(sdkProduct);
                }
            }


            @Override
            public void onProductRemoved(SdkProduct sdkProduct) {
                // The position in sdkProducts is also the position of the stored record, because
                // loadProducts aligns the lists. The record is deleted from storage, then removed
                // from both lists at that same position.
                int position = CollectionsKt.indexOf(sdkProducts, sdkProduct);
                NoBarcodeProductDao.getInstance().deleteProduct(sdkQuickCashProducts.get(position));
                sdkQuickCashProducts.remove(position);
                sdkProducts.remove(position);
                if (QuickCashView.this.adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClearAll() {
                if (QuickCashView.this.quickProductInterface != null) {
                    quickProductInterface.setProducts(sdkProducts);
                }
            }

        };
        // The grid gets its layout manager before loadProducts installs the adapter.
        initLayoutManager();
        loadProducts();
    }

    /**
     * Reads the stored records, rebuilds the shown products and installs a new adapter; it always
     * returns true.
     */
    public final boolean loadProducts() {
        sdkQuickCashProducts = NoBarcodeProductDao.getInstance().query(null, null);
        // A non-empty result hides the add-first hint, and an empty one shows it.
        if (sdkQuickCashProducts != null && sdkQuickCashProducts.size() > 0) {
            TextView add_first_tv = (TextView) findViewByIdCached(ViewIds.add_first_tv);
            add_first_tv.setVisibility(View.GONE);
            this.sdkProducts.clear();
            ArrayList<SdkQuickCashProduct> alignedProducts = new ArrayList<>();
            for (int i = 0; i < sdkQuickCashProducts.size(); i++) {
                // Each barcode may match zero or several products. Only the first match is kept,
                // and entries without a match are skipped, so the two lists stay index-aligned.
                List<SdkProduct> found = queryProductsByBarcode(sdkQuickCashProducts.get(i).getBarcode());
                if (!found.isEmpty()) {
                    sdkProducts.add(found.get(0));
                    alignedProducts.add(sdkQuickCashProducts.get(i));
                }
            }
            // Records whose barcode matched no product are dropped only from the in-memory list;
            // nothing is deleted from storage here.
            sdkQuickCashProducts = alignedProducts;
            TextView add_first_tv2 = (TextView) findViewByIdCached(ViewIds.add_first_tv);
            add_first_tv2.setVisibility(View.GONE);
        } else {
            TextView add_first_tv = (TextView) findViewByIdCached(ViewIds.add_first_tv);
            add_first_tv.setVisibility(View.VISIBLE);
        }
        // The first load starts in mode 0.
        int mode = 0;
        if (this.adapter != null) {
            // 重建适配器时沿用当前模式
            mode = adapter.getMode();
        }
        // The new adapter gets the shared sdkProducts list and productListener, and it replaces
        // the previous adapter on the grid.
        adapter = new QuickProductAdapter(sdkProducts, productListener, mode);
        RecyclerView product_rv = (RecyclerView) findViewByIdCached(ViewIds.product_rv);
        product_rv.setAdapter(adapter);
        return true;
    }

    /**
     * The column count comes from the host's getProductCount, or is 3 when there is no host.
     */
    private final void initLayoutManager() {
        int count = 3;
        if (quickProductInterface != null) {
            count = quickProductInterface.getProductCount();
        }
        NpaGridLayoutManager mLayoutManager =
                new NpaGridLayoutManager(getContext(), count);
        RecyclerView product_rv = (RecyclerView) findViewByIdCached(ViewIds.product_rv);
        product_rv.setLayoutManager(mLayoutManager);
        RecyclerView product_rv2 = (RecyclerView) findViewByIdCached(ViewIds.product_rv);
        // setHasFixedSize(false) lets the grid measure itself again when the adapter content
        // changes.
        product_rv2.setHasFixedSize(false);
    }


    /**
     * Replaces the stored records with the given list, then reloads, so both in-memory lists are
     * rebuilt from storage and realigned. loadProducts clears sdkProducts, and selectProducts
     * passes that same list in, so the replace must run first.
     */
    private final void saveOrder(List<SdkProduct> sdkProductList) {
        NoBarcodeProductDao.getInstance().replaceAll(sdkProductList);
        loadProducts();
    }

    /**
     * Returns the DAO result unchanged; loadProducts calls isEmpty on it and selectProducts passes
     * it to addAll.
     */
    private final List<SdkProduct> queryProductsByBarcode(String barcode) {
        List<SdkProduct> sdkProductList = ProductDao.getInstance().queryByBarcode(barcode);
        return sdkProductList;
    }

    /**
     * Takes a list of barcodes and makes the products they match the new stored quick cash set.
     */
    public final void selectProducts(List<String> list) {
        // Null or empty input only shows the add-first hint; stored records and current lists are
        // left as they are.
        if (list == null || list.isEmpty()) {
            TextView add_first_tv = (TextView) findViewByIdCached(ViewIds.add_first_tv);
            add_first_tv.setVisibility(View.VISIBLE);
            return;
        }

        TextView add_first_tv = (TextView) findViewByIdCached(ViewIds.add_first_tv);
        add_first_tv.setVisibility(View.GONE);

        LogUtil2.printAll(new Object[]{"selectedIds.....", list.size()});
        sdkProducts.clear();
        // Every match of each barcode is added, unlike loadProducts, which keeps only the first.
        // Example: barcode A with two matches and barcode B with none give two products here.
        for (int i = 0; i < list.size(); i++) {
            sdkProducts.addAll(queryProductsByBarcode(list.get(i)));
        }
        saveOrder(sdkProducts);
    }
}
