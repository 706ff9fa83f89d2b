/*
 * Lets the user pick a hang receipt, either by restaurant area and table or from a flat receipt
 * list, using one left-hand list and one right-hand detail pane. Clicking area_tv or list_tv flips
 * tableMode and refills the left ListView, with AreaAdapter over areas copied from GlobalState or
 * with HangReceiptAdapter over receipts from HangReceiptHelper. A row click then decides which of
 * three lazily created fragments is shown in detail_ll; the other two are hidden. When
 * managerCommFunction is 1 or 3, the first focus sends a HangTicket through HangSocketClient, and
 * the Otto HangEvent, LoadingEvent and RefreshEvent handlers reload the data as replies arrive.
 * Results from HangGetActivity and SelfOrderGetActivity are passed to the caller through setResult
 * and finish.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.SelfServiceOrderDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.SelfOrderGetActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择 桌口 界面
 */
public class HangTableGetActivity extends BaseActivity {

    @Bind(R.id.back_tv)
    TextView backTv;

    @Bind(R.id.show_type_ll)
    LinearLayout showTypeLl;

    @Bind(R.id.list_tv)
    TextView listTv;

    @Bind(R.id.area_tv)
    TextView areaTv;

    /**
     * The single left-hand list serves both modes. In table mode it holds AreaAdapter rows, in
     * list mode HangReceiptAdapter rows, so the position passed to onListItemSelected indexes
     * areas or receipts depending on tableMode.
     */
    @Bind(R.id.area_ls)
    ListView areaLs;

    /**
     * onBackPressed re-reads currentFragment from this container after popping the back stack.
     */
    @Bind(R.id.content_ll)
    FrameLayout contentLl;

    /**
     * Every detail fragment is added to this container. Switching between them hides and shows
     * fragments rather than removing them.
     */
    @Bind(R.id.detail_ll)
    FrameLayout detailLl;

    /**
     * Badge that is visible only when updateSelfOrderCount finds at least one matching row.
     */
    @Bind(R.id.tv_self_order_cnt)
    TextView tv_self_order_cnt;

    @Bind(R.id.ll_self_order)
    LinearLayout ll_self_order;

    @Bind(R.id.table_list_ll)
    LinearLayout tableListLl;

    /**
     * Each fragment is created on first use and then kept. Later selections reuse the same
     * instance and push the new area or receipt into it.
     */
    private HangGetFragment hangGetFragment;
    private HangWebGetFragment hangWebGetFragment;
    private HangTableGetFragment hangTableGetFragment;


    /**
     * Refilled from GlobalState.sdkRestaurantAreas on every table load; AreaAdapter reads this
     * list directly.
     */
    private List<SdkRestaurantArea> areas = new ArrayList<>();
    /**
     * Tables of the selected area. selectArea points this at the area's own list instead of
     * copying it.
     */
    private List<SdkRestaurantTable> tables = new ArrayList<>();
    private SdkRestaurantArea selectedArea;
    /**
     * The receipt last chosen in list mode. onLoadingEvent deletes exactly this receipt when the
     * hangDel dialog reports code 1.
     */
    private HangReceipt selectedReceipt;


    private AreaAdapter areaAdapter;
    private HangReceiptAdapter receiptAdapter;
    private final int listModeType = 0;
    private final int tableModeType = 1;
    private final int otherModeType = 2;
    private int hangState = 0;
    /**
     * Delete-progress dialog tagged tag + "hangDel". The LoadingEvents for HangEvent type 5 carry
     * the same tag, so they reach this dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * 桌台显示模式
     */
    private boolean tableMode = false;
    private List<HangReceipt> receipts = new ArrayList<>();
    private List<HangReceipt> noTableReceipts = new ArrayList<>();


    /**
     * Opens HangGetActivity for one table under request code 12345. onActivityResult maps that
     * activity's result codes back onto this one.
     */
    protected void openTableHangGet(SdkRestaurantTable substituteTable) {
        Intent intent = new Intent(this, HangGetActivity.class);
        intent.putExtra("selectTable", substituteTable);
        startActivityForResult(intent, 12345);
    }

