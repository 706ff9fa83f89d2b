package cn.valririo.www.service.clientdisplay;

import cn.valririo.stub.device.LoopbackPrinter;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.hang.OptionStore;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.receipt.KitchenReceiptDispatcher;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.hardware.receipt.ReceiptJob;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs handed to PrintService reach a network printer stand-in on loopback as ESC/POS (receipts) or TSPL (labels).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrintServiceTest.PrintTestApp.class)
public class PrintServiceTest {

    /**
     * Just enough of the app for the printers: the instance they read strings and settings from, the
     * database, and the table areas a login loads into memory (the receipts read both).
     */
    public static class PrintTestApp extends PosApplication {
        @Override
        public void onCreate() {
            // super.onCreate is not called: the static instance is set by hand, and only the
            // start-up steps the printers read from follow.
            instance = this;
            OptionStore.init(this);
            EncryptedDbHelper.open(this);
            // The schema is brought up to date on the newly opened database before any job reads
            // tables from it.
            EncryptedDbHelper.upgradeSchema();
            // 登录后载入的桌台区域：本店没有桌台
            GlobalState.sdkRestaurantAreas = new ArrayList<>();
        }
    }

    private LoopbackPrinter printer;

    @Before
    public void setUp() throws Exception {
        // earlier tests' cashier logins registered their printers and started the queue
        clearPrintService();
        printer = new LoopbackPrinter();
        // Paper width is a static setting, so it is set on each run rather than left at whatever
        // an earlier test chose.
        AppSettings.paperWidth = "80mm";
    }

    @After
    public void tearDown() throws Exception {
        clearPrintService();
        printer.close();
    }

    private static void clearPrintService() {
        StartDriver.removePrinters();
    }

    /**
     * Builds a sale ticket for cashier 1001 with a total of 7.00, the amount the receipt test
     * looks for in the printed text.
     */
    private static Ticket saleTicket(List<Product> products) {
        SdkCashier cashier = new SdkCashier(1L);
        cashier.setJobNumber("1001");
        cashier.setPassword("1001");
        cashier.setName("张三");
        SdkTicket sdkTicket = new SdkTicket(1001L);
        sdkTicket.setSn("20261216000001");
        sdkTicket.setDatetime("2026-12-16 10:00:00");
        sdkTicket.setSdkCashier(cashier);
        sdkTicket.setTotalAmount(new BigDecimal("7.00"));
        return new Ticket(sdkTicket, new BigDecimal("10.00"), new BigDecimal("3.00"), BigDecimal.ZERO, BigDecimal.ZERO, 0, 0);
    }

    /**
     * Every product built here shares uid 11 and one barcode; the label test looks for that
     * barcode in the TSPL output.
     */
    private static Product product(String name, String price, String qty) {
        SdkProduct sdkProduct = new SdkProduct();
        sdkProduct.setUid(11L);
        sdkProduct.setName(name);
        sdkProduct.setBarcode("6901234567892");
        sdkProduct.setSellPrice(new BigDecimal(price));
        return new Product(sdkProduct, new BigDecimal(qty));
    }

    @Test
    public void saleReceiptPrintsOnNetworkPrinter() throws Exception {
        // 桌台打印机的地址，像厨打设置页那样保存
        SettingsStore.setTableIp("127.0.0.1");
        PrintService service = PrintService.getInstance();
        // connectPrinters builds its drivers from the saved addresses, so the address is saved
        // first; supports then confirms that a receipt driver exists at index 0.
        service.connectPrinters();
        assertTrue(service.supports(new SupportPrintType(ReceiptJob.class, 0L)));

        List<Product> products = Collections.singletonList(product("可口可乐", "3.50", "2"));
        service.addJob(new ReceiptJob(saleTicket(products), products));

        // awaitText returns once the product name arrives, while the rest of the receipt may still
        // be on its way, so the loop waits up to another 10 s for the cut sequence {29, 86, 0}
        // before reading everything.
        assertTrue(printer.awaitText("可口可乐", 10000));
        // the rest of the receipt, up to the cut at its end, follows on the socket
        long end = System.currentTimeMillis() + 10000;
        while (indexOf(printer.bytes(), new byte[]{29, 86, 0}) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        String text = printer.printedText();
        assertTrue(text, text.contains("张三"));
        assertTrue(text, text.contains("7.00"));
        // the job ends with a paper cut
        byte[] bytes = printer.bytes();
        // The check is > 0, not >= 0: the cut must come after printed content, not at the very
        // start.
        assertTrue(indexOf(bytes, new byte[]{29, 86, 0}) > 0);
    }

    @Test
    public void kitchenTicketPrintsOnKitchenPrinterOfItsIndex() throws Exception {
        SettingsStore.setKitchenIp("127.0.0.1");
        PrintService service = PrintService.getInstance();
        service.connectPrinters();
        // Only index 0 has a kitchen printer here, so canPrint answers true for 0 and false for 1,
        // and the job is queued under index 0 through addIndexedJob.
        assertTrue(service.canPrint(new SupportPrintType(KitchenReceiptDispatcher.class, 0L)));
        assertFalse(service.canPrint(new SupportPrintType(KitchenReceiptDispatcher.class, 1L)));

        List<Product> products = Collections.singletonList(product("宫保鸡丁", "28.00", "1"));
        service.addIndexedJob(new KitchenReceiptDispatcher(saleTicket(products), products, 0L), 0L);

        assertTrue(printer.awaitText("宫保鸡丁", 10000));
    }

    @Test
    public void labelJobPrintsAsTsplOnNetworkLabelPrinter() throws Exception {
        SettingsStore.setLabelPrinterIp("127.0.0.1");
        SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
        template.setSpecType(0);
        // The two template fields are filled from the product's name and barcode, which the TEXT
        // and BARCODE lines below must carry.
        template.setTemplate("#{商品名称}\n#{商品条码}");
        AppSettings.barcodeLabelTemplate = template;
        PrintService service = PrintService.getInstance();
        service.connectPrinters();

        LabelPrintProduct labelProduct = new LabelPrintProduct(product("香蕉", "5.00", "1"));
        labelProduct.setPrintNum(1);
        // The label job goes through print rather than addJob.
        service.print(new LabelPrintJob(labelProduct, false));

        // TSPL puts PRINT 1,1 (one set, one copy) after the label's contents, so once it arrives
        // the whole label is in.
        assertTrue(printer.awaitText("PRINT 1,1", 10000));
        String text = printer.text();
        assertTrue(text, text.startsWith("SIZE "));
        assertTrue(text, text.contains("TEXT") && text.contains("香蕉"));
        assertTrue(text, text.contains("BARCODE") && text.contains("\"6901234567892\""));
        // a label printer takes no receipts
        assertFalse(service.supports(new SupportPrintType(ReceiptJob.class, 0L)));
    }

    /**
     * Returns the index of the first match of part in data, -1 if there is none, and 0 for an
     * empty part. For example, data {1, 29, 86, 0} with part {29, 86, 0} fails at i = 0 and
     * returns 1.
     */
    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
