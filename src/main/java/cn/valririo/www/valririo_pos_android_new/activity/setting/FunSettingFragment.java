/*
 * Edits which function module the terminal runs and the options tied to it: the server and display
 * IP addresses and several checkbox flags. loadSettings copies values from SettingsStore into
 * static fields, bindListeners fills the views, and saveSettings writes views and fields back.
 * Choices from ValueSelector and IpInput arrive as bus events in onSettingEvent, and the table
 * picker answers through onActivityResult. setFunVisibility shows only the rows that belong to the
 * selected module. validateSelection reports whether that module's requirements are met.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableSelectActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * 功能描述:功能模块设置<br/>
 */
public class FunSettingFragment extends BaseSettingFragment {
    private LinearLayout funLl;
    private LinearLayout serverIpLl;
    private TextView serverIpTv;
    private LinearLayout displayerIpLl;
    private TextView displayerIpTv;
    private TextView localAddressTv;
    private TextView localDisplayerIpTv;
    private TextView funTv;
    private LinearLayout localAddressLl;
    private LinearLayout curTableLl;
    private TextView curTableTv;
    private LinearLayout localDisplayerIpLl;
    private LinearLayout helpYourselfLl;
    private CheckBox helpYourselfCb;
    private LinearLayout hostPrintHangTableLl;
    private CheckBox hostPrintHangTableCb;
    private LinearLayout clientCheckoutLl;
    private CheckBox clientCheckoutCb;
    private LinearLayout noDwdhLl;
    private CheckBox noDwdhCb;
    private LinearLayout noInputLl;
    private CheckBox noInputCb;
    private LinearLayout showDetailLl;
    private CheckBox showDetailCb;
    private LinearLayout customerPayLl;
    private CheckBox customerPayCb;
    private LinearLayout retailUseKitchenLl;
    private CheckBox retailUseKitchenCb;


    // 功能名称数组
    private String[] funItems;


    /**
     * Set by loadSettings; saveSettings and validateSelection use it to skip work before the views
     * exist.
     */
    private boolean isInited = false;


    /**
     * These fields are static, shared by all instances and kept across view re-creation. funType
     * indexes funItems, and the module code here handles values 0 to 3.
     */
    private static int funType;
    private static String localAddress;
    private static String displayerIp;
    private static String serverIp;
    private static boolean helpYourselfInitiative;
    private static boolean clientCheckout;
    private static boolean noDwdh;
    private static boolean noInput;
    private static boolean showDetail;
    private static boolean supportCustomerPay;
    private static boolean hostPrintHangTable;
    private static boolean retailUseKitchen;


    // 当前选择的功能模块
    private int currentFunType = 0;

    @Override
    public void saveSettings() {
        // Before loadSettings has run the views are null, so there is nothing to read.
        if(!isInited){
            return;
        }

        // funType holds either the stored value or the latest choice applied by onSettingEvent
        // type 0.
        int tempFun = funType;

        LogUtil2.printLong("tempFun = " + tempFun);

        // The IP strings come from the labels, which onSettingEvent keeps in step with the IpInput
        // results.
        displayerIp = displayerIpTv.getText().toString();
        serverIp = serverIpTv.getText().toString();
        helpYourselfInitiative = helpYourselfCb.isChecked();
        clientCheckout = clientCheckoutCb.isChecked();
        noDwdh = noDwdhCb.isChecked();
        noInput = noInputCb.isChecked();
        showDetail = showDetailCb.isChecked();
        supportCustomerPay = customerPayCb.isChecked();
        hostPrintHangTable = hostPrintHangTableCb.isChecked();
        retailUseKitchen = retailUseKitchenCb.isChecked();

        SettingsStore.setFunType(tempFun);
        SettingsStore.setDisplayerIp(displayerIp);
        SettingsStore.setServerIp(serverIp);
        SettingsStore.setHelpYourselfInitiative(helpYourselfInitiative);
        SettingsStore.setClientCheckout(clientCheckout);
        SettingsStore.setHysNoDwdh(noDwdh);
        SettingsStore.setHysNoInput(noInput);
        SettingsStore.setHysShowDetail(showDetail);
        SettingsStore.setHysSupportCustomerPay(supportCustomerPay);
        SettingsStore.setHostPrintHangTable(hostPrintHangTable);
        SettingsStore.setRetailUseKitchen(retailUseKitchen);

        // 主机模式下启动外卖轮询
        if (tempFun == 0) {
            // Starting is delegated to startIfEnabled. Any other module stops the service, so
            // saving after leaving module 0 ends the polling.
            TakeOutPollingService.startIfEnabled(getActivity());
        } else {
            TakeOutPollingService.stopService(getActivity());
        }
    }


