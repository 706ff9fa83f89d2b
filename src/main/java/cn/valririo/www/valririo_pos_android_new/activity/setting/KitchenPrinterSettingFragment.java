/*
 * Shows and edits the kitchen, table and delivery printer settings inside SettingActivity.
 * onCreateView runs loadSettings to copy values from SettingsStore into fields, then bindViews to
 * look up the widgets, then setupViews to push the fields into them and install the listeners.
 * Tapping a printer row opens a separate input fragment, and onSettingEvent writes the result back
 * into the fields, views and GlobalState.localUserPrinters. validateSelection checks the IPs that
 * are in use, and saveSettings reads the widgets back and writes everything to SettingsStore and
 * UserPrinterDao; both do nothing until loadSettings has run.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncUserPrinter;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.UserPrinterDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class KitchenPrinterSettingFragment extends BaseSettingFragment {
    private CheckBox kitchenUseReceiptPrinterCb;  //厨房补打单
    private TextView kitchenIpTv;
    private TextView tableIpTv;
    private CheckBox tableUseReceiptPrinterCb;//桌号补打单

    private CheckBox oneZeroCb;
    private CheckBox oneCb;
    private CheckBox w58KitchenCb;
    private CheckBox w58TableCb;
    private CheckBox beepCb;
    private CheckBox printPriceCb;
    private CheckBox printCustomerCb;

    private CheckBox netKitchenPrinterCb;

    private LinearLayout tableIpInfoLl;
    private LinearLayout kitchenUseReceiptPrinterLl;
    private LinearLayout kitchenInfoLl;
    private LinearLayout useNetKitchenPrinterLl;
    private LinearLayout oldKitchenLl;
    private LinearLayout netKitchenLl;
    private LinearLayout hostOneInfoLl;
    private LinearLayout oneInfoLl;
    private LinearLayout w58KitchenLl;
    private LinearLayout w58TableLl;
    private LinearLayout beepLl;
    private LinearLayout printPriceLl;
    private LinearLayout printCustomerLl;
    private LinearLayout deliveryIpInfoLl;
    private CheckBox reversePrintCb;

    /**
     * The host kitchen printer IP and three extra kitchen IPs; slots 0 to 3 match the tag_uid
     * values on their rows and the indexes of kitchenPrinterFlags and kitchenStatusViews.
     */
    private String kitchenIp;
    private String kitchenIp1;
    private String kitchenIp2;
    private String kitchenIp3;

    /**
     * Inverted against the checkbox: 0 when kitchenUseReceiptPrinterCb is checked, 1 when it is
     * not, both when loaded and when saved.
     */
    private int kitchenUseReceiptPrinterFlag;
    private boolean w58KitchenChecked;
    private boolean w58TableChecked;
    private boolean oneZeroChecked;
    private boolean oneChecked;
    private boolean beepChecked;
    private boolean printPriceChecked;
    private boolean printCustomerChecked;
    /**
     * Chooses between the list of network printers in netKitchenLl and the four fixed IP rows in
     * oldKitchenLl; saveSettings stores this field directly rather than reading a widget.
     */
    private boolean useNetKitchenPrinter;
    private String tableIp;
    private int printerTableType;//0小票机 1其它
    private boolean reversePrint;
    private TextView deliveryIpTv;
    private CheckBox w58DeliveryCb;
    private String deliveryIp;
    private boolean w58DeliveryChecked;

    private TextView kitchen1IpTv;
    private TextView kitchen2IpTv;
    private TextView kitchen3IpTv;

    /**
     * Holds the four yes/no status views for fixed slots 0 to 3, filled in onCreateView before
     * setupViews reads them by index.
     */
    private List<TextView> kitchenStatusViews = new ArrayList<>(4);
    /**
     * One Boolean per fixed slot, true when the stored flag is 1; passed to KitchenPrinterInput as
     * its boolean and saved back as 1 or 0.
     */
    private List<Boolean> kitchenPrinterFlags = new ArrayList<>(4);
    private LinearLayout kitchenIpInfoLl;
    private LinearLayout kitchen1IpInfoLl;
    private LinearLayout kitchen2IpInfoLl;
    private LinearLayout kitchen3IpInfoLl;

    /**
     * Set by loadSettings; until then saveSettings returns at once and validateSelection returns
     * true, so neither touches widgets that may not be bound yet.
     */
    private boolean isInited = false;

    /**
     * Shared by the four fixed rows and every network printer row, which it tells apart by the
     * Long stored under R.id.tag_uid.
     */
    private View.OnClickListener kitchenPrinterClickListener;

    /**
     * Only modes 0 and 4 show the kitchen section; any other value hides it in updateVisibility.
     */
    private int printerMode = 0;

    /**
     * Stores the mode only; it takes effect the next time updateVisibility runs, either from
     * setupViews or when the fragment is shown again.
     */
    public void setPrinterMode(int printerMode) {
        this.printerMode = printerMode;
    }

    private void updateVisibility() {
        // True when at least one of the four fixed slots has a non-blank IP.
        boolean hasKitchenPrinter = !StringUtils.isBlank(kitchenIp)
                || !StringUtils.isBlank(kitchenIp1)
                || !StringUtils.isBlank(kitchenIp2)
                || !StringUtils.isBlank(kitchenIp3);

        if (printerMode == 0 || printerMode == 4) {
            kitchenUseReceiptPrinterLl.setVisibility(View.VISIBLE);
            kitchenInfoLl.setVisibility(View.VISIBLE);

            // With no fixed IP set, the fixed-IP layout is never offered: the field is forced to
            // true and the toggle row is hidden. For example, all four IPs blank and a stored
            // false gives true, which saveSettings then persists.
            if (useNetKitchenPrinter || !hasKitchenPrinter) {
                useNetKitchenPrinter = true;
                useNetKitchenPrinterLl.setVisibility(View.GONE);
                netKitchenLl.setVisibility(View.VISIBLE);
                oldKitchenLl.setVisibility(View.GONE);

                hostOneInfoLl.setVisibility(View.GONE);
                oneInfoLl.setVisibility(View.GONE);
            } else {
                useNetKitchenPrinterLl.setVisibility(View.VISIBLE);
                netKitchenLl.setVisibility(View.GONE);
                oldKitchenLl.setVisibility(View.VISIBLE);

                hostOneInfoLl.setVisibility(View.VISIBLE);
                oneInfoLl.setVisibility(View.VISIBLE);
            }

            w58KitchenLl.setVisibility(View.VISIBLE);
            beepLl.setVisibility(View.VISIBLE);
            printPriceLl.setVisibility(View.VISIBLE);
            printCustomerLl.setVisibility(View.VISIBLE);
        } else {
            kitchenUseReceiptPrinterLl.setVisibility(View.GONE);
            kitchenInfoLl.setVisibility(View.GONE);
            useNetKitchenPrinterLl.setVisibility(View.GONE);
            netKitchenLl.setVisibility(View.GONE);
            oldKitchenLl.setVisibility(View.GONE);
            w58KitchenLl.setVisibility(View.GONE);
            hostOneInfoLl.setVisibility(View.GONE);
            oneInfoLl.setVisibility(View.GONE);
            beepLl.setVisibility(View.GONE);
            printPriceLl.setVisibility(View.GONE);
            printCustomerLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void saveSettings() {
        if (isInited == false) {
            return;
        }

        // A checked box saves 0 and an unchecked box saves 1, the same inversion loadSettings
        // expects.
        kitchenUseReceiptPrinterFlag = (!kitchenUseReceiptPrinterCb.isChecked()) ? 1 : 0;
        kitchenIp = kitchenIpTv.getText().toString();
        kitchenIp1 = kitchen1IpTv.getText().toString();
        kitchenIp2 = kitchen2IpTv.getText().toString();
        kitchenIp3 = kitchen3IpTv.getText().toString();

        // Same inversion for the table printer: checked gives 0, the receipt printer.
        printerTableType = (!tableUseReceiptPrinterCb.isChecked()) ? 1 : 0;

        tableIp = tableIpTv.getText().toString();

        oneZeroChecked = oneZeroCb.isChecked();
        oneChecked = oneCb.isChecked();
        // While a "use receipt printer" box is checked its 58mm box is locked to the receipt paper
        // width, so that width is what gets saved here.
        w58KitchenChecked = w58KitchenCb.isChecked();
        w58TableChecked = w58TableCb.isChecked();
        beepChecked = beepCb.isChecked();

        printPriceChecked = printPriceCb.isChecked();
        printCustomerChecked = printCustomerCb.isChecked();

        reversePrint = reversePrintCb.isChecked();

        deliveryIp = deliveryIpTv.getText().toString();
        w58DeliveryChecked = w58DeliveryCb.isChecked();

        SettingsStore.setKitchenUseReceiptPrinterFlag(kitchenUseReceiptPrinterFlag);
        SettingsStore.setKitchenIp(kitchenIp);

        SettingsStore.setKitchenIp1(kitchenIp1);
        SettingsStore.setKitchenIp2(kitchenIp2);
        SettingsStore.setKitchenIp3(kitchenIp3);

        SettingsStore.setPrinterTableType(printerTableType);
        SettingsStore.setTableIp(tableIp);

        SettingsStore.setOneZeroChecked(oneZeroChecked);
        SettingsStore.setOneChecked(oneChecked);

        SettingsStore.setW58Kitchen(w58KitchenChecked);
        SettingsStore.setW58Table(w58TableChecked);

        SettingsStore.setKitchenBeep(beepChecked);
        AppSettings.enableStockCheck = beepChecked;

        SettingsStore.setPrintPrice(printPriceChecked);
        AppSettings.enablePrintReceiptAuto = printPriceChecked;
        SettingsStore.setPrintCustomer(printCustomerChecked);

        // Not read from netKitchenPrinterCb; the field is kept current by that checkbox's listener
        // and by updateVisibility.
        SettingsStore.setUseNetKitchenPrinter(useNetKitchenPrinter);

        SettingsStore.setReverseKitchenPrint(reversePrint);

        SettingsStore.setDeliveryIp(deliveryIp);
        SettingsStore.setW58Delivery(w58DeliveryChecked);

        // Writes the four fixed-slot flags, which onSettingEvent may have changed since they were
        // loaded.
        for (int ii = 0; ii < 4; ii++) {
            SettingsStore.setKitchenPrinterFlag(ii, kitchenPrinterFlags.get(ii) ? 1 : 0);
        }

        //保存新版的打印机设置
        for (LocalUserPrinter userPrinter : GlobalState.localUserPrinters) {
            // Persists every network printer, including the IP and device type that onSettingEvent
            // changed in memory.
            UserPrinterDao.getInstance().updateUserPrinter(userPrinter);
        }
    }

    @Override
    protected void loadSettings() {
        // Keeps this fragment instance across configuration changes, so the loaded and edited
        // fields survive.
        setRetainInstance(true);

        // Set before any widget exists, which is why saveSettings and validateSelection must not
        // run before onCreateView.
        isInited = true;

        kitchenUseReceiptPrinterFlag = SettingsStore.getKitchenUseReceiptPrinterFlag();
        kitchenIp = SettingsStore.getKitchenIp();
        kitchenIp1 = SettingsStore.getKitchenIp1();
        kitchenIp2 = SettingsStore.getKitchenIp2();
        kitchenIp3 = SettingsStore.getKitchenIp3();

        printerTableType = SettingsStore.getTablePaperMode();
        tableIp = SettingsStore.getTableIp();
        oneZeroChecked = SettingsStore.isOneZeroChecked();
        oneChecked = SettingsStore.isOneChecked();
        w58KitchenChecked = SettingsStore.isW58Kitchen();
        w58TableChecked = SettingsStore.isW58Table();
        beepChecked = SettingsStore.isKitchenBeep();

        printPriceChecked = SettingsStore.isPrintPrice();
        printCustomerChecked = SettingsStore.isPrintCustomer();

        useNetKitchenPrinter = SettingsStore.isUseNetKitchenPrinter();
        reversePrint = SettingsStore.isReverseKitchenPrint();

        deliveryIp = SettingsStore.getDeliveryIp();
        w58DeliveryChecked = SettingsStore.isW58Delivery();

        // Appends slots 0 to 3 in order; any stored value other than 1 reads as false.
        for (int ii = 0; ii < 4; ii++) {
            kitchenPrinterFlags.add(ii, SettingsStore.getKitchenPrinterFlag(ii) == 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: the status views must be in the list before setupViews indexes
        // them, and fields must be loaded and widgets bound before setupViews copies one into the
        // other.
        rootView = inflater.inflate(R.layout.fragment_setting_kichen_printer, container, false);
        registerBus();

        kitchenStatusViews.add(0, (TextView) rootView.findViewById(R.id.kitchen_0_tablet_tv));
        kitchenStatusViews.add(1, (TextView) rootView.findViewById(R.id.kitchen_1_tablet_tv));
        kitchenStatusViews.add(2, (TextView) rootView.findViewById(R.id.kitchen_2_tablet_tv));
        kitchenStatusViews.add(3, (TextView) rootView.findViewById(R.id.kitchen_3_tablet_tv));

        loadSettings();
        bindViews();
        setupViews();
        return rootView;
    }

    protected void bindViews() {
        kitchenUseReceiptPrinterCb = (CheckBox) rootView.findViewById(R.id.kitchen_use_receipt_printer_cb);
        kitchenIpTv = (TextView) rootView.findViewById(R.id.kitchen_ip_info_tv);

        kitchen1IpTv = (TextView) rootView.findViewById(R.id.kitchen1_ip_info_tv);
        kitchen2IpTv = (TextView) rootView.findViewById(R.id.kitchen2_ip_info_tv);
        kitchen3IpTv = (TextView) rootView.findViewById(R.id.kitchen3_ip_info_tv);

        tableUseReceiptPrinterCb = (CheckBox) rootView.findViewById(R.id.table_use_receipt_printer_cb);
        tableIpInfoLl = (LinearLayout) rootView.findViewById(R.id.table_ip_info_ll);
        tableIpTv = (TextView) rootView.findViewById(R.id.table_ip_tv);

        oneZeroCb = (CheckBox) rootView.findViewById(R.id.one_0_cb);
        oneCb = (CheckBox) rootView.findViewById(R.id.one_cb);
        w58KitchenCb = (CheckBox) rootView.findViewById(R.id.w58_kichen_cb);
        w58TableLl = (LinearLayout) rootView.findViewById(R.id.w58_table_ll);
        w58TableCb = (CheckBox) rootView.findViewById(R.id.w58_table_cb);
        beepCb = (CheckBox) rootView.findViewById(R.id.beep_cb);

        kitchenIpInfoLl = (LinearLayout) rootView.findViewById(R.id.kitchen_ip_info_ll);
        kitchen1IpInfoLl = (LinearLayout) rootView.findViewById(R.id.kitchen1_ip_info_ll);
        kitchen2IpInfoLl = (LinearLayout) rootView.findViewById(R.id.kitchen2_ip_info_ll);
        kitchen3IpInfoLl = (LinearLayout) rootView.findViewById(R.id.kitchen3_ip_info_ll);

        kitchenUseReceiptPrinterLl = (LinearLayout) rootView.findViewById(R.id.kitchen_use_receipt_printer_ll);
        kitchenInfoLl = (LinearLayout) rootView.findViewById(R.id.kitchen_info_ll);
        w58KitchenLl = (LinearLayout) rootView.findViewById(R.id.w58_kichen_ll);

        hostOneInfoLl = (LinearLayout) rootView.findViewById(R.id.host_one_info_ll);
        oneInfoLl = (LinearLayout) rootView.findViewById(R.id.one_info_ll);

        beepLl = (LinearLayout) rootView.findViewById(R.id.beep_ll);
        printPriceLl = (LinearLayout) rootView.findViewById(R.id.print_price_ll);
        printPriceCb = (CheckBox) rootView.findViewById(R.id.print_price_cb);
        printCustomerLl = (LinearLayout) rootView.findViewById(R.id.print_customer_ll);
        printCustomerCb = (CheckBox) rootView.findViewById(R.id.print_customer_cb);

        useNetKitchenPrinterLl = (LinearLayout) rootView.findViewById(R.id.use_net_kitchen_printer_ll);
        netKitchenPrinterCb = (CheckBox) rootView.findViewById(R.id.net_kitchen_printer_cb);
        oldKitchenLl = (LinearLayout) rootView.findViewById(R.id.old_kitchen_ll);
        netKitchenLl = (LinearLayout) rootView.findViewById(R.id.net_kitchen_ll);
        reversePrintCb = (CheckBox) rootView.findViewById(R.id.reverse_kichen_print_cb);

        deliveryIpInfoLl = (LinearLayout) rootView.findViewById(R.id.delivery_ip_info_ll);
        deliveryIpTv = (TextView) rootView.findViewById(R.id.delivery_ip_tv);
        w58DeliveryCb = (CheckBox) rootView.findViewById(R.id.w58_delivery_cb);
    }

    protected void setupViews() {
        LogUtil2.printLong("setViews");
        // Copies the loaded fields into the widgets; from here on saveSettings takes most values
        // from these widgets, not from the fields.
        kitchenIpTv.setText(kitchenIp);

        kitchen1IpTv.setText(kitchenIp1);
        kitchen2IpTv.setText(kitchenIp2);
        kitchen3IpTv.setText(kitchenIp3);

        tableIpTv.setText(tableIp);

        w58KitchenCb.setChecked(w58KitchenChecked);
        w58TableCb.setChecked(w58TableChecked);
        oneZeroCb.setChecked(oneZeroChecked);
        oneCb.setChecked(oneChecked);
        beepCb.setChecked(beepChecked);

        printPriceCb.setChecked(printPriceChecked);
        printCustomerCb.setChecked(printCustomerChecked);

        reversePrintCb.setChecked(reversePrint);

        // A checked box means the kitchen prints on the receipt printer. The fixed rows and the
        // LinearLayout rows of netKitchenLl are then disabled, so their taps no longer open an
        // input screen, and the 58mm box is locked to AppSettings.paperWidth. Unchecking
        // re-enables them and restores the loaded w58KitchenChecked value, not whatever was shown
        // before.
        kitchenUseReceiptPrinterCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kitchenUseReceiptPrinterCb.isChecked()) {
                    kitchenInfoLl.setEnabled(false);
                    oldKitchenLl.setEnabled(false);
                    kitchenIpInfoLl.setEnabled(false);
                    kitchen1IpInfoLl.setEnabled(false);
                    kitchen2IpInfoLl.setEnabled(false);
                    kitchen3IpInfoLl.setEnabled(false);

                    netKitchenLl.setEnabled(false);
                    int childCount = netKitchenLl.getChildCount();
                    // Only LinearLayout children are toggled; this covers both the network printer
                    // rows and the placeholder row shown when there are none.
                    for (int j = 0; j < childCount; j++) {
                        View childT = netKitchenLl.getChildAt(j);
                        if (childT instanceof LinearLayout) {
                            childT.setEnabled(false);
                        }
                    }

                    w58KitchenCb.setChecked(AppSettings.paperWidth.equals("58mm"));
                    w58KitchenLl.setEnabled(false);
                    w58KitchenCb.setEnabled(false);
                    w58KitchenCb.setClickable(false);
                } else {
                    kitchenInfoLl.setEnabled(true);
                    oldKitchenLl.setEnabled(true);
                    kitchenIpInfoLl.setEnabled(true);
                    kitchen1IpInfoLl.setEnabled(true);
                    kitchen2IpInfoLl.setEnabled(true);
                    kitchen3IpInfoLl.setEnabled(true);

                    netKitchenLl.setEnabled(true);
                    int childCount = netKitchenLl.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View childT = netKitchenLl.getChildAt(j);
                        if (childT instanceof LinearLayout) {
                            childT.setEnabled(true);
                        }
                    }

                    w58KitchenCb.setChecked(w58KitchenChecked);
                    w58KitchenLl.setEnabled(true);
                    w58KitchenCb.setEnabled(true);
                    w58KitchenCb.setClickable(true);
                }
            }
        });

        // Same pattern for the table printer: a checked box disables the table IP row and locks
        // its 58mm box to the receipt paper width, and unchecking restores the loaded
        // w58TableChecked value.
        tableUseReceiptPrinterCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tableUseReceiptPrinterCb.isChecked()) {
                    tableIpInfoLl.setEnabled(false);

                    w58TableLl.setEnabled(false);
                    w58TableCb.setEnabled(false);
                    w58TableCb.setClickable(false);
                    w58TableCb.setChecked(AppSettings.paperWidth.equals("58mm"));
                } else {
                    tableIpInfoLl.setEnabled(true);

                    w58TableLl.setEnabled(true);
                    w58TableCb.setEnabled(true);
                    w58TableCb.setClickable(true);
                    w58TableCb.setChecked(w58TableChecked);
                }
            }
        });

        // Runs before the network printer rows are inflated, and may switch useNetKitchenPrinter
        // to true before netKitchenPrinterCb is synced below.
        updateVisibility();

        kitchenPrinterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null tag means the view was never tagged, and the click is ignored.
                Long tag = (Long) view.getTag(R.id.tag_uid);
                LogUtil2.printLong("kitchenPrinterSettingListener onClick uid = " + tag);
                if (tag != null) {
                    String ip = null;
                    boolean deviceTypeBoolean = false;
                    // Tags 0 to 3 select a fixed slot, taking the IP from its field and the flag
                    // from kitchenPrinterFlags. Any other tag is searched for among the network
                    // printers by uid, and device type 1 maps to true.
                    if (tag >= 0 && tag < 4) {
                        deviceTypeBoolean = kitchenPrinterFlags.get(Long.valueOf(tag).intValue());

                        if (tag.equals(0L)) {
                            ip = kitchenIp;
                            ((SettingActivity) getActivity()).setTitle(R.string.kitchen_print_ip);
                        }

                        if (tag.equals(1L)) {
                            ip = kitchenIp1;
                            ((SettingActivity) getActivity()).setTitle(R.string.kitchen_print_ip1);
                        }

                        if (tag.equals(2L)) {
                            ip = kitchenIp2;
                            ((SettingActivity) getActivity()).setTitle(R.string.kitchen_print_ip2);
                        }

                        if (tag.equals(3L)) {
                            ip = kitchenIp3;
                            ((SettingActivity) getActivity()).setTitle(R.string.kitchen_print_ip3);
                        }
                    } else {
                        // If no printer has a matching uid, ip stays null and the flag stays
                        // false, and the input screen still opens with those values.
                        for (LocalUserPrinter userPrinter : GlobalState.localUserPrinters) {
                            SyncUserPrinter syncUserPrinter = userPrinter.getSyncUserPrinter();
                            LogUtil2.printLong("kitchenPrinterSettingListener userPrinter = " + syncUserPrinter.getName());
                            LogUtil2.printLong("kitchenPrinterSettingListener userPrinter.uid = " + syncUserPrinter.getUid());
                            if (tag.equals(syncUserPrinter.getUid())) {
                                ip = userPrinter.getIp();

                                if (userPrinter.getDeviceType() == 1) {
                                    deviceTypeBoolean = true;
                                } else {
                                    deviceTypeBoolean = false;
                                }
                                ((SettingActivity) getActivity()).setTitle(syncUserPrinter.getName());
                                break;
                            }
                        }
                    }

                    // The tag is passed on as the id of the input screen; onSettingEvent routes
                    // the result back by the same uid.
                    KitchenPrinterInput ipInput = KitchenPrinterInput.newInstance(tag, ip, deviceTypeBoolean);
                    ((SettingActivity) getActivity()).replaceFragment(ipInput);
                }
            }
        };

        // Fills the yes/no text of each fixed slot from kitchenPrinterFlags at the same index; a
        // null entry shows as no.
        for (int ii = 0; ii < kitchenPrinterFlags.size(); ii++) {
            Boolean flag = kitchenPrinterFlags.get(ii);
            TextView status = kitchenStatusViews.get(ii);
            status.setText((flag != null && flag) ? R.string.yes : R.string.no);
        }

        LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no network printers a single placeholder row is added; otherwise each printer gets
        // a row showing its name, IP and yes when its device type is 1.
        if (GlobalState.localUserPrinters.size() <= 0) {
            LinearLayout noKitchenNetPrinterLv = (LinearLayout) factory.inflate(R.layout.no_kitchen_net_printer, netKitchenLl, false);
            netKitchenLl.addView(noKitchenNetPrinterLv);
        } else {
            for (int ii = 0; ii < GlobalState.localUserPrinters.size(); ii++) {
                LocalUserPrinter pp = GlobalState.localUserPrinters.get(ii);
                LinearLayout itemLv = (LinearLayout) factory.inflate(R.layout.adapter_kitchen_net_printer, netKitchenLl, false);
                TextView nameTv = (TextView) itemLv.findViewById(R.id.printer_name_tv);
                TextView ipEt = (TextView) itemLv.findViewById(R.id.printer_ip_et);
                TextView deviceType = (TextView) itemLv.findViewById(R.id.dsp_tv);
                SyncUserPrinter syncUserPrinter = pp.getSyncUserPrinter();
                nameTv.setText(syncUserPrinter.getName());
                ipEt.setText(pp.getIp());
                deviceType.setText(pp.getDeviceType() == 1 ? R.string.yes : R.string.no);
                // Two tags are set on purpose: the keyed tag drives kitchenPrinterClickListener,
                // and the plain tag lets onSettingEvent find the row with findViewWithTag.
                itemLv.setTag(R.id.tag_uid, syncUserPrinter.getUid());
                itemLv.setTag(syncUserPrinter.getUid());
                itemLv.setOnClickListener(kitchenPrinterClickListener);
                netKitchenLl.addView(itemLv);
            }
        }

        // Always records the choice, but only swaps the network and fixed layouts in modes 0 and
        // 4, where the kitchen section is visible.
        netKitchenPrinterCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    if (printerMode == 0 || printerMode == 4) {
                        oldKitchenLl.setVisibility(View.GONE);
                        netKitchenLl.setVisibility(View.VISIBLE);
                    }

                    useNetKitchenPrinter = true;
                } else {
                    if (printerMode == 0 || printerMode == 4) {
                        netKitchenLl.setVisibility(View.GONE);
                        oldKitchenLl.setVisibility(View.VISIBLE);
                    }

                    useNetKitchenPrinter = false;
                }
            }
        });

        LogUtil2.printLong("printerTableType = " + printerTableType);
        // Must be Long values, because the click listener casts the tag to Long and compares it
        // with 0L to 3L.
        kitchenIpInfoLl.setTag(R.id.tag_uid, 0L);

        kitchen1IpInfoLl.setTag(R.id.tag_uid, 1L);
        kitchen2IpInfoLl.setTag(R.id.tag_uid, 2L);
        kitchen3IpInfoLl.setTag(R.id.tag_uid, 3L);
        kitchenIpInfoLl.setOnClickListener(kitchenPrinterClickListener);
        kitchen1IpInfoLl.setOnClickListener(kitchenPrinterClickListener);
        kitchen2IpInfoLl.setOnClickListener(kitchenPrinterClickListener);
        kitchen3IpInfoLl.setOnClickListener(kitchenPrinterClickListener);

        // IpInput is keyed by tableIpTv's view id; onSettingEvent matches that id on TYPE_INPUT_IP
        // to put the result back into the table IP.
        tableIpInfoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SettingActivity) getActivity()).setTitle(R.string.kitchen_print_ipt);
                IpInput ipInput = IpInput.newInstance(tableIpTv.getId(), tableIp, 0);
                ((SettingActivity) getActivity()).replaceFragment(ipInput);
            }
        });

        // Deferred to the view's message queue, so it runs after setupViews returns. setChecked
        // fires the net checkbox listener only if the state changes. performClick toggles a
        // checkbox and also runs its onClick handler, so the enable and lock rules above are
        // applied.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                netKitchenPrinterCb.setChecked(useNetKitchenPrinter);

                // Clicks only when the stored flag and the box disagree. For example, flag 0 with
                // the box unchecked gives true XOR false, which is true, so the click checks the
                // box and disables the kitchen rows.
                if ((kitchenUseReceiptPrinterFlag == 0) ^ kitchenUseReceiptPrinterCb.isChecked()) {
                    kitchenUseReceiptPrinterCb.performClick();
                }

                if ((printerTableType == 0) ^ tableUseReceiptPrinterCb.isChecked()) {
                    LogUtil2.printLong("tableUseReceiptCb.performClick");
                    tableUseReceiptPrinterCb.performClick();
                }
            }
        });

        deliveryIpTv.setText(deliveryIp);
        w58DeliveryCb.setChecked(w58DeliveryChecked);

        // Uses the same id-keyed IpInput pattern as the table row, keyed by deliveryIpTv's id.
        deliveryIpInfoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SettingActivity) getActivity()).setTitle(R.string.delivery_print_ipt);
                IpInput ipInput = IpInput.newInstance(deliveryIpTv.getId(), deliveryIp, 0);
                ((SettingActivity) getActivity()).replaceFragment(ipInput);
            }
        });
    }

    @Override
    public boolean validateSelection() {
        if (isInited == false) {
            return true;
        }

        // Only destinations actually in use are checked: nothing for the kitchen when it prints on
        // the receipt printer, otherwise either the fixed IPs or the network IPs, depending on
        // useNetKitchenPrinter.
        if (!kitchenUseReceiptPrinterCb.isChecked()) {
            if (!useNetKitchenPrinter) {
                String hostKitchenIp = kitchenIpTv.getText().toString();
                // An empty IP is accepted; a non-empty one must pass KeyboardUtil.isValidIp. The
                // first failure shows a toast and returns false.
                if (!hostKitchenIp.equals("") && !KeyboardUtil.isValidIp(hostKitchenIp)) {
                    showToast(getString(R.string.kitchen_host_ip_input) + getString(R.string.ip_error));
                    return false;
                }

                String hostKitchenIp1 = kitchen1IpTv.getText().toString();
                if (!hostKitchenIp1.equals("") && !KeyboardUtil.isValidIp(hostKitchenIp1)) {
                    // The message is the slot label followed by the slot number, 1 to 3, and then
                    // the error text.
                    showToast(getString(R.string.kitchen_ip_input) + 1 + getString(R.string.ip_error));
                    return false;
                }

                String hostKitchenIp2 = kitchen2IpTv.getText().toString();
                if (!hostKitchenIp2.equals("") && !KeyboardUtil.isValidIp(hostKitchenIp2)) {
                    showToast(getString(R.string.kitchen_ip_input) + 2 + getString(R.string.ip_error));
                    return false;
                }

                String hostKitchenIp3 = kitchen3IpTv.getText().toString();
                if (!hostKitchenIp3.equals("") && !KeyboardUtil.isValidIp(hostKitchenIp3)) {
                    showToast(getString(R.string.kitchen_ip_input) + 3 + getString(R.string.ip_error));
                    return false;
                }
            } else {
                // Child ii of netKitchenLl is matched to printer ii, which holds because
                // setupViews adds one row per printer in list order. With no printers the loop is
                // skipped, so the placeholder row is never read.
                for (int ii = 0; ii < GlobalState.localUserPrinters.size(); ii++) {
                    LinearLayout itemLv = (LinearLayout) netKitchenLl.getChildAt(ii);
                    TextView ipEt = (TextView) itemLv.findViewById(R.id.printer_ip_et);
                    String ipStr = ipEt.getText().toString();
                    if (!ipStr.equals("") && !KeyboardUtil.isValidIp(ipStr)) {
                        LocalUserPrinter pp = GlobalState.localUserPrinters.get(ii);
                        SyncUserPrinter syncUserPrinter = pp.getSyncUserPrinter();
                        showToast(syncUserPrinter.getName() + getString(R.string.ip_error));
                        return false;
                    }
                }
            }
        }

        // The table IP is checked only when the table does not use the receipt printer, with the
        // same rule that empty is allowed.
        if (!tableUseReceiptPrinterCb.isChecked()) {
            String hostTableIp = tableIpTv.getText().toString();
            if (!hostTableIp.equals("") && !KeyboardUtil.isValidIp(hostTableIp)) {
                showToast(getString(R.string.table_ip_input) + getString(R.string.ip_error));
                return false;
            }
        }

        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility is applied again on each show, so a printerMode set while the fragment was
        // hidden takes effect.
        if (!hidden) {
            updateVisibility();
        }
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        int type = event.getType();
        long uid = event.getUid();

        // kitchen printer edited
        if (type == SettingEvent.TYPE_KITCHEN_PRINTER) {
            String stringValue = event.getValueString();
            // The event's boolean is turned into 1 or 0, which becomes the fixed-slot flag or the
            // network printer's device type.
            int booleanValue = event.isValueBoolean() ? 1 : 0;
            LogUtil2.printLong("onSettingEvent uid = " + uid);
            if (uid >= 0 && uid < 4) {
                kitchenPrinterFlags.set(Long.valueOf(uid).intValue(), booleanValue != 0);
                kitchenStatusViews.get(Long.valueOf(uid).intValue()).setText(booleanValue != 0 ? R.string.yes : R.string.no);
                if (uid == 0) {
                    kitchenIp = stringValue;
                    kitchenIpTv.setText(stringValue);
                }

                if (uid == 1) {
                    kitchenIp1 = stringValue;
                    kitchen1IpTv.setText(stringValue);
                }

                if (uid == 2) {
                    kitchenIp2 = stringValue;
                    kitchen2IpTv.setText(stringValue);
                }

                if (uid == 3) {
                    kitchenIp3 = stringValue;
                    kitchen3IpTv.setText(stringValue);
                }
            } else {
                for (LocalUserPrinter userPrinter : GlobalState.localUserPrinters) {
                    LogUtil2.printLong("getSyncUserPrinter uid = " + uid);
                    SyncUserPrinter syncUserPrinter = userPrinter.getSyncUserPrinter();
                    if (syncUserPrinter.getUid() == uid) {
                        userPrinter.setIp(stringValue);
                        userPrinter.setDeviceType(booleanValue);
                        // The long uid is boxed for the lookup, which matches the plain tag set
                        // from getUid when the rows were built; a missing row leaves only the data
                        // updated.
                        LinearLayout itemLv = (LinearLayout) netKitchenLl.findViewWithTag(uid);
                        if (itemLv != null) {
                            TextView ipEt = (TextView) itemLv.findViewById(R.id.printer_ip_et);
                            TextView deviceType = (TextView) itemLv.findViewById(R.id.dsp_tv);
                            ipEt.setText(userPrinter.getIp());
                            deviceType.setText(userPrinter.getDeviceType() == 1 ? R.string.yes : R.string.no);
                        }
                        break;
                    }
                }
            }
        }

        // IP entered for the table or delivery printer
        if (type == SettingEvent.TYPE_INPUT_IP) {
            // The uid here is a view id taken from the IpInput call in setupViews; an id matching
            // neither view is ignored.
            if (uid == tableIpTv.getId()) {
                tableIp = event.getValueString();
                tableIpTv.setText(tableIp);
            } else if (uid == deliveryIpTv.getId()) {
                deliveryIp = event.getValueString();
                deliveryIpTv.setText(deliveryIp);
            }
        }
    }
}
