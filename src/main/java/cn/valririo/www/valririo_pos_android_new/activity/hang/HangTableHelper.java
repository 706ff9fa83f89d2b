/*
 * Hangs the current selling data on, or fetches hang receipts from, the table chosen in
 * SettingsStore, using HangSocketClient and the Otto bus. hangOrder and fetchHangOrder each
 * resolve the selection, set isHanging and queue the same type-1 ticket. The type-1 reply lands in
 * onHangEvent, which uses isHanging and the table's showState to prompt a new hang, append to an
 * existing one, or open HangGetActivity. Replies of type 0 and 2 become LoadingEvent posts tagged
 * for the matching dialog, and onLoadingEvent resets MainActivity's sell state on callback code 1.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;

import com.squareup.otto.Subscribe;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.HangMessages;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;

public class HangTableHelper {
    /**
     * Prefix for the loading-dialog tags; the dialogs and the LoadingEvent posts build their tags
     * from it the same way, so the strings must match exactly.
     */
    private String tag = "HangHysBookHelper-";

    private LoadingDialog loadingDialog;

    private BaseActivity activity;

    /**
     * A snapshot taken by resolveSelection and read later in onHangEvent, so it reflects the
     * selection at request time.
     */
    private SdkRestaurantArea selectedArea = null;
    private SdkRestaurantTable selectedTable = null;
    /**
     * Set by whichever of hangOrder or fetchHangOrder ran last, and decides what a type-1 reply
     * does.
     */
    private boolean isHanging = false;

    public HangTableHelper(BaseActivity activity) {
        this.activity = activity;

        // From here on the bus delivers HangEvent and LoadingEvent to this object and keeps a
        // reference to it until it is unregistered.
        BusProvider.getInstance().register(this);
    }

    public void unregister() {
        BusProvider.getInstance().unregister(this);
    }


    /**
     * 取得当前已选中的区域和桌号
     */
    private synchronized void resolveSelection() {
        long areaUid = SettingsStore.getSelectedAreaUid();
        long tableUid = SettingsStore.getSelectedTableUid();
        // Both are cleared first, so a uid that no longer matches leaves null rather than the
        // earlier choice; the table is searched only within the matched area.
        selectedArea = null;
        selectedTable = null;

        for (SdkRestaurantArea area : GlobalState.sdkRestaurantAreas) {
            if (area.getUid() == areaUid) {
                selectedArea = area;
                break;
            }
        }

        if (selectedArea != null) {
            for (SdkRestaurantTable table : selectedArea.getSdkRestaurantTables()) {
                if (table.getUid() == tableUid) {
                    selectedTable = table;
                    break;
                }
            }
        }
    }


    public void hangOrder() {
        // Set before the request goes out so the reply takes the hang branch.
        isHanging = true;
        resolveSelection();

        // Without a matched table, only a toast is shown and no request is sent.
        if (selectedTable == null) {
            PosApplication.getInstance().showResToastShort(R.string.select_table_warning);

        } else {
            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(GlobalState.valririoAccount.getAccount());
            hangTicket.setType(1);
            hangTicket.setMarkNO("0");
            hangTicket.setSdkSocketOrder(null);

            // The loading indicator shown next stays until a type-1 reply reaches onHangEvent.
            HangSocketClient.enqueue(hangTicket);

            activity.showLoadingRes(R.string.get_host_hang);
        }
    }

    private void promptTableCommit(final SdkRestaurantArea area, final SdkRestaurantTable table) {
        // With delayed print on, the commit form opens in mode 1 when auto print is off and in
        // mode 0 when it is on. With only auto print on, the form opens in mode 2. With neither,
        // the hang is committed at once with an empty remark, number 0 and no guider. Both
        // callbacks ignore their delayPrint and autoPrint arguments.
        if (AppSettings.enableDelayedPrint) {
            TableCommitInputFragment f = TableCommitInputFragment.newInstance(1,
                    area.getName() + " - " + table.getName(),
                    !AppSettings.enableAutoPrintTicket ? 1 : 0);

            f.setResultCallback(new TableCommitInputFragment.CommitListener() {
                @Override
                public void onCommit(int number, String remark, SdkGuider guider, String showName, boolean delayPrint, boolean autoPrint) {
                    final List<SdkRestaurantTable> tables = new ArrayList<>();
                    tables.add(table);

                    commitHangReceipt(tables, remark, number, guider, showName);
                }
            });


            activity.addFragment(f);
        } else {
            final List<SdkRestaurantTable> tables = new ArrayList<>();
            tables.add(table);

            if (AppSettings.enableAutoPrintTicket) {
                TableCommitInputFragment f = TableCommitInputFragment.newInstance(1,
                        area.getName() + " - " + table.getName(),
                        2);

                f.setResultCallback(new TableCommitInputFragment.CommitListener() {
                    @Override
                    public void onCommit(int number, String remark, SdkGuider guider, String showName, boolean delayPrint, boolean autoPrint) {
                        commitHangReceipt(tables, remark, number, guider, showName);
                    }
                });

                activity.addFragment(f);
            } else {
                commitHangReceipt(tables, "", 0, null, null);
            }
        }
    }

    private void addToExistingHang(SdkRestaurantTable table) {
        if (table != null) {
            // Appends the current selling data to the first receipt found for the table; when the
            // table has none, nothing is logged, sent or shown.
            final List<HangReceipt> tableReceipts = HangReceiptHelper.getReceiptsByTable(table);

            if (ListUtil.isNotEmpty(tableReceipts)) {
                // 记录日志
                OperateLogger.logHangReceiptChange(3, tableReceipts.get(0), null, null, null, null, null);

                // 追加商品到挂单
                ManagerHangReceipt.hangFromReceipt(tableReceipts.get(0), GlobalState.checkoutContext.sellingData);

                // Tagged clientHangAdd so the LoadingEvent posted for a type-2 reply closes this
                // dialog.
                loadingDialog = LoadingDialog.newInstance(tag + "clientHangAdd", ViewUtils.getString(R.string.client_hang_adding));
                loadingDialog.showInActivity(activity);


            }
        }
    }

    /**
     * 提交挂单
     *
     * @param tables 挂单的桌号列表
     * @param remark 挂单备注
     * @param guider 职员信息
     */
    private void commitHangReceipt(List<SdkRestaurantTable> tables, String remark, int number, SdkGuider guider, String showName) {
        // 更新备注、显示名称、职员信息
        GlobalState.checkoutContext.sellingData.remark = remark;
        // The remark and showName overwrite the shared selling data even when null, while the
        // guider is replaced only when one is given.
        GlobalState.checkoutContext.sellingData.showName = showName;

        if (guider != null) {
            GlobalState.checkoutContext.sellingData.guider = guider;
        }

        ManagerHangReceipt.hangWithTableList(GlobalState.checkoutContext.sellingData, number, tables);


        // Tagged clientHang so the LoadingEvent posted for a type-0 reply closes this dialog.
        loadingDialog = LoadingDialog.newInstance(tag + "clientHang", ViewUtils.getString(R.string.client_hanging));
        loadingDialog.showInActivity(activity);
    }

    /**
     * 处理挂单事件，在 UI 线程中执行
     *
     * @param hangEvent 挂单事件
     */
    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        // The handler touches views and starts activities, so all its work runs on the UI thread
        // whatever thread posted the event.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = hangEvent.getType();
                LogUtil2.logError("chl", "onHangEvent == type == " + type + "  --- " + hangEvent.getResult());
                // Only result 112233 takes the success path; any other result goes to the failure
                // branch with the host's message.
                if (hangEvent.getResult() == 112233) {
                    // 主机端挂单返回挂单信息
                    if (type == 1) {
                        activity.dismissLoading();
                        // When no table was resolved, the loading indicator is dismissed and
                        // nothing else happens.
                        if (selectedTable != null) {
                            int showState = selectedTable.getShowState();
                            LogUtil2.logError("chl", "showState === " + showState);

                            if (isHanging) {
                                // In hang mode, an empty table opens the commit prompt and a table
                                // with a single hang gets the selling data appended; other states
                                // do nothing.
                                if (showState == SdkRestaurantTable.SHOW_STATE_NONE) {
                                    promptTableCommit(selectedArea, selectedTable);
                                } else if (showState == SdkRestaurantTable.SHOW_STATE_SINGLE) {
                                    addToExistingHang(selectedTable);
                                }
                            } else {
                                // In fetch mode, an empty table gets a toast, and any other state
                                // opens HangGetActivity for the table with request code 12345.
                                if (showState == SdkRestaurantTable.SHOW_STATE_NONE) {
                                    activity.showShortToastById(R.string.table_not_hang);
                                } else {
                                    Intent intent = new Intent(activity, HangGetActivity.class);
                                    intent.putExtra("selectTable", selectedTable);
                                    activity.startActivityForResult(intent, 12345);
                                }
                            }
                        }

                    } else if (type == 0) {
                        // 挂单成功
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag + "clientHang");
                        event.setStatus(1);
                        event.setMsg(ViewUtils.getString(R.string.client_hanged));

                        BusProvider.getInstance().post(event);
                    } else if (type == 2) {
                        // 追加商品成功
                        String finishTag = tag + "clientHangAdd";

                        LoadingEvent event = new LoadingEvent();
                        event.setTag(finishTag);
                        event.setStatus(1);
                        event.setMsg(ViewUtils.getString(R.string.client_add_to_success));

                        BusProvider.getInstance().post(event);
                    }
                } else {
                    if (type == 1) {
                        activity.dismissLoading();
                        activity.showShortToastText(hangEvent.getMsg());
                    } else if (type == 0) {
                        // 挂单失败
                        String errorMsg = hangEvent.getMsg();
                        LogUtil2.printLong("XXXXX errorMsg = " + errorMsg + ", ? = " + errorMsg.equals(HangMessages.hangAccountError));

                        // Status 2 reports failure and passes the host's message to the dialog.
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag + "clientHang");
                        event.setStatus(2);
                        event.setMsg(errorMsg);

                        BusProvider.getInstance().post(event);
                    } else if (type == 2) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag + "clientHangAdd");
                        event.setStatus(2);
                        event.setMsg(hangEvent.getMsg());

                        BusProvider.getInstance().post(event);
                    }
                }
            }
        });
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String eventTag = event.getTag();
        LogUtil2.logError("chl", "onLoadingEvent ===eventTag =  " + eventTag);
        // Both tags lead to the same reset, which runs only for callback code 1 and only when the
        // activity is a MainActivity; other codes are ignored.
        if (eventTag.equals(tag + "clientHang")) {
            if (event.getCallBackCode() == 1) {
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.resetSellState();

                }
            }
        } else if (eventTag.equals(tag + "clientHangAdd")) {
            if (event.getCallBackCode() == 1) {
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.resetSellState();
                }

            }
        }
    }

    public void fetchHangOrder() {
        // Clearing the flag makes the same type-1 reply open the table's receipts instead of
        // hanging the selling data.
        isHanging = false;
        resolveSelection();

        if (selectedTable == null) {
            PosApplication.getInstance().showResToastShort(R.string.select_table_warning);

        } else {
            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(GlobalState.valririoAccount.getAccount());
            hangTicket.setType(1);
            hangTicket.setMarkNO("0");
            hangTicket.setSdkSocketOrder(null);

            HangSocketClient.enqueue(hangTicket);

            activity.showLoadingRes(R.string.get_host_hang);
        }
    }

    /**
     * Does the same as unregister; Otto rejects unregistering an object that is not registered, so
     * only one of the two should be called, and only once.
     */
    public void unregisterFromBus() {
        BusProvider.getInstance().unregister(this);
    }
}
