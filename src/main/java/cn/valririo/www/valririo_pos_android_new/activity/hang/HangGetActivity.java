/*
 * Lists hang receipts, either all of them or only those of the table passed as the "selectTable"
 * extra, and shows the chosen one in a detail fragment. allReceipts holds the last loaded set, and
 * shownReceipts is the searchable subset backing receiptAdapter. Receipts load on first window
 * focus. When managerCommFunction is non-zero and no table is given, a HangTicket is first sent to
 * the host through HangSocketClient, and the HangEvent reply triggers the reload. Otto events
 * drive reloads, deletions and closing, and each cancel path posts a SaleEvent of type 1 before
 * finishing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.HangOrderDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * @see ManagerHangReceipt
 */
public class HangGetActivity extends BaseActivity {
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.order_list)
    ListView orderList;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.search_et)
    EditText searchEt;
    @Bind(R.id.search_clear_ib)
    ImageButton searchClearIb;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.search_dv)
    View searchDv;
    @Bind(R.id.order_ll)
    LinearLayout orderLl;

    /**
     * The unfiltered result of the last load; the search watcher reads it but never modifies it.
     */
    private List<HangReceipt> allReceipts = new ArrayList();
    /**
     * Backs receiptAdapter. loadReceipts and reloadReceipts replace it with a new list and a new
     * adapter, while search and the removal callbacks mutate it in place and then notify the
     * adapter.
     */
    private List<HangReceipt> shownReceipts = new ArrayList();
    private HangReceiptAdapter receiptAdapter;
    private HangGetFragment hangGetFragment;
    /**
     * The receipt last chosen by a row click. onLoadingEvent deletes whatever it holds, and
     * onHangEvent compares its sameId against deleted uids.
     */
    private HangReceipt selectHangReceipt;
    private HangWebGetFragment hangWebGetFragment;
    /**
     * Null means every receipt is listed and the search bar is visible; non-null restricts loading
     * to that table and hides search.
     */
    private SdkRestaurantTable selectedTable;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When BaseActivity marks the instance as restored, the method returns before the layout
        // and bindings are set, so none of the fields below are initialized.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_hang_get);
        // Binding must happen before the listeners below are attached, because they use orderList
        // and searchEt.
        ButterKnife.bind(this);
        registerBus();
        selectedTable = (SdkRestaurantTable) getIntent().getSerializableExtra("selectTable");

        KeyboardUtil.init();

        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (KeyboardUtil.isFastDoubleClick()) {
                    return;
                }

                // Tables in SHOW_STATE_WEB_ORDER use HangWebGetFragment; every other case,
                // including no table, uses HangGetFragment.
                if (selectedTable != null && selectedTable.getShowState() == SdkRestaurantTable.SHOW_STATE_WEB_ORDER) {
                    selectHangReceipt = shownReceipts.get(position);
                    // The web fragment is created and started in detail_ll only once; later clicks
                    // just hand it the new receipt.
                    if (hangWebGetFragment == null) {
                        hangWebGetFragment = HangWebGetFragment.newInstance(selectHangReceipt);
                        hangWebGetFragment.setResultCallback(new HangWebGetFragment.OrderActionCallback() {
                            @Override
                            public boolean removeHangReceipt(HangReceipt hangReceipt) {
                                // After removal, the first remaining row is selected by simulating
                                // a click at position 0. When nothing is left, the activity closes
                                // only if managerCommFunction is non-zero. The return value tells
                                // the fragment whether any receipt remains.
                                shownReceipts.remove(hangReceipt);
                                receiptAdapter.notifyDataSetChanged();

                                boolean hasReceipts = shownReceipts.size() > 0;
                                if (hasReceipts) {
                                    orderList.performItemClick(null, 0, 0);
                                } else {
                                    if (AppSettings.managerCommFunction != 0) {
                                        finish();
                                    }
                                }

                                return hasReceipts;
                            }

                            @Override
                            public void onHangChanged() {
                                // The dialog's tag, tag + "hangDel", is the same tag used on the
                                // LoadingEvents posted when a type 5 HangEvent arrives.
                                if (AppSettings.managerCommFunction != 0) {
                                    loadingDialog = LoadingDialog.newInstance(tag + "hangDel", ViewUtils.getString(R.string.hang_delete_ing));
                                    loadingDialog.showInActivity(HangGetActivity.this);
                                }
                            }
                        });

                        startFragment(hangWebGetFragment, R.id.detail_ll);
                    } else {
                        hangWebGetFragment.setHangReceipt(selectHangReceipt);
                    }

                    receiptAdapter.setSelectedReceipt(selectHangReceipt);
                    receiptAdapter.notifyDataSetChanged();
                } else {
                    // Unlike the web path, selectHangReceipt changes here only when the fragment
                    // is first created or is not loading.
                    if (hangGetFragment == null) {
                        LogUtil2.printLong("hangGetFragment == null");
                        selectHangReceipt = shownReceipts.get(position);
                        hangGetFragment = HangGetFragment.newInstance(selectHangReceipt);
                        hangGetFragment.setResultCallback(new HangGetFragment.HangListener() {
                            @Override
                            public void onBeforeHangRemove() {
                                if (AppSettings.managerCommFunction != 0) {
                                    loadingDialog = LoadingDialog.newInstance(tag + "hangDel", ViewUtils.getString(R.string.hang_delete_ing));
                                    loadingDialog.showInActivity(HangGetActivity.this);
                                }
                            }

                            @Override
                            public boolean onRemoveHang(HangReceipt removed) {
                                LogUtil2.printLong("onRemoveHang 111");
                                shownReceipts.remove(removed);
                                receiptAdapter.notifyDataSetChanged();

                                boolean hasReceipts = shownReceipts.size() > 0;
                                if (hasReceipts) {
                                    orderList.performItemClick(null, 0, 0);
                                } else {
                                    if (AppSettings.managerCommFunction != 0) {
                                        finish();
                                    }
                                }

                                return hasReceipts;
                            }
                        });

                        startFragment(hangGetFragment, R.id.detail_ll);
                    } else {
                        // While the detail fragment is loading, the click is dropped entirely, so
                        // neither the selection nor the row highlight changes.
                        if (hangGetFragment.isLoading()) {
                            LogUtil2.printLong("hangGetFragment.isCaculating() = " + hangGetFragment.isLoading());
                            return;
                        }

                        selectHangReceipt = shownReceipts.get(position);
                        hangGetFragment.setSelectedReceipt(selectHangReceipt);
                    }

                    receiptAdapter.setSelectedReceipt(selectHangReceipt);
                    receiptAdapter.notifyDataSetChanged();
                }
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyStr = s.toString();

                LogUtil2.printLong("CCCCCC text = " + keyStr);
                // The selection is cleared before filtering. It is set again only if a row is
                // auto-clicked, so when nothing matches it stays null.
                selectHangReceipt = null;

                // Empty text restores every receipt in allReceipts order and selects the first
                // one.
                if (keyStr.equals("")) {
                    shownReceipts.clear();
                    for (HangReceipt receiptSearch : allReceipts) {
                        shownReceipts.add(receiptSearch);
                    }

                    receiptAdapter.notifyDataSetChanged();
                    boolean hasReceipts = shownReceipts.size() > 0;
                    if (hasReceipts) {
                        orderList.performItemClick(null, 0, 0);
                    }
                } else {
                    shownReceipts.clear();
                    // The key and the compared fields are both lowercased with the Chinese locale,
                    // so matching ignores case; for example, key "a1" matches mark number "A12".
                    keyStr = keyStr.toLowerCase(Locale.CHINESE);
                    for (HangReceipt receiptSearch : allReceipts) {
                        LogUtil2.printLong("CCCCCC hangReceipt = " + receiptSearch);
                        String markNO = receiptSearch.getMarkNO();
                        // Mark numbers that are blank, "0" or "00" never match. If the mark number
                        // does not match and restaurant areas exist, the receipt is checked by its
                        // table names instead. For example, mark "00" with table "T10" and key "1"
                        // is added through the table check.
                        if ((!StringUtils.isBlank(markNO) && !markNO.equals("0") && !markNO.equals("00")) && markNO.toLowerCase(Locale.CHINESE).contains(keyStr)) {
                            shownReceipts.add(receiptSearch);
                        } else if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                            List<SdkRestaurantTable> hangReceiptTables = receiptSearch.getSdkRestaurantTables();
                            for (SdkRestaurantTable table : hangReceiptTables) {
                                if (table.getName().toLowerCase(Locale.CHINESE).contains(keyStr)) {
                                    shownReceipts.add(receiptSearch);
                                    // The break stops at the first matching table, so a receipt is
                                    // added at most once.
                                    break;
                                }
                            }
                        }
                    }

                    LogUtil2.printLong("KKKKKK searchReceipts = " + shownReceipts);
                    receiptAdapter.notifyDataSetChanged();
                    boolean hasReceipts = shownReceipts.size() > 0;
                    if (hasReceipts) {
                        orderList.performItemClick(null, 0, 0);
                    }
                }
            }
        });

        // 查看指定的一桌订单
        searchLl.setVisibility(selectedTable == null ? View.VISIBLE : View.GONE);
        searchDv.setVisibility(selectedTable == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the detail area populated when the list is empty, either by clearing the existing
     * fragment or by creating one with no receipt. This listener finishes whenever the list
     * empties, whatever managerCommFunction is.
     */
    private void showEmptyDetail() {
        if (hangGetFragment != null) {
            hangGetFragment.clearReceiptView();
        } else {
            hangGetFragment = HangGetFragment.newInstance(null);
            hangGetFragment.setResultCallback(new HangGetFragment.HangListener() {
                @Override
                public void onBeforeHangRemove() {
                    if (AppSettings.managerCommFunction != 0) {
                        loadingDialog = LoadingDialog.newInstance(tag + "hangDel", ViewUtils.getString(R.string.hang_delete_ing));
                        loadingDialog.showInActivity(HangGetActivity.this);
                    }
                }

                @Override
                public boolean onRemoveHang(HangReceipt removed) {
                    LogUtil2.printLong("onRemoveHang 111");
                    shownReceipts.remove(removed);
                    receiptAdapter.notifyDataSetChanged();

                    boolean hasReceipts = shownReceipts.size() > 0;
                    if (hasReceipts) {
                        orderList.performItemClick(null, 0, 0);
                    } else {
                        finish();
                    }

                    return hasReceipts;
                }
            });

            startFragment(hangGetFragment, R.id.detail_ll);
        }
    }

    /**
     * Rebuilds both lists from HangReceiptHelper for selectedTable, attaches a new adapter, and
     * then either selects the first row or shows the empty detail. The new adapter carries no
     * selection highlight.
     */
    private void loadReceipts() {
        allReceipts = HangReceiptHelper.getReceiptsByTable(selectedTable);
        // shownReceipts is a separate list, so searching and removals never change allReceipts.
        shownReceipts = new ArrayList<>(allReceipts.size());
        for (HangReceipt hangReceipt : allReceipts) {
            shownReceipts.add(hangReceipt);
        }

        // Only shownReceipts is reversed, when industryIndex is 7 and no table uid map is loaded.
        // The auto-selected first row is then the last receipt returned by the helper.
        if (AppSettings.industryIndex == 7 && (GlobalState.tableUidMap == null || GlobalState.tableUidMap.size() == 0)) {
            Collections.reverse(shownReceipts);
        }

        receiptAdapter = new HangReceiptAdapter(shownReceipts);
        orderList.setAdapter(receiptAdapter);
        boolean hasReceipts = shownReceipts.size() > 0;
        if (hasReceipts) {
            orderList.performItemClick(null, 0, 0);
        } else {
            showEmptyDetail();
        }
    }

    @Override
    public boolean onFirstWindowFocus() {
        if (isFinishing()) {
            return false;
        }

        // 主机版要从主机拿单
        if (AppSettings.managerCommFunction == 0 || selectedTable != null) {
            loadReceipts();
        } else {
            // Clears the global hang list, shows whatever loadReceipts returns, and then enqueues
            // a type 1 ticket with mark number "0" and no socket order. A HangEvent of type 1 with
            // result 112233 later triggers loadReceipts again.
            GlobalState.hangReceipts.clear();
            loadReceipts();

            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(GlobalState.valririoAccount.getAccount());
            hangTicket.setType(1);
            hangTicket.setMarkNO("0");
            hangTicket.setSdkSocketOrder(null);

            HangSocketClient.enqueue(hangTicket);
            showLoadingRes(R.string.get_host_hang);
        }

        return super.onFirstWindowFocus();
    }

    /**
     * Back is refused while the detail fragment is loading. Otherwise it clears the fragment's
     * selection, posts SaleEvent type 1 and finishes with RESULT_CANCELED; the clear button
     * empties the search text, which lets the text watcher restore the full list.
     */
    @OnClick({R.id.back_tv, R.id.search_clear_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                if (hangGetFragment != null) {
                    if (hangGetFragment.isLoading()) {
                        return;
                    }

                    hangGetFragment.setSelectedReceipt(null);
                }

                SaleEvent saleEvent = new SaleEvent();
                saleEvent.setType(1);
                BusProvider.getInstance().post(saleEvent);

                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.search_clear_ib:
                searchEt.setText("");
                break;
        }
    }

    /**
     * Posts the same SaleEvent as the other exit paths before delegating to the base cancel.
     */
    @Override
    protected void cancelAndFinish() {
        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(1);
        BusProvider.getInstance().post(saleEvent);

        super.cancelAndFinish();
    }

    /**
     * Performs the same exit as the back button but without the loading check; onBackPressed
     * performs that check before calling here.
     */
    private void exitWithoutResult() {
        if (hangGetFragment != null) {
            hangGetFragment.setSelectedReceipt(null);
        }

        setResult(RESULT_CANCELED);

        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(1);
        BusProvider.getInstance().post(saleEvent);

        finish();
    }

    /**
     * Result code 1 lets the caller tell this exit apart from the RESULT_CANCELED (0) exits.
     */
    public void finishWithResult() {
        setResult(1);
        finish();
    }

    /**
     * If no fragment is current, the activity exits. Otherwise the fragment may consume the press.
     * A back stack with exactly one entry exits instead of popping it empty, and a deeper stack
     * pops once and re-reads the current fragment from content_ll.
     */
    @Override
    public void onBackPressed() {
        LogUtil2.printLong("HangGetActivity onBackPressed currentFragment = " + currentFragment);
        if (hangGetFragment != null && hangGetFragment.isLoading()) {
            // 挂单计算过程中禁止退出
            return;
        }

        if (currentFragment == null) {
            exitWithoutResult();
        } else {
            if (currentFragment.onBackPressed()) {
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            LogUtil2.printLong("HangGetActivity backStackEntryCount = " + backStackEntryCount);
            if (backStackEntryCount == 1) {
                exitWithoutResult();
            } else {
                boolean popResult = fragmentManager.popBackStackImmediate();
                LogUtil2.printLong("BaseActivity popResult = " + popResult);
                currentFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content_ll);
                LogUtil2.printLong("BaseActivity onBackPressed222 currentFragment = " + currentFragment);
            }
        }
    }

    /**
     * Redraws rows without reloading; receiptAdapter exists only after loadReceipts or
     * reloadReceipts has run.
     */
    public void refreshAdapter() {
        receiptAdapter.notifyDataSetChanged();
    }

    /**
     * Events are ignored while finishing or before the first window focus has been handled. The
     * work is posted to the UI thread because it touches lists and views, and finishing is checked
     * again in case it changed before the runnable ran.
     */
    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        LogUtil2.printLong("HangGetActivity onHangEvent type = " + hangEvent.getType() + ", msg = " + hangEvent.getMsg());

        if (isFinishing() || !focusHandled) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                final int type = hangEvent.getType();

                // Local mode: type 0 reloads. Type 5 shows a toast, then reloads when there are no
                // restaurant areas. With areas, it reloads or closes only if the deleted uids
                // contain the selected receipt's sameId; for example, uids [5, 9] with selected
                // sameId 9 finishes a single-table view and reloads otherwise.
                if (AppSettings.managerCommFunction == 0) {
                    if (type == 0) {
                        loadReceipts();
                    } else if (type == 5) {
                        showShortToastById(R.string.client_del_order);

                        if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                            List<Long> deleteReceiptUid = hangEvent.getDeleteReceiptUids();
                            if (ListUtil.isNotEmpty(deleteReceiptUid)) {
                                for (Long deleteUid : deleteReceiptUid) {
                                    LogUtil2.printLong("XXXXX deleteReceiptUid = " + deleteUid);
                                }

                                LogUtil2.printLong("XXXX selectHangReceipt.getUid() = " + (selectHangReceipt == null ? null : selectHangReceipt.getUid()));
                                if (selectHangReceipt != null && deleteReceiptUid.contains(selectHangReceipt.getSameId())) {
                                    if (selectedTable != null) {
                                        finish();
                                    } else {
                                        loadReceipts();
                                    }
                                }
                            }
                        } else {
                            loadReceipts();
                        }
                    }
                } else {
                    // Host mode: any pending loading dialog is dismissed for every event before
                    // the event type is examined.
                    dismissLoading();
                    // Result 112233: type 1 reloads the list, type 4 reloads only when deleted
                    // uids are present, and types 0, 2 and 3 do nothing.
                    if (hangEvent.getResult() == 112233) {
                        if (type == 1) {
                            showShortToastById(R.string.get_host_hang_success);
                            loadReceipts();
                        } else if (type == 0) {
                        } else if (type == 2) {
                        } else if (type == 3) {

                        } else if (type == 4) {
                            List<Long> deleteReceiptUids = hangEvent.getDeleteReceiptUids();
                            if (ListUtil.isNotEmpty(deleteReceiptUids)) {
                                loadReceipts();
                            }
                        } else if (type == 5) {
                            // Posts status 1 under the same tag as the deletion dialog, together
                            // with the del_hang_ok message.
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(tag + "hangDel");
                            event.setStatus(1);
                            event.setMsg(ViewUtils.getString(R.string.del_hang_ok));
                            BusProvider.getInstance().post(event);
                        }
                    } else {
                        // With any other result, type 1 closes the activity. When active, this
                        // happens through a single-button dialog whose every callback finishes;
                        // otherwise a toast is shown and the activity finishes at once.
                        if (type == 1) {
                            if (active) {
                                WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessage(hangEvent.getMsg());
                                dialogFragment.setSingleButton(true);
                                dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onResult(Intent resultData) {
                                        finish();
                                    }

                                    @Override
                                    public void onSkipCancel() {
                                        finish();
                                    }

                                    @Override
                                    public void onConfirmCancel() {
                                        finish();
                                    }
                                });
                                dialogFragment.showInActivity(HangGetActivity.this);
                            } else {
                                showShortToastText(hangEvent.getMsg());
                                finish();
                            }
                        } else if (type == 0) {
                        } else if (type == 2) {
                        } else if (type == 3) {
                            if (active) {
                                WarningDialogFragment.ofMessage(hangEvent.getMsg()).showInActivity(HangGetActivity.this);
                            } else {
                                showShortToastText(hangEvent.getMsg());
                            }
                        } else if (type == 4) {
                            if (active) {
                                WarningDialogFragment.ofMessage(hangEvent.getMsg()).showInActivity(HangGetActivity.this);
                            } else {
                                showShortToastText(hangEvent.getMsg());
                            }
                        } else if (type == 5) {
                            // A failed type 5 posts status 2 under the deletion dialog's tag,
                            // carrying the host's message.
                            LoadingEvent loadingEvent = new LoadingEvent();
                            loadingEvent.setTag(tag + "hangDel");
                            loadingEvent.setStatus(2);
                            loadingEvent.setMsg(hangEvent.getMsg());
                            BusProvider.getInstance().post(loadingEvent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only LoadingEvents tagged tag + "hangDel" with callback code 1 are handled. The receipt
     * deleted is whatever selectHangReceipt holds at that moment. It is removed through
     * ManagerHangReceipt (deleteHangReceipts when areas exist, otherwise removeHangReceipts) and
     * from HangOrderDao, and then the list reloads.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        if (loadingEvent.getTag().equals(tag + "hangDel") && loadingEvent.getCallBackCode() == 1) {
            List<HangReceipt> delList = new ArrayList<>();
            delList.add(selectHangReceipt);

            if (ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                ManagerHangReceipt.deleteHangReceipts(delList);
            } else {
                ManagerHangReceipt.removeHangReceipts(delList, true);
            }

            HangOrderDao.getInstance().delete(selectHangReceipt);
            loadReceipts();
            // After the reload, an empty list posts SaleEvent type 1 and closes, matching the
            // other cancel exits.
            if (!ListUtil.isNotEmpty(shownReceipts)) {
                SaleEvent saleEvent = new SaleEvent();
                saleEvent.setType(1);
                BusProvider.getInstance().post(saleEvent);

                finish();
            }
        }
    }

    public SdkRestaurantTable getSelectedTable() {
        return selectedTable;
    }

    @Override
    public String toString() {
        // Adds the table's show name when a single table is being viewed, for example
        // "HangGetActivity(A1)".
        return selectedTable != null ? ("HangGetActivity(" + selectedTable.getShowName() + ")") : "HangGetActivity";
    }

    /**
     * Does nothing in host mode with no table. Otherwise it reloads like loadReceipts, but keeps
     * the current selection highlighted and does not auto-click a row, touching the detail
     * fragment only when the list is empty.
     */
    public void reloadReceipts() {
        if (isFinishing()) {
            return;
        }

        if (AppSettings.managerCommFunction == 0 || selectedTable != null) {
            allReceipts = HangReceiptHelper.getReceiptsByTable(selectedTable);
            shownReceipts = new ArrayList<>(allReceipts.size());
            shownReceipts.addAll(allReceipts);

            if (AppSettings.industryIndex == 7 && (GlobalState.tableUidMap == null || GlobalState.tableUidMap.size() == 0)) {
                Collections.reverse(shownReceipts);
            }

            receiptAdapter = new HangReceiptAdapter(shownReceipts);
            receiptAdapter.setSelectedReceipt(selectHangReceipt);
            orderList.setAdapter(receiptAdapter);
            if (shownReceipts.size() == 0) {
                showEmptyDetail();
            }
        }
    }
}
