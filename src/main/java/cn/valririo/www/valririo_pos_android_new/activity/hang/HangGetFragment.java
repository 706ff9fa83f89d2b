/*
 * Shows one hang receipt together with every other hang receipt in its group, and lets the cashier
 * edit items, delete, print, discount, split, add to or check out that group. The group is the
 * same-id list in GlobalState.sameIdMap when restaurant areas exist, or the receipts sharing a
 * mark number otherwise. refreshReceiptView calls combineSameIdReceipts, which loads the group's
 * products into the global checkout context and asks it to recalculate; refrushResult, on a
 * RefreshEvent of type 19, reads the recalculated amounts back, rebuilds the list adapter and
 * clears the loading flag. With managerCommFunction 0, edits and deletes go straight to the local
 * DAOs; with other values they are queued on HangSocketClient and completed when HangEvent and
 * LoadingEvent replies arrive. The fields loading, sameIdHangReceipts, backupProduct and the
 * modify positions are shared by these callbacks, and HangEvents that arrive while the fragment is
 * not resumed are queued and replayed in onResume.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.cart.CartCalculator;
import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.HangOrderItemDao;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.SelfHangOrderSync;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangServing;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.mo.SocketHangItemChange;
import cn.valririo.www.mo.SocketHangServing;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Must be created through newInstance, because onCreateView reads the receipt from the arguments
 * bundle. The host also has to call setResultCallback before a delete, since the local delete
 * paths call hangListener.onRemoveHang without checking it.
 */
