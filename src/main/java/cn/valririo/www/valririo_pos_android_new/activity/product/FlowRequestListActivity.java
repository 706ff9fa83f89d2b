/*
 * Lists the product requests stored locally for the last 60 days. The user can inspect, edit and
 * submit one, or hand its items to checkout. Picking a row sets selectedRequest, which every
 * selection-dependent button and both adapters read. The product list changes item quantities and
 * saves each change through the item DAO. A submit goes out as an HTTP request whose reply arrives
 * on the event bus: onHttpRespond turns it into a LoadingEvent, and onLoadingEvent marks the
 * request sent, saves it and reloads the list. pendingRequest carries the submitted request across
 * those steps.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.FlowRequestDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductRequestItemDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.ProductRequestReceipt;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.SdkProductRequestItem;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FlowRequestListActivity extends BaseActivity {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.order_ls)
    ListView orderList;
    @Bind(R.id.add_ll)
    LinearLayout addLl;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.all_qty_tv)
    TextView allQtyTv;
    @Bind(R.id.reuse_btn)
    Button reuseBtn;
    @Bind(R.id.repeat_btn)
    Button repeatBtn;
    @Bind(R.id.print_btn)
    Button printBtn;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;

    private RequestListAdapter requestAdapter;
    private ProductRequestAdapter productAdapter;
    private FlowRequestDao requestDao;
    /**
     * Rows of the left list. A reload replaces the whole list rather than changing it, so a
     * position is only valid until the next reload.
     */
    private List<SdkProductRequest> requests;
    /**
     * The request shown on the right. It stays null until a row is picked, and the button handlers
     * check for that before acting.
     */
    private SdkProductRequest selectedRequest;
    /**
     * A single keyboard popup for typing quantities. It is created on first use and rebound to
     * each quantity view the user taps.
     */
    private NumberKeyboardPopup remarkKeyboard;
    /**
     * Copy made when an already sent request is edited again, so the sent record keeps its uid and
     * contents.
     */
    private SdkProductRequest clonedRequest;
    private PopupWindow remarkPopup;
    private LoadingDialog loadingDialog;
    /**
     * The request whose submit is in flight. submitRequest sets it; it is cleared when the reply
     * fails or after a success has been saved.
     */
    private SdkProductRequest pendingRequest;
    /**
     * Lower bound for the list query: a date 60 days before today.
     */
    private String startDate;

    /**
     * The DAO is fetched in the constructor, so it is ready before onCreate runs its first query.
     */
    public FlowRequestListActivity() {
        requestDao = FlowRequestDao.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flow_order);
        ButterKnife.bind(this);
        initViews();

        // Only requests with a datetime at or after this bound are listed. onLoadingEvent reuses
        // the same bound when it reloads.
        startDate = DateUtils.getDateAfterDays(-60);
        requests = requestDao.query("datetime >= ?", new String[]{startDate});
        requestAdapter = new RequestListAdapter();
        orderList.setAdapter(requestAdapter);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new product adapter is built for each pick instead of swapping data, so the
                // item rows always belong to the newly selected request.
                selectedRequest = requests.get(position);
                requestAdapter.setSelectedPosition(position);
                productAdapter = new ProductRequestAdapter(selectedRequest);
                productLs.setAdapter(productAdapter);
                numberTv.setText(ViewUtils.getString(R.string.order_num) + ": " + selectedRequest.getDatetime());
                remarkTv.setText(selectedRequest.getRemarks());
                // Sums the item quantities for display; for example, items of 2 and 1.5 give 3.5,
                // placed between the two fixed strings.
                BigDecimal qty = BigDecimal.ZERO;
                for (SdkProductRequestItem item : selectedRequest.getSdkProductRequestItems()) {
                    qty = qty.add(item.getQuantity());
                }
                allQtyTv.setText(getString(R.string.all_str) + NumberUtil.formatNumber(qty) + getString(R.string.cnt_jian));

                // isSent equal to 1 means the request was already submitted. The button then
                // offers to send again, which works on a new copy instead of this request.
                if (selectedRequest.getIsSent() == 1) {
                    repeatBtn.setText(R.string.re_commit);
                } else {
                    repeatBtn.setText(R.string.direct_commit);
                }
            }
        });

        // Clicking row 0 in code runs the listener above, so the first request's details appear
        // without a tap. With an empty list nothing is selected, and the selection-dependent
        // buttons only show a toast.
        if (requests.size() > 0) {
            orderList.performItemClick(null, 0, 0);
        }
    }

    private void initViews() {
        // 注册总线，提交结果由 onLoadingEvent 等订阅方法接收
        registerBus();
    }

    /**
     * When commit is true the request is submitted to the server; when false it is only saved
     * locally. A sent request is never changed. Its clone gets the new remark, a fresh uid and the
     * current time, so it is stored as a separate record. onLoadingEvent later inserts a submitted
     * request whose isSent is 1 instead of updating it.
     */
    private void updateRequest(String remark, boolean commit) {
        try {
            if (selectedRequest.getIsSent() == 1) {
                clonedRequest = selectedRequest.clone();
                clonedRequest.setRemarks(remark);

                clonedRequest.setUid(NumberUtil.generateUid());
                clonedRequest.setDatetime(DateUtils.getNowDateTimeString());

                LogUtil2.printLong("cloneRequest.items = " + clonedRequest.getSdkProductRequestItems());
                if (commit) {
                    submitRequest(clonedRequest);
                } else {
                    // The copy is saved as an unsent draft, and the list is queried again under a
                    // new adapter so it shows up. The new adapter highlights row 0 by default, and
                    // selectedRequest is left unchanged.
                    clonedRequest.setIsSent(0);
                    requestDao.insert(clonedRequest);

                    orderList.setAdapter(null);
                    startDate = DateUtils.getDateAfterDays(-60);
                    requests = requestDao.query("datetime >= ?", new String[]{startDate});
                    requestAdapter = new FlowRequestListActivity.RequestListAdapter();
                    orderList.setAdapter(requestAdapter);
                }
            } else {
                // An unsent request is edited in place and its remark is shown at once. Saving
                // overwrites its stored row.
                selectedRequest.setRemarks(remark);
                remarkTv.setText(remark);
                if (commit) {
                    submitRequest(selectedRequest);
                } else {
                    requestDao.update(selectedRequest);
                }
            }
        } catch (CloneNotSupportedException e) {
            // If cloning fails, nothing is saved or sent; the error is only printed.
            e.printStackTrace();
        }
    }

    @OnClick({R.id.back_tv, R.id.add_ll, R.id.help_tv, R.id.repeat_btn, R.id.reuse_btn, R.id.print_btn, R.id.remark_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                cancelAndFinish();
                break;
            // Only queues a receipt for the selected request with the print service; the printing
            // happens outside this handler.
            case R.id.print_btn:
                if (selectedRequest != null) {
                    ProductRequestReceipt receipt = new ProductRequestReceipt(selectedRequest);
                    PrintService.getInstance().addPrintJob(receipt);
                } else {
                    showShortToastById(R.string.select_sync_order_first);
                }
                break;
            // The popup opens only for a non-blank remark. A blank remark does nothing and shows
            // no toast.
            case R.id.remark_ll:
                if (selectedRequest != null) {
                    if (!StringUtils.isBlank(selectedRequest.getRemarks())) {
                        showRemarkPopup(selectedRequest.getRemarks());
                    }
                } else {
                    showShortToastById(R.string.select_sync_order_first);
                }
                break;
            case R.id.repeat_btn:
                if (selectedRequest != null) {
                    // The remark dialog reports either a confirm, which submits, or a save, which
                    // only stores locally. Both go through updateRequest with the new remark.
                    PopupProductRequestRemark.RemarkListener listener = new PopupProductRequestRemark.RemarkListener() {
                        @Override
                        public void onRemarkConfirmed(String newRemark) {
                            updateRequest(newRemark, true);
                        }

                        @Override
                        public void onRemarkSaved(String newRemark) {
                            updateRequest(newRemark, false);
                        }
                    };
                    // A sent request starts the dialog with an empty remark, because a new copy
                    // will be made. The dialog is also flagged with setCancelOnly(true) for it.
                    PopupProductRequestRemark fragment = PopupProductRequestRemark.newInstance(selectedRequest.getIsSent() == 1 ? "" : selectedRequest.getRemarks());
                    fragment.setResultCallback(listener);
                    fragment.setCancelOnly(selectedRequest.getIsSent() == 1);
                    addFragment(fragment);
                } else {
                    showShortToastById(R.string.select_sync_order_first);
                }
                break;
            case R.id.add_ll:
                // Returns result 9870 with no data and closes the screen.
                setResult(9870);
                finish();
                break;
            case R.id.reuse_btn:
                if (selectedRequest != null) {
                    // Every item must map to a product that still exists with enable=1. The first
                    // that does not aborts with a toast and leaves the checkout context untouched.
                    // For example, if three items have their second product disabled, the loop
                    // stops at that item and nothing is handed over.
                    List<SdkProductRequestItem> items = selectedRequest.getSdkProductRequestItems();
                    ArrayList<Product> products = new ArrayList<>(items.size());
                    ProductDao productDao = ProductDao.getInstance();
                    for (SdkProductRequestItem item : items) {
                        // The uid is turned into a string by concatenation so it can be a query
                        // argument.
                        SdkProduct sdkProduct = productDao.queryOneProduct("uid=? AND enable=?", new String[]{item.getProductUid() + "", "1"});
                        if (sdkProduct != null) {
                            // Each product carries the item's quantity and unit, so checkout
                            // receives the amounts as they were requested.
                            Product product = new Product(sdkProduct, item.getQuantity());
                            // 添加商品单位存储
                            product.setProductUnitUid(item.getProductUnitUid());
                            product.setProductUnitName(item.getProductUnitName());

                            products.add(product);
                        } else {
                            showShortToastById(R.string.can_not_use_after_mdf);
                            products.clear();
                            return;
                        }
                    }
                    // The products, plus the source request's uid, remark and sent flag, are
                    // written to the shared checkout context before result 9871 is returned.
                    GlobalState.checkoutContext.sellingData.products = products;
                    GlobalState.checkoutContext.productRequestUid = selectedRequest.getUid();
                    GlobalState.checkoutContext.productRequestRemarks = selectedRequest.getRemarks();
                    GlobalState.checkoutContext.productRequestSent = selectedRequest.getIsSent() == 1;
                    setResult(9871);
                    finish();
                } else {
                    showShortToastById(R.string.select_sync_order_first);
                }
                break;
            case R.id.help_tv:
                ViewUtils.showToast(this, R.string.help_hint);
                break;
        }
    }

    private void showRemarkPopup(String remark) {
        // These locals shadow the fields of the same names, so the text goes to the popup's own
        // view and not to the screen's remark view.
        TextView remarkTv;
        Button editBtn;
        View remarkDv;
        // The popup is built once and kept; later calls only replace its text. Its width is taken
        // from remarkLl at first build, so a later change in that width is not picked up.
        if (remarkPopup == null) {
            View view = View.inflate(this, R.layout.pop_show_remark, null);
            remarkTv = view.findViewById(R.id.remark_tv);
            remarkDv = view.findViewById(R.id.edit_dv);
            editBtn = view.findViewById(R.id.edit_btn);

            // The shared popup layout's edit controls are hidden, leaving a read-only view.
            remarkDv.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            remarkTv.setText(remark);

            remarkPopup = new ActivityPopupWindow(this);
            remarkPopup.setWidth(remarkLl.getWidth());
            remarkPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            remarkPopup.setContentView(view);
            view.setPadding(1, 1, 1, 1);
            remarkPopup.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.listDivider)));
            // A touch outside the popup closes it.
            remarkPopup.setOutsideTouchable(true);
        } else {
            remarkTv = remarkPopup.getContentView().findViewById(R.id.remark_tv);
            remarkTv.setText(remark);
        }

        // Shows the popup below remarkLl, shifted 45 pixels up so it overlaps the row.
        remarkPopup.showAsDropDown(remarkLl, 0, -45);
    }

    /**
     * Only the items and the remarks are sent, on top of a copy of the shared extra parameters;
     * uid, datetime and isSent are not. The tag is built from this activity's tag and registered
     * so onHttpRespond accepts the reply. The loading dialog carries the same tag.
     */
    private void submitRequest(SdkProductRequest request) {
        // Set before the request is queued, because the reply handlers read it.
        pendingRequest = request;
        String url = ApiUrlConfig.buildApiUrl("auth/productrequest/add/");
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("sdkProductRequestItems", request.getSdkProductRequestItems());
        params.put("remarks", request.getRemarks());
        String tag = this.tag + "product-request";
        ApiRequest apiRequest = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(apiRequest);
        addRequestTag(tag);
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.flow_in_ing));
        loadingDialog.showInActivity(this);
    }

    /**
     * Replies for other screens come through the same bus. Any tag this activity did not register
     * is ignored.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        String tag = data.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        dismissLoading();
        // A success is not saved here. It is posted again as a LoadingEvent with the same tag, and
        // onLoadingEvent handles it.
        if (data.isSuccess()) {
            LoadingEvent event = new LoadingEvent();
            event.setTag(tag);
            event.setStatus(LoadingEvent.STATUS_SUCCESS);
            event.setMsg(ViewUtils.getString(R.string.flow_operate_success));
            BusProvider.getInstance().post(event);
        } else {
            // A volley error means no usable server reply: the user gets a warning dialog while
            // the activity is active, or a toast otherwise. Any other failure carries server
            // messages and is posted as a failed LoadingEvent.
            if (data.getVolleyError() != null) {
                loadingDialog.dismissAllowingStateLoss();
                if (active) {
                    NetWarningDialog.newInstance().showInActivity(this);
                } else {
                    showShortToastById(R.string.net_error_warning);
                }
            } else {
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag);
                event.setStatus(LoadingEvent.STATUS_FAIL);
                event.setMsg(data.getAllErrorMessage());
                BusProvider.getInstance().post(event);
            }

            // Any failure drops the pending request, so nothing gets marked as sent.
            pendingRequest = null;
        }
    }

    /**
     * Acts only on events whose callback code is CALL_BACK_SUCCESS; any other event changes
     * nothing here.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS) {
            pendingRequest.setDatetime(DateUtils.getNowDateTimeString());
            // An unsent request already has a stored row, so it is updated. A request already
            // flagged as sent is a new copy from updateRequest, so it is inserted.
            if (pendingRequest.getIsSent() == 0) {
                pendingRequest.setIsSent(1);
                requestDao.update(pendingRequest);

                // The button switches to the resend text, the same choice onItemClick makes for
                // sent requests.
                repeatBtn.setText(R.string.re_commit);
            } else {
                pendingRequest.setIsSent(1);
                requestDao.insert(pendingRequest);
            }

            showShortToastById(R.string.product_requested);

            // 是否需要打印
            if (SettingsStore.isAutoPrintProductRequest()) {
                ProductRequestReceipt receipt = new ProductRequestReceipt(pendingRequest);
                PrintService.getInstance().addPrintJob(receipt);
            }

            // The list is reloaded with the original 60-day bound under a new adapter, whose
            // highlight starts at row 0.
            orderList.setAdapter(null);
            requests = requestDao.query("datetime >= ?", new String[]{startDate});
            requestAdapter = new RequestListAdapter();
            orderList.setAdapter(requestAdapter);

            pendingRequest = null;
        }
    }

    // 刷新商品数量
    private void refreshTotalQuantity() {
        // Recomputes the total after each quantity change. Unlike onItemClick, it formats the
        // total with the all_count string.
        BigDecimal qty = BigDecimal.ZERO;
        for (SdkProductRequestItem item : selectedRequest.getSdkProductRequestItems()) {
            qty = qty.add(item.getQuantity());
        }

        allQtyTv.setText(getString(R.string.all_count, qty + ""));
    }

    /**
     * Reads the activity's requests field directly, so replacing that list needs a new adapter or
     * a notify before rows are drawn again.
     */
    class RequestListAdapter extends BaseAdapter {
        /**
         * The highlighted row; it starts at 0 even before any click.
         */
        private int selectedPosition;
        /**
         * Row whose holder must be rebuilt on its next getView even if it shows an equal request;
         * -1 means none.
         */
        private int editingPosition = -1;

        /**
         * Notifies only on a change, so tapping the highlighted row again does not redraw the
         * list.
         */
        public void setSelectedPosition(int selectedPosition) {
            if (this.selectedPosition != selectedPosition) {
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        }

        public void setEditingPosition(int position) {
            editingPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return requests.size();
        }

        @Override
        public Object getItem(int position) {
            return requests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_request, null);
            }

            RequestItemHolder holder = (RequestItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new RequestItemHolder(convertView);
            }

            SdkProductRequest request = requests.get(position);
            // Rebinding is skipped when a recycled view already shows an equal request, unless
            // this row was marked as edited. The mark is cleared after one rebind, so it forces
            // exactly one refresh of the quantity total.
            if (holder.request == null || !holder.request.equals(request) || editingPosition == position) {
                holder.bind(request);
                convertView.setTag(holder);

                if (editingPosition == position) {
                    editingPosition = -1;
                }
            }

            // Every row sets its activated state either way, because a recycled view may carry the
            // highlight from another row.
            if (selectedPosition == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        /**
         * Keeps the request it last displayed, so getView can tell whether a recycled view is
         * stale.
         */
        class RequestItemHolder {
            TextView dateTimeTv;
            TextView qtyTv;
            SdkProductRequest request;

            RequestItemHolder(View itemView) {
                dateTimeTv = itemView.findViewById(R.id.datetime_tv);
                qtyTv = itemView.findViewById(R.id.qty_tv);
            }

            void bind(SdkProductRequest request) {
                dateTimeTv.setText(request.getDatetime());
                BigDecimal qty = BigDecimal.ZERO;
                for (SdkProductRequestItem item : request.getSdkProductRequestItems()) {
                    qty = qty.add(item.getQuantity());
                }
                qtyTv.setText(getString(R.string.all_str) + NumberUtil.formatNumber(qty) + getString(R.string.cnt_jian));
                this.request = request;
            }
        }
    }

    /**
     * Lists the items of one request. Each edit changes an item object and saves that single item.
     */
    class ProductRequestAdapter extends BaseAdapter {
        private List<SdkProductRequestItem> items;
        private int editingPosition = -1;
        /**
         * Action codes stored in each control's tag_type. bind writes the same values, -1, 0 and
         * 1, as literals.
         */
        final int TYPE_SUBTRACT = -1;
        final int TYPE_EDIT = 0;
        final int TYPE_ADD = 1;
        /**
         * One listener serves every row. The row and the action come from tags set in bind, and a
         * view missing either tag is ignored.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Integer position = (Integer) view.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }

                final SdkProductRequestItem item = items.get(position);
                Integer type = (Integer) view.getTag(R.id.tag_type);
                if (type == null) return;

                // TYPE_EDIT only opens the keyboard; the new value is read and saved when the
                // keyboard is dismissed.
                if (type == TYPE_EDIT) {   // 键盘输入
                    if (remarkKeyboard == null) {
                        remarkKeyboard = new NumberKeyboardPopup((TextView) view);
                        remarkKeyboard.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        remarkKeyboard.bindInputView((TextView) view);
                    }

                    remarkKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            TextView qtyTv = (TextView) view;
                            String qtyStr = qtyTv.getText().toString();
                            LogUtil2.printLong("keyboard position = " + position);
                            LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                            BigDecimal qty;
                            // Blank input is stored as zero, and the field is set to show 0.
                            if (!StringUtils.isBlank(qtyStr)) {
                                qty = NumberUtil.parseBigDecimal(qtyStr);

                                item.setQuantity(qty);
                            } else {
                                qtyTv.setText("0");
                                item.setQuantity(BigDecimal.ZERO);
                            }

                            // After each change the item is saved, the total is redrawn, and the
                            // matching request row is marked so its quantity is rebuilt.
                            ProductRequestItemDao.getInstance().updateItem(selectedRequest, item);
                            refreshTotalQuantity();
                            requestAdapter.setEditingPosition(requests.indexOf(selectedRequest));
                        }
                    });

                    remarkKeyboard.show();
                } else {
                    BigDecimal qty = item.getQuantity();
                    if (type == TYPE_SUBTRACT) {
                        // Subtract works only when at least 1 is left, so a quantity never drops
                        // below zero: 3 becomes 2, while 0.5 stays 0.5.
                        if (qty.compareTo(BigDecimal.ONE) >= 0) {
                            qty = qty.subtract(BigDecimal.ONE);
                        }
                    } else if (type == TYPE_ADD) {
                        // Add is refused if it would go past NumberUtil.MAX_QTY, and the quantity
                        // is then left as it is.
                        if (qty.add(BigDecimal.ONE).compareTo(NumberUtil.MAX_QTY) <= 0) {
                            qty = qty.add(BigDecimal.ONE);
                        }
                    }

                    item.setQuantity(qty);
                    LogUtil2.printLong("ProduceAdapter position = " + position + ", qty = " + qty);
                    // Marks this row so getView rebinds it with the new number. The mark stays
                    // until another row is edited.
                    editingPosition = position;
                    notifyDataSetChanged();
                    ProductRequestItemDao.getInstance().updateItem(selectedRequest, item);
                    refreshTotalQuantity();
                    requestAdapter.setEditingPosition(requests.indexOf(selectedRequest));
                }
            }
        };

        public ProductRequestAdapter(SdkProductRequest request) {
            this.items = request.getSdkProductRequestItems();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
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

            ProductItemHolder holder = (ProductItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductItemHolder(convertView);
            }

            // A recycled view is rebound when it last showed another position, or when this is the
            // edited row.
            if (holder.position != position || editingPosition == position) {
                holder.bind(position);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class ProductItemHolder {
            TextView nameTv;
            TextView unitTv;
            LinearLayout qtyLl;
            ImageButton subtractBtn;
            ImageButton addBtn;
            View divider1;
            View divider2;
            TextView qtyTv;
            /**
             * Starts at -1, so the first getView for any position always binds.
             */
            int position = -1;

            ProductItemHolder(View itemView) {
                nameTv = itemView.findViewById(R.id.name_tv);
                unitTv = itemView.findViewById(R.id.text_tv);
                qtyLl = itemView.findViewById(R.id.qty_ll);
                subtractBtn = itemView.findViewById(R.id.subtract_ib);
                divider1 = itemView.findViewById(R.id.dv1);
                qtyTv = itemView.findViewById(R.id.qty_tv);
                divider2 = itemView.findViewById(R.id.dv2);
                addBtn = itemView.findViewById(R.id.add_ib);
            }

            /**
             * The name gets the product's attribute6 in parentheses when the product is found and
             * that value is not empty.
             */
            void bind(final int position) {
                final SdkProductRequestItem item = items.get(position);
                String attribute6 = null;
                final SdkProduct product = ProductDao.getInstance().getProductByUid(item.getProductUid());
                if (product != null) {
                    attribute6 = product.getAttribute6();
                }

                if (!TextUtils.isEmpty(attribute6)) {
                    nameTv.setText(item.getProductName() + "(" + attribute6 + ")");
                } else {
                    nameTv.setText(item.getProductName());
                }

                qtyTv.setText(NumberUtil.formatNumber(item.getQuantity()));

                // The tags tell the shared listener which row and action a tap belongs to; the
                // literals match TYPE_SUBTRACT, TYPE_ADD and TYPE_EDIT.
                subtractBtn.setTag(R.id.tag_position, position);
                subtractBtn.setTag(R.id.tag_type, -1);
                subtractBtn.setOnClickListener(clickListener);
                addBtn.setTag(R.id.tag_position, position);
                addBtn.setTag(R.id.tag_type, 1);
                addBtn.setOnClickListener(clickListener);
                qtyTv.setTag(R.id.tag_position, position);
                qtyTv.setTag(R.id.tag_type, 0);
                qtyTv.setOnClickListener(clickListener);

                String productUnitName = item.getProductUnitName();

                if (!StringUtils.isBlank(productUnitName)) {
                    unitTv.setText(productUnitName);
                } else {
                    unitTv.setText("");
                }

                // A sent request is read-only here. The +/- buttons and dividers are hidden but
                // keep their space, and the quantity view is disabled so taps do not reach the
                // listener.
                if (selectedRequest.getIsSent() == 1) {
                    qtyLl.setEnabled(false);
                    subtractBtn.setVisibility(View.INVISIBLE);
                    divider1.setVisibility(View.INVISIBLE);
                    qtyTv.setEnabled(false);
                    divider2.setVisibility(View.INVISIBLE);
                    addBtn.setVisibility(View.INVISIBLE);
                } else {
                    qtyLl.setEnabled(true);
                    subtractBtn.setVisibility(View.VISIBLE);
                    divider1.setVisibility(View.VISIBLE);
                    qtyTv.setEnabled(true);
                    divider2.setVisibility(View.VISIBLE);
                    addBtn.setVisibility(View.VISIBLE);
                }

                // Recorded last, so getView can skip rebinding when this view comes back for the
                // same position.
                this.position = position;
            }
        }
    }
}
