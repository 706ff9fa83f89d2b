/*
 * Places the current sale on restaurant tables, in one of three modes held in tableUseType: 0
 * single, 1 split (join an occupied table), 2 combine (several empty tables). Areas come from
 * GlobalState.sdkRestaurantAreas, loaded directly when managerCommFunction is 0, or after a host
 * reply (HangEvent type 1) when it is 1 or 3. Picking an area installs a fresh TableAdapter. A
 * table click or the combine button checks showState against the mode, optionally gathers people
 * count, remark and guider through TableCommitInputFragment or PopupRemark, then calls commitHang
 * or, with from=1, OrderProcessHelper. Networked results come back over the Otto bus as HangEvent,
 * become LoadingEvent, and onLoadingEvent closes the screen or reloads.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.MessageDialog2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.HangMessages;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;

public class HangTableCommitActivity extends BaseActivity {
    @Bind(R.id.order_ls)
    ListView areaList;
    /**
     * The activity's own list, cleared and refilled from GlobalState.sdkRestaurantAreas in
     * refreshAreas. AreaAdapter and the area click listener both index into it by position.
     */
    private List<SdkRestaurantArea> areas = new ArrayList<>();
    /**
     * Replaced by the selected area's own table list (not a copy) when an area is picked.
     * TableAdapter, the grid click handler and combine_btn all index into it. TableAdapter sizes
     * its selection array from it, so this list and the adapter are swapped together.
     */
    private List<SdkRestaurantTable> tables = new ArrayList<>();
    private List<SdkRestaurantTable> spareTables = new ArrayList<>();
    @Bind(R.id.sale_list_ll)
    LinearLayout saleListLl;
    @Bind(R.id.hang_table_gv)
    GridView hangTableGv;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    /**
     * Read from the "from" extra, which defaults to 0. Only the value 1 loads orderEntity and
     * makes single-mode clicks place that order with OrderProcessHelper instead of calling
     * commitHang.
     */
    private int fromType;
    @Bind(R.id.single_tv)
    TextView singleTv;
    @Bind(R.id.split_tv)
    TextView splitTv;
    @Bind(R.id.combine_tv)
    TextView combineTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    private HangTableCommitActivity.AreaAdapter areaAdapter;
    private HangTableCommitActivity.TableAdapter tableAdapter;
    /**
     * Set when an area row is picked. It feeds AreaAdapter's highlight and the "Area - Table"
     * names, and onLoadingEvent tests it for null to choose between reloading and closing.
     */
    private SdkRestaurantArea selectedArea;
    /**
     * Set on every table click. The fragment and dialog callbacks read this field when they fire,
     * not a copy taken at click time.
     */
    private SdkRestaurantTable selectedTable;
    private LoadingDialog loadingDialog;
    private ProductOrderAndItems orderEntity;
    /**
     * 区域切换中，暂不响应餐台点击
     */
    private boolean ignoreAreaClick;
    @Bind(R.id.combine_table_info_tv)
    TextView combineTableInfoTv;
    @Bind(R.id.combine_btn)
    Button combineBtn;
    @Bind(R.id.combine_ll)
    LinearLayout combineLl;
    @Bind(R.id.table_select_ll)
    LinearLayout tableSelectLl;

    /**
     * Stays -1 until refreshAreas clicks singleTv. While it is -1, no mode branch in the grid
     * listener matches, so table clicks do nothing.
     */
    private int tableUseType = -1;//-1为初始值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_table_commit);
        ButterKnife.bind(this);
        registerBus();
        // A missing extra gives 0, so only callers that pass from=1 get the order-placing path
        // below.
        fromType = getIntent().getIntExtra("from", 0);
        if (fromType == 1) {
            orderEntity = (ProductOrderAndItems) getIntent().getSerializableExtra("orderEntity");
        }

        // With industryIndex 5 the mode selector is hidden, so the screen stays in single
        // mode.
        if (AppSettings.industryIndex == 5) {
            tableSelectLl.setVisibility(View.GONE);
        }

        // Selecting an area updates the highlight at once but defers the table swap; refreshAreas
        // also reaches this listener through performItemClick with a null view and position 0.
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same "TAG_HANG_CLICK" key as the grid listener, so a table tap that
                // follows an area tap too quickly is dropped as well.
                if (KeyboardUtil.isFastDoubleClick("TAG_HANG_CLICK")) {
                    return;
                }

                ignoreAreaClick = true;

                selectedArea = areas.get(position);
                // Redraws the area rows so the activated state moves to the new selectedArea
                // before the grid changes.
                areaAdapter.notifyDataSetChanged();

                // The posted runnable runs on a later main-loop pass. Grid clicks that arrive
                // first are rejected through ignoreAreaClick, because tables still holds the
                // previous area's list.
                areaList.post(new Runnable() {
                    @Override
                    public void run() {
                        tables = selectedArea.getSdkRestaurantTables();
                        // A new adapter, rather than a data refresh, is needed so the selection
                        // array matches the new table count; this also drops any combine
                        // selections from the previous area.
                        tableAdapter = new HangTableCommitActivity.TableAdapter();
                        hangTableGv.setAdapter(tableAdapter);

                        ignoreAreaClick = false;
                    }
                });
            }
        });

        hangTableGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (KeyboardUtil.isFastDoubleClick("TAG_HANG_CLICK")) {
                    return;
                }

                if (ignoreAreaClick) {
                    return;
                }

                // The position is an index into tables, which matches the grid's adapter because
                // both are replaced together in the area runnable.
                selectedTable = tables.get(position);

                // Web-order tables are refused in every mode before the mode dispatch below.
                if (selectedTable.getShowState() == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
                    showShortToastById(R.string.hang_web_order_warning);
                    return;
                }

                int showState = selectedTable.getShowState();

                // In single mode an empty table starts a new hang, a combined table is refused,
                // and a table in single or split state opens the occupied dialog.
                if (tableUseType == 0) {//单桌
                    if (showState == SdkRestaurantTable.SHOW_STATE_NONE) {
                        // With auto printing off, waitFlag is true, and the fragment receives 1 as
                        // its third argument (0 otherwise). The path without delayed print passes
                        // 2 instead.
                        boolean waitFlag = !AppSettings.enableAutoPrintTicket;
                        LogUtil2.printLong("0000 AppConfig.needInputTableCnt = " + AppSettings.enableDelayedPrint);
                        if (AppSettings.enableDelayedPrint) {
                            // The title joins area and table names, e.g. area "Hall" and table
                            // "T3" give "Hall - T3".
                            TableCommitInputFragment f = TableCommitInputFragment.newInstance(1, selectedArea.getName() + " - " + selectedTable.getName(), waitFlag ? 1 : 0);
                            // industryIndex 0 hides the people count field in every input
                            // fragment on this screen.
                            if (AppSettings.industryIndex == 0) {
                                // The same industryIndex 0 check precedes every
                                // TableCommitInputFragment on this screen.
                                f.setPeopleCntVisible(false);
                            }

                            f.setResultCallback(new TableCommitInputFragment.CommitListener() {
                                @Override
                                public void onCommit(int peopleCnt, String remark, SdkGuider guider, String showName, boolean needHangPrint, boolean waitFlag) {
                                    List<SdkRestaurantTable> selectTables = new ArrayList<>();
                                    selectTables.add(selectedTable);

                                    // With from=1 only the guider from the dialog is kept, copied
                                    // into sellingData when non-null. People count, remark and
                                    // print choices are not passed to hangOrderOnTable, and the
                                    // screen closes with RESULT_OK.
                                    if (fromType == 1) {
                                        if (guider != null) {
                                            GlobalState.checkoutContext.sellingData.guider = guider;
                                        }

                                        OrderProcessHelper.hangOrderOnTable(orderEntity, selectTables);
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        commitHang(selectTables, remark, peopleCnt, guider, showName, needHangPrint, waitFlag);
                                    }
                                }
                            });

                            addFragment(f);
                        } else {
                            LogUtil2.printLong("selectTable = " + String.valueOf(selectedTable));
                            final List<SdkRestaurantTable> selectedTables = new ArrayList<>();
                            selectedTables.add(selectedTable);

                            // With from=1 and no delayed print, the order is placed with no input
                            // dialog at all.
                            if (fromType == 1) {
                                OrderProcessHelper.hangOrderOnTable(orderEntity, selectedTables);
                                setResult(RESULT_OK);
                                finish();
                            } else if (AppSettings.enableAutoPrintTicket) {
                                // Auto printing without delayed print still opens the input
                                // fragment, with 2 as its third argument.
                                TableCommitInputFragment f = TableCommitInputFragment.newInstance(1, selectedArea.getName() + " - " + selectedTable.getName(), 2);
                                if (AppSettings.industryIndex == 0) {
                                    f.setPeopleCntVisible(false);
                                }

                                f.setResultCallback(new TableCommitInputFragment.CommitListener() {
                                    @Override
                                    public void onCommit(int peopleCnt, String remark, SdkGuider guider, String showName, boolean needHangPrint, boolean waitFlag) {
                                        commitHang(selectedTables, remark, peopleCnt, guider, showName, needHangPrint, waitFlag);
                                    }
                                });

                                addFragment(f);
                            } else {
                                // Commits straight away with an empty remark, zero people, no
                                // guider or show name, no hang print, and waitFlag true.
                                commitHang(selectedTables, "", 0, null, null, false, true);
                            }
                        }
                    } else if (showState == SdkRestaurantTable.SHOW_STATE_COMBINE) {
                        showShortToastById(R.string.combined_can_not_split);
                    } else if (showState == SdkRestaurantTable.SHOW_STATE_SINGLE || showState == SdkRestaurantTable.SHOW_STATE_SPLIT) {
                        // Both occupied states go to the dialog; showOccupiedDialog decides from
                        // the state and paid receipts which buttons appear.
                        showOccupiedDialog(showState);
                    }
                } else if (tableUseType == 1) {// 拼桌
                    if (showState == SdkRestaurantTable.SHOW_STATE_NONE) {
                        showShortToastById(R.string.split_need_more_people);
                    } else if (showState == SdkRestaurantTable.SHOW_STATE_COMBINE) {//已合台
                        showShortToastById(R.string.combined_can_not_split);
                    } else if (showState == SdkRestaurantTable.SHOW_STATE_SINGLE || showState == SdkRestaurantTable.SHOW_STATE_SPLIT) {
                        LogUtil2.printLong("1111 AppConfig.needInputTableCnt = " + AppSettings.enableDelayedPrint);
                        if (AppSettings.enableDelayedPrint) {
                            boolean waitFlag = !AppSettings.enableAutoPrintTicket;
                            // Prefers the table's showName over its plain name, e.g. "Hall - T3"
                            // when showName is empty, or "Hall - VIP" when it is set.
                            String showName = TextUtils.isEmpty(selectedTable.getShowName()) ? selectedArea.getName() + " - " + selectedTable.getName() : selectedArea.getName() + " - " + selectedTable.getShowName();
                            TableCommitInputFragment f = TableCommitInputFragment.newInstance(1, showName, waitFlag ? 1 : 0);
                            if (AppSettings.industryIndex == 0) {
                                f.setPeopleCntVisible(false);
                            }

                            f.setResultCallback(new TableCommitInputFragment.CommitListener() {
                                @Override
                                public void onCommit(int peopleCnt, String remark, SdkGuider guider, String showName, boolean needHangPrint, boolean waitFlag) {
                                    List<SdkRestaurantTable> selectTables = new ArrayList<>();
                                    selectTables.add(selectedTable);

                                    // commitHang reads tableUseType, which is 1 here, so in
                                    // networked modes this reaches splitHang.
                                    commitHang(selectTables, remark, peopleCnt, guider, showName, needHangPrint, waitFlag);
                                }
                            });

                            addFragment(f);
                        } else {
                            final List<SdkRestaurantTable> selectedTables = new ArrayList<>();
                            selectedTables.add(selectedTable);

                            // Without delayed print, auto printing asks only for a remark through
                            // PopupRemark; otherwise the hang is committed with defaults.
                            if (AppSettings.enableAutoPrintTicket) {
                                PopupRemark f = PopupRemark.newInstance("");
                                f.setResultCallback(new PopupRemark.RemarkListener() {
                                    @Override
                                    public void onRemarkSaved(String remark) {
                                        commitHang(selectedTables, remark, 0, null, null, false, true);
                                    }
                                });

                                addFragment(f);
                            } else {
                                commitHang(selectedTables, "", 0, null, null, false, true);
                            }
                        }

                    }
                } else if (tableUseType == 2) {
                    if (showState == SdkRestaurantTable.SHOW_STATE_COMBINE) {
                        showShortToastById(R.string.combined_can_not_combine);
                    } else if (showState == SdkRestaurantTable.SHOW_STATE_SINGLE || showState == SdkRestaurantTable.SHOW_STATE_SPLIT) {
                        showShortToastById(R.string.combined_need_no_people);
                    } else if (showState == SdkRestaurantTable.SHOW_STATE_NONE) {
                        // Only empty tables can be selected, so combine_btn only ever collects
                        // tables that were in SHOW_STATE_NONE when tapped.
                        tableAdapter.onItemClick(position);
                    }
                }

            }
        });
    }

    /**
     * Rebuilds the area list from global state and resets the screen to single mode with the first
     * area selected.
     */
    private void refreshAreas() {
        // The adapter is attached before areas is refilled. It reads the same list object live, so
        // the refill and the item click that follows are both reflected.
        areaAdapter = new HangTableCommitActivity.AreaAdapter();
        areaList.setAdapter(areaAdapter);

        // Returns the mode to single and hides combineLl. If the mode is already single, onClick
        // changes nothing.
        singleTv.performClick();//单桌

        areas.clear();
        areas.addAll(GlobalState.sdkRestaurantAreas);
        if (areas.size() > 0) {
            // Runs the area listener for position 0, which swaps in that area's tables. An empty
            // area list leaves the grid on whatever adapter it had.
            areaList.performItemClick(null, 0, 0L);
        }
    }


    /**
     * 重新更新餐台信息
     * <p>
     * 1. 获取当前区域模式： 更新区域信息
     * 2. 联机模式： 更新区域信息
     */
    @Override
    protected boolean onFirstWindowFocus() {
        // managerCommFunction 0 loads areas from local state at once. Values 1 and 3 ask the host
        // first, and other values load nothing here.
        if (AppSettings.managerCommFunction == 0) {
            refreshAreas();
        }

        if (AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {//联机模式
            // A type 1 request with markNO "0". The host's reply comes back as a HangEvent of type
            // 1, whose success branch dismisses this loading view and calls refreshAreas.
            HangTicket t = new HangTicket();
            t.setAccount(GlobalState.valririoAccount.getAccount());
            t.setType(1);
            t.setMarkNO("0");
            t.setSdkSocketOrder(null);
            HangSocketClient.enqueue(t);
            showLoadingRes(R.string.get_host_hang);
        }

        return super.onFirstWindowFocus();
    }

    /**
     * Lists areas with their occupied and total table counts and highlights selectedArea.
     */
    class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = View.inflate(container.getContext(), R.layout.adapter_table_area, null);
            }

            // The holder travels as the row view's tag. bind, which only sets the name, runs only
            // when the row shows a different area. Counts and highlight are recomputed on every
            // call.
            AreaViewHolder vh = (AreaViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new AreaViewHolder(convertView);
            }

            SdkRestaurantArea restaurantArea = areas.get(position);
            if (vh.boundArea == null || !vh.boundArea.equals(restaurantArea)) {
                vh.bind(restaurantArea);
                convertView.setTag(vh);
            }

            // Counts every table whose showState is not NONE, e.g. 3 occupied out of 10 shows "3"
            // and "/10".
            List<SdkRestaurantTable> isUseTables = new ArrayList<>();
            for (SdkRestaurantTable table : areas.get(position).getSdkRestaurantTables()) {
                if (table.getShowState() != SdkRestaurantTable.SHOW_STATE_NONE) {
                    isUseTables.add(table);
                }
            }
            vh.usedTv.setText(isUseTables.size() + "");
            vh.allTv.setText("/" + restaurantArea.getSdkRestaurantTables().size());

            // The activated state marks the row that equals selectedArea, and is cleared on
            // recycled rows that no longer match.
            if (restaurantArea.equals(selectedArea)) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class AreaViewHolder {
            TextView nameTv;
            TextView usedTv;
            TextView allTv;

            SdkRestaurantArea boundArea;

            AreaViewHolder(View root) {
                nameTv = (TextView) root.findViewById(R.id.name_tv);
                usedTv = (TextView) root.findViewById(R.id.used_tv);
                allTv = (TextView) root.findViewById(R.id.all_tv);
            }

            void bind(SdkRestaurantArea restaurantArea) {
                LogUtil2.printLong("restaurantArea.name = " + restaurantArea.getName());
                nameTv.setText(restaurantArea.getName());

                boundArea = restaurantArea;
            }

        }

    }

    /**
     * Shows the current tables and keeps a selection flag for each one, used in combine mode.
     */
    class TableAdapter extends BaseAdapter {
        /**
         * Parallel to tables by index, with its length fixed when the adapter is built. Only
         * onItemClick changes it, so a mode switch keeps earlier selections.
         */
        private boolean[] selection;

        public TableAdapter() {
            selection = new boolean[tables.size()];
        }

        /**
         * Returns the live array, not a copy; combine_btn reads it directly to find the chosen
         * tables.
         */
        public boolean[] getSelection() {
            return selection;
        }

        /**
         * Flips one flag, so a second tap on the same table deselects it.
         */
        public void onItemClick(int position) {
            selection[position] = !selection[position];
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = View.inflate(container.getContext(), R.layout.adapter_hang_table_item, null);
            }

            HangTableCommitActivity.TableAdapter.TableViewHolder vh = (HangTableCommitActivity.TableAdapter.TableViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new HangTableCommitActivity.TableAdapter.TableViewHolder(convertView);
            }

            SdkRestaurantTable restaurantTable = tables.get(position);
            // The full rebind (name, state text, counts) runs only when the holder last showed a
            // different table by equals. Strip colour and activation below are set on every call.
            if (vh.boundTable == null || !vh.boundTable.equals(restaurantTable)) {
                vh.bind(restaurantTable);
                convertView.setTag(vh);
            }

            // Colours the left strip by mode. In split mode, single and split tables get pp_blue
            // and empty ones the default. In other modes, empty tables get pp_blue and occupied
            // ones the default. Combined and web-order tables always use the default.
            int showState = restaurantTable.getShowState();
            if (showState == SdkRestaurantTable.SHOW_STATE_SINGLE) {
                if (tableUseType == 1) {
                    vh.leftRl.setBackgroundColor(ViewUtils.getColor(R.color.pp_blue));
                } else {
                    vh.leftRl.setBackgroundColor(ViewUtils.getColor(R.color.hang_table_item_left_bg));
                }
            } else if (showState == SdkRestaurantTable.SHOW_STATE_SPLIT) {
                if (tableUseType == 1) {
                    vh.leftRl.setBackgroundColor(ViewUtils.getColor(R.color.pp_blue));
                } else {
                    vh.leftRl.setBackgroundColor(ViewUtils.getColor(R.color.hang_table_item_left_bg));
                }
            } else if (showState == SdkRestaurantTable.SHOW_STATE_COMBINE) {
                vh.leftRl.setBackgroundColor(ViewUtils.getColor(R.color.hang_table_item_left_bg));
            } else if (showState == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
                vh.leftRl.setBackgroundColor(ViewUtils.getColor(R.color.hang_table_item_left_bg));
            } else if (tableUseType == 1) {
                vh.leftRl.setBackgroundColor(ViewUtils.getColor(R.color.hang_table_item_left_bg));
            } else {
                vh.leftRl.setBackgroundColor(ViewUtils.getColor(R.color.pp_blue));
            }

            // Activation shows the combine selection for this index.
            if (selection[position]) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }


            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        class TableViewHolder {
            RelativeLayout leftRl;
            LinearLayout usedLl;
            TextView nameTv;
            TextView peopleCntTv;
            TextView amountTv;
            TextView emptyTableTv;
            TextView stateTv;
            TextView timeTv;
            ImageView stateIv;

            SdkRestaurantTable boundTable;

            TableViewHolder(View root) {
                leftRl = (RelativeLayout) root.findViewById(R.id.left_rl);
                usedLl = (LinearLayout) root.findViewById(R.id.used_ll);
                nameTv = (TextView) root.findViewById(R.id.name_tv);
                peopleCntTv = (TextView) root.findViewById(R.id.people_cnt_tv);
                amountTv = (TextView) root.findViewById(R.id.amount_tv);
                emptyTableTv = (TextView) root.findViewById(R.id.empty_table_tv);
                stateTv = (TextView) root.findViewById(R.id.state_tv);//状态
                timeTv = (TextView) root.findViewById(R.id.time_tv);//开台时长
                stateIv = (ImageView) root.findViewById(R.id.state_iv);
            }

            /**
             * Fills name, service text, counts and amount for one table and records it in
             * boundTable.
             */
            void bind(SdkRestaurantTable restaurantTable) {
                if (!TextUtils.isEmpty(restaurantTable.getShowName())) {
                    nameTv.setText(restaurantTable.getShowName());
                } else {
                    nameTv.setText(restaurantTable.getName());
                }

                // SERVICE_STATE_ING and SERVICE_STATE_OK both show the minute string. A value
                // matching no case leaves stateTv with whatever text the recycled view held.
                switch (restaurantTable.getServiceState()) {
                    case SdkRestaurantTable.SERVICE_STATE_NONE: {
                        stateTv.setText("");
                    }
                    break;
                    case SdkRestaurantTable.SERVICE_STATE_BOOK: {
                        stateTv.setText(R.string.book);
                    }
                    break;
                    case SdkRestaurantTable.SERVICE_STATE_ING: {
                        stateTv.setText(R.string.minute);
                    }
                    break;
                    case SdkRestaurantTable.SERVICE_STATE_HURRY:
                        stateTv.setText(R.string.kitchenQuick);
                        break;
                    case SdkRestaurantTable.SERVICE_STATE_OK: {
                        stateTv.setText(R.string.minute);
                    }
                    break;
                }

                int showState = restaurantTable.getShowState();

                // Empty tables show the empty label and a zero amount; their people count and time
                // text are not set in this branch.
                if (showState == SdkRestaurantTable.SHOW_STATE_NONE) {
                    emptyTableTv.setVisibility(View.VISIBLE);
                    usedLl.setVisibility(View.GONE);

                    peopleCntTv.setText("");
                    amountTv.setText(Constants.currencySymbol + "0.00");
                } else {
                    emptyTableTv.setVisibility(View.GONE);
                    usedLl.setVisibility(View.VISIBLE);

                    if (showState == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
                        peopleCntTv.setText(ViewUtils.getString(R.string.hang_self_web_order));
                    } else {
                        // The same industryIndex value 5 that hides the mode selector in
                        // onCreate also switches the count unit here.
                        String unit = ViewUtils.getString(AppSettings.industryIndex == 5 ? R.string.unit_zhi : R.string.unit_ren);
                        // The count is followed by the unit string, with no space added.
                        peopleCntTv.setText(restaurantTable.getCnt() + unit);
                    }

                    amountTv.setText(Constants.currencySymbol + NumberUtil.formatDecimal(restaurantTable.getAmount()));

                    // The elapsed time is shown as the bare number from getPassTime, with no unit
                    // appended.
                    int passTimeMinutes = restaurantTable.getPassTime();
                    String passTime = String.valueOf(passTimeMinutes);
                    timeTv.setText(passTime);
                    LogUtil2.printLong("passTimeMinutes = " + passTimeMinutes);
                }

                boundTable = restaurantTable;
            }

        }

    }

    /**
     * Records remark and showName in the shared sellingData and commits the hang. A null guider
     * leaves any guider already stored there.
     */
    private void commitHang(List<SdkRestaurantTable> selectTables, String remark, int peopleCnt,
                                SdkGuider guider, String showName, boolean needHangPrint, boolean waitFlag) {

        LogUtil2.printLong("hangReceipts tableUseType = " + tableUseType);

        GlobalState.checkoutContext.sellingData.remark = remark;
        GlobalState.checkoutContext.sellingData.showName = showName;

        if (guider != null) {
            GlobalState.checkoutContext.sellingData.guider = guider;
        }

        // 单机模式
        if (AppSettings.managerCommFunction == 0) {
            ManagerHangReceipt.hangByMode("0", GlobalState.checkoutContext.sellingData, peopleCnt, selectTables, needHangPrint, waitFlag);

            setResult(RESULT_OK);
            finish();
        } else {
            // Networked commit: the call depends on tableUseType. The screen stays open behind a
            // loading dialog tagged "clientHang" until a HangEvent of type 0 arrives and
            // onLoadingEvent handles it.
            if (tableUseType == 0) {
                ManagerHangReceipt.hangWithFlags(GlobalState.checkoutContext.sellingData, peopleCnt, selectTables, needHangPrint, waitFlag);
            } else if (tableUseType == 1) {//拆台
                ManagerHangReceipt.splitHang(GlobalState.checkoutContext.sellingData, peopleCnt, selectTables, needHangPrint);
            } else if (tableUseType == 2) {//合台
                ManagerHangReceipt.combineHang(GlobalState.checkoutContext.sellingData, peopleCnt, selectTables, needHangPrint);
            }
            LogUtil2.printLong("hangReceipts net");
            loadingDialog = LoadingDialog.newInstance("clientHang", ViewUtils.getString(R.string.client_hanging));
            loadingDialog.showInActivity(HangTableCommitActivity.this);
        }
    }

    /**
     * Forces tableUseType to 1 for one commitHang call, so the occupied-table dialog in single
     * mode reaches splitHang. The old mode is then restored so the mode selector and strip colours
     * stay in step.
     */
    private void commitSplitHang(List<SdkRestaurantTable> selectTables, String remark, int peopleCnt,
                                 SdkGuider guider, String showName, boolean needHangPrint, boolean waitFlag) {
        int currentType = tableUseType;
        tableUseType = 1;
        commitHang(selectTables, remark, peopleCnt, guider, showName, needHangPrint, waitFlag);
        tableUseType = currentType;
    }

    /**
     * Runs for the six views wired in the view binder. Each mode case acts only when the mode
     * actually changes.
     */
    @OnClick({R.id.back_tv, R.id.single_tv, R.id.split_tv, R.id.help_tv, R.id.combine_tv, R.id.combine_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                onBackPressed();
                break;
            case R.id.single_tv://单桌
                if (tableUseType != 0) {//不在单桌模式
                    tableUseType = 0;

                    singleTv.setSelected(true);
                    splitTv.setSelected(false);
                    combineTv.setSelected(false);

                    // The combine confirm bar shows only in combine mode; the single and split
                    // cases hide it.
                    combineLl.setVisibility(View.GONE);

                    // The adapter is null before the first area is picked. The redraw is needed
                    // because strip colours depend on tableUseType.
                    if (tableAdapter != null) {
                        tableAdapter.notifyDataSetChanged();
                    }

                }
                break;
            case R.id.split_tv://拼桌
                if (tableUseType != 1) {
                    tableUseType = 1;

                    singleTv.setSelected(false);
                    splitTv.setSelected(true);
                    combineTv.setSelected(false);

                    combineLl.setVisibility(View.GONE);

                    if (tableAdapter != null) {
                        tableAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.combine_tv://合桌
                if (tableUseType != 2) {
                    tableUseType = 2;

                    singleTv.setSelected(false);
                    splitTv.setSelected(false);
                    combineTv.setSelected(true);

                    combineLl.setVisibility(View.VISIBLE);

                    if (tableAdapter != null) {
                        tableAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case R.id.help_tv:
                startActivity(new Intent(this, HangSettingActivity.class));
                break;
            case R.id.combine_btn:
                // Collects every table flagged in the selection array, in grid order; one selected
                // table is enough to commit.
                boolean[] selection = tableAdapter.getSelection();
                boolean commit = false;
                final List<SdkRestaurantTable> selectedList = new ArrayList<>(4);
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i]) {
                        commit = true;
                        selectedList.add(tables.get(i));
                    }
                }
                if (commit) {
                    if (AppSettings.enableDelayedPrint) {
                        // Builds the show name as the area prefix followed by comma-separated
                        // table names, e.g. "Hall - T1,T2".
                        StringBuffer showNameBuilder = new StringBuffer(32);
                        showNameBuilder.append(selectedArea.getName() + " - ");
                        for (SdkRestaurantTable t : selectedList) {
                            showNameBuilder.append(t.getName());
                            showNameBuilder.append(",");
                        }
                        // At least one name and a trailing comma were appended, so deleting the
                        // last character removes that comma.
                        if (showNameBuilder.length() > 0) {
                            showNameBuilder.deleteCharAt(showNameBuilder.length() - 1);
                        }

                        boolean waitFlag = !AppSettings.enableAutoPrintTicket;

                        TableCommitInputFragment f = TableCommitInputFragment.newInstance(1, showNameBuilder.toString(), waitFlag ? 1 : 0);
                        if (AppSettings.industryIndex == 0) {
                            f.setPeopleCntVisible(false);
                        }

                        f.setResultCallback(new TableCommitInputFragment.CommitListener() {
                            @Override
                            public void onCommit(int peopleCnt, String remark, SdkGuider guider, String showName, boolean needHangPrint, boolean waitFlag) {
                                // tableUseType is 2 here, so the networked commit reaches
                                // combineHang.
                                commitHang(selectedList, remark, peopleCnt, guider, showName, needHangPrint, waitFlag);
                            }
                        });

                        addFragment(f);
                    } else {
                        if (AppSettings.enableAutoPrintTicket) {
                            PopupRemark f = PopupRemark.newInstance("");
                            f.setResultCallback(new PopupRemark.RemarkListener() {
                                @Override
                                public void onRemarkSaved(String remark) {
                                    commitHang(selectedList, remark, 0, null, null, false, true);
                                }
                            });

                            addFragment(f);
                        } else {
                            commitHang(selectedList, "", 0, null, null, false, true);
                        }
                    }
                } else {
                    showShortToastById(R.string.hang_combined_need_more_error);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Handles host replies. runOnUiThread moves the handling to the main thread, since both
     * branches touch views or finish the screen.
     */
    @com.squareup.otto.Subscribe
    public void onHangEvent(final HangEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                int type = event.getType();
                // A result equal to 112233 takes the first branch and any other result the second.
                // Within each branch, the type selects the request the reply belongs to, and types
                // 3 to 5 are ignored.
                if (event.getResult() == 112233) {
                    if (type == 1) {
                        // Type 1 answers the area request from onFirstWindowFocus, so the loading
                        // view is removed and the areas are rebuilt from the refreshed global
                        // state.
                        dismissLoading();
                        refreshAreas();
                        return;
                    }
                    if (type == 0) {
                        // Type 0 matches the "clientHang" dialog opened by commitHang. Status 1
                        // with a message is posted for that dialog, which onLoadingEvent later
                        // turns into RESULT_OK.
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("clientHang");
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.client_hanged));
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }
                    if (type == 2) {
                        // Type 2 matches the tag used in showAddingLoading, the loading view shown
                        // after appending to an existing receipt.
                        String tag = HangTableCommitActivity.this.tag + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.client_add_to_success));
                        BusProvider.getInstance().post(loadingEvent);
                        addRequestTag(tag);
                        return;
                    }
                    if (type == 3) {
                        return;
                    }
                    if (type == 4) {
                        return;
                    }
                    if (type == 5) {
                        return;
                    }
                } else {
                    // When the area request fails, the host message is shown and the screen closes
                    // with RESULT_CANCELED.
                    if (type == 1) {
                        dismissLoading();
                        showShortToastText(event.getMsg());
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                    if (type == 0) {
                        String msg = event.getMsg();
                        LogUtil2.printLong("XXXXX errorMsg = " + msg + ", ? = " + msg.equals(HangMessages.hangAccountError));
                        // customerArgs tells onLoadingEvent how to recover: 1 for "repeat" reloads
                        // the areas, 2 for HangMessages.hangAccountError closes with RESULT_CANCELED,
                        // and 3 for anything else reloads if an area is selected, otherwise
                        // closes.
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("clientHang");
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(msg);
                        if (msg.equals("repeat")) {
                            loadingEvent.setCustomerArgs(1);
                        } else if (msg.equals(HangMessages.hangAccountError)) {
                            loadingEvent.setCustomerArgs(2);
                        } else {
                            loadingEvent.setCustomerArgs(3);
                        }
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }
                    if (type == 2) {
                        String tag = HangTableCommitActivity.this.tag + "clientHangAdd";
                        // A failed append is forwarded to the adding dialog with status 2.
                        // onLoadingEvent acts on this tag only for callback code 1.
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(event.getMsg());
                        BusProvider.getInstance().post(loadingEvent);
                        return;
                    }
                    if (type == 3) {
                        return;
                    }
                    if (type == 4) {
                        return;
                    }
                    if (type == 5) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Acts on loading events for the two tags this activity uses; events with any other tag are
     * ignored.
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();
        if (tag.equals("clientHang")) {
            // Callback code 1 for "clientHang" closes with RESULT_OK. Code 2 follows the
            // customerArgs chosen in onHangEvent.
            if (event.getCallBackCode() == 1) {
                setResult(RESULT_OK);
                finish();
            }
            if (event.getCallBackCode() == 2) {
                int customerArgs = event.getCustomerArgs();
                if (customerArgs == 1) {
                    refreshAreas();
                } else if (customerArgs == 2) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (customerArgs == 3) {
                    // With no area selected, the screen has nothing to reload, so it closes
                    // without setting a result.
                    if (selectedArea != null) {
                        refreshAreas();
                    } else {
                        finish();
                    }
                }
            }
        } else if (tag.equals(this.tag + "clientHangAdd")) {
            if (event.getCallBackCode() == 1) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @com.squareup.otto.Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        LogUtil2.logError("chl", "=======" + Thread.currentThread().getName());
        // Only type 25 is handled. Detaching both adapters stops the lists reading areas or tables
        // before the screen finishes, and no result is set.
        if (event.getType() == 25) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    areaList.setAdapter(null);
                    hangTableGv.setAdapter(null);
                    showShortToastById(R.string.table_has_changed);
                    finish();
                }
            });
        }
    }

    /**
     * Opens the guider picker, either as a top-level fragment or inside the given parent fragment
     * when one is passed.
     */
    public void showGuiderSelector(BaseFragment parentFragment, List<SdkGuider> last, PopupGuiderSelector.OnGuidersSelectedListener listener, boolean multipleSelect) {
        PopupGuiderSelector selector = PopupGuiderSelector.newInstance(last, multipleSelect);
        selector.setListener(listener);
        if (parentFragment == null) {
            addFragment(selector);
        } else {
            parentFragment.addContent(selector);
        }
    }

    /**
     * Builds the dialog for an occupied table. The OK button starts a new split hang on the table.
     * The middle button, shown only in one case, appends the sale to the table's first receipt.
     */
    private void showOccupiedDialog(int showState) {
        boolean showSplitButton = true;
        int msgId;
        // The middle button appears only for a table in single state with no paid receipts. A
        // split-state table, or one with paid receipts, gets the split message and no middle
        // button.
        if (showState == SdkRestaurantTable.SHOW_STATE_SINGLE && !ManagerHangReceipt.hasPaidReceipts(selectedTable)) {
            msgId = R.string.hang_commit_warning_msg;
        } else {
            msgId = R.string.hang_commit_split_msg;
            showSplitButton = false;
        }
        MessageDialog2 warningDialog = MessageDialog2.newInstanceFromResources(
                R.string.hang_commit_warning_title,
                msgId);

        if (showSplitButton) {
            warningDialog.setMiddleText(getString(R.string.hang_commit_warning_split));
        } else {
            warningDialog.setMiddleText(null);
        }
        warningDialog.setOkText(getString(R.string.hang_commit_warning_combine));
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {
                LogUtil2.logError("chl", "doNegativeClick");
            }

            @Override
            public void onResult(Intent i) {
                LogUtil2.logError("chl", "doPositiveClick");
                // This repeats the split-mode input flow of the grid listener, but commits through
                // commitSplitHang, because tableUseType is single (0) when this dialog opens.
                if (AppSettings.enableDelayedPrint) {
                    boolean waitFlag = !AppSettings.enableAutoPrintTicket;
                    String showName = TextUtils.isEmpty(selectedTable.getShowName()) ? selectedArea.getName() + " - " + selectedTable.getName() : selectedArea.getName() + " - " + selectedTable.getShowName();
                    TableCommitInputFragment f = TableCommitInputFragment.newInstance(1, showName, waitFlag ? 1 : 0);
                    if (AppSettings.industryIndex == 0) {
                        f.setPeopleCntVisible(false);
                    }

                    f.setResultCallback(new TableCommitInputFragment.CommitListener() {
                        @Override
                        public void onCommit(int peopleCnt, String remark, SdkGuider guider, String showName, boolean needHangPrint, boolean waitFlag) {
                            List<SdkRestaurantTable> selectTables = new ArrayList<>();
                            selectTables.add(selectedTable);

                            commitSplitHang(selectTables, remark, peopleCnt, guider, showName, needHangPrint, waitFlag);
                        }
                    });

                    addFragment(f);
                } else {
                    final List<SdkRestaurantTable> selectedTables = new ArrayList<>();
                    selectedTables.add(selectedTable);

                    if (AppSettings.enableAutoPrintTicket) {
                        PopupRemark f = PopupRemark.newInstance("");
                        f.setResultCallback(new PopupRemark.RemarkListener() {
                            @Override
                            public void onRemarkSaved(String remark) {
                                commitSplitHang(selectedTables, remark, 0, null, null, false, true);
                            }
                        });

                        addFragment(f);
                    } else {
                        commitSplitHang(selectedTables, "", 0, null, null, false, true);
                    }
                }
            }

            @Override
            public void onSkipCancel() {
                LogUtil2.logError("chl", "closeClick");
            }
        });

        warningDialog.setCallback(new MessageDialog2.MiddleButtonListener() {
            @Override
            public void onMiddleButtonClick() {
                LogUtil2.logError("chl", "onMiddleClick");
                // Drops a repeated tap on the middle button so the sale is not appended twice.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                // A sale marked as an appointment cannot be added to an occupied table.
                if (GlobalState.checkoutContext.hasAppointment) {
                    showShortToastText(getString(R.string.appointment_can_not_splite));
                    return;
                }
                if (selectedTable != null) {
                    // The first receipt found for the table becomes the current receipt, and its
                    // discount becomes the sale's whole-order discount before appending. An empty
                    // list means the table changed since it was drawn.
                    List<HangReceipt> tmpList = HangReceiptHelper.getReceiptsByTable(selectedTable);
                    if (ListUtil.isNotEmpty(tmpList)) {
                        GlobalState.checkoutContext.currentHangReceipt = tmpList.get(0);
                        GlobalState.checkoutContext.sellingData.entireDiscount = GlobalState.checkoutContext.currentHangReceipt.getDiscount();
                        if (ListUtil.isNotEmpty(tmpList)) {
                            addReceiptToTable(tmpList.get(0));
                        }
                    } else {
                        showShortToastById(R.string.table_has_changed);
                    }
                }
            }
        });

        warningDialog.showInActivity(this);
    }

    /**
     * Appends the current sale to an existing receipt, either directly or after an input fragment
     * when delayed print is on.
     */
    public void addReceiptToTable(final HangReceipt r) {
        if (!AppSettings.enableDelayedPrint) {
            // Change type 3 is logged before the branch, so it is logged even when
            // managerCommFunction matches neither branch.
            OperateLogger.logHangReceiptChange(3, r, null, null, null, null, null);
            // Values 0 and 4 append locally with printing on and close at once. Value 1 sends the
            // append to the host and waits for a type 2 HangEvent, and other values do nothing
            // more.
            if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 4) {
                ManagerHangReceipt.appendToReceipt(r, GlobalState.checkoutContext.sellingData, true);
                showShortToastById(R.string.host_add_to_success);
                setResult(RESULT_OK);
                finish();
            }
            else if (AppSettings.managerCommFunction == 1) {
                showShortToastById(R.string.host_add_to_success);
                ManagerHangReceipt.hangFromReceipt(r, GlobalState.checkoutContext.sellingData);
                showAddingLoading();
            }
        } else {
            String showName = selectedArea.getName() + " - " + selectedTable.getName();
            boolean waitFlag = !AppSettings.enableAutoPrintTicket;
            // The fragment starts with the receipt's people count, locked and allowed to be zero.
            // A receipt flag equal to 5 presets the wait flag to true.
            TableCommitInputFragment f = TableCommitInputFragment.newInstance(r.getCnt(), showName, waitFlag ? 1 : 0);
            f.setPeopleCntEditable(false);
            f.setAllowZeroCount(true);
            if (r.getFlag() != null) {
                f.setWaitFlag(r.getFlag().intValue() == 5);
            }
            if (AppSettings.industryIndex == 0) {
                f.setPeopleCntVisible(false);
            }

            f.setResultCallback(new TableCommitInputFragment.CommitListener() {

                @Override
                public void onCommit(int peopleCnt, String remark, SdkGuider guider, String showName, boolean needHangPrint, boolean waitFlag) {
                    // Unlike commitHang, this overwrites the guider even when null. A non-null
                    // guider is then added to every product's guider list, creating the list when
                    // absent.
                    GlobalState.checkoutContext.sellingData.remark = remark;
                    GlobalState.checkoutContext.sellingData.showName = showName;
                    GlobalState.checkoutContext.sellingData.guider = guider;
                    for (Product p : GlobalState.checkoutContext.sellingData.resultPlus) {
                        List<SdkGuider> guiders = p.getSdkGuiders();
                        if (guiders == null) {
                            guiders = new ArrayList<>();
                        }
                        if (guider != null) {
                            guiders.add(guider);
                            p.setSdkGuiders(guiders);
                        }
                    }

                    OperateLogger.logHangReceiptChange(3, r, null, null, null, null, null);
                    if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 4) {
                        // Here hang printing follows the fragment's choice, where the path without
                        // delayed print passes true.
                        ManagerHangReceipt.appendToReceipt(r, GlobalState.checkoutContext.sellingData, needHangPrint);
                        showShortToastById(R.string.host_add_to_success);
                        setResult(RESULT_OK);
                        finish();
                    }
                    else if (AppSettings.managerCommFunction == 1) {
                        showShortToastById(R.string.host_add_to_success);
                        ManagerHangReceipt.hangFromReceipt(r, GlobalState.checkoutContext.sellingData);
                        showAddingLoading();
                    }

                }
            });

            addFragment(f);
        }

    }

    /**
     * The tag joins this activity's tag with "clientHangAdd", the same string onHangEvent type 2
     * and onLoadingEvent build, so their events reach this dialog.
     */
    public void showAddingLoading() {
        String tag = this.tag + "clientHangAdd";

        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.client_hang_adding));
        loadingDialog.showInActivity(HangTableCommitActivity.this);
        addRequestTag(tag);
    }
}
