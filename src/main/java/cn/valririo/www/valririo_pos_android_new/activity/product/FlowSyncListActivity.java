/*
 * Lists the stock-flow sync records stored on the device, lets the cashier pick one, adjust the
 * actual and gift quantities of its product lines, print it, and confirm or refuse it with the
 * server. Selecting a row loads the lines into sdkProductCks and seeds the parallel lists
 * actualQuantities and actualGiftQuantities; ProductQtyAdapter edits those lists and updateSummary
 * totals them. Confirm and refuse both begin with queryFlowStatus. Its reply in onHttpRespond
 * either calls sendConfirm or adopts the decision the server already holds, and an accepted
 * confirmation may be followed by sendStockFlowIn. Replies arrive on the event bus and are matched
 * by the tags registered through addRequestTag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockFlow;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductCkDb;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.hardware.receipt.StockFlowPrintJob;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.StockFlowsInItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.ProductFlowEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowSyncListActivity extends BaseActivity {

    /**
     * The binder fills these fields during ButterKnife.bind in onCreate; ids missing from the
     * layout make that call fail.
     */
    @Bind(R.id.cnt_tv)
    TextView cntTv;
    @Bind(R.id.order_ls)
    ListView syncList;
    @Bind(R.id.sale_list_ll)
    LinearLayout saleListLl;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.all_qty_tv)
    TextView allQtyTv;
    @Bind(R.id.print_btn)
    Button printBtn;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.refuse_btn)
    Button refuseBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.remark_str_tv)
    TextView remarkStrTv;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.gift_qty_tv)
    TextView giftQtyTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;

    private SyncDao syncDao = SyncDao.getInstance();
    private ProductCkDb productCkDb = ProductCkDb.getInstance();

    /**
     * Stays null until the first row click; onClick and confirmSync check for null before using
     * it.
     */
    private SdkSync selectedSync;

    private SyncListAdapter syncListAdapter;

    /**
     * Regenerated on every new selection and sent as the uid parameter of sendStockFlowIn.
     */
    private long uid;
    private boolean directConfirm = true;
    /**
     * True when any line of the selected record has a gift quantity above zero; it decides whether
     * the gift column and the gift controls are shown.
     */
    private boolean hasGift = false;
    /**
     * 1 for confirm and 2 for refuse. confirmSync sets it, and both sendConfirm and the
     * sync-confirm reply read it, so it always holds the action of the latest request.
     */
    private int pendingAction = 0;
    private ProductQtyAdapter productQtyAdapter;

    /**
     * Taken from the first product line, and null when the record has no lines. A value of 0 makes
     * a confirmation carry an adjustment list. A value of 1 makes an accepted confirmation post a
     * stock-in for the differences. Any non-null value on an unsent record makes the rows
     * editable.
     */
    private Integer varianceConfirmation;
    /**
     * These three lists are aligned by index: entry i of each list belongs to product line i of
     * the selected record.
     */
    private List<SdkProductCK> sdkProductCks;
    private List<BigDecimal> actualQuantities;
    private List<BigDecimal> actualGiftQuantities;
    private List<SdkSync> syncs;
    private boolean showBuyPrice;
    /**
     * Created on first use and rebound to the tapped TextView afterwards, so the quantity and gift
     * cells share one popup.
     */
    private NumberKeyboardPopup numberKeyboard;
    /**
     * Created in queryFlowStatus and dismissed by the status and error replies; it is tagged
     * sync-confirm so that LoadingEvents with that tag refer to it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built on the first remark tap and reused after that.
     */
    private PopupWindow remarkPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind so that the views can be found.
        // registerBus lets the @Subscribe methods below receive replies and loading events.
        setContentView(R.layout.activity_flow_sync);
        ButterKnife.bind(this);
        registerBus();

        // This fixed authorization id decides whether buy prices and the price total are shown or
        // replaced by "***".
        showBuyPrice = GlobalState.checkCashierAuth(1376879633495704861L);
        remarkStrTv.setText(getString(R.string.remark) + ": ");
        // Loads the stored sync records with no selection arguments; syncs backs SyncListAdapter
        // and is indexed by list position.
        syncs = syncDao.query(null, null);
        syncListAdapter = new SyncListAdapter();
        syncList.setAdapter(syncListAdapter);
        syncList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-tapping the row that is already selected does nothing, so edits made to its
                // quantities survive.
                if (selectedSync == null || !selectedSync.equals(syncs.get(position))) {
                    selectedSync = syncs.get(position);
                    LogUtil2.printLong("selectSdkSync.json....." + selectedSync.getJson());
                    syncListAdapter.setSelectedPosition(position);
                    //展示单号
                    numberTv.setText(getString(R.string.order_num) + ": " + selectedSync.getDatetime());
                    remarkTv.setText(selectedSync.getRemarks());
                    // Records of sync type 12 label the quantity column with flow_in_qty_tv; every
                    // other type uses the plain quantity label.
                    if (selectedSync.getSyncTypeNumber() == 12) {
                        qtyTv.setText(R.string.flow_in_qty_tv);
                    } else {
                        qtyTv.setText(R.string.qty);
                    }

                    // Loads the product lines whose syncUid equals the uid of the selected record.
                    sdkProductCks = productCkDb.query("syncUid=?", new String[]{"" + selectedSync.getUid()});
                    if (sdkProductCks.size() > 0) {
                        varianceConfirmation = sdkProductCks.get(0).getVarianceConfirmation();
                    } else {
                        varianceConfirmation = null;
                    }

                    LogUtil2.printLong("varianceConfirmation = " + varianceConfirmation);

                    hasGift = false;
                    // The editable lists start from updateStock and giftQuantity. A line with
                    // updateStock 10 and giftQuantity 2 starts as 10 and 2, so confirming without
                    // edits finds no quantity difference.
                    actualQuantities = new ArrayList<>(sdkProductCks.size());
                    actualGiftQuantities = new ArrayList<>(sdkProductCks.size());
                    for (SdkProductCK checkStockOutItem : sdkProductCks) {
                        actualQuantities.add(checkStockOutItem.getUpdateStock());
                        actualGiftQuantities.add(checkStockOutItem.getGiftQuantity());
                        if (checkStockOutItem.getGiftQuantity().compareTo(BigDecimal.ZERO) > 0) {
                            hasGift = true;
                        }
                    }

                    giftQtyTv.setVisibility(hasGift ? View.VISIBLE : View.GONE);

                    // Needs sdkProductCks, the two lists and varianceConfirmation filled in first,
                    // because it reads all of them.
                    updateSummary();
                    updateButtonState(selectedSync);

                    // A fresh adapter over the newly loaded lines; its rows read selectedSync and
                    // hasGift to decide whether they are editable.
                    productQtyAdapter = new ProductQtyAdapter(sdkProductCks);
                    productLs.setAdapter(productQtyAdapter);

                    // A new id for each selected record, sent later with any stock-in request made
                    // for it.
                    uid = NumberUtil.generateUid();
                }
            }
        });

        if (syncs.size() > 0) {
            // Selects the first record on open; performItemClick with a null view still runs the
            // listener above for position 0.
            syncList.performItemClick(null, 0, 0);
        }
    }

    @OnClick({R.id.back_tv, R.id.remark_ll, R.id.print_btn, R.id.ok_btn, R.id.refuse_btn, R.id.help_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_tv:
                ViewUtils.showToast(this, R.string.help_hint);
                break;
            case R.id.remark_ll:
                // Without a selection a toast is shown; a selected record with a blank remark
                // opens nothing.
                if (selectedSync != null) {
                    if (!StringUtils.isBlank(selectedSync.getRemarks())) {
                        showRemarkPopup(selectedSync.getRemarks());
                    }
                } else {
                    showShortToastById(R.string.not_select_order);
                }
                break;
            case R.id.ok_btn:
                // Confirm passes action 1 and refuse passes action 2; confirmSync stores the value
                // in pendingAction.
                confirmSync(1);
                break;
            case R.id.refuse_btn:
                confirmSync(2);
                break;
            case R.id.print_btn:
                if (selectedSync != null) {
                    // Each line is deep-copied and given the current edited quantities, so the
                    // printout reflects unsaved edits while the loaded lines stay unchanged.
                    ArrayList<SdkProductCK> printSdkCks = new ArrayList<>(sdkProductCks.size());
                    for (int i = 0; i < sdkProductCks.size(); i++) {
                        SdkProductCK cProductCK = sdkProductCks.get(i).deepCopy();
                        cProductCK.setActualQuantity(actualQuantities.get(i));
                        cProductCK.setActualGiftQuantity(actualGiftQuantities.get(i));
                        printSdkCks.add(cProductCK);
                    }
                    StockFlowPrintJob stockFlowPrintJob = new StockFlowPrintJob(selectedSync, printSdkCks);
                    PrintService.getInstance().addJob(stockFlowPrintJob);
                } else {
                    showShortToastById(R.string.not_select_order);
                }
                break;
            case R.id.back_tv:
                // cancelAndFinish is inherited from BaseActivity.
                cancelAndFinish();
                break;
        }
    }

    private void showRemarkPopup(String remarks) {
        // The popup is built once. Its width is taken from remarkLl at that moment, and later
        // calls only replace the text.
        if (remarkPopup == null) {
            View contentView = View.inflate(this, R.layout.pop_show_remark, null);
            TextView remarkTv = (TextView) contentView.findViewById(R.id.remark_tv);
            View editDv = contentView.findViewById(R.id.edit_dv);
            Button editBtn = (Button) contentView.findViewById(R.id.edit_btn);
            // Hiding the edit divider and the edit button makes the popup read-only.
            editDv.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);

            remarkTv.setText(remarks);
            remarkPopup = new ActivityPopupWindow(this);
            int width = remarkLl.getWidth();
            remarkPopup.setWidth(width);
            remarkPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            remarkPopup.setContentView(contentView);
            // The one-pixel padding over the divider-colored background shows as a thin border
            // around the content.
            contentView.setPadding(1, 1, 1, 1);
            remarkPopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
            remarkPopup.setOutsideTouchable(true);
        } else {
            View contentView = remarkPopup.getContentView();
            TextView remarkTv = (TextView) contentView.findViewById(R.id.remark_tv);
            remarkTv.setText(remarks);
        }

        // Anchors the popup under remarkLl and shifts it 45 pixels upward so that it overlaps the
        // remark row.
        remarkPopup.showAsDropDown(remarkLl, 0, -45);
    }

    /**
     * A refusal needs a remark. The remark is written onto the selected order before the status
     * query; confirmed = 2 only after the server accepts.
     */
    private void showRefuseRemarkDialog() {
        // The dialog opens with an empty remark. The status query is only sent from
        // onRemarkConfirmed.
        PopupSyncFlowRefuseRemark popupSyncFlowRefuseRemark = PopupSyncFlowRefuseRemark.newInstance("");
        popupSyncFlowRefuseRemark.setResultCallback(new PopupSyncFlowRefuseRemark.OnRemarkConfirmedListener() {
            @Override
            public void onRemarkConfirmed(String remark) {
                selectedSync.setRemarks(remark);
                queryFlowStatus(selectedSync);
            }
        });
        addFragment(popupSyncFlowRefuseRemark);
    }

    private void updateButtonState(SdkSync sdkSync) {
        // Any non-zero confirmed value (confirmed, refused or otherwise decided) disables both
        // actions; only 0 leaves them enabled.
        if (sdkSync.getConfirmed() != 0) {
            refuseBtn.setEnabled(false);
            okBtn.setEnabled(false);
        } else {
            refuseBtn.setEnabled(true);
            okBtn.setEnabled(true);
        }
    }

    /**
     * Acts only on a selected record whose confirmed value is still 0, and shows a toast in every
     * other case.
     */
    private void confirmSync(final int action) {
        if (selectedSync != null) {
            // Stored before the auth branch, so both the direct path and the path after
            // verification use the same action.
            pendingAction = action;
            if (selectedSync.getConfirmed() == 0) {
                //需要验证权限的情况
                if (selectedSync.getSyncTypeNumber() == 12 && !GlobalState.cashierData.getLoginCashier().hasAuth(1356752396878970742L)) {
                    directConfirm = false;
                    // Records of type 12 need the login cashier to hold this fixed authorization
                    // id; otherwise a dialog asks for a cashier who does. onVerified resumes the
                    // same action, and onCancel sends nothing.
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1356752396878970742L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier verifyCashier) {
                            if (action == 1) {
                                queryFlowStatus(selectedSync);
                            } else if (action == 2) {
                                showRefuseRemarkDialog();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // do nothing
                        }
                    });
                    cashierAuthDialog.showInActivity(this);
                    // Returning here keeps the unauthorized path from falling through to the
                    // direct request below.
                    return;
                }
                if (action == 1) {
                    queryFlowStatus(selectedSync);
                } else if (action == 2) {
                    showRefuseRemarkDialog();
                }

            } else {
                showShortToastById(R.string.order_already_done);
            }
        } else {
            showShortToastById(R.string.not_select_order);
        }
    }

    /**
     * Builds the footer from three numbers: lines with a non-zero quantity, the total quantity,
     * and the buy-price total. For example, quantities 2, 0 and 3 with buy prices 1.5, 9 and 4
     * give 2 lines, a total of 5, and 2×1.5 + 3×4 = 15.
     */
    private void updateSummary() {
        BigDecimal all = BigDecimal.ZERO;
        BigDecimal priceAll = BigDecimal.ZERO;
        int unchangeCnt = 0;
        int size = sdkProductCks.size();

        // On an unsent record with a variance setting, the totals come from the edited list, so
        // every +/- or keyboard change updates the footer.
        if (selectedSync.getHasSent() == 0 && varianceConfirmation != null) {
            for (int i = 0; i < actualQuantities.size(); i++) {
                BigDecimal qty = actualQuantities.get(i);
                all = all.add(qty);
                if (qty.compareTo(BigDecimal.ZERO) == 0) {
                    unchangeCnt++;
                } else {
                    priceAll = priceAll.add(sdkProductCks.get(i).getSdkProduct().getBuyPrice().multiply(qty));
                }
            }
        } else {
            // On a sent record that was not refused, the totals come from the actual quantities
            // stored on the lines when the confirmation succeeded.
            if (varianceConfirmation != null && selectedSync.getConfirmed() != 2) {
                for (SdkProductCK stockOutItem : sdkProductCks) {
                    all = all.add(stockOutItem.getActualQuantity());
                    if (stockOutItem.getActualQuantity().compareTo(BigDecimal.ZERO) == 0) {
                        unchangeCnt++;
                    } else {
                        priceAll = priceAll.add(stockOutItem.getSdkProduct().getBuyPrice().multiply(stockOutItem.getActualQuantity()));
                    }
                }
            } else {
                // Otherwise only the quantity total is summed. unchangeCnt stays 0 and priceAll
                // stays zero, so the line count equals size.
                for (BigDecimal qty : actualQuantities) {
                    all = all.add(qty);
                }
            }
        }

        // The price slot receives either the currency symbol plus the formatted total or "***",
        // depending on showBuyPrice.
        allQtyTv.setText(getString(R.string.product_flow_all_qty_with_buy_price_tv, "" + (size - unchangeCnt), "" + all, showBuyPrice ? (Constants.currencySymbol + NumberUtil.formatNumber(priceAll)) : "***"));
    }

    private void sendConfirm(SdkSync needConfirmSdkSync) {
        //向服务器发送确认或拒绝
        try {
            // The clone carries the request, so clearing json and setting confirmed leave
            // selectedSync unchanged until the server accepts. If cloning fails, the loading
            // dialog is dismissed and no request is sent.
            SdkSync syncCopy = needConfirmSdkSync.clone();
            syncCopy.setJson(null);
            syncCopy.setConfirmed(pendingAction);//同意or拒绝
            String url = ApiUrlConfig.buildApiUrl("auth/pad/sync/update/confirmed/");
            // The params start as a copy of ApiUrlConfig.extras, so the entries added below stay
            // in this request only.
            Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
            List<StockAdjustItem> stockAdjustItems = new ArrayList<>(sdkProductCks.size());
            params.put("sdkSync", syncCopy);

            //是否需要发送调整出库请求
            if (varianceConfirmation != null && varianceConfirmation == 0 && pendingAction == 1) {
                //判断调整数量和库存是否相同，不同的话就放入调整出库的list
                for (int i = 0; i < sdkProductCks.size(); i++) {
                    // A line becomes an adjustment item when its edited quantity differs from
                    // updateStock. For example, updateStock 10 edited to 8 gives {productUid,
                    // actualQuantity 8}.
                    SdkProductCK checkStockOutItem = sdkProductCks.get(i);
                    StockAdjustItem stockAdjustItem = new StockAdjustItem();
                    boolean needAdjustQty = false;
                    boolean needAdjustGift = false;
                    if (checkStockOutItem.getUpdateStock().compareTo(actualQuantities.get(i)) != 0) {
                        stockAdjustItem.setProductUid(checkStockOutItem.getSdkProduct().getUid());
                        stockAdjustItem.setActualQuantity(actualQuantities.get(i));
                        needAdjustQty = true;
                    }

                    //需满足商品有赠送
                    if (actualGiftQuantities.get(i) != null && hasGiftQuantity(checkStockOutItem)) {
                        // Every line whose product has a gift quantity above zero carries its
                        // edited gift amount, even when that amount is unchanged.
                        stockAdjustItem.setActualGiftQuantity(actualGiftQuantities.get(i));
                        needAdjustGift = true;
                        // When only the gift part applies, uid and quantity are still filled in,
                        // using updateStock. For example, updateStock 10, edited 10, gift 2 edited
                        // to 1 gives {uid, 10, 1}.
                        if (checkStockOutItem.getUpdateStock().compareTo(actualQuantities.get(i)) == 0) {
                            stockAdjustItem.setProductUid(checkStockOutItem.getSdkProduct().getUid());
                            stockAdjustItem.setActualQuantity(checkStockOutItem.getUpdateStock());
                        }
                    }
                    if (needAdjustQty || needAdjustGift) {
                        stockAdjustItems.add(stockAdjustItem);
                    }
                }

                // The list is sent only for a confirmation with varianceConfirmation 0; every
                // other request omits the key entirely.
                params.put("sdkStockFlowVariances", stockAdjustItems);//调整出库列表
            }

            // The reply is recognized in onHttpRespond by tag.contains("sync-confirm").
            String tag = this.tag + "sync-confirm";
            ApiRequest useAuthRequest = new ApiRequest(url, params, null, tag);
            PosApplication.getRequestQueue().add(useAuthRequest);
            addRequestTag(tag);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * Provides one row per product line. Taps on a row write into the activity's quantity lists by
     * position and refresh the summary.
     */
    class ProductQtyAdapter extends BaseAdapter {

        //三种类型：减少（-1），手动输入（0），增加（1）
        final int TYPE_SUBTRACT = -1;
        /**
         * These values are stored as view tags so that one listener can tell the minus, input and
         * plus controls apart.
         */
        final int TYPE_INPUT = 0;
        final int TYPE_ADD = 1;

        private List<SdkProductCK> products;
        /**
         * Set after a +/- tap so that the next getView for that row rewrites its texts, which bind
         * would otherwise skip.
         */
        private int lastChangedPosition = -1;

        public ProductQtyAdapter(List<SdkProductCK> products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_request_item, null);
            }

            ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductViewHolder(convertView);
            }

            // The row is rebound only when the reused view showed a different position. A row at
            // the same position keeps its listeners and text, which is why lastChangedPosition
            // exists.
            if (position != holder.position) {

                holder.bind(position);
                convertView.setTag(holder);

            }

            // After a plus tap on row 2, lastChangedPosition is 2, so notifyDataSetChanged leads
            // here, writes the new values, and resets the field to -1.
            if (lastChangedPosition == position) {
                holder.qtyTv.setText(NumberUtil.formatNumber(actualQuantities.get(position)));
                holder.giftQtyTv.setText(NumberUtil.formatNumber(actualGiftQuantities.get(position)));
                lastChangedPosition = -1;
            }

            return convertView;
        }

        View.OnClickListener qtyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A view without a position tag or a type tag is ignored.
                final Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }
                final Integer typeInteger = (Integer) v.getTag(R.id.tag_type);
                if (typeInteger == null) {
                    return;
                }
                final int type = typeInteger.intValue();

                if (type == TYPE_INPUT) {

                    // The keyboard edits the tapped TextView directly; the typed text is read back
                    // when it closes.
                    if (numberKeyboard == null) {
                        numberKeyboard = new NumberKeyboardPopup((TextView) v);
                        numberKeyboard.setInputType(0);
                    } else {
                        numberKeyboard.bindInputView((TextView) v);
                    }

                    // The dismiss listener is replaced on every tap, so it writes to the position
                    // of the row that opened the keyboard.
                    numberKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            TextView tv = (TextView) v;
                            String qtyStr = tv.getText().toString();
                            LogUtil2.printLong("keyboard position = " + position);
                            LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                            // A blank entry becomes 0 in both the text and the list. Any other
                            // text is parsed and stored with no upper limit, and no
                            // notifyDataSetChanged is needed because the cell already shows the
                            // typed text.
                            if (!StringUtils.isBlank(qtyStr)) {
                                BigDecimal qty = NumberUtil.parseDecimal(qtyStr);

                                actualQuantities.set(position, qty);
                            } else {
                                tv.setText("0");
                                actualQuantities.set(position, BigDecimal.ZERO);
                            }

                            updateSummary();
                        }
                    });
                    numberKeyboard.show();
                } else {
                    BigDecimal value = actualQuantities.get(position);

                    // Minus stops at zero, so 0 stays 0 and 1 becomes 0. Plus has no cap.
                    if (type == TYPE_SUBTRACT) {
                        if (value.compareTo(BigDecimal.ZERO) > 0) {
                            value = value.subtract(BigDecimal.ONE);
                        }
                    } else if (type == TYPE_ADD) {
                        value = value.add(BigDecimal.ONE);
                    }

                    // Writing the list first and then setting lastChangedPosition lets the
                    // following notifyDataSetChanged show the new value.
                    actualQuantities.set(position, value);
                    LogUtil2.printLong("ProduceAdapter position = " + position + ", qty = " + value);

                    lastChangedPosition = position;
                    notifyDataSetChanged();
                    updateSummary();
                }
            }
        };

        /**
         * Works like qtyClickListener, except that the gift amount is capped at the line's
         * giftQuantity.
         */
        View.OnClickListener giftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }
                final Integer typeInteger = (Integer) v.getTag(R.id.tag_type);
                if (typeInteger == null) {
                    return;
                }
                final int type = typeInteger.intValue();

                if (type == TYPE_INPUT) {//手动输入

                    if (numberKeyboard == null) {
                        numberKeyboard = new NumberKeyboardPopup((TextView) v);
                        numberKeyboard.setInputType(0);
                    } else {
                        numberKeyboard.bindInputView((TextView) v);
                    }

                    numberKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            TextView tv = (TextView) v;
                            String qtyStr = tv.getText().toString();
                            LogUtil2.printLong("keyboard position = " + position);
                            LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                            if (!StringUtils.isBlank(qtyStr)) {
                                BigDecimal qty = NumberUtil.parseDecimal(qtyStr);

                                BigDecimal maxGift = products.get(position).getGiftQuantity();

                                // Typed values above the line's gift quantity are clamped. With a
                                // maximum of 3, typing 5 shows a toast, sets the text to 3 and
                                // stores 3.
                                if (qty.compareTo(maxGift) <= 0) {
                                    actualGiftQuantities.set(position, qty);
                                } else {
                                    showShortToastText(getString(R.string.max_gift_qty, NumberUtil.formatNumber(maxGift)));
                                    tv.setText(NumberUtil.formatNumber(maxGift));
                                    actualGiftQuantities.set(position, maxGift);
                                }
                            } else {
                                tv.setText("0");
                                actualGiftQuantities.set(position, BigDecimal.ZERO);
                            }

                            updateSummary();
                        }
                    });
                    numberKeyboard.show();
                    // The input path ends here, because the +/- logic below must not run after the
                    // keyboard opens.
                    return;
                }

                BigDecimal giftQty = actualGiftQuantities.get(position);
                if (type == TYPE_SUBTRACT) {
                    if (giftQty.compareTo(BigDecimal.ZERO) > 0) {
                        giftQty = giftQty.subtract(BigDecimal.ONE);
                    }
                } else if (type == TYPE_ADD) {
                    BigDecimal giftQuantity = products.get(position).getGiftQuantity();
                    // Plus only adds while below the maximum; at the maximum it shows a toast and
                    // stores the value unchanged.
                    if (giftQty.compareTo(giftQuantity) < 0) {
                        giftQty = giftQty.add(BigDecimal.ONE);
                    } else {
                        showShortToastText(getString(R.string.max_gift_qty, NumberUtil.formatNumber(giftQuantity)));
                    }
                }

                actualGiftQuantities.set(position, giftQty);

                lastChangedPosition = position;
                notifyDataSetChanged();
                updateSummary();
            }
        };

        /**
         * Caches the row's views. position stays -1 until the first bind, so a new holder is
         * always bound.
         */
        class ProductViewHolder {
            TextView nameTv;

            LinearLayout qtyLl;
            View divider1;
            TextView qtyTv;
            View divider2;
            TextView unitTv;
            LinearLayout giftBgLl;
            LinearLayout giftLl;

            ImageButton subtractBtn;
            ImageButton addBtn;
            ImageButton giftSubtractBtn;
            TextView giftQtyTv;
            ImageButton giftAddBtn;
            View giftView;
            TextView buyPriceTv;
            View giftDivider1;
            View giftDivider2;

            ProductViewHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);

                qtyLl = (LinearLayout) convertView.findViewById(R.id.qty_ll);
                subtractBtn = (ImageButton) convertView.findViewById(R.id.subtract_ib);
                divider1 = convertView.findViewById(R.id.dv1);
                addBtn = (ImageButton) convertView.findViewById(R.id.add_ib);
                qtyTv = (TextView) convertView.findViewById(R.id.qty_tv);
                divider2 = convertView.findViewById(R.id.dv2);
                unitTv = (TextView) convertView.findViewById(R.id.text_tv);

                giftBgLl = (LinearLayout) convertView.findViewById(R.id.gift_bg_ll);

                giftLl = (LinearLayout) convertView.findViewById(R.id.giftty_ll);
                giftSubtractBtn = (ImageButton) convertView.findViewById(R.id.giftSubtract_ib);
                giftDivider1 = convertView.findViewById(R.id.giftDv1);
                giftQtyTv = (TextView) convertView.findViewById(R.id.giftQty_tv);
                giftDivider2 = convertView.findViewById(R.id.giftDv2);
                giftAddBtn = (ImageButton) convertView.findViewById(R.id.giftAdd_ib);
                giftView = convertView.findViewById(R.id.gift_view);

                buyPriceTv = (TextView) convertView.findViewById(R.id.buy_price_tv);
            }

            int position = -1;

            /**
             * Sets the tags and listeners that the click listeners read. It must run whenever the
             * row shows a different position.
             */
            void bind(int position) {
                SdkProductCK sdkProductCK = products.get(position);
                nameTv.setText(sdkProductCK.getSdkProduct().getName());

                subtractBtn.setTag(R.id.tag_position, position);
                subtractBtn.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractBtn.setOnClickListener(qtyClickListener);

                addBtn.setTag(R.id.tag_position, position);
                addBtn.setTag(R.id.tag_type, TYPE_ADD);
                addBtn.setOnClickListener(qtyClickListener);

                qtyTv.setTag(R.id.tag_position, position);
                qtyTv.setTag(R.id.tag_type, TYPE_INPUT);
                qtyTv.setOnClickListener(qtyClickListener);

                String unitName = sdkProductCK.getUpdateUnitName();
                if (!StringUtils.isBlank(unitName)) {
                    unitTv.setText(unitName);
                } else {
                    unitTv.setText("");
                }

                // The gift column is shown for every row when any line of the record has a gift
                // quantity above zero.
                giftLl.setVisibility(hasGift ? View.VISIBLE : View.GONE);

                // Rows are editable only while the record is unsent and has a variance setting;
                // the same test picks the summary mode in updateSummary.
                if (selectedSync.getHasSent() == 0 && varianceConfirmation != null) {
                    qtyLl.setEnabled(true);
                    giftBgLl.setEnabled(true);

                    subtractBtn.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);

                    // The length filter also limits text set by code, so the editable quantity
                    // shows at most three characters.
                    qtyTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});//限制3位字符串
                    qtyTv.setText(actualQuantities.get(position) + "");
                    qtyTv.setEnabled(true);
                    divider2.setVisibility(View.VISIBLE);
                    addBtn.setVisibility(View.VISIBLE);

                    // The gift controls are wired only when the record has gifts, so otherwise the
                    // hidden gift cells get no listeners.
                    if (hasGift) {
                        giftView.setVisibility(View.VISIBLE);
                        giftSubtractBtn.setTag(R.id.tag_position, position);
                        giftSubtractBtn.setTag(R.id.tag_type, TYPE_SUBTRACT);
                        giftSubtractBtn.setOnClickListener(giftClickListener);

                        giftAddBtn.setTag(R.id.tag_position, position);
                        giftAddBtn.setTag(R.id.tag_type, TYPE_ADD);
                        giftAddBtn.setOnClickListener(giftClickListener);

                        giftQtyTv.setTag(R.id.tag_position, position);
                        giftQtyTv.setTag(R.id.tag_type, TYPE_INPUT);
                        giftQtyTv.setOnClickListener(giftClickListener);

                        giftSubtractBtn.setVisibility(View.VISIBLE);
                        giftDivider1.setVisibility(View.VISIBLE);
                        giftDivider2.setVisibility(View.VISIBLE);
                        giftAddBtn.setVisibility(View.VISIBLE);

                        giftQtyTv.setText(actualGiftQuantities.get(position) + "");
                    }
                } else {
                    // Read-only mode hides the +/- controls and disables both cells; the wider
                    // six-character filter allows the "actual/expected" text.
                    qtyLl.setEnabled(false);
                    giftBgLl.setEnabled(false);

                    subtractBtn.setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);

                    qtyTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});//限制6位字符串
                    qtyTv.setEnabled(false);
                    divider2.setVisibility(View.GONE);
                    addBtn.setVisibility(View.GONE);

                    giftSubtractBtn.setVisibility(View.GONE);
                    giftQtyTv.setEnabled(false);
                    giftDivider1.setVisibility(View.GONE);
                    giftDivider2.setVisibility(View.GONE);
                    giftAddBtn.setVisibility(View.GONE);

                    if (hasGift) {
                        giftView.setVisibility(View.VISIBLE);
                    }

                    // Shows actual over expected, such as "8/10" and "1/2". A refused record, or
                    // one without a variance setting, shows the plain list values instead.
                    if (varianceConfirmation != null && selectedSync.getConfirmed() != 2) {
                        qtyTv.setText(NumberUtil.formatNumber(sdkProductCK.getActualQuantity())
                                + "/" + NumberUtil.formatNumber(sdkProductCK.getUpdateStock()));

                        giftQtyTv.setText(NumberUtil.formatNumber(sdkProductCK.getActualGiftQuantity())
                                + "/" + NumberUtil.formatNumber(sdkProductCK.getGiftQuantity()));
                    } else {
                        qtyTv.setText(actualQuantities.get(position) + "");
                        giftQtyTv.setText(actualGiftQuantities.get(position) + "");
                    }
                }

                if (showBuyPrice) {
                    // The price stays hidden as "***" unless showBuyPrice allowed it in onCreate.
                    buyPriceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(sdkProductCK.getSdkProduct().getBuyPrice()));
                } else {
                    buyPriceTv.setText("***");
                }

                // Recorded last, so getView can skip rebinding this holder for the same position.
                this.position = position;
            }
        }

    }

    /**
     * Shows one row per record in syncs, with a state badge and a highlight on the selected row.
     */
    class SyncListAdapter extends BaseAdapter {

        public void setSelectedPosition(int selectedPosition) {
            // Redraws only when the selection actually changes.
            if (this.selectedPosition != selectedPosition) {
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        }

        /**
         * Defaults to 0, which matches the automatic click on the first row in onCreate.
         */
        private int selectedPosition;

        @Override
        public int getCount() {
            return syncs.size();
        }

        @Override
        public Object getItem(int position) {
            return syncs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_sync, null);
            }

            SyncViewHolder holder = (SyncViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new SyncViewHolder(convertView);
            }

            SdkSync sdkSync = syncs.get(position);
            // Rebinds only when the holder shows a different record by SdkSync.equals; the state
            // badge and the highlight below are refreshed on every call.
            if (holder.sdkSync == null || !holder.sdkSync.equals(sdkSync)) {
                holder.bind(sdkSync);
                convertView.setTag(holder);
            }

            // For a sent record, confirmed 1 shows the confirm badge and 2 shows the reject badge.
            // An unsent record shows the new badge. Any other sent value leaves the badge text as
            // it was.
            if (sdkSync.getHasSent() == 1) {
                if (sdkSync.getConfirmed() == 1) {
                    holder.stateTv.setText(R.string.state_confirm);
                    holder.stateTv.setBackgroundResource(R.drawable.sync_state_red_bg);
                } else if (sdkSync.getConfirmed() == 2) {
                    holder.stateTv.setText(R.string.state_reject);
                    holder.stateTv.setBackgroundResource(R.drawable.sync_state_green_bg);
                }
            } else {
                holder.stateTv.setText(R.string.state_new);
                holder.stateTv.setBackgroundResource(R.drawable.sync_state_blue_bg);
            }

            // The activated state marks the selected row; presumably the row background reacts to
            // it.
            if (selectedPosition == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class SyncViewHolder {
            TextView dateTv;
            TextView timeTv;
            TextView remarkTv;
            TextView stateTv;

            SyncViewHolder(View convertView) {
                dateTv = (TextView) convertView.findViewById(R.id.date_tv);
                timeTv = (TextView) convertView.findViewById(R.id.time_tv);
                remarkTv = (TextView) convertView.findViewById(R.id.remark_tv);
                stateTv = (TextView) convertView.findViewById(R.id.state_tv);
            }

            SdkSync sdkSync;

            void bind(SdkSync sdkSync) {
                // Requires non-null from and to users and a datetime with a space between the date
                // and the time, because datetimeStrs[1] is read on every path.
                String fromSdkUserCompany = sdkSync.getFromSdkUser().getCompany();
                String toSdkUserCompany = sdkSync.getToSdkUser().getCompany();

                String[] datetimeStrs = sdkSync.getDatetime().split(" ");

                LogUtil2.printLong("fromSdkUser = " + JsonUtil.getInstance().toJson(sdkSync.getFromSdkUser()));
                LogUtil2.printLong("toSdkUser = " + JsonUtil.getInstance().toJson(sdkSync.getToSdkUser()));

                // With both companies set, the label depends on the record: the same from and to
                // user gives the flow-in label with the date, type 12 adds the flow-in label with
                // the sender's company, and any other type gets the flow-out label followed by
                // fromSdkUserCompany.
                if (!StringUtils.isBlank(fromSdkUserCompany) && !StringUtils.isBlank(toSdkUserCompany)) {
                    if (sdkSync.getFromSdkUser().equals(sdkSync.getToSdkUser())) {
                        dateTv.setText(getString(R.string.flow_in_receipt) + ": " + datetimeStrs[0]);
                        timeTv.setText(datetimeStrs[1]);
                    } else if (sdkSync.getSyncTypeNumber() == 12) {
                        dateTv.setText(getString(R.string.flow_in_receipt) + "  " + ViewUtils.getString(R.string.flow_from) + fromSdkUserCompany + "\n" + datetimeStrs[0]);
                        timeTv.setText(datetimeStrs[1]);
                    } else {
                        dateTv.setText(getString(R.string.flow_out_receipt) + "  " + ViewUtils.getString(R.string.flow_send_to) + fromSdkUserCompany + "\n" + datetimeStrs[0]);
                        timeTv.setText(datetimeStrs[1]);
                    }
                } else {
                    dateTv.setText(datetimeStrs[0]);
                    timeTv.setText(datetimeStrs[1]);
                }

                String remark = sdkSync.getRemarks();

                // A blank remark hides the remark line, so short records keep a compact row.
                if (StringUtils.isBlank(remark)) {
                    remarkTv.setVisibility(View.GONE);
                } else {
                    remarkTv.setText(getString(R.string.remark) + ": " + remark);
                    remarkTv.setVisibility(View.VISIBLE);
                }

                this.sdkSync = sdkSync;
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Replies whose tag this activity never registered are ignored, so requests made by other
        // screens do not reach the logic below.
        if (!requestTags.contains(tag)) {
            return;
        }

        dismissLoading();
        if (respondData.isSuccess()) {
            // A successful confirm or refuse is now applied locally, using pendingAction from the
            // request.
            if (tag.contains("sync-confirm")) {
                selectedSync.setConfirmed(pendingAction);
                if (selectedSync.getConfirmed() == 1) {
                    // Only a confirmation writes the edited quantities into the lines and saves
                    // them; read-only rows and updateSummary then read these stored actual values.
                    for (int i = 0; i < sdkProductCks.size(); i++) {
                        SdkProductCK cpk = sdkProductCks.get(i);
                        cpk.setActualQuantity(actualQuantities.get(i));
                        cpk.setActualGiftQuantity(actualGiftQuantities.get(i));
                        productCkDb.update(cpk);
                    }
                }
                // Marking the record as sent makes a fresh adapter bind the rows in read-only mode
                // and switches the list badge.
                selectedSync.setHasSent(1);
                syncDao.update(selectedSync);
                updateButtonState(selectedSync);
                syncListAdapter.notifyDataSetChanged();
                productQtyAdapter = new ProductQtyAdapter(sdkProductCks);
                productLs.setAdapter(productQtyAdapter);

                String msg = ViewUtils.getString(pendingAction == 1 ? R.string.confirm_ok : R.string.reject_ok);

                // For a confirmation with varianceConfirmation 1, each changed line becomes a
                // stock-in item for the difference. For example, updateStock 10 with actual 8
                // gives productQty 2. A missing supplier sends uid 0 and a null name.
                if (pendingAction == 1 && varianceConfirmation != null && varianceConfirmation == 1) {
                    List<StockFlowsInItem> stockFlowsInItems = new ArrayList<>();

                    for (int i = 0; i < sdkProductCks.size(); i++) {
                        SdkProductCK checkStockOutItem = sdkProductCks.get(i);
                        if (checkStockOutItem.getUpdateStock().compareTo(actualQuantities.get(i)) != 0) {
                            SdkProduct pro = checkStockOutItem.getSdkProduct();
                            SdkSupplier supplier = pro.getSdkSupplier();
                            BigDecimal productQty = checkStockOutItem.getUpdateStock().subtract(actualQuantities.get(i));
                            StockFlowsInItem stockFlowsInItem = new StockFlowsInItem(pro.getUid(), pro.getName(), pro.getSdkCategory().getUid(), productQty, checkStockOutItem.getSdkProduct().getBuyPrice(),
                                    supplier == null ? 0 : supplier.getUid(), supplier == null ? null : supplier.getName(), pro.getBarcode(), pro.getSellPrice());
                            stockFlowsInItems.add(stockFlowsInItem);
                        }
                    }

                    // With no differences, the success event is posted at once; otherwise
                    // completion waits for the flow-out reply.
                    if (stockFlowsInItems.size() == 0) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(LoadingEvent.STATUS_SUCCESS);
                        loadingEvent.setMsg(msg);
                        BusProvider.getInstance().post(loadingEvent);
                    } else {
                        // The receiving party for the stock-in is built from the record's
                        // fromSdkUser fields.
                        SdkUser sdkUser = selectedSync.getFromSdkUser();

                        SyncUser syncUser = new SyncUser();
                        syncUser.setAccount(sdkUser.getAccount());
                        syncUser.setTel(sdkUser.getTel());
                        syncUser.setAddress(sdkUser.getAddress());
                        syncUser.setCompany(sdkUser.getCompany());
                        syncUser.setEmail(sdkUser.getEmail());
                        syncUser.setIndustry(sdkUser.getIndustry());

                        //入库
                        sendStockFlowIn(null, true, stockFlowsInItems, syncUser);
                    }
                } else {
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(LoadingEvent.STATUS_SUCCESS);
                    loadingEvent.setMsg(msg);
                    BusProvider.getInstance().post(loadingEvent);
                }
            } else if (tag.equals(this.tag + "flow-out")) {
                // The stock-in reply reports success under the sync-confirm tag, the same tag the
                // loading dialog was created with.
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(this.tag + "sync-confirm");

                loadingEvent.setStatus(LoadingEvent.STATUS_SUCCESS);
                loadingEvent.setMsg(ViewUtils.getString(R.string.flow_operate_success));

                BusProvider.getInstance().post(loadingEvent);
            } else if (tag.equals(this.tag + "getFlowStatus")) {
                SyncStockFlow syncStockFlow = (SyncStockFlow) respondData.getResult();
                if (syncStockFlow != null) {
                    Integer confirmed = syncStockFlow.getConfirmed();

                    // A null or 0 confirmed value means the server has no decision yet, so the
                    // cashier's action is sent. The method returns before loadingDialog is
                    // dismissed here.
                    if (confirmed == null) {
                        sendConfirm(selectedSync);
                        return;
                    } else if (confirmed == 0) {
                        sendConfirm(selectedSync);
                        return;
                    } else {
                        // When the server already holds a decision, that decision is adopted
                        // without sending the local one. Server value 3 is stored locally as 2,
                        // with its own message.
                        loadingDialog.dismissAllowingStateLoss();
                        String msg = null;
                        switch (confirmed) {
                            case 1:
                                msg = getString(R.string.stock_sync_ok);
                                selectedSync.setConfirmed(1);
                                break;
                            case 2:
                                msg = getString(R.string.stock_sync_refuse);
                                selectedSync.setConfirmed(2);
                                break;
                            case 3:
                                msg = getString(R.string.stock_sync_accept_refuse);
                                selectedSync.setConfirmed(2);
                                break;
                        }
                        selectedSync.setHasSent(1);
                        updateButtonState(selectedSync);
                        syncDao.update(selectedSync);
                        // The dialog is shown only while the activity is active; otherwise a toast
                        // carries the message.
                        if (active) {
                            syncListAdapter.notifyDataSetChanged();
                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessage(msg);
                            warningDialogFragment.setSingleButton(true);
                            warningDialogFragment.showInActivity(this);
                        } else {
                            showShortToastText(msg);
                        }

                        ProductFlowEvent productFlowEvent = new ProductFlowEvent();
                        // A ProductFlowEvent of type 2 goes out on the bus once the record state
                        // has been adopted.
                        productFlowEvent.setType(2);
                        BusProvider.getInstance().post(productFlowEvent);
                    }
                } else {
                    // On the refuse path, the remark set before the query is already on
                    // selectedSync and is saved here when active.
                    loadingDialog.dismissAllowingStateLoss();
                    if (active) {
                        syncDao.update(selectedSync);
                        syncListAdapter.notifyDataSetChanged();
                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.http_error_flow);
                        warningDialogFragment.setSingleButton(true);
                        warningDialogFragment.showInActivity(this);
                    } else {
                        showShortToastById(R.string.http_error_flow);
                    }
                }
            }
        } else if (respondData.getVolleyError() != null) {
            // A network-level failure dismisses the loading dialog and shows either the network
            // warning dialog or a toast.
            loadingDialog.dismissAllowingStateLoss();
            if (active) {
                NetWarningDialog.newInstance().showInActivity(this);
            } else {
                showShortToastById(R.string.net_error_warning);
            }
        } else {
            // Every other failure posts the server's error messages as a failed LoadingEvent under
            // the sync-confirm tag.
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(this.tag + "sync-confirm");

            loadingEvent.setStatus(LoadingEvent.STATUS_FAIL);
            loadingEvent.setMsg(respondData.getAllErrorMessage());
            BusProvider.getInstance().post(loadingEvent);
        }
    }

    private boolean hasGiftQuantity(SdkProductCK proCk) {
        // Null-safe: a null or zero gift quantity gives false, while 2 gives true.
        return proCk.getGiftQuantity() != null && proCk.getGiftQuantity().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Posts a stock-in request for the differing quantities. paid is null on the only path shown,
     * the cashier is the one logged in, and uid is the id generated when the record was selected.
     */
    private void sendStockFlowIn(BigDecimal paid, boolean confirmationRequired, List<StockFlowsInItem> stockFlowsInItems, SyncUser syncUser) {
        String url = ApiUrlConfig.buildApiUrl("auth/pad/stockflows/in/");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("paid", paid);
        params.put("confirmationRequired", confirmationRequired);
        params.put("stockFlowsInItems", stockFlowsInItems);
        params.put("toSdkUser", syncUser);
        params.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        params.put("uid", uid);

        // The reply is matched in onHttpRespond with equals on this exact tag.
        String tag = this.tag + "flow-out";
        ApiRequest useAuthRequest = new ApiRequest(url, params, null, tag);
        PosApplication.getRequestQueue().add(useAuthRequest);
        addRequestTag(tag);
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {

        // Only a successful callback code posts the type-2 ProductFlowEvent; other codes are
        // ignored.
        if (loadingEvent.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS) {
            ProductFlowEvent productFlowEvent = new ProductFlowEvent();
            productFlowEvent.setType(2);
            BusProvider.getInstance().post(productFlowEvent);
        }
    }

    /**
     * Sent inside sdkStockFlowVariances. Every item that sendConfirm adds has productUid set,
     * either by the quantity branch or by the gift branch.
     */
    class StockAdjustItem {
        private long productUid;
        private BigDecimal actualQuantity;
        private BigDecimal actualGiftQuantity;

        public void setActualQuantity(BigDecimal actualQuantity) {
            this.actualQuantity = actualQuantity;
        }

        public void setProductUid(long productUid) {
            this.productUid = productUid;
        }

        public void setActualGiftQuantity(BigDecimal actualGiftQuantity) {
            this.actualGiftQuantity = actualGiftQuantity;
        }
    }

    private void queryFlowStatus(SdkSync sdkSync) {
        // This local uid is the record's own uid, which the server uses for the lookup; it shadows
        // the uid field generated on selection.
        long uid = sdkSync.getUid();
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/stockFlow/queryStockFlowBySyncUid");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("syncUid", uid);

        String tag = this.tag + "getFlowStatus";
        // The reply is parsed into SyncStockFlow, and onHttpRespond reads its confirmed value.
        ApiRequest useAuthRequest = new ApiRequest(url, params, SyncStockFlow.class, tag);
        PosApplication.getRequestQueue().add(useAuthRequest);
        addRequestTag(tag);

        // The loading dialog stays up until a reply dismisses it or a sync-confirm LoadingEvent
        // completes it.
        loadingDialog = LoadingDialog.newInstance(this.tag + "sync-confirm", ViewUtils.getString(R.string.flow_ing));
        loadingDialog.showInActivity(this);
    }
}
