/*
 * Runs the main sell screen. It binds the cart list, totals and function buttons, and switches the
 * centre content between the sell, weight, search and scanner fragments. It keeps one left-list
 * adapter matched to GlobalState.checkoutContext.sellMode. Nearly all state lives in
 * GlobalState.checkoutContext: this fragment changes funProducts and sellingData, then redraws
 * when Otto bus events arrive for calculation results, sales, customers, product selection,
 * devices, input, printing and HTTP responses. switchMode is the gate between modes: it refuses
 * while either list holds items, then sets header, bottom bars, adapter and sellMode. Stock is
 * downloaded in 1000-row pages on background threads before the list adapter is built on the UI
 * thread.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.customer.ProductStockSync;
import cn.valririo.www.database.AiImageLogDao;
import cn.valririo.www.database.AiOperateLogDao;
import cn.valririo.www.database.CreateCouponTable;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductStockDao;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.database.PromotionComboGroupTable;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.hardware.receipt.CouponPrint;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.hardware.receipt.PackageLabelProtocol;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.SelfHangOrderSync;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiHelper;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintAccordingTimeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintNumActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangReceiptHelper;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.SearchStoreStockFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ActivityNavigator;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.AppFragmentPageAdapter;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Main sell screen. It hosts the content fragment (sell, weight, search or scanner), the left list
 * whose adapter follows GlobalState.checkoutContext.sellMode, the customer side panel and the AI camera
 * views.
 */
