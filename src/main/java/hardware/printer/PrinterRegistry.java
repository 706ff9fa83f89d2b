/*
 * Registers the printers the terminal can use with the shared PrintService, then connects them and
 * starts the print queue. The built-in printer is added first. Then each configured USB entry of
 * type 1 or 2 is matched against the USB devices the system currently lists. A matching device is
 * registered only when the app already holds USB permission for it. The driver class depends on
 * the entry's protocol type together with either its extra type or the device's product id.
 */
package hardware.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.printer.PaperWidth;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.UsbLabelPrinterConnector;
import cn.valririo.www.hardware.printer.UsbPrinterDriverExtAlt;
import cn.valririo.www.hardware.printer.UsbReceiptPrinter;
import cn.valririo.www.hardware.printer.UsbSerialReceiptPrinter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.service.clientdisplay.PrintService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 打印机注册器
 */
public class PrinterRegistry {
    /**
     * 注册内置打印机和usb打印机
     */
    public static void registerPrinters() {
        PrinterDriver innerPrinterReceipt = InnerPrinter.getInstance();

        if (innerPrinterReceipt != null) {
            if (innerPrinterReceipt.getName() != null) {
                LogUtil2.printLong("XXXXXX registCustomerPrinters：" + innerPrinterReceipt.getName());
                // The printer object is handed to the service before closePrinter, which only
                // drops the singleton reference, so the service keeps this object while later
                // getInstance calls build a new one.
                PrintService.getInstance().addPrinter(innerPrinterReceipt);
                innerPrinterReceipt.closePrinter();
            } else {
                innerPrinterReceipt.closePrinter();
            }
        }

        // All printers are added before connectPrinters and startPrintQueue run.
        registerUsbPrinters();

        PrintService.getInstance().connectPrinters();
        PrintService.getInstance().startPrintQueue();
    }

    /**
     * 注册sdk usb打印机
     */
    private static void registerUsbPrinters() {
        List<SdkUsbInfo> usbInfos = GlobalState.usbInfos;
        for (SdkUsbInfo info : usbInfos) {
            LogUtil2.printLong("vid=" + info.getVendorId() + ", pid = " + info.getProductId());
            LogUtil2.printLong("ptype=" + info.getProtocolType() + ", name = " + info.getDeviceName());
            int type = info.getType();
            // Only entries of type 1 or 2 are registered; other entries are just logged.
            if (type == 2 || type == 1) {
                saveUsbInfo(info);
            }
        }
    }

    /**
     * 按usb信息注册对应的打印机
     *
     * @param info
     */
    private static void saveUsbInfo(SdkUsbInfo info) {
        LogUtil2.printLong("XXXXXX saveUsbInfo.type = " + info.getProtocolType());
        Context context = PosApplication.getInstance();
        UsbManager usbService = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Snapshot of the attached devices; its iteration order decides which device wins when
        // several match.
        HashMap usbDevices = usbService.getDeviceList();
        Set keys = usbDevices.keySet();
        List<UsbDevice> devs = new ArrayList<>();
        for (Object key : keys) {
            devs.add((UsbDevice) usbDevices.get(key));
        }
        LogUtil2.printLong("XXXXXX devs = " + devs);

        List<UsbDevice> sameTypeDevices = new ArrayList<>();

        for (UsbDevice usbDevice : devs) {
            LogUtil2.printLong("XXXXXX usbDevice = " + usbDevice.getDeviceName());

            // An exact match with permission is registered at once and ends the search. An exact
            // match without permission is skipped, and because of the else it is not kept as a
            // same-type candidate either.
            if (info.isSameDevice(usbDevice)) {
                boolean hasPermission = usbService.hasPermission(usbDevice);
                if (hasPermission) {
                    int devId = usbDevice.getProductId();

                    int code = info.getExtraType();
                    // Extra type 0 selects the plain USB drivers and any other value the serial or
                    // ext-alt ones; within each pair, protocol type 0 means a receipt printer and
                    // any other value the label or alt driver.
                    if (code == 0) {
                        if (info.getProtocolType() == 0) {
                            PrintService.getInstance().addPrinter(new UsbReceiptPrinter(context, usbDevice));
                        } else {
                            PrintService.getInstance().addPrinter(new UsbLabelPrinterConnector(context, usbDevice));
                        }
                    } else {
                        if (info.getProtocolType() == 0) {
                            PrintService.getInstance().addPrinter(new UsbSerialReceiptPrinter(context, usbDevice));
                        } else {
                            PrintService.getInstance().addPrinter(new UsbPrinterDriverExtAlt(context, usbDevice));
                        }
                    }

                    LogUtil2.printLong("XXXXXX devId = " + devId);

                    // Setting the list to null turns off the same-type fallback below, so one
                    // entry never registers two devices.
                    sameTypeDevices = null;
                    break;
                }
            } else if (info.isSameType(usbDevice)) {
                sameTypeDevices.add(usbDevice);
            }
        }

        // Fallback when no permitted exact match was found: a same-type device is used only if
        // exactly one is attached; with none, or with two or more, nothing is registered.
        if (sameTypeDevices != null && sameTypeDevices.size() == 1) {
            UsbDevice usbDevice = sameTypeDevices.get(0);
            boolean hasPermission = usbService.hasPermission(usbDevice);
            if (hasPermission) {
                int devId = usbDevice.getProductId();
                // Here whether PaperWidth knows the product id picks the driver family, in place
                // of the extra type used for exact matches.
                boolean containCode = PaperWidth.containsCode(devId);
                if (containCode) {
                    if (info.getProtocolType() == 0) {
                        PrintService.getInstance().addPrinter(new UsbReceiptPrinter(context, usbDevice));
                    } else {
                        PrintService.getInstance().addPrinter(new UsbLabelPrinterConnector(context, usbDevice));
                    }
                } else {
                    if (info.getProtocolType() == 0) {
                        PrintService.getInstance().addPrinter(new UsbSerialReceiptPrinter(context, usbDevice));
                    } else {
                        PrintService.getInstance().addPrinter(new UsbPrinterDriverExtAlt(context, usbDevice));
                    }
                }

                LogUtil2.printLong("XXXXXX devId = " + devId);
            }
        }
    }
}