    /**
     * Only binds the views and the row listener here. Data loading starts from onFirstWindowFocus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hang_table_get);
        ButterKnife.bind(this);

        // Every row click, whether a real tap or performItemClick(null, 0, 0), ends up in
        // onListItemSelected. Reloads use the performItemClick form to auto-select the first row.
        areaLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelected(position);
            }
        });
    }

    /**
     * Synchronized on the activity, so it cannot run at the same time as loadTableData, which
     * locks the same monitor.
     */
    private synchronized void onListItemSelected(int position) {

        // Table mode: position indexes areas. Every path that goes on hides the two receipt
        // fragments and shows hangTableGetFragment with the chosen area's tables.
        if (tableMode) {
            //当前为桌台显示模式
            if (hangTableGetFragment != null && !hangTableGetFragment.isHidden()
                    && hangTableGetFragment.getMode() == 2) {
                showShortToastById(R.string.combine_can_not_beyond_are);
                return;
            }


            // First selection: the fragment is built directly with the area and its tables, so
            // this path needs no updateArea call.
            if (hangTableGetFragment == null) {
                selectArea(position);
                hangTableGetFragment = HangTableGetFragment.newInstance(selectedArea, tables);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                // 隐藏已经显示的Fragment
                if (hangGetFragment != null && hangGetFragment.isAdded())
                    ft.hide(hangGetFragment);

                // 隐藏已经显示的Fragment
                if (hangWebGetFragment != null && hangWebGetFragment.isAdded())
                    ft.hide(hangWebGetFragment);

                ft.add(R.id.detail_ll, hangTableGetFragment);
                // commitAllowingStateLoss still commits if the activity state has already been
                // saved. The list-mode branches use plain commit instead.
                ft.commitAllowingStateLoss();
            } else {
                // If the fragment is hidden, the area is selected and the fragment shown. If it is
                // visible, only the selection changes. In any other state, such as added but not
                // yet visible, the click is ignored. The first two cases fall through to
                // updateArea.
                if (hangTableGetFragment.isHidden()) {
                    selectArea(position);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    // 隐藏已经显示的Fragment
                    if (hangGetFragment != null && hangGetFragment.isAdded())
                        ft.hide(hangGetFragment);

                    // 隐藏已经显示的Fragment
                    if (hangWebGetFragment != null && hangWebGetFragment.isAdded())
                        ft.hide(hangWebGetFragment);

                    ft.show(hangTableGetFragment);
                    ft.commitAllowingStateLoss();
                } else if (hangTableGetFragment.isVisible()) {
                    selectArea(position);
                } else {
                    return;
                }

                hangTableGetFragment.updateArea(selectedArea, tables);
            }
        } else {
            // List mode: position indexes receipts. A receipt with a non-empty web order number
            // opens HangWebGetFragment; any other opens HangGetFragment.
            String webOrderNo = receipts.get(position).getWebOrderNo();
            if (TextUtils.isEmpty(webOrderNo)) {
                if (hangGetFragment == null) {
                    selectReceipt(position);
                    hangGetFragment = HangGetFragment.newInstance(selectedReceipt);
                    // onBeforeHangRemove shows the delete dialog only when managerCommFunction is
                    // not 0. Its tag is what onLoadingEvent and HangEvent type 5 match on.
                    hangGetFragment.setResultCallback(new HangGetFragment.HangListener() {
                        @Override
                        public void onBeforeHangRemove() {
                            if (AppSettings.managerCommFunction != 0) {
                                loadingDialog = LoadingDialog.newInstance(tag + "hangDel", ViewUtils.getString(R.string.hang_delete_ing));
                                loadingDialog.showInActivity(HangTableGetActivity.this);
                            }
                        }

                        @Override
                        public boolean onRemoveHang(HangReceipt receipt) {
                            LogUtil2.printLong("onRemoveHang 111");
                            // Removes the receipt locally, then re-selects row 0 through
                            // performItemClick. Returns true when a row was re-selected and false
                            // when the list has become empty.
                            receipts.remove(receipt);

                            receiptAdapter.notifyDataSetChanged();

                            if (receipts.size() > 0) {
                                areaLs.performItemClick(null, 0, 0);
                                return true;
                            }

                            return false;
                        }
                    });

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    // 隐藏已经显示的Fragment
                    if (hangTableGetFragment != null && hangTableGetFragment.isAdded())
                        ft.hide(hangTableGetFragment);

                    // 隐藏已经显示的Fragment
                    if (hangWebGetFragment != null && hangWebGetFragment.isAdded())
                        ft.hide(hangWebGetFragment);

                    ft.add(R.id.detail_ll, hangGetFragment);
                    ft.commit();
                } else {
                    // A row click while the fragment reports loading is ignored, which leaves
                    // selectedReceipt and the shown receipt unchanged.
                    if (hangGetFragment.isLoading()) {
                        LogUtil2.printLong("2222 hangGetFragment.isCaculating() = " + hangGetFragment.isLoading());
                        return;
                    }

                    if (hangGetFragment.isHidden()) {
                        selectReceipt(position);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        // 隐藏已经显示的Fragment
                        if (hangTableGetFragment != null && hangTableGetFragment.isAdded())
                            ft.hide(hangTableGetFragment);

                        // 隐藏已经显示的Fragment
                        if (hangWebGetFragment != null && hangWebGetFragment.isAdded())
                            ft.hide(hangWebGetFragment);

                        ft.show(hangGetFragment);
                        ft.commit();
                    } else if (hangGetFragment.isVisible()) {
                        selectReceipt(position);
                    } else {
                        return;
                    }

                    // Pushes the new selection into the reused fragment, because newInstance only
                    // received the first receipt.
                    hangGetFragment.setSelectedReceipt(selectedReceipt);
                }
            } else {
                if (hangWebGetFragment == null) {
                    selectReceipt(position);
                    hangWebGetFragment = HangWebGetFragment.newInstance(selectedReceipt);
                    // Same flow as the HangGetFragment callback. The dialog shares the hangDel
                    // tag, so a confirmed delete here also removes selectedReceipt in
                    // onLoadingEvent.
                    hangWebGetFragment.setResultCallback(new HangWebGetFragment.OrderActionCallback() {

                        @Override
                        public void onHangChanged() {
                            if (AppSettings.managerCommFunction != 0) {
                                loadingDialog = LoadingDialog.newInstance(tag + "hangDel", ViewUtils.getString(R.string.hang_delete_ing));
                                loadingDialog.showInActivity(HangTableGetActivity.this);
                            }
                        }

                        @Override
                        public boolean removeHangReceipt(HangReceipt hangReceipt) {
                            receipts.remove(hangReceipt);

                            receiptAdapter.notifyDataSetChanged();

                            if (receipts.size() > 0) {
                                areaLs.performItemClick(null, 0, 0);
                                return true;
                            }

                            return false;
                        }
                    });

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    // 隐藏已经显示的Fragment
                    if (hangTableGetFragment != null && hangTableGetFragment.isAdded())
                        ft.hide(hangTableGetFragment);

                    // 隐藏已经显示的Fragment
                    if (hangGetFragment != null && hangGetFragment.isAdded())
                        ft.hide(hangGetFragment);

                    ft.add(R.id.detail_ll, hangWebGetFragment);
                    ft.commit();
                } else {
                    if (hangWebGetFragment.isHidden()) {
                        selectReceipt(position);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                        // 隐藏已经显示的Fragment
                        if (hangTableGetFragment != null && hangTableGetFragment.isAdded())
                            ft.hide(hangTableGetFragment);

                        // 隐藏已经显示的Fragment
                        if (hangGetFragment != null && hangGetFragment.isAdded())
                            ft.hide(hangGetFragment);

                        ft.show(hangWebGetFragment);
                        ft.commit();
                    } else if (hangWebGetFragment.isVisible()) {
                        selectReceipt(position);
                    } else {
                        return;
                    }

                    // Pushes the new selection into the reused web fragment, just as the
                    // HangGetFragment branch does.
                    hangWebGetFragment.setHangReceipt(selectedReceipt);
                }
            }
        }
    }