public class MainSellFragment extends BaseFragment {
    /**
     * The views below are filled by ButterKnife.bind in onCreateView and released by
     * ButterKnife.unbind in onDestroyView. They can only be used between those two calls, so bus
     * handlers and posted runnables that touch them depend on the view still existing.
     */
    @Bind(R.id.customer_rl)
    RelativeLayout customerRl;
    @Bind(R.id.cart_rl)
    RelativeLayout cartRl;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.ai_content_ll)
    LinearLayout aiContentLl;
    @Bind(R.id.aicloud_camera)
    ImageView aicloudCamera;
    @Bind(R.id.main_title_rl)
    RelativeLayout mainTitleRl;

    @Bind(R.id.header_ll)
    LinearLayout headerLl;
    @Bind(R.id.header_dv)
    View headerDv;

    @Bind(R.id.sale_ls)
    ListView saleLs;
    @Bind(R.id.sale_list_ll)
    LinearLayout saleListLl;

    /**
     * One delete-or-decrement callback is shared by the SaleGroupAdapter, ProductListAdapter and
     * SaleProductAdapter instances built here, so the removal logic lives in one place whichever
     * of them is on saleLs. The LabelPrintProductAdapter and PackageLabelAdapter are built without
     * it.
     */
    private IndexCallback saleItemListener;
    /**
     * Most places that build one of these adapters first null the others, so normally only the
     * adapter currently on saleLs is non-null. Code that notifies an adapter either checks for
     * null or relies on the current mode having built that adapter.
     */
    private ProductListAdapter cartAdapter;
    private SaleProductAdapter flowAdapter;
    private LabelPrintProductAdapter labelPrintAdapter;
    private PackageLabelAdapter packageAdapter;
    private SaleGroupAdapter saleAdapter;


    @Bind(R.id.customer_select_tv)
    TextView customerSelectTv;
    @Bind(R.id.customer_name_tv)
    TextView customerNameTv;
    @Bind(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @Bind(R.id.customer_point_tv)
    TextView customerPointTv;
    @Bind(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    /**
     * Two-page pager: page 0 is the side login fragment and page 1 the full customer info. It is
     * built in updateSideCustomerPanel, and its visibility is what other methods test to know
     * whether the side panel is active.
     */
    @Bind(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @Bind(R.id.coupon_iv)
    ImageView couponIv;
    @Bind(R.id.coupon_tv)
    TextView couponTv;


    @Bind(R.id.customer_coupon_ll)
    LinearLayout customerCouponLl;
    @Bind(R.id.coupon_ll)
    LinearLayout couponLl;

    @Bind(R.id.customer_login_ll)
    LinearLayout customerLoginLl;
    @Bind(R.id.customer_detail_ll)
    LinearLayout customerDetailLl;
    @Bind(R.id.customer_dv)
    View customerDv;
    /**
     * Divider next to fun2Btn. Every path here that shows or hides fun2Btn toggles this divider
     * with it, so the bar never shows a divider without its button.
     */
    @Bind(R.id.reset_dv)
    View funDv;
    /**
     * The label follows cart state and mode (get hang, clear with a count, or an empty-list text),
     * but onClick chooses the action from the list contents and sellMode, not from the label.
     */
    @Bind(R.id.fun1_btn)
    Button fun1Btn;
    /**
     * Its action depends on the cart: it hangs a non-empty cart, opens the scanner for an empty
     * one, and in mode 3 with isCategoryCombined it runs recovery. Visibility is decided in
     * setDisplayMode, showSellingData, setProductSelectEvent and the end of switchMode.
     */
    @Bind(R.id.fun2_btn)
    Button fun2Btn;
    @Bind(R.id.fun_ll)
    LinearLayout fun_ll;
    @Bind(R.id.fun_dv)
    View fun_dv;

    @Bind(R.id.bottom_fun_dv)
    View bottomFunDv;

    @Bind(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @Bind(R.id.amount_tv)
    TextView amountTv;

    @Bind(R.id.checkout_action_tv)
    TextView checkoutActionTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;

    @Bind(R.id.subtotal_tv)
    TextView subtotalTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;

    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.info_1_tv)
    TextView info1Tv;
    @Bind(R.id.checkout_action_ll)
    LinearLayout checkoutActionLl;

    @Bind(R.id.info_2_tv)
    TextView info2Tv;

    @Bind(R.id.detial_list_btn)
    TextView detialListBtn;

    @Bind(R.id.detial_type_quantity_tv)
    TextView detialTypeQuantityTv;
    @Bind(R.id.detial_quantity_tv)
    TextView detialQuantityTv;
    @Bind(R.id.detial_amount_tv)
    TextView detialAmountTv;
    @Bind(R.id.detail_bottom_ll)
    LinearLayout detialBottomLl;

    @Bind(R.id.time_filter_bottom_ll)
    LinearLayout timeFilterBottomLl;
    @Bind(R.id.time_filter_unselect_tv)
    TextView timeFilterUnselectTv;
    @Bind(R.id.time_filter_selected_tv)
    TextView timeFilterSelectedTv;
    @Bind(R.id.time_filter_gb_ll)
    LinearLayout timeFilterGbLl;

    @Bind(R.id.label_print_bottom_ll)
    LinearLayout labelPrintBottomLl;
    @Bind(R.id.label_print_unselect_tv)
    TextView labelPrintUnselectTv;
    @Bind(R.id.label_print_selected_tv)
    TextView labelPrintSelectedTv;
    @Bind(R.id.label_print_gb_ll)
    LinearLayout labelPrintGbLl;
    @Bind(R.id.package_print_bottom_ll)
    LinearLayout package_print_bottom_ll;


    private final int fixedDelay = 250;

    private SellFragment sellFragment;
    private WeightFragment weightFragment;
    private SearchFragment searchFragment;

    /**
     * Number of enabled products, shown as the denominator of the mode 3 counter
     * (funProducts.size() + "/" + total). -1 means not counted yet. switchMode(3) reads it once
     * from ProductDao and keeps it for the fragment's life; e.g. 4 listed products out of 1200
     * shows 4/1200.
     */
    private long checkTotalStock = -1;
    /**
     * Id of the last stock row received, sent with the next page request. It is reset to 0 before
     * each full download so paging starts from the beginning.
     */
    private int stockPageCursor = 0;

    public static MainSellFragment create() {
        return new MainSellFragment();
    }

    ProductStockDao stockStore = ProductStockDao.getInstance();
    private MainSellCallback headerView;
    private List<Fragment> sideFragments;
    private SideCustomerLoginFragment sideLoginFragment;
    private SideCustomerFullInfoFragment sideFullInfoFragment;
    /**
     * Last page selected on customerSideVp, written by the page-change listener.
     */
    private int currentPageIndex;
    /**
     * Gate for opening the side detail page. prepareCustomerLogin and the history-ticket response
     * set it; a customer uid arriving via InputEvent type 8 clears it. The customer-search and
     * attached-info responses only call goToCustomerLogin while it is set, so the page waits for
     * the history response.
     */
    private boolean loginPending;
    /**
     * Header device indicator computed in onDeviceEvent: 1 by default, 3 or 5 from device events.
     * refreshHeaderState puts it back to 1 whenever a header is added, so the next device event
     * re-sends any non-default status to the new bar.
     */
    private int deviceStatus = 1;
    /**
     * Display mode last applied by setDisplayMode. It is -1 before the first call, so the first
     * call always counts as coming from outside the 0/1 group and the 3/4 group, and applies the
     * layout for the new mode.
     */
    private int savedDisplayMode;

    /**
     * Each AI view setup method empties aiContentLl before inflating its own view, so the one
     * created last is the one displayed. onDestroyView clears and nulls all three, and the setup
     * methods recreate them when null.
     */
    AiDetectView detectView;
    AiCollectView collectView;
    AiMultiCollectView multiCollectView;

    /**
     * Pass products of the looked-up customer, each with a can-use flag. They are built from the
     * attached-info response and, for usage-limited products, finished in the validation response,
     * then copied into sellingData.checkedPassProducts.
     */
    public List<CheckedPassProduct> checkedPassProducts;
    /**
     * Pass products matched and sorted from the latest attached-info response. The validation
     * response walks this list to build one CheckedPassProduct per entry.
     */
    private List<CustomerPassProduct> passProductList;

    /**
     * Lets callers re-apply Constants.currencySymbol after it changes; onCreateView sets it once.
     */
    public void refreshCurrencySymbol() {
        symbolTv.setText(Constants.currencySymbol);
    }

    /**
     * Builds the screen in a fixed order: bind views, register on the bus, wire the list and pager
     * listeners, add the header, then call setDisplayMode. setDisplayMode needs headerView and the
     * bound views, and it ends by showing the sell or weight page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_sell, container, false);
        ButterKnife.bind(this, view);
        // Registration happens right after binding because bus handlers write to the bound views;
        // events can arrive from this point on.
        registerBus();
        symbolTv.setText(Constants.currencySymbol);


        // Called by the list adapters with the row whose delete or decrement was pressed. The
        // index refers to a different list depending on the mode, so the branch taken here must
        // match the adapter that switchMode set on saleLs.
        saleItemListener = new IndexCallback() {
            @Override
            public void onIndexChanged(int position) {
                LogUtil2.printLong("saleItemActionListener position = " + position);


                // In every mode except 1, 2 and 6, the position indexes
                // GlobalState.checkoutContext.funProducts, not the grouped sale list.
                if (GlobalState.checkoutContext.sellMode != 1 && GlobalState.checkoutContext.sellMode != 2 && GlobalState.checkoutContext.sellMode != 6) {

                    // The mode is read once so that the redraw below follows the mode at removal
                    // time. position must be a valid funProducts index.
                    int mode = GlobalState.checkoutContext.sellMode;
                    if (ListUtil.isNotEmpty(GlobalState.checkoutContext.funProducts)) {
                        Product product = GlobalState.checkoutContext.funProducts.get(position);

                        // The row is removed before any adapter is notified, so the list shrinks
                        // by one before it is redrawn.
                        GlobalState.checkoutContext.funProducts.remove(position);
                        if (mode == 3) {
                            // In mode 3 the removed product's tile in the sell grid is redrawn.
                            // The tile is found by its index in GlobalState.pendingProducts, and
                            // only while the sell fragment is the current content.
                            int index2 = GlobalState.pendingProducts.indexOf(product);
                            LogUtil2.printLong("setProductSelectEvent index = " + index2);
                            if (index2 > -1 && currentFragment == sellFragment) {
                                sellFragment.updateProductItem(index2);
                            }

                            cartAdapter.notifyDataSetChanged();
                            // The mode 3 counter shows listed items over total enabled products;
                            // removing one of 5 items with 1200 products gives 4/1200.
                            amountTv.setText(GlobalState.checkoutContext.funProducts.size() + "/" + checkTotalStock);
                        } else if (mode == 8) {
                            labelPrintAdapter.notifyDataSetChanged();
                        } else {
                            flowAdapter.notifyDataSetChanged();
                            // Other function modes show the row count and the quantity from
                            // getFunProductQty through R.string.subtotal_info, then refresh the
                            // detail bar totals.
                            amountTv.setText(getString(R.string.subtotal_info, GlobalState.checkoutContext.funProducts.size(), NumberUtil.format(GlobalState.checkoutContext.getFunProductQty())));
                            updateDetailSummary();
                        }

                    }


                    // Once the list is empty, fun1Btn changes to that mode's empty-list text. Mode
                    // 3 chooses between two texts by isCategoryCombined.
                    if (GlobalState.checkoutContext.funProducts.size() == 0) {
                        if (mode == 3) {
                            cartAdapter.notifyDataSetChanged();
                            if (GlobalState.checkoutContext.isCategoryCombined) {
                                fun1Btn.setText(R.string.check_zero_car_empty);
                            } else {
                                fun1Btn.setText(R.string.check_car_empty);
                            }
                        } else if (mode == 7) {
                            flowAdapter.notifyDataSetChanged();
                            fun1Btn.setText(R.string.discard_car_empty);
                        } else if (mode == 8) {
                            labelPrintAdapter.notifyDataSetChanged();
                            fun1Btn.setText(R.string.label_car_empty);
                        } else if (mode == 5 || mode == 4 || mode == 9) {
                            flowAdapter.notifyDataSetChanged();
                            fun1Btn.setText(R.string.flow_car_empty);
                        }
                    }

                    return;
                }


                // Sale modes 1, 2 and 6: position indexes groupProducts. An index past the end,
                // left over from a list that was rebuilt, is ignored.
                if (position < GlobalState.checkoutContext.groupProducts.size()) {
                    GroupProduct groupProduct = GlobalState.checkoutContext.groupProducts.get(position);
                    Product product = groupProduct.getMainProduct();
                    if (product != null) {
                        BigDecimal miniQty = product.getSdkProduct().getMiniQty();
                        // A main product loses one unit only while its quantity stays above both
                        // its minimum and one. For example, qty 3 with miniQty 1 becomes 2, while
                        // qty 1, or qty 2 with miniQty 2, removes the whole group.
                        if (product.getQty().compareTo(miniQty) > 0 && product.getQty().compareTo(BigDecimal.ONE) > 0) {
                            product.setQty(product.getQty().subtract(BigDecimal.ONE));
                            GlobalState.checkoutContext.updateProductInGroup(product, position);
                            saleAdapter.notifyDataSetChanged();
                        } else {
                            GlobalState.checkoutContext.removeGroup(position);
                        }

                        // Keeps the AI detect view's product list in step with the cart after a
                        // decrement or removal.
                        if (detectView != null) {
                            detectView.removeProduct(product);
                        }
                    } else {
                        // A group without a main product, such as the PROMOTION_COMBO groups
                        // opened in onItemClick, is removed as a whole.
                        GlobalState.checkoutContext.removeGroupProducts(position, true);
                    }

                    // With printerQueueCount 2 and a multi-collect view present, a groupProducts
                    // list of exactly one group brings the AI area back and hides the camera icon.
                    if (multiCollectView != null && AppSettings.printerQueueCount == 2) {
                        if (GlobalState.checkoutContext.groupProducts.size() == 1) {
                            setDetectCamera(false);
                        }
                    }
                }

                // A cart emptied by this removal is no longer a hang ticket.
                if (GlobalState.checkoutContext.isHangTicket && ListUtil.isEmpty(GlobalState.checkoutContext.sellingData.products)) {
                    GlobalState.checkoutContext.isHangTicket = false;
                }

                // If the emptied cart came from a hang receipt, the receipt link is dropped and
                // the whole screen is reset through clearSellingCart, which also clears the
                // customer.
                if (GlobalState.checkoutContext.hasHangReceipt && ListUtil.isEmpty(GlobalState.checkoutContext.sellingData.products)) {
                    GlobalState.checkoutContext.hasHangReceipt = false;
                    GlobalState.checkoutContext.hangReceipts = null;

                    clearSellingCart();
                }
            }
        };

        // Opens the editor for the tapped row. isFastClick ignores rapid repeat taps, and
        // synchronized serialises taps on this fragment.
        saleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                int mode = GlobalState.checkoutContext.sellMode;
                if (mode == 1 || mode == 2 || mode == 6) {

                    // While SellingManager.recalculating is set, groupProducts may be rebuilt, so
                    // taps in the sale modes are ignored until it finishes.
                    if (SellingManager.recalculating) {
                        return;
                    }

                    // A position past the end means the list was refreshed after the tap; this is
                    // logged with code 4001 and the tap is dropped.
                    if (position > GlobalState.checkoutContext.groupProducts.size() - 1) {
                        OperateLogger.logCode4001("销售列表已经刷新，点击的商品位置数组越界");
                        return;
                    }
                    GroupProduct groupProduct = GlobalState.checkoutContext.groupProducts.get(position);

                    // A group with a main product opens the split-by-group dialog for that
                    // product. Otherwise only PROMOTION_COMBO groups react to a tap.
                    if (groupProduct.getMainProduct() != null) {
                        Product product = groupProduct.getMainProduct();
                        ((MainActivity) getActivity()).showConfirmDialogSplitByGroup(product, position);
                    } else {
                        if (groupProduct.getGroupType().equals("PROMOTION_COMBO")) {
                            Long groupUid = groupProduct.getGroupUid();
                            SdkPromotionComboGroup comboGroup = null;
                            // Linear search of comboGroups by uid. If no group matches, a toast is
                            // shown and the tap stops.
                            for (SdkPromotionComboGroup group : GlobalState.checkoutContext.comboGroups) {
                                if (group.getUid() == groupUid.longValue()) {
                                    comboGroup = group;
                                    break;
                                }
                            }
                            if (comboGroup == null) {
                                showToastRes(R.string.combo_not_exist);
                                return;
                            }

                            // A combo whose groupQty is above one (combos merged together) cannot
                            // be edited.
                            if (groupProduct.getGroupQty().compareTo(BigDecimal.ONE) > 0) {
                                showToastRes(R.string.merged_combo_not_allow_modify);
                                return;
                            }

                            // The combo's products come from the local tables: the group uid gives
                            // a promotion rule uid, which selects the PromotionCombo rows. An
                            // empty result stops with a toast.
                            long promotionRuleUid = PromotionComboGroupTable.getInstance().getPromotionRuleUid(groupUid);
                            List comboList = PromotionComboDao.getInstance().queryPromotionCombos("promotionRuleUid=?", new String[]{"" + promotionRuleUid});
                            if (comboList.size() == 0) {
                                showToastRes(R.string.combo_product_not_exist);
                                return;
                            }

                            LogUtil2.printLong("comboGroup = " + comboGroup);
                            // The combo rows are stored in sellingData.promotionCombos before the
                            // activity opens the selector, together with the name, price range and
                            // row position.
                            GlobalState.checkoutContext.sellingData.promotionCombos = comboList;

                            ((MainActivity) getActivity()).findPromotionSelector(comboGroup.getComboName(), comboList, comboGroup.getComboPrice(), comboGroup.getComboPriceMax(), position);
                        }
                    }


                    return;
                }


                if (mode == 3) {
                    // With industryIndex 1, items whose noStock is 1 cannot be opened.
                    if (AppSettings.industryIndex == 1) {
                        Product product = GlobalState.checkoutContext.funProducts.get(position);
                        if (product.getSdkProduct().getNoStock() == 1) {
                            return;
                        }
                    }

                    ((MainActivity) getActivity()).showCheckInput(GlobalState.checkoutContext.funProducts.get(position), position);
                }
                // Function modes open the activity's editor for that mode on the funProducts row.
                // Modes with no branch here, such as 10, ignore taps.
                if (mode == 7) {
                    ((MainActivity) getActivity()).showDiscardInput(GlobalState.checkoutContext.funProducts.get(position), position);
                }
                if (mode == 8) {
                    ((MainActivity) getActivity()).showLabelPrintInput(GlobalState.checkoutContext.funProducts.get(position), position);
                }
                if (mode == 5 || mode == 4 || mode == 9) {
                    ((MainActivity) getActivity()).showFlowInput(GlobalState.checkoutContext.funProducts.get(position), position);
                }
            }
        });

        saleLs.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 62 is the space key
                if (keyCode == 62
                        && event.getAction() == KeyEvent.ACTION_DOWN && !(((MainActivity) getActivity()).currentFragment instanceof PayFragment)) {
                    // Space acts as a tap on the checkout bar, including its debounce and
                    // self-service handling, unless the pay screen is the activity's current
                    // fragment.
                    onClick(checkoutLl);
                    return true;
                }
                return false;
            }
        });


        customerSideVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil2.printLong("onPageSelected position = " + position);
                // Going back to page 0 logs the customer out of the sale. Totals are recalculated
                // only if a member had been logged in, because otherwise nothing priced by the
                // member changed.
                if (position == 0) {
                    boolean hasLogin = GlobalState.checkoutContext.sellingData.loginMember != null;
                    resetCustomerState();
                    if (hasLogin) {
                        GlobalState.checkoutContext.recalculateDelayed();
                    }
                }

                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });


        // The header bar is chosen by industryIndex. 7 gets the retail bar.
        mainTitleRl.removeAllViews();
        if (AppSettings.industryIndex == 7) {
            addRetailHeader();

        } else {
            addMainHeader();
        }


        // -1 makes setDisplayMode treat the configured mode as new and apply its full layout. That
        // call also sizes the side panel and columns and shows the first content page.
        savedDisplayMode = -1;
        setDisplayMode(AppSettings.managerCommFunction);
        saleLs.setItemsCanFocus(true);

        return view;
    }

    /**
     * The four header variants share one setup: build the bar, give it this fragment, add it to
     * mainTitleRl, reset the device status and clear the weigh amount. Callers must empty
     * mainTitleRl first; onCreateView and switchMode(1) use this one when industryIndex is not 7.
     */
    public void addMainHeader() {
        headerView = new MainNormalBar(getContext());
        headerView.setMainSellFragment(this);
        mainTitleRl.addView((View) headerView);
        refreshHeaderState();

        resetAdjustAmount();

    }

    /**
     * Header used on entering mode 1, and in onCreateView, when industryIndex is 7.
     */
    public void addRetailHeader() {
        headerView = new WeightBar(getContext());
        headerView.setMainSellFragment(this);
        mainTitleRl.addView((View) headerView);
        refreshHeaderState();

        resetAdjustAmount();
    }

    /**
     * Header switchMode installs when leaving mode 1 and industryIndex is not 7.
     */
    public void addCompactHeader() {
        headerView = new ModeBar(getContext());
        headerView.setMainSellFragment(this);
        mainTitleRl.addView((View) headerView);
        refreshHeaderState();

        resetAdjustAmount();
    }

    /**
     * Header switchMode installs when leaving mode 1 and industryIndex is 7.
     */
    public void addWideHeader() {
        headerView = new MainWeightBar(getContext());
        headerView.setMainSellFragment(this);
        mainTitleRl.addView((View) headerView);
        refreshHeaderState();

        resetAdjustAmount();
    }

    /**
     * deviceStatus returns to the default of 1 so the next onDeviceEvent compares against it and
     * sends any non-default status to the freshly added bar.
     */
    public void refreshHeaderState() {
        deviceStatus = 1;
        headerView.onMainSellShow();
    }

    /**
     * Each new header starts with no weigh amount (no scale label pending), so a weighed product
     * takes the scale's weight (MainActivity.handleProductClick).
     */
    private void resetAdjustAmount() {
        GlobalState.checkoutContext.sellingData.weighAmount = null;
    }


    /**
     * Sets SellFragment's static column counts and the width of the left list. The side panel or
     * compact AI mode uses 6 category and 3 product columns. Otherwise a screen wider than 1.59:1
     * gets 8 and 4; e.g. 1920x1080 gives about 1.78. A narrower screen, such as 1024x768 at 1.33,
     * keeps the counts SellFragment already holds.
     */
    private void adjustLayoutForScreen() {
        if (AppSettings.enableTakeoutCash || AiHelper.isCompactMode()) {
            SellFragment.categoryColumns = 6;
            SellFragment.productColumns = 3;
            saleListLl.getLayoutParams().width = ViewUtils.dimensionToPixelSize(getActivity(), R.dimen.main_left_width_face_detect);
            customerSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dimensionToPixelSize(getActivity(), R.dimen.main_select_customer_text_size));
        } else {
            Point point = KeyboardUtil.getScreenSize(getActivity());
            float scale = (float) (point.x) / point.y;

            if (scale > 1.59F) {
                SellFragment.categoryColumns = 8;
                SellFragment.productColumns = 4;
                saleListLl.getLayoutParams().width = getDimen(R.dimen.main_left_width);
                customerSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26.0F);
            }

            LogUtil2.logError("dev", "maxCategoryColumns =" + SellFragment.categoryColumns + " ; maxProductColumns =" + SellFragment.productColumns);
        }
    }

    /**
     * Recomputes AppSettings.enableTakeoutCash, then shows or removes the side customer pager.
     * Each branch returns early if the pager is already in the needed state, so repeated calls
     * change nothing.
     */
    public void updateSideCustomerPanel() {
        Point point = KeyboardUtil.getScreenSize(getActivity());
        float scale = point.x * 1.0F / point.y;

        // All of these must hold: screen ratio above 1.59, scale auto-read on, kitchen copy off,
        // printerQueueCount 0, face support or industryIndex 5, and managerCommFunction neither 3
        // nor 4. The flag is global and read by many methods in this class.
        AppSettings.enableTakeoutCash = scale > 1.59F && AppSettings.enableScaleAutoRead && !AppSettings.enableKitchenCopy && AppSettings.printerQueueCount == 0 && (FaceController.isSupportFace() || AppSettings.industryIndex == 5) && AppSettings.managerCommFunction != 3 && AppSettings.managerCommFunction != 4;

        if (AppSettings.enableTakeoutCash) {

            if (customerSideVp.getVisibility() == View.VISIBLE) {
                return;
            }


            customerCouponLl.setVisibility(View.GONE);
            bottomFunDv.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = saleListLl.getLayoutParams();
            layoutParams.width = getDimen(R.dimen.main_left_width_face_detect);
            saleListLl.setLayoutParams(layoutParams);

            // The two side fragments are created once and kept across toggles; only the list and
            // pager adapter are rebuilt each time.
            if (sideLoginFragment == null) {
                sideLoginFragment = SideCustomerLoginFragment.newInstance();
            }

            if (sideFullInfoFragment == null) {
                sideFullInfoFragment = SideCustomerFullInfoFragment.newInstance();
            }
            sideFragments = new ArrayList<>(2);
            sideFragments.add(sideLoginFragment);
            sideFragments.add(sideFullInfoFragment);

            AppFragmentPageAdapter customerAdapter = new AppFragmentPageAdapter(getChildFragmentManager(), sideFragments);
            customerSideVp.setAdapter(customerAdapter);
            // Swiping starts disabled. Only goToCustomerLogin turns it on, after its delayed step,
            // and goSideBack turns it off again.
            customerSideVp.setScrollable(false);
            customerSideVp.setVisibility(View.VISIBLE);


        } else {

            if (customerSideVp.getVisibility() == View.GONE) {
                return;
            }

            // The adapter is detached before the list behind it is cleared and dropped, so the
            // pager never holds an adapter over an emptied list.
            customerSideVp.setAdapter(null);

            sideFragments.clear();
            sideFragments = null;
            customerSideVp.setVisibility(View.GONE);

            customerCouponLl.setVisibility(View.VISIBLE);
            bottomFunDv.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = saleListLl.getLayoutParams();
            layoutParams.width = getDimen(R.dimen.main_left_width);
            saleListLl.setLayoutParams(layoutParams);
        }
    }


    /**
     * Hiding this screen hides the side login preview so it does not keep running underneath.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            clearSideLoginInput();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A pause only matters if this fragment is really on screen; a hidden one already stopped
        // the preview in onHiddenChanged.
        if (getUserVisibleHint() && !isHidden()) {
            clearSideLoginInput();
        }
    }

    /**
     * sideLoginFragment exists only when the side panel was built, so the global flag is checked
     * first.
     */
    private void clearSideLoginInput() {
        if (AppSettings.enableTakeoutCash) {
            sideLoginFragment.hidePreview();
        }
    }

    /**
     * The global side-panel flag is cleared because the side fragments go away with this view
     * while other code reads the flag. The AI views are then cleared and nulled so the setup
     * methods build new ones for the next view.
     */
    @Override
    public void onDestroyView() {
        AppSettings.enableTakeoutCash = false;

        ButterKnife.unbind(this);

        if (detectView != null) {
            detectView.clearAll();
            detectView = null;
        }

        if (collectView != null) {
            collectView.clearAll();
            collectView = null;
        }

        if (multiCollectView != null) {
            multiCollectView.clearAll();
            multiCollectView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onFragmentResume() {
        headerView.onMainSellShow();


        // Focus and scrolling are posted so they run after the list has laid out. The isVisible
        // and isFragmentActive check skips them if the screen went away meanwhile. Selecting
        // getCount()-1 keeps the newest row in view, and search gets focus back when it is the
        // current content.
        saleLs.post(new Runnable() {
            @Override
            public void run() {
                if (MainSellFragment.this.isVisible && isFragmentActive()) {
                    saleLs.requestFocusFromTouch();
                    saleLs.setSelection(saleLs.getCount() - 1);

                    if (currentFragment != null) {
                        if (currentFragment instanceof SearchFragment) {
                            ((SearchFragment) currentFragment).requestSearchFocus();
                        }
                    }
                }
            }
        });
    }

    /**
     * The header is told the screen is shown again on every resume, as well as in
     * onFragmentResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        headerView.onMainSellShow();

    }


    /**
     * Back is handled in order: the activity's menu popup, then the current content fragment, then
     * this fragment's child back stack.
     */
    @Override
    public boolean onBackPressed() {

        if (((MainActivity) getActivity()).closeMenuPopupIfShown()) {
            return true;
        }

        if (currentFragment.onBackPressed()) {
            return true;
        }


        // With one entry left, false hands back handling to the activity rather than popping the
        // last content page.
        FragmentManager fragmentManager = getChildFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        LogUtil2.printLong("MainSellFragment backStackEntryCount = " + backStackEntryCount);
        if (backStackEntryCount == 1) {
            return false;
        }


        boolean popResult = fragmentManager.popBackStackImmediate();
        LogUtil2.printLong("MainSellFragment popResult = " + popResult);

        // The pop changes what sits in R.id.content_ll without going through switchContent, so
        // currentFragment is read back from the container.
        currentFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content_ll);
        LogUtil2.printLong("MainSellFragment onBackPressed222 currentFragment = " + currentFragment);
        return true;
    }


    public void refreshHeaderModeView() {
        headerView.onMainSellHide();
    }

    public void resetHeaderDisplay() {
        headerView.onMainSellShow();
    }

    /**
     * Only the sell and weight pages hold categories. With search or the scanner current, nothing
     * reloads.
     */
    public void reloadCategoryProduct(boolean reload, SdkCategory sdkCategory) {
        LogUtil2.printLong("reloadCategoryProduct currentFragment = " + currentFragment);
        if (currentFragment == sellFragment) {
            sellFragment.updateCategories(reload, sdkCategory);
        } else if (currentFragment == weightFragment) {
            weightFragment.setCategory(reload, sdkCategory);
        }
    }


    /**
     * 展示销售页面
     */
    public void showSellPage() {

        // Records whether the sell fragment is new. A new one sets itself up when it is first
        // shown, so only a reused one gets refresh() below.
        boolean need2UpdateBaseUnit = false;
        if (sellFragment == null) {
            sellFragment = SellFragment.newInstance();
            need2UpdateBaseUnit = true;
        }
        switchContent(currentFragment, sellFragment);

        // A new SellFragment sets itself up when shown. A reused one needs refresh().
        if (!need2UpdateBaseUnit) {
            sellFragment.refresh();
        }

    }

    /**
     * 显示搜索页面
     */
    public void showSearchPage() {
        // An open scanner is popped through the activity's back handling before the search page is
        // shown.
        if (currentFragment.getClass() == QrCodeFragment.class) {
            getActivity().onBackPressed();
        }

        if (searchFragment == null) {
            searchFragment = new SearchFragment();
        }
        switchContent(currentFragment, searchFragment);
    }

    public void showWeightPage() {
        if (weightFragment == null) {
            weightFragment = WeightFragment.newInstance();
        }
        // The weight bar visibility is set before the weight page is switched in, so it appears
        // with the right state.
        updateWeightScale();

        switchContent(currentFragment, weightFragment);

    }

    /**
     * Only industryIndex 7 with an existing weight page is affected. The weight bar shows when
     * managerCommFunction is 0 or 1 and sellMode is 1 or 6, and is hidden in every other
     * combination.
     */
    public void updateWeightScale() {
        if (AppSettings.industryIndex == 7 && weightFragment != null) {
            if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
                if (GlobalState.checkoutContext.sellMode == 1 || GlobalState.checkoutContext.sellMode == 6) {
                    weightFragment.setWeightBarVisibility(View.VISIBLE);
                } else {
                    weightFragment.setWeightBarVisibility(View.GONE);
                }
            } else {
                weightFragment.setWeightBarVisibility(View.GONE);
            }
        }
    }


    /**
     * Does nothing if the scanner is already current, and pops an open search page first.
     */
    public void openQrCodeScanner(int uiType) {
        if (currentFragment.getClass() == QrCodeFragment.class) {
            return;
        }

        if (currentFragment.getClass() == SearchFragment.class) {
            getActivity().onBackPressed();
        }

        // The scanner opens only when enableTakeoutCash, enableKitchenCopy, a non-zero
        // printerQueueCount and Defaults.enableLogging are all off and KeyboardUtil reports a
        // camera. Each blocking case shows its own toast.
        if (AppSettings.enableTakeoutCash) {
            showToastRes(R.string.face_detect_lock_camera);
        } else if (AppSettings.enableKitchenCopy || AppSettings.printerQueueCount != 0) {
            showToastRes(R.string.product_detect_lock_camera);
        } else {


            if (Defaults.enableLogging || !KeyboardUtil.isCameraAvailable()) {
                showToastRes(R.string.camera_not_working);
            } else {
                QrCodeFragment qrCodeFragment = QrCodeFragment.newInstance(uiType);
                switchContent(currentFragment, qrCodeFragment);
            }

        }
    }

    /**
     * Redraws the sale-mode list and totals from sellingData: amountTv shows the payable amount,
     * qtyTv the pending count, and subtotal and discount are rebuilt below.
     */
    private void showSellingData(boolean refreshQty) {
        SalesSession sellingData = GlobalState.checkoutContext.sellingData;
        String totalAmount = NumberUtil.format(sellingData.amount);
        amountTv.setText(totalAmount);
        String qty = getString(R.string.all_count, NumberUtil.format(sellingData.pendingAmount));
        qtyTv.setText(qty);

        // The undiscounted total is each line's sell price times quantity plus each tag's original
        // attribute value times that quantity. Price 10, qty 2 and one tag worth 1 give 10*2 + 1*2
        // = 22; with an amount of 20 the discount shows 2.
        BigDecimal totalAmount2 = BigDecimal.ZERO;
        for (Product product : sellingData.resultPlus) {
            LogUtil2.printLong("main showSellingData product = " + product.getSdkProduct().getName()
                    + ", getHangReceiptUid = " + product.getHangReceiptUid() + ", getHangItemUid = " + product.getHangItemUid());
            BigDecimal productQty = product.getQty();
            totalAmount2 = totalAmount2.add(product.getSdkProduct().getSellPrice().multiply(productQty));
            List<SdkProductAttribute> tag = product.getTags();
            if (ListUtil.isNotEmpty(tag)) {
                for (SdkProductAttribute i : tag) {
                    totalAmount2 = totalAmount2.add(NumberUtil.toBigDecimal(i.getOriginalAttributeValue()).multiply(productQty));
                }
            }
        }

        subtotalTv.setText(ViewUtils.getString(R.string.amount) + NumberUtil.format(totalAmount2));
        discountTv.setText(ViewUtils.getString(R.string.discount) + NumberUtil.format(totalAmount2.subtract(sellingData.amount)));

        // A new SaleGroupAdapter replaces whatever saleLs held, and the cart, flow and label
        // adapters are dropped. packageAdapter is left untouched here.
        cartAdapter = null;
        flowAdapter = null;
        labelPrintAdapter = null;

        saleAdapter = new SaleGroupAdapter(getActivity());
        saleAdapter.setListener(saleItemListener);
        saleLs.setAdapter(saleAdapter);

        // Same deferred focus and scroll-to-last as onFragmentResume, so the newest line stays
        // visible after a recalculation.
        saleLs.post(new Runnable() {
            @Override
            public void run() {

                if (MainSellFragment.this.isVisible && isFragmentActive()) {
                    saleLs.requestFocusFromTouch();
                    saleLs.setSelection(saleLs.getCount() - 1);

                    if (currentFragment != null) {
                        if (currentFragment instanceof SearchFragment) {
                            ((SearchFragment) currentFragment).requestSearchFocus();
                        }
                    }
                }
            }
        });


        // With lines in the cart, fun1Btn shows the clear text followed by the line count, e.g.
        // "(3)" for three lines, and fun2Btn becomes the hang button.
        if (sellingData.resultPlus.size() > 0) {
            fun1Btn.setText(getString(R.string.clear) + "(" + sellingData.resultPlus.size() + ")");
            fun2Btn.setText(R.string.hang);
            // industryIndex 5 hides fun2Btn while the cart is empty, so it is shown again once
            // lines exist.
            if (AppSettings.industryIndex == 5) {
                if (fun2Btn.getVisibility() == View.GONE) {
                    fun2Btn.setVisibility(View.VISIBLE);
                    funDv.setVisibility(View.VISIBLE);
                }
            } else if (AppSettings.industryIndex == 7 && GlobalState.checkoutContext.hasHangReceipt) {
                // With industryIndex 7 and a loaded hang receipt, hanging updates that
                // receipt.
                fun2Btn.setText(R.string.hang_update);
            }
        } else {
            // An empty cart offers retrieving a hang order. The second button depends on
            // managerCommFunction and industryIndex.
            if (AppSettings.managerCommFunction == 0) {
                fun1Btn.setText(R.string.get_hang);
                fun2Btn.setText(R.string.get_hang_by_camera);

                if (AppSettings.industryIndex == 5) {
                    if (fun2Btn.getVisibility() == View.VISIBLE) {
                        fun2Btn.setVisibility(View.GONE);
                        funDv.setVisibility(View.GONE);
                    }
                } else if (fun2Btn.getVisibility() == View.GONE) {
                    fun2Btn.setVisibility(View.VISIBLE);
                    funDv.setVisibility(View.VISIBLE);
                }

            } else if (AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {
                fun1Btn.setText(R.string.get_hang);
                if (fun2Btn.getVisibility() == View.VISIBLE) {
                    fun2Btn.setVisibility(View.GONE);
                    funDv.setVisibility(View.GONE);
                }
            } else {
                fun1Btn.setText(R.string.clear);
                if (fun2Btn.getVisibility() == View.VISIBLE) {
                    fun2Btn.setVisibility(View.GONE);
                    funDv.setVisibility(View.GONE);
                }
            }
        }
        // The LED display shows the current product's price only on a calculation refresh
        // (refreshQty false), not when refreshSellView redraws after clearing.
        if (!refreshQty && GlobalState.checkoutContext.currentProduct != null) {
            LedHelper.showSellingData("s1", NumberUtil.format(GlobalState.checkoutContext.currentProduct.getSdkProduct().getSellPrice()));
        }
    }

    /**
     * Receives the recalculated cart. synchronized serialises deliveries on this fragment so two
     * results cannot interleave their clear and addAll steps.
     */
    @com.squareup.otto.Subscribe
    public synchronized void refrushResult(CaculateEvent event) {
        // Mode 3 ignores results. Elsewhere a non-null result replaces both products and
        // resultPlus, so the two lists are equal after each recalculation.
        if (GlobalState.checkoutContext.sellMode != 3) {
            List<Product> p1 = event.getResultPlus();
            if (p1 != null) {
                GlobalState.checkoutContext.sellingData.products.clear();
                GlobalState.checkoutContext.sellingData.products.addAll(p1);
                GlobalState.checkoutContext.sellingData.resultPlus.clear();
                GlobalState.checkoutContext.sellingData.resultPlus.addAll(p1);
                showSellingData(false);
                // RefreshEvent type 19 is posted on the bus after the list is redrawn, for other
                // subscribers to react to the new cart.
                RefreshEvent eventRefresh = new RefreshEvent();
                eventRefresh.setType(19);
                BusProvider.getInstance().post(eventRefresh);
            }

            // The client display, loading indicator and pass-product dialog are updated even when
            // the result list is null.
            SellingManager.notifyClientDisplay();

            hideLoading();
            ((MainActivity) getActivity()).showPassProductUseDialog();
            LogUtil2.logError("dev", "((MainActivity)getActivity()).isHangCheckout  === " + ((MainActivity) getActivity()).adVisible);
            // If adVisible was set and checkPassProductCustomer returns false, the flag is cleared
            // and payment opens straight after this recalculation.
            if (((MainActivity) getActivity()).adVisible && !((MainActivity) getActivity()).checkPassProductCustomer()) {
                ((MainActivity) getActivity()).adVisible = false;
                ((MainActivity) getActivity()).showPayment();
            }
        }
    }


    /**
     * Type 0 clears the cart and returns to mode 1, and type 1 only clears. Types 2 and 3 set the
     * coupon icon and recalculate. Type 5 redraws keeping the selling manager but clearing the
     * customer, returns to mode 1 and moves the side pager back. Type 6 stores and prints a
     * pending coupon, and type 8 unselects the coupon icon.
     */
    @com.squareup.otto.Subscribe
    public void onSaleEvent(SaleEvent event) {
        int eventType = event.getType();
        if (eventType == 0) {
            clearSellingCart();
            switchMode(1);
        } else if (eventType == 2) {
            LogUtil2.printLong("TYPE_COUPON_USE");
            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.promotionCoupons)) {
                couponIv.setSelected(true);
            } else {
                couponIv.setSelected(false);
            }
            GlobalState.checkoutContext.recalculateDelayed();
        } else if (eventType == 3) {
            LogUtil2.printLong("TYPE_COUPON_CANCEL");
            couponIv.setSelected(false);
            GlobalState.checkoutContext.recalculateDelayed();
        } else if (eventType == 5) {
            refreshSellView(false, true);

            if (GlobalState.checkoutContext.sellMode != 1) {
                switchMode(1);
            }

            goSideBack();
        } else if (eventType == 1) {
            clearSellingCart();
        } else if (eventType == 6) {
            // The pending coupon is stored with sendState 0, queued for printing, and then the
            // sale session is reset so the same coupon is not stored or printed again.
            if (GlobalState.saleSession.pendingCoupon != null) {

                SdkCreateCoupon sdkCreateCoupon = new SdkCreateCoupon();
                sdkCreateCoupon.setCode(GlobalState.saleSession.pendingCoupon.getCode());
                sdkCreateCoupon.setTicketUid(GlobalState.saleSession.ticketUid);
                sdkCreateCoupon.setCustomerUid(GlobalState.saleSession.customerUid);
                sdkCreateCoupon.setPromotionCouponUid(GlobalState.saleSession.pendingCoupon.getPromotionCoupon().getUid());
                sdkCreateCoupon.setSendState(0);
                CreateCouponTable.getInstance().insertCoupon(sdkCreateCoupon);

                PrintService.getInstance().addJob(new CouponPrint(GlobalState.saleSession.pendingCoupon));
                GlobalState.resetSaleSession();
            }
        } else if (eventType == 8) {
            couponIv.setSelected(false);
        }
    }

    /**
     * Makes the logged-in member the looked-up customer and moves the side pager to the detail
     * page. ticketAdd from any earlier history lookup is cleared first.
     */
    public void prepareCustomerLogin() {
        loginPending = true;
        GlobalState.checkoutContext.sellingData.ticketAdd = null;


        GlobalState.checkoutContext.sellingData.customer = GlobalState.checkoutContext.sellingData.loginMember;

        goToCustomerLogin();

    }

    /**
     * Requires a non-null customer. Besides the labels it loads the member discount rate,
     * schedules a recalculation and lets the activity check point-exchange products.
     */
    private void showLoginCustomer(SdkCustomer sdkCustomer) {
        customerNameTv.setText(ViewUtils.getString(R.string.name) + ": " + sdkCustomer.getName());
        customerBalanceTv.setText(ViewUtils.getString(R.string.main_customer_balance, Constants.currencySymbol + NumberUtil.format(sdkCustomer.getMoney())));
        customerPointTv.setText(ViewUtils.getString(R.string.main_customer_point, NumberUtil.format(sdkCustomer.getPoint())));
        customerUsePointTv.setText("使用积分: 0");

        GlobalState.checkoutContext.loadDiscountRate();
        GlobalState.checkoutContext.recalculateDelayed();
        ((MainActivity) getActivity()).checkPointExProducts();
    }

    /**
     * Updates the labels only; unlike showLoginCustomer it starts no recalculation.
     */
    public void showCustomerInfo(SdkCustomer sdkCustomer) {
        customerLoginLl.setVisibility(View.GONE);
        customerNameTv.setText(ViewUtils.getString(R.string.name) + ": " + sdkCustomer.getName());
        customerBalanceTv.setText(ViewUtils.getString(R.string.main_customer_balance, Constants.currencySymbol + NumberUtil.format(sdkCustomer.getMoney())));
        customerPointTv.setText(ViewUtils.getString(R.string.main_customer_point, NumberUtil.format(sdkCustomer.getPoint())));
        customerUsePointTv.setText("使用积分: 0");

    }

    /**
     * Updates the customer area by event type, then sends the customer to the client display. The
     * side-panel branches of login and logout return early and skip that step.
     */
    @com.squareup.otto.Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        int type = event.getType();
        LogUtil2.printLong("onCustomerEvent type = " + type);
        if (type == CustomerEvent.TYPE_LOGIN) {
            // With the side panel, login goes through the pager. On page 1 a member other than the
            // shown customer starts a fresh prepareCustomerLogin before the page reselects; on
            // page 0 the switch to the detail page starts.
            if (AppSettings.enableTakeoutCash) {
                if (customerSideVp.getCurrentItem() == 1) {

                    if (GlobalState.checkoutContext.sellingData.loginMember != null && !GlobalState.checkoutContext.sellingData.loginMember.equals(GlobalState.checkoutContext.sellingData.customer)) {
                        prepareCustomerLogin();
                    }
                    sideFullInfoFragment.performSelect();
                } else {
                    prepareCustomerLogin();
                }
                return;
            }

            SdkCustomer sdkCustomer = GlobalState.checkoutContext.sellingData.loginMember;

            // The badge shows the coupon count only when it is above zero; a null coupon list
            // counts as 0.
            int couponNum = GlobalState.checkoutContext.sellingData.customerCoupons != null ? GlobalState.checkoutContext.sellingData.customerCoupons.size() : 0;
            if (couponNum > 0) {
                couponTv.setText("" + couponNum);
                couponTv.setVisibility(View.VISIBLE);
            } else {
                couponTv.setText("" + couponNum);
                couponTv.setVisibility(View.GONE);
            }
            customerLoginLl.setVisibility(View.GONE);
            showLoginCustomer(sdkCustomer);

            // A customer just added with industryIndex 5 opens its detail editor, or the
            // login page if no member is set.
            if (event.isLoginByCustomerAdd() && AppSettings.industryIndex == 5) {
                if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                    FragmentNavigator.openCustomerDetailEdit((BaseActivity) getActivity(), GlobalState.checkoutContext.sellingData.loginMember);
                } else {
                    FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
                }
            }

        } else if (type == CustomerEvent.TYPE_LOGOUT) {
            if (AppSettings.enableTakeoutCash) {
                if (customerSideVp.getCurrentItem() == 1) {
                    sideFullInfoFragment.performSelect();
                }
                return;
            }

            // Logout without the side panel blanks the labels, hides the coupon badge, shows the
            // login prompt and recalculates without member pricing.
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");

            couponTv.setText("");
            couponTv.setVisibility(View.GONE);
            customerLoginLl.setVisibility(View.VISIBLE);

            GlobalState.checkoutContext.recalculateDelayed();

        } else if (type == CustomerEvent.TYPE_REFRUSH) {
            // The refreshed customer replaces loginMember, and separately customer, only when
            // equals() matches, so a refresh for someone else updates neither. The labels are
            // redrawn from whatever loginMember then holds.
            SdkCustomer sdkCustomer = event.getSdkCustomer();
            if (GlobalState.checkoutContext.sellingData.loginMember != null) {

                if (GlobalState.checkoutContext.sellingData.loginMember.equals(sdkCustomer)) {
                    GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
                }
                showLoginCustomer(GlobalState.checkoutContext.sellingData.loginMember);
            }

            if (GlobalState.checkoutContext.sellingData.customer != null && GlobalState.checkoutContext.sellingData.customer.equals(sdkCustomer)) {
                GlobalState.checkoutContext.sellingData.customer = sdkCustomer;

                if (customerSideVp.getCurrentItem() == 1) {
                    sideFullInfoFragment.loadPhoto(sdkCustomer);
                }

            }
        } else if (type == CustomerEvent.TYPE_CLEAR) {

            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");

            couponTv.setText("");
            couponTv.setVisibility(View.GONE);
            customerLoginLl.setVisibility(View.VISIBLE);
        } else if (type == CustomerEvent.TYPE_BUY_SHOPPING_CARD) {
            SdkCustomer sdkCustomer = event.getSdkCustomer();
            if (GlobalState.checkoutContext.sellingData.loginMember != null && GlobalState.checkoutContext.sellingData.loginMember.equals(sdkCustomer)) {
                GlobalState.checkoutContext.sellingData.sdkShoppingCards = event.getSdkShoppingCards();
            }
        } else if (type == 10) {
            ((MainActivity) getActivity()).adVisible = false;
        }


        // Logout and clear send a null customer. Login and refresh send the member's id, name,
        // money, point and number, or null if none is logged in. Other types send the event
        // without a customer set.
        ClientDisplayEvent eventClient = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CUSTOMER);


        if (type == CustomerEvent.TYPE_LOGOUT || type == CustomerEvent.TYPE_CLEAR) {

            eventClient.setCDCustomer(null);
        } else if (type == CustomerEvent.TYPE_LOGIN || type == CustomerEvent.TYPE_REFRUSH) {
            SdkCustomer sdkCustomer = GlobalState.checkoutContext.sellingData.loginMember;
            if (sdkCustomer != null) {
                CDCustomer customer = new CDCustomer();
                customer.setId(sdkCustomer.getUid());
                customer.setName(sdkCustomer.getName());
                customer.setMoney(sdkCustomer.getMoney());
                customer.setPoint(sdkCustomer.getPoint());
                customer.setNumber(sdkCustomer.getNumber());
                eventClient.setCDCustomer(customer);

            } else {
                eventClient.setCDCustomer(null);
            }
        }


        // The bus post runs only on API 17 or newer; ClientDisplayClient is offered the event on
        // every version.
        if (Build.VERSION.SDK_INT >= 17) {
            BusProvider.getInstance().post(eventClient);

        }
        ClientDisplayClient.offerClientDisplayEvent(eventClient);
    }


    /**
     * Routes a product tap or list change by mode. In the sale modes, type 4 opens the detail page
     * and other types add through handleProductClick. In function modes, type 0 opens the editor,
     * -1 removes, 1 adds or replaces and 3 adds to the sale; the buttons and list are then
     * refreshed.
     */
    @com.squareup.otto.Subscribe
    public void setProductSelectEvent(ProductSelectedEvent event) {

        int mode = GlobalState.checkoutContext.sellMode;
        int type = event.getType();
        int position = event.getPosition();
        Product product = event.getProduct();

        // A null product only clears payableAmount and extraCharge and ends there.
        if (product == null) {
            GlobalState.checkoutContext.sellingData.payableAmount = null;
            GlobalState.checkoutContext.sellingData.extraCharge = null;
            return;
        }

        LogUtil2.printLong("event type = " + event.getType() + ", position = " + position + ", product" + product.getSdkProduct().getName());
        LogUtil2.printLong("getProductUnitName = " + product.getProductUnitName());
        LogUtil2.printLong("getProductUnitUid = " + product.getProductUnitUid());
        // Events that arrive while this fragment is not resumed are dropped after logging.
        if (!isResumed) {
            return;
        }


        if (mode == 1 || mode == 2 || mode == 6) {

            if (type == 4) {

                ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(product, position);
                productDetailFragment.setComboType(0);

                ((BaseActivity) getActivity()).addFragment(productDetailFragment);

            } else {
                ((MainActivity) getActivity()).handleProductClick(product, false);
            }

            return;
        }


        // position -1 means the sender did not know the row. The first funProducts entry with the
        // same product and the same discard reason is used, so selecting a listed item again edits
        // its row rather than adding a second one.
        if (position == -1) {
            for (int i = 0; i < GlobalState.checkoutContext.funProducts.size(); i++) {
                Product loopP = GlobalState.checkoutContext.funProducts.get(i);
                if (loopP.isSameProduct(product) && loopP.isDiscardReasonEquals(product)) {
                    position = i;
                    break;
                }
            }
        }

        if (type == 0) {

            // In mode 3, a product not yet listed starts at its stock quantity when the cashier
            // holds the given auth uid, and at zero otherwise.
            if (mode == 3) {
                if (position == -1) {
                    if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620456481L)) {
                        product.setQty(product.getSdkProduct().getStock());
                    } else {
                        product.setQty(BigDecimal.ZERO);
                    }
                }

                ((MainActivity) getActivity()).showCheckInput(product, position);
            }
            if (mode == 7) {
                ((MainActivity) getActivity()).showDiscardInput(product, position);
            }
            if (mode == 10) {
                addPackageProduct(product);
            }
            if (mode == 5 || mode == 4 || mode == 9) {
                ((MainActivity) getActivity()).showFlowInput(product, position);
            }

            return;
        }

        // Type -1 removes the row only if one was found; an unknown product changes nothing.
        if (type == -1) {
            if (position > -1) {
                GlobalState.checkoutContext.funProducts.remove(position);
            }
        } else if (type == 1) {

            // In mode 10, addPackageProduct returns true when it refused the product, which skips
            // the refresh below.
            if (mode == 10) {
                if (addPackageProduct(product))
                    return;
            } else {
                if (position == -1) {
                    GlobalState.checkoutContext.funProducts.add(product);
                } else {
                    GlobalState.checkoutContext.funProducts.set(position, product);
                }
            }

        } else if (type == 3) {
            Product product1 = event.getProduct();
            SdkProduct sdkProduct = product1.getSdkProduct();

            // Type 3 goes to the sale cart. Without a weigh amount on checkoutContext, products
            // with attribute packages open the split dialog and others are added directly. With a
            // weigh amount only setCustomerInfo is applied.
            if (GlobalState.checkoutContext.weighAmount == null) {
                if (GlobalState.checkoutContext.hasAttributePackages(sdkProduct)) {
                    ((MainActivity) getActivity()).showConfirmDialogSplitByGroup(product1, -1);
                } else {
                    GlobalState.checkoutContext.addProduct(product1);
                }


            } else {
                GlobalState.checkoutContext.setCustomerInfo(sdkProduct);
            }

        }

        for (Product p : GlobalState.checkoutContext.funProducts) {
            LogUtil2.printLong("funPrduct = " + p.getSdkProduct().getName() + ", unit = " + p.getProductUnitName());
        }


        // fun1Btn goes back to the plain clear text. fun2Btn is hidden unless the mode is 3 with
        // isCategoryCombined.
        fun1Btn.setText(R.string.clear);
        if (GlobalState.checkoutContext.sellMode != 3 || !GlobalState.checkoutContext.isCategoryCombined) {
            if (fun2Btn.getVisibility() == View.VISIBLE) {
                fun2Btn.setVisibility(View.GONE);
                funDv.setVisibility(View.GONE);
            }
        }


        if (mode == 3) {
            highlightSelectedProduct(event);
        }

        refreshAfterModeChange(mode);


        if (currentFragment != null) {
            if (currentFragment instanceof SearchFragment) {
                LogUtil2.printLong("keywordEtRequestFocus");
                ((SearchFragment) currentFragment).requestSearchFocus();
            }
        }


    }

    /**
     * Redraws the selected product's tile in the sell grid, found by its index in
     * GlobalState.pendingProducts, only while the sell fragment is current.
     */
    private void highlightSelectedProduct(ProductSelectedEvent event) {
        Product product = event.getProduct();
        int index = GlobalState.pendingProducts.indexOf(product);
        LogUtil2.printLong("setProductSelectEvent index = " + index);
        if (index > -1 && currentFragment == sellFragment) {
            sellFragment.updateProductItem(index);
        }


    }

    /**
     * Types 1, 2 and 4 with a result of 1 clear the cart and return to mode 1. Type 5 reloads
     * categories without forcing a reload.
     */
    @com.squareup.otto.Subscribe
    public void onProductOperation(ProductOperationEvent event) {

        int eventType = event.getType();
        int changeCount = event.getResult();
        if (eventType == 1 && changeCount == 1) {
            clearSellingCart();
            switchMode(1);
        }
        if (eventType == 2 && changeCount == 1) {
            clearSellingCart();
            switchMode(1);
        }
        if (eventType == 4 && changeCount == 1) {
            clearSellingCart();
            switchMode(1);
        }
        if (eventType == 5) {
            reloadCategoryProduct(false, null);
        }
    }

    /**
     * The null checks cover a mode whose adapter is not built yet, such as mode 3 while its stock
     * download is running, since applyStockAdapter builds the adapter only at the end.
     */
    public void refreshAfterModeChange(int mode) {
        if (mode == 3) {
            if (cartAdapter != null)
                cartAdapter.notifyDataSetChanged();
            amountTv.setText(GlobalState.checkoutContext.funProducts.size() + "/" + checkTotalStock);
        } else if (mode == 7) {
            if (flowAdapter != null)
                flowAdapter.notifyDataSetChanged();
            amountTv.setText(getString(R.string.subtotal_info, GlobalState.checkoutContext.funProducts.size(), NumberUtil.format(GlobalState.checkoutContext.getFunProductQty())));
        } else if (mode == 8) {
            if (labelPrintAdapter != null)
                labelPrintAdapter.notifyDataSetChanged();
        } else if (mode == 5 || mode == 4 || mode == 9) {
            if (flowAdapter != null)
                flowAdapter.notifyDataSetChanged();
            amountTv.setText(getString(R.string.subtotal_info, GlobalState.checkoutContext.funProducts.size(), NumberUtil.format(GlobalState.checkoutContext.getFunProductQty())));
            updateDetailSummary();
        }

        // Scrolls to the last row so a newly added item is visible.
        saleLs.setSelection(saleLs.getCount() - 1);
    }

    /**
     * isFastClick ignores rapid repeat clicks on every bound view; checkout checks it a second
     * time before paying.
     */
    @OnClick({R.id.coupon_ll, R.id.customer_rl, R.id.fun1_btn, R.id.fun2_btn, R.id.detial_list_btn, R.id.checkout_ll,
            R.id.time_filter_bottom_ll, R.id.label_print_bottom_ll, R.id.aicloud_camera, R.id.package_print_bottom_ll})
    public void onClick(View v) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }


        switch (v.getId()) {
            case R.id.aicloud_camera:
                setDetectCamera(false);
                break;
            // A self-service order is hung to its restaurant table instead of going to payment.
            case R.id.checkout_ll:
                if (GlobalState.checkoutContext.sellingData.selfServiceOrder != null) {
                    hangToRestaurantTable();
                    break;
                }

                // Payment opens only if the activity allows fragment switching and no
                // recalculation is running. The AI checkout record is written right after goToPay.
                if (!KeyboardUtil.isFastClick() && ((MainActivity) getActivity()).fragmentSwitchable && !SellingManager.recalculating) {
                    ((MainActivity) getActivity()).goToPay();
                    submitAiCheckoutRecord();
                }

                break;
            case R.id.coupon_ll: {
                FragmentNavigator.openCouponSelect((BaseActivity) getActivity());
                break;
            }
            // A logged-in member opens their detail page; otherwise the default login opens.
            case R.id.customer_rl:
                if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                    FragmentNavigator.openCustomerDetail((BaseActivity) getActivity(), GlobalState.checkoutContext.sellingData.loginMember);
                } else {
                    FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
                }
                break;
            // Opens payment under the same switchable and debounce checks as checkout, but without
            // the recalculation check or the AI record.
            case R.id.detial_list_btn:
                if (!KeyboardUtil.isFastClick() && ((MainActivity) getActivity()).fragmentSwitchable) {
                    ((MainActivity) getActivity()).goToPay();
                }
                break;
            // If either list holds items, a confirmation dialog precedes clearing. If both are
            // empty in mode 1, hang orders are retrieved instead.
            case R.id.fun1_btn: {
                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 || GlobalState.checkoutContext.funProducts.size() > 0) {
                    WarningDialogFragment clearDialog = WarningDialogFragment.ofResIds(R.string.warning, R.string.clear_product_warning);
                    clearDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            clearDialog.dismiss();
                            clearSellingCart();
                        }

                        @Override
                        public void onConfirmCancel() {

                        }

                        @Override
                        public void onSkipCancel() {

                        }
                    });
                    clearDialog.showInFragment(this);
                } else if (GlobalState.checkoutContext.sellMode == 1) {

                    // Retrieval waits for any running recalculation, and appointments of type 1
                    // cannot be held.
                    if (SellingManager.recalculating) {
                        return;
                    }

                    if (GlobalState.checkoutContext.sellingData.appointment != null && GlobalState.checkoutContext.sellingData.appointment.getAppointmentType() == 1) {
                        showToastRes(R.string.bill_can_not_hold);
                        return;
                    }


                    // managerCommFunction 0 or 1 opens the hang list or table view, and 3
                    // refreshes the hang list; other values do nothing.
                    if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
                        ((MainActivity) getActivity()).openHangOrTable();
                    } else if (AppSettings.managerCommFunction == 3) {
                        ((MainActivity) getActivity()).refreshHangList();
                    }
                }


                break;
            }
            case R.id.fun2_btn: {

                // In mode 3 with isCategoryCombined, fun2Btn runs recovery for the listed products
                // after a warning. An empty list only shows a toast, and the click ends here
                // either way.
                if (GlobalState.checkoutContext.sellMode == 3 && GlobalState.checkoutContext.isCategoryCombined) {
                    if (ListUtil.isNotEmpty(GlobalState.checkoutContext.funProducts)) {
                        WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.check_zero_recovery_warning);
                        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                // With industryIndex 1 and isCategoryCombined still set when
                                // confirming, zero stock is recovered. Otherwise the check is
                                // finished with a refresh.
                                if (AppSettings.industryIndex == 1 && GlobalState.checkoutContext.isCategoryCombined) {
                                    ((MainActivity) getActivity()).resetProductFlagsAndRecover();
                                } else {
                                    // needRefresh is set before buildStockTaking so the activity
                                    // refreshes once stock taking is built.
                                    GlobalState.checkoutContext.needRefresh = true;
                                    ((MainActivity) getActivity()).buildStockTaking(true, true);
                                }
                            }

                            @Override
                            public void onConfirmCancel() {

                            }

                            @Override
                            public void onSkipCancel() {

                            }
                        });
                        warningDialog.showInFragment(this);
                    } else {
                        showToastRes(R.string.check_zero_car_empty);
                    }
                    return;
                }

                if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0) {
                    // A cart loaded from a hang receipt cannot be hung again. With
                    // industryIndex 7, the receipt is updated in place instead.
                    if (GlobalState.checkoutContext.hasHangReceipt) {
                        if (AppSettings.industryIndex == 7) {
                            List<Product> products = GlobalState.checkoutContext.sellingData.resultPlus;
                            if (ListUtil.isNotEmpty(products)) {
                                // When tableUidMap has entries the old receipts are deleted,
                                // otherwise they are removed. The first receipt is then reused for
                                // the whole cart before it is added back.
                                if (GlobalState.tableUidMap != null && GlobalState.tableUidMap.size() > 0) {
                                    ManagerHangReceipt.deleteHangReceipts(GlobalState.checkoutContext.hangReceipts);
                                } else {
                                    ManagerHangReceipt.removeHangReceipts(GlobalState.checkoutContext.hangReceipts, true);
                                }
                                // Every product gets that receipt's uid, products without a hang
                                // item uid get a new one, and the receipt takes the current
                                // amount.
                                HangReceipt hangReceipt = GlobalState.checkoutContext.hangReceipts.get(0);
                                long hangReceiptUid = hangReceipt.getUid();
                                for (Product product : products) {
                                    product.setHangReceiptUid(hangReceiptUid);
                                    if (product.getHangItemUid() == 0L) {
                                        product.setHangItemUid(NumberUtil.generateUid());
                                    }
                                }
                                hangReceipt.setProducts(products);
                                hangReceipt.setAmount(GlobalState.checkoutContext.sellingData.amount);
                                ManagerHangReceipt.addReceipt(hangReceipt);
                                clearSellingCart();
                            } else {
                                showToastRes(R.string.car_empty);
                            }
                        } else {
                            showToastRes(R.string.hang_repeat_warn);
                        }

                        return;
                    }

                    //挂单
                    if (SellingManager.recalculating) {
                        return;
                    }

                    // The same recalculation and appointment checks as retrieving hang orders
                    // apply before hanging.
                    if (GlobalState.checkoutContext.sellingData.appointment != null && GlobalState.checkoutContext.sellingData.appointment.getAppointmentType() == 1) {
                        showToastRes(R.string.bill_can_not_hold);
                        return;
                    }
                    // A cart built from a self-service order is hung to its table; any other cart
                    // goes through the activity's hangOrder.
                    if (GlobalState.checkoutContext.sellingData.selfServiceOrder != null) {
                        hangToRestaurantTable();
                    } else {
                        ((MainActivity) getActivity()).hangOrder();
                    }
                } else {
                    // An empty cart makes fun2Btn open the scanner with uiType 1.
                    openQrCodeScanner(1);
                }
                break;
            }

            // At least one product must be selected and a LabelPrintJob printer configured. The
            // chosen count comes back in onActivityResult under request code 4399.
            case R.id.label_print_bottom_ll:
                if (GlobalState.checkoutContext.funProducts.size() <= 0) {
                    showToastRes(R.string.label_print_selected_product);
                    return;
                }
                boolean supportLabelPrint = PrintService.getInstance().hasPrinter(LabelPrintJob.class, 0L);
                if (!supportLabelPrint) {
                    showToastRes(R.string.set_label_printer_first);
                    return;
                }
                Intent intent1 = new Intent(getActivity(), PopupLabelPrintNumActivity.class);
                startActivityForResult(intent1, 4399);
                break;
            // Package labels print only the first funProducts entry; in mode 10 addPackageProduct
            // keeps the list to one entry.
            case R.id.package_print_bottom_ll:
                if (ListUtil.isEmpty(GlobalState.checkoutContext.funProducts)) {
                    showToastRes(R.string.select_product_first);
                    break;
                }

                // Without a package-label printer, confirming the warning opens the settings page.
                boolean labelPrintSet = PrintService.getInstance().hasPrinter(PackageLabelProtocol.class, 0L);
                if (!labelPrintSet) {
                    WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.set_label_printer_first);
                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            ActivityNavigator.openSettingForTarget(getActivity());
                        }

                        @Override
                        public void onConfirmCancel() {

                        }

                        @Override
                        public void onSkipCancel() {

                        }
                    });
                    warningDialog.showInFragment(this);
                    return;
                }

                // Without a chosen label mode, confirming the warning opens the package label
                // settings instead.
                if (AppSettings.currentPackageLabelMode != null) {

                    // Limits are checked only for an enabled label text whose parameter holds the
                    // scale-barcode placeholder. The break after the checks means only the first
                    // such text is examined.
                    for (PackageLabelText packageLabelText : AppSettings.currentPackageLabelMode.getPackageLabelTexts()) {
                        if (!packageLabelText.getEnable() || !packageLabelText.getParameter().contains("#{电子秤条码}")) {
                            continue;
                        }

                        // For the first two listed scale formats the amount must be below
                        // NumberUtil.SCALE_AMOUNT_LIMIT, and for the last two the quantity must be
                        // below SCALE_QTY_LIMIT. The format named in both checks must meet both
                        // limits.
                        if ((AppSettings.scaleBaudRate.equals("FFWWWWWEEEEEC") || AppSettings.scaleBaudRate.equals("FFWWWWWNNNNNEEEEEC"))
                                && GlobalState.checkoutContext.funProducts.get(0).getOriginalAmount().compareTo(NumberUtil.SCALE_AMOUNT_LIMIT) >= 0) {
                            showToastRes(R.string.scale_barcode_amount_be_1000_warning);
                            return;
                        }
                        if ((AppSettings.scaleBaudRate.equals("FFWWWWWNNNNNC") || AppSettings.scaleBaudRate.equals("FFWWWWWNNNNNEEEEEC"))
                                && GlobalState.checkoutContext.funProducts.get(0).getQty().compareTo(NumberUtil.SCALE_QTY_LIMIT) >= 0) {
                            showToastRes(R.string.scale_barcode_qty_be_100_warning);
                            return;
                        }

                        break;
                    }


                    PackageLabelProtocol protocol;
                    try {
                        // The label mode is cloned so the queued job holds its own copy. If
                        // cloning throws, no job is queued, but the product is still removed and
                        // the cart cleared.
                        protocol = new PackageLabelProtocol(AppSettings.currentPackageLabelMode.clone(), GlobalState.checkoutContext.funProducts.get(0));
                        PrintService.getInstance().addJob(protocol);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    GlobalState.checkoutContext.funProducts.remove(0);
                    clearSellingCart();
                } else {
                    WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.choose_package_label_mode_first);
                    warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            ActivityNavigator.openPackagePrintLabel(getActivity());
                        }

                        @Override
                        public void onConfirmCancel() {

                        }

                        @Override
                        public void onSkipCancel() {

                        }
                    });
                    warningDialog.showInFragment(this);
                }
                break;

            // The time filter result returns under request code 1130.
            case R.id.time_filter_bottom_ll:
                Intent intent = new Intent(getActivity(), PopupLabelPrintAccordingTimeActivity.class);
                startActivityForResult(intent, 1130);
                break;
            default:
                break;
        }
    }

    /**
     * Mode 8 first drops its list and the print statuses. With both lists empty the mode returns
     * to 1 and isCategoryCombined is reset. Mode 3 without isCategoryCombined asks the activity to
     * clear pending products; anything else asks the user to finish first.
     */
    public void exitFunctionMode() {
        if (GlobalState.checkoutContext.sellMode == 8) {
            GlobalState.checkoutContext.funProducts.clear();

            GlobalState.printEvents.clear();
        }

        if (GlobalState.checkoutContext.sellingData.resultPlus.size() <= 0 && GlobalState.checkoutContext.funProducts.size() <= 0) {
            GlobalState.checkoutContext.isCategoryCombined = false;
            switchMode(1);
        } else if (GlobalState.checkoutContext.sellMode == 3 && !GlobalState.checkoutContext.isCategoryCombined) {
            ((MainActivity) getActivity()).clearPendingProducts();
        } else {
            showToastRes(R.string.finish_progress_first);
        }
    }

    /**
     * With enableKitchenCopy, closes the pending AI operate log and, if a detect view exists,
     * uploads the detect image on a background thread. With printerQueueCount 2, a requested
     * multi-collect shot is copied and uploaded.
     */
    private void submitAiCheckoutRecord() {
        //记录出单时间
        if (AppSettings.enableKitchenCopy) {
            if (AiDetectView.operateLog != null) {
                // totalTime is the seconds from the detect click to now; e.g. a detect at 12:00:00
                // and checkout at 12:00:45 gives "45". isAutoCash stays 1 unless the all-products
                // or quick-cash click was recorded.
                long time = System.currentTimeMillis();
                AiDetectView.operateLog.setCheckoutClick(DateUtils.formatDateTime(time));
                String totalTime = "" + (System.currentTimeMillis() / 1000L - DateUtils.parseDateTimeToUnixSeconds(AiDetectView.operateLog.getDetectClick()));
                LogUtil2.printLong("date2TimeStamp...." + totalTime);
                AiDetectView.operateLog.setTotalTime(totalTime);
                AiDetectView.operateLog.setIsAutoCash(1);
                if (AiDetectView.operateLog.getAllProductsClick() != null || AiDetectView.operateLog.getQuickCashClick() != null) {
                    AiDetectView.operateLog.setIsAutoCash(0);
                }
                // The log is saved and the static field nulled, so each detect log is saved once.
                AiOperateLogDao.getInstance().insertLog(AiDetectView.operateLog);
                AiDetectView.operateLog = null;
            }

            if (detectView != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalState.checkoutContext.sellingData.products.size() > 0) {
                            // The file name repeats each product's barcode once per unit, at most
                            // five times, and then adds a timestamp. Barcode A with qty 2 and B
                            // with qty 7 give A_A_B_B_B_B_B_ plus the timestamp and .jpg. Products
                            // without a barcode add nothing.
                            String name = "";
                            for (Product product : GlobalState.checkoutContext.sellingData.products) {
                                String barcode = product.getSdkProduct().getBarcode();
                                if (StringUtils.isNotEmpty(barcode)) {
                                    int qty = NumberUtil.toInt(NumberUtil.format(product.getQty()));
                                    for (int i = 0; i < qty && i <= 4; i++) {
                                        name += barcode + "_";
                                    }
                                }
                            }

                            String fileName = name + DateUtils.getTimeStampName() + ".jpg";

                            LogUtil2.printLong("ops--->name=" + fileName);

                            // The detect view's flags choose the remote folder: a detect request
                            // uses modified or scan by AiDetectView.replaceDone, and an
                            // all-products request uses add. Each flag is reset so one request
                            // uploads once; with neither set nothing is uploaded.
                            String remoteFileName = null;
                            if (detectView.detectRequested) {
                                detectView.detectRequested = false;
                                remoteFileName = (AiDetectView.replaceDone ?
                                        "/images/modified/" : "/images/scan/") +
                                        GlobalState.valririoAccount.getAccount().toLowerCase() +
                                        File.separator + DateUtils.getDateFolder() + File.separator;
                            } else if (detectView.allProductsRequested) {
                                detectView.allProductsRequested = false;
                                remoteFileName = "/images/add/" +
                                        GlobalState.valririoAccount.getAccount().toLowerCase() +
                                        File.separator + DateUtils.getDateFolder() + File.separator;
                            }
                            if (remoteFileName != null) {
                                ProductImageUploader.upload(fileName, remoteFileName, (ProductImageUploader.UploadCallback) null);
                                AiImageLogDao.getInstance().insertImage(remoteFileName);
                            }
                        }
                    }
                }).start();
            }
        } else if (AppSettings.printerQueueCount == 2) {
            // collectRequested is cleared before the thread starts, so a second checkout before
            // the upload finishes does not upload the shot again.
            if (multiCollectView != null && multiCollectView.collectRequested) {
                multiCollectView.collectRequested = false;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (GlobalState.checkoutContext.sellingData.products.size() > 0) {
                            String name = "";
                            for (Product product : GlobalState.checkoutContext.sellingData.products) {
                                String barcode = product.getSdkProduct().getBarcode();
                                if (StringUtils.isNotEmpty(barcode)) {
                                    int qty = NumberUtil.toInt(NumberUtil.format(product.getQty()));
                                    for (int i = 0; i < qty && i <= 4; i++) {
                                        name += barcode + "_";
                                    }
                                }
                            }
                            String fileName = name + DateUtils.getTimeStampName() + ".jpg";

                            String remoteFileName = "/images/collect/" +
                                    GlobalState.valririoAccount.getAccount().toLowerCase() +
                                    "/" + DateUtils.getDateFolder() + "/";

                            // The resized photo is copied into the label folder under the built
                            // name, then uploaded, and the label count is refreshed.
                            FileUtils.copyFile(ProductImageUploader.resizedPhotoPath, ProductImageUploader.labelDir, fileName, false);

                            ProductImageUploader.upload(fileName, remoteFileName, (ProductImageUploader.UploadCallback) null);
                            multiCollectView.refreshLabelCount();
                        }
                    }
                }).start();
            }
        }
    }


    /**
     * Handles a mark number that is already in use. For managerCommFunction 0 or 1, cancelling
     * keeps the remark as MainActivity.hangMarkNo and presses fun2Btn again, while confirming
     * merges the cart into the existing order. For 3 a single-button warning leads to the checkout
     * click.
     */
    public void onMarkNoRepeat(String markNo, String remark) {
        if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
            WarningDialogFragment warningDialog = WarningDialogFragment.ofMessage(getString(R.string.markno_repeat, markNo));
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onConfirmCancel() {
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }

                    MainActivity.hangMarkNo = remark;
                    fun2Btn.performClick();
                }

                @Override
                public void onResult(Intent data) {
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }

                    // The pending guider is added to every cart line, creating a guider list where
                    // a line has none, and is then cleared from sellingData.
                    GlobalState.checkoutContext.sellingData.remark = remark;
                    SdkGuider guider = GlobalState.checkoutContext.sellingData.guider;
                    if (guider != null) {
                        List<Product> resultPlus = GlobalState.checkoutContext.sellingData.resultPlus;
                        for (Product product : resultPlus) {
                            List<SdkGuider> guiders = product.getSdkGuiders();
                            if (guiders == null) {
                                guiders = new ArrayList<>();
                            }
                            guiders.add(guider);
                            product.setSdkGuiders(guiders);
                        }
                        GlobalState.checkoutContext.sellingData.guider = null;
                    }

                    // Mode 0 appends the cart to currentHangReceipt, logs change type 3 and clears
                    // the cart. Any other value, here 1, adds a host order through
                    // ManagerHangReceipt.
                    if (AppSettings.managerCommFunction == 0) {
                        ManagerHangReceipt.appendToReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData, true);
                        OperateLogger.logHangReceiptChange(3, GlobalState.checkoutContext.currentHangReceipt, null, null, null, null, null);
                        clearSellingCart();
                    } else {
                        ManagerHangReceipt.addHangHostOrderNow();
                    }
                }

                @Override
                public void onSkipCancel() {

                }
            });

            warningDialog.showInFragment(this);
        }
        if (AppSettings.managerCommFunction == 3) {
            WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.markno_repeat_warning);
            warningDialog.setSingleButton(true);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    onClick(checkoutLl);
                }

                @Override
                public void onConfirmCancel() {

                }

                @Override
                public void onSkipCancel() {

                }
            });
            warningDialog.showInFragment(this);
        }
    }

    /**
     * Full reset: clears both the selling manager state and the customer.
     */
    public void clearSellingCart() {
        refreshSellView(true, true);
    }

    /**
     * Resets the screen after a sale, cancel or clear. Both flags go to clearSellingList, and
     * clearCustomer also blanks the customer labels. Function modes notify their adapter and reset
     * the counters; sale modes redraw the totals.
     */
    public void refreshSellView(boolean clearSellingMrg, boolean clearCustomer) {

        // The AI detect area returns after a sale in mode 1 (outside compact mode), with the
        // camera icon hidden and the detect view reset for the next customer.
        if (AppSettings.enableKitchenCopy && GlobalState.checkoutContext.sellMode == 1 && !AiHelper.isCompactMode()) {
            aiContentLl.setVisibility(View.VISIBLE);
            aicloudCamera.setVisibility(View.GONE);
            if (detectView != null) {
                detectView.resetView();
            }
        }


        if (AppSettings.printerQueueCount == 2 && GlobalState.checkoutContext.sellMode == 1) {
            aiContentLl.setVisibility(View.VISIBLE);
        }


        couponTv.setText("");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);
        if (clearCustomer) {
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");
            customerLoginLl.setVisibility(View.VISIBLE);
        }

        GlobalState.checkoutContext.clearSellingList(clearCustomer, clearSellingMrg);

        int mode = GlobalState.checkoutContext.sellMode;
        if (mode != 1 && mode != 2 && mode != 6) {
            if (mode == 3) {
                if (cartAdapter != null)
                    cartAdapter.notifyDataSetChanged();

                reloadCategoryProduct(false, null);

                if (GlobalState.checkoutContext.isCategoryCombined) {
                    fun1Btn.setText(R.string.check_zero_car_empty);
                } else {
                    fun1Btn.setText(R.string.check_car_empty);
                }

                amountTv.setText("0/" + checkTotalStock);
            } else if (mode == 7) {
                flowAdapter.notifyDataSetChanged();
                fun1Btn.setText(R.string.discard_car_empty);
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            } else if (mode == 8) {
                labelPrintAdapter.notifyDataSetChanged();
                fun1Btn.setText(R.string.label_car_empty);
            } else if (mode == 10) {
                packageAdapter.notifyDataSetChanged();
            } else if (mode == 5 || mode == 4 || mode == 9) {
                flowAdapter.notifyDataSetChanged();
                fun1Btn.setText(R.string.flow_car_empty);
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));

                updateDetailSummary();

                if (mode == 9) {
                    labelPrintGbLl.setActivated(false);
                    labelPrintUnselectTv.setVisibility(View.VISIBLE);
                    labelPrintSelectedTv.setVisibility(View.GONE);
                }
            }
        } else {
            // Mode 6 falls back to mode 1. switchMode refuses while either list still holds items,
            // so this depends on clearSellingList having emptied them.
            showSellingData(true);
            if (mode == 6) {
                switchMode(1);
            } else {
                if (currentFragment == sellFragment) {
                    sellFragment.reselectCategory();
                } else if (currentFragment == weightFragment) {
                    weightFragment.notifySellWeight();
                }
            }
        }


        // The side pager moves back to page 0, or resets the customer if it is already there.
        if (customerSideVp.getVisibility() == View.VISIBLE) {
            goSideBack();
        }

    }

    /**
     * Cancels the three customer lookups by tag and forgets their partial results, then shows the
     * side login's restart button. Called for a disabled or expired customer and for a failed or
     * empty customer lookup.
     */
    public void cancelCustomerRequests() {
        PosApplication.getRequestQueue().cancelAll(tag + "searchCustomers");
        PosApplication.getRequestQueue().cancelAll(tag + "customerAttachedInfo");
        PosApplication.getRequestQueue().cancelAll(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
        checkedPassProducts = null;
        GlobalState.checkoutContext.sellingData.customer = null;
        GlobalState.checkoutContext.sellingData.checkedPassProducts = null;
        GlobalState.checkoutContext.sellingData.customerCoupons = null;
        GlobalState.checkoutContext.sellingData.customerPets = null;
        GlobalState.checkoutContext.sellingData.customerTagMappings = null;

        if (sideLoginFragment != null) {
            sideLoginFragment.showRestartButton();
        }
    }

    /**
     * Logs the customer out of the sale. With the side panel it also disables swiping, resets the
     * login search and schedules its restart.
     */
    private void resetCustomerState() {
        if (AppSettings.enableTakeoutCash) {
            customerSideVp.setScrollable(false);
            sideLoginFragment.resetSearch();
            sideLoginFragment.scheduleRestart();
        }
        GlobalState.checkoutContext.clearLoginMember();
        GlobalState.checkoutContext.sellingData.customer = null;
        GlobalState.checkoutContext.sellingData.consumeStatistics = null;
        GlobalState.checkoutContext.sellingData.ticketAdd = null;

    }

    /**
     * Several responses can call this. Each call moves to page 1 and, after 500 ms, selects the
     * customer unless the login page already has one, then allows swiping so the user can go back.
     */
    private void goToCustomerLogin() {
        LogUtil2.printLong("go2CustomerLogin 111");
        if (sideFullInfoFragment == null) {
            sideFullInfoFragment = SideCustomerFullInfoFragment.newInstance();
        }

        customerSideVp.setCurrentItem(1, true);
        sideFullInfoFragment.showCustomer(sideLoginFragment.isCustomerSelected());

        customerSideVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sideLoginFragment.isCustomerSelected()) {
                    sideFullInfoFragment.performSelect();
                }

                customerSideVp.setScrollable(true);

            }
        }, 500L);

    }


    /**
     * Page 1 moves back to 0 with swiping off. On page 0 the page listener would not fire, so the
     * customer state is reset directly.
     */
    public void goSideBack() {
        LogUtil2.logError(tag, "goSideBack");
        if (customerSideVp.getCurrentItem() != 0) {
            customerSideVp.setCurrentItem(0, true);
            customerSideVp.setScrollable(false);
        } else {
            resetCustomerState();
        }
    }

    /**
     * Keeps one entry per equal event in GlobalState.deviceEvents and replaces it when its type
     * changed. The header status is then derived from all stored events.
     */
    @com.squareup.otto.Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        LogUtil2.printLong("onDeviceEvent = " + event.getDevice() + ", type = " + event.getType());
        int index = GlobalState.deviceEvents.indexOf(event);
        if (index > -1) {
            DeviceEvent savedEvent = GlobalState.deviceEvents.get(index);
            if (event.getType() != savedEvent.getType()) {
                GlobalState.deviceEvents.set(index, event);
            }
        } else {
            GlobalState.deviceEvents.add(event);
        }
        List<DeviceEvent> deviceEvents = GlobalState.deviceEvents;
        // Device 5 with type 3 gives 3 and ends the scan. Device 5 with type 5, or device 0 with
        // type 4, gives 5, and anything else leaves 1. Device 0 type 4 together with device 5 type
        // 3 gives 3 in either order.
        int newStatus = 1;
        for (DeviceEvent deviceEvent : deviceEvents) {
            if (deviceEvent != null) {
                if (deviceEvent.getDevice() == 5) {
                    if (deviceEvent.getType() == 3) {
                        newStatus = 3;
                        break;
                    }
                    if (deviceEvent.getType() == 5) {
                        newStatus = 5;
                    }
                }
                if (deviceEvent.getDevice() == 0 && deviceEvent.getType() == 4) {
                    newStatus = 5;
                }
            }
        }
        // The header is told only when the status changes.
        if (deviceStatus == newStatus) {
            return;
        }
        deviceStatus = newStatus;
        if (headerView != null) {
            headerView.onItemRemoved(deviceStatus);
        }
    }

    /**
     * With industryIndex 7, setDisplayMode always shows the weight page, so weightFragment exists
     * whenever this branch runs.
     */
    public void refreshWeightPage() {
        if (AppSettings.industryIndex == 7) {
            weightFragment.refreshScale();
        }
    }

    private void showCustomerSummary(SdkCustomer customer) {
        if (customer != null) {
            LogUtil2.printLong("customer.EquivalentShoppingCardMone = " + customer.getEquivalentShoppingCardMoney());
            // A null equivalent shopping-card amount is set to zero on the customer object itself,
            // so later readers see zero.
            if (customer.getEquivalentShoppingCardMoney() == null) {
                customer.setEquivalentShoppingCardMoney(BigDecimal.ZERO);
            }
            customerNameTv.setText(customer.getName());
            customerBalanceTv.setText(ViewUtils.getString(R.string.main_customer_balance, Constants.currencySymbol + NumberUtil.format(customer.getMoney())));
            customerPointTv.setText(ViewUtils.getString(R.string.main_customer_point, NumberUtil.format(customer.getPoint())));
            customerUsePointTv.setText("");
        } else {
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");
        }
    }

    public void clearCustomerDisplay() {
        customerNameTv.setText("");
        customerBalanceTv.setText("");
        customerPointTv.setText("");
        customerUsePointTv.setText("");
        couponTv.setText("");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);
        customerLoginLl.setVisibility(View.VISIBLE);
    }

    /**
     * Input type 7 carries entered text: resultType 0 searches products and resultType 1 looks up
     * hang receipts by mark number. Type 8 carries a customer uid for the side panel.
     */
    @com.squareup.otto.Subscribe
    public void onInputEvent(InputEvent event) {

        int inputType = event.getType();
        int type = event.getResultType();
        String data = event.getData();
        if (inputType == 7) {
            if (!isVisible()) {
                return;
            }

            if (type == 0) {
                // No match tries the text as a scale barcode before reporting it as not found. One
                // match is added at quantity one, and several matches open a picker.
                List sdkProducts = GlobalState.checkoutContext.searchProducts(data, 1);
                LogUtil2.printLong("BarcodeCallback sdkProducts = " + sdkProducts.size());
                if (sdkProducts.size() == 0) {
                    if (!((MainActivity) getActivity()).handleScaleBarcode(data)) {
                        ((MainActivity) getActivity()).showProductNotFound(data);
                    }
                } else if (sdkProducts.size() == 1) {
                    Product product = new Product((SdkProduct) sdkProducts.get(0), BigDecimal.ONE);
                    ((MainActivity) getActivity()).handleProductClick(product, true);
                } else if (sdkProducts.size() > 1) {
                    ((MainActivity) getActivity()).showProductSelect(data, sdkProducts);
                }
            } else if (type == 1) {
                // All receipts with the same mark number are merged into one, which becomes the
                // only hang receipt loaded into the cart.
                HangReceipt parent = new HangReceipt();
                parent.setMarkNO(data);
                List<HangReceipt> hangReceipts = ManagerHangReceipt.getSameReceipts(parent);

                if (hangReceipts == null || hangReceipts.size() == 0) {
                    showToast(getString(R.string.hang_num) + data + getString(R.string.hang_order_not_exist));
                    return;
                }
                HangReceipt hangReceipt = ManagerHangReceipt.mergeReceipts(hangReceipts);
                GlobalState.checkoutContext.hangReceipts = new ArrayList<>();
                GlobalState.checkoutContext.hangReceipts.add(hangReceipt);
                ((MainActivity) getActivity()).handleHangReceipts();
                showCustomerSummary(GlobalState.checkoutContext.sellingData.loginMember);
            }
        } else if (event.getType() == 8) {
            // A customer uid is taken only while the side panel shows, the login page is not
            // heading to detail and no customer is set.
            LogUtil2.printLong("TYPE_CUSTOMER_UID");
            if (customerSideVp.getVisibility() != View.VISIBLE || sideLoginFragment.shouldGoToDetail() || GlobalState.checkoutContext.sellingData.customer != null) {
                return;
            }

            // Old lookup results are cleared and loginPending is reset, so the detail page opens
            // only after the history response sets loginPending again.
            GlobalState.checkoutContext.sellingData.customer = null;
            GlobalState.checkoutContext.sellingData.consumeStatistics = null;
            GlobalState.checkoutContext.sellingData.ticketAdd = null;
            loginPending = false;

            String tagSearch = tag + "searchCustomers";
            long uid = Long.parseLong(event.getData());
            CustomerApi.queryCustomerByUid("" + uid, tagSearch);
            addHandlerTag(tagSearch);

            // Each lookup's tag is added to handlerTags, since onHttpRespond drops responses whose
            // tags are not registered. The history covers the last 30 days up to now.
            CustomerApi.queryCustomerAttachedInfo(tag, uid, true);
            addHandlerTag(tag + "customerAttachedInfo");


            // 查询历史消费记录
            CustomerApi.queryLatestSellTicket(uid, DateUtils.getDateTimeAfterDays(-30), DateUtils.getDateTimeStr(), tag);
            addHandlerTag(tag + "history_ticket");
        }
    }

    /**
     * resultCode -1 is Activity.RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9870 enters mode 5. 9871 enters mode 5 and moves sellingData.importedProducts into
        // funProducts, then empties importedProducts so they are not added twice.
        if (requestCode == 12350) {
            if (resultCode == 9870) {
                switchMode(5);
            } else if (resultCode == 9871) {
                switchMode(5);
                for (Product product : GlobalState.checkoutContext.sellingData.importedProducts) {
                    GlobalState.checkoutContext.funProducts.add(product);
                }
                GlobalState.checkoutContext.sellingData.importedProducts.clear();
                amountTv.setText(getString(R.string.subtotal_info, GlobalState.checkoutContext.funProducts.size(), NumberUtil.format(GlobalState.checkoutContext.getFunProductQty())));
                if (GlobalState.checkoutContext.funProducts.size() > 0) {
                    fun1Btn.setText(R.string.clear);
                }
            }
            return;
        }

        if (requestCode == 1130 && resultCode == -1) {
            LogUtil2.printLong("sellfragment....PopupLabelPrintAccordingTimeActivity");

            if (GlobalState.checkoutContext.funProducts.size() > 0) {
                fun1Btn.setText(R.string.clear);
            }

            String date = data.getStringExtra("date");

            // The popup returns its "choose time" text when no time was picked, which resets the
            // filter button to unselected.
            if (getString(R.string.label_print_choose_time).equalsIgnoreCase(date)) {
                timeFilterGbLl.setActivated(false);
                timeFilterUnselectTv.setVisibility(View.VISIBLE);
                timeFilterSelectedTv.setVisibility(View.GONE);
            } else {
                timeFilterGbLl.setActivated(true);
                timeFilterUnselectTv.setVisibility(View.GONE);
                timeFilterSelectedTv.setVisibility(View.VISIBLE);
                timeFilterSelectedTv.setText(date + "\n" + getString(R.string.label_print_add_print_list));
            }
        }

        // num -1 means no count was returned, and the label shows the flow-in text instead of a
        // number.
        if (requestCode == 4399 && resultCode == -1) {
            int num = data.getIntExtra("num", -1);
            labelPrintGbLl.setActivated(true);
            labelPrintUnselectTv.setVisibility(View.GONE);
            labelPrintSelectedTv.setVisibility(View.VISIBLE);
            if (num != -1) {
                labelPrintSelectedTv.setText(getString(R.string.label_print_num_show, num));
            } else {
                labelPrintSelectedTv.setText(getString(R.string.label_print_flow_in_num));
            }

        }

        if (requestCode == 12349) {
            LogUtil2.printLong("requestCode.......SettingActivity.REQUEST");
        }
    }

    /**
     * Applies a display mode from the managerCommFunction values. Modes 0 and 1 share the cart
     * layout, with pay or checkout text. Other modes hide the coupon bar and bottom divider unless
     * coming from 3 or 4. It then rebuilds the side panel, the column counts and the content page.
     */
    public void setDisplayMode(int displayMode) {
        LogUtil2.printLong("reloadCategoryProduct currentFragment = " + currentFragment);
        // The header gets the old and new mode before savedDisplayMode is overwritten below.
        headerView.onSelectionChanged(savedDisplayMode, displayMode);

        // Layout parts are switched only when coming from outside the 0/1 group; the first call
        // counts as outside because savedDisplayMode starts at -1.
        if (displayMode == 0 || displayMode == 1) {
            if (savedDisplayMode != 0 && savedDisplayMode != 1) {
                fun1Btn.setText(R.string.get_hang);
                bottomFunDv.setVisibility(View.VISIBLE);
                if (!AppSettings.enableTakeoutCash) {
                    customerCouponLl.setVisibility(View.VISIBLE);
                }
            }

            if (displayMode == 0) {
                checkoutActionTv.setText(R.string.pay);
            } else {
                checkoutActionTv.setText(R.string.checkout);
            }
        } else if (savedDisplayMode != 4 && savedDisplayMode != 3) {
            // Only modes 4 and 3 get fun1Btn text here; other modes keep the current text.
            if (displayMode == 4) {
                fun1Btn.setText(R.string.clear);
            } else if (displayMode == 3) {
                fun1Btn.setText(R.string.get_hang);
            }


            bottomFunDv.setVisibility(View.GONE);
            if (!AppSettings.enableTakeoutCash) {
                customerCouponLl.setVisibility(View.GONE);
            }
            checkoutActionTv.setText(R.string.checkout);
        }


        // fun2Btn is shown only for display mode 0, and not with industryIndex 5.
        if (displayMode != 0) {
            funDv.setVisibility(View.GONE);
            fun2Btn.setVisibility(View.GONE);
        } else if (AppSettings.industryIndex == 5) {
            funDv.setVisibility(View.GONE);
            fun2Btn.setVisibility(View.GONE);
        } else {
            funDv.setVisibility(View.VISIBLE);
            fun2Btn.setVisibility(View.VISIBLE);

        }


        savedDisplayMode = displayMode;

        // The side panel must be decided before adjustLayoutForScreen, which reads
        // enableTakeoutCash to size the columns and the left list.
        updateSideCustomerPanel();
        adjustLayoutForScreen();

        // industryIndex 7 uses the weight page as the main content.
        if (AppSettings.industryIndex == 7) {
            showWeightPage();
        } else {
            showSellPage();
        }
    }

    /**
     * -1 when the list is unbound or empty.
     */
    public int getSelectedPosition() {
        if (saleLs != null && saleLs.getCount() > 0) {

            return saleLs.getSelectedItemPosition();
        } else {
            return -1;
        }
    }

    /**
     * Key characters go to the side login page only while it is visible on page 0; otherwise 0 is
     * returned.
     */
    public int handleKeyChar(char c) {
        if (customerSideVp.getVisibility() == View.VISIBLE && customerSideVp.getCurrentItem() == 0) {
            return sideLoginFragment.handleKeyChar(c);
        }
        return 0;
    }

    /**
     * Each setup creates, restarts or tears down its view according to the settings, and
     * hideAiContent then hides and empties the area if no AI feature is on.
     */
    public void updateAiViews() {
        setupDetectView();
        setupCollectView();
        setupMultiCollectView();
        hideAiContent();
    }

    /**
     * The AI area shows only in mode 1. An existing view only restarts its preview, and the
     * callback lets the view swap itself for the camera icon.
     */
    public void setupDetectView() {
        if (AppSettings.enableKitchenCopy) {
            aiContentLl.setVisibility(GlobalState.checkoutContext.sellMode == 1 ? View.VISIBLE : View.GONE);
            if (detectView == null) {
                aiContentLl.removeAllViews();

                detectView = (AiDetectView) LayoutInflater.from(getContext()).inflate(R.layout.layout_aidetect, null);
                detectView.init((BaseActivity) getActivity(), detectView, new AiDetectView.DetectCallback() {
                    @Override
                    public void setDetectEnabled(boolean newValue) {
                        setDetectCamera(newValue);
                    }
                });
                aiContentLl.addView(detectView);
            } else {
                detectView.startPreview();
            }
        } else {
            if (detectView != null) {
                detectView.clearAll();
                detectView = null;
            }
        }
    }

    /**
     * Same pattern as setupDetectView for printerQueueCount 1; when the setting is off the view is
     * cleared and nulled.
     */
    public void setupCollectView() {
        if (AppSettings.printerQueueCount == 1) {
            aiContentLl.setVisibility(GlobalState.checkoutContext.sellMode == 1 ? View.VISIBLE : View.GONE);
            if (collectView == null) {
                aiContentLl.removeAllViews();

                collectView = (AiCollectView) LayoutInflater.from(getContext()).inflate(R.layout.layout_aicollect, null);
                collectView.bind((BaseActivity) getActivity(), collectView);
                aiContentLl.addView(collectView);
            } else {
                collectView.startPreview();
            }
        } else {
            if (collectView != null) {
                collectView.clearAll();
            }

            collectView = null;
        }
    }

    /**
     * Stops the preview of whichever AI view the settings enable, in the same order of precedence:
     * kitchen copy first, then printerQueueCount 1, then 2.
     */
    public void stopAiPreview() {
        if (AppSettings.enableKitchenCopy) {
            if (detectView != null) {
                LogUtil2.printLong("Aicloud.......stopAiCollectCamera");
                detectView.stopPreview();
            }
        } else if (AppSettings.printerQueueCount == 1) {
            if (collectView != null) {
                LogUtil2.printLong("Aicloud.......stopAiCollectCamera");
                collectView.stopPreview();
            }
        } else if (AppSettings.printerQueueCount == 2) {
            if (multiCollectView != null) {
                LogUtil2.printLong("Aicloud.......stopAiCollectCamera");
                multiCollectView.stopPreview();
            }
        }
    }

    /**
     * A successful shot shows a toast and hides the AI area. The label count is refreshed on every
     * setup.
     */
    public void setupMultiCollectView() {
        if (AppSettings.printerQueueCount == 2) {
            aiContentLl.setVisibility(GlobalState.checkoutContext.sellMode == 1 ? View.VISIBLE : View.GONE);
            if (multiCollectView == null) {
                aiContentLl.removeAllViews();

                multiCollectView = (AiMultiCollectView) LayoutInflater.from(getContext()).inflate(R.layout.layout_multi_aicollect, null);
                multiCollectView.setup((BaseActivity) getActivity(), multiCollectView, new AiMultiCollectView.ShootCallback() {
                    @Override
                    public void onShootOk() {
                        showToastRes(R.string.aicollect_shoot_success);
                        aiContentLl.setVisibility(View.GONE);
                    }
                });
                aiContentLl.addView(multiCollectView);
            } else {
                multiCollectView.startPreview();
            }
            multiCollectView.refreshLabelCount();
        } else {
            if (multiCollectView != null) {
                multiCollectView.clearAll();
            }
            multiCollectView = null;
        }
    }

    /**
     * With no AI feature enabled the area is hidden and emptied; otherwise it is shown.
     */
    public void hideAiContent() {
        if (!AppSettings.enableKitchenCopy && AppSettings.printerQueueCount == 0) {
            aiContentLl.setVisibility(View.GONE);
            aiContentLl.removeAllViews();
        } else {
            aiContentLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true hides the AI area and shows the camera icon. Tapping the icon calls this with false to
     * bring the area back.
     */
    public void setDetectCamera(boolean value) {
        aiContentLl.setVisibility(value ? View.GONE : View.VISIBLE);
        aicloudCamera.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * For mode 3 only. cartAdapter must already exist; switchMode or applyStockAdapter builds it.
     */
    public void refreshCheckCart() {

        if (currentFragment == sellFragment) {
            sellFragment.refresh();
        }


        cartAdapter.notifyDataSetChanged();
        amountTv.setText(GlobalState.checkoutContext.funProducts.size() + "/" + checkTotalStock);

        if (GlobalState.checkoutContext.funProducts.size() > 0) {
            fun1Btn.setText(getString(R.string.clear));
        }
    }

    /**
     * Moves the screen to a new sell mode. The early return and the refusal below come first;
     * everything after them runs only for a real, allowed switch.
     */
    public void switchMode(int mode) {
        LogUtil2.printLong("switchMode currentMode = " + GlobalState.checkoutContext.sellMode);
        LogUtil2.printLong("switchMode mode = " + mode);
        // Switching to the current mode is a no-op and does not run clearKeyBuffer.
        if (GlobalState.checkoutContext.sellMode == mode) {
            return;
        }

        ((MainActivity) getActivity()).clearKeyBuffer();

        // A switch is refused while the sale cart or the function list still holds items.
        // clearKeyBuffer has already run by this point, even when the switch is then refused.
        if (GlobalState.checkoutContext.sellingData.resultPlus.size() > 0 ||
                GlobalState.checkoutContext.funProducts.size() > 0) {
            showToastRes(R.string.finish_progress_first);
            return;
        }


        // Leaving mode 1 swaps its header for the compact or wide bar. Entering mode 1 restores
        // the main or retail bar further down.
        if (GlobalState.checkoutContext.sellMode == 1) {
            mainTitleRl.removeAllViews();
            if (AppSettings.industryIndex == 7) {
                addWideHeader();
            } else {
                addCompactHeader();
            }
        }


        // The reload flag passed to the sell or weight page at the end. Entering a function mode
        // or 10 forces it; entering a sale mode forces it only when coming from a function mode or
        // 10, or in the cases below. For example, 1 to 2 with no pass products or combos keeps
        // false unless restaurantCanOrderSameDishMultiTime().
        boolean reloadCategories;

        boolean isFlowMode = mode == 3 || mode == 7 || mode == 5 || mode == 4 || mode == 9 || mode == 8;
        if (isFlowMode) {
            reloadCategories = true;
            headerLl.setVisibility(View.VISIBLE);
            headerDv.setVisibility(View.VISIBLE);

            // Modes 4 and 9 show the detail totals and label print bars, and mode 8 the time
            // filter; all three hide the checkout bar.
            if (mode == 4) {
                detialBottomLl.setVisibility(View.VISIBLE);
                checkoutActionLl.setVisibility(View.GONE);
                labelPrintBottomLl.setVisibility(View.VISIBLE);
            } else if (mode == 9) {
                detialBottomLl.setVisibility(View.VISIBLE);
                checkoutActionLl.setVisibility(View.GONE);
                labelPrintBottomLl.setVisibility(View.VISIBLE);
            } else if (mode == 8) {
                timeFilterBottomLl.setVisibility(View.VISIBLE);
                checkoutActionLl.setVisibility(View.GONE);
            }

        } else if (mode == 10) {
            // Mode 10 hides the list header and checkout bar and shows only the package print bar.
            reloadCategories = true;
            headerLl.setVisibility(View.GONE);
            headerDv.setVisibility(View.GONE);
            checkoutActionLl.setVisibility(View.GONE);
            package_print_bottom_ll.setVisibility(View.VISIBLE);
        } else {
            // Entering a sale mode hides every function bar and brings the checkout bar back.
            int currentMode = GlobalState.checkoutContext.sellMode;
            reloadCategories = currentMode == 3 || currentMode == 7 || currentMode == 5
                    || currentMode == 4 || currentMode == 9 || currentMode == 10;
            headerLl.setVisibility(View.GONE);
            headerDv.setVisibility(View.GONE);
            detialBottomLl.setVisibility(View.GONE);
            timeFilterBottomLl.setVisibility(View.GONE);
            labelPrintBottomLl.setVisibility(View.GONE);
            package_print_bottom_ll.setVisibility(View.GONE);
            checkoutActionLl.setVisibility(View.VISIBLE);
        }

        if (AppSettings.restaurantCanOrderSameDishMultiTime() && mode == 2) {
            reloadCategories = true;
        }


        // Pass products or combo groups force a reload when entering or leaving mode 2, or leaving
        // mode 8.
        if ((GlobalState.checkoutContext.sellMode == 2 || mode == 2 || GlobalState.checkoutContext.sellMode == 8)
                && (ListUtil.isNotEmpty(GlobalState.checkoutContext.passProductItems) || ListUtil.isNotEmpty(GlobalState.checkoutContext.comboGroups))) {
            reloadCategories = true;
        }


        // Mode 10 hides the fun1/fun2 bar entirely.
        if (mode == 10) {
            fun_dv.setVisibility(View.GONE);
            fun_ll.setVisibility(View.GONE);
        } else {
            fun_dv.setVisibility(View.VISIBLE);
            fun_ll.setVisibility(View.VISIBLE);
        }


        // Set when a stock download starts. The category reload at the end is then skipped,
        // because onStockUpdateDone reloads the categories once the download finishes.
        boolean fromShowLoadingCategories = false;

        if (mode == 3) {
            LogUtil2.printLong("mode == SellingManager.MODE_CHECK");
            LogUtil2.printLong("GlobalState.checkoutContext.isCategoryCombined = " + GlobalState.checkoutContext.isCategoryCombined);
            // The enabled product count is read only once per fragment.
            if (checkTotalStock == -1L) {
                checkTotalStock = ProductDao.getInstance().countEnabledProducts();
            }


            info1Tv.setText(R.string.stock_original);
            info2Tv.setText(R.string.stock_change);
            if (GlobalState.checkoutContext.isCategoryCombined) {
                fun1Btn.setText(R.string.check_zero_car_empty);
                info1Tv.setVisibility(View.INVISIBLE);
                info2Tv.setText(getString(R.string.check_zero_num_preset));
            } else {
                fun1Btn.setText(R.string.check_car_empty);
            }

            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText("0/" + checkTotalStock);
            // The mode is stored before the stock download starts, because the response handler
            // checks GlobalState.checkoutContext.sellMode and ignores pages unless it is 3, 8 or 1.
            GlobalState.checkoutContext.sellMode = 3;


            // stock cache older than five minutes is downloaded again
            if (System.currentTimeMillis() - ProductStockSync.lastUid > 300000L) {
                showDefaultLoading();
                ProductStockSync.resetStockSync();
                stockStore.resetTable();
                stockPageCursor = 0;
                requestStockUpdate();
                fromShowLoadingCategories = true;
            } else {
                // With a fresh cache the check adapter is built now, and the activity either
                // prompts about the last check or restores it, chosen by isCategoryCombined,
                // exactly as applyStockAdapter does after a download.
                saleAdapter = null;
                flowAdapter = null;
                labelPrintAdapter = null;
                packageAdapter = null;
                cartAdapter = new ProductListAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                cartAdapter.setItemListener(saleItemListener);


                saleLs.setAdapter(cartAdapter);


                if (!GlobalState.checkoutContext.isCategoryCombined) {

                    ((MainActivity) getActivity()).promptLastCheck(-999L);
                } else {
                    ((MainActivity) getActivity()).restoreLastCheck();
                }

            }

        }

        // Modes 5, 4 and 9 set sellMode and a new externalOrderNo on each entry. They share one
        // SaleProductAdapter with mode 7, which is reused if it already exists.
        if (mode == 5) {
            info1Tv.setText("");
            info2Tv.setText(R.string.qty);
            fun1Btn.setText(R.string.flow_car_empty);

            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            GlobalState.checkoutContext.sellMode = 5;
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();

            if (flowAdapter == null) {
                saleAdapter = null;
                cartAdapter = null;
                labelPrintAdapter = null;
                packageAdapter = null;
                flowAdapter = new SaleProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                flowAdapter.setItemDeleteListener(saleItemListener);
            }
            saleLs.setAdapter(flowAdapter);
        }

        // Same setup as mode 5, plus a fresh detail totals bar.
        if (mode == 4) {
            info1Tv.setText("");
            info2Tv.setText(R.string.qty);
            fun1Btn.setText(R.string.flow_car_empty);

            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText(getString(R.string.subtotal_info, 0, "0"));

            updateDetailSummary();
            GlobalState.checkoutContext.sellMode = 4;
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();

            if (flowAdapter == null) {
                saleAdapter = null;
                cartAdapter = null;
                labelPrintAdapter = null;
                packageAdapter = null;
                flowAdapter = new SaleProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                flowAdapter.setItemDeleteListener(saleItemListener);
            }
            saleLs.setAdapter(flowAdapter);
        }

        // Same setup as mode 5, plus the detail totals bar and any products parked in
        // GlobalState.cachedProducts.
        if (mode == 9) {
            info1Tv.setText("");
            info2Tv.setText(R.string.qty);
            fun1Btn.setText(R.string.flow_car_empty);

            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            GlobalState.checkoutContext.sellMode = 9;
            GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateUid();

            updateDetailSummary();

            // Products parked in GlobalState.cachedProducts are moved into the function list once
            // and the cache is emptied, so they are not added again on the next entry.
            if (GlobalState.cachedProducts.size() > 0) {
                GlobalState.checkoutContext.funProducts.addAll(GlobalState.cachedProducts);
                GlobalState.cachedProducts.clear();
            }

            if (flowAdapter == null) {
                saleAdapter = null;
                cartAdapter = null;
                labelPrintAdapter = null;
                packageAdapter = null;
                flowAdapter = new SaleProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                flowAdapter.setItemDeleteListener(saleItemListener);
            }
            saleLs.setAdapter(flowAdapter);
        }


        // Mode 8 starts a stock download if the cache is older than five minutes, but still builds
        // its label adapter now; applyStockAdapter replaces it when the download finishes.
        if (mode == 8) {
            info1Tv.setText("");
            info2Tv.setText(R.string.qty);
            fun1Btn.setText(R.string.label_car_empty);
            GlobalState.checkoutContext.sellMode = 8;
            if (System.currentTimeMillis() - ProductStockSync.lastUid > 300000L) {
                showDefaultLoading();
                ProductStockSync.resetStockSync();
                stockStore.resetTable();
                stockPageCursor = 0;
                requestStockUpdate();
                fromShowLoadingCategories = true;
            }

            if (labelPrintAdapter == null) {
                saleAdapter = null;
                cartAdapter = null;
                flowAdapter = null;
                packageAdapter = null;
                labelPrintAdapter = new LabelPrintProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
            }
            saleLs.setAdapter(labelPrintAdapter);
        }

        if (mode == 7) {
            info1Tv.setText("");
            info2Tv.setText(R.string.qty);
            fun1Btn.setText(R.string.discard_car_empty);

            checkoutActionTv.setText(R.string.step_next);
            amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            GlobalState.checkoutContext.sellMode = 7;

            if (flowAdapter == null) {
                saleAdapter = null;
                cartAdapter = null;
                labelPrintAdapter = null;
                packageAdapter = null;
                flowAdapter = new SaleProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                flowAdapter.setItemDeleteListener(saleItemListener);
            }
            saleLs.setAdapter(flowAdapter);
        }

        // Mode 10 sets sellMode early so addPackageProduct and refreshSellView find the new mode,
        // and builds the package adapter once.
        if (mode == 10) {
            GlobalState.checkoutContext.sellMode = 10;
            if (packageAdapter == null) {
                saleAdapter = null;
                cartAdapter = null;
                flowAdapter = null;
                labelPrintAdapter = null;
                packageAdapter = new PackageLabelAdapter(getActivity());
            }
            saleLs.setAdapter(packageAdapter);
        }

        // Entering mode 1 restores the main header. managerCommFunction 0 labels the action pay,
        // and any other value labels it checkout.
        if (mode == 1) {
            mainTitleRl.removeAllViews();
            if (AppSettings.industryIndex == 7) {
                addRetailHeader();
            } else {
                addMainHeader();
            }
            info1Tv.setText(R.string.qty);
            info2Tv.setText(R.string.subtotal);
            fun1Btn.setText(R.string.get_hang);
            if (AppSettings.managerCommFunction == 0) {
                checkoutActionTv.setText(R.string.pay);
            } else {
                checkoutActionTv.setText(R.string.checkout);
            }
        }


        // Mode 2 labels the action as a wholesale refund or a product return, depending on
        // GlobalState.isWholesaleIndustry().
        if (mode == 2) {
            info1Tv.setText(R.string.qty);
            info2Tv.setText(R.string.subtotal);
            fun1Btn.setText(R.string.car_empty);
            checkoutActionTv.setText(GlobalState.isWholesaleIndustry() ? R.string.wholesale_product_refund : R.string.menu_product_back);
            GlobalState.checkoutContext.sellMode = 2;
        }

        if (mode == 6) {
            info1Tv.setText(R.string.qty);
            info2Tv.setText(R.string.subtotal);
            fun1Btn.setText(R.string.car_empty);
            checkoutActionTv.setText(R.string.hang_add);
            GlobalState.checkoutContext.sellMode = 6;
        }


        // All three sale modes share one SaleGroupAdapter, built only if none exists.
        if (mode == 1 || mode == 2 || mode == 6) {
            if (saleAdapter == null) {
                cartAdapter = null;
                flowAdapter = null;
                labelPrintAdapter = null;
                packageAdapter = null;
                saleAdapter = new SaleGroupAdapter(getActivity());
                saleAdapter.setListener(saleItemListener);
            }
            saleLs.setAdapter(saleAdapter);


            // The customer and coupon bar comes back only if it was hidden, and not for
            // managerCommFunction 3 or with the side panel. The cart amount and currency symbol
            // are shown in any case.
            if (customerCouponLl.getVisibility() == View.GONE) {

                if (AppSettings.managerCommFunction != 3 && !AppSettings.enableTakeoutCash) {
                    if (customerCouponLl.getVisibility() == View.GONE) {
                        customerCouponLl.setVisibility(View.VISIBLE);

                        customerDv.setVisibility(View.VISIBLE);
                        bottomFunDv.setVisibility(View.VISIBLE);
                    }

                }

                cartRl.setVisibility(View.VISIBLE);
                symbolTv.setVisibility(View.VISIBLE);
            }


            amountTv.setText("0.00");

            if (AppSettings.enableTakeoutCash) {
                sideLoginFragment.hideDisableView();
            }

        } else {
            // Function modes log out any member through a TYPE_CLEAR event, which also sends a
            // null customer to the client display.
            if (GlobalState.checkoutContext.sellingData.loginMember != null) {
                GlobalState.checkoutContext.sellingData.loginMember = null;
                CustomerEvent event = new CustomerEvent();
                event.setType(CustomerEvent.TYPE_CLEAR);
                onCustomerEvent(event);
            }

            if (!AppSettings.enableTakeoutCash && customerCouponLl.getVisibility() == View.VISIBLE) {
                customerCouponLl.setVisibility(View.GONE);
                customerDv.setVisibility(View.GONE);

                bottomFunDv.setVisibility(View.GONE);

            }
            cartRl.setVisibility(View.GONE);
            symbolTv.setVisibility(View.GONE);


            // With the side panel, the pager returns to page 0 and the login page is disabled
            // while a function mode is active.
            if (AppSettings.enableTakeoutCash) {
                goSideBack();
                sideLoginFragment.showDisableView();
            }
        }


        // fun2Btn is shown only in mode 1, or in mode 3 with isCategoryCombined set, and never
        // when managerCommFunction is 3 or industryIndex is 5.
        if (mode != 1 && (mode != 3 || !GlobalState.checkoutContext.isCategoryCombined)) {
            if (fun2Btn.getVisibility() == View.VISIBLE) {
                fun2Btn.setVisibility(View.GONE);
                funDv.setVisibility(View.GONE);
            }
        } else {
            LogUtil2.printLong("XXXX AAAA GlobalState.checkoutContext.isCategoryCombined = " + GlobalState.checkoutContext.isCategoryCombined);
            if (AppSettings.managerCommFunction != 3) {
                if (AppSettings.industryIndex != 5) {
                    if (fun2Btn.getVisibility() == View.GONE) {
                        fun2Btn.setVisibility(View.VISIBLE);
                        funDv.setVisibility(View.VISIBLE);
                    }
                } else if (fun2Btn.getVisibility() == View.VISIBLE) {
                    fun2Btn.setVisibility(View.GONE);
                    funDv.setVisibility(View.GONE);
                }
            }

            if (mode == 3) {
                fun2Btn.setText(R.string.hang_all_recovery);
            } else {
                fun2Btn.setText(R.string.get_hang_by_camera);
            }
        }

        // sellMode is set here for every mode, including 1, which no branch above sets. The header
        // and weight bar are then refreshed from it.
        GlobalState.checkoutContext.sellMode = mode;
        headerView.onScrollChanged(0, mode);
        updateWeightScale();
        // This is skipped only when a stock download was started above. Otherwise the visible sell
        // or weight fragment reloads its categories, with reloadCategories as the reload flag.
        if (!fromShowLoadingCategories) {
            if (currentFragment == sellFragment) {
                sellFragment.updateCategories(reloadCategories, null);
            } else if (currentFragment == weightFragment) {
                weightFragment.setCategory(reloadCategories, null);
            }
        }



        // With any AI feature on, the AI area shows only in mode 1.
        if (AppSettings.enableKitchenCopy || AppSettings.printerQueueCount != 0) {
            aiContentLl.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Sums the quantity and value of funProducts. Value is sell price times base-unit quantity,
     * except that in mode 9 a cashier with the given auth uid gets buy price times quantity. Two
     * rows of qty 2 at price 5 (base qty 2) give qty 4 and amount 20.
     */
    private void updateDetailSummary() {
        if (GlobalState.checkoutContext.funProducts.size() > 0) {
            BigDecimal qtySum = BigDecimal.ZERO;
            BigDecimal amountSum = BigDecimal.ZERO;

            for (Product product : GlobalState.checkoutContext.funProducts) {
                BigDecimal qty = product.getQty();
                qtySum = qtySum.add(qty);

                if (GlobalState.checkoutContext.sellMode == 9) {
                    if (GlobalState.checkCashierAuth(1376879633495704861L)) {
                        amountSum = amountSum.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
                    } else {
                        amountSum = amountSum.add(product.getSdkProduct().getSellPrice().multiply(product.getBaseUnitQty()));
                    }
                } else {
                    amountSum = amountSum.add(product.getSdkProduct().getSellPrice().multiply(product.getBaseUnitQty()));
                }


            }

            showSummary(qtySum, amountSum);
        } else {
            showSummary(BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    /**
     * The amount label reads as flow-in only in mode 9 with that same auth, and as flow-out in
     * every other case. Each discard_text result is parsed as HTML before it is shown.
     */
    private void showSummary(BigDecimal qtySum, BigDecimal amountSum) {

        String colorTextAmount;
        if (GlobalState.checkoutContext.sellMode == 9) {
            if (GlobalState.checkCashierAuth(1376879633495704861L)) {
                colorTextAmount = getString(R.string.discard_text, NumberUtil.format(amountSum), getString(R.string.flow_in_amount));
            } else {
                colorTextAmount = getString(R.string.discard_text, NumberUtil.format(amountSum), getString(R.string.flow_out_amount));
            }
        } else {
            colorTextAmount = getString(R.string.discard_text, NumberUtil.format(amountSum), getString(R.string.flow_out_amount));
        }


        // The first count is distinct rows and the second is summed quantity; e.g. 2 rows with
        // quantities 2 and 3 show 2 and 5.
        String colorTextQty = getString(R.string.discard_text, "" + GlobalState.checkoutContext.funProducts.size(), getString(R.string.cnt_kuan));
        String colorTextQtySum = getString(R.string.discard_text, NumberUtil.format(qtySum), getString(R.string.cnt_jian));
        detialTypeQuantityTv.setText(Html.fromHtml(colorTextQty));
        detialQuantityTv.setText(Html.fromHtml(colorTextQtySum));
        detialAmountTv.setText(Html.fromHtml(colorTextAmount));
    }

    /**
     * Mode 8 only. The event replaces an equal entry in GlobalState.printEvents or is appended, so
     * each label keeps only its latest status.
     */
    @com.squareup.otto.Subscribe
    public void onPrintEvent(PrintEvent event) {
        if (GlobalState.checkoutContext.sellMode == 8) {
            int index = GlobalState.printEvents.indexOf(event);
            if (index > -1) {
                GlobalState.printEvents.set(index, event);
            } else {
                GlobalState.printEvents.add(event);
            }

            // runOnUiThread moves the redraw to the UI thread whatever thread posted the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (labelPrintAdapter != null) {
                        labelPrintAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * If the stock cache is older than five minutes, a full download runs and, in mode 1, the
     * response handler opens stock search when it ends. Otherwise the search page opens at once.
     */
    public void openStoreStock() {
        if (System.currentTimeMillis() - ProductStockSync.lastUid > 300000L) {
            showDefaultLoading();
            ProductStockSync.resetStockSync();
            stockStore.resetTable();
            stockPageCursor = 0;
            requestStockUpdate();
        } else {
            SearchStoreStockFragment searchStoreStockFragment = SearchStoreStockFragment.newInstance();
            ((BaseActivity) getActivity()).addFragment(searchStoreStockFragment);
        }
    }

    /**
     * Each page request re-registers its tag, because onHttpRespond drops responses whose tags are
     * not in handlerTags.
     */
    private void requestStockUpdate() {
        ProductStockSync.fetchStockPage(tag, stockPageCursor);
        addHandlerTag(tag + "update-stock");
        LogUtil2.printLong("onHttpRespond 00 data = " + tag + "update-stock");
    }

    /**
     * Dispatches responses by tag. Stock pages are handled on a new thread per page: the rows are
     * inserted, and a full page of 1000 requests the next page. A shorter page merges stock into
     * products and then fetches products by uid in batches while syncNextUidBatch returns true.
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(final ApiRespondData respond) {
        String tags = respond.getTag();
        LogUtil2.printLong("onHttpRespond data = " + tags);
        if (!handlerTags.contains(tags)) {
            return;
        }

        if (respond.isSuccess()) {
            // The three stock branches differ only in how they finish. Modes 3 and 8 drop the
            // temporary productStocks table and build their adapter, while mode 1 resets the sync
            // and opens stock search. Stock responses in any other mode are ignored.
            if (tags.equals(this.tag + "update-stock") && GlobalState.checkoutContext.sellMode == 3) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] stocks = (ProductStock[]) respond.getResult();
                        LogUtil2.printLong("productStocks.size = " + stocks.length);
                        stockStore.insertStocks(stocks);
                        // a full page means more stock pages remain
                        if (stocks.length == 1000) {
                            // A page of 1000 whose last row has id 58210 sets the cursor to 58210
                            // for the next request; a page of 400 ends the paging.
                            stockPageCursor = stocks[stocks.length - 1].getId();
                            requestStockUpdate();
                        } else {
                            stockStore.syncStockToProduct();
                            // While product batches remain, the finish step moves to the
                            // queryProductsByUids response, which repeats until no batch is left.
                            if (ProductStockSync.syncNextUidBatch(MainSellFragment.this.tag)) {
                                addHandlerTag(MainSellFragment.this.tag + "queryProductsByUids");
                                return;
                            }
                            EncryptedDbHelper.dropTable("productStocks");
                            applyStockAdapter();
                        }
                    }
                }).start();
            } else if (tags.equals(this.tag + "update-stock") && GlobalState.checkoutContext.sellMode == 8) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] stocks = (ProductStock[]) respond.getResult();
                        LogUtil2.printLong("productStocks.size = " + stocks.length);
                        stockStore.insertStocks(stocks);
                        if (stocks.length == 1000) {
                            stockPageCursor = stocks[stocks.length - 1].getId();
                            requestStockUpdate();
                        } else {
                            stockStore.syncStockToProduct();
                            if (ProductStockSync.syncNextUidBatch(MainSellFragment.this.tag)) {
                                addHandlerTag(MainSellFragment.this.tag + "queryProductsByUids");
                                return;
                            }
                            EncryptedDbHelper.dropTable("productStocks");
                            applyStockAdapter();
                        }
                    }
                }).start();
            } else if (tags.equals(this.tag + "update-stock") && GlobalState.checkoutContext.sellMode == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] stocks = (ProductStock[]) respond.getResult();
                        LogUtil2.printLong("productStocks.size = " + stocks.length);
                        stockStore.insertStocks(stocks);
                        if (stocks.length == 1000) {
                            stockPageCursor = stocks[stocks.length - 1].getId();
                            requestStockUpdate();
                        } else {
                            stockStore.syncStockToProduct();
                            if (ProductStockSync.syncNextUidBatch(MainSellFragment.this.tag)) {
                                addHandlerTag(MainSellFragment.this.tag + "queryProductsByUids");
                                return;
                            }
                            ProductStockSync.resetStockSync();
                            openStockSearch();
                        }
                    }
                }).start();
            } else if (tags.endsWith("queryProductsByUids")) {
                // Product batches are inserted on the calling thread. When the last batch is done,
                // mode 1 opens stock search and other modes build their adapter.
                SdkProduct[] sdkProducts = (SdkProduct[]) respond.getResult();
                ProductDao.getInstance().insertProducts(sdkProducts, 0, false);
                if (!ProductStockSync.syncNextUidBatch(this.tag)) {
                    ProductStockSync.resetStockSync();
                    if (GlobalState.checkoutContext.sellMode == 1) {
                        openStockSearch();
                    } else {
                        applyStockAdapter();
                    }
                }
            } else if (tags.equals(this.tag + "searchCustomers")) {
                // A disabled customer, or one whose expiry string sorts before now, is rejected
                // and every lookup is cancelled. The expiry is compared as text, so both sides
                // must use the DateUtils date-time format.
                SdkCustomer sdkCustomer = (SdkCustomer) respond.getResult();
                if (sdkCustomer != null) {
                    if (sdkCustomer.getEnable() == 0) {
                        showToastRes(R.string.customer_disable);
                        cancelCustomerRequests();

                    } else {
                        String expiryDate = sdkCustomer.getExpiryDate();
                        if (!StringUtils.isEmpty(expiryDate) && expiryDate.compareTo(DateUtils.getDateTimeStr()) < 0) {
                            showToastRes(R.string.customer_expired);
                            cancelCustomerRequests();
                        } else {
                            // The detail page opens here only when the attached info has already
                            // arrived (customerTagMappings set) and loginPending is set; otherwise
                            // a later response opens it.
                            GlobalState.checkoutContext.sellingData.customer = sdkCustomer;
                            if (GlobalState.checkoutContext.sellingData.customer != null) {
                                if (GlobalState.checkoutContext.sellingData.customerTagMappings != null
                                        && loginPending) {
                                    goToCustomerLogin();
                                }
                            } else {
                                cancelCustomerRequests();
                            }
                        }
                    }
                } else {
                    cancelCustomerRequests();
                }

            } else if (tags.equals(this.tag + "customerAttachedInfo")) {
                // Pass products are saved locally, matched and sorted. If any have usage limits
                // they are validated remotely and the list is finished in the VALIDATE response;
                // otherwise each is marked usable now.
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) respond.getResult();

                List<SyncCustomerPassProduct> sscpList = customerAttachedInfo.getPassProducts();
                if (ListUtil.isNotEmpty(sscpList)) {
                    SyncCustomerPassProduct[] passProducts = new SyncCustomerPassProduct[sscpList.size()];
                    for (int i = 0; i < sscpList.size(); i++) {
                        passProducts[i] = sscpList.get(i);
                        CustomerPassProductTable.getInstance().save(passProducts[i]);
                    }

                    passProductList = CustomerApi.matchPassProducts(passProducts);

                    CustomerApi.sortPassProducts(passProductList);

                    if (GlobalState.checkoutContext.sellingData.customer != null) {
                        checkedPassProducts = new ArrayList<>(passProductList.size());

                        ArrayList<Long> limitedPassProductUids = CustomerApi.collectUsageLimitedPassUids(passProductList);
                        if (ListUtil.isNotEmpty(limitedPassProductUids)) {
                            CustomerApi.validatePassProducts(this.tag, GlobalState.checkoutContext.sellingData.customer.getUid(), limitedPassProductUids);
                            addHandlerTag(this.tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                        } else {
                            for (CustomerPassProduct passProduct : passProductList) {
                                CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                                checkedPassProduct.setPassProduct(passProduct);
                                checkedPassProduct.setCanUse(1);
                                checkedPassProducts.add(checkedPassProduct);
                            }

                            GlobalState.checkoutContext.sellingData.checkedPassProducts = checkedPassProducts;
                        }
                    }
                } else {
                    checkedPassProducts = null;
                }

                // Shopping cards are sorted when present. An empty list becomes null, so the
                // existing sellingData value is kept below.
                List sdkShoppingCards = customerAttachedInfo.getSdkShoppingCards();
                LogUtil2.printLong("sdkShoppingCards.szie = " + sdkShoppingCards);
                if (ListUtil.isNotEmpty(sdkShoppingCards)) {
                    CustomerApi.sortShoppingCards(sdkShoppingCards);
                } else {
                    sdkShoppingCards = null;
                }

                List<CustomerCoupon> customerCoupons = customerAttachedInfo.getCustomerCoupons();

                List<CustomerPets> customerPets = customerAttachedInfo.getCustomerPets();


                // While validation is pending this copies a still-empty list; the VALIDATE
                // response fills it and assigns it again.
                GlobalState.checkoutContext.sellingData.checkedPassProducts = checkedPassProducts;
                if (sdkShoppingCards != null) {
                    GlobalState.checkoutContext.sellingData.sdkShoppingCards = sdkShoppingCards;
                }

                if (customerCoupons != null) {
                    GlobalState.checkoutContext.sellingData.customerCoupons = customerCoupons;
                }
                if (customerPets != null) {
                    GlobalState.checkoutContext.sellingData.customerPets = customerPets;
                }

                // A missing tag list becomes an empty list. A non-null customerTagMappings is what
                // the search and history responses treat as attached info having arrived.
                List<CustomerTagMapping> customerTagMappings = customerAttachedInfo.getCustomerTagMappings();
                if (customerTagMappings == null) {
                    customerTagMappings = new ArrayList<>(0);
                }
                GlobalState.checkoutContext.sellingData.customerTagMappings = customerTagMappings;
                GlobalState.checkoutContext.sellingData.consumeStatistics = customerAttachedInfo.getConsumeStatistics();


                // Opens the detail page once the customer is known, login is pending and the pass
                // products are settled: a null checked list, a non-empty one, or no pass products
                // at all. While validation is pending the checked list is empty and this waits.
                if (GlobalState.checkoutContext.sellingData.customer != null && loginPending && (checkedPassProducts == null || checkedPassProducts.size() > 0 || ListUtil.isEmpty(passProductList))) {
                    goToCustomerLogin();
                }
            } else if (tags.endsWith("history_ticket")) {
                // The history result sets loginPending and opens the page if the customer and the
                // attached info have both arrived.
                loginPending = true;
                GlobalState.checkoutContext.sellingData.ticketAdd = (SdkTicketAdd) respond.getResult();
                if (GlobalState.checkoutContext.sellingData.customer != null && GlobalState.checkoutContext.sellingData.customerTagMappings != null) {
                    goToCustomerLogin();
                }
            } else if (tags.equals(this.tag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) respond.getResult();
                for (CustomerPassProduct passProduct : passProductList) {

                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(passProduct);
                    // Usage-limited products take their can-use flag and counts from the row with
                    // the same customer pass product uid; one with no matching row keeps the
                    // CheckedPassProduct defaults. Unlimited products are usable.
                    if (passProduct.getUsageLimitType() != 0) {
                        for (ValidateCustomerPassProduct validate : validateCustomerPassProducts) {
                            if (validate.getCustomerPassproductUid() == passProduct.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(validate.getCanUse());
                                checkedPassProduct.setCountStartTime(validate.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(validate.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        checkedPassProduct.setCanUse(1);
                    }

                    checkedPassProducts.add(checkedPassProduct);
                }

                GlobalState.checkoutContext.sellingData.checkedPassProducts = checkedPassProducts;


                if (GlobalState.checkoutContext.sellingData.customer != null && loginPending) {
                    goToCustomerLogin();
                }
            }
        } else {
            // A failed stock page abandons the download, clears the cart and returns to mode 1. A
            // failed customer lookup cancels all three, and a failed uid batch resets the sync.
            if (tags.equals(this.tag + "update-stock")) {
                ProductStockSync.resetStockSync();
                hideLoading();
                clearSellingCart();
                switchMode(1);
            }
            if (tags.equals(this.tag + "searchCustomers") || tags.equals(this.tag + "customerAttachedInfo") || tags.equals(this.tag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                cancelCustomerRequests();
            }
            if (tags.endsWith("queryProductsByUids")) {
                ProductStockSync.resetStockSync();
                hideLoading();
            }

            // Server errors show their message. Network errors show the warning dialog, but only
            // while this fragment is resumed.
            if (respond.getVolleyError() == null) {
                showToast(respond.getAllErrorMessage());
            } else {
                if (isResumed) {
                    NetWarningDialog.newInstance().showInFragment(this);
                }
            }

        }
    }

    /**
     * 进入现货 界面
     */
    private void openStockSearch() {
        // Called from a stock thread, so all UI work is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStockUpdateDone();
                SearchStoreStockFragment searchStoreStockFragment = SearchStoreStockFragment.newInstance();
                ((BaseActivity) getActivity()).addFragment(searchStoreStockFragment);
            }
        });
    }

    /**
     * Forces the sell or weight page to reload categories so new stock values show.
     */
    private void refreshSellFragment() {
        if (currentFragment == sellFragment) {
            sellFragment.updateCategories(true, null);
        } else if (currentFragment == weightFragment) {
            weightFragment.setCategory(true, null);
        }
    }

    /**
     * Stamps ProductStockSync.lastUid with the current time; the five-minute checks in switchMode
     * and openStoreStock compare against it.
     */
    private void onStockUpdateDone() {
        refreshSellFragment();
        hideLoading();
        showToastRes(R.string.get_stock_ok);
        ProductStockSync.lastUid = System.currentTimeMillis();
    }

    /**
     * Runs on the UI thread after a stock download. Mode 3 gets a fresh ProductListAdapter with
     * the shared item listener, and mode 8 a fresh LabelPrintProductAdapter.
     */
    private void applyStockAdapter() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saleAdapter = null;
                flowAdapter = null;
                if (GlobalState.checkoutContext.sellMode == 3) {
                    labelPrintAdapter = null;
                    cartAdapter = new ProductListAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                    cartAdapter.setItemListener(saleItemListener);
                    saleLs.setAdapter(cartAdapter);
                } else if (GlobalState.checkoutContext.sellMode == 8) {
                    cartAdapter = null;
                    labelPrintAdapter = new LabelPrintProductAdapter(getActivity(), GlobalState.checkoutContext.funProducts);
                    saleLs.setAdapter(labelPrintAdapter);
                }
                onStockUpdateDone();
                // As in switchMode, mode 3 then prompts about or restores the last check, chosen
                // by isCategoryCombined.
                if (GlobalState.checkoutContext.sellMode == 3) {
                    if (!GlobalState.checkoutContext.isCategoryCombined) {

                        ((MainActivity) getActivity()).promptLastCheck(-999L);
                    } else {
                        ((MainActivity) getActivity()).restoreLastCheck();
                    }
                }
            }
        });
    }

    /**
     * The scale restarts when a page pushed over this screen is popped.
     */
    @Override
    public void onPopBack() {
        super.onPopBack();
        if (weightFragment != null) {
            weightFragment.startScale();
        }
    }

    /**
     * The scale stops while another page is pushed over this screen.
     */
    @Override
    public void onPushIn() {
        super.onPushIn();
        if (weightFragment != null) {
            weightFragment.closeScale();
        }
    }

    /**
     * Uses the first table of the self-service order, named as area plus "." plus table. On
     * confirm, the table's show state decides what happens.
     */
    private void hangToRestaurantTable() {
        SdkRestaurantTable sdkRestaurantTable = GlobalState.checkoutContext.sellingData.sdkRestaurantTables.get(0);
        String tableName = sdkRestaurantTable.getRestaurantAreaName().concat(".").concat(sdkRestaurantTable.getName());
        WarningDialogFragment hangDialog = WarningDialogFragment.ofTitleAndMessage(getString(R.string.self_order_hang_confirm), getString(R.string.self_order_hang_table, tableName));
        hangDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                int showState = sdkRestaurantTable.getShowState();
                int peopleNum = GlobalState.checkoutContext.sellingData.selfServiceOrder.getPeopleNum();
                // An empty table gets a new hang receipt with the order's people count. The
                // self-service order is then deleted locally and its status updated to 2 before
                // the cart is cleared.
                if (showState == SdkRestaurantTable.SHOW_STATE_NONE) {
                    ManagerHangReceipt.hangWithTables("0", GlobalState.checkoutContext.sellingData, peopleNum, GlobalState.checkoutContext.sellingData.sdkRestaurantTables);
                    OrderProcessHelper.deleteSelfServiceOrder(GlobalState.checkoutContext.sellingData.selfServiceOrder);
                    SelfHangOrderSync.updateOrderStatus(GlobalState.checkoutContext.sellingData.selfServiceOrder.getOrderNo(), 2);
                    clearSellingCart();
                    showToastRes(R.string.hang_myself_success);
                } else if (showState == SdkRestaurantTable.SHOW_STATE_COMBINE) {
                    showToastRes(R.string.combined_can_not_split);
                } else if (showState == SdkRestaurantTable.SHOW_STATE_SINGLE || showState == SdkRestaurantTable.SHOW_STATE_SPLIT) {
                    // A single or split table has the cart appended to its first receipt. If the
                    // table has no receipt, nothing is added and the cart is kept.
                    List<HangReceipt> list = HangReceiptHelper.getReceiptsByTable(sdkRestaurantTable);
                    // With no receipt found on the table, nothing is added and the cart is kept.
                    if (ListUtil.isNotEmpty(list)) {
                        HangReceipt hangReceipt = list.get(0);
                        ManagerHangReceipt.appendToReceipt(hangReceipt, GlobalState.checkoutContext.sellingData, true);
                        OrderProcessHelper.deleteSelfServiceOrder(GlobalState.checkoutContext.sellingData.selfServiceOrder);
                        SelfHangOrderSync.updateOrderStatus(GlobalState.checkoutContext.sellingData.selfServiceOrder.getOrderNo(), 2);
                        clearSellingCart();
                        showToastRes(R.string.hang_myself_success);
                    }
                    // RefreshEvent 33 is posted for single and split tables whether or not a
                    // receipt was found.
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(33);
                    BusProvider.getInstance().post(refreshEvent);
                }
            }

            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }
        });
        hangDialog.showInFragment(this);
    }

    /**
     * Only the main normal bar follows the mode here; the other header types ignore this call.
     */
    public void applyModeToHeader() {
        if (headerView instanceof MainNormalBar) {
            ((MainNormalBar) headerView).updateWholesaleMode(GlobalState.checkoutContext.sellMode);
        }
    }

    /**
     * Keeps at most one product in mode 10's list. The same product, when not scale-weighed, adds
     * its quantity to the entry (2 + 1 = 3); anything else is refused with a toast and returns
     * true. packageAdapter must exist, which switchMode(10) ensures.
     */
    private boolean addPackageProduct(Product product) {
        if (ListUtil.isEmpty(GlobalState.checkoutContext.funProducts)) {
            GlobalState.checkoutContext.funProducts.add(product);
        } else {
            if (GlobalState.checkoutContext.funProducts.get(0).equals(product) && !product.isScaleWeighing()) {
                GlobalState.checkoutContext.funProducts.get(0).setQty(GlobalState.checkoutContext.funProducts.get(0).getQty().add(product.getQty()));
            } else {
                showToastRes(R.string.only_one_product_package);
                return true;
            }
        }

        packageAdapter.notifyDataSetChanged();
        return false;
    }

}
