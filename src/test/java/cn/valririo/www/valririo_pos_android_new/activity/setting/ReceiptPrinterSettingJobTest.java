/*
 * Walks the receipt-printer and label-printer settings pages of a signed-in SettingActivity and
 * checks what they save. openSettingsPage enters settings and clicks the menu row whose text
 * matches a string resource; the tests then move through pages swapped into the content_ll
 * container. The first test sets the address and paper width, checks SettingsStore only after
 * leaving settings, and then confirms through a LoopbackPrinter that a cash sale prints with the
 * chosen template. The second test checks that the default label template keeps its default flag
 * after being tapped.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.device.LoopbackPrinter;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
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

/**
 * 小票打印机的地址：设置-小票打印机里点“小票打印机IP”一行，在 IpInput 里输入地址，返回到小票打印机页，再返回离开设置时存下
 * （SettingsStore 的小票打印机IP）；小票纸宽度选针式基础模板，现金销售单按针式模板（SaleReceiptPrinter）打到这个地址上的打印机。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ReceiptPrinterSettingJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    private LoopbackPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = new LoopbackPrinter();
    }

    @After
    public void closePages() throws Exception {
        // Pages close first, then registered printers are removed, then the loopback stub closes;
        // this runs even after a failing test.
        host.closeAll();
        StartDriver.removePrinters();
        printer.close();
    }

    /**
     * 收银主页的功能菜单进设置，点左侧写着 title 的那一项。
     */
    private SettingActivity openSettingsPage(MainActivity main, int title) throws Exception {
        main.handleMenuItem(12);
        SettingActivity settings = host.follow(SettingActivity.class, 30000);
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        int position = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if (settings.getString(title).equals(menu.getItemAtPosition(i))) {
                position = i;
            }
        }
        menu.performItemClick(null, position, position);
        host.idle(300);
        return settings;
    }

    @Test
    public void addressAndPaperWidthSetOnThePrinterPageAreSavedAndTheDotMatrixTemplatePrints() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        final SettingActivity settings = openSettingsPage(main, R.string.menu_receipt_printer);
        // This view is reused after returning from the IP input, once the assertion below has
        // shown that ReceiptPrinterFragment is current again.
        View page = settings.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
        StartDriver.assertOnScreen(page.findViewById(R.id.ip_ll), page.findViewById(R.id.printer_num_ll),
                page.findViewById(R.id.paper_width_ll), page.findViewById(R.id.logo_cb));
        // 新收银机：小票纸宽度显示小票实际打印用的 58mm
        assertEquals("58mm", ((TextView) page.findViewById(R.id.paper_width_tv)).getText().toString());

        StartDriver.tap(page.findViewById(R.id.ip_ll));
        host.idle(300);
        Fragment input = settings.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertTrue("地址输入页打开", input instanceof IpInput);
        EditText ip = (EditText) input.getView().findViewById(R.id.ip_et);
        StartDriver.assertOnScreen(ip);
        ip.setText("127.0.0.1");
        // Back on the activity returns from the input to the printer page instead of leaving
        // settings, as the next line checks.
        settings.onBackPressed();
        host.idle(300);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.content_ll) instanceof ReceiptPrinterFragment);

        // 小票纸宽度：可选代码认得的 58mm、80mm、110mm、针式基础模板；选针式基础模板
        StartDriver.tap(page.findViewById(R.id.paper_width_ll));
        host.idle(300);
        ListView widths = (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView().findViewById(R.id.list);
        // visibleText joins the rows with " | ", so this also fixes the order of the four options.
        assertEquals("58mm | 80mm | 110mm | 针式基础模板", StartDriver.visibleText(widths));
        // Index 3 is the fourth row, the dot-matrix template according to the list checked above.
        widths.performItemClick(null, 3, 3);
        host.idle(300);
        assertEquals("针式基础模板", ((TextView) page.findViewById(R.id.paper_width_tv)).getText().toString());

        // 离开设置：当前页存下设置
        settings.onBackPressed();
        host.follow(MainActivity.class, 30000);
        // Both values are read from SettingsStore only after MainActivity is back, so they were
        // saved when settings was left.
        assertEquals("127.0.0.1", SettingsStore.getReceiptIp());
        assertEquals("针式基础模板", SettingsStore.getReceiptPaperWidth());

        // 现金卖一包薯片：这台打印机（回环上的替身）打出针式模板的销售单（SaleReceiptPrinter，末尾签名栏）
        host.scan(main, "6900000000042");
        host.payCash(main, true);
        assertTrue("针式销售单；打印机收到：" + printer.printedText(), printer.awaitText("开单人", 30000));
        // The product name is checked in the same text that already holds the signature line.
        assertTrue(printer.printedText(), printer.printedText().contains("薯片原味"));
    }

    /**
     * 设置-标签打印机-商品条码标签模板：点已是默认的那个模板（店里下载来的“商品价签”），它在库里仍是默认模板。
     */
    @Test
    public void tappingTheDefaultProductLabelTemplateKeepsItTheDefault() throws Exception {
        SettingActivity settings = openSettingsPage(host.signInShopManager(server.getStore()), R.string.menu_label_printer);
        StartDriver.tap(settings.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView().findViewById(R.id.product_template_ll));
        host.idle(300);
        ListView templates = (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView().findViewById(R.id.list);
        // Exactly one template is listed, so the tap below hits it at index 0.
        assertEquals("商品价签-40*30", StartDriver.visibleText(templates));
        templates.performItemClick(null, 0, 0);
        host.idle(300);
        // Exactly one labelType 0 template is flagged as default, so the tap neither cleared the
        // flag nor created a second default.
        assertEquals(1, LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0 AND isDefault=1", null).size());
    }
}
