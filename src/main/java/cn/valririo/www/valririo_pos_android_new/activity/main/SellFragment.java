/*
 * Drives the sell screen: a grid of category tiles above a RecyclerView of products, where a tile
 * click decides what the list shows. A tile whose category uid is -998 lists combo groups from
 * GlobalState.checkoutContext, -997 lists the products copied into GlobalState.pendingProducts,
 * and any other category loads a database cursor chosen by sellMode and may first open a popup of
 * its subcategories. onCreateView binds the views, registers for bus events, builds the callbacks
 * the adapters call back into, rebuilds the grid through refreshSelling and then queues a click on
 * the first tile. Product clicks either post a ProductSelectedEvent (sellMode 3) or go to
 * MainActivity or a detail fragment, and the cursor owned here is closed before each new query and
 * when the view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.AicollectItemEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaseProductItemEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.WholesaleRetailSwitchEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopupAddCategoryFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.valririo_pos_android_new.view.KeyHandler;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NpaGridLayoutManager;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import java.util.ArrayList;
import java.util.List;

public class SellFragment extends BaseFragment {

    /**
     * Public, static and mutable, so a change affects grids built afterwards; setupCategoryGrid
     * divides the free screen width by it, e.g. 1520 px / 6 = 253 px per column.
     */
    public static int categoryColumns = 6;
    /**
     * Span count handed to NpaGridLayoutManager each time setupProductLayoutManager runs.
     */
    public static int productColumns = 3;
    /**
     * Shared filler entry appended to subcategory lists to complete the last grid row; the popup's
     * click handler recognises it by identity and ignores it.
     */
    public static final SdkCategoryOption emptyCategoryOption = new SdkCategoryOption();

    /**
     * These five fields are filled by SellFragment$$ViewBinder during ButterKnife.bind in
     * onCreateView and nulled on unbind, so they are usable only while the view exists.
     */
    @Bind(R.id.category_gv)
    GridView categoryGv;
    @Bind(R.id.subcategory_tv)
    TextView subcategoryTv;
    @Bind(R.id.subcategory_ll)
    LinearLayout subcategoryLl;
    @Bind(R.id.subcategory_dv)
    View subcategoryDv;
    @Bind(R.id.product_rv)
    RecyclerView productRv;

    /**
     * Adapter for the pending-products list; recreated on every showSellingProducts call.
     */
    private ProductAdapter productGridAdapter;
    private CategoryAdapter categoryAdapter;

    /**
     * The three KeyHandler callbacks are created in onCreateView and given to the combo and
     * product adapters, which call them with an item position.
     */
    private KeyHandler comboClickListener;
    private KeyHandler productItemClickListener;
    private KeyHandler productSelectListener;
    /**
     * Replaced each time showSubcategoryPopup runs; updateCategories dismisses it if it is still
     * showing.
     */
    private PopupWindow subcategoryPopup;
    private ProductAdapter.OnItemClickListener addProductListener;
    private ProductActionCallback productActionListener;

    /**
     * Last chosen category; it is passed to ProductAddActivity as "category_option" and re-queried
     * by reselectCategory. It becomes null when the add tile, an empty list or a category without
     * SdkCategory is clicked.
     */
    private SdkCategoryOption selectedCategoryOption;

    /**
     * The only adapter that updateProductItem and the bus handlers notify; it reads from
     * productCursor.
     */
    private ProductAdapter2 productCursorAdapter;

    /**
     * Owned by this fragment: closeProductCursor detaches the list and closes it before every new
     * query and in onDestroyView.
     */
    private Cursor productCursor;

    public static final SellFragment newInstance() {
        return new SellFragment();
    }

    static {
        // Gives the filler entry a blank display name.
        emptyCategoryOption.seteShopDisplayName("");
    }

    /**
     * While true, the next category selection is handed to post or runOnUiThread instead of
     * running inline; one selection clears it and updateCategories sets it again when categories
     * are reloaded.
     */
    private boolean initialLoad = true;

    /**
     * 显示子分类弹出窗口
     *
     * @param categoryOption 包含子分类的父级分类
     */
    private void showSubcategoryPopup(final View anchorView, final int position, final SdkCategoryOption categoryOption, final List<SdkCategoryOption> subcategories) {
        // anchorView comes from categoryGv.getChildAt and is null when the clicked tile has no
        // current child view, in which case no popup is shown.
        if (anchorView == null) {
            return;
        }

        // Inflated without a parent, then measured with unspecified specs so the arrow's measured
        // width and height are available for positioning before the popup is shown.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_subcategory, null);
        contentView.measure(0, 0);

        final ImageView arrowIv = (ImageView) contentView.findViewById(R.id.arrow_iv);
        GridView subcategoryGv = (GridView) contentView.findViewById(R.id.subcategory_gv);

        subcategoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionSub, long id) {
                // Clicks on filler cells do nothing and leave the popup open.
                if (subcategories.get(positionSub) == emptyCategoryOption) {
                    return;
                }

                subcategoryPopup.dismiss();

                // The top-level tile stays highlighted while a subcategory below it is chosen.
                categoryAdapter.setSelectedPosition(position);
                final SdkCategoryOption selectCategoryOption = subcategories.get(positionSub);
                // This local shadows the outer list; if the chosen subcategory has children of its
                // own, another popup for that level opens at the same tile, and products for the
                // chosen subcategory are still loaded below.
                List<SdkCategoryOption> subcategories = GlobalState.categoryOptionMap.get(selectCategoryOption.getCategoryUid());
                if (ListUtil.isNotEmpty(subcategories)) {
                    showSubcategoryPopup(anchorView, position, selectCategoryOption, subcategories);
                }

                // Builds a breadcrumb by walking up the parents and prepending each name with " >
                // ", e.g. "Drinks > Tea > Green". A blank display name falls back to the
                // SdkCategory name at every level.
                String subcategoryDisplayName = selectCategoryOption.geteShopDisplayName();
                if (StringUtils.isBlank(subcategoryDisplayName)) {
                    subcategoryDisplayName = selectCategoryOption.getSdkCategory().getName();
                }
                StringBuilder subcategoryText = new StringBuilder(subcategoryDisplayName);
                SdkCategoryOption so = selectCategoryOption;
                while (so.getParentCategoryOption() != null) {
                    String parentCategoryDisplayName = so.getParentCategoryOption().geteShopDisplayName();
                    if (StringUtils.isBlank(parentCategoryDisplayName)) {
                        parentCategoryDisplayName = so.getParentCategoryOption().getSdkCategory().getName();
                    }
                    subcategoryText.insert(0, parentCategoryDisplayName + " > ");
                    so = so.getParentCategoryOption();
                }
                subcategoryTv.setText(subcategoryText.toString());

                subcategoryLl.setVisibility(View.VISIBLE);
                subcategoryDv.setVisibility(View.VISIBLE);

                // Posted to the anchor so the cursor query and adapter swap run after this click
                // handler returns.
                anchorView.post(new Runnable() {
                    @Override
                    public void run() {
                        selectCategory(selectCategoryOption);
                    }
                });
            }
        });
        subcategoryGv.setDrawSelectorOnTop(true);

        // 初始化
        final int subcategoryCount = subcategories.size();
        // At most five columns, and fewer when there are fewer subcategories: 3 entries give 3
        // columns, 12 give 5.
        int column = 5;
        if (subcategoryCount < column) {
            column = subcategoryCount;
        }
        LogUtil2.printLong("column = " + column);
        subcategoryGv.setNumColumns(column);

        // getX and getY are relative to the anchor's parent, categoryGv, which is why the clamping
        // below compares against categoryGv's width.
        int[] rootViewXY = {(int) anchorView.getX(), (int) anchorView.getY()};
        LogUtil2.printLong("rootViewXY = " + rootViewXY[0] + ", " + rootViewXY[1]);


        // Pads a partial last row with filler entries: 12 entries in 5 columns give lastRow 2,
        // rows 3, needAdd 3, so 15 cells. A single row needs none because column then equals the
        // count. The entries are appended to the list passed in, taken from
        // GlobalState.categoryOptionMap, so a later open sees a multiple of the column count and
        // adds none.
        int lastRow = subcategoryCount % column;
        int rows = subcategoryCount / column + (lastRow == 0 ? 0 : 1);
        if (rows > 1 && lastRow > 0) {
            int needAdd = column - lastRow;
            for (int i = 0; i < needAdd; i++) {
                subcategories.add(emptyCategoryOption);
            }
        }

        // Each column is 120 dp wide, so the popup grid's width grows with the column count.
        int gvWidth = ViewUtils.dpToPx(120) * column;
        ViewGroup.LayoutParams params = subcategoryGv.getLayoutParams();
        params.width = gvWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        subcategoryGv.setLayoutParams(params);

        // d1 is the popup's x offset from the anchor's left so the popup is centred on the tile,
        // then pushed inwards to keep 20 px from categoryGv's edges. E.g. anchor x 0, width 200,
        // gvWidth 600: d1 = 100 - 300 = -200, leftX = -200, so d1 becomes -200 + 220 = 20.
        int d1 = anchorView.getWidth() / 2 - gvWidth / 2;
        float leftX = rootViewXY[0] + anchorView.getWidth() / 2 - gvWidth / 2;
        if (leftX < 20) {
            d1 += 20 - leftX;
        }

        // Right-edge clamp, e.g. grid width 1200, anchor x 1000, width 200, gvWidth 600: rightX =
        // 1400 exceeds 1180, so d1 = -200 - 220 = -420 and the popup spans 580 to 1180. When the
        // popup is wider than the grid both clamps apply and this later one wins.
        float rightX = rootViewXY[0] + anchorView.getWidth() / 2 + gvWidth / 2;
        if (rightX > categoryGv.getWidth() - 20) {
            d1 -= rightX - (categoryGv.getWidth() - 20);

        }
        final int marginLeft = d1;
        LogUtil2.printLong("marginLeft = " + marginLeft);

        final SubcategoryAdapter subcategoryAdapter = new SubcategoryAdapter(getActivity(), subcategories);
        subcategoryGv.setAdapter(subcategoryAdapter);

        // The popup wraps its content, whose grid width was fixed above.
        subcategoryPopup = new ActivityPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A new LayoutParams is made if the arrow has none, so the margin below can always be set.
        LinearLayout.LayoutParams arrowIvParams = (LinearLayout.LayoutParams) arrowIv.getLayoutParams();
        if (arrowIvParams == null) {
            arrowIvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // layoutLeft is the popup's left edge in categoryGv coordinates; the arrow's left margin
        // places its centre under the tile's centre, e.g. 1000 + 100 - 580 - 20 = 500 for a 40 px
        // arrow.
        int layoutLeft = (int) anchorView.getX() + marginLeft;
        LogUtil2.printLong("layoutLeft = " + layoutLeft);
        arrowIvParams.leftMargin = (int) anchorView.getX() + anchorView.getWidth() / 2 - layoutLeft - arrowIv.getMeasuredWidth() / 2;
        LogUtil2.printLong("arrowIvParams.leftMargin = " + arrowIvParams.leftMargin);
        arrowIv.setLayoutParams(arrowIvParams);

        // Transparent background set together with outside-touchable, so touches outside the popup
        // reach it and the area around the grid stays see-through.
        subcategoryPopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(android.R.color.transparent)));
        subcategoryPopup.setOutsideTouchable(true);
        // The negative y offset lifts the popup by the arrow's height, so the arrow overlaps the
        // bottom of the tile instead of sitting below it.
        subcategoryPopup.showAsDropDown(anchorView, marginLeft, -arrowIv.getMeasuredHeight());
    }

    /**
     * Categories are loaded first so the CategoryAdapter built by setupCategoryGrid sees the new
     * list; the product list gets a fresh layout manager but keeps its current adapter.
     */
    private void refreshSelling() {
        GlobalState.checkoutContext.loadCategories();

        setupCategoryGrid();

        setupProductLayoutManager();
    }

    public void refresh() {
        refreshSelling();
    }

    /**
     * The grid gets the screen width minus the side panels: with enableTakeoutCash both the left
     * and customer panels are subtracted, otherwise only the left one, e.g. 1920 - 400 = 1520 px
     * shared by categoryColumns columns.
     */
    public void setupCategoryGrid() {
        Point disp = KeyboardUtil.getScreenSize(getActivity());
        int leftWidth = 0;
        int rightWidth = 0;
        if (AppSettings.enableTakeoutCash) {
            leftWidth = getDimen(R.dimen.main_left_width_face_detect);
            rightWidth = getDimen(R.dimen.main_customer_pv_width);
        } else {
            leftWidth = getDimen(R.dimen.main_left_width);
        }
        int gvWidth = disp.x - leftWidth - rightWidth;
        int columnWidth = gvWidth / categoryColumns;

        categoryGv.setNumColumns(categoryColumns);
        categoryGv.setColumnWidth(columnWidth);
        categoryAdapter = new CategoryAdapter(getActivity(), GlobalState.categoryOptions);
        categoryGv.setAdapter(categoryAdapter);
        categoryGv.setDrawSelectorOnTop(true);
    }

    /**
     * Replaces any previous layout manager; called on creation and on every refreshSelling.
     */
    private void setupProductLayoutManager() {
        NpaGridLayoutManager pluLayoutManager = new NpaGridLayoutManager(getActivity(), productColumns);
        productRv.setLayoutManager(pluLayoutManager);
        productRv.setHasFixedSize(false);
    }

    /**
     * Shows the checkout context's combo groups; clicks on them reach comboClickListener. With
     * printerIndex 2 the adapter is also told the list's measured width.
     */
    private void showComboList() {
        PromotionComboAdapter promotionComboAdapter = new PromotionComboAdapter(getActivity(), AppSettings.printerIndex, GlobalState.checkoutContext.comboGroups, comboClickListener);
        if (AppSettings.printerIndex == 2) {
            promotionComboAdapter.setAvailableWidth(productRv.getMeasuredWidth());
        }
        if (productRv != null) {
            productRv.setAdapter(promotionComboAdapter);
        }
    }

    /**
     * Returns null and creates no view when the fragment is marked restored or GlobalState reports
     * no checkout, and in the latter case marks it restored so later calls also return null.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isRestored) {
            return null;
        }

        if (GlobalState.isCheckoutUnset()) {
            isRestored = true;
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_main_sell_sell, container, false);
        ButterKnife.bind(this, rootView);

        // The @Subscribe handlers at the end of this class receive events only after this
        // registration.
        registerBus();

        // Combo tile click: ignored while not resumed or when checkMasterSaleBlocked reports a
        // block. Otherwise the group's combos are queried by its uid and either a toast reports
        // none or they are stored in sellingData and handed to MainActivity's selector. It returns
        // true even when there are no combo groups.
        comboClickListener = new KeyHandler() {
            @Override
            public boolean handleKey(int position) {
                LogUtil2.printLong("comboItemClickListener position = " + position);
                if (!isResumed) {
                    return false;
                }

                LogUtil2.printLong("RamStatic.sellingMrg = " + GlobalState.checkoutContext);
                LogUtil2.printLong("RamStatic.sellingMrg.showComboGroups = " + GlobalState.checkoutContext.comboGroups);
                if (GlobalState.checkoutContext.comboGroups.size() > 0) {
                    if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                        return false;
                    }

                    SdkPromotionComboGroup comboGroup = GlobalState.checkoutContext.comboGroups.get(position);
                    List combos = PromotionComboDao.getInstance().queryPromotionCombos("promotionComboGroupUid=?", new String[]{comboGroup.getUid() + ""});
                    LogUtil2.printLong("combos.size = " + combos.size());
                    if (combos.size() == 0) {
                        showToastRes(R.string.combo_product_not_exist);
                    } else {
                        GlobalState.checkoutContext.sellingData.promotionCombos = combos;
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.findPromotionSelector(comboGroup.getComboName(), combos, comboGroup.getComboPrice(), comboGroup.getComboPriceMax(), -1);
                    }
                }
                return true;
            }
        };

        productItemClickListener = new KeyHandler() {
            @Override
            public boolean handleKey(int position) {
                LogUtil2.printLong("productItemClickListener position = " + position);
                if (!isResumed) {
                    return false;
                }

                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.onPluGridClick(position);
                return true;
            }
        };

        // Pending-product click. In sellMode 3 it skips the resumed check: case products only show
        // a dialog listing their parts and return false, others are posted as a
        // ProductSelectedEvent with quantity set to stock. Other modes forward to MainActivity
        // when the product has more options, else open its detail.
        productSelectListener = new KeyHandler() {
            @Override
            public boolean handleKey(int position) {
                if (GlobalState.checkoutContext.sellMode == 3) {
                    Product product = GlobalState.pendingProducts.get(position).deepCopy();
                    SdkProduct sdkProduct = product.getSdkProduct();
                    if (sdkProduct.getIsCaseProduct() == 1) {
                        String title = getString(R.string.is_case_product_title, sdkProduct.getName());
                        List<Product> caseProducts = sdkProduct.getCaseProducts();

                        // Joins part names with ", " and then drops the trailing two characters,
                        // e.g. "Cola, Tea, " becomes "Cola, Tea"; with no parts the builder stays
                        // empty and nothing is deleted.
                        StringBuilder caseProductsMsg = new StringBuilder(64);
                        for (Product cp : caseProducts) {
                            caseProductsMsg.append(cp.getSdkProduct().getName());
                            caseProductsMsg.append(", ");
                        }

                        if (caseProductsMsg.length() > 0) {
                            caseProductsMsg.deleteCharAt(caseProductsMsg.length() - 1);
                            caseProductsMsg.deleteCharAt(caseProductsMsg.length() - 1);
                        }

                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofTitleAndMessage(title, caseProductsMsg.toString());
                        warningDialogFragment.setSingleButton(true);
                        warningDialogFragment.showInFragment(SellFragment.this);
                        return false;
                    }

                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(1);
                    product.setQty(product.getSdkProduct().getStock());
                    event.setProduct(product);
                    event.setPosition(-1);
                    BusProvider.getInstance().post(event);
                } else {
                    if (!isResumed) {
                        return false;
                    }

                    // Here the position indexes GlobalState.pendingProducts, which
                    // showSellingProducts fills in the same order as the adapter's list.
                    Product product = GlobalState.pendingProducts.get(position);
                    if (product.isHasMore()) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.onPluGridClick(position);
                    } else {
                        openProductDetail(product);
                    }
                }

                return true;
            }
        };

        // Category tile click, also reached through performItemClick with a null view. An empty
        // list or the add tile clears the selection; the add tile also opens the add-category
        // popup.
        categoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                if (GlobalState.categoryOptions.size() == 0) {
                    selectedCategoryOption = null;
                    return;
                }

                final SdkCategoryOption category = GlobalState.categoryOptions.get(position);
                if (CategoryAdapter.addOption == category) {
                    selectedCategoryOption = null;
                    showAddCategory();
                    return;
                }

                if (category == null || category.getSdkCategory() == null) {
                    selectedCategoryOption = null;
                    return;
                }

                long uid = category.getSdkCategory().getUid();
                // The -998 tile shows combo groups and records the first category option as
                // selected rather than the clicked one; the -997 tile shows pending products. Both
                // hide the breadcrumb row.
                if (uid == -998) {
                    categoryAdapter.setSelectedPosition(position);
                    subcategoryLl.setVisibility(View.GONE);
                    subcategoryDv.setVisibility(View.GONE);
                    if (initialLoad) {
                        categoryGv.post(new Runnable() {
                            @Override
                            public void run() {
                                showComboList();
                            }
                        });
                        initialLoad = false;
                    } else {
                        showComboList();
                    }
                    selectedCategoryOption = GlobalState.categoryOptions.get(0);
                } else if (uid == -997) {
                    selectSellingCategory(position);
                    selectedCategoryOption = category;
                } else if (GlobalState.categoryOptions.get(position) != CategoryAdapter.spacerOption) {
                    List<SdkCategoryOption> subcategories = GlobalState.categoryOptionMap.get(uid);
                    if (ListUtil.isNotEmpty(subcategories)) {
                        LogUtil2.printLong("showSubcategoryPop");
                        // Converts the adapter position to a child index, e.g. position 14 with
                        // first visible 12 gives child 2; a tile outside that range yields null
                        // and no popup.
                        View anchorView = categoryGv.getChildAt(position - categoryGv.getFirstVisiblePosition());
                        showSubcategoryPopup(anchorView, position, category, subcategories);
                    }

                    // Loads the parent category's products at once and hides the breadcrumb;
                    // choosing a subcategory in the popup later shows the breadcrumb and replaces
                    // the products.
                    selectCategoryAt(position);
                }
            }
        });

        // Opens the product form with the current category, which may be null.
        addProductListener = new ProductAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                Intent intent = new Intent(getActivity(), ProductAddActivity.class);
                intent.putExtra("category_option", selectedCategoryOption);
                startActivity(intent);
                return false;
            }
        };

        // Callbacks from the cursor adapter, which identifies products by uid rather than
        // position; each uid is resolved through SellingManager and a missing product shows a
        // toast.
        productActionListener = new ProductActionCallback() {
            @Override
            public void onProductPictureClick(long uid) {
                // As in productSelectListener, sellMode 3 acts before any resumed check: case
                // products show their parts and stop, others are posted with quantity set to
                // stock.
                if (GlobalState.checkoutContext.sellMode == 3) {
                    Product product = SellingManager.getProductByUid(uid);
                    if (product == null) {
                        showToastRes(R.string.product_not_exist);
                        return;
                    }

                    SdkProduct sdkProduct = product.getSdkProduct();
                    if (sdkProduct.getIsCaseProduct() == 1) {
                        String title = getString(R.string.is_case_product_title, sdkProduct.getName());
                        List<Product> caseProducts = sdkProduct.getCaseProducts();

                        StringBuilder caseProductsMsg = new StringBuilder(64);
                        for (Product cp : caseProducts) {
                            caseProductsMsg.append(cp.getSdkProduct().getName());
                            caseProductsMsg.append(", ");
                        }

                        if (caseProductsMsg.length() > 0) {
                            caseProductsMsg.deleteCharAt(caseProductsMsg.length() - 1);
                            caseProductsMsg.deleteCharAt(caseProductsMsg.length() - 1);
                        }

                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofTitleAndMessage(title, caseProductsMsg.toString());
                        warningDialogFragment.setSingleButton(true);
                        warningDialogFragment.showInFragment(SellFragment.this);
                        return;
                    }

                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(1);
                    product.setQty(product.getSdkProduct().getStock());
                    event.setProduct(product);
                    event.setPosition(-1);
                    BusProvider.getInstance().post(event);
                } else {
                    // Outside sellMode 3, clicks are ignored until the fragment is resumed.
                    if (!isResumed) {
                        return;
                    }

                    Product product = SellingManager.getProductByUid(uid);
                    if (product == null) {
                        showToast(getString(R.string.product_not_exist));
                        return;
                    }

                    if (product.isHasMore()) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.onProductGridClickByUid(uid);
                    } else {
                        openProductDetail(product);
                    }
                }
            }

            @Override
            public void onProductItemClick(long uid) {
                if (!isResumed) {
                    return;
                }

                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.onProductGridClickByUid(uid);
            }

            @Override
            public void onAddItemClick() {
                Intent intent = new Intent(getActivity(), ProductAddActivity.class);
                intent.putExtra("category_option", selectedCategoryOption);
                startActivity(intent);
            }
        };

        // The spacing decoration is added only here; refreshSelling replaces the layout manager
        // but never adds decorations, so they do not stack.
        setupProductLayoutManager();
        productRv.addItemDecoration(new ProductSpacingDecoration());

        refreshSelling();
        // Queued on the root view so the first-tile click runs after onCreateView returns.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                selectFirstCategory();
            }
        });

        // With no categories, the stub's add-category prompt is inflated and its click opens the
        // add-category popup.
        if (GlobalState.categoryOptions.size() == 0) {
            ViewStub addCategoryStub = (ViewStub) rootView.findViewById(R.id.add_category_stub);
            addCategoryStub.inflate();
            LinearLayout addCategoryLl = (LinearLayout) rootView.findViewById(R.id.add_category_ll);
            addCategoryLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil2.logError("chl", "ADDDDDDDDDDDDDDDDDDDDD");
                    showAddCategory();
                }
            });

        }

        return rootView;
    }

    /**
     * The adapter is removed before the cursor is closed so the list no longer binds rows from it;
     * safe to call when no cursor exists.
     */
    private void closeProductCursor() {
        if (productRv != null) {
            productRv.setAdapter(null);
        }
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    /**
     * Requires selectedCategoryOption with an SdkCategory. The query depends on sellMode: 1, 2 and
     * 6 use queryCursorByCategories, 3 a stock-taking cursor whose first two arguments are -1L
     * when categories are combined and null otherwise, and any other mode the basic query.
     */
    private void queryCategoryProducts() {
        List<Long> uids = new ArrayList<>();
        switch (GlobalState.checkoutContext.sellMode) {
            case 1:
            case 2:
                uids.add(selectedCategoryOption.getSdkCategory().getUid());
                productCursor = ProductDao.getInstance().queryCursorByCategories(uids);
                break;
            case 3: {
                uids.add(selectedCategoryOption.getSdkCategory().getUid());
                if (GlobalState.checkoutContext.isCategoryCombined) {
                    productCursor = ProductDao.getInstance().queryStockTakingCursor(-1L, -1L, false, uids);
                } else {
                    productCursor = ProductDao.getInstance().queryStockTakingCursor(null, null, false, uids);
                }
                break;
            }
            case 6: {
                uids.add(selectedCategoryOption.getSdkCategory().getUid());
                productCursor = ProductDao.getInstance().queryCursorByCategories(uids);
                break;
            }
            default:
                uids.add(selectedCategoryOption.getSdkCategory().getUid());
                productCursor = ProductDao.getInstance().queryBasicCursorByCategories(uids);
        }

        // Moves to the first row; the return value is not checked, so an empty result just leaves
        // the cursor past its end.
        productCursor.moveToFirst();
    }

    /**
     * A category uid of 0 selects the first option and replays a click on tile 0, which goes
     * through the category click listener. An option with an SdkCategory replaces the cursor and
     * adapter; any other option changes nothing.
     */
    private void selectCategory(SdkCategoryOption selectedCategoryOption) {
        if (selectedCategoryOption.getCategoryUid() == 0) {
            this.selectedCategoryOption = GlobalState.categoryOptions.get(0);

            if (categoryGv != null) {
                categoryGv.performItemClick(null, 0, 0);
            }
        } else if (selectedCategoryOption.getSdkCategory() != null) {
            this.selectedCategoryOption = selectedCategoryOption;

            closeProductCursor();

            queryCategoryProducts();

            // The adapter gets the new cursor and the uid-based callbacks; printerIndex 2 sizes
            // its items from the list's measured width.
            productCursorAdapter = new ProductAdapter2(getContext(), productCursor, AppSettings.printerIndex, productActionListener, AppSettings.hasDispatchPermission());
            if (AppSettings.printerIndex == 2) {
                productCursorAdapter.updateItemHeight(productRv.getMeasuredWidth());
            }
            if (productRv != null) {
                productRv.setAdapter(productCursorAdapter);
            }
        }
    }

    /**
     * Highlights the tile and hides the breadcrumb before loading. On the first load the work goes
     * through runOnUiThread and is skipped if the activity is finishing or the fragment is
     * detached.
     */
    private void selectCategoryAt(final int position) {
        categoryAdapter.setSelectedPosition(position);
        subcategoryLl.setVisibility(View.GONE);
        subcategoryDv.setVisibility(View.GONE);
        if (initialLoad) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity().isFinishing() || isDetached()) {
                        return;
                    }

                    SdkCategoryOption category = GlobalState.categoryOptions.get(position);
                    selectCategory(category);
                }
            });
            initialLoad = false;
        } else {
            SdkCategoryOption category = GlobalState.categoryOptions.get(position);
            selectCategory(category);
        }
    }

    /**
     * Same highlight and breadcrumb handling as selectCategoryAt, but shows pending products,
     * posted to the grid on the first load.
     */
    private void selectSellingCategory(int position) {
        categoryAdapter.setSelectedPosition(position);
        subcategoryLl.setVisibility(View.GONE);
        subcategoryDv.setVisibility(View.GONE);
        if (initialLoad) {
            categoryGv.post(new Runnable() {
                @Override
                public void run() {
                    showSellingProducts();
                }
            });
            initialLoad = false;
        } else {
            showSellingProducts();
        }
    }

    /**
     * Clears and refills the shared pendingProducts list from passProductItems so adapter
     * positions match the indexes productSelectListener reads.
     */
    private void showSellingProducts() {
        GlobalState.pendingProducts.clear();

        List<Product> passProducts = GlobalState.checkoutContext.passProductItems;
        GlobalState.pendingProducts.addAll(passProducts);

        productGridAdapter = new ProductAdapter(getActivity(), AppSettings.printerIndex, GlobalState.pendingProducts,
                productItemClickListener, productSelectListener, addProductListener, false);
        if (AppSettings.printerIndex == 2) {
            productGridAdapter.updateItemHeight(productRv.getMeasuredWidth());
        }
        if (productRv != null) {
            productRv.setAdapter(productGridAdapter);
        }
    }

    /**
     * With managerCommFunction 3 or 4, a current-price product is refused with a toast. Otherwise,
     * if applyCurrentPrice returns false for a current-price product, the price-entry fragment
     * opens; in every other case the detail fragment opens with combo type 0.
     */
    private void openProductDetail(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        boolean isCurrentPrice = sdkProduct.isCurrentProduct();
        if ((AppSettings.managerCommFunction == 3
                || AppSettings.managerCommFunction == 4) && isCurrentPrice) {
            PosApplication.getInstance().showResToastShort(R.string.hys_can_not_buy_current_price);
        } else {
            if (isCurrentPrice && !GlobalState.checkoutContext.applyCurrentPrice(sdkProduct)) {
                CurrentPriceFragment currentPriceFragment = CurrentPriceFragment.newInstance(product.getSdkProduct(), 1);
                ((BaseActivity) getActivity()).addFragment(currentPriceFragment);
            } else {
                ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(product, -1);
                productDetailFragment.setComboType(0);
                ((BaseActivity) getActivity()).addFragment(productDetailFragment);
            }
        }
    }

    /**
     * The cursor is closed before unbinding because closeProductCursor reads productRv, which
     * unbind sets to null.
     */
    @Override
    public void onDestroyView() {
        closeProductCursor();

        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Refreshes one row of the cursor adapter only; before any category has been loaded there is
     * no adapter and nothing happens.
     */
    public void updateProductItem(int productPosition) {
        LogUtil2.printLong("updateProductAdapter position = " + productPosition);
        LogUtil2.printLong("updateProductAdapter productCursorAdapter = " + productCursorAdapter);
        if (productCursorAdapter != null) {
            productCursorAdapter.notifyItemChanged(productPosition);
        }
    }

    /**
     * A reload sets initialLoad and rebuilds the grid, otherwise the existing adapter is just
     * notified. A posted task then clicks the new category if it is found, or tile 0; with an
     * empty list the click listener's size check clears the selection.
     */
    public void updateCategories(boolean reloadCategory, final SdkCategory newAddCategory) {
        LogUtil2.printLong("updateCategories reloadCategory = " + reloadCategory);

        if (subcategoryPopup != null && subcategoryPopup.isShowing()) {
            subcategoryPopup.dismiss();
        }

        if (reloadCategory) {
            initialLoad = true;
            refreshSelling();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        categoryGv.post(new Runnable() {
            @Override
            public void run() {
                if (newAddCategory != null) {
                    SdkCategoryOption newCategoryOption = new SdkCategoryOption();
                    newCategoryOption.setSdkCategory(newAddCategory);
                    // indexOf matches through SdkCategoryOption's equals, so a probe holding only
                    // the new SdkCategory finds its tile only if equals compares that category.
                    // When not found, nothing is clicked.
                    final int index = GlobalState.categoryOptions.indexOf(newCategoryOption);
                    if (index > -1) {
                        categoryGv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                categoryGv.performItemClick(null, index, 0);
                            }
                        }, 100);
                    }
                } else {
                    categoryGv.performItemClick(null, 0, 0);
                }
            }
        });
    }

    /**
     * Clicks tile 0 only when there is at least one category.
     */
    public void selectFirstCategory() {
        if (GlobalState.categoryOptions.size() > 0) {
            categoryGv.performItemClick(null, 0, 0);
        }
    }

    /**
     * Re-runs the query for the stored category, replacing the cursor and adapter.
     */
    public void reselectCategory() {
        if (selectedCategoryOption != null) {
            selectCategory(selectedCategoryOption);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Does nothing without an activity or when the current fragment is already a
     * PopupAddCategoryFragment, so repeated taps cannot stack a second popup.
     */
    public void showAddCategory() {
        if (getActivity() == null
                || (((BaseActivity) getActivity()).currentFragment != null
                && ((BaseActivity) getActivity()).currentFragment instanceof PopupAddCategoryFragment)) {
            return;
        }
        PopupAddCategoryFragment popupAddCategoryFragment = PopupAddCategoryFragment.newInstance();
        ((BaseActivity) getActivity()).addFragment(popupAddCategoryFragment);
    }

    /**
     * Gives every product the same margin on all four sides, so neighbours sit two margins apart,
     * e.g. 8 px at the list edges and 16 px between items.
     */
    class ProductSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.left = getDimen(R.dimen.sell_product_margin);
            outRect.right = getDimen(R.dimen.sell_product_margin);
            outRect.top = getDimen(R.dimen.sell_product_margin);
            outRect.bottom = getDimen(R.dimen.sell_product_margin);
        }
    }

    /**
     * 折件商，修改则刷新
     *
     * @param caseProductItemEvent 折件商品事件
     */
    @Subscribe
    public void onCaseProductItemEvent(CaseProductItemEvent caseProductItemEvent) {
        // No new query is run; notifyDataSetChanged rebinds the visible rows from the current
        // cursor. Before any category has been loaded there is no adapter and the event is
        // ignored.
        if (productCursorAdapter != null) {
            productCursorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Aicollect，修改则刷新
     *
     * @param aicollectItemEvent Aicollect事件
     */
    @Subscribe
    public void onAicollectItemEvent(AicollectItemEvent aicollectItemEvent) {
        // Same rebind as for case-product events.
        if (productCursorAdapter != null) {
            productCursorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 批发零售切换，修改则刷新
     *
     * @param wholesaleRetailSwitchEvent 批发零售切换事件
     */
    @Subscribe
    public void onWholesaleRetailSwitchEvent(WholesaleRetailSwitchEvent wholesaleRetailSwitchEvent) {
        // Same rebind, so rows are redrawn from the current cursor after the wholesale/retail
        // switch.
        if (productCursorAdapter != null) {
            productCursorAdapter.notifyDataSetChanged();
        }
    }
}
