/*
 * Shows and edits the label printer settings: the main network IP, the label size, the margins,
 * the content flags, the label type, the two templates, the Bluetooth state and a list of extra
 * network label printers. onCreateView runs loadSettings, then bindViews, then setupViews, because
 * setupViews reads the loaded fields into views that must already be bound. Tapping a row sets the
 * title on SettingActivity and replaces this fragment with an editor. The editor's result comes
 * back as an Otto SettingEvent to onSettingEvent, which updates the fields and views. saveSettings
 * writes the fields back to SettingsStore and saves every GlobalState.labelPrinters entry through
 * UserLabelPrinterDao.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.UserLabelPrinterDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.ProductSpecFormatter;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import com.squareup.otto.Subscribe;

/**
 * 条码打印机设置界面
 */
public class LabelPrinterFragment extends BaseSettingFragment {
    /**
     * Fragment当前状态是否已经初始化完成
     */
    private boolean isInited = false;

    /**
     * 标签打印机Ip地址
     */
    private static String printerIp;

    /**
     * 条码标签配置项
     */
    private static int width;
    /**
     * Width, height and gap are only shown on this screen; saveSettings never writes these three
     * back.
     */
    private static int height;
    private static int gap;
    private static int topMargin;
    /**
     * Margins and text space are written back in saveSettings with the values held here, which
     * only change on a TYPE_LABEL_PRINTER_SETTING event.
     */
    private static int leftMargin;
    private static int textSpace;
    private static boolean printBarcode;
    private static boolean printDatetime;
    private static boolean printShelfLife;
    private static boolean printDeliveryType;
    private static boolean printEnd;
    /**
     * Index into typeNames, set from a type 4 SettingEvent and saved as is.
     */
    private static int labelType;
    private static boolean printDaySeq;
    private static boolean reversePrint;

	/**
	 * UI
	 */
    private LinearLayout printerIpLl;
	/**
	 * Hidden by updateBluetoothState when the device has no Bluetooth adapter.
	 */
	private LinearLayout bluetoothPrinterLl;
    private TextView ipTv;
    private LinearLayout sizeLl;
    private TextView sizeTv;
    private LinearLayout offsetLl;
    private TextView offsetTv;
    private CheckBox barcodeCb;
    private CheckBox datetimeCb;
    private CheckBox shelfLifeCb;
    private CheckBox deliveryTypeCb;
    private CheckBox printEndCb;
    private LinearLayout typeLl;
    private TextView typeTv;
    private CheckBox daySeqCb;
    private LinearLayout templateLl;
    private TextView templateTv;
    private CheckBox reversePrintCb;
    /**
     * loadPrinterList fills this container with one row per network label printer, and each row is
     * tagged with its uid so that onSettingEvent can find it again.
     */
    private LinearLayout netLabelLl;
    private BluetoothAdapter bluetoothAdapter;
    private TextView stateTv;


    /**
     * Loaded from R.array.label_type; labelType must be a valid index into it for setupViews and
     * onSettingEvent.
     */
    private String[] typeNames;

    private LinearLayout productTemplateLl;
    private TextView productTemplateTv;

    /**
     * 保存当前用户选择内容
     */
    @Override
    public void saveSettings() {
        // isInited stays false until loadSettings has run inside onCreateView, so a save requested
        // before that returns before touching unbound views.
        if (!isInited)
            return;

        //读取条码打印机Ip地址
        printerIp = ipTv.getText().toString();

        //读取条码标签配置项
        printBarcode = barcodeCb.isChecked();
        printDatetime = datetimeCb.isChecked();
        printShelfLife = shelfLifeCb.isChecked();
        printDeliveryType = deliveryTypeCb.isChecked();
        printEnd = printEndCb.isChecked();
        printDaySeq = daySeqCb.isChecked();
        reversePrint = reversePrintCb.isChecked();

        SettingsStore.setLabelPrinterIp(printerIp);

        SettingsStore.setLabelPrintBarcode(printBarcode);
        SettingsStore.setLabelPrintDatetime(printDatetime);
        SettingsStore.setLabelPrintShelfLife(printShelfLife);
        SettingsStore.setLabelPrintDeliveryType(printDeliveryType);
        SettingsStore.setLabelPrintEnd(printEnd);

        // Type and margins are not read from views but from fields that onSettingEvent refreshes.
        SettingsStore.setLabelType(labelType);
        SettingsStore.setLabelTopMargin(topMargin);
        SettingsStore.setLabelLeftMargin(leftMargin);
        SettingsStore.setLabelTextSpace(textSpace);

        SettingsStore.setLabelPrintDaySeq(printDaySeq);
        SettingsStore.setLabelReversePrint(reversePrint);

        // Entries may have had their address changed in memory by onSettingEvent; saving each one
        // here persists those edits.
        for (SdkUserLabelPrinter printer : GlobalState.labelPrinters) {
            UserLabelPrinterDao.getInstance().save(printer);
        }

    }