    @Override
    protected void loadSettings() {
        setRetainInstance(true);
        isInited = true;
        funItems = getResources().getStringArray(R.array.fun_items);

        funType = SettingsStore.getFunType();
        // The local address is read from the device on every load, not from SettingsStore. It may
        // be null, and for module 0 setFunVisibility then shows an error text.
        localAddress = KeyboardUtil.getLocalIpAddress();
        displayerIp = SettingsStore.getDisplayerIp();
        serverIp = SettingsStore.getServerIp();
        helpYourselfInitiative = SettingsStore.isHelpYourselfInitiative();
        clientCheckout = SettingsStore.isClientCheckout();
        noDwdh = SettingsStore.isHysNoDwdh();
        noInput = SettingsStore.isHysNoInput();
        showDetail = SettingsStore.isHysShowDetail();
        supportCustomerPay = SettingsStore.isHysSupportCustomerPay();
        hostPrintHangTable = SettingsStore.isHostPrintHangTable();
        retailUseKitchen = SettingsStore.isRetailUseKitchen();
    }

    /**
     * loadSettings must run before initViews and bindListeners, because binding reads the loaded
     * fields and funItems. The bus is registered first so that onSettingEvent receives results
     * from child screens.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_fun, container, false);
        registerBus();
        loadSettings();
        initViews();
        bindListeners();
        return rootView;
    }


    protected void initViews() {
        funLl = (LinearLayout) rootView.findViewById(R.id.fun_ll);
        funTv = (TextView) rootView.findViewById(R.id.fun_tv);
        localAddressLl = (LinearLayout) rootView.findViewById(R.id.local_address_ll);
        displayerIpLl = (LinearLayout) rootView.findViewById(R.id.displayer_ip_ll);
        localDisplayerIpLl = (LinearLayout) rootView.findViewById(R.id.local_displayer_ip_ll);
        helpYourselfLl = (LinearLayout) rootView.findViewById(R.id.help_yourself_initiative_ll);
        helpYourselfCb = (CheckBox) rootView.findViewById(R.id.help_yourself_initiative_cb);
        noDwdhLl = (LinearLayout) rootView.findViewById(R.id.hys_no_dwdh_ll);
        noDwdhCb = (CheckBox) rootView.findViewById(R.id.hys_no_dwdh_cb);
        noInputLl = (LinearLayout) rootView.findViewById(R.id.hys_no_input_ll);
        noInputCb = (CheckBox) rootView.findViewById(R.id.hys_no_input_cb);
        showDetailLl = (LinearLayout) rootView.findViewById(R.id.hys_show_detail_ll);
        showDetailCb = (CheckBox) rootView.findViewById(R.id.hys_show_detail_cb);

        clientCheckoutLl = (LinearLayout) rootView.findViewById(R.id.client_checkout_ll);
        clientCheckoutCb = (CheckBox) rootView.findViewById(R.id.client_checkout_cb);

        serverIpLl = (LinearLayout) rootView.findViewById(R.id.server_ip_ll);
        localAddressTv = (TextView) rootView.findViewById(R.id.local_address_tv);
        displayerIpLl = (LinearLayout) rootView.findViewById(R.id.displayer_ip_ll);
        displayerIpTv = (TextView) rootView.findViewById(R.id.displayer_ip_tv);
        serverIpTv = (TextView) rootView.findViewById(R.id.server_ip_tv);

        localDisplayerIpTv = (TextView) rootView.findViewById(R.id.local_displayer_ip_tv);

        customerPayLl = (LinearLayout) rootView.findViewById(R.id.hys_support_customer_pay_ll);
        customerPayCb = (CheckBox) rootView.findViewById(R.id.hys_support_customer_pay_cb);
        hostPrintHangTableLl = (LinearLayout) rootView.findViewById(R.id.host_print_hang_table_ll);
        hostPrintHangTableCb = (CheckBox) rootView.findViewById(R.id.host_print_hang_table_cb);
        retailUseKitchenLl = (LinearLayout) rootView.findViewById(R.id.retail_use_kitchen_ll);
        retailUseKitchenCb = (CheckBox) rootView.findViewById(R.id.retail_use_kitchen_cb);

        curTableLl = (LinearLayout) rootView.findViewById(R.id.cur_table_ll);
        curTableTv = (TextView) rootView.findViewById(R.id.cur_table_tv);
    }

    /**
     * Shows the rows for module fun, hides the rest, and passes SettingActivity a comm function
     * code: 0→0, 1→1, 2→3, 3→4. For example, fun 2 hides the local address and display rows, shows
     * the server IP and current table rows, and refreshes the table name.
     */
    private void setFunVisibility(int fun) {
        if (fun == 1) {
            clientCheckoutLl.setVisibility(View.VISIBLE);
        } else {
            clientCheckoutLl.setVisibility(View.GONE);
        }

        if (fun == 0) {
            hostPrintHangTableLl.setVisibility(View.VISIBLE);
        } else {
            hostPrintHangTableLl.setVisibility(View.GONE);
        }

        if (fun == 3) {
            noDwdhLl.setVisibility(View.VISIBLE);
            noInputLl.setVisibility(View.VISIBLE);
            showDetailLl.setVisibility(View.VISIBLE);
            // The customer-pay row also depends on the help-yourself box; that box's listener
            // changes the same row later.
            customerPayLl.setVisibility(helpYourselfCb.isChecked() ? View.VISIBLE : View.GONE);
            // Only industryIndex 0 shows the retail kitchen row; in other industries this branch
            // leaves its visibility as it was.
            if(AppSettings.industryIndex == 0){
                retailUseKitchenLl.setVisibility(View.VISIBLE);
            }
        } else {
            noDwdhLl.setVisibility(View.GONE);
            noInputLl.setVisibility(View.GONE);
            showDetailLl.setVisibility(View.GONE);
            customerPayLl.setVisibility(View.GONE);
            retailUseKitchenLl.setVisibility(View.GONE);
        }

        // Hidden for every module first; only case 2 shows it again.
        curTableLl.setVisibility(View.GONE);

        switch (fun) {
            case 0: {
                serverIpLl.setVisibility(View.GONE);
                localDisplayerIpLl.setVisibility(View.GONE);
                if (localAddress != null) {
                    localAddressTv.setText(localAddress);
                } else {
                    localAddressTv.setText(R.string.get_ip_error);
                }
                localAddressLl.setVisibility(View.VISIBLE);
                displayerIpLl.setVisibility(View.VISIBLE);
                helpYourselfLl.setVisibility(View.GONE);
                ((SettingActivity) getActivity()).setManagerCommFunction(0);
                break;
            }
            case 1: {
                localAddressLl.setVisibility(View.GONE);
                displayerIpLl.setVisibility(View.GONE);

                localDisplayerIpLl.setVisibility(View.GONE);
                serverIpTv.setText(serverIp);
                serverIpLl.setVisibility(View.VISIBLE);
                helpYourselfLl.setVisibility(View.GONE);

                refreshTableName();

                ((SettingActivity) getActivity()).setManagerCommFunction(1);
                break;
            }
            case 2: {
                localAddressLl.setVisibility(View.GONE);
                displayerIpLl.setVisibility(View.GONE);

                localDisplayerIpLl.setVisibility(View.GONE);
                serverIpTv.setText(serverIp);
                serverIpLl.setVisibility(View.VISIBLE);
                helpYourselfLl.setVisibility(View.GONE);

                curTableLl.setVisibility(View.VISIBLE);

                refreshTableName();

                ((SettingActivity) getActivity()).setManagerCommFunction(3);
                break;
            }
            case 3: {
                localAddressLl.setVisibility(View.GONE);
                displayerIpLl.setVisibility(View.GONE);

                localDisplayerIpLl.setVisibility(View.GONE);
                serverIpTv.setText(serverIp);
                serverIpLl.setVisibility(View.GONE);
                helpYourselfLl.setVisibility(View.VISIBLE);

                ((SettingActivity) getActivity()).setManagerCommFunction(4);
                break;
            }
        }

        currentFunType = fun;
    }