public class HangGetFragment extends BaseFragment {
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.hang_order_els)
    ExpandableListView hangOrderEls;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.info_tv)
    AutofitTextView infoTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.del_btn)
    Button delBtn;
    @Bind(R.id.add_btn)
    Button addBtn;
    @Bind(R.id.checkout_btn)
    Button checkoutBtn;
    @Bind(R.id.print_btn)
    Button printBtn;
    @Bind(R.id.state_tv)
    TextView stateTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.discount_btn)
    Button discount_btn;
    @Bind(R.id.edit_btn)
    Button edit_btn;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.split_btn)
    Button splitBtn;
    @Bind(R.id.split_cancel_btn)
    Button splitCancelBtn;
    @Bind(R.id.split_confirm_btn)
    Button splitConfirmBtn;

    /**
     * Deep copy of the last product returned by the product editor. applyPendingProductChange
     * writes it back into the list, refrushResult passes it to recalcReceiptsAfterPromotion and
     * restores its quantity, and removeListItem logs it. Nothing here sets it back to null, so
     * once any item has been edited it stays set for the life of the fragment.
     */
    private Product backupProduct;
    /**
     * Created anew in refrushResult over sameIdHangReceipts and null before the first such
     * refresh, which is why notifyHangAdapter and combineSameIdReceipts check it before use.
     */
    private HangProductAdapter hangAdapter;
    /**
     * Copied from the selected receipt in refreshReceiptView before combineSameIdReceipts runs, so
     * it holds that receipt's own customer at that moment even if the group scan then gives the
     * receipt a newer customer.
     */
    private SdkCustomer sdkCustomer;
    /**
     * Remarks of every receipt in the group, joined with commas and rebuilt by each
     * combineSameIdReceipts call; a tap on the remark row opens the popup only when this buffer is
     * non-empty.
     */
    private StringBuffer remarkBuffer = new StringBuffer(64);

    /**
     * The group shown in the list. Adapter group positions, ItemKey positions and the modify
     * positions all index into it. In restaurant mode it is the same list object stored in
     * GlobalState.sameIdMap, so removing from it also changes the global map; in retail mode it is
     * a new LinkedList built by mark number.
     */
    private List<HangReceipt> sameIdHangReceipts;
    /**
     * Positions of the item whose change was sent over the socket; applyPendingProductChange uses
     * them once the reply arrives, so they must still match sameIdHangReceipts at that time.
     */
    private int modifyGroupPosition;
    private int modifyChildPosition;
    /**
     * Handed to RePrintPopup so that the type picked there is passed on to print.
     */
    private RePrintPopup.OnRePrintSelectListener printCallback;
    /**
     * 0 means nothing to record after the next recalculation. The child-click callback sets 1 when
     * the quantity changed and 2 when only the amount changed; refrushResult turns these into
     * addProductReceipt calls with 2 or 6 and then resets this field to 0.
     */
    private int printType = 0;

    /**
     * The receipt the user picked; it stays the key for the group, the customer and the paid state
     * even when its own group list is rebuilt around it.
     */
    private HangReceipt selectedHangReceipt;
    /**
     * Set by the host; onRemoveHang tells the host a receipt was removed, and onBeforeHangRemove
     * is called before a socket delete is sent.
     */
    private HangListener hangListener;
    /**
     * Last loading dialog opened for a socket edit; the served-flag step reuses it when it is
     * still added instead of opening a second one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Sum of the original amounts of every product in the group, filled by
     * calculateDiscountAmounts; it feeds the discount popup, the original-price text and the
     * benefit amount.
     */
    private BigDecimal originalTotal = BigDecimal.ZERO;

    // 分单模式
    private boolean splitMode = false;
    /**
     * Positions tapped in split mode. contains and remove rely on ItemKey.equals, so a second tap
     * on the same child removes it again. setSelectedReceipt, the cancel button and a successful
     * split clear it because the positions belong to one group layout.
     */
    private List<ItemKey> selectedSplitItems = new ArrayList<>();

    /**
     * Null until calculateDiscountAmounts first runs. The discount button compares it with
     * originalTotal to tell whether any product can be discounted at all.
     */
    private BigDecimal cannotDiscountAmount;
    /**
     * What a whole-order discount may act on: originalTotal less the non-discountable part and
     * less the other discounts already applied.
     */
    private BigDecimal canDiscountAmount;

    /**
     * Evaluated once when the fragment is constructed. A successful auth dialog in delete or in
     * the re-edit branch of the checkout warning sets it true, and managerCommFunction 3 or 4
     * forces it back to false on each delete tap.
     */
    private boolean hasDelAuth = GlobalState.checkCashierAuth(1383290484018525230L);
    /**
     * Kept so onHangEvent can close the editor when the group changes underneath it.
     */
    private PopHangProductHandleFragment productHandleFragment;

    /**
     * The receipt is stored as a Serializable under hangReceipt for onCreateView to read back; a
     * null receipt gives a fragment that shows the empty state.
     */
    public static final HangGetFragment newInstance(HangReceipt selectHangReceipt) {
        HangGetFragment fragment = new HangGetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("hangReceipt", selectHangReceipt);
        fragment.setArguments(bundle);
        return fragment;
    }

    public HangGetFragment() {
        animType = -1;
    }

    /**
     * Replaces any earlier listener; only one host callback is kept.
     */
    public void setResultCallback(HangListener hangListener) {
        this.hangListener = hangListener;
    }

    /**
     * Switches to another receipt chosen by the host. Split selections are cleared first because
     * their positions belong to the previous group. The method is synchronized on the fragment
     * like onHangEvent, though onHangEvent's own UI work runs later on the UI thread.
     */
    public synchronized void setSelectedReceipt(HangReceipt selectedReceipt) {
        this.selectedHangReceipt = selectedReceipt;
        selectedSplitItems.clear();
        refreshReceiptView(selectedHangReceipt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.printLong("HangGetFragment onCreateView");

        // Views are bound right after inflation; every @Bind field is null before this line and
        // after onDestroyView unbinds them.
        rootView = inflater.inflate(R.layout.fragment_hang_get, container, false);
        ButterKnife.bind(this, rootView);
        LogUtil2.printLong("HangGetFragment onCreateView 222");
        // Subscribes the @Subscribe methods below to the bus before the first refresh starts.
        registerBus();

        // Every action button starts disabled; refreshReceiptView enables them once a receipt is
        // shown.
        disableActionButtons();

        // With managerCommFunction 3 the checkout button is hidden but keeps its place in the
        // layout, since INVISIBLE still takes space.
        if (AppSettings.managerCommFunction == 3) {
            checkoutBtn.setVisibility(View.INVISIBLE);
        }

        // May be null; refreshReceiptView below then shows the empty state.
        selectedHangReceipt = (HangReceipt) getArguments().getSerializable("hangReceipt");
        LogUtil2.printLong("HangGetFragment selectHangReceipt = " + selectedHangReceipt);

        hangOrderEls.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                LogUtil2.printLong("onChildClick groupPosition = " + groupPosition + ", childPosition = " + childPosition);

                // Looks up the tapped product by adapter positions in sameIdHangReceipts, so the
                // adapter groups must follow the order of that list, which holds because
                // refrushResult builds the adapter from it.
                final Product product = sameIdHangReceipts.get(groupPosition).getProducts().get(childPosition);

                // In split mode a tap only toggles the item in the selection and redraws the
                // highlight; nothing is edited or saved.
                if (splitMode) {
                    ItemKey itemKey = new ItemKey(groupPosition, childPosition);
                    if (selectedSplitItems.contains(itemKey)) {
                        selectedSplitItems.remove(itemKey);
                    } else {
                        selectedSplitItems.add(itemKey);
                    }

                    hangAdapter.setSelectedKeys(selectedSplitItems);

                } else {
                    // 已上过，或已结帐不可以再编辑
                    final Integer oldValueFlag = product.getFlag();
                    // A null flag counts as not served, so only an explicit 1 blocks editing.
                    if (oldValueFlag != null && oldValueFlag == 1) {
                        showToastRes(R.string.hang_item_served);
                        return true;
                    }

                    // A paid receipt is checked per group, so one paid receipt in the group blocks
                    // edits only to its own items.
                    if (isPaid(sameIdHangReceipts.get(groupPosition))) {
                        showToast(getString(R.string.paied_can_not_handle));
                        return true;
                    }

                    // Captured before the editor opens so the callback can tell a quantity change
                    // from an amount-only change.
                    final BigDecimal oldQty = product.getQty();
                    final BigDecimal oldAmount = product.getAmount();
                    // The editor gets the selected receipt and the tapped product; its result
                    // arrives in onProductChanged on this fragment.
                    productHandleFragment = PopHangProductHandleFragment.newInstance(selectedHangReceipt, product);
                    productHandleFragment.setResultCallback(new PopHangProductHandleFragment.ResultCallback() {
                        @Override
                        public void onProductChanged(Product newProduct) {
                            // The copy survives further edits to newProduct and is what
                            // applyPendingProductChange and refrushResult later use.
                            backupProduct = newProduct.deepCopy();
                            // managerCommFunction 0 writes the change to the local store at once;
                            // any other value only sends it over HangSocketClient and waits for
                            // the reply.
                            if (AppSettings.managerCommFunction == 0) {
                                // compareTo rather than equals, so a quantity of 0.00 also counts
                                // as zero and removes the item.
                                if (newProduct.getQty().compareTo(BigDecimal.ZERO) == 0) {
                                    LogUtil2.printLong("不做了数量=0");
                                    removeListItem(groupPosition, childPosition);
                                } else {
                                    LogUtil2.printLong("数量 = " + newProduct.getQty());
                                    HangReceipt hangReceipt = sameIdHangReceipts.get(groupPosition);
                                    // For example, a quantity going from 2 to 3 sets printType 1;
                                    // the same quantity with the amount going from 10 to 8 sets 2;
                                    // if neither changed, printType keeps its earlier value.
                                    if (newProduct.getQty().compareTo(oldQty) != 0) {
                                        printType = 1;
                                    } else if (newProduct.getAmount().compareTo(oldAmount) != 0) {
                                        printType = 2;
                                    }

                                    // Replaces the item in place so its position in the group
                                    // stays the same.
                                    hangReceipt.getProducts().set(childPosition, newProduct);

                                    // 保存
                                    HangOrderItemDao.getInstance().updateProduct(hangReceipt.getUid(), newProduct);

                                    // 刷新
                                    refreshReceiptView(selectedHangReceipt);
                                }
                            } else {
                                // Saved for applyPendingProductChange, which runs only after the
                                // server replies.
                                modifyGroupPosition = groupPosition;
                                modifyChildPosition = childPosition;

                                // 判断是否修改数量或金额
                                if ((newProduct.getQty().compareTo(oldQty) != 0) || (newProduct.getAmount().compareTo(oldAmount) != 0)) {
                                    // The tag modifyProduct is what onHangEvent and onLoadingEvent
                                    // match on when the reply comes back.
                                    loadingDialog = LoadingDialog.newInstance("modifyProduct", ViewUtils.getString(R.string.hang_product_mdf_ing));
                                    loadingDialog.showInFragment(HangGetFragment.this);

                                    LogUtil2.printLong("FUN_CLIENT refreshProduct.getQty() = " + newProduct.getQty());

                                    List<SocketHangItemChange> socketHangItemChanges = new ArrayList<>(1);
                                    SocketHangItemChange socketHangItemChange = new SocketHangItemChange();
                                    socketHangItemChange.setHangOrderUid(newProduct.getHangReceiptUid());
                                    socketHangItemChange.setHangOrderItemUid(newProduct.getHangItemUid());
                                    // The manual discount is folded into the unit price and the
                                    // discount field is sent as percentBase, meaning none on top.
                                    // For example, a sellPrice of 20 with a manualDiscount of 80
                                    // percent of percentBase sends a price of 16.
                                    BigDecimal sellPrice = newProduct.getSdkProduct().getSellPrice();
                                    BigDecimal manualDiscount = newProduct.getManualDiscount();
                                    BigDecimal itemPrice = sellPrice;
                                    // With no manual discount, or one equal to percentBase, the
                                    // plain sell price is sent.
                                    if (manualDiscount != null && manualDiscount.compareTo(NumberUtil.percentBase) != 0) {
                                        itemPrice = sellPrice.multiply(manualDiscount).divide(NumberUtil.percentBase);
                                    }
                                    socketHangItemChange.setPrice(itemPrice);
                                    socketHangItemChange.setDiscount(NumberUtil.percentBase);
                                    socketHangItemChange.setQuantity(newProduct.getQty());
                                    socketHangItemChanges.add(socketHangItemChange);

                                    HangItemChange createHangOrder = new HangItemChange();
                                    createHangOrder.setSocketHangItemChanges(socketHangItemChanges);

                                    // Queued only; the result returns later as a HangEvent of type
                                    // 4.
                                    HangSocketClient.enqueue(createHangOrder);
                                }

                                // 判断是否修改已上状态
                                if (product.getFlag() == null) {
                                    product.setFlag(0);
                                }

                                if (newProduct.getFlag() == null) {
                                    newProduct.setFlag(0);
                                }

                                // Only a change of the served flag sends a serving message; the
                                // message always carries flag 1 and the current time.
                                if (!newProduct.getFlag().equals(oldValueFlag == null ? Integer.valueOf(0) : oldValueFlag)) {
                                    LogUtil2.printLong("SocketHangServing.FLAG_SERVED");
                                    // Reuses the modify dialog when it is still showing, so one
                                    // edit never opens two loading dialogs.
                                    if (loadingDialog == null || !loadingDialog.isAdded()) {
                                        loadingDialog = LoadingDialog.newInstance("serviceProduct", ViewUtils.getString(R.string.hang_product_serving));
                                        loadingDialog.showInFragment(HangGetFragment.this);
                                    }

                                    SocketHangServing socketHangServing = new SocketHangServing();
                                    socketHangServing.setHangOrderUid(newProduct.getHangReceiptUid());
                                    socketHangServing.setHangOrderItemUid(newProduct.getHangItemUid());
                                    socketHangServing.setFlag(1);
                                    socketHangServing.setServingTime(DateUtils.getNowDateTimeString());

                                    HangServing createHangOrder = new HangServing();
                                    List<SocketHangServing> socketHangServings = new ArrayList<>(1);
                                    socketHangServings.add(socketHangServing);
                                    createHangOrder.setSocketHangServings(socketHangServings);

                                    // The result returns as a HangEvent of type 3, tagged
                                    // serviceProduct in onHangEvent.
                                    HangSocketClient.enqueue(createHangOrder);
                                }
                            }
                        }
                    });

                    ((BaseActivity) getActivity()).addFragment(productHandleFragment);

                    // Cleared as the editor opens, so that only a group change arriving while it
                    // is open makes onHangEvent close it.
                    pendingRefresh = false;

                }

                // Always consumes the click so the list does not run its default child handling.
                return true;

            }
        });


        // First fill of the screen; the loading flag stays true until refrushResult finishes.
        refreshReceiptView(selectedHangReceipt);

        // industryIndex 5 and 3 hide the state text entirely.
        if (AppSettings.industryIndex == 5 || AppSettings.industryIndex == 3) {
            stateTv.setVisibility(View.GONE);
        }

        // Built once here so every RePrintPopup shares the same listener.
        printCallback = new RePrintPopup.OnRePrintSelectListener() {
            @Override
            public void onPrintTypeSelected(int printType) {
                print(printType);
            }
        };


        if (AppSettings.industryIndex == 5) {
            printBtn.setVisibility(View.INVISIBLE);
        } else {
            printBtn.setVisibility(View.VISIBLE);
        }

        // The split button appears only when splitting is enabled in settings and
        // managerCommFunction is 0; onSettingEvent shows or hides it later when the setting
        // changes.
        if (SettingsStore.isSplitEnabled() && AppSettings.managerCommFunction == 0) {
            splitBtn.setVisibility(View.VISIBLE);
        }

        // industryIndex 7 swaps the discount button for the edit button.
        if (AppSettings.industryIndex == 7) {
            discount_btn.setVisibility(View.GONE);
            if (AppSettings.managerCommFunction == 0) {
                // managerCommFunction 0 is the only value that shows either of the two buttons.
                edit_btn.setVisibility(View.VISIBLE);
            } else {
                edit_btn.setVisibility(View.GONE);
            }

        } else {
            edit_btn.setVisibility(View.GONE);
            if (AppSettings.managerCommFunction == 0) {
                discount_btn.setVisibility(View.VISIBLE);
            } else {
                discount_btn.setVisibility(View.GONE);
            }
        }

        // Runs after the first refresh so the receipt read from the arguments is already the
        // selected one.
        autoSaveHangOrder();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the base class runs, so any view access after this point meets null
        // views.
        ButterKnife.unbind(this);
        super.onDestroyView();
        LogUtil2.printLong("HangGetFragment-->" + this + " onDestroyView");
    }

    /**
     * One handler for every button; ignores fast double taps and any tap while loading is true,
     * which covers the time from the start of a refresh until refrushResult clears it.
     */
    @OnClick({R.id.del_btn, R.id.print_btn, R.id.help_tv, R.id.edit_btn, R.id.add_btn, R.id.checkout_btn, R.id.discount_btn, R.id.customer_ll, R.id.remark_ll, R.id.split_btn, R.id.split_cancel_btn, R.id.split_confirm_btn})
    public void onClick(View v) {
        if (KeyboardUtil.isFastDoubleClick()) {
            return;
        }

        if (loading) {
            return;
        }

        switch (v.getId()) {
            case R.id.customer_ll:
                // The customer popup needs sdkCustomer, so a receipt without a customer makes this
                // row inert.
                if (sdkCustomer != null) {
                    showCustomerPopup();
                }
                break;
            case R.id.remark_ll:
                if (remarkBuffer.length() > 0) {
                    showRemarkPopup();
                }
                break;
            case R.id.del_btn:
                // Delete is refused for paid receipts before any auth check is done.
                if (selectedHangReceipt != null) {
                    if (isPaid(selectedHangReceipt)) {
                        showToast(getString(R.string.paied_can_not_handle));
                        return;
                    }

                    // With managerCommFunction 3 or 4, each delete asks for cashier auth again.
                    if ((AppSettings.managerCommFunction == 3) || (AppSettings.managerCommFunction == 4)) {
                        hasDelAuth = false;
                    }

                    delete();
                } else {
                    showToastRes(R.string.not_select_hang);
                }
                break;
            case R.id.print_btn:
                if (selectedHangReceipt != null) {
                    // Only managerCommFunction 0 lets the cashier pick what to print; other values
                    // print the customer receipt, type 0.
                    if (AppSettings.managerCommFunction == 0) {
                        //show a popup to ask print what
                        RePrintPopup rePrintPopup = new RePrintPopup(getActivity(), printCallback);
                        rePrintPopup.showAbove(printBtn);
                    } else {
                        print(0);
                    }
                } else {
                    showToastRes(R.string.not_select_hang);
                }
                break;
            case R.id.help_tv:
                // Opens the settings screen; changes made there come back through onSettingEvent.
                Intent intent = new Intent(getActivity(), HangSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.add_btn:
                if (selectedHangReceipt != null) {
                    // Adding items to a paid receipt is refused here as well.
                    if (isPaid(selectedHangReceipt)) {
                        showToast(getString(R.string.paied_can_not_handle));
                        return;
                    }

                    // Unsubscribes before posting and finishing, so no bus event reaches this
                    // fragment while the activity closes.
                    unregisterBus();

                    SaleEvent saleEvent = new SaleEvent();
                    // Type 1 SaleEvent is posted for other subscribers before the activity closes.
                    saleEvent.setType(1);
                    BusProvider.getInstance().post(saleEvent);

                    List<SdkRestaurantTable> tables = selectedHangReceipt.getSdkRestaurantTables();
                    // Copies the receipt's show name onto its first table so the receiving screen
                    // has it.
                    if (ListUtil.isNotEmpty(tables)) {
                        tables.get(0).setShowName(selectedHangReceipt.getShowName());
                    }

                    Intent addIntent = new Intent();
                    addIntent.putExtra("addHangReceipt", selectedHangReceipt);
                    // The host gets result 9871 with the receipt under addHangReceipt and the
                    // activity closes.
                    getActivity().setResult(9871, addIntent);
                    getActivity().finish();
                } else {
                    showToastRes(R.string.not_select_hang);
                }
                break;
            case R.id.checkout_btn:
                if (selectedHangReceipt != null) {
                    // Flag 5 is the state for which refreshReceiptView labels this button
                    // hang_wake_up. Confirming sets the flag to 0, prints type 4, saves the flag
                    // and puts the checkout label back; checkout itself needs another tap.
                    if (selectedHangReceipt.getFlag() != null && selectedHangReceipt.getFlag() == 5) {
                        WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.hang_wake_up_warning);
                        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                selectedHangReceipt.setFlag(0);
                                print(4);
                                HangReceiptDao.getInstance().updateFlag(selectedHangReceipt);
                                checkoutBtn.setText(R.string.order_checkout);
                            }

                            @Override
                            public void onConfirmCancel() {

                            }

                            @Override
                            public void onSkipCancel() {

                            }
                        });
                        warningDialog.showInFragment(HangGetFragment.this);
                    } else {

                        // A paid group skips the permission check and goes straight to the paid
                        // checkout path.
                        if (isPaid(selectedHangReceipt)) {
                            doCheckout(false);
                        } else {
                            // 结帐，先判断结帐权限
                            if (GlobalState.cashierData.getLoginCashier().getAuthFrontend() == 1) {
                                // With industryIndex 7 the checkout warning is skipped.
                                if (AppSettings.industryIndex == 7) {
                                    checkoutReceipt(false);
                                } else {
                                    showCheckoutWarning();
                                }

                            } else {
                                // After a successful auth the same industry-7 rule as above
                                // decides whether the warning is shown.
                                CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222221L);
                                cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                                    @Override
                                    public void onVerified(SdkCashier authCashier) {
                                        if (AppSettings.industryIndex == 7) {
                                            checkoutReceipt(false);
                                        } else {
                                            showCheckoutWarning();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                cashierAuthDialog.showInFragment(HangGetFragment.this);
                            }
                        }
                    }

                } else {
                    showToastRes(R.string.not_select_hang);
                }
                break;
            case R.id.discount_btn:
                if (selectedHangReceipt != null) {
                    // 整单折扣
                    if (AppSettings.managerCommFunction == 0) {
                        // For example, an originalTotal of 50 made up only of non-discountable
                        // items gives a cannotDiscountAmount of 50, so the toast is shown instead
                        // of the popup.
                        if (cannotDiscountAmount.compareTo(originalTotal) == 0) {
                            // 全部都是不参与打折的商品
                            showToastRes(R.string.hang_can_not_discount);
                        } else {
                            showEntireDiscount();
                        }
                    }

                } else {
                    showToastRes(R.string.not_select_hang);
                }
                break;
            case R.id.edit_btn:
                // Editing goes through doCheckout with isEdit true, which resumes the receipts and
                // finishes with result 9869 when the group is unpaid.
                if (GlobalState.cashierData.getLoginCashier().getAuthFrontend() == 1) {
                    doCheckout(true);
                } else {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222221L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier authCashier) {
                            doCheckout(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    cashierAuthDialog.showInFragment(HangGetFragment.this);
                }

                break;
            case R.id.split_btn:
                // 进入分单模式
                setSplitMode(true);

                break;
            case R.id.split_cancel_btn:
                // Cancel clears the highlight before leaving split mode so the adapter shows no
                // leftover selection.
                selectedSplitItems.clear();
                hangAdapter.setSelectedKeys(selectedSplitItems);
                setSplitMode(false);
                break;
            case R.id.split_confirm_btn:
                // Asks for a guest name for the new receipt. With restaurant areas an empty name
                // is accepted, since the new receipt stays on the same tables; otherwise a name is
                // required because it becomes the new mark number.
                InputDialog splitInputDialog = new InputDialog();
                splitInputDialog.setTitle(getString(R.string.guest_name));
                splitInputDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        String showName = null;
                        if (data != null) {
                            showName = data.getStringExtra("input_result");
                        }
                        if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                            splitReceiptBySelection(showName);
                        } else {
                            if (!TextUtils.isEmpty(showName)) {
                                splitReceiptBySelection(showName);
                            } else {
                                showToast(getString(R.string.enter_guest_name));
                            }
                        }

                    }

                    @Override
                    public void onSkipCancel() {

                    }

                    @Override
                    public void onConfirmCancel() {

                    }
                });
                splitInputDialog.showInFragment(HangGetFragment.this);
                break;
        }
    }

    /**
     * Assigns a new external order number before checkout; the paid path of checkoutReceipt passes
     * it to TicketUtil.
     */
    public void doCheckout(boolean isEditOrder) {
        GlobalState.checkoutContext.externalOrderNo = NumberUtil.newSerialNumber();
        checkoutReceipt(isEditOrder);
    }

    /**
     * Checks the discount permission first; without it another cashier must pass the auth dialog
     * before the popup opens.
     */
    public void showEntireDiscount() {
        if (!GlobalState.checkCashierAuth(1356752344715408820L)) {
            CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1356752344715408820L);
            cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override
                public void onVerified(SdkCashier cashier) {
                    showDiscountPopup();
                }

                @Override
                public void onCancel() {

                }
            });
            cashierAuthDialog.showInFragment(HangGetFragment.this);
        } else {
            showDiscountPopup();
        }
    }

    private void showDiscountPopup() {
        // A receipt with no discount yet opens the popup at percentBase, meaning no discount.
        BigDecimal discount = selectedHangReceipt.getDiscount();
        if (discount == null) {
            discount = NumberUtil.percentBase;
        }
        // The popup receives the three totals from calculateDiscountAmounts so it can show and
        // limit what may be discounted.
        PopHangEntireDiscount entireDiscountDialog = PopHangEntireDiscount.newInstance(discount, originalTotal, cannotDiscountAmount, canDiscountAmount);
        entireDiscountDialog.setResultCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                BigDecimal discount = (BigDecimal) data.getSerializableExtra("discount");
                // Only the in-memory selected receipt is changed here, and then the group is
                // recombined.
                selectedHangReceipt.setDiscount(discount);

                // combineSameIdReceipts takes the entire discount from the first receipt of the
                // group, then triggers the recalculation.
                combineSameIdReceipts(selectedHangReceipt);
            }

            @Override
            public void onSkipCancel() {

            }

            @Override
            public void onConfirmCancel() {

            }
        });
        ((BaseActivity) getActivity()).addFragment(entireDiscountDialog);
    }

    /**
     * Split mode hides every action button except cancel and confirm, so no other action can run
     * against the selection.
     */
    private void setSplitMode(boolean mode) {
        if (mode) {
            splitMode = true;
            delBtn.setVisibility(View.GONE);
            printBtn.setVisibility(View.GONE);
            addBtn.setVisibility(View.GONE);
            checkoutBtn.setVisibility(View.GONE);
            splitBtn.setVisibility(View.GONE);
            splitCancelBtn.setVisibility(View.VISIBLE);
            splitConfirmBtn.setVisibility(View.VISIBLE);
        } else {
            splitMode = false;
            delBtn.setVisibility(View.VISIBLE);
            // Leaving split mode follows the same print-button rule as onCreateView.
            printBtn.setVisibility(AppSettings.industryIndex == 5 ? View.INVISIBLE : View.VISIBLE);
            addBtn.setVisibility(View.VISIBLE);
            checkoutBtn.setVisibility(View.VISIBLE);
            splitBtn.setVisibility(View.VISIBLE);
            splitCancelBtn.setVisibility(View.GONE);
            splitConfirmBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 显示挂单界面
     */
    private void refreshReceiptView(final HangReceipt selectedHangReceipt) {
        // Set first so onClick and onHangEvent ignore input during the refresh; the null branch
        // resets it at once, while otherwise refrushResult's posted runnable resets it.
        loading = true;

        if (selectedHangReceipt == null) {
            delBtn.setEnabled(false);
            printBtn.setEnabled(false);
            discount_btn.setEnabled(false);
            addBtn.setEnabled(false);
            checkoutBtn.setEnabled(false);
            splitBtn.setEnabled(false);

            // The cast picks the ExpandableListAdapter overload of setAdapter.
            hangOrderEls.setAdapter((ExpandableListAdapter) null);

            numberTv.setText("");
            infoTv.setText("");
            amountTv.setText("");
            customerTv.setText("");
            remarkTv.setText("");

            loading = false;

            // Puts the checkout label back in case the last receipt was in the wake-up state.
            checkoutBtn.setText(R.string.order_checkout);
        } else {
            LogUtil2.printLong("selectedHangReceipt = " + selectedHangReceipt);
            LogUtil2.printLong("selectedHangReceipt.getSameId = " + selectedHangReceipt.getSameId());

            if (selectedHangReceipt.getFlag() != null && selectedHangReceipt.getFlag() == 5) {
                checkoutBtn.setText(R.string.hang_wake_up);
                // With managerCommFunction 1 the wake-up action is disabled, and normal checkout
                // is allowed only when face detection is enabled.
                if (AppSettings.managerCommFunction == 1) {
                    checkoutBtn.setEnabled(false);
                } else {
                    checkoutBtn.setEnabled(true);
                }
            } else {
                checkoutBtn.setText(R.string.order_checkout);

                if (AppSettings.managerCommFunction == 1) {
                    if (!AppSettings.enableFaceDetect) {
                        checkoutBtn.setEnabled(false);
                    } else {
                        checkoutBtn.setEnabled(true);
                    }
                } else {
                    checkoutBtn.setEnabled(true);
                }
            }

            // managerCommFunction 3 and 4 disable printing and discounts.
            if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                printBtn.setEnabled(false);
                discount_btn.setEnabled(false);
            } else {
                printBtn.setEnabled(true);
                discount_btn.setEnabled(true);
            }

            sdkCustomer = selectedHangReceipt.getSdkCustomer();
            if (sdkCustomer != null) {
                // Shown here as name/number; refrushResult later replaces it with the name alone.
                customerTv.setText(sdkCustomer.getName() + "/" + sdkCustomer.getNumber());
            } else {
                customerTv.setText("");
            }

            // These three stay enabled for any selected receipt; paid-state checks happen when
            // they are clicked.
            delBtn.setEnabled(true);
            addBtn.setEnabled(true);
            splitBtn.setEnabled(true);


            // Shows only this receipt's remark at first; refrushResult replaces it with the joined
            // remarks of the group when there are any.
            remarkTv.setText(selectedHangReceipt.getRemark());

            // Starts the group combine and recalculation; the rest of the screen is filled when
            // the recalculated result is read in refrushResult.
            combineSameIdReceipts(selectedHangReceipt);
        }
    }

    /**
     * Called only when sdkCustomer is set. The popup is as wide as the customer row and is shifted
     * up by 45 pixels so it covers the row.
     */
    private void showCustomerPopup() {
        View presentedView = View.inflate(getActivity(), R.layout.pop_show_customer, null);
        TextView nameTv = (TextView) presentedView.findViewById(R.id.name_tv);
        TextView cardNumberTv = (TextView) presentedView.findViewById(R.id.card_number_tv);
        TextView levelTv = (TextView) presentedView.findViewById(R.id.level_tv);
        TextView telTv = (TextView) presentedView.findViewById(R.id.tel_tv);

        View editDv = presentedView.findViewById(R.id.edit_dv);
        LinearLayout extLl = (LinearLayout) presentedView.findViewById(R.id.ext_ll);
        // Edit controls of the shared layout are hidden because the popup is read-only here.
        editDv.setVisibility(View.GONE);
        extLl.setVisibility(View.GONE);

        nameTv.setText(sdkCustomer.getName());
        cardNumberTv.setText(sdkCustomer.getNumber());

        SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
        if (sdkCustomerCategory != null) {
            levelTv.setText(sdkCustomerCategory.getName());
        } else {
            levelTv.setText(R.string.null_str);
        }

        telTv.setText(sdkCustomer.getTel());


        PopupWindow customerPopup = new ActivityPopupWindow(getActivity());
        customerPopup.setWidth(customerLl.getWidth());
        customerPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        customerPopup.setContentView(presentedView);
        // The 1-pixel padding lets the divider-coloured background show as a thin border.
        presentedView.setPadding(1, 1, 1, 1);
        customerPopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
        customerPopup.setOutsideTouchable(true);
        customerPopup.showAsDropDown(customerLl, 0, -45);
    }

    /**
     * Same read-only popup pattern as the customer popup, filled with the joined remarks of the
     * group.
     */
    private void showRemarkPopup() {
        View presentedView = View.inflate(getActivity(), R.layout.pop_show_remark, null);
        TextView remarkTv = (TextView) presentedView.findViewById(R.id.remark_tv);
        View editDv = presentedView.findViewById(R.id.edit_dv);
        Button editBtn = (Button) presentedView.findViewById(R.id.edit_btn);

        editDv.setVisibility(View.GONE);
        editBtn.setVisibility(View.GONE);

        remarkTv.setText(remarkBuffer.toString());

        PopupWindow remarkPopup = new ActivityPopupWindow(getActivity());
        remarkPopup.setWidth(remarkLl.getWidth());
        remarkPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        remarkPopup.setContentView(presentedView);
        presentedView.setPadding(1, 1, 1, 1);
        remarkPopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
        remarkPopup.setOutsideTouchable(true);
        remarkPopup.showAsDropDown(remarkLl, 0, -45);
    }

    /**
     * Prints from one receipt merged from the whole group, with its products merged too. Type 0
     * prints the customer receipt, 1 kitchen tickets, 2 refreshed kitchen items, 3 a pre-ticket
     * with the current checkout amount, and 4 both kitchen steps with status 11.
     */
    private void print(int printType) {
        HangReceipt mergeReceipt = ManagerHangReceipt.mergeReceipts(sameIdHangReceipts);
        List<Product> mergedProducts = HangReceiptHelper.mergeProducts(mergeReceipt.getProducts());
        mergeReceipt.setProducts(mergedProducts);

        switch (printType) {
            case 0:
                boolean isAllPrint = false;
                ManagerHangReceipt.printCustomerReceipt(mergeReceipt, isAllPrint);
                break;
            case 1:
                mergeReceipt.setStatus(8);
                ManagerHangReceipt.printKitchenTickets(mergeReceipt);
                break;
            case 2:
                mergeReceipt.setStatus(8);
                ManagerHangReceipt.refreshKitchenItems(mergeReceipt);
                break;
            case 3:
                // Uses the amount from the last recalculation in the checkout context.
                ManagerHangReceipt.printPreTicket(mergeReceipt, GlobalState.checkoutContext.sellingData.amount);
                break;

            case 4:
                mergeReceipt.setStatus(11);
                ManagerHangReceipt.printKitchenTickets(mergeReceipt);
                ManagerHangReceipt.refreshKitchenItems(mergeReceipt);
            default:
                break;
        }

    }

    /**
     * Two stages: without permission the auth dialog runs and, on success, sets hasDelAuth and
     * calls delete again, which then shows the confirmation. A cancelled auth leaves hasDelAuth
     * false.
     */
    private void delete() {
        LogUtil2.printLong("delete hasDelAuth = " + hasDelAuth);
        if (!hasDelAuth) {
            final CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1383290484018525230L);
            cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override
                public void onVerified(SdkCashier authCashier) {
                    cashierAuthDialog.dismiss();
                    hasDelAuth = true;
                    delete();
                }

                @Override
                public void onCancel() {
                    cashierAuthDialog.dismiss();
                }
            });
            //如果这个用户没有这个权限，则弹出输入用户名密码的对话框

            cashierAuthDialog.showInFragment(HangGetFragment.this);
        } else {
            LogUtil2.printLong("WarningDialogFragment selectHangReceipt = " + selectedHangReceipt);
            WarningDialogFragment warningDialog = WarningDialogFragment.ofResIds(R.string.warning, R.string.hang_item_delete_hint);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {

                @Override
                public void onResult(Intent data) {
                    LogUtil2.printLong("setDialogCallBack doPositiveClick");
                    // The local delete runs in order: print the merged receipt with status 1,
                    // remove from the manager, delete by same id from the DAO, log, tell the host,
                    // then delete the synced self orders.
                    if (AppSettings.managerCommFunction == 0) {
                        showDefaultLoading();

                        HangReceipt mergeReceipt = ManagerHangReceipt.mergeReceipts(sameIdHangReceipts);
                        mergeReceipt.setStatus(1);
                        // The whole group is printed before anything is deleted, while
                        // sameIdHangReceipts still holds it.
                        ManagerHangReceipt.printReceipt(mergeReceipt, false, false);

                        List<HangReceipt> list = new ArrayList<>();
                        list.add(selectedHangReceipt);
                        // Restaurant and retail use different manager calls, both with a list
                        // holding only the selected receipt.
                        if (GlobalState.sdkRestaurantAreas != null && GlobalState.sdkRestaurantAreas.size() > 0) {
                            // 餐饮版
                            ManagerHangReceipt.deleteHangReceipts(list);
                        } else {
                            // 零售版
                            ManagerHangReceipt.removeHangReceipts(list, true);
                        }
                        // 删除同一主键下的挂单及商品
                        HangReceiptDao.getInstance().deleteBySameId(selectedHangReceipt);

                        // 日志(挂单被删)
                        OperateLogger.logHangReceiptChange(0, selectedHangReceipt, null, null, null, null, null);

                        // When the host returns false the fragment clears its own view.
                        boolean result = hangListener.onRemoveHang(selectedHangReceipt);
                        LogUtil2.printLong("onRemoveHang.result = " + result);
                        if (!result) {
                            refreshReceiptView(null);
                        }

                        // Uses sameIdHangReceipts as it still stands after the deletes above.
                        SelfHangOrderSync.deleteHangOrders(sameIdHangReceipts);

                        hideLoading();
                    } else if (AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {
                        if (hangListener != null) {
                            hangListener.onBeforeHangRemove();
                        }
                        HangOrderDel createHangOrder = new HangOrderDel();
                        createHangOrder.setIsNotKitchenPrint(false);
                        List<Long> deleteReceiptUids = new ArrayList<>(1);
                        // The same id, not the receipt uid, is what goes into deleteReceiptUids.
                        deleteReceiptUids.add(selectedHangReceipt.getSameId());
                        createHangOrder.setDeleteReceiptUids(deleteReceiptUids);

                        HangSocketClient.enqueue(createHangOrder);


                    }
                }

                @Override
                public void onSkipCancel() {

                }

                @Override
                public void onConfirmCancel() {

                }
            });

            warningDialog.showInFragment(HangGetFragment.this);
        }
    }

    /**
     * Positions are bounds-checked first; out-of-range positions only show a toast. Removing a
     * receipt's last product removes the whole receipt, while removing one of several deletes just
     * that item.
     */
    public void removeListItem(int groupPosition, int childPosition) {
        LogUtil2.printLong("removeListItem");
        if (groupPosition >= 0 && groupPosition < sameIdHangReceipts.size()
                && childPosition >= 0 && childPosition < sameIdHangReceipts.get(groupPosition).getProducts().size()) {
            HangReceipt hangReceipt = sameIdHangReceipts.get(groupPosition);
            // Runs before the restaurant and retail branches, so it covers both.
            OperateLogger.deleteSameHangReceipt(hangReceipt);

            if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                // 餐饮版
                if (hangReceipt.getProducts().size() == 1) {
                    LogUtil2.printLong("del item.size = 1");
                    removeTableReceipt(hangReceipt);

                    List<HangReceipt> hangReceipts = new ArrayList<>();
                    hangReceipts.add(hangReceipt);
                    SelfHangOrderSync.deleteHangOrders(hangReceipts);
                } else {
                    LogUtil2.printLong("del item.size > 1");
                    Product product = hangReceipt.getProducts().get(childPosition);
                    // Taking one item out of a combined set clears the group markers of its whole
                    // batch, including itself, so the rest no longer count as a set.
                    if (product.getGroupUid() > 0) {
                        long groupBatchUid = product.getGroupBatchUId();
                        for (Product product1 : hangReceipt.getProducts()) {
                            if (groupBatchUid == product1.getGroupBatchUId()) {
                                product1.setGroupUid(0);
                                product1.setGroupBatchUId(0);
                            }
                        }
                    }

                    // The removed product is passed to addProductReceipt with type 5 before it
                    // leaves the DAO and the list.
                    ManagerHangReceipt.addProductReceipt(hangReceipt, product, 5);
                    HangOrderItemDao.getInstance().deleteProduct(hangReceipt, product);
                    // Removed by object, after the DAO delete, so the list matches the store.
                    sameIdHangReceipts.get(groupPosition).getProducts().remove(product);

                    refreshReceiptView(selectedHangReceipt);
                    // Resets the adapter's delete highlight to no position.
                    hangAdapter.setDeletePosition(-1, -1);
                }
            } else if (hangReceipt.getProducts().size() == 1) {
                // 零售版
                removeRetailReceipt(hangReceipt);
            } else {
                // Retail with several products follows the same steps as the restaurant branch
                // above.
                Product product = hangReceipt.getProducts().get(childPosition);
                if (product.getGroupUid() > 0) {
                    long groupBatchUid = product.getGroupBatchUId();
                    for (Product product1 : hangReceipt.getProducts()) {
                        if (groupBatchUid == product1.getGroupBatchUId()) {
                            product1.setGroupUid(0);
                            product1.setGroupBatchUId(0);
                        }
                    }
                }

                ManagerHangReceipt.addProductReceipt(hangReceipt, product, 5);
                HangOrderItemDao.getInstance().deleteProduct(hangReceipt, product);
                sameIdHangReceipts.get(groupPosition).getProducts().remove(product);

                refreshReceiptView(selectedHangReceipt);
                hangAdapter.setDeletePosition(-1, -1);
            }

            // Logged with backupProduct, which holds the last edited product.
            OperateLogger.logHangReceiptChange(1, hangReceipt, backupProduct, null, null, null, null);
            return;
        }

        // Reached only when the positions were out of range.
        showToastRes(R.string.not_select_product);
    }

    /**
     * If the receipt is the only one in its group the receipt and the group go, and the host is
     * told. Otherwise only this receipt is removed and the view moves to the first remaining
     * receipt of the group.
     */
    private void removeTableReceipt(HangReceipt hangReceipt) {
        if (sameIdHangReceipts.size() == 1) {
            LogUtil2.printLong("del item no add");
            hangReceipt.setStatus(4);
            ManagerHangReceipt.printReceipt(hangReceipt, false, false);

            List<HangReceipt> hangReceipts = new ArrayList<>();
            hangReceipts.add(hangReceipt);
            ManagerHangReceipt.deleteHangReceipts(hangReceipts);

            // When the host does not take over, the view falls back to the empty state.
            if (!hangListener.onRemoveHang(selectedHangReceipt)) {
                refreshReceiptView(null);
            }

            OperateLogger.logHangReceiptChange(0, hangReceipt, null, null, null, null, null);
        } else {
            LogUtil2.printLong("del item has add");
            hangReceipt.setStatus(4);
            ManagerHangReceipt.printReceipt(hangReceipt, false, false);
            ManagerHangReceipt.removeReceipt(hangReceipt, false);

            sameIdHangReceipts.remove(hangReceipt);
            hangAdapter.notifyDataSetChanged();
            hangAdapter.setDeletePosition(-1, -1);

            // The group had at least two receipts, so one is still left at index 0.
            refreshReceiptView(sameIdHangReceipts.get(0));
        }
    }

    /**
     * Same shape as removeTableReceipt for retail. The last receipt of a group is printed with
     * status 5 and removed with true; a receipt with siblings is printed with status 4 and removed
     * with false.
     */
    private void removeRetailReceipt(HangReceipt hangReceipt) {
        if (sameIdHangReceipts.size() == 1) {
            LogUtil2.printLong("del item no add");
            hangReceipt.setStatus(5);
            ManagerHangReceipt.printReceipt(hangReceipt, false, false);

            List<HangReceipt> hangReceipts = new ArrayList<>();
            hangReceipts.add(hangReceipt);
            ManagerHangReceipt.removeHangReceipts(hangReceipts, true);

            if (!hangListener.onRemoveHang(selectedHangReceipt)) {
                refreshReceiptView(null);
            }

            OperateLogger.logHangReceiptChange(0, hangReceipt, null, null, null, null, null);
        } else {
            LogUtil2.printLong("del item has add");
            hangReceipt.setStatus(4);
            ManagerHangReceipt.printReceipt(hangReceipt, false, false);

            List<HangReceipt> hangReceipts = new ArrayList<>();
            hangReceipts.add(hangReceipt);
            ManagerHangReceipt.removeHangReceipts(hangReceipts, false);

            sameIdHangReceipts.remove(hangReceipt);
            hangAdapter.notifyDataSetChanged();
            hangAdapter.setDeletePosition(-1, -1);

            refreshReceiptView(sameIdHangReceipts.get(0));
        }
    }

    /**
     * HangEvents received while the fragment was not resumed, replayed in order by onResume.
     */
    private ArrayList<HangEvent> pendingEvents = new ArrayList<>(4);
    /**
     * Set when the group changed; if the product editor is open at that moment, onHangEvent closes
     * it and clears this flag.
     */
    private boolean pendingRefresh = false;

    /**
     * Applies the edited copy once the server has answered. A zero quantity removes the product
     * from its receipt, otherwise the copy replaces the item at modifyChildPosition; the view is
     * then refreshed.
     */
    private void applyPendingProductChange() {
        if (backupProduct != null) {
            HangReceipt refrushReceipt = sameIdHangReceipts.get(modifyGroupPosition);
            if (backupProduct.getQty().equals(BigDecimal.ZERO)) {
                refrushReceipt.getProducts().remove(backupProduct);
            } else {
                refrushReceipt.getProducts().set(modifyChildPosition, backupProduct);
            }

            refreshReceiptView(selectedHangReceipt);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pending list is copied and cleared at once, and the copy is replayed on a later UI
        // pass. Each replayed event goes through onHangEvent again, which now finds the fragment
        // resumed.
        if (ListUtil.isNotEmpty(pendingEvents)) {
            // 处理界面不可见时暂存的事件
            final List<HangEvent> storedEvents = new ArrayList<>(pendingEvents);
            hangOrderEls.post(new Runnable() {
                @Override
                public void run() {
                    for (HangEvent hangEvent : storedEvents) {
                        onHangEvent(hangEvent);
                    }
                }
            });

            pendingEvents.clear();
        }
    }

    /**
     * Starts true so taps before the first refresh finishes are ignored.
     */
    private boolean loading = true;

    /**
     * May be called off the UI thread; all work is moved to the UI thread. The event is dropped if
     * the activity is gone or finishing, and queued when the fragment is not resumed.
     */
    @Subscribe
    public synchronized void onHangEvent(final HangEvent hangEvent) {
        LogUtil2.printLong("HangGetFragment onHangEvent = " + hangEvent.getType() + "," + hangEvent.getResult());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (!isResumed) {
                    pendingEvents.add(hangEvent);
                    return;
                }

                int type = hangEvent.getType();
                int result = hangEvent.getResult();

                // The code treats 112233 as success, pairing it with the success messages below.
                // With managerCommFunction 0 a success means another device changed the group, and
                // the group is recombined.
                if (AppSettings.managerCommFunction == 0 && result == 112233) {
                    // Types 2, 3 and 4 are group changes; restaurant mode matches them by same id
                    // and retail mode by receipt uid.
                    if (type == 2 || type == 4 || type == 3) {
                        //同一挂单号发生改变
                        if (selectedHangReceipt != null && !loading) {
                            if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                                //餐饮版
                                if (selectedHangReceipt.getSameId() == hangEvent.getSameId()) {
                                    LogUtil2.printLong("HangGetFragment onHangEvent 111");
                                    // 触发重新combineSameIdReceipts
                                    hangAdapter.notifyDataSetChanged();
                                    combineSameIdReceipts(selectedHangReceipt);

                                    // 刷新挂单商品界面
                                    pendingRefresh = true;
                                }
                            } else {
                                //零售版
                                LogUtil2.printLong("HangGetFragment onHangEvent getHangOrderUid = " + hangEvent.getHangOrderUid());
                                LogUtil2.printLong("HangGetFragment selectHangReceipt getUid = " + selectedHangReceipt.getUid());
                                if (selectedHangReceipt.getUid() == hangEvent.getHangOrderUid()) {
                                    // 触发重新combineSameIdReceipts
                                    hangAdapter.notifyDataSetChanged();
                                    combineSameIdReceipts(selectedHangReceipt);

                                    // 刷新挂单商品界面
                                    pendingRefresh = true;
                                }
                            }
                        }
                    } else if (type == 8) {
                        long hangOrderUid = hangEvent.getHangOrderUid();
                        String paymentId = hangEvent.getMsg();

                        if (selectedHangReceipt != null && hangOrderUid == selectedHangReceipt.getUid()) {
                            selectedHangReceipt.setPaymentInfo(paymentId);
                            selectedHangReceipt.setPayFlag(10);
                            amountTv.setText(ViewUtils.getString(R.string.flow_in_has_pay) + ": " + Constants.currencySymbol + NumberUtil.formatAmount(GlobalState.checkoutContext.sellingData.amount));
                        }
                    }

                    // An open product editor is closed because its positions may no longer match
                    // the recombined group.
                    if (pendingRefresh) {
                        // 挂单已改变，先关闭商品编辑界面
                        if (productHandleFragment != null && productHandleFragment.isVisible()) {
                            pendingRefresh = false;
                            showToastRes(R.string.hang_order_has_changed);
                            getActivity().onBackPressed();
                        }
                    }

                } else {
                    // Reached for managerCommFunction other than 0, and also for any failed result
                    // with 0. It turns the reply into a LoadingEvent carrying the same tag the
                    // edit dialog was opened with.
                    LogUtil2.printLong("HangGetFragment onHangEvent 333");

                    boolean result2 = (hangEvent.getResult() == 112233);

                    // Status 1 with the success text on success, otherwise status 2 with the
                    // server message.
                    if (type == 4) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("modifyProduct");
                        loadingEvent.setStatus(result2 ? 1 : 2);
                        String msg = result2 ? getString(R.string.mdf_product_qty_success) : hangEvent.getMsg();
                        loadingEvent.setMsg(msg);
                        BusProvider.getInstance().post(loadingEvent);
                    }

                    if (type == 3) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("serviceProduct");
                        loadingEvent.setStatus(result2 ? 1 : 2);
                        String msg = result2 ? getString(R.string.kitchenServed) : hangEvent.getMsg();
                        loadingEvent.setMsg(msg);
                        BusProvider.getInstance().post(loadingEvent);
                    }

                    // Type 5 only logs the deletion of the selected receipt.
                    if (type == 5) {
                        OperateLogger.logHangReceiptChange(0, selectedHangReceipt, null, null, null, null, null);
                    }
                }

            }
        });


    }

    /**
     * callBackCode 1 applies the edit. callBackCode 2 applies it only while orders still exist,
     * checking sameIdMap in restaurant mode and hangReceipts in retail mode, and otherwise leaves
     * the screen. Tags are matched with contains, so tags that only include these words match too.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        if (event.getCallBackCode() == 1) {
            if (tag.contains("modifyProduct") || tag.contains("serviceProduct")) {
                applyPendingProductChange();
            }
        } else if (event.getCallBackCode() == 2) {
            if (tag.contains("modifyProduct") || tag.contains("serviceProduct")) {
                if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                    //餐饮版
                    if (GlobalState.sameIdMap != null && GlobalState.sameIdMap.size() > 0) {
                        applyPendingProductChange();
                        return;
                    }
                } else {
                    // 零售版
                    if (ListUtil.isNotEmpty(GlobalState.hangReceipts)) {
                        applyPendingProductChange();
                        return;
                    }
                }

                // 无单则返回上级界面
                FragmentActivity activity = getActivity();
                // In HangGetActivity the screen resets when no table is selected and finishes with
                // a result when one is; HangTableGetActivity always resets.
                if (activity instanceof HangGetActivity) {
                    HangGetActivity activity1 = (HangGetActivity) activity;
                    SdkRestaurantTable selectedTable = activity1.getSelectedTable();
                    if (selectedTable == null) {
                        activity1.onFirstWindowFocus();
                    } else {
                        activity1.finishWithResult();
                    }

                } else if (activity instanceof HangTableGetActivity) {
                    ((HangTableGetActivity) activity).onFirstWindowFocus();
                }
            }
        }
    }

    /**
     * Fills the totals after a recalculation. The screen is updated only for type 19 and a
     * non-null selected receipt, but the sync update and the loading reset below run for every
     * RefreshEvent.
     */
    @Subscribe
    public void refrushResult(RefreshEvent refreshEvent) {
        LogUtil2.printLong("HangGetFragment refrushResult");

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (refreshEvent.getType() == 19) {
            if (selectedHangReceipt == null) {
                return;
            }
            BigDecimal checkoutAmount = GlobalState.checkoutContext.sellingData.amount;
            // Total quantity over the recalculated lines; for example, lines with quantities 2 and
            // 1.5 give 3.5.
            BigDecimal qty = BigDecimal.ZERO;

            List<Product> values = GlobalState.checkoutContext.sellingData.resultPlus;
            Product representativeProduct = null;
            for (Product product : values) {
                LogUtil2.printLong("product = " + product.getSdkProduct().getName() + ", price = " + product.getAmount());
                qty = qty.add(product.getQty());
            }
            LogUtil2.printLong("amount = " + checkoutAmount);


            LogUtil2.printLong("sameIdHangReceipts = " + sameIdHangReceipts);


            // Bundles the recalculated lines, the total and the fees for
            // recalcReceiptsAfterPromotion.
            ManagerHangReceipt.PromotionResult promotionResult = new ManagerHangReceipt.PromotionResult();
            promotionResult.setProducts(values);
            promotionResult.setTotalAmount2(checkoutAmount);
            // Without a discount result both fees count as zero.
            if (GlobalState.checkoutContext.sellingData.discountResult != null) {
                promotionResult.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
                promotionResult.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());
            } else {
                promotionResult.setTaxFee(BigDecimal.ZERO);
                promotionResult.setServiceFee(BigDecimal.ZERO);
            }

            // Spreads the recalculated result back over the group's receipts. The returned product
            // gets the quantity backupProduct had, not the recalculated one, and is used below for
            // the print record.
            if (ListUtil.isNotEmpty(sameIdHangReceipts)) {
                List<HangReceipt> promotionHangReceipts = new ArrayList<>();
                promotionHangReceipts.addAll(sameIdHangReceipts);
                BigDecimal originQty = null;
                if (backupProduct != null) {
                    originQty = backupProduct.getQty();
                }
                representativeProduct = ManagerHangReceipt.recalcReceiptsAfterPromotion(promotionHangReceipts, backupProduct, promotionResult);
                if (representativeProduct != null) {
                    representativeProduct.setQty(originQty);
                }
            }

            // Builds a log line listing the uids of receipts left with no products, such as 11,12,
            // tagged by managerCommFunction.
            StringBuffer stringBuffeMsg = new StringBuffer(128);
            for (HangReceipt hangReceipt : sameIdHangReceipts) {
                if (ListUtil.isEmpty(hangReceipt.getProducts())) {
                    stringBuffeMsg.append(hangReceipt.getUid());
                    stringBuffeMsg.append(',');
                }
            }

            if (stringBuffeMsg.length() > 0) {
                stringBuffeMsg.deleteCharAt(stringBuffeMsg.length() - 1);
                if (AppSettings.managerCommFunction == 0) {
                    stringBuffeMsg.insert(0, "主机" + getActivity().toString() + " - HangGetFragment刷新挂单[");
                } else {
                    stringBuffeMsg.insert(0, "分机" + getActivity().toString() + " - HangGetFragment刷新挂单[");
                }
                stringBuffeMsg.append("]单据商品为空");
                OperateLogger.writeOperateLog(stringBuffeMsg.toString(), "3001", null, "");
            }


            // Stores the group under its same id so table totals and later lookups see the
            // recalculated receipts.
            if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                GlobalState.sameIdMap.put(selectedHangReceipt.getSameId(), sameIdHangReceipts);

                List<SdkRestaurantTable> sdkRestaurantTables = selectedHangReceipt.getSdkRestaurantTables();
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);

                // 显示桌台总额
                List<Long> hangReceiptUids = GlobalState.tableUidMap.get(sdkRestaurantTable.getUid());
                if (ListUtil.isEmpty(hangReceiptUids)) {
                    onHangOrderChanged();
                    return;
                }

                BigDecimal tableAmount = checkoutAmount.add(BigDecimal.ZERO);
                for (Long hangUid : hangReceiptUids) {
                    List<HangReceipt> hangReceipts = GlobalState.sameIdMap.get(hangUid);
                    for (HangReceipt hangReceipt : hangReceipts) {
                        // Receipts of the selected group are skipped because checkoutAmount
                        // already covers them.
                        if (hangReceipt.getSameId() == selectedHangReceipt.getSameId()) {
                            // 同主键的
                            continue;
                        }
                        tableAmount = tableAmount.add(hangReceipt.getAmount());
                    }
                }

                SdkRestaurantArea curSdkRestaurantArea = null;
                for (SdkRestaurantArea sdkRestaurantArea : GlobalState.sdkRestaurantAreas) {
                    if (sdkRestaurantArea.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                        curSdkRestaurantArea = sdkRestaurantArea;
                        break;
                    }
                }


                if (curSdkRestaurantArea != null) {
                    List<SdkRestaurantTable> sdkRestaurantTables2 = curSdkRestaurantArea.getSdkRestaurantTables();

                    // A single table gets the total on its entry in the area; merged tables each
                    // get the same combined total.
                    if (sdkRestaurantTables.size() == 1) {
                        for (SdkRestaurantTable table : sdkRestaurantTables2) {
                            if (table.getUid() == sdkRestaurantTable.getUid()) {
                                table.setAmount(tableAmount);
                                break;
                            }
                        }
                    } else {
                        for (SdkRestaurantTable sdkRestaurantTable2 : sdkRestaurantTables) {
                            for (SdkRestaurantTable sdkRestaurantTable3 : sdkRestaurantTables2) {
                                if (sdkRestaurantTable3.getUid() == sdkRestaurantTable2.getUid()) {
                                    sdkRestaurantTable3.setAmount(tableAmount);
                                    break;
                                }
                            }
                        }
                    }
                }

                sdkRestaurantTables = selectedHangReceipt.getSdkRestaurantTables();

                // Builds text like Hall -- 1,2(Guest): the area of the first table, every table
                // name, and the show name when there is one.
                StringBuffer tableNameBuffer = new StringBuffer(32);
                tableNameBuffer.append(sdkRestaurantTables.get(0).getRestaurantAreaName()).append(" -- ");
                for (int i = 0, length = sdkRestaurantTables.size(); i < length; i++) {
                    tableNameBuffer.append(sdkRestaurantTables.get(i).getName()).append(",");
                }

                // Drops the trailing comma after the last table name.
                if (tableNameBuffer.length() > 0) {
                    tableNameBuffer.deleteCharAt(tableNameBuffer.length() - 1);
                }

                if (!TextUtils.isEmpty(selectedHangReceipt.getShowName())) {
                    tableNameBuffer.append("(").append(selectedHangReceipt.getShowName()).append(")");
                }

                numberTv.setText(ViewUtils.getString(R.string.hang_type_table) + ": " + tableNameBuffer.toString());

            } else {
                // Retail screens show the mark number instead of tables.
                numberTv.setText(ViewUtils.getString(R.string.paihao_str) + ": " + selectedHangReceipt.getMarkNO());
            }

            if (sdkCustomer != null) {
                customerTv.setText(sdkCustomer.getName());
            } else {
                customerTv.setText("");
            }

            // An empty remark buffer leaves the receipt's own remark set by refreshReceiptView.
            if (remarkBuffer.length() > 0) {
                remarkTv.setText(remarkBuffer.toString());
            }

            // Benefit equals the original total minus what is due, plus the fees already contained
            // in what is due. For example, an original 100 and a due 95 that holds a service fee
            // of 5 show a benefit of 10.
            BigDecimal reduceAmount = originalTotal.subtract(checkoutAmount);

            StringBuilder infoBuilder = new StringBuilder(64);

            // Shows the count of recalculated lines and the quantity summed above.
            infoBuilder.append(getString(R.string.subtotal_info, values.size(), NumberUtil.formatAmount(qty)));

            infoBuilder.append(", ");
            infoBuilder.append(getString(R.string.original_price));
            infoBuilder.append(": ").append(Constants.currencySymbol).append(NumberUtil.formatAmount(originalTotal));

            BigDecimal taxFee = promotionResult.getTaxFee();
            BigDecimal serviceFee = promotionResult.getServiceFee();

            if (taxFee != null && NumberUtil.normalize(taxFee).compareTo(BigDecimal.ZERO) != 0) {
                // 如果商品金额里含有税额
                if (AppSettings.enableCashAndCard) {
                    infoBuilder.append(", ");
                    infoBuilder.append(getString(R.string.product_include_tax));
                    infoBuilder.append(": ").append(Constants.currencySymbol).append(NumberUtil.formatAmount(taxFee));
                } else {
                    infoBuilder.append(", ");
                    infoBuilder.append(getString(R.string.tax));
                    infoBuilder.append(": ").append(Constants.currencySymbol).append(NumberUtil.formatAmount(taxFee));

                    reduceAmount = reduceAmount.add(taxFee);
                }
            }

            if (serviceFee != null && NumberUtil.normalize(serviceFee).compareTo(BigDecimal.ZERO) != 0) {
                infoBuilder.append(", ");
                infoBuilder.append(getString(R.string.service_fee));
                infoBuilder.append(": ").append(Constants.currencySymbol).append(NumberUtil.formatAmount(serviceFee));

                reduceAmount = reduceAmount.add(serviceFee);
            }

            // normalize before compareTo, so a zero at any scale hides the benefit text.
            if (NumberUtil.normalize(reduceAmount).compareTo(BigDecimal.ZERO) != 0) {
                infoBuilder.append(", ");
                infoBuilder.append(getString(R.string.benefit_str));
                infoBuilder.append(": ").append(Constants.currencySymbol).append(NumberUtil.formatAmount(reduceAmount));
            }

            infoTv.setText(infoBuilder.toString());

            // A paid receipt shows the paid text with the checkout amount; the amount itself is
            // the same value either way.
            if (isPaid(selectedHangReceipt)) {
                amountTv.setText(ViewUtils.getString(R.string.flow_in_has_pay) + ": " + Constants.currencySymbol + NumberUtil.formatAmount(GlobalState.checkoutContext.sellingData.amount));
            } else {
                amountTv.setText(ViewUtils.getString(R.string.have_to_pay) + ": " + Constants.currencySymbol + NumberUtil.formatAmount(checkoutAmount));
            }


            // A new adapter on each refresh. Every group is expanded and group clicks are
            // consumed, so groups cannot collapse.
            hangAdapter = new HangProductAdapter(sameIdHangReceipts);
            hangOrderEls.setAdapter(hangAdapter);

            int groupCount = hangOrderEls.getCount();
            for (int i = 0; i < groupCount; i++) {
                hangOrderEls.expandGroup(i);
            }

            hangOrderEls.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

            //刷新左侧列表
            if (getActivity().getClass() == HangGetActivity.class) {
                ((HangGetActivity) getActivity()).refreshAdapter();
            }

            // Exact class match, so a subclass of HangTableGetActivity would not be refreshed.
            if (getActivity().getClass() == HangTableGetActivity.class) {
                ((HangTableGetActivity) getActivity()).refreshReceiptAdapter();
            }

            // Records the quantity or amount change noted in printType, using the product returned
            // by the recalculation.
            if (representativeProduct != null) {
                if (printType == 1) {
                    ManagerHangReceipt.addProductReceipt(selectedHangReceipt, representativeProduct, 2);
                } else if (printType == 2) {
                    ManagerHangReceipt.addProductReceipt(selectedHangReceipt, representativeProduct, 6);
                }
            }

            // Reset so the next recalculation records nothing unless another edit sets it.
            printType = 0;

        }

        // Runs whenever any product has been edited, with managerCommFunction 0.
        if (backupProduct != null && (AppSettings.managerCommFunction == 0)) {
            // 更新同步所需数据
            SelfHangOrderSync.updateSameIdAmounts(selectedHangReceipt);
        }

        // Posted so loading turns false only on a later pass of the UI message queue, after the
        // updates queued above.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                loading = false;
            }
        });
    }

    /**
     * 计算各种不同类型的金额
     */
    public void calculateDiscountAmounts() {
        LogUtil2.printLong("KKKKK caculateAmountAboutDiscount");

        // Reads sellingData.products, which combineSameIdReceipts assigns just before calling
        // here, and resets all three totals on each call.
        originalTotal = BigDecimal.ZERO;
        cannotDiscountAmount = BigDecimal.ZERO;
        canDiscountAmount = BigDecimal.ZERO;


        BigDecimal amountdiscount = BigDecimal.ZERO;

        List<Product> products = GlobalState.checkoutContext.sellingData.products;

        for (Product product : products) {
            // A discountable product counts only its tag surcharges that do not take the discount;
            // for example, a tag worth 3 on a quantity of 2 adds 6. A non-discountable product
            // adds its whole amount.
            if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) || (!product.getSdkProduct().isDisableDiscountProduct())) {
                List<SdkProductAttribute> tags = product.getTags();

                if (ListUtil.isNotEmpty(tags)) {
                    BigDecimal allTagPrice = BigDecimal.ZERO;
                    for (SdkProductAttribute tag : tags) {
                        BigDecimal price = NumberUtil.parseAmount(tag.getAttributeValue());
                        // Tags worth zero are skipped, as are tags that take the discount.
                        if (price.compareTo(BigDecimal.ZERO) != 0 && !tag.enjoyDiscount()) {
                            // 所有不参与整单打折的价格和
                            allTagPrice = allTagPrice.add(price.multiply(product.getQty()));
                        }
                    }

                    LogUtil2.printLong("allTagPrice = " + allTagPrice);
                    cannotDiscountAmount = cannotDiscountAmount.add(allTagPrice);

                }

            } else {
                LogUtil2.printLong("KKKKKK product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount());

                if (product.getAmount() != null) {
                    cannotDiscountAmount = cannotDiscountAmount.add(product.getAmount());
                }
            }

            // Every discount already applied, except the whole-order discount, goes into
            // amountdiscount.
            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();

            if (ListUtil.isNotEmpty(discountDetails)) {
                for (SdkDiscountDetail sdkDiscountDetail : discountDetails) {
                    String discountType = sdkDiscountDetail.getDiscountType();
                    if (!discountType.equals("ENTIRE_DISCOUNT")) {
                        amountdiscount = amountdiscount.add(sdkDiscountDetail.getDiscountAmount());
                    }
                }
            }

            // Every product adds its original amount, discountable or not.
            originalTotal = originalTotal.add(product.getOriginalAmount());

        }


        // When the service fee is not based on the discounted result, the fee and its tax also
        // count as non-discountable.
        if (!AppSettings.serviceFeeBaseOnDiscountResult && GlobalState.checkoutContext.sellingData.discountResult != null) {
            //不参与折扣的费用有 "服务费"、"服务费税"
            cannotDiscountAmount = cannotDiscountAmount
                    .add(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee())
                    .add(GlobalState.checkoutContext.sellingData.discountResult.getServiceFeeTax());
        }

        // For example, originalTotal 100, cannotDiscountAmount 20 and other discounts 10 give a
        // canDiscountAmount of 70.
        canDiscountAmount = originalTotal.subtract(cannotDiscountAmount).subtract(amountdiscount);

        LogUtil2.printLong("KKKKKK cannotDiscountAmount = " + cannotDiscountAmount + ", canDiscountAmount = " + canDiscountAmount);

    }

    /**
     * Safe to call before the first refresh; it does nothing while no adapter exists.
     */
    public void notifyHangAdapter() {
        if (hangAdapter != null) {
            hangAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the group into sameIdHangReceipts, chooses the newest customer, joins the remarks,
     * merges the expected promotions and loads every product into the checkout context, then
     * triggers a recalculation. It returns false and leaves the screen when the group no longer
     * exists.
     */
    private boolean combineSameIdReceipts(HangReceipt selectedHangReceipt) {

        loading = true;
        showDefaultLoading();

        LogUtil2.printLong("caculateCombinedResults");
        LogUtil2.printLong("firstHangReceipt.getSameId = " + selectedHangReceipt.getSameId());

        if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
            // 餐饮版
            LogUtil2.printLong("ManagerComm.sameIdMap = " + GlobalState.sameIdMap);
            // Restaurant mode reads the group from the global map by same id.
            sameIdHangReceipts = GlobalState.sameIdMap.get(selectedHangReceipt.getSameId());
        } else {
            // 零售版
            sameIdHangReceipts = new LinkedList<>();
            // Retail mode groups by mark number, ignoring case.
            for (HangReceipt hangReceipt : GlobalState.hangReceipts) {
                if (hangReceipt.getMarkNO().equalsIgnoreCase(selectedHangReceipt.getMarkNO())) {
                    sameIdHangReceipts.add(hangReceipt);
                }
            }
        }

        LogUtil2.printLong("sameIdHangReceipts 000 = " + sameIdHangReceipts);
        // An empty or missing group sends the user back with the order-changed toast; loading
        // stays as set above.
        if (ListUtil.isEmpty(sameIdHangReceipts)) {
            onHangOrderChanged();
            return false;
        }

        if (hangAdapter != null) {
            hangAdapter.notifyDataSetChanged();
        }

        //查找最近的customer
        String tmpDateTime = null;


        //清空remarkBuffer
        if (remarkBuffer.length() > 0) {
            // Cleared so the group's remarks are not appended to those of the last combine.
            remarkBuffer.delete(0, remarkBuffer.length());
        }

        // Reset before the loop calls mergeExpectPromotions for each receipt.
        GlobalState.checkoutContext.sellingData.expectPromotions = new ArrayList<>(1);

        //遍历全部的HangReceipt 后，再赋值给UI
        for (HangReceipt hangReceipt : sameIdHangReceipts) {
            if (hangReceipt.getSdkCustomer() != null) {
                // 选择其中最近的客户
                if (tmpDateTime == null || tmpDateTime.compareTo(hangReceipt.getDatetime()) < 0) {
                    selectedHangReceipt.setSdkCustomer(hangReceipt.getSdkCustomer());
                    tmpDateTime = hangReceipt.getDatetime();
                }
            }

            String thisRemark = hangReceipt.getRemark();
            if (!StringUtils.isBlank(thisRemark)) {
                // Remarks are joined like no ice,extra rice; the trailing comma is removed after
                // the loop.
                remarkBuffer.append(thisRemark).append(",");
            }

            // 合并可期待的优惠
            LogUtil2.printLong("000 getExpectPromotions = " + hangReceipt.getExpectPromotions());
            ManagerHangReceipt.mergeExpectPromotions(hangReceipt);
        }

        if (remarkBuffer.length() > 0) {
            remarkBuffer.deleteCharAt(remarkBuffer.length() - 1);
        }

        // Only the selected receipt's customer promotion settings are copied into the checkout
        // context.
        CustomerPromotionInfo customerPromotionInfo = selectedHangReceipt.getCustomerPromotionInfo();
        if (customerPromotionInfo != null) {
            GlobalState.checkoutContext.sellingData.payPoint = customerPromotionInfo.getPayPoint();
            GlobalState.checkoutContext.sellingData.usePointEx = customerPromotionInfo.getUsePointEx();
            GlobalState.checkoutContext.sellingData.usePassProductOption = customerPromotionInfo.getUsePassProductOption();
            GlobalState.checkoutContext.sellingData.expectedPassProductUids = customerPromotionInfo.getExpectedCustomerPassProductUids();
            GlobalState.checkoutContext.sellingData.promotionCoupons = customerPromotionInfo.getPromotionCoupons();
        }

        List<Product> products = new ArrayList<>(8);
        LogUtil2.printLong("hangReceipts = " + sameIdHangReceipts);
        LogUtil2.printLong("expectPromotions = " + GlobalState.checkoutContext.sellingData.expectPromotions);

        if (ListUtil.isNotEmpty(sameIdHangReceipts)) {
            for (HangReceipt hangReceipt : sameIdHangReceipts) {

                String hangDateTime = hangReceipt.getDatetime();
                LogUtil2.printLong("XXXXXXX hangReceipt = " + hangDateTime);

                for (Product product : hangReceipt.getProducts()) {
                    LogUtil2.printLong("XXXXXXX product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount() + ", discountTypes = " + product.getDiscountTypes() + ", manualDiscount = " + product.getManualDiscount() + ", flag = " + product.getFlag());

                    // Each product gets its receipt uid so later edits, such as the socket
                    // messages in the child-click callback, reach the right receipt.
                    product.setHangReceiptUid(hangReceipt.getUid());
                    product.setPromotionPassProductUid(GlobalState.checkoutContext.getPassProductUid(product.getSdkProduct().getUid()));

                    product.updateTimeQty(hangDateTime);

                    // Marks products whose item ignores merge and split with 1, others with 0.
                    product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);

                    products.add(product);
                }
            }

            // 更新结帐状态
            GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
            GlobalState.checkoutContext.loadDiscountRate();
            // Must be set before calculateDiscountAmounts, which reads these products.
            GlobalState.checkoutContext.sellingData.products = products;

            // 更新金额信息
            calculateDiscountAmounts();

            // 使用挂单打折
            GlobalState.checkoutContext.sellingData.entireDiscount = sameIdHangReceipts.get(0).getDiscount();

            // 重算
            GlobalState.checkoutContext.recalculateDelayedNoSync();


            // Only means the recalculation was requested; the screen is filled when refrushResult
            // reads the result.
            return true;
        } else {
            return false;
        }

    }

    /**
     * Shows the order-changed toast, then finishes HangGetActivity with a result or resets
     * HangTableGetActivity.
     */
    private void onHangOrderChanged() {
        showToastRes(R.string.hang_order_has_changed);

        FragmentActivity activity = getActivity();
        if (activity instanceof HangGetActivity) {
            HangGetActivity activity1 = (HangGetActivity) activity;
            activity1.finishWithResult();
        } else if (activity instanceof HangTableGetActivity) {
            ((HangTableGetActivity) activity).onFirstWindowFocus();
        }

    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Posted so the reset runs on the UI thread after current work.
     */
    public void clearReceiptView() {
        hangOrderEls.post(new Runnable() {
            @Override
            public void run() {
                refreshReceiptView(null);
            }
        });

    }

    /**
     * Any payFlag above zero counts as paid; for example, the paid notices set it to 10.
     */
    public boolean isPaid(HangReceipt hangReceipt) {
        return hangReceipt != null && hangReceipt.getPayFlag() > 0;
    }

    /**
     * OK checks out now. Cancel means edit again and needs the delete permission, asking for
     * cashier auth when it is missing; the skip button does nothing.
     */
    private void showCheckoutWarning() {
        WarningDialogFragment warningDialog = WarningDialogFragment.ofResIds(R.string.hint, R.string.hang_order_checkout_warn);
        warningDialog.setCancelText(getString(R.string.edit_again));
        warningDialog.setOkText(getString(R.string.checkout_now));

        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                // 先结帐
                checkoutReceipt(false);

            }

            @Override
            public void onSkipCancel() {

            }

            @Override
            public void onConfirmCancel() {
                if (!hasDelAuth) {
                    // 再编辑
                    final CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1383290484018525230L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier authCashier) {
                            cashierAuthDialog.dismiss();
                            hasDelAuth = true;

                            // 再编辑
                            doCheckout(true);
                        }

                        @Override
                        public void onCancel() {
                            cashierAuthDialog.dismiss();
                        }
                    });
                    //如果这个用户没有这个权限，则弹出输入用户名密码的对话框
                    cashierAuthDialog.showInFragment(HangGetFragment.this);
                } else {
                    // 再编辑
                    doCheckout(true);
                }
            }
        });
        warningDialog.showInFragment(this);
    }

    /**
     * Paid groups first redeem any coupons one at a time through onHttpRespond, then build a
     * ticket for the merged receipt and finish with result 9874. Unpaid groups are resumed into
     * the sale and the activity finishes with 9869 for edit or 9870 for checkout.
     */
    private void checkoutReceipt(boolean isEdit) {
        if (isPaid(selectedHangReceipt)) {
            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.promotionCoupons)) {
                // 挂单中含有优惠券时先核销
                showDefaultLoading();
                // Only the first coupon is sent; onHttpRespond removes it and sends the next, then
                // calls back here with none left.
                CustomerApi.usePromotionCoupon(GlobalState.checkoutContext.sellingData.promotionCoupons.get(0), tag + "use-coupon");
                addHandlerTag(tag + "use-coupon");
            } else {
                unregisterBus();

                GlobalState.checkoutContext.hasHangReceipt = true;
                GlobalState.checkoutContext.sellingData.remark = selectedHangReceipt.getRemark();

                // The checkout context gets the single merged receipt of the whole group.
                HangReceipt mergeReceipt = ManagerHangReceipt.mergeReceipts(sameIdHangReceipts);
                GlobalState.checkoutContext.hangReceipts = new ArrayList<>();
                GlobalState.checkoutContext.hangReceipts.add(mergeReceipt);

                // 使用挂单打折
                GlobalState.checkoutContext.sellingData.entireDiscount = selectedHangReceipt.getDiscount();

                //线上支付状态下的，总付金额
                List<SdkTicketPayment> payments = new ArrayList<>(1);
                // One online payment for the merged amount, its channel taken from the stored
                // payment info.
                SdkTicketPayment sdkTicketPayment = TicketUtil.paymentForOnlineChannel(selectedHangReceipt.getPaymentInfo());
                sdkTicketPayment.setAmount(mergeReceipt.getAmount());
                payments.add(sdkTicketPayment);

                TicketUtil ticketUtil = new TicketUtil(GlobalState.checkoutContext.externalOrderNo,
                        GlobalState.checkoutContext.sellingData.amount,
                        payments);
                List<Product> products = new ArrayList<>();
                List<Product> oldProducts = mergeReceipt.getProducts();
                // Deep copies go to the ticket so it does not share product objects with the
                // receipts.
                for (Product old : oldProducts) {
                    products.add(old.deepCopy());
                }
                ticketUtil.setProducts(products);
                ticketUtil.setHangReceipt(true);
                ticketUtil.setHangOrderTempUids(SelfHangOrderSync.getSelfOrderUids(sameIdHangReceipts));
                ticketUtil.checkout();
                ManagerHangReceipt.flushPendingReceipts();
                showToastRes(R.string.hang_order_has_paied);
                getActivity().setResult(9874);
                getActivity().finish();

                // 删除这个主键的所有挂单
                SelfHangOrderSync.deleteHangOrders(sameIdHangReceipts);
            }

        } else {
            unregisterBus();

            // Unpaid groups are handed back to the sale, and the host picks the mode from the
            // result code.
            ManagerHangReceipt.resumeHangReceipts(sameIdHangReceipts);
            if (isEdit) {
                getActivity().setResult(9869);
            } else {
                getActivity().setResult(9870);
            }
            getActivity().finish();
        }
    }

    @Subscribe
    public void onSettingEvent(SettingEvent settingEvent) {
        // Type 34 toggles the split button; when splitting is turned off during split mode, the
        // selection is cleared and split mode ends.
        if (settingEvent.getType() == 34) {
            if (SettingsStore.isSplitEnabled()) {
                // 显示分单按钮
                if (splitBtn.getVisibility() == View.GONE && !splitMode) {
                    splitBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (splitBtn.getVisibility() == View.VISIBLE) {
                    splitBtn.setVisibility(View.GONE);
                }

                if (splitMode) {
                    selectedSplitItems.clear();
                    hangAdapter.setSelectedKeys(selectedSplitItems);
                    setSplitMode(false);
                }
            }
        }
    }

    /**
     * 把选中的商品分到一张新挂单
     */
    private void splitReceiptBySelection(String showName) {
        // Needs at least one selected item and must not select every product of the group. It
        // removes the items from their receipts, builds a new receipt for them with a fresh
        // discount calculation, then refreshes the group and leaves split mode.
        showDefaultLoading();

        if (selectedSplitItems.isEmpty()) {
            hideLoading();

            showToastRes(R.string.not_select_product);
            return;
        }

        // 如果分单的是整张单子，不分
        int productCounts = 0;
        // For example, receipts with 2 and 3 products give 5; selecting all 5 is refused with a
        // warning.
        for (HangReceipt hangReceipt : sameIdHangReceipts) {
            List<Product> products = hangReceipt.getProducts();
            productCounts += products.size();
        }

        if (productCounts == selectedSplitItems.size()) {
            hideLoading();

            showToast(getString(R.string.split_hang_warning));
            return;
        }


        // 重新生成一个挂单
        List<Product> products = new ArrayList<>();

        // 每张挂单被分出的商品
        Map<HangReceipt, List<Product>> splitMap = new HashMap<>();


        // Every position is resolved before any product is removed from a list, so the indices
        // stay valid; only the DAO rows are deleted inside this loop.
        for (int i = 0; i < selectedSplitItems.size(); i++) {
            int groupPosition = selectedSplitItems.get(i).groupPosition;
            int childPosition = selectedSplitItems.get(i).childPosition;

            HangReceipt hangReceipt = sameIdHangReceipts.get(groupPosition);
            Product product = hangReceipt.getProducts().get(childPosition);

            // A split item in a combined set clears the group markers of its whole batch.
            if (product.getGroupUid() > 0) {
                long groupBatchUid = product.getGroupBatchUId();
                // 把同一批次商品的组合标识去掉
                for (Product product1 : hangReceipt.getProducts()) {
                    if (groupBatchUid == product1.getGroupBatchUId()) {
                        product1.setGroupUid(0);
                        product1.setGroupBatchUId(0);
                    }
                }
            }


            products.add(product);

            List<Product> splitProducts = splitMap.get(hangReceipt);
            if (splitProducts == null) {
                splitProducts = new ArrayList<>();
                splitProducts.add(product);
                splitMap.put(hangReceipt, splitProducts);
            } else {
                splitProducts.add(product);
            }

            HangOrderItemDao.getInstance().deleteProduct(hangReceipt, product);
        }

        boolean isRestaurant = ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas);

        // A receipt whose every product was selected is removed whole; otherwise only the selected
        // products leave its list.
        for (HangReceipt key : splitMap.keySet()) {
            List<Product> productList = splitMap.get(key);
            // 如果这个挂单商品都选择了，删除这个挂单
            if (key.getProducts().size() == productList.size()) {

                if (isRestaurant) {
                    ManagerHangReceipt.removeReceiptFromTable(key, false, false);
                } else {
                    List<HangReceipt> hangReceipts = new ArrayList<>();
                    hangReceipts.add(key);
                    ManagerHangReceipt.removeHangReceipts(hangReceipts, false);
                }
            } else {
                // 如果部分商品被分出，需要更新
                for (Product product : productList) {
                    // 移除商品信息
                    key.getProducts().remove(product);
                }
            }
        }

        // The new receipt's discount is calculated on its own products with the current customer.
        CartCalculator cartCalculator = CartCalculator.forMode(1);
        DiscountCalculation discountCalculation = cartCalculator.calculateDiscount(products, sdkCustomer, false);
        ManagerHangReceipt.PromotionResult promotionResult = ManagerHangReceipt.calcPromotionResult(discountCalculation, products);

        // The session holds what the new receipt is saved from, on the same tables as the selected
        // receipt.
        SalesSession salesSession = new SalesSession();
        salesSession.discountResult = discountCalculation;
        salesSession.resultPlus = promotionResult.getProducts();
        salesSession.amount = promotionResult.getTotalAmount();
        salesSession.loginMember = sdkCustomer;
        salesSession.sdkRestaurantTables = selectedHangReceipt.getSdkRestaurantTables();

        if (isRestaurant) {

            if (!TextUtils.isEmpty(showName)) {
                salesSession.showName = showName;
            }

            // Restaurant receipts are saved with mark 0 on the same tables and count as the
            // selected receipt.
            ManagerHangReceipt.saveHangOrderLocally("0", salesSession, selectedHangReceipt.getCnt(), salesSession.sdkRestaurantTables);
        } else {
            // 非餐饮版，统计下同样的客户名的
            int idx = 1;
            for (HangReceipt hangReceipt : GlobalState.hangReceipts) {
                if (hangReceipt.getMarkNO().equalsIgnoreCase(showName)) {
                    idx++;
                } else {
                    if (hangReceipt.getMarkNO().startsWith(showName) && hangReceipt.getMarkNO().endsWith(")")) {
                        idx++;
                    }
                }
            }

            String markNo = showName;
            if (idx > 0) {
                markNo = showName + "(" + idx + ")";
            }

            ManagerHangReceipt.saveHangOrderLocally(markNo, salesSession, 0, null);
        }

        // Logs the split against the selected receipt with the moved products.
        OperateLogger.logSplitReceipt(selectedHangReceipt, products);

        // 恢复分单选项
        selectedSplitItems.clear();


        // 刷新结帐
        refreshReceiptView(selectedHangReceipt);

        // Leaving split mode brings the normal buttons back after the refresh started.
        setSplitMode(false);


        hideLoading();

        // 刷新挂单列表
        if (getActivity() instanceof HangGetActivity) {
            ((HangGetActivity) getActivity()).reloadReceipts();
        }

    }

    /**
     * onRemoveHang returns false when the fragment should clear its own view; onBeforeHangRemove
     * is called before a socket delete is queued.
     */
    public interface HangListener {
        boolean onRemoveHang(HangReceipt selectHangReceipt);

        void onBeforeHangRemove();
    }

    /**
     * A group and child position pair for the split selection. Only equals is overridden, so it
     * works with List.contains and remove.
     */
    static class ItemKey {
        int groupPosition;
        int childPosition;

        public ItemKey(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public boolean equals(Object obj) {
            ItemKey itemKey = (ItemKey) obj;
            return groupPosition == itemKey.groupPosition && childPosition == itemKey.childPosition;
        }
    }

    /**
     * Same set of buttons that refreshReceiptView disables for a null receipt.
     */
    private void disableActionButtons() {
        delBtn.setEnabled(false);
        printBtn.setEnabled(false);
        discount_btn.setEnabled(false);
        addBtn.setEnabled(false);
        checkoutBtn.setEnabled(false);
        splitBtn.setEnabled(false);
    }

    /**
     * 自动保存挂单
     */
    private void autoSaveHangOrder() {
        // Restaurant mode only, with managerCommFunction 0, takeout receipts enabled and an unpaid
        // receipt. It saves every receipt of the group and waits for replies under the
        // saveHangOrder tag.
        if ((AppSettings.managerCommFunction == 0 && AppSettings.enableTakeoutReceipt)
                && ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)
                && selectedHangReceipt != null
                && !isPaid(selectedHangReceipt)) {
            showDefaultLoading();
            List<HangReceipt> hangReceipts = GlobalState.sameIdMap.get(selectedHangReceipt.getSameId());
            for (HangReceipt hangReceipt : hangReceipts) {
                SelfHangOrderSync.saveHangOrder(hangReceipt, tag + "saveHangOrder");
            }
            addHandlerTag(tag + "saveHangOrder");
        }
    }

    /**
     * 处理保存挂单和核销优惠券的响应
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData event) {

        // Only replies whose tag this fragment registered are handled; other replies on the bus
        // are ignored.
        String respondTag = event.getTag();
        LogUtil2.printLong(" respondTag = " + respondTag);
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        LogUtil2.printLong("data.isSuccess() = " + event.isSuccess());
        hideLoading();

        // A saved order that already has a pay time marks the receipt paid, with the channel name
        // as payment info, and switches the amount line to the paid text.
        if (respondTag.equalsIgnoreCase(tag + "saveHangOrder")) {
            SelfHangOrderTemp selfHangOrderTemp = (SelfHangOrderTemp) event.getResult();
            if (selfHangOrderTemp != null && !TextUtils.isEmpty(selfHangOrderTemp.getPayTime())) {
                // 已经支付，则更新UI已结帐状态
                String paymentId = TicketUtil.getPaymentChannelName(selfHangOrderTemp.getPayMethodCode());
                LogUtil2.logWithTag("dev", "updateHangReceiptPaymentInfo == " + (ManagerHangReceipt.markReceiptPaid(selfHangOrderTemp.getUid(), paymentId)));

                selectedHangReceipt.setPaymentInfo(paymentId);
                selectedHangReceipt.setPayFlag(10);
                amountTv.setText(ViewUtils.getString(R.string.flow_in_has_pay) + ": " + Constants.currencySymbol + NumberUtil.formatAmount(GlobalState.checkoutContext.sellingData.amount));


            }
        } else if (respondTag.equalsIgnoreCase(tag + "use-coupon")) {
            // The first coupon has been handled, so it is removed; the next one is sent, or
            // checkout continues once none are left.
            if (GlobalState.checkoutContext.sellingData.promotionCoupons.size() > 0) {
                GlobalState.checkoutContext.sellingData.promotionCoupons.remove(0);
            }

            if (GlobalState.checkoutContext.sellingData.promotionCoupons.size() > 0) {
                // 如果还有优惠券，继续使用
                showDefaultLoading();
                CustomerApi.usePromotionCoupon(GlobalState.checkoutContext.sellingData.promotionCoupons.get(0), tag + "use-coupon");
            } else {
                // 优惠券核销完，进入结帐界面
                checkoutReceipt(false);
            }

        }
    }
}