    @Override
    protected void loadSettings() {
        // The retained instance keeps the static and instance fields across configuration changes,
        // while onCreateView still inflates a new view tree.
        setRetainInstance(true);
        // Set first so that saveSettings and validateSelection act from now on.
        isInited = true;

        typeNames = getResources().getStringArray(R.array.label_type);

        printerIp = SettingsStore.getLabelPrinterIp();

        // Size values come from AppSettings here, but from SettingsStore when a format event
        // arrives.
        width = AppSettings.labelWidth;
        height = AppSettings.labelHeight;
        gap = AppSettings.labelGap;
        topMargin = SettingsStore.getLabelTopMargin();
        leftMargin = SettingsStore.getLabelLeftMargin();
        textSpace = SettingsStore.getLabelTextSpace();

        printBarcode = SettingsStore.isLabelPrintBarcode();
        printDatetime = SettingsStore.isLabelPrintDatetime();
        printShelfLife = SettingsStore.isLabelPrintShelfLife();
        printDeliveryType = SettingsStore.isLabelPrintDeliveryType();
        printEnd = SettingsStore.isLabelPrintEnd();
        labelType = SettingsStore.getLabelType();

        printDaySeq = SettingsStore.isLabelPrintDaySeq();
        reversePrint = SettingsStore.isLabelReversePrint();

        // getDefaultAdapter returns null on devices without Bluetooth; updateBluetoothState checks
        // for that case.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the inherited field that bindViews searches.
        rootView = inflater.inflate(R.layout.fragment_setting_label_printer, container, false);
        // Registering before the views are bound means onSettingEvent relies on bindViews having
        // run before any event arrives.
        registerBus();

        //加载当前用户选择的内容
        loadSettings();

        //绑定UI
        bindViews();

        //设置UI显示
        setupViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Bluetooth state is re-read on each resume, for example when returning from
        // BluetoothFragment.
        updateBluetoothState();
    }

    protected void bindViews() {
        printerIpLl = (LinearLayout) rootView.findViewById(R.id.printer_ip_ll);
        ipTv = (TextView) rootView.findViewById(R.id.ip_tv);
        sizeLl = (LinearLayout) rootView.findViewById(R.id.size_ll);
        offsetLl = (LinearLayout) rootView.findViewById(R.id.offset_ll);
        sizeTv = (TextView) rootView.findViewById(R.id.size_tv);
        offsetTv = (TextView) rootView.findViewById(R.id.offset_tv);
        barcodeCb = (CheckBox) rootView.findViewById(R.id.label_print_barcode_cb);
        datetimeCb = (CheckBox) rootView.findViewById(R.id.label_print_datetime_cb);
        shelfLifeCb = (CheckBox) rootView.findViewById(R.id.label_shelf_life_cb);
        deliveryTypeCb = (CheckBox) rootView.findViewById(R.id.label_delivery_type_cb);
        printEndCb = (CheckBox) rootView.findViewById(R.id.label_print_end_cb);
        typeLl = (LinearLayout) rootView.findViewById(R.id.type_ll);
        typeTv = (TextView) rootView.findViewById(R.id.type_tv);
        daySeqCb = (CheckBox) rootView.findViewById(R.id.label_print_dayseq_cb);
        bluetoothPrinterLl = (LinearLayout) rootView.findViewById(R.id.bluetooth_printer_ll);
        stateTv = (TextView) rootView.findViewById(R.id.state_tv);
        templateLl = (LinearLayout) rootView.findViewById(R.id.template_ll);
        templateTv = (TextView) rootView.findViewById(R.id.template_tv);
        reversePrintCb = (CheckBox) rootView.findViewById(R.id.reverse_print_cb);
        netLabelLl = (LinearLayout) rootView.findViewById(R.id.net_label_ll);

        productTemplateLl = (LinearLayout) rootView.findViewById(R.id.product_template_ll);
        productTemplateTv = (TextView) rootView.findViewById(R.id.product_template_tv);
    }