    protected void bindListeners() {
        // For module 0, setFunVisibility overwrites this label, with the error text when the
        // address is null.
        localAddressTv.setText(localAddress);
        displayerIpTv.setText(displayerIp);
        serverIpTv.setText(serverIp);
        localDisplayerIpTv.setText(localAddress);
        setFunVisibility(funType);
        // funType must be a valid index into funItems or this throws.
        funTv.setText(funItems[funType]);

        // Registered before the checkbox is restored below, so restoring a state that differs from
        // the current one runs it and updates the customer-pay row.
        helpYourselfCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    customerPayLl.setVisibility(View.VISIBLE);
                } else {
                    customerPayLl.setVisibility(View.GONE);
                }
            }
        });

        helpYourselfCb.setChecked(helpYourselfInitiative);
        clientCheckoutCb.setChecked(clientCheckout);
        noDwdhCb.setChecked(noDwdh);
        noInputCb.setChecked(noInput);
        showDetailCb.setChecked(showDetail);
        customerPayCb.setChecked(supportCustomerPay);
        hostPrintHangTableCb.setChecked(hostPrintHangTable);
        retailUseKitchenCb.setChecked(retailUseKitchen);

        funLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Industry index 7 keeps the module fixed; the click only shows a notice.
                if (AppSettings.industryIndex == 7) {
                    showToastRes(R.string.fresh_industry_only_support_fun_host);
                    return;
                }

                ((SettingActivity) getActivity()).setTitle(R.string.fun_str);
                // Selector type 0 matches the module branch of onSettingEvent.
                ValueSelector vs = ValueSelector.newInstance(0, funItems, funType);
                ((SettingActivity) getActivity()).replaceFragment(vs);
            }
        });

        serverIpLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.fun_host_addr);
                // Uid 0 marks the server address and uid 1 the display address. onSettingEvent
                // uses the uid to decide which field and label to update.
                IpInput ipInput = IpInput.newInstance(0L, serverIp, 2);
                ((SettingActivity) getActivity()).replaceFragment(ipInput);
            }
        });

        displayerIpLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.fun_display_addr);
                IpInput ipInput = IpInput.newInstance(1L, displayerIp, 2);
                ((SettingActivity) getActivity()).replaceFragment(ipInput);
            }
        });


        // Attached after the restore above, so only later changes reach it. It updates the static
        // field and AppSettings at once and asks SettingActivity to refresh its menu, without
        // waiting for saveSettings.
        retailUseKitchenCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FunSettingFragment.retailUseKitchen = isChecked;
                AppSettings.retailUseKitchen = FunSettingFragment.retailUseKitchen;
                ((SettingActivity) getActivity()).refreshMenu();
            }
        });

        curTableLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Table picking needs areas loaded in GlobalState. Request code 22223 is matched
                // in onActivityResult.
                if (GlobalState.sdkRestaurantAreas.size() > 0) {
                    Intent intent = new Intent(getActivity(), HangTableSelectActivity.class);
                    startActivityForResult(intent, 22223);
                } else {
                    showToastRes(R.string.set_table_warning);
                }
            }
        });
    }


    /**
     * Only logs the stored and displayed help-yourself states.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.printLong("helpYourselfInitiative = " + helpYourselfInitiative);
        LogUtil2.printLong("helpYourselfInitiativeCb = " + helpYourselfCb.isChecked());
    }


    /**
     * Returns true when not initialised, since there are no views to check. Modules 1 and 2 need a
     * well-formed server IP in the label, and module 3 checks pay methods. Module 0, like any
     * other value, falls through to true.
     */
    @Override
    public boolean validateSelection() {

        if(!isInited){
            return true;
        }

        switch (funType) {
            case 1:
            case 2:
                String ip = serverIpTv.getText().toString();
                // Empty text fails at once; otherwise the KeyboardUtil check decides, and a
                // failure shows the input error toast.
                if (ip.equals("") || !KeyboardUtil.isIpAddress(ip)) {
                    showToast(getString(R.string.input_ip_error));
                    return false;
                }
                break;
            case 3:
                // With help-yourself and customer pay both checked it passes at once.
                // Help-yourself without customer pay needs at least one client scan pay method.
                // Without help-yourself, GlobalState.payMethods must hold at least 4 entries, so a
                // list of 3 fails with the no-online-pay toast.
                if (helpYourselfCb.isChecked()) {
                    if (customerPayCb.isChecked()) {
                        return true;
                    } else {
                        if (GlobalState.clientScanPayMethods.size() == 0) {
                            showToastRes(R.string.no_online_pay_error);
                            return false;
                        }
                    }
                } else {
                    if (GlobalState.payMethods.size() < 4) {
                        showToastRes(R.string.no_online_pay_error);
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Type 0 replaces the module and lays out the rows again. TYPE_INPUT_IP updates the server or
     * display address according to the uid. Type 15 writes a string into the view whose id the
     * event carries. Values are persisted only when saveSettings runs.
     */
    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        int type = event.getType();
        if (type == 0) {//选择模块
            funType = event.getValueInt();
            funTv.setText(funItems[funType]);
            setFunVisibility(funType);
        }
        if (type == SettingEvent.TYPE_INPUT_IP) {
            long uid = event.getUid();
            if (uid == 0) {// 服务器地址
                serverIp = event.getValueString();
                serverIpTv.setText(serverIp);
            }
            if (uid == 1) {
                displayerIp = event.getValueString();
                displayerIpTv.setText(displayerIp);
            }
        }

        // The viewId must name a TextView inside this fragment's layout; otherwise the lookup
        // returns null or the cast fails.
        if (type == 15) {// 选择的一些内容
            int viewId = event.getViewId();
            String value = event.getValueString();

            TextView tv = (TextView) rootView.findViewById(viewId);
            tv.setText(value);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer from the table picker that carries data is applied. The label
        // shows the area_table extra as given, and SettingsStore is not changed here.
        if (requestCode == 22223) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String table = data.getStringExtra("area_table");
                    curTableTv.setText(table);
                }
            }
        }
    }

    /**
     * Finds the first area whose uid matches the stored area uid, then the table with the stored
     * table uid in that area, and shows "area - table". For example, area Hall with table 12 gives
     * "Hall - 12". If either uid has no match, the label keeps its previous text.
     */
    public void refreshTableName() {
        long currenttAreaUid = SettingsStore.getCurrentAreaUid();
        long currentTableUid = SettingsStore.getCurrentTableUid();

        SdkRestaurantArea curSdkRestaurantArea = null;

        for (SdkRestaurantArea sa : GlobalState.sdkRestaurantAreas) {
            if (sa.getUid() == currenttAreaUid) {
                curSdkRestaurantArea = sa;
                break;
            }
        }

        if (curSdkRestaurantArea != null) {
            for (SdkRestaurantTable table : curSdkRestaurantArea.getSdkRestaurantTables()) {
                if (table.getUid() == currentTableUid) {
                    String name = curSdkRestaurantArea.getName() + " - " + table.getName();
                    curTableTv.setText(name);
                    break;
                }
            }
        }
    }
}
