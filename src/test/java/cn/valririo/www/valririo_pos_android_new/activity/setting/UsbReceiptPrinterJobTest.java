/*
 * Adds a USB receipt printer through the settings device page, using Robolectric's shadow
 * UsbManager, then sells through MainActivity and reads back what the app wrote to the shadow
 * UsbDeviceConnection. receiptPrinter builds the simulated device, which is attached partway
 * through the add steps. printed collects what every registered UsbReceiptPrinter has sent;
 * reading consumes the data, so the tests append each poll to a StringBuilder. The first test
 * walks the whole add flow, with its first-step checks and a look at the bluetooth page. The
 * second repeats the add flow, closes the connection's pipe after a first good receipt, and
 * expects the network-state panel to report the printer as unavailable.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.refactor.library.SmoothCheckBox;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.UsbReceiptPrinter;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ConnectStateFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.bluetooth_printer.ActivityPairedDevice;
import cn.valririo.www.valririo_pos_android_new.activity.setting.usb_printer.UsbPrinterAddActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 设置 → 外设：蓝牙打印机页（标题和已配对设备）看一眼即返回；添加 USB 小票打印机（添加页按步骤比较插上前后的 USB 设备，试打后确认），回到外设页；
 * 之后的销售小票打到这台打印机上。USB 口是 Robolectric 的 UsbManager，打印机收到的数据从它的连接上读回。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class UsbReceiptPrinterJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @Before
    public void resetClickGuard() {
        KeyboardUtil.resetFastClick();
    }

    @After
    public void tearDown() {
        // Pages close and printers are removed before the stored USB list is dropped.
        host.closeAll();
        StartDriver.removePrinters();
        // 加上的打印机也不留给下一个用例：下次启动同新装一样重建这份列表
        GlobalState.usbInfos = null;
    }

    /**
     * 一台 USB 小票打印机：接口 0 上有一个批量输出端点。
     */
    private static UsbDevice receiptPrinter() {
        // Address 0x01 has the 0x80 direction bit clear, which in USB marks host-to-device (OUT).
        // The endpoint uses bulk transfer, a 64-byte maximum packet size and interval 0.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        // The interface is declared with the USB printer class.
        UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new Parcelable[]{out});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        // Nesting is endpoint in interface in configuration; the device below gets this one
        // configuration.
        configuration.setInterfaces(new Parcelable[]{intf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0,
                "POS", "Receipt Printer", "1.0", new UsbConfiguration[]{configuration}, "1",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /**
     * 注册在 PrintService 上的 USB 小票打印机收到的全部数据（GBK）。
     */
    private static String printed() throws Exception {
        // Only printers registered with PrintService that are UsbReceiptPrinter instances are
        // read; a driver whose private usbConnection field is still null is skipped.
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (PrinterDriver driver : PrintService.getInstance().getPrinters()) {
            if (driver instanceof UsbReceiptPrinter) {
                UsbDeviceConnection connection = ReflectionHelpers.getField(driver, "usbConnection");
                if (connection != null) {
                    // Reads only what is available now. Reading consumes it, so a second call
                    // returns only the bytes sent since the first call.
                    InputStream in = shadowOf(connection).getOutgoingDataStream();
                    byte[] buffer = new byte[in.available()];
                    int n = in.read(buffer);
                    // Math.max keeps a read result of -1 (end of stream) from being passed as a
                    // length.
                    all.write(buffer, 0, Math.max(n, 0));
                }
            }
        }
        // All bytes from all printers are decoded together as GBK.
        return all.toString("GBK");
    }

    @Test
    public void usbReceiptPrinterAddedFromDevicesReturnsToThePageAndPrintsTheSaleReceipt() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());

        // 主菜单“设置”→ 左侧“外设”→“小票打印机”的添加
        main.handleMenuItem(12);
        SettingActivity settings = host.follow(SettingActivity.class, 10000);
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        int devices = -1;
        // The row is found through the adapter and clicked with the row's own view from getView.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (settings.getString(R.string.menu_device).equals(menu.getAdapter().getItem(i))) {
                devices = i;
            }
        }
        menu.performItemClick(menu.getAdapter().getView(devices, null, menu), devices, devices);
        host.idle(300);

        // 蓝牙打印机的“添加”：页头写着“蓝牙打印机”，列表上方是“已配对的设备”；返回外设页
        StartDriver.tap(settings.findViewById(R.id.bluetooth_printer_add_tv));
        ActivityPairedDevice paired = host.follow(ActivityPairedDevice.class, 10000);
        // The title and the paired-devices heading are found by their localized text on the decor
        // view, together with the operate button.
        StartDriver.assertOnScreen(StartDriver.text(paired.getWindow().getDecorView(), paired.getString(R.string.setting_bluetooth_printer)),
                StartDriver.text(paired.getWindow().getDecorView(), paired.getString(R.string.setting_paired_devices)),
                paired.findViewById(R.id.operation_bluetooth_btn));
        StartDriver.tap(paired.findViewById(R.id.back_tv));
        // Back from the paired-device page must land on the same settings flow.
        host.follow(SettingActivity.class, 10000);

        StartDriver.tap(settings.findViewById(R.id.receipt_printer_add_ll));
        UsbPrinterAddActivity add = host.follow(UsbPrinterAddActivity.class, 10000);
        // 打开即第一步：写着第一步的提示，没有“上一步”；另一种添加方式写着它的字
        assertEquals(add.getString(R.string.add_printer_step_1), ((TextView) add.findViewById(R.id.msg_tv)).getText().toString());
        // On step one the previous-step control is not shown.
        assertFalse("第一步没有上一步", add.findViewById(R.id.last_step).isShown());
        assertEquals("按USB转串口添加", ((TextView) add.findViewById(R.id.option_step)).getText().toString());
        StartDriver.assertOnScreen(add.findViewById(R.id.title_tv), add.findViewById(R.id.msg_tv),
                add.findViewById(R.id.option_step), add.findViewById(R.id.next_step));
        // 还没找到新设备就点另一种添加方式：什么也不存，仍在第一步
        StartDriver.tap(add.findViewById(R.id.option_step));
        assertEquals(add.getString(R.string.add_printer_step_1), ((TextView) add.findViewById(R.id.msg_tv)).getText().toString());

        // 第一步记下已接的设备；插上打印机（应用已获授权）；第二步找到新设备；第三步试打；打出来了，点“是”存下；完成
        StartDriver.tap(add.findViewById(R.id.next_step));
        UsbManager usbManager = (UsbManager) PosApplication.getInstance().getSystemService(Context.USB_SERVICE);
        // The second argument grants the app permission for the device.
        shadowOf(usbManager).addOrUpdateUsbDevice(receiptPrinter(), true);
        StartDriver.tap(add.findViewById(R.id.next_step));
        StartDriver.tap(add.findViewById(R.id.next_step));
        // The idle before the fourth tap gives the test print time to run before it is confirmed.
        host.idle(300);
        StartDriver.tap(add.findViewById(R.id.next_step));
        StartDriver.tap(add.findViewById(R.id.next_step));
        // follow must return the very same SettingActivity instance, so the add activity finished
        // back onto it.
        assertTrue("回到外设页；最后的提示：" + StartDriver.latestToast(), host.follow(SettingActivity.class, 10000) == settings);
        host.idle(500);
        // Exactly one stored USB entry means the printer was saved once.
        assertTrue(StartDriver.visibleText(settings), GlobalState.usbInfos.size() == 1);

        // 退出设置回到收银主页；卖一瓶可乐，现金结账，小票打到 USB 打印机上
        StartDriver.tap(settings.findViewById(R.id.back_tv));
        host.follow(MainActivity.class, 30000);
        final EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        // Typing waits up to 30000 ms for the search box to become enabled.
        assertTrue("搜索框可用", host.await(keyword::isEnabled, 30000));
        keyword.requestFocus();
        keyword.setText("6900000000028");
        // Enter is sent as a down event and then an up event, as a key press delivers it.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The cart check makes sure the barcode lookup finished before checkout opens.
        assertTrue("可乐进了购物车", host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000));
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        host.idle(1500);
        // 结算页勾上“打印”，确定
        SmoothCheckBox print = (SmoothCheckBox) main.currentFragment.getView().findViewById(R.id.print_cb);
        // Tapped only when unticked, because tapping a ticked box would turn printing off.
        if (!print.isChecked()) {
            StartDriver.tap(print);
        }
        host.idle(600);
        StartDriver.tap(main.currentFragment.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        // Holds every polled chunk, because each printed() call returns only new bytes.
        final StringBuilder receipt = new StringBuilder();
        assertTrue("小票打到 USB 打印机；收到：" + receipt + "；最后的提示：" + StartDriver.latestToast(), host.await(() -> {
            receipt.append(printed());
            return receipt.toString().contains("可乐330ml");
        }, 30000));
    }

    /**
     * 加好 USB 小票打印机，卖一瓶可乐，小票打出；之后打印机不再收数据（连接上送不出去）。再卖一瓶：
     * 小票打不出去要报出来，收银主页点网络状态，列出这台打印机不可用，而不是当作已打出。
     */
    @Test
    public void receiptThePrinterNoLongerTakesIsReportedAsAPrinterFault() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        main.handleMenuItem(12);
        SettingActivity settings = host.follow(SettingActivity.class, 10000);
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        // Clicks every row whose text matches the device menu title, inside the loop.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (settings.getString(R.string.menu_device).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        host.idle(300);
        StartDriver.tap(settings.findViewById(R.id.receipt_printer_add_ll));
        UsbPrinterAddActivity add = host.follow(UsbPrinterAddActivity.class, 10000);
        // This is the same five-tap add sequence as the first test, with the device attached after
        // the first tap.
        StartDriver.tap(add.findViewById(R.id.next_step));
        UsbManager usbManager = (UsbManager) PosApplication.getInstance().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(receiptPrinter(), true);
        StartDriver.tap(add.findViewById(R.id.next_step));
        StartDriver.tap(add.findViewById(R.id.next_step));
        host.idle(300);
        StartDriver.tap(add.findViewById(R.id.next_step));
        StartDriver.tap(add.findViewById(R.id.next_step));
        host.follow(SettingActivity.class, 10000);
        host.idle(500);
        StartDriver.tap(settings.findViewById(R.id.back_tv));
        host.follow(MainActivity.class, 30000);

        host.scan(main, "6900000000028");
        host.payCash(main, true);
        final StringBuilder receipt = new StringBuilder();
        assertTrue("第一张小票打出；收到：" + receipt, host.await(() -> {
            receipt.append(printed());
            // The check also waits for isPrinting to be false, so the first job is finished before
            // the connection is broken.
            return receipt.toString().contains("可乐330ml") && !PrintService.getInstance().isPrinting();
        }, 30000));

        // 打印机不再收数据：连接上的批量传输都失败
        for (PrinterDriver driver : PrintService.getInstance().getPrinters()) {
            if (driver instanceof UsbReceiptPrinter) {
                // The connection is read from the driver's private field through reflection.
                UsbDeviceConnection connection = ReflectionHelpers.getField(driver, "usbConnection");
                ((InputStream) ReflectionHelpers.getField(shadowOf(connection), "outgoingDataPipedInputStream")).close();
            }
        }
        host.scan(main, "6900000000028");
        // The second sale is the one whose receipt can no longer be delivered.
        host.payCash(main, true);
        // 收银主页点网络状态：列出这台打印机不可用
        StartDriver.tap(main.findViewById(R.id.net_state_ib));
        final TextView msg = (TextView) host.shown(main, ConnectStateFragment.class).getView().findViewById(R.id.msg_tv);
        // The expected text is the printer's NAME followed by the localized unavailable suffix.
        final String fault = UsbReceiptPrinter.NAME + main.getString(R.string.printer_part_disable);
        // Polled for up to 30000 ms, because the fault may be reported after the panel opens.
        assertTrue("打不出的小票报成打印机不可用；显示：" + msg.getText(), host.await(() -> msg.getText().toString().contains(fault), 30000));
    }
}
