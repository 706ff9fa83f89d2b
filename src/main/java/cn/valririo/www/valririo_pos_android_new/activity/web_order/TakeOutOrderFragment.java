/*
 * Lists takeout and web orders, filtered by source, state, a time window and a search keyword, and
 * runs batch actions over the listed orders. Worker threads fill lists from the local store or
 * network helpers, then post to OrderHandler, which changes the adapter on the main thread. The
 * message codes are 1 initial load, 2 prepend, 4 full refresh, 5 redraw counts, 6 replace rows and
 * 7 append page. Every filter change resets the paging cursor and queries again. Batches walk
 * batchQueue one order per server response, and Otto events patch single rows.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.CustomerTable;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter.OrderGroupItem;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter.OrderSectionAdapter;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.OrderStateConstant;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.refactor.library.SmoothCheckBox;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class TakeOutOrderFragment extends BaseFragment {

    /**
     * Set to the hosting activity in onCreateView and cast to MainActivity when showing toasts or
     * the payment screen, so the host must be a MainActivity.
     */
    private Context mContext;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.input_et)
    EditText searchInputEt;
    @Bind(R.id.search_clear_ib)
    ImageButton searchClearBtn;
    @Bind(R.id.start_time_et)
    TextView startTimeEt;
    @Bind(R.id.end_time_et)
    TextView endTimeEt;
    @Bind(R.id.source_checkbox)
    SmoothCheckBox sourceCheckbox;
    @Bind(R.id.all_source_tv)
    TextView allSourceTv;
    @Bind(R.id.source_recyclerview)
    RecyclerView sourceRecyclerview;
    @Bind(R.id.state_checkbox)
    SmoothCheckBox stateCheckbox;
    @Bind(R.id.all_state_tv)
    TextView allStateTv;
    @Bind(R.id.state_recyclerview)
    RecyclerView stateRecyclerview;
    @Bind(R.id.order_detail_recyclerview)
    RecyclerView orderDetailRecyclerview;
    @Bind(R.id.batch_btn)
    TextView batchBtn;
    @Bind(R.id.order_null_rl)
    RelativeLayout orderNullRL;
    @Bind(R.id.batch_rl)
    RelativeLayout batchRl;
    @Bind(R.id.camera_ib)
    ImageButton cameraIb;
    @Bind(R.id.hexiao_ll)
    LinearLayout hexiaoLl;
    @Bind(R.id.koubei_hexiao_btn)
    Button koubeiHexiaoBtn;
    @Bind(R.id.left_ll)
    LinearLayout leftLl;
    @Bind(R.id.return_tv)
    TextView returnTv;

    /**
     * Substring of all three batch tags below. onHttpRespond uses contains(batchTag) to send any
     * of them to the batch branch, so a non-batch tag must never include this text.
     */
    public final String batchTag = "batch";
    public final String receivedOrdersBatchTag = "receivedOrders_batch";
    public final String deliveryOrdersBatchTag = "deliveryOrders_batch";
    public final String checkoutOrdersBatchTag = "checkoutOrders_batch";
    /**
     * These tags are appended to tag to form request tags; onHttpRespond tells responses apart by
     * comparing against the same concatenation.
     */
    public final String memberInfoTag = "memberInfo";
    public final String koubeiHexiaoTag = "koubeiHexiao";

    /**
     * The initial lists are replaced by loadSourceAndStateLists before the adapters are built. The
     * adapters then keep these same list objects, so refreshed counts show after
     * notifyDataSetChanged.
     */
    private List<OrderSource> sourceList = new ArrayList<>(4);
    private List<OrderState> stateList = new ArrayList<>(6);
    /**
     * Handed to OrderSectionAdapter at construction. Query results are copied into it instead of
     * replacing the reference, so the adapter keeps working on the same list.
     */
    private List<OrderGroupItem> orderList = new ArrayList<>();
    /**
     * Set by handler message 6 to the list that mergeNetOrders filled on a worker thread; those
     * rows are then replaced on screen.
     */
    private List<OrderGroupItem> updatedOrderList = new ArrayList<>();
    /**
     * Set by handler message 2 to the list that mergeNetOrders or buildOrderItems filled on a
     * worker thread; those rows are then prepended.
     */
    private List<OrderGroupItem> insertedOrderList = new ArrayList<>();

    /**
     * Both are SourceStateAdapter instances, one over sourceList and one over stateList. Message 5
     * redraws both after the counts change.
     */
    public SourceStateAdapter sourceAdapter;
    public SourceStateAdapter stateAdapter;
    private OrderSectionAdapter orderDetailAdapter;
    private NumberKeyboardPopup startTimePicker;
    private NumberKeyboardPopup endTimePicker;

    /**
     * null means all sources or all states; the "all" checkboxes set them back to null.
     */
    private OrderSource selectedSource = null;
    private OrderState selectedState = null;
    /**
     * Position of the last tapped state tile, or -1 before any tap. processBatch acts only for 0
     * to 3, the positions whose tap shows the batch bar.
     */
    private int selectedStateIndex = -1;
    /**
     * Copy of orderList taken by processBatch. The head is the order in progress and is removed
     * only once its response or payment event arrives, so each handler reads get(0) as the current
     * order.
     */
    private List<OrderGroupItem> batchQueue = new ArrayList<>();

    /**
     * Paging cursor: the datetime in milliseconds of the last order loaded. It starts at -1, is
     * reset to 0 on each filter change, and load-more queries continue from it.
     */
    private long lastDatetime = -1;
    /**
     * Turns false once a page brings back fewer than 10 orders or none; while false the scroll
     * listener loads nothing more.
     */
    private boolean hasMore = true;
    /**
     * Filled by the load-more thread and appended to the adapter by message 7.
     */
    private List<OrderGroupItem> moreOrderList = new ArrayList<>();

    /**
     * -1 means no bound on that side; updateTimeStamps sets both from the time fields.
     */
    private long startTimeStamp = -1;
    private long endTimeStamp = -1;
    private String searchKeyword = null;
    /**
     * Replaced after every edit, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer searchTimer;
    private OrderHandler handler;
    private LoadingDialog loadingDialog;

    public static TakeOutOrderFragment newInstance() {
        TakeOutOrderFragment fragment = new TakeOutOrderFragment();

        return fragment;
    }

    public TakeOutOrderFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored instance builds no view at all.
        if (isRestored)
            return null;

        rootView = inflater.inflate(R.layout.activity_take_out_order, null, false);
        ButterKnife.bind(this, rootView);
        // Registered before any request is sent, so responses and events reach the @Subscribe
        // methods. The call order in this method matters for the steps below.
        registerBus();
        // Web order notifications stay off while this view exists; onDestroyView turns them back
        // on.
        SettingsStore.setWebOrderNotifyEnabled(false);

        mContext = getActivity();

        // Must run before setupViews, because the spacing decorations and adapters take these
        // lists and their sizes.
        loadSourceAndStateLists();

        setupViews();

        showDefaultLoading();
        // Created here on the main thread so its messages run there, and before loadLocalOrders,
        // whose worker thread sends message 1 to it.
        handler = new OrderHandler();

        loadLocalOrders();

        return rootView;
    }

    /**
     * selectedSource is still null on the first call, so the state list is built for all sources.
     */
    private void loadSourceAndStateLists() {
        sourceList = WebOrderHelper.getOrderSourceList();
        stateList = WebOrderHelper.buildStatesForSource(selectedSource);
    }

    private void setupViews() {
        // The camera button shows only when logging is off and the device has a camera.
        if (!Defaults.enableLogging && KeyboardUtil.hasCamera()) {
            cameraIb.setVisibility(View.VISIBLE);
        } else {
            cameraIb.setVisibility(View.GONE);
        }

        // Both "all" checkboxes start checked, matching the adapters' initial allSelected state.
        sourceCheckbox.setChecked(true);
        stateCheckbox.setChecked(true);

        // Two-column grids; the decoration gets the item count so it can tell which tiles are in
        // the last row.
        sourceRecyclerview.setLayoutManager(new GridLayoutManager(mContext, 2));
        sourceRecyclerview.setHasFixedSize(true);
        sourceRecyclerview.addItemDecoration(new ItemSpacingDecoration(sourceList.size()));
        sourceAdapter = new SourceStateAdapter<>(sourceList);
        sourceRecyclerview.setAdapter(sourceAdapter);

        sourceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Ignores taps once the fragment is no longer active, for example while the view
                // is being torn down.
                if (isFragmentActive()) {
                    sourceAdapter.setSelectedPosition(position);
                    sourceAdapter.setAllSelected(false);
                    if (sourceCheckbox.isChecked()) {
                        sourceCheckbox.setChecked(false);
                    }
                    sourceAdapter.notifyDataSetChanged();

                    // A new source restarts paging from the top and recomputes the state counts
                    // for that source before the query runs.
                    selectedSource = sourceList.get(position);
                    lastDatetime = 0;
                    hasMore = true;

                    OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
                    stateAdapter.notifyDataSetChanged();
                    showDefaultLoading();
                    queryOrdersInBackground();
                }
            }
        });

        stateRecyclerview.setLayoutManager(new GridLayoutManager(mContext, 2));
        stateRecyclerview.setHasFixedSize(true);
        stateRecyclerview.addItemDecoration(new ItemSpacingDecoration(stateList.size()));
        stateAdapter = new SourceStateAdapter<>(stateList);
        stateRecyclerview.setAdapter(stateAdapter);

        stateAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                if (isFragmentActive()) {
                    stateAdapter.setSelectedPosition(position);
                    stateAdapter.setAllSelected(false);
                    if (stateCheckbox.isChecked()) {
                        stateCheckbox.setChecked(false);
                    }
                    stateAdapter.notifyDataSetChanged();

                    // Only the first four states get a batch bar. Its label is the resource string
                    // followed by the state name without its first character, so a name "XAB"
                    // gives the string plus "AB".
                    if (position < 4) {
                        batchRl.setVisibility(View.VISIBLE);
                        OrderState orderState = stateList.get(position);
                        batchBtn.setText(getResources().getString(R.string.takeout_order_batch_str) + orderState.getName().substring(1));
                    } else {
                        batchRl.setVisibility(View.GONE);
                    }

                    // selectedStateIndex is kept beside selectedState because processBatch chooses
                    // its action by position.
                    selectedState = stateList.get(position);
                    lastDatetime = 0;
                    hasMore = true;
                    selectedStateIndex = position;
                    showDefaultLoading();
                    queryOrdersInBackground();
                }
            }
        });

        sourceCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedSource is cleared on both check and uncheck, so unchecking still leaves
                // the source filter off.
                selectedSource = null;

                lastDatetime = 0;
                hasMore = true;

                // The checkbox is flipped by hand from its current state. Only turning it on
                // redraws the tiles and starts a query; turning it off just dims the "All" label.
                boolean isChecked = !sourceCheckbox.isChecked();
                sourceCheckbox.setChecked(isChecked, true);
                if (isChecked) {
                    sourceAdapter.setAllSelected(true);
                    allSourceTv.setTextColor(ViewUtils.getColor(R.color.takeout_order_3ad));
                    sourceAdapter.notifyDataSetChanged();

                    showDefaultLoading();
                    OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
                    stateAdapter.notifyDataSetChanged();
                    queryOrdersInBackground();
                } else {
                    sourceAdapter.setAllSelected(false);
                    allSourceTv.setTextColor(ViewUtils.getColor(R.color.takeout_order_text_color));
                }
            }
        });

        stateCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The batch bar is hidden because it belongs to a single selected state.
                batchRl.setVisibility(View.GONE);

                selectedState = null;
                lastDatetime = 0;
                hasMore = true;

                boolean isChecked = !stateCheckbox.isChecked();
                stateCheckbox.setChecked(isChecked, true);
                if (isChecked) {
                    stateAdapter.setAllSelected(true);
                    allStateTv.setTextColor(ViewUtils.getColor(R.color.takeout_order_3ad));
                    stateAdapter.notifyDataSetChanged();

                    showDefaultLoading();
                    queryOrdersInBackground();
                } else {
                    stateAdapter.setAllSelected(false);
                    allStateTv.setTextColor(ViewUtils.getColor(R.color.takeout_order_text_color));
                }
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        orderDetailRecyclerview.setLayoutManager(layoutManager);
        orderDetailAdapter = new OrderSectionAdapter(mContext, this, orderList);
        orderDetailRecyclerview.setAdapter(orderDetailAdapter);

        orderDetailRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the last page has loaded, scroll events do nothing.
                if (!hasMore) {
                    LogUtil2.logError("chl", "加载完了呵呵呵呵呵呵");
                    return;
                }

                // The footer is shown on every scroll-state change while more orders remain.
                orderDetailAdapter.showFooter();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // Loads only when scrolling has stopped with the last item fully visible; with 10
                // items, a last completely visible position of 9 triggers the load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition >= itemCount - 1) {
                    LogUtil2.logError("chl", "加载更多啊啊啊 啊啊啊啊啊啊啊啊");
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Continues from lastDatetime with the current filters, writing into
                            // the shared moreOrderList.
                            WebOrderHelper.queryOrders(moreOrderList, selectedSource, selectedState, lastDatetime, startTimeStamp, endTimeStamp, searchKeyword);
                            LogUtil2.logError("chl", "loadMoreOrderList.size() === " + moreOrderList.size());
                            if (moreOrderList.size() > 0) {
                                // The cursor moves to the datetime of the last order in this page.
                                lastDatetime = moreOrderList.get(moreOrderList.size() - 1).getOrder().getDatetime().getTime();

                                // A short page is taken as the final one; for example, 7 results
                                // set hasMore to false.
                                if (moreOrderList.size() < 10) {
                                    hasMore = false;
                                }
                            } else {
                                hasMore = false;
                            }

                            // Message 7 appends moreOrderList to the adapter on the main thread.
                            handler.sendEmptyMessage(7);
                        }
                    })).start();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        searchTimer = new Timer("timer-search");
        // Single characters "=", "+", "-" and a space are dropped, and input is capped at 32
        // characters.
        searchInputEt.setFilters(new InputFilter[]{orderInputFilter, new InputFilter.LengthFilter(32)});
        searchInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after each change, including text set from code.
                if (searchInputEt.length() > 0) {
                    searchInputEt.setSelection(searchInputEt.length());
                }

                // Each edit cancels any pending search and starts a fresh timer, so only a pause
                // of 500 ms triggers a search.
                searchTimer.cancel();
                searchTimer = new Timer("timer-search");

                // Empty text schedules nothing, so clearing the box by itself never starts a
                // query.
                if (searchInputEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, so the search is posted
                            // back to the view's thread.
                            searchInputEt.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFragmentActive()) {
                                        searchOrders();
                                    }
                                }
                            });
                        }
                    }, 500);
                }
            }
        });

        clearSearchInput();

        // hexiaoLl follows the stored setting; refreshHexiaoVisibility applies it again after the
        // settings dialog closes.
        if (SettingsStore.isKoubeiHexiaoEnabled()) {
            hexiaoLl.setVisibility(View.VISIBLE);
        } else {
            hexiaoLl.setVisibility(View.GONE);
        }
    }

    /**
     * Setting empty text fires the watcher, which cancels any pending search and schedules none.
     */
    public void clearSearchInput() {
        searchInputEt.setText("");
        searchInputEt.requestFocus();
        searchInputEt.setSelection(0);
        searchInputEt.requestFocus();
    }

    /**
     * Each resume and each unhide start with an empty search box that has focus.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        clearSearchInput();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            LogUtil2.printLong("onHiddenChanged requestFocus");
            clearSearchInput();
        }
    }

    /**
     * Shared by typing, the time pickers, the clear button and scanned input. It reads the keyword
     * from the box, resets paging and queries again.
     */
    private void searchOrders() {
        lastDatetime = 0;
        hasMore = true;

        searchKeyword = searchInputEt.getText().toString();
        showDefaultLoading();

        queryOrdersInBackground();
    }

    /**
     * Queries the orders with the current filters on a worker thread, then copies them into
     * orderList on the main thread and shows them with message 4.
     */
    private void queryOrdersInBackground() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                final List<OrderGroupItem> result = new ArrayList<>();
                // The worker reads the filter fields when it runs, so it uses the values current
                // at that moment.
                WebOrderHelper.queryOrders(result, selectedSource, selectedState, lastDatetime, startTimeStamp, endTimeStamp, searchKeyword);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        orderList.clear();
                        orderList.addAll(result);
                        orderDetailAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(4);
                    }
                });
            }
        })).start();
    }

    @OnClick({R.id.back_tv, R.id.help_tv, R.id.search_clear_ib, R.id.start_time_et, R.id.end_time_et, R.id.source_ll, R.id.state_ll, R.id.batch_btn, R.id.camera_ib, R.id.koubei_hexiao_btn, R.id.return_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                ((BaseActivity) getActivity()).onBackPressed();

                break;
            case R.id.help_tv:
                showHelpSettings();

                break;
            case R.id.batch_btn:
                processBatch();

                break;
            case R.id.return_tv:
                // Opens the web order screen with no order given.
                if (getActivity() != null) {
                    FragmentNavigator.openWebOrder((BaseActivity) getActivity(), (ProductOrderAndItems) null);
                }
                break;
            // Clearing non-empty text triggers the watcher, which does not search because the text
            // is empty. searchOrders then queries with an empty keyword, and searchKeyword ends up
            // null for later queries.
            case R.id.search_clear_ib:
                if (!TextUtils.isEmpty(searchInputEt.getText().toString())) {
                    searchInputEt.setText("");
                    searchOrders();
                }

                searchKeyword = null;

                break;
            case R.id.camera_ib:
                ((MainActivity) getActivity()).showQrCode(4);

                break;
            // Tapping a whole row behaves like tapping its checkbox.
            case R.id.source_ll:
                sourceCheckbox.performClick();

                break;
            case R.id.state_ll:
                stateCheckbox.performClick();

                break;
            case R.id.koubei_hexiao_btn:
                // The entered code goes to verifyKoubeiCode; its result returns through
                // onHttpRespond.
                FragmentNavigator.showHeXiaoInput((BaseActivity) getActivity(), new HeXiaoInputFragment.OnInputListener() {
                    @Override
                    public void onInput(String code) {
                        LogUtil2.logError("chl", "hexiao code ==" + code);
                        verifyKoubeiCode(code);
                    }
                });

                break;
            case R.id.start_time_et:
                // Saved so that invalid input can be put back when the keypad closes.
                final String originalStartTime = startTimeEt.getText().toString();

                startTimePicker = new NumberKeyboardPopup(startTimeEt);
                startTimePicker.setInputType(3);
                startTimePicker.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        String time = startTimeEt.getText().toString();
                        // Checked when the keypad closes. A full "H : M" time sets the bound and
                        // searches. Empty text only clears the bound, with no new query. An hour
                        // alone is padded, so "9" becomes "9 : 00" and "9 : " becomes "9 : 00",
                        // and then searches. Anything else shows an error and restores the old
                        // text.
                        if (!isFullTime(time)) {
                            if (TextUtils.isEmpty(time)) {
                                startTimeEt.setText("");
                                updateTimeStamps();
                            } else {
                                if (isPartialTime(time)) {
                                    if (time.contains(" : ")) {
                                        startTimeEt.setText(time + "00");
                                    } else {
                                        startTimeEt.setText(time + " : 00");
                                    }

                                    updateTimeStamps();
                                    searchOrders();
                                } else {
                                    showToast(getResources().getString(R.string.takeout_order_time_error));
                                    startTimeEt.setText(originalStartTime);
                                }
                            }
                        } else {
                            updateTimeStamps();
                            searchOrders();
                        }
                    }
                });
                startTimePicker.show();

                break;
            case R.id.end_time_et:
                // The end field follows the same rules as the start field.
                final String originalEndTime = endTimeEt.getText().toString();

                endTimePicker = new NumberKeyboardPopup(endTimeEt);
                endTimePicker.setInputType(3);
                endTimePicker.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        String time = endTimeEt.getText().toString();
                        if (!isFullTime(time)) {
                            if (TextUtils.isEmpty(time)) {
                                endTimeEt.setText("");
                                updateTimeStamps();
                            } else {
                                if (isPartialTime(time)) {
                                    if (time.contains(" : ")) {
                                        endTimeEt.setText(time + "00");
                                    } else {
                                        endTimeEt.setText(time + " : 00");
                                    }

                                    updateTimeStamps();
                                    searchOrders();
                                } else {
                                    showToast(getResources().getString(R.string.takeout_order_time_error));
                                    endTimeEt.setText(originalEndTime);
                                }
                            }
                        } else {
                            updateTimeStamps();
                            searchOrders();
                        }
                    }
                });
                endTimePicker.show();

                break;
        }
    }

    private void processBatch() {
        batchQueue.clear();
        // An empty list starts nothing and leaves batchQueue empty.
        if (ListUtil.isNotEmpty(orderList)) {
            batchQueue.addAll(orderList);

            OrderGroupItem orderGroupItem = batchQueue.get(0);
            String orderNo = orderGroupItem.getOrder().getOrderNo();

            // The action depends on the tapped state position. Any other index fills batchQueue
            // but sends no request.
            switch (selectedStateIndex) {
                case 0:
                    showLoadingRes(R.string.takeout_order_batch_receive);
                    // Only the head is sent; each response in onHttpRespond removes it and sends
                    // the next one with the same tag.
                    confirmNewOrder(orderNo);
                    break;
                case 1:
                    showLoadingRes(R.string.takeout_order_batch_kds);
                    // Kitchen batches run locally with no request and work through the whole queue
                    // before returning.
                    processBatchKitchen(orderGroupItem);
                    break;
                case 2:
                    showLoadingRes(R.string.takeout_order_batch_delivery);
                    shipOrder(orderNo);
                    break;
                // Orders with a customer number first load the member record; the order is
                // completed after that lookup answers.
                case 3:
                    showLoadingRes(R.string.takeout_order_batch_checkout);
                    String customerNumber = orderGroupItem.getOrder().getCustomerNumber();
                    if (!TextUtils.isEmpty(customerNumber)) {
                        queryCustomer(customerNumber);
                    } else {
                        completeOrder(orderNo);
                    }
                    break;
            }
        }
    }

    private void confirmNewOrder(String orderNo) {
        String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/neworderconfirm";
        // The tag marks the response as a receive-batch step, so onHttpRespond keeps confirming
        // the next queued order.
        postOrderRequest(url, orderNo, tag + receivedOrdersBatchTag);
    }

    /**
     * Marks the head order LOCAL_KDS_COMPLETE in the database, sets its row state to 100 and
     * recounts states. It waits 100 ms on the calling thread, dispatches print jobs, removes the
     * head and calls itself for the next order. Recursion depth therefore equals the queue length,
     * and the list reloads once the queue is empty.
     */
    private void processBatchKitchen(OrderGroupItem orderGroupItem) {
        int orderId = orderGroupItem.getOrder().getId();
        TakeoutOrderDao.getInstance().updateState(orderId, OrderStateConstant.LOCAL_KDS_COMPLETE);
        int position = orderList.indexOf(orderGroupItem);
        LogUtil2.logError("chl", "batch position = " + position);
        if (position != -1) {
            orderList.get(position).getOrder().setState(100);
            orderDetailAdapter.refreshItem(position);
            OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
            stateAdapter.notifyDataSetChanged();
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        WebOrderHelper.dispatchPrintJobsDefault(orderGroupItem.getOrder());
        batchQueue.remove(0);

        if (batchQueue.size() > 0) {
            OrderGroupItem orderGroupItem1 = batchQueue.get(0);
            processBatchKitchen(orderGroupItem1);
        } else {
            reloadOrderList();
            hideLoading();
        }
    }

    /**
     * The memberInfo branch of onHttpRespond stores the matching customer and then calls
     * completeOrder for the same head. The head stays in the queue until that complete request
     * answers.
     */
    private void queryCustomer(String phoneNumber) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPage");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("number", phoneNumber);
        // The request tag is tag plus memberInfoTag, which onHttpRespond matches exactly.
        ApiRequest request = new ApiRequest<>(url, params, SdkCustomerSearch.class, tag + memberInfoTag);
        PosApplication.getRequestQueue().add(request);
        addHandlerTag(tag + memberInfoTag);
    }

    private void shipOrder(String orderNo) {
        String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/ship";
        postOrderRequest(url, orderNo, tag + deliveryOrdersBatchTag);
    }

    private void completeOrder(String orderNo) {
        String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/complete";
        postOrderRequest(url, orderNo, tag + checkoutOrdersBatchTag);
    }

    /**
     * An empty orderNo queues no request, so no response comes back for this tag and the batch
     * does not advance. Otherwise the response type is OrderStateResult, and the tag is registered
     * so onHttpRespond accepts it.
     */
    public void postOrderRequest(String url, String orderNo, String tag) {
        if (!TextUtils.isEmpty(orderNo)) {
            Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
            params.put("orderNo", orderNo);
            ApiRequest request = new ApiRequest<>(url, params, OrderStateResult.class, tag);
            PosApplication.getRequestQueue().add(request);
            LogUtil2.logError("chl", "add request!!!! == " + tag);
            addHandlerTag(tag);
        }
    }

    /**
     * Reads up to 10 local orders with subscribeHangReceipt 0 whose orderSource is not the
     * excluded queue source. It filters them straight into orderList with the current filters,
     * then sends message 1 to set the cursor and the visibility.
     */
    private void loadLocalOrders() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String performSql = "subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'";
                List<ProductOrderAndItems> orders = TakeoutOrderDao.getInstance().queryList(performSql, null, 10);
                WebOrderHelper.filterOrders(orders, orderList, selectedSource, selectedState);
                LogUtil2.logError("chl", "Local Size = " + orderList.size());

                for (OrderGroupItem orderGroupItem : orderList) {
                    LogUtil2.logError("chl", orderGroupItem.getOrder().getOrderNo());
                }

                handler.sendEmptyMessage(1);
            }
        })).start();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        String currentTag = data.getTag();
        // Only tags registered through addHandlerTag are handled; other fragments' responses are
        // ignored.
        if (handlerTags.contains(currentTag)) {
            if (currentTag.contains(batchTag)) {
                // Requests go out one at a time, so the queue head is the order this response
                // belongs to.
                OrderGroupItem orderGroupItem = batchQueue.get(0);
                int orderId = orderGroupItem.getOrder().getId();
                int position = orderList.indexOf(orderGroupItem);

                if (data.isSuccess()) {
                    OrderStateResult result = (OrderStateResult) data.getResult();
                    int state = result.getState();
                    int isDirty = result.getIsDirty();
                    // The returned state is written to the database and to the row if the order is
                    // still listed; position is -1 when orderList has changed since the batch
                    // started.
                    TakeoutOrderDao.getInstance().updateState(orderId, state);
                    if (position != -1) {
                        orderList.get(position).getOrder().setState(state);
                        orderDetailAdapter.refreshItem(position);
                        OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
                        stateAdapter.notifyDataSetChanged();
                    }

                    if (currentTag.equals(tag + checkoutOrdersBatchTag)) {
                        // For a checkout where isDirty is 0 and payType is not 2, the payment
                        // screen opens and the method returns without removing the head.
                        // onTakeOutPayEvent removes it and continues the batch after payment. For
                        // payType 2 it waits one second and prints a ticket instead.
                        if (isDirty == 0) {
                            if (orderGroupItem.getOrder().getPayType() != 2) {
                                WebOrderHelper.fillCashierTicketState(orderGroupItem.getOrder());
                                ((MainActivity) mContext).showDeliveryPayment(orderGroupItem.getOrder().getOrderNo(),
                                        WebOrderHelper.getOrderSourceName(orderGroupItem.getOrder().getOrderSource()) + "  " + (orderGroupItem.getOrder().getComment() == null ? "" : orderGroupItem.getOrder().getComment()),
                                        WebOrderHelper.getDeliveryType(orderGroupItem.getOrder().getOrderSource(), orderGroupItem.getOrder().getDeliveryType()),
                                        orderGroupItem.getOrder().getReservationTimeStr(),
                                        OrderProcessHelper.isTakeoutSource(orderGroupItem.getOrder().getOrderSource()) ? BigDecimal.ZERO : orderGroupItem.getOrder().getShippingFee());

                                hideLoading();
                                return;
                            } else {
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                Ticket ticket = WebOrderHelper.buildTicket(orderGroupItem.getOrder(), null);
                                List<Product> products = WebOrderHelper.buildProducts(orderGroupItem.getOrder());
                                PrintService.getInstance().addJob(new TicketPrintFormatter(ticket, products, 0, null));
                            }
                        } else {
                            ((MainActivity) mContext).showShortToastById(R.string.takeout_order_have_checkouted);
                        }

                        // Runs for every successful checkout, whether or not it was dirty.
                        OrderProcessHelper.deleteWebHangReceipt(orderGroupItem.getOrder().getDeliveryType(), state, orderGroupItem.getOrder().getOrderNo());
                    } else if (currentTag.equals(tag + deliveryOrdersBatchTag)) {
                        // Delivery type 0 or 4 gets the new-web-order processing after a
                        // successful ship.
                        if (orderGroupItem.getOrder().getDeliveryType() == 0 || orderGroupItem.getOrder().getDeliveryType() == 4) {
                            WebOrderHelper.processNewWebOrder(orderGroupItem.getOrder());
                        }
                    }

                    // Removes the finished head and sends the next order with the same kind of
                    // request; an empty queue reloads the list and hides loading.
                    batchQueue.remove(0);
                    if (batchQueue.size() > 0) {
                        OrderGroupItem orderGroupItem1 = batchQueue.get(0);
                        if (currentTag.equals(tag + receivedOrdersBatchTag)) {
                            confirmNewOrder(orderGroupItem1.getOrder().getOrderNo());
                        } else if (currentTag.equals(tag + deliveryOrdersBatchTag)) {
                            shipOrder(orderGroupItem1.getOrder().getOrderNo());
                        } else if (currentTag.equals(tag + checkoutOrdersBatchTag)) {
                            String customerNumber = orderGroupItem1.getOrder().getCustomerNumber();
                            if (!TextUtils.isEmpty(customerNumber)) {
                                queryCustomer(customerNumber);
                            } else {
                                completeOrder(orderGroupItem1.getOrder().getOrderNo());
                            }
                        }
                    } else {
                        reloadOrderList();
                        hideLoading();
                    }
                } else {
                    LogUtil2.logError("chl", "data status ==== " + data.getStatus());

                    // The first server message, if any, is shown; the other messages are not.
                    String[] messages = data.getMessages();
                    if (messages != null && messages.length > 0) {
                        ((MainActivity) mContext).showShortToastText(messages[0]);
                    }

                    // A failed response that still carries a state is applied like a success.
                    if (data.getResult() != null) {
                        OrderStateResult result = (OrderStateResult) data.getResult();
                        if (result != null) {
                            int state = result.getState();
                            TakeoutOrderDao.getInstance().updateState(orderId, state);
                            if (position != -1) {
                                orderList.get(position).getOrder().setState(state);
                                orderDetailAdapter.refreshItem(position);
                                OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
                                stateAdapter.notifyDataSetChanged();
                            }

                            OrderProcessHelper.deleteWebHangReceipt(orderGroupItem.getOrder().getDeliveryType(), state, orderGroupItem.getOrder().getOrderNo());
                        }
                    }

                    // The queue advances after a failure too, so one failed order does not stop
                    // the rest of the batch.
                    batchQueue.remove(0);
                    if (batchQueue.size() > 0) {
                        OrderGroupItem orderGroupItem1 = batchQueue.get(0);
                        if (currentTag.equals(tag + receivedOrdersBatchTag)) {
                            confirmNewOrder(orderGroupItem1.getOrder().getOrderNo());
                        } else if (currentTag.equals(tag + deliveryOrdersBatchTag)) {
                            shipOrder(orderGroupItem1.getOrder().getOrderNo());
                        } else if (currentTag.equals(tag + checkoutOrdersBatchTag)) {
                            String customerNumber = orderGroupItem1.getOrder().getCustomerNumber();
                            if (!TextUtils.isEmpty(customerNumber)) {
                                queryCustomer(customerNumber);
                            } else {
                                completeOrder(orderGroupItem1.getOrder().getOrderNo());
                            }
                        }
                    } else {
                        reloadOrderList();
                        hideLoading();
                    }
                }
            } else if (currentTag.equals(tag + memberInfoTag)) {
                if (data.isSuccess()) {
                    SdkCustomerSearch customerSearch = (SdkCustomerSearch) data.getResult();
                    OrderGroupItem orderGroupItem = batchQueue.get(0);
                    // Stores only the first customer whose number equals the order's customer
                    // number; with no match, nothing is stored and the order is still completed.
                    for (SdkCustomer sdkCustomer : customerSearch.getSdkCustomers()) {
                        if (sdkCustomer.getNumber().equals(orderGroupItem.getOrder().getCustomerNumber())) {
                            TicketCustomer customer = new TicketCustomer(sdkCustomer, orderGroupItem.getOrder().getOrderNo());
                            CustomerTable.getInstance().insert(customer);

                            break;
                        }

                    }

                    completeOrder(orderGroupItem.getOrder().getOrderNo());
                } else {
                    // A failed member lookup skips that order entirely: it is removed without
                    // being completed, and the batch moves on.
                    batchQueue.remove(0);

                    if (batchQueue.size() > 0) {
                        OrderGroupItem orderGroupItem1 = batchQueue.get(0);
                        String customerNumber = orderGroupItem1.getOrder().getCustomerNumber();
                        if (!TextUtils.isEmpty(customerNumber)) {
                            queryCustomer(customerNumber);
                        } else {
                            completeOrder(orderGroupItem1.getOrder().getOrderNo());
                        }
                    } else {
                        reloadOrderList();
                        hideLoading();
                    }
                }
            } else if (currentTag.equals(tag + koubeiHexiaoTag)) {
                if (data.isSuccess()) {
                    ProductOrderAndItems paoi = (ProductOrderAndItems) data.getResult();
                    if (paoi != null) {
                        String orderNo = paoi.getOrderNo();
                        // Verification returns the order, which is then searched by its order
                        // number into orderList with every other filter off and shown through
                        // message 4.
                        WebOrderHelper.queryOrders(orderList, null, null, 0, 0, 0, orderNo);
                        handler.sendEmptyMessage(4);
                        // The success or failure LoadingEvent carries the request tag, the same
                        // tag given to the LoadingDialog in verifyKoubeiCode.
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(currentTag);
                        event.setStatus(LoadingEvent.STATUS_SUCCESS);
                        event.setMsg(ViewUtils.getString(R.string.hexiao_success));
                        BusProvider.getInstance().post(event);
                    } else {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(currentTag);
                        event.setStatus(LoadingEvent.STATUS_FAIL);
                        event.setMsg(ViewUtils.getString(R.string.hexiao_fail));
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    String hexiaoFail = ViewUtils.getString(R.string.hexiao_fail);
                    String errorTip = hexiaoFail;
                    // The server's full error text replaces the default failure message when it is
                    // not empty.
                    if (!TextUtils.isEmpty(data.getAllErrorMessage())) {
                        errorTip = data.getAllErrorMessage();
                    }
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(currentTag);
                    event.setStatus(LoadingEvent.STATUS_FAIL);
                    event.setMsg(errorTip);
                    BusProvider.getInstance().post(event);
                }
            }
        }
    }

    /**
     * Queries from the top (cursor 0) with the current filters on the caller's thread and shows
     * the result through message 4.
     */
    private void reloadOrderList() {
        WebOrderHelper.queryOrders(orderList, selectedSource, selectedState, 0, startTimeStamp, endTimeStamp, searchKeyword);
        handler.sendEmptyMessage(4);
    }

    @Subscribe
    public void onOrderStateEvent(OrderStateEvent event) {
        final int position = event.getPostion();
        LogUtil2.logError("chl", "position == " + position);

        // Positions outside the current list are ignored, but loading is still hidden at the end.
        if (position >= 0 && position < orderList.size()) {
            int type = event.getType();
            int state = event.getState();
            int refundStatus = event.getRefundStatus();
            // The new state is set for every event type; refund events also update the refund
            // status.
            orderDetailAdapter.getDataList().get(position).getOrder().setState(state);
            if (type == OrderStateEvent.TYPE_REFUND) {
                orderDetailAdapter.getDataList().get(position).getOrder().setRefundStauts(refundStatus);
                orderDetailAdapter.refreshItem(position);
            } if (type == OrderStateEvent.TYPE_HANG) {
                orderDetailAdapter.getDataList().remove(position);
                orderDetailAdapter.notifyRemoved(position);
            }

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
                    handler.sendEmptyMessage(5);
                }
            })).start();
        }

        hideLoading();
    }

    @Subscribe
    public void onTakeOutPayEvent(TakeOutPayEvent event) {
        // Always marks the takeout as paid, even when no batch is running.
        GlobalState.checkoutContext.setTakeOutPaid(true);

        // The head is the checkout order that was waiting for payment in onHttpRespond; removing
        // it lets the next order start with a member lookup or a complete request.
        if (batchQueue.size() > 0) {
            batchQueue.remove(0);

            if (batchQueue.size() > 0) {
                showLoadingRes(R.string.takeout_order_batch_checkout);
                OrderGroupItem orderGroupItem1 = batchQueue.get(0);
                String customerNumber = orderGroupItem1.getOrder().getCustomerNumber();
                if (!TextUtils.isEmpty(customerNumber)) {
                    queryCustomer(customerNumber);
                } else {
                    completeOrder(orderGroupItem1.getOrder().getOrderNo());
                }
            } else {
                WebOrderHelper.queryOrders(orderList, selectedSource, selectedState, 0, startTimeStamp, endTimeStamp, searchKeyword);
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Subscribe
    public void onTakeOutAutoEvent(final TakeOutOrderAutoEvent event) {
        LogUtil2.logError("chl", "onTakeOutAutoEvent >>>> " + event.getState());
        // Runs on the UI thread so the list and the adapter are changed there.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingRes(R.string.takeout_order_auto_processing);
                String orderNo = event.getOrderNo();
                int state = event.getState();
                // Only the first row whose order number matches is updated with the new state and
                // logistics fields.
                for (int i = 0; i < orderList.size(); i++) {
                    OrderGroupItem orderGroupItem = orderList.get(i);
                    if (orderGroupItem.getOrder().getOrderNo().equals(orderNo)) {
                        if (ListUtil.isNotEmpty(orderList) && i < orderList.size()) {
                            orderList.get(i).getOrder().setState(state);
                            orderList.get(i).getOrder().setLogisticsOrderUid(event.getLogisticsOrderUid());
                            orderList.get(i).getOrder().setLogisticsPlatform(event.getPlatform());

                            orderDetailAdapter.refreshItem(i);
                        }

                        break;
                    }
                }

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
                        handler.sendEmptyMessage(5);
                    }
                })).start();

                hideLoading();
            }
        });
    }

    /**
     * 外卖配送完成回调
     */
    @Subscribe
    public void OnDeliverComplete(RefreshEvent event) {
        // Handles only type 38 events. The content is looked up as a logisticsOrderUid in the
        // local store, with at most one row, and the listed order with the same number gets state
        // 2.
        if (event.getType() == 38) {
            String thpurl = event.getContent();
            List<ProductOrderAndItems> paois = TakeoutOrderDao.getInstance().queryList("logisticsOrderUid=?", new String[]{"" + thpurl}, 1);

            if (ListUtil.isNotEmpty(paois)) {
                ProductOrderAndItems paoi = paois.get(0);

                for (int i = 0; i < orderList.size(); i++) {
                    OrderGroupItem orderGroupItem = orderList.get(i);
                    if (orderGroupItem.getOrder().getOrderNo().equals(paoi.getOrderNo())) {
                        if (ListUtil.isNotEmpty(orderList) && i < orderList.size()) {
                            orderList.get(i).getOrder().setState(2);

                            orderDetailAdapter.refreshItem(i);
                            LogUtil2.printLong("xxx--->sync刷新网单+position=" + i);
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs saveOrders on a worker thread, which sorts the received orders into inserted, updated
     * and allowed-to-insert lists and reports whether anything changed.
     */
    public void onNetOrdersReceived(final List<ProductOrderAndItems> productOrderAndItemsList) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                //允许插入的网单
                List<OrderGroupItem> canInsertOrderList = new ArrayList<>();
                List<OrderGroupItem> inserted = new ArrayList<>();
                List<OrderGroupItem> updated = new ArrayList<>();
                boolean changed = WebOrderHelper.saveOrders(productOrderAndItemsList, inserted, updated, canInsertOrderList, selectedSource, selectedState);
                LogUtil2.logError("chl", "net insertOrderList size  === " + inserted.size());
                // On a change the source and state counts are refreshed, the tiles are redrawn,
                // and the allowed orders are passed to hangTableOrders.
                if (changed) {
                    OrderProcessHelper.refreshSourceOrderCounts(sourceList);
                    OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
                    handler.sendEmptyMessage(5);

                    List<ProductOrderAndItems> paois = new ArrayList<>();
                    for (OrderGroupItem orderGroupItem : canInsertOrderList) {
                        paois.add(orderGroupItem.getOrder());
                    }
                    WebOrderHelper.hangTableOrders(paois);
                }

                if (ListUtil.isNotEmpty(inserted)) {
                    // The list travels as the message object; message 2 prepends it and scrolls to
                    // the top.
                    handler.obtainMessage(2, inserted).sendToTarget();
                }

                LogUtil2.logError("chl", "net updateOrderList size  === " + updated.size());
                if (ListUtil.isNotEmpty(updated)) {
                    // Message 6 swaps in the updated rows on screen, while this thread cancels
                    // their web tickets.
                    handler.obtainMessage(6, updated).sendToTarget();
                    refreshUpdatedOrders(updated);
                }

                // Upload runs whether or not anything changed, and an empty list is passed through
                // as is.
                WebOrderHelper.uploadOrders(canInsertOrderList);
            }
        })).start();
    }

    /**
     * Called on the worker thread of onNetOrdersReceived for each updated order.
     */
    private void refreshUpdatedOrders(List<OrderGroupItem> orders) {
        for (OrderGroupItem orderGroupItem : orders) {
            OrderProcessHelper.cancelWebTicket(orderGroupItem.getOrder());
        }
    }

    /**
     * Only filters the orders against the current filters and prepends the matches; counts are
     * refreshed even when none match.
     */
    public void onWebOrderEvent(WebOrderEvent event) {
        LogUtil2.logError("chl", "onWebOrderEvent");

        final List<ProductOrderAndItems> orders = event.getProductOrderAndItems();
        if (ListUtil.isNotEmpty(orders)) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    List<OrderGroupItem> inserted = new ArrayList<>();
                    WebOrderHelper.filterOrders(orders, inserted, selectedSource, selectedState);
                    LogUtil2.logError("chl", "web order insertOrderList size  === " + inserted.size());
                    OrderProcessHelper.refreshSourceOrderCounts(sourceList);
                    OrderProcessHelper.refreshStateOrderCounts(stateList, selectedSource);
                    handler.sendEmptyMessage(5);

                    if (ListUtil.isNotEmpty(inserted)) {
                        handler.obtainMessage(2, inserted).sendToTarget();
                    }
                }
            })).start();
        }
    }

    /**
     * Both bounds are set on today's date from the same Calendar. "08 : 30" loses its spaces to
     * become "08:30", splits into 8 and 30, and gets seconds 0. Milliseconds keep the current
     * clock value. Empty text gives -1, and text without a colon leaves the old stamp unchanged.
     */
    private void updateTimeStamps() {
        String startTime = startTimeEt.getText().toString();
        String endTime = endTimeEt.getText().toString();

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(System.currentTimeMillis());

        if (!TextUtils.isEmpty(startTime)) {
            String[] temp = startTime.replace(" ", "").split(":");
            if (temp != null && temp.length > 1) {
                int hour = Integer.parseInt(temp[0]);
                int minute = Integer.parseInt(temp[1]);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);

                startTimeStamp = calendar.getTimeInMillis();
            }
        } else {
            startTimeStamp = -1;
        }

        if (!TextUtils.isEmpty(endTime)) {
            String[] temp = endTime.replace(" ", "").split(":");
            if (temp != null && temp.length > 1) {
                int hour = Integer.parseInt(temp[0]);
                int minute = Integer.parseInt(temp[1]);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);

                endTimeStamp = calendar.getTimeInMillis();
            }
        } else {
            endTimeStamp = -1;
        }

        LogUtil2.logError("chl", "endTimeStamp == " + endTimeStamp);

        // a start time not before the end time is taken as the previous day
        if (endTimeStamp > 0 && (startTimeStamp >= endTimeStamp)) {
            // For example, start 22:00 and end 06:00 give start >= end, so 86,400,000 ms (24
            // hours) is taken off and the window runs from 22:00 yesterday to 06:00 today.
            calendar.setTimeInMillis(startTimeStamp - 86400000);
            startTimeStamp = calendar.getTimeInMillis();
        }

        LogUtil2.logError("chl", "startTimeStamp == " + startTimeStamp);
    }

    /**
     * Expects the "H : M" form the keypad writes, with spaces around the colon. Hours run from 0
     * to 24 and minutes from 0 to 60, so "8 : 05" passes and "8:05" fails.
     */
    private boolean isFullTime(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        if (Pattern.matches("^(\\d|[01]\\d|2[01234]) : ([0-9]|[0-5]\\d|60)$", input)) {
            return true;
        }
        return false;
    }

    /**
     * Pattern.matches needs the whole string to match, so only a bare hour such as "9" or an hour
     * with a trailing separator such as "9 : " counts as partial.
     */
    private boolean isPartialTime(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        if (Pattern.matches("^(\\d|[01]\\d|2[01234])|(\\d|[01]\\d|2[01234]) : $", input)) {
            return true;
        }
        return false;
    }

    /**
     * Switches between the list and the empty placeholder, and changes views only when the current
     * visibility differs.
     */
    private void setOrderListVisible(boolean visible) {
        if (visible) {
            if (orderDetailRecyclerview.getVisibility() == View.GONE) {
                orderDetailRecyclerview.setVisibility(View.VISIBLE);
                orderNullRL.setVisibility(View.GONE);
            }
        } else {
            if (orderDetailRecyclerview.getVisibility() == View.VISIBLE) {
                orderDetailRecyclerview.setVisibility(View.GONE);
                orderNullRL.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        int type = event.getType();
        int resultType = event.getResultType();
        String data = event.getData();
        // Only type 7 events with resultType 4 are used, and only while the fragment is visible.
        // They put the data in the search box and search.
        if (type == 7) {
            if (!isVisible()) {
                return;
            }

            if (resultType == 4) {
                searchInputEt.setText(data);
                searchOrders();
            }
        }
    }

    /**
     * Spacing for the two-column tile grids. Every tile gets a bottom gap except those in the last
     * row, and left-column tiles get a right gap.
     */
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int count = 0;

        public ItemSpacingDecoration(int count) {
            this.count = count;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            // With an even count the last two positions end the grid, and with an odd count only
            // the last one does. For count 4, positions 2 and 3 get no bottom gap; for count 5,
            // only position 4.
            if (count % 2 == 0) {
                if (position == count - 2 || position == count - 1) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp_20);
                }
            } else {
                if (position == count - 1) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp_20);
                }
            }

            // Even positions are the left column in a two-span grid, so they take the gap between
            // columns.
            if (position % 2 == 0) {
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dp_8);
            } else {
                outRect.right = 0;
            }
        }
    }

    /**
     * Shows OrderSource or OrderState items as name-and-count tiles. allSelected starts true to
     * match the checked "all" boxes, and selectedPosition starts at -1.
     */
    class SourceStateAdapter<T> extends RecyclerView.Adapter<SourceStateAdapter.ViewHolder> {

        private List<T> items;
        public OnItemClickListener itemClickListener;
        private int selectedPosition = -1;
        private boolean allSelected = true;

        public SourceStateAdapter(List<T> items) {
            this.items = items;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void setAllSelected(boolean allSelected) {
            this.allSelected = allSelected;
        }

        @Override
        public TakeOutOrderFragment.SourceStateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.takeout_order_source_state_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TakeOutOrderFragment.SourceStateAdapter.ViewHolder holder, final int position) {
            bindViewHolder(holder, position);
        }

        public void bindViewHolder(final ViewHolder holder, final int position) {
            String name = null;
            int number = 0;
            // Items of any other type show a null name and a count of 0.
            T item = items.get(position);
            if (item instanceof OrderSource) {
                OrderSource orderSource = (OrderSource) item;
                name = orderSource.getName();
                number = orderSource.getOrderNum();
            } else if (item instanceof OrderState) {
                OrderState orderState = (OrderState) item;
                name = orderState.getName();
                number = orderState.getOrderNum();
            }

            // allSelected highlights every tile. Otherwise only selectedPosition is highlighted,
            // so callers clear allSelected when a single tile is chosen.
            if (allSelected) {
                holder.itemView.setBackgroundResource(R.color.takeout_order_3ad);
                holder.nameTv.setTextColor(ViewUtils.getColor(R.color.white));
                holder.numTv.setTextColor(ViewUtils.getColor(R.color.white));
            } else {
                if (position == selectedPosition) {
                    holder.itemView.setBackgroundResource(R.color.takeout_order_3ad);
                    holder.nameTv.setTextColor(ViewUtils.getColor(R.color.white));
                    holder.numTv.setTextColor(ViewUtils.getColor(R.color.white));
                } else {
                    holder.itemView.setBackgroundResource(R.color.takeout_order_eee);
                    holder.nameTv.setTextColor(ViewUtils.getColor(R.color.takeout_order_666));
                    holder.numTv.setTextColor(ViewUtils.getColor(R.color.takeout_order_666));
                }
            }

            holder.nameTv.setText(name);
            holder.numTv.setText(number + "");
            // The listener keeps the position it was bound with; notifyDataSetChanged rebinds
            // tiles and refreshes it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no tiles.
            return items == null ? 0 : items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.order_source_tv)
            TextView nameTv;
            @Bind(R.id.order_num_tv)
            TextView numTv;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    private InputFilter orderInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String input = source.toString();
            // Only input that is exactly one of these characters is dropped, so pasted text
            // containing them passes through.
            if (input.equals("=") || input.equals("+") || input.equals("-") || input.equals(" ")) {
                return "";
            }

            return source;
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
    }

    /**
     * Applies worker results on the main thread, and drops every message once the activity is
     * finishing or the fragment is inactive.
     */
    private class OrderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (isFragmentActive()) {
                    int what = message.what;
                    switch (what) {
                        case 1:
                            hideLoading();

                            int size = orderList.size();
                            if (size > 0) {
                                // The cursor moves to the last loaded order. Fewer than 10 local
                                // orders means nothing more to page, so the footer is hidden.
                                lastDatetime = orderList.get(size - 1).getOrder().getDatetime().getTime();

                                if (size < 10) {
                                    hasMore = false;
                                    orderDetailAdapter.hideFooter();
                                }

                                orderDetailAdapter.setLoading(false);
                                setOrderListVisible(true);
                            } else {
                                // No local orders shows the empty placeholder and turns paging
                                // off.
                                hasMore = false;
                                orderDetailAdapter.hideFooter();
                                setOrderListVisible(false);
                            }

                            break;
                        case 2:
                            insertedOrderList = (List<OrderGroupItem>) message.obj;
                            setOrderListVisible(true);
                            // New orders go to the top and the list scrolls to them; the host then
                            // plays a sync sound.
                            orderDetailAdapter.getDataList().addAll(0, insertedOrderList);
                            orderDetailAdapter.notifyInserted(0, insertedOrderList.size());
                            orderDetailRecyclerview.scrollToPosition(0);
                            ((MainActivity) getActivity()).playSyncSoundIfDue();

                            break;
                        case 4:
                            int size1 = orderList.size();
                            // Same cursor and page-size rule as message 1, plus the loading flag
                            // is cleared.
                            if (size1 > 0) {
                                setOrderListVisible(true);
                                lastDatetime = orderList.get(size1 - 1).getOrder().getDatetime().getTime();

                                if (size1 < 10) {
                                    hasMore = false;
                                    orderDetailAdapter.hideFooter();
                                }

                                orderDetailAdapter.setLoading(false);

                                // One result or none clears the search box; the empty text
                                // schedules no new search.
                                if (size1 == 1) {
                                    searchInputEt.setText("");
                                }
                            } else {
                                hasMore = false;
                                orderDetailAdapter.hideFooter();
                                orderDetailAdapter.setLoading(false);

                                setOrderListVisible(false);
                                searchInputEt.setText("");
                            }

                            hideLoading();

                            break;
                        case 5:
                            sourceAdapter.notifyDataSetChanged();
                            stateAdapter.notifyDataSetChanged();
                            break;
                        case 6:
                            // Each updated order replaces the row that indexOf finds equal to it;
                            // orders not on screen are skipped.
                            updatedOrderList = (List<OrderGroupItem>) message.obj;
                            List ordersList = orderDetailAdapter.getDataList();
                            for (OrderGroupItem orderGroupItem : updatedOrderList) {
                                int index = ordersList.indexOf(orderGroupItem);
                                LogUtil2.logError("chl", "index == " + index);
                                if (index != -1) {
                                    ordersList.remove(index);
                                    ordersList.add(index, orderGroupItem);
                                    orderDetailAdapter.refreshItem(index);
                                }
                            }
                            break;
                        case 7:
                            orderDetailAdapter.hideFooter();
                            // The new page is appended after the current rows, starting at the old
                            // size.
                            if (moreOrderList.size() > 0) {
                                int itemStart = orderDetailAdapter.getDataList().size();
                                orderDetailAdapter.getDataList().addAll(moreOrderList);
                                orderDetailAdapter.notifyInserted(itemStart, moreOrderList.size());
                            }

                            break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (startTimePicker != null && startTimePicker.isShown()) {
            startTimePicker.dismiss();
        }

        if (endTimePicker != null && endTimePicker.isShown()) {
            endTimePicker.dismiss();
        }

        // While a loading state is shown, back is consumed so a running batch is not left halfway;
        // any open time keypad is closed first in either case.
        if (isLoading) {
            return true;
        }

        return false;
    }

    @Override
    public void onStop() {
        // Queued handler messages are dropped here, so results that arrive after stopping are
        // never shown.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The pending search is cancelled and queued messages are dropped before the views are
        // unbound, so neither runs against null fields.
        if (searchTimer != null) {
            searchTimer.cancel();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Turns web order notifications back on, since onCreateView turned them off.
        SettingsStore.setWebOrderNotifyEnabled(true);

        ButterKnife.unbind(this);
        MessageHelper.refreshWebOrderCount();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        KeyboardUtil.hideKeyboard(searchInputEt);

        super.onDestroy();
    }

    /**
     * Rechecks the setting after the settings dialog closes, because the setting may have changed
     * while the dialog was open.
     */
    private void refreshHexiaoVisibility() {
        if (isFragmentActive()) {
            if (SettingsStore.isKoubeiHexiaoEnabled()) {
                hexiaoLl.setVisibility(View.VISIBLE);
            } else {
                hexiaoLl.setVisibility(View.GONE);
            }
        }
    }

    private void showHelpSettings() {
        TakeOutOrderSettingFragment settingFragment = TakeOutOrderSettingFragment.createInstance();
        // Only closing the dialog through the skip action refreshes hexiaoLl; the confirm and
        // cancel actions just log.
        settingFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
                LogUtil2.logError("chl", "NegativeClick");
            }

            @Override
            public void onResult(Intent data) {
                LogUtil2.logError("chl", "PositiveClick");
            }

            @Override
            public void onSkipCancel() {
                LogUtil2.logError("chl", "closeClick");
                refreshHexiaoVisibility();
            }
        });
        settingFragment.showInFragment(this);
    }

    /**
     * 验码
     */
    private void verifyKoubeiCode(String verifyCode) {
        // The same tag goes to the loading dialog and the request, and onHttpRespond posts a
        // LoadingEvent with that tag once verification answers.
        String currentTag = tag + koubeiHexiaoTag;
        loadingDialog = LoadingDialog.newInstance(currentTag, ViewUtils.getString(R.string.hexiao_ing));
        loadingDialog.showInFragment(this);
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/productOrder/verifyOrder");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("platform", "KOUBEI_WAIMAI");
        params.put("verifyCode", verifyCode);
        ApiRequest request = new ApiRequest<>(url, params, ProductOrderAndItems.class, currentTag);
        PosApplication.getRequestQueue().add(request);
        addHandlerTag(currentTag);
    }
}