    /**
     * Requires loadSettings and bindViews to have run, since it dereferences both the loaded
     * fields and the bound views.
     */
    protected void setupViews() {
        //IP地址
        ipTv.setText(printerIp);

        //标签格式
        sizeTv.setText(width + "X" + height + ", " + ViewUtils.getString(R.string.gap) + ": " + gap);

        //标签设置
        offsetTv.setText(ViewUtils.getString(R.string.label_printer_top_margin) + ": " +
            topMargin + ", " + ViewUtils.getString(R.string.label_printer_left_margin) + ": " + leftMargin + "\n" +
            ViewUtils.getString(R.string.label_printer_text_space) + ": " + textSpace
        );

        //打印内容
        barcodeCb.setChecked(printBarcode);
        datetimeCb.setChecked(printDatetime);
        shelfLifeCb.setChecked(printShelfLife);
        deliveryTypeCb.setChecked(printDeliveryType);
        printEndCb.setChecked(printEnd);

        //标签类型
        typeTv.setText(typeNames[labelType]);

        //打印当日结算单号
        daySeqCb.setChecked(printDaySeq);

        //反向打印
        reversePrintCb.setChecked(reversePrint);

        //小票条码模板
        if (AppSettings.goodsLabelTemplate != null) {
            // A null template shows the default label string instead of a title.
            showReceiptTemplate();
        } else {
            templateTv.setText(getString(R.string.default_receipt_label_template));
        }

        //商品条码模板
        if (AppSettings.barcodeLabelTemplate != null) {
            showProductTemplate();
        } else {
            productTemplateTv.setText(getString(R.string.default_receipt_label_template));
        }

        //标签格式
        sizeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.lable_printer_size);
                // Each row click follows the same pattern: set the title, then replace this
                // fragment; the chosen value returns as a SettingEvent.
                LabelFormatFragment fragment = LabelFormatFragment.newInstance();
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        //标签设置
        offsetLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.label_printer_setting);
                LabelSettingFragment fragment = LabelSettingFragment.newInstance();
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        //IP地址
        printerIpLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.lable_printer_ip);
                // uid 0 sends the result to the uid == 0 branch of onSettingEvent, which updates
                // printerIp rather than a listed printer.
                IpInput fragment = IpInput.newInstance(0, printerIp, 1);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        //标签类型
        typeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.label_printer_type);
                // Selector code 4 matches the type == 4 check in onSettingEvent, which takes the
                // chosen index as labelType.
                ValueSelector fragment = ValueSelector.newInstance(4, typeNames, labelType);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        //蓝牙设置
        bluetoothPrinterLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.setting_bluetooth_printer);
                ((SettingActivity) getActivity()).setHelpVisible(false);
                // The receipt screen calls the same factory with false.
                BluetoothFragment fragment = BluetoothFragment.newInstance(true);
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        //小票条码标签模板
        templateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).setTitle(R.string.select_receipt_label_template);
                ReceiptLabelTemplateFragment fragment = new ReceiptLabelTemplateFragment();
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        //商品条码标签模板
        productTemplateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row calls Activity.setTitle directly instead of the SettingActivity cast
                // the other rows use.
                getActivity().setTitle(R.string.select_product_label_template);
                ProductLabelTemplateFragment fragment = new ProductLabelTemplateFragment();
                ((SettingActivity) getActivity()).replaceFragment(fragment);
            }
        });

        // The printer list is appended to netLabelLl, which comes from the view tree inflated in
        // this same onCreateView.
        loadPrinterList();
    }

    @Override
    public boolean validateSelection() {
        // Before loadSettings nothing has been bound, so validation passes.
        if (!isInited)
            return true;

        //读取当前设置
        String ip = ipTv.getText().toString();
        //检测合法性
        if (!ip.equals("") && !KeyboardUtil.isValidIp(ip)) {
            // An empty IP is accepted; only a non-empty value must pass KeyboardUtil.isValidIp.
            showToastRes(R.string.input_ip_error);
            return false;
        }

        //读取当前设置
        String size = sizeTv.getText().toString();
        //检测合法性
        if (size == null || size.equals("")) {
            showToastRes(R.string.label_height_error);
            return false;
        }

        String offset = offsetTv.getText().toString();
        if (offset == null || offset.equals("")) {
            showToastRes(R.string.label_width_error);
            return false;
        }

        return true;
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        // The checks are independent ifs, so an event is handled by whichever branches match its
        // type.
        int type = event.getType();

        //标签类型
        if (type == 4) {
            // The event value is used directly as an index into typeNames.
            labelType = event.getValueInt();
            typeTv.setText(typeNames[labelType]);
        }

        //网口打印机
        if (type == SettingEvent.TYPE_INPUT_IP) {
            long uid = event.getUid();
            String ip = event.getValueString();

            // uid 0 means the main label printer IP; any other uid selects a
            // GlobalState.labelPrinters entry.
            if (uid == 0) {
                printerIp = ip;
                ipTv.setText(printerIp);
            } else {
                for (SdkUserLabelPrinter printer : GlobalState.labelPrinters) {
                    if (printer.getUid() == uid) {
                        // The address changes only in memory; saveSettings later persists it
                        // through the DAO.
                        printer.setAddress(ip);
                        //更改ip显示
                        LinearLayout printLl = (LinearLayout) netLabelLl.findViewWithTag(uid);
                        // findViewWithTag compares tags with equals, and uid autoboxes to the same
                        // Long set as the plain tag in loadPrinterList, so the row is found when
                        // it exists.
                        if (printLl != null) {
                            TextView ipTv = (TextView) printLl.findViewById(R.id.printer_ip_et);
                            ipTv.setText(printer.getAddress());
                        }
                        // Stops at the first printer with a matching uid.
                        break;
                    }
                }
            }
        }

        //标签打印机尺寸设置
        if (type == SettingEvent.TYPE_LABEL_PRINTER_FORMAT) {
            // Size display example: width 40, height 30, gap 2 gives "40X30, " plus the gap label
            // and ": 2".
            width = SettingsStore.getLabelWidth();
            height = SettingsStore.getLabelHeight();
            gap = SettingsStore.getLabelGap();
            sizeTv.setText(width + "X" + height + ", " + ViewUtils.getString(R.string.gap) + ": " + gap);
        }

        //LabelSetting
        if (type == SettingEvent.TYPE_LABEL_PRINTER_SETTING) {
            topMargin = SettingsStore.getLabelTopMargin();
            leftMargin = SettingsStore.getLabelLeftMargin();
            textSpace = SettingsStore.getLabelTextSpace();
            // Rebuilds the margin summary from the values just read from SettingsStore.
            offsetTv.setText(ViewUtils.getString(R.string.label_printer_top_margin) + ": " +
                topMargin + ", " + ViewUtils.getString(R.string.label_printer_left_margin) + ": " + leftMargin + ", " +
                ViewUtils.getString(R.string.label_printer_text_space) + ": " + textSpace);
        }

        //更改小票模板
        if (type == SettingEvent.TYPE_RECEIPT_LABEL_PRINT_TEMPLATE) {
            showReceiptTemplate();
        }

        //更改商品标签模板
        if (type == SettingEvent.TYPE_PRODUCT_LABEL_PRINT_TEMPLATE) {
            showProductTemplate();
        }
    }

    /**
     * 更新蓝牙打印机信息
     */
    protected void updateBluetoothState() {
        // Logs with the error-level helper on each state refresh.
        LogUtil2.logError("chl", "setPrinterBluetoothLl >>>>>>>>>");

        // No adapter means no Bluetooth on the device, so the whole Bluetooth row is hidden.
        if (bluetoothAdapter == null) {
            bluetoothPrinterLl.setVisibility(View.GONE);
        } else if (bluetoothAdapter.isEnabled()) {
            // An empty stored address means no label printer was chosen, so the used flag is
            // cleared to match.
            String bluetoothAddress = SettingsStore.getLabelBluetoothAddress();
            if (bluetoothAddress.equals("")) {
                stateTv.setText(R.string.printer_not_connected);
                SettingsStore.setLabelBluetoothUsed(false);
            } else {
                // getRemoteDevice builds a device object from the stored address without
                // contacting it, so the connection state is taken from GlobalState.bluetoothSocket
                // instead.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
                if (device != null) {
                    // Used with a socket shows connected, used without a socket shows
                    // disconnected, and not used shows closed and clears the flag again.
                    if (SettingsStore.isLabelBluetoothUsed()) {
                        if (GlobalState.bluetoothSocket != null) {
                            stateTv.setText(getString(R.string.connected_str) + device.getName() + getString(R.string.printer));
                        } else {
                            stateTv.setText(getString(R.string.disconnected_str) + device.getName() + getString(R.string.printer));
                        }
                    } else {
                        stateTv.setText(getString(R.string.has_colsed_str) + device.getName() + getString(R.string.printer));
                        SettingsStore.setLabelBluetoothUsed(false);
                    }
                }
            }
        } else {
            stateTv.setText(R.string.bluetooth_is_closed);
            SettingsStore.setLabelBluetoothUsed(false);
        }
    }

    /**
     * 显示小票标签打印模板
     */
    public void showReceiptTemplate() {
        // Requires AppSettings.goodsLabelTemplate to be non-null; the text is the template title,
        // a dash, then the formatted spec type.
        String templateStr = AppSettings.goodsLabelTemplate.getTitle() + "-" + ProductSpecFormatter.formatSpecType(AppSettings.goodsLabelTemplate.getSpecType());
        templateTv.setText(templateStr);
    }

    /**
     * 显示商品标签打印模板
     */
    public void showProductTemplate() {
        String templateStr = AppSettings.barcodeLabelTemplate.getTitle() + "-" + ProductSpecFormatter.formatSpecType(AppSettings.barcodeLabelTemplate.getSpecType());
        productTemplateTv.setText(templateStr);
    }


    /**
     * 加载已经设置的网口打印机
     */
    private void loadPrinterList() {
        // The inflater comes from the hosting activity, so this needs the fragment to be attached.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // An empty printer list gets a single tip row pointing the user to setup.
        if (GlobalState.labelPrinters.size() == 0) {
            LinearLayout child = (LinearLayout) inflater.inflate(R.layout.no_kitchen_net_printer, netLabelLl, false);

            TextView tipTv = (TextView) child.findViewById(R.id.tv_tip);
            tipTv.setText(R.string.no_label_printer_go_setting);

            netLabelLl.addView(child);
        } else {
            for (int i = 0; i < GlobalState.labelPrinters.size(); i++) {
                SdkUserLabelPrinter printer = GlobalState.labelPrinters.get(i);


                // Inflated with the container as parent for layout params but not attached;
                // addView below attaches it.
                LinearLayout child = (LinearLayout) inflater.inflate(R.layout.adapter_label_net_printer, netLabelLl, false);
                TextView printerNameTv = (TextView) child.findViewById(R.id.printer_name_tv);
                TextView printerIpTv = (TextView) child.findViewById(R.id.printer_ip_et);

                printerNameTv.setText(printer.getName());
                printerIpTv.setText(printer.getAddress());

                // Two tags: the keyed tag is read by the click listener, and the plain tag is what
                // findViewWithTag in onSettingEvent matches.
                child.setTag(R.id.tag_uid, printer.getUid());
                child.setTag(printer.getUid());

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The uid is read back from the clicked view, so one listener shape serves
                        // every row.
                        Long uid = (Long) v.getTag(R.id.tag_uid);
                        String ip = null;

                        for (SdkUserLabelPrinter printer : GlobalState.labelPrinters) {
                            if (uid.equals(printer.getUid())) {
                                ip = printer.getAddress();
                                ((SettingActivity) getActivity()).setTitle(printer.getName());
                                break;
                            }
                        }

                        // If no printer matches the uid, ip stays null and IpInput receives null
                        // as the current address.
                        IpInput ipInput = IpInput.newInstance(uid, ip, 1);
                        ((SettingActivity) getActivity()).replaceFragment(ipInput);
                    }
                });
                netLabelLl.addView(child);
            }

        }


    }

}
