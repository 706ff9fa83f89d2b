/*
 * Shows a grid of one restaurant area's tables with counts of empty and hurry tables, and lets the
 * user open a table's hung receipts, move a single order to an empty table, or gather several
 * tables' receipts into one checkout. The mode field picks which of these a grid tap does: onClick
 * on the buttons sets it to 0, 1 or 2 and shows or hides the buttons, and the item listener set in
 * onCreateView reads it. A table exchange runs either locally through ManagerHangReceipt or as a
 * message queued on HangSocketClient, chosen by AppSettings.managerCommFunction. A combine
 * checkout stores the receipts in GlobalState and finishes the hosting HangTableGetActivity. The
 * fragment must be created through newInstance, because onCreateView reads both argument keys it
 * sets.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SelfHangOrderSync;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTableExchange;
import cn.valririo.www.mo.SocketHangTableExchange;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HangTableGetFragment extends BaseFragment {
    /**
     * Tables of the current area; the item listener indexes it by grid position, so it has to be
     * the same list the adapter shows, and updateArea replaces both together.
     */
    private List<SdkRestaurantTable> tables = new ArrayList<>();
    /**
     * Tables picked in combine mode, in tap order; the same list instance is handed to the adapter
     * through setSelectedTables, so changes show after notifyDataSetChanged.
     */
    private List<SdkRestaurantTable> combineTables = new ArrayList<>();
    private HangTableAdapter tableAdapter;
    private SdkRestaurantArea area;
    /**
     * Source table of an exchange: while null the next tap in mode 1 picks the source, otherwise
     * it picks the destination.
     */
    private SdkRestaurantTable exchangeFromTable;
    private SdkRestaurantTable exchangeToTable;
    /**
     * 0 opens a tapped table, 1 exchanges tables, 2 selects tables to combine; only onClick
     * changes it.
     */
    private int mode = 0;
    private LoadingDialog loadingDialog;
    /**
     * Set to false in onCreateView when the combine button is hidden, so leaving exchange mode
     * does not show the button again.
     */
    private boolean combineEnabled = true;

    @Bind(R.id.area_name_tv)
    TextView areaNameTv;

    @Bind(R.id.empty_table_tv)
    TextView emptyTableTv;

    @Bind(R.id.book_table_tv)
    TextView bookTableTv;

    @Bind(R.id.hurry_table_tv)
    TextView hurryTableTv;

    @Bind(R.id.hang_table_gv)
    GridView hangTableGv;

    @Bind(R.id.combine_table_info_tv)
    TextView combineTableInfoTv;

    @Bind(R.id.cancel_btn)
    Button cancelBtn;

    @Bind(R.id.exchange_btn)
    Button exchangeBtn;

    @Bind(R.id.combine_btn)
    Button combineBtn;

    @Bind(R.id.table_fun_ll)
    LinearLayout tableFunLl;

    public int getMode() {
        return mode;
    }

    /**
     * The list is cast to Serializable for the Bundle, so the caller must pass a serializable list
     * such as ArrayList or the cast throws; the keys match those read in onCreateView.
     */
    public static final HangTableGetFragment newInstance(SdkRestaurantArea area, List<SdkRestaurantTable> tables) {
        HangTableGetFragment fragment = new HangTableGetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedArea", area);
        bundle.putSerializable("areaRestaurantTables", (Serializable) tables);
        fragment.setArguments(bundle);
        return fragment;
    }

    public HangTableGetFragment() {
        animType = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hang_table_get, container, false);
        // Binding has to come first because the listener, adapter and visibility setup below use
        // the bound views.
        ButterKnife.bind(this, rootView);
        area = (SdkRestaurantArea) getArguments().getSerializable("selectedArea");
        tables = (List<SdkRestaurantTable>) getArguments().getSerializable("areaRestaurantTables");

        hangTableGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeated taps are dropped before any selection or mode state changes.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                SdkRestaurantTable selectTable = tables.get(position);
                if (mode == 0) {
                    // In mode 0 a table in SHOW_STATE_NONE has nothing hung on it, so only a
                    // warning is shown; any other state opens the table through the activity.
                    if (selectTable.getShowState() == SdkRestaurantTable.SHOW_STATE_NONE) {
                        showToastRes(R.string.table_not_hang);
                    } else {
                        ((HangTableGetActivity) getActivity()).openTableHangGet(selectTable);
                    }
                } else if (mode == 1) {
                    LogUtil2.printLong("DDDDDDD selectTable = " + selectTable);
                    // First exchange step: only a SHOW_STATE_SINGLE table can be the source and is
                    // highlighted; web-order tables and every other state get separate warnings
                    // and leave the source unset.
                    if (exchangeFromTable == null) {
                        if (selectTable.getShowState() == SdkRestaurantTable.SHOW_STATE_SINGLE) {
                            exchangeFromTable = selectTable;
                            tableAdapter.setSelectedTable(exchangeFromTable);
                            tableAdapter.notifyDataSetChanged();
                        } else if (selectTable.getShowState() == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
                            showToastRes(R.string.self_table_exchange_warning);
                        } else {
                            showToastRes(R.string.table_exchange_only_single);
                        }

                    } else {
                        // Second step: the destination must be empty; otherwise a warning is shown
                        // and the source stays selected so another destination can be tapped.
                        if (selectTable.getShowState() == SdkRestaurantTable.SHOW_STATE_NONE) {
                            exchangeToTable = selectTable;

                            // With managerCommFunction 0 the exchange runs here and returns a code
                            // at once: 0 is success, 4 and every other nonzero value give
                            // different warnings, and on failure both tables stay picked.
                            if (AppSettings.managerCommFunction == 0) {
                                int result = ManagerHangReceipt.exchangeTables(exchangeFromTable, exchangeToTable);
                                LogUtil2.printLong("XXXXXX DDDD result = " + result);
                                if (result == 0) {
                                    showToastRes(R.string.table_exchange_success);
                                    // After a local success the receipts now under the destination
                                    // table are saved through clearTableReceipts before the
                                    // selection is cleared.
                                    clearTableReceipts(exchangeToTable);
                                    exchangeFromTable = null;
                                    exchangeToTable = null;
                                    tableAdapter.setSelectedTable(exchangeFromTable);
                                    tableAdapter.notifyDataSetChanged();
                                    // Runs onClick while mode is still 1, which takes the exchange
                                    // branch that leaves exchange mode, restores the button text
                                    // and returns to mode 0.
                                    exchangeBtn.performClick();

                                    ((HangTableGetActivity) getActivity()).refreshAreaAdapter();
                                } else if (result == 4) {
                                    showToastRes(R.string.table_exchange_only_null);
                                } else {
                                    showToastRes(R.string.table_exchange_only_single);
                                }
                            } else {
                                // Otherwise both table uids are queued as a message on
                                // HangSocketClient and a loading dialog is shown; this path does
                                // not change the selection, mode or grid here.
                                HangTableExchange hangTableExchange = new HangTableExchange();
                                SocketHangTableExchange socketHangTableExchange = new SocketHangTableExchange();
                                socketHangTableExchange.setFromTableUid(exchangeFromTable.getUid());
                                socketHangTableExchange.setToTableUid(exchangeToTable.getUid());
                                hangTableExchange.setSocketHangTableExchange(socketHangTableExchange);
                                HangSocketClient.enqueue(hangTableExchange);
                                loadingDialog = LoadingDialog.newInstance("tableExchange", getString(R.string.client_table_exchanging));
                                loadingDialog.showInFragment(HangTableGetFragment.this);
                            }
                        } else {
                            showToastRes(R.string.table_exchange_only_null);
                        }
                    }
                } else if (mode == 2) {
                    LogUtil2.printLong("DDDDDDD selectTable = " + selectTable);
                    // In mode 2 only a single-order table with no pay flag and no paid receipts
                    // can be toggled; tapping a table already picked removes it.
                    if (selectTable.getShowState() == SdkRestaurantTable.SHOW_STATE_SINGLE) {
                        if (selectTable.getPayFlag() > 0
                                || ManagerHangReceipt.hasPaidReceipts(selectTable)) {
                            showToastRes(R.string.paied_can_not_handle);
                            return;
                        }

                        if (!combineTables.contains(selectTable)) {
                            combineTables.add(selectTable);
                        } else {
                            combineTables.remove(selectTable);
                        }

                        // Joins the picked names with "/": tables A1 then B2 give "A1/B2/", and
                        // the trailing slash is then deleted to leave "A1/B2"; each table adds a
                        // slash, so the length check holds whenever the list is non-empty.
                        if (combineTables.size() > 0) {
                            StringBuilder tableName = new StringBuilder(32);
                            for (SdkRestaurantTable sdkRestaurantTable : combineTables) {
                                tableName.append(sdkRestaurantTable.getName()).append("/");
                            }

                            if (tableName.length() > 0) {
                                tableName.deleteCharAt(tableName.length() - 1);
                            }
                            combineTableInfoTv.setText(tableName.toString());
                        } else {
                            combineTableInfoTv.setText("");
                        }

                        tableAdapter.setSelectedTables(combineTables);
                        tableAdapter.notifyDataSetChanged();

                    } else if (selectTable.getShowState() == SdkRestaurantTable.SHOW_STATE_NONE) {
                        showToastRes(R.string.table_combine_not_null);
                    } else if (selectTable.getShowState() == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
                        showToastRes(R.string.self_table_combine_warning);
                    } else {
                        showToastRes(R.string.table_combine_only_single);
                    }
                }
            }
        });

        // The adapter gets combineTables as its selection so combine-mode highlighting follows the
        // shared list.
        areaNameTv.setText(area.getName());
        tableAdapter = new HangTableAdapter(tables);
        tableAdapter.setSelectedTables(combineTables);
        hangTableGv.setAdapter(tableAdapter);

        // The booking count is hidden in every case; the hurry count is hidden when industryIndex
        // is 5.
        bookTableTv.setVisibility(View.GONE);
        if (AppSettings.industryIndex == 5) {
            hurryTableTv.setVisibility(View.GONE);
        }

        // With managerCommFunction nonzero, combine stays available only when enableFaceDetect is
        // set; otherwise the button is hidden and combineEnabled keeps it hidden.
        if (AppSettings.managerCommFunction != 0) {
            if (!AppSettings.enableFaceDetect) {
                combineBtn.setVisibility(View.GONE);
                combineEnabled = false;
            }
        }

        updateTableCounts();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so updateArea, refreshTables and
        // updateTableCounts need a live view when called.
        ButterKnife.unbind(this);
    }

    /**
     * Stores the receipts in GlobalState.checkoutContext for the checkout, then ends the activity
     * with result code 9870.
     */
    private void finishWithReceipts(List<HangReceipt> receipts) {
        GlobalState.checkoutContext.hangReceipts = receipts;
        getActivity().setResult(9870);
        getActivity().finish();
    }

    @OnClick({R.id.cancel_btn, R.id.exchange_btn, R.id.combine_btn})
    public void onClick(View view) {
        int id = view.getId();
        // Cancel leaves combine mode: returns to mode 0, restores the combine label, shows
        // exchange again only for local exchange, hides itself and empties the selection.
        if (id == R.id.cancel_btn) {
            mode = 0;
            combineBtn.setText(R.string.combine_table_checkout);
            if (AppSettings.managerCommFunction == 0) {
                exchangeBtn.setVisibility(View.VISIBLE);
            }
            cancelBtn.setVisibility(View.GONE);

            combineTables.clear();
            combineTableInfoTv.setText("");
            tableAdapter.notifyDataSetChanged();

        } else if (id == R.id.exchange_btn) {
            // The exchange button toggles mode 1; leaving it clears both picked tables and the
            // highlight, and shows combine again only if combineEnabled.
            if (mode == 1) {
                exchangeBtn.setText(R.string.exchange_table);
                if (combineEnabled) {
                    combineBtn.setVisibility(View.VISIBLE);
                }

                mode = 0;
                exchangeFromTable = null;
                exchangeToTable = null;
                tableAdapter.setSelectedTable(exchangeFromTable);
                tableAdapter.notifyDataSetChanged();

            } else {
                exchangeBtn.setText(R.string.exit_exchange_table);
                combineBtn.setVisibility(View.GONE);

                mode = 1;
            }
        } else if (id == R.id.combine_btn) {
            // A second press in mode 2 confirms: the receipts of every picked table are gathered,
            // and if none are found nothing happens and the mode stays 2.
            if (mode == 2) {
                if (ListUtil.isNotEmpty(combineTables)) {
                    final List<HangReceipt> receipts = new ArrayList<>();
                    for (SdkRestaurantTable sdkRestaurantTable : combineTables) {
                        receipts.addAll(ManagerHangReceipt.getTableReceipts(sdkRestaurantTable));
                    }

                    if (receipts.size() > 0) {
                        // A cashier whose getAuthFrontend() is 1 proceeds at once; any other
                        // cashier must pass a CashierAuthDialog, and cancelling it leaves the mode
                        // and selection unchanged.
                        if (GlobalState.cashierData.getLoginCashier().getAuthFrontend() == 1) {
                            finishWithReceipts(receipts);
                        } else {
                            CashierAuthDialog authDialog = CashierAuthDialog.newInstance(222221L);
                            authDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                                @Override
                                public void onVerified(SdkCashier cashier) {
                                    finishWithReceipts(receipts);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            authDialog.showInFragment(this);
                        }
                    }
                } else {
                    showToastRes(R.string.table_combine_need_more);
                }


            } else {
                // The first press only enters mode 2, hiding exchange and showing cancel until the
                // combine is confirmed or cancelled.
                mode = 2;
                combineBtn.setText(R.string.confirm_combine_table);
                exchangeBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the grid to another area: clears the combine selection and label and builds a new
     * adapter over the new list; mode and any exchange source table are left as they were.
     */
    public void updateArea(SdkRestaurantArea sdkRestaurantArea, List<SdkRestaurantTable> sdkRestaurantTables) {
        area = sdkRestaurantArea;
        tables = sdkRestaurantTables;
        combineTables.clear();
        combineTableInfoTv.setText("");

        areaNameTv.setText(sdkRestaurantArea.getName());
        tableAdapter = new HangTableAdapter(sdkRestaurantTables);
        hangTableGv.setAdapter(tableAdapter);

        updateTableCounts();
    }

    /**
     * Counts by service state, not show state: three tables with states NONE, HURRY, NONE give the
     * empty-table label followed by 2 and the hurry label followed by 1.
     */
    public void updateTableCounts() {
        LogUtil2.printLong("setTableState");

        int emptyCount = 0;
        int hurryCount = 0;
        for (SdkRestaurantTable t : tables) {
            int serviceState = t.getServiceState();
            LogUtil2.printLong("serviceState = " + serviceState);
            if (serviceState == SdkRestaurantTable.SERVICE_STATE_NONE) {
                emptyCount++;
            }

            if (serviceState == SdkRestaurantTable.SERVICE_STATE_HURRY) {
                hurryCount++;
            }

        }

        emptyTableTv.setText(ViewUtils.getString(R.string.empty_table) + emptyCount);
        hurryTableTv.setText(ViewUtils.getString(R.string.kitchenQuick) + hurryCount);
    }

    /**
     * For states changed in place in the current list: redraws the grid and recounts without
     * replacing the list.
     */
    public void refreshTables() {
        tableAdapter.notifyDataSetChanged();
        updateTableCounts();
    }


    /**
     * Looks up the table's id list in GlobalState.tableUidMap, then the receipts under each id in
     * sameIdMap, and saves each through SelfHangOrderSync tagged with this fragment's tag plus
     * "-TableExchange"; ids without a sameIdMap entry are skipped.
     */
    private void clearTableReceipts(SdkRestaurantTable tmpTable) {
        List<Long> tableReceiptIds = GlobalState.tableUidMap.get(tmpTable.getUid());
        List<HangReceipt> tmpSameIdReceipts;
        for (Long sameId : tableReceiptIds) {
            tmpSameIdReceipts = GlobalState.sameIdMap.get(sameId);
            if (tmpSameIdReceipts != null) {
                for (HangReceipt receipt : tmpSameIdReceipts) {
                    SelfHangOrderSync.saveHangOrder(receipt, tag + "-TableExchange");
                }
            }
        }
    }

}