    /**
     * Takes the area at position, points tables at that area's tables and redraws, so AreaAdapter
     * marks the new row as activated.
     */
    private void selectArea(int position) {
        selectedArea = areas.get(position);
        tables = selectedArea.getSdkRestaurantTables();
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Records the receipt and passes it to the adapter, so that row can be drawn as the selected
     * one.
     */
    private void selectReceipt(int position) {
        selectedReceipt = receipts.get(position);
        receiptAdapter.setSelectedReceipt(selectedReceipt);
        receiptAdapter.notifyDataSetChanged();
    }


    /**
     * Every cancel path ends here: the back button, the back key with no current fragment, and an
     * empty back stack. So each of them reports RESULT_CANCELED and posts the type-1 SaleEvent.
     */
    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(1);
        BusProvider.getInstance().post(saleEvent);
        finish();
    }


    /**
     * The work is posted to the UI thread, so bus and socket handlers can call this directly. In
     * list mode it only clicks area_tv, which switches to table mode and calls this method again.
     * In table mode it installs a new AreaAdapter, refills areas from GlobalState and clicks row 0
     * to show that area's tables.
     */
    private synchronized void loadTableData() {
        LogUtil2.printLong("loadTableData sdkRestaurantAreas.size() = " + GlobalState.sdkRestaurantAreas.size());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (!tableMode) {
                    areaTv.performClick();
                    return;
                }

                // The loading indicator is shown and dismissed within the same UI-thread run,
                // around the adapter swap.
                showLoadingRes(R.string.wait_hang_refrush);
                receipts = null;

                areaAdapter = new AreaAdapter();
                areaLs.setAdapter(areaAdapter);
                dismissLoading();
                areas.clear();
                areas.addAll(GlobalState.sdkRestaurantAreas);

                // With no areas, nothing is selected, and the detail pane keeps the fragment it
                // last showed.
                if (areas.size() > 0) {
                    areaLs.performItemClick(null, 0, 0);
                }
            }
        });
    }

    /**
     * Redraws the area rows and their used/total counts. It does nothing before the first table
     * load has created areaAdapter.
     */
    public void refreshAreaAdapter() {
        if (areaAdapter != null) {
            areaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when list mode has no receipts. It brings HangGetFragment forward and clears its
     * receipt view, creating it with a null receipt the first time.
     */
    private void showDefaultHangDetail() {
        LogUtil2.printLong("setNull");
        if (hangGetFragment != null) {
            if (hangGetFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().hide(hangTableGetFragment).show(hangGetFragment).commit();
                LogUtil2.printLong("hangGetFragment != null commit");
            }

            hangGetFragment.clearReceiptView();
        } else {
            hangGetFragment = HangGetFragment.newInstance(null);
            // Same delete callbacks as the list-mode branch of onListItemSelected. Once a receipt
            // list exists, a removal re-selects row 0 or returns false when the list is empty.
            hangGetFragment.setResultCallback(new HangGetFragment.HangListener() {
                @Override
                public void onBeforeHangRemove() {
                    if (AppSettings.managerCommFunction != 0) {
                        loadingDialog = LoadingDialog.newInstance(tag + "hangDel", ViewUtils.getString(R.string.hang_delete_ing));
                        loadingDialog.showInActivity(HangTableGetActivity.this);
                    }
                }

                @Override
                public boolean onRemoveHang(HangReceipt receipt) {
                    LogUtil2.printLong("onRemoveHang 111");
                    receipts.remove(receipt);
                    receiptAdapter.notifyDataSetChanged();
                    if (receipts.size() > 0) {
                        areaLs.performItemClick(null, 0, 0);
                        return true;
                    }

                    return false;
                }
            });
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (hangTableGetFragment != null && hangTableGetFragment.isAdded())
                ft.hide(hangTableGetFragment);
            ft.add(R.id.detail_ll, hangGetFragment).commit();
            LogUtil2.printLong("hangGetFragment == null commit");
        }
    }

    /**
     * Runs on the UI thread. It fetches every receipt with
     * HangReceiptHelper.getReceiptsByTable(null) and installs a new HangReceiptAdapter over them.
     * Then, in list mode, it selects row 0, or shows an empty detail when there are none.
     */
    private void loadReceiptList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                showLoadingRes(R.string.wait_hang_refrush);


                receipts = HangReceiptHelper.getReceiptsByTable(null);
                receiptAdapter = new HangReceiptAdapter(receipts);
                areaLs.setAdapter(receiptAdapter);
                dismissLoading();

                // Auto-selection happens only if list mode is still active when this runnable
                // runs.
                if (!tableMode) {
                    if (receipts.size() > 0) {
                        areaLs.performItemClick(null, 0, 0);
                    } else {
                        showDefaultHangDetail();
                    }
                }
            }
        });
    }


    /**
     * With managerCommFunction 0, this goes straight to the table view, and shows the self-order
     * entry only when industryIndex is 1. With 1 or 3, the shared hang maps are reset and a
     * type-1 HangTicket with markNO "0" is queued on HangSocketClient. A loading dialog then stays
     * up until onHangEvent dismisses it. Also re-run when HangGetActivity returns result 1.
     */
    @Override
    public boolean onFirstWindowFocus() {

        if (AppSettings.managerCommFunction == 0) {
            areaTv.performClick();

            if (AppSettings.industryIndex == 1) {
                updateSelfOrderCount();
            }
        }

        // Resetting these three GlobalState collections empties what earlier replies stored before
        // the new request goes out.
        if (AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {
            GlobalState.tableUidMap = new HashMap<>();
            GlobalState.sameIdMap = new LinkedHashMap<>();
            GlobalState.hangReceipts = new LinkedList<>();

            // Switches to table mode with whatever GlobalState already holds. The reply handled in
            // onHangEvent reloads the tables.
            areaTv.performClick();

            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(GlobalState.valririoAccount.getAccount());
            hangTicket.setType(1);
            hangTicket.setMarkNO("0");
            hangTicket.setSdkSocketOrder(null);

            HangSocketClient.enqueue(hangTicket);

            //获取挂单消息----------
            showLoadingRes(R.string.get_host_hang);
        }
        // registerBus runs on every call, including the re-run from onActivityResult with result
        // 1.
        registerBus();
        return super.onFirstWindowFocus();
    }

    /**
     * The mode tabs only act when they change the mode. area_tv does nothing in table mode and
     * list_tv nothing in list mode, so performClick can force a mode without toggling it.
     */
    @OnClick({R.id.back_tv, R.id.area_tv, R.id.list_tv, R.id.ll_self_order})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:

                // Back is ignored while HangGetFragment reports loading, just as in onBackPressed.
                if (hangGetFragment != null && hangGetFragment.isLoading()) {
                    return;
                }

                finishWithCancel();
                break;

            case R.id.area_tv:
                if (!tableMode) {
                    tableMode = true;
                    // Removes the old rows before the reload posts the new adapter.
                    areaLs.setAdapter(null);
                    listTv.setSelected(false);
                    areaTv.setSelected(true);

                    // Clears the receipt shown by the list-mode detail fragment before the table
                    // view takes over.
                    if (hangGetFragment != null) {
                        hangGetFragment.setSelectedReceipt(null);
                    }

                    loadTableData();
                }
                break;

            case R.id.list_tv:
                if (tableMode) {
                    tableMode = false;
                    areaLs.setAdapter(null);
                    areaTv.setSelected(false);
                    listTv.setSelected(true);

                    // Rebuilds the receipt list from scratch each time list mode is entered.
                    loadReceiptList();
                }
                break;

            case R.id.ll_self_order:
                Intent intent = new Intent(this, SelfOrderGetActivity.class);
                // onActivityResult matches request code 6324 and refreshes the self-order count
                // however that activity ended.
                startActivityForResult(intent, 6324);
                break;
        }
    }

    /**
     * For request 12345, the codes 9869, 9870, 9871, 9873 and 9874 are forwarded to this
     * activity's caller and close it. Of these, 9869, 9871 and 9873 also pass data on, while 9870
     * and 9874 do not. Result 1 re-runs onFirstWindowFocus to reload, and any other code leaves
     * the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12345) {
            if (resultCode == 9871) {
                setResult(9871, data);
                finish();
            }

            if (resultCode == 9870) {
                setResult(9870);
                finish();
            }

            if (resultCode == 1) {
                onFirstWindowFocus();
            }

            if (resultCode == 9873) {
                setResult(9873, data);
                finish();
            }

            if (resultCode == 9874) {
                setResult(9874);
                finish();
            }

            if (resultCode == 9869) {
                setResult(9869, data);
                finish();
            }
        }

        //自助点餐模式
        if (requestCode == 6324) {
            updateSelfOrderCount();

            // An OK from SelfOrderGetActivity is reported upward as 9875 together with its data.
            if (resultCode == RESULT_OK) {
                setResult(9875, data);
                finish();
            }
        }
    }

    /**
     * Draws each area's name and a used/total table count. It reads areas and selectedArea
     * straight from the activity, so notifyDataSetChanged is enough after either one changes.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_table_area, null);
            }

            // The holder is cached in the view's tag. bindArea is skipped when a recycled view
            // already holds an equal area.
            AreaViewHolder holder = (AreaViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new AreaViewHolder(convertView);
            }

            SdkRestaurantArea area = areas.get(position);
            if ((holder.area == null) || (!holder.area.equals(area))) {
                holder.bindArea(area);
                convertView.setTag(holder);
            }

            // Counts the tables whose show state is not SHOW_STATE_NONE. For example, 3 such
            // tables out of 10 give used "3" and total "/10".
            int count = 0;
            for (SdkRestaurantTable table : areas.get(position)
                    .getSdkRestaurantTables()) {
                if (table.getShowState() != SdkRestaurantTable.SHOW_STATE_NONE) {
                    count++;
                }
            }

            holder.usedTv.setText(count + "");
            holder.allTv.setText("/" + area.getSdkRestaurantTables().size());

            // The row whose area equals selectedArea is drawn activated. Every other row, recycled
            // ones included, is reset to not activated.
            if (area.equals(selectedArea)) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        /**
         * area remembers what the view was last bound to, so getView can skip setting the name
         * again.
         */
        class AreaViewHolder {
            TextView nameTv;
            TextView usedTv;
            TextView allTv;

            SdkRestaurantArea area;

            AreaViewHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                usedTv = (TextView) view.findViewById(R.id.used_tv);
                allTv = (TextView) view.findViewById(R.id.all_tv);
            }

            void bindArea(SdkRestaurantArea area) {
                LogUtil2.printLong("restaurantArea.name = " + area.getName());
                nameTv.setText(area.getName());

                this.area = area;
            }
        }
    }

    /**
     * Redraws only the parts that exist and are visible, so changes made in other screens show up
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (receiptAdapter != null) {
            receiptAdapter.notifyDataSetChanged();
        }

        if (hangTableGetFragment != null && hangTableGetFragment.isVisible()) {
            LogUtil2.printLong("onResume hangTableGetFragment");
            hangTableGetFragment.refreshTables();
        }

        if (hangGetFragment != null && hangGetFragment.isVisible()) {
            LogUtil2.printLong("onResume hangGetFragment");
            hangGetFragment.notifyHangAdapter();
        }
    }

    /**
     * Back does nothing while HangGetFragment is loading. Otherwise currentFragment gets the first
     * chance to handle it. If it does not, one back-stack entry is popped and currentFragment is
     * re-read from content_ll; with an empty back stack the screen cancels.
     */
    @Override
    public void onBackPressed() {
        LogUtil2.printLong("BaseActivity onBackPressed currentFragment = " + currentFragment);
        if ((hangGetFragment != null && hangGetFragment.isLoading())) {
            return;
        }

        if (currentFragment == null) {
            finishWithCancel();
        } else if (!currentFragment.onBackPressed()) {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            LogUtil2.printLong("BaseActivity backStackEntryCount = " + count);

            if (count == 0) {
                finishWithCancel();
            } else {
                boolean popResult = fm.popBackStackImmediate();
                LogUtil2.printLong("BaseActivity popResult = " + popResult);
                currentFragment = (BaseFragment) fm.findFragmentById(R.id.content_ll);
                LogUtil2.printLong("BaseActivity onBackPressed222 currentFragment = " + currentFragment);
            }
        }
    }

    /**
     * Bus delivery may come from any thread, so handling moves to the UI thread. It is dropped if
     * the activity is finishing or focusHandled is false. Result 112233 counts as success: most
     * types reload tables, and types 5 and 6 send a status-1 LoadingEvent to the matching dialog.
     * Any other result is a failure: type 1 closes the screen after showing the message, types 5
     * and 6 send status 2 with the message, and every other type reloads.
     */
    @Subscribe
    public void onHangEvent(final HangEvent event) {
        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (!focusHandled) {
                    return;
                }
                dismissLoading();

                int type = event.getType();
                if (event.getResult() == 112233) {
                    if (type == 1) {
                        // On success, type 1 reloads only when managerCommFunction is 1; when it
                        // is 3, this event leaves the tables as they are.
                        if (AppSettings.managerCommFunction == 1) {
                            loadTableData();
                        }
                    } else if (type == 0) {
                        loadTableData();
                    } else if (type == 2) {
                        loadTableData();
                    } else if (type == 3) {
                        loadTableData();
                    } else if (type == 4) {
                        // Type 4 reloads only when the event lists deleted receipt uids.
                        if (ListUtil.isNotEmpty(event.getDeleteReceiptUids())) {
                            loadTableData();
                        }
                    } else if (type == 5) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag + "hangDel");
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.del_hang_ok));
                        BusProvider.getInstance().post(loadingEvent);
                    } else if (type == 6) {
                        // When managerCommFunction is 1, success goes to the tableExchange dialog,
                        // whose LoadingEvent result later finishes the screen or reloads it.
                        // Otherwise a toast is shown and the tables reload at once.
                        if (AppSettings.managerCommFunction == 1) {
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag("tableExchange");
                            loadingEvent.setStatus(1);
                            loadingEvent.setMsg(getString(R.string.table_exchange_success));
                            BusProvider.getInstance().post(loadingEvent);
                        } else {
                            showShortToastById(R.string.client_table_exchanged);
                            loadTableData();
                        }
                    }
                } else {
                    if (type == 1) {
                        // When active, the message appears in a single-button warning, and each of
                        // its outcomes closes the screen. Otherwise a toast shows the message and
                        // the screen closes at once.
                        if (active) {
                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessage(event.getMsg());
                            warningDialogFragment.setSingleButton(true);
                            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onConfirmCancel() {
                                    finish();
                                }

                                @Override
                                public void onResult(Intent data) {
                                    finish();
                                }

                                @Override
                                public void onSkipCancel() {
                                    finish();
                                }
                            });
                            warningDialogFragment.showInActivity(HangTableGetActivity.this);
                        } else {
                            showShortToastText(event.getMsg());
                            finish();
                        }
                    } else if (type == 5) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag + "hangDel");
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(event.getMsg());
                        BusProvider.getInstance().post(loadingEvent);
                    } else if (type == 6) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag("tableExchange");
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(event.getMsg());
                        BusProvider.getInstance().post(loadingEvent);
                    } else {
                        loadTableData();
                    }
                }
            }
        });
    }

    /**
     * Routes dialog results by tag. For this activity's hangDel tag with callback code 1,
     * selectedReceipt is deleted through ManagerHangReceipt and the current mode's list reloads.
     * For tableExchange, code 1 closes the screen and any other code reloads the tables.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();

        if (tag.equals(this.tag + "hangDel")) {
            if (loadingEvent.getCallBackCode() == 1) {
                // Only selectedReceipt is deleted, so the receipt that started the delete must
                // still be selected when the dialog reports back.
                List<HangReceipt> deleteHangList = new ArrayList<>();
                deleteHangList.add(selectedReceipt);

                ManagerHangReceipt.deleteHangReceipts(deleteHangList);

                if (tableMode) {
                    loadTableData();
                } else {
                    loadReceiptList();
                }
            }
        } else if (tag.equals("tableExchange")) {
            if (loadingEvent.getCallBackCode() == 1) {
                finish();
            } else {
                loadTableData();
            }
        }
    }

    /**
     * Type 25 reloads the tables and closes the screen if areas is empty afterwards. Type 32
     * refreshes the self-order badge only when managerCommFunction is 0, industryIndex is 1 and
     * SettingsStore does not say to skip the count.
     */
    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        int type = event.getType();
        LogUtil2.printLong("onRefreshEvent type = " + type);
        if (isFinishing()) {
            return;
        }

        if (type == 25) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This already runs on the UI thread, so loadTableData's own runOnUiThread
                    // executes at once, and areas is refilled before the size check.
                    loadTableData();
                    if (areas.size() == 0) {
                        finish();
                    }
                }
            });
        } else if (type == 32) {
            if (AppSettings.managerCommFunction == 0
                    && AppSettings.industryIndex == 1
                    && !SettingsStore.shouldSkipSelfOrderCount()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSelfOrderCount();
                    }
                });
            }
        }
    }

    /**
     * Call only after loadReceiptList has created receiptAdapter.
     */
    public void refreshReceiptAdapter() {
        receiptAdapter.notifyDataSetChanged();
    }

    /**
     * Always shows the self-order entry, then counts SelfServiceOrderDao rows whose
     * restaurantTableName is not null. For example, 3 rows show the badge "3", and 0 rows hide it.
     */
    private void updateSelfOrderCount() {
        ll_self_order.setVisibility(View.VISIBLE);
        int size = SelfServiceOrderDao.getInstance().query("restaurantTableName IS NOT NULL", null).size();
        if (size > 0) {
            tv_self_order_cnt.setVisibility(View.VISIBLE);
            tv_self_order_cnt.setText(String.valueOf(size));
        } else {
            tv_self_order_cnt.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the current mode; before area_tv is first clicked this returns
     * HangTableGetActivity(ListMode).
     */
    @Override
    public String toString() {
        if (tableMode) {
            return "HangTableGetActivity(TableMode)";
        } else {
            return "HangTableGetActivity(ListMode)";
        }
    }
}
