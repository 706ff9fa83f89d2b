/*
 * Robolectric tests drive the package-label sale mode from end to end. Each signs in with an
 * industry index, switches the sale page to sell mode 10 through menu item 26, types a barcode as
 * key events and taps print. It then reads back the TSPL text that a loopback label printer
 * received. The helpers depend on call order: scan waits for exactly one product in funProducts,
 * and the tests rely on print emptying that list, so scans and prints must alternate. The two
 * scale-barcode tests skip the UI and build a PackageLabelProtocol directly, and every global a
 * test changes is put back in tearDown or a finally block.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.device.LoopbackPrinter;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.PackageLabelProtocol;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.price_label_mode.PackagePrintLabelModeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.price_label_mode.PopPackageLabelTextEditorActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.SdkProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 包装标签：烘焙店已设网口标签打印机时，收银主页菜单“包装标签”（case 26）把销售页切到包装标签模式（mode 10）；扫码加一个商品，
 * 点“打印”后按当前的包装标签模板（默认“系统推荐模板1”）生成 PackageLabelProtocol，TSPL 指令送到回环上的标签打印机替身：
 * 标签上有店名、品名、总额和条码，商品随即移出列表。
 * 生鲜店的包装标签模式标题栏有写着“设置”的设置图标：下拉菜单的“包装标签模板”打开模板页（不问保存），新增一个模板（表头的
 * 模板名称、宽高、间隔、边距各有名字），点格子放上品名和单价，点品名打开属性页，填前缀、勾倍高倍宽后确定，预览上的文字带着前缀、
 * 放大显示（编辑留下了）；保存、使用后扫码打印，标签上是商品的品名和单价，没有占位符；接着打薯片原味、再打可乐，每张都是那一包的。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1024dp-h768dp-land-mdpi")
public class PackageLabelJobTest {
    /**
     * JUnit builds a fresh instance for each test method, so each test gets its own driver, and
     * tearDown closes whatever it opened.
     */
    private final StartDriver host = new StartDriver(false);
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * A new printer is made in setUp and closed in tearDown, so no bytes carry from one test to
     * the next; within a test, print() still skips text from earlier labels.
     */
    private LoopbackPrinter printer;
    /**
     * Holds the industry index from before the test, so that tearDown can restore whatever index
     * the sign-in leaves behind.
     */
    private int industry;

    @Before
    public void setUp() throws Exception {
        printer = new LoopbackPrinter();
        industry = AppSettings.industryIndex;
    }

    @After
    public void tearDown() throws Exception {
        host.closeAll();
        StartDriver.removePrinters();
        printer.close();
        AppSettings.industryIndex = industry;
    }

    @Test
    public void packageLabelOfTheScannedProductReachesTheLabelPrinter() throws Exception {
        // 标签打印机设置页存下的网口标签打印机地址
        SettingsStore.setLabelPrinterIp("127.0.0.1");
        // 收银员登录页的行业下拉框选“烘焙”：收银主页是带包装标签模式的销售页
        final MainActivity main = host.signInIndustry(server.getStore(), 6);

        // The test relies on menu item 26 switching sellMode to 10; after the idle, the assertion
        // shows the latest toast if the switch did not happen.
        main.handleMenuItem(26);
        host.idle(300);
        assertEquals("包装标签模式；最后的提示：" + StartDriver.latestToast(), 10, GlobalState.checkoutContext.sellMode);

        scan(main, "6900000000028");

        // 列表最后一行是打印张数：减少、张数、添加都在窗口里
        host.idle(100);
        // getChildAt only sees laid-out rows, so the last child counts as the print-count row only
        // if the added product and that row both fit on the 768dp-high screen.
        ListView rows = (ListView) main.findViewById(R.id.sale_ls);
        View printCount = rows.getChildAt(rows.getChildCount() - 1);
        StartDriver.assertOnScreen(printCount.findViewById(R.id.subtract_ib), printCount.findViewById(R.id.qty_tv),
                printCount.findViewById(R.id.add_ib));
        // print() returns only the text sent for this label, from the printer's length before the
        // tap onward.
        String text = print(main);
        // The default template's page size, as the TSPL SIZE command.
        assertTrue(text, text.contains("SIZE 70 mm,38 mm"));
        assertTrue(text, text.contains("演示便利店"));
        assertTrue(text, text.contains("可乐330ml"));
        // The default template sends the price as a quoted TSPL text argument formatted by
        // NumberUtil.formatPrice, so the match includes the quote marks.
        assertTrue(text, text.contains("\"" + NumberUtil.formatPrice(new BigDecimal("3.5")) + "\""));
        assertTrue(text, text.contains("BARCODE "));
        // After a label prints, the product must leave funProducts, or the next scan()'s wait for
        // size 1 would fail.
        assertEquals(0, GlobalState.checkoutContext.funProducts.size());
    }

    @Test
    public void textEditOfAPackageLabelTemplateIsKept() throws Exception {
        SettingsStore.setLabelPrinterIp("127.0.0.1");
        // 收银员登录页的行业下拉框选“生鲜”：包装标签模式的标题栏（MainWeightBar）带设置图标
        final MainActivity main = host.signInIndustry(server.getStore(), 7);
        main.handleMenuItem(26);
        host.idle(300);
        assertEquals("包装标签模式；最后的提示：" + StartDriver.latestToast(), 10, GlobalState.checkoutContext.sellMode);

        // 标题栏的设置图标上写着“设置”；它的下拉菜单：包装标签模板、打印机设置
        View setting = main.findViewById(R.id.setting_ib);
        // The title bar is taken as two levels above the icon, so the 设置 caption must lie inside
        // that subtree for StartDriver.text to find it.
        View bar = (View) setting.getParent().getParent();
        TextView settingWord = StartDriver.text(bar, "设置");
        assertTrue("标题栏上是：" + StartDriver.visibleText(bar), settingWord != null);
        StartDriver.assertOnScreen(setting, settingWord);
        StartDriver.tap(setting);
        host.idle(100);
        // The dropdown is read as the latest PopupWindow Robolectric recorded, so no other popup
        // may open between the tap and this read.
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView labelMode = (TextView) menu.findViewById(R.id.label_mode_tv);
        TextView printerSetting = (TextView) menu.findViewById(R.id.printer_setting_tv);
        StartDriver.assertOnScreen(labelMode, printerSetting);
        assertEquals("包装标签模板", labelMode.getText().toString());
        assertEquals("打印机设置", printerSetting.getText().toString());
        StartDriver.tap(labelMode);
        final PackagePrintLabelModeActivity templates = host.follow(PackagePrintLabelModeActivity.class, 10000);
        host.idle(300);

        // 打开时模板没改过，不问保存；新增一个模板，手指点参数格子里的“品名”“单价”（表头占一整行）放到预览上，再点预览上的品名
        assertTrue(host.dialog(WarningDialogFragment.class) == null);
        StartDriver.tap(templates.findViewById(R.id.add_btn));
        host.idle(300);
        // 表头的输入框各有名字（打开的模板里填着数，提示看不到）
        GridView pars = (GridView) templates.findViewById(R.id.hgd);
        // The header labels are looked up by their visible text, so each one must be shown as a
        // TextView and must not be just an empty field's hint.
        for (String label : new String[]{"模板名称", "宽度(mm)", "高度(mm)", "间隔(mm)", "边距(mm)"}) {
            TextView shown = StartDriver.text(pars, label);
            assertTrue("表头上是：" + StartDriver.visibleText(pars), shown != null);
            StartDriver.assertOnScreen(shown);
        }
        // 表头（模板名称、宽高、店名等）占满了格子区，参数在它下面：把格子往上推到参数那一行
        pars.setSelection(4);
        // host.idle lets the GridView lay out again after setSelection before its cells are looked
        // up by text.
        host.idle(100);
        host.touch(StartDriver.text(pars, "品名"));
        host.touch(StartDriver.text(pars, "单价"));
        View preview = templates.findViewById(R.id.mode_3_rl);
        // Placing a cell adds its placeholder text, such as #{单价}, to the preview; only the 品名
        // item is opened for editing.
        assertTrue("预览上是：" + StartDriver.visibleText(preview), StartDriver.text(preview, "#{单价}") != null);
        TextView name = StartDriver.text(preview, "#{品名}");
        StartDriver.tap(name);
        PopPackageLabelTextEditorActivity editor = host.follow(PopPackageLabelTextEditorActivity.class, 10000);
        View page = editor.getWindow().getDecorView();
        CheckBox doubleSize = (CheckBox) editor.findViewById(R.id.double_height_width_cb);
        TextView cancel = StartDriver.text(page, editor.getString(R.string.cancel));
        TextView ok = StartDriver.text(page, editor.getString(R.string.ok));
        StartDriver.assertOnScreen(StartDriver.text(page, "前缀"), editor.findViewById(R.id.prefix_et), StartDriver.text(page, "后缀"),
                editor.findViewById(R.id.suffix_et), doubleSize, cancel, ok);
        assertEquals("倍高倍宽", doubleSize.getText().toString());
        ((EditText) editor.findViewById(R.id.prefix_et)).setText("品名：");
        // The row around the box is tapped, not the box itself; the next assertion checks that the
        // tap reached the checkbox.
        StartDriver.tap((View) doubleSize.getParent());
        assertTrue(doubleSize.isChecked());
        StartDriver.tap(ok);
        // After OK the editor closes and the template page should be in front again; the preview
        // view found earlier is reused below.
        host.follow(PackagePrintLabelModeActivity.class, 10000);

        // 预览上的文字带着前缀，倍高倍宽放大显示
        TextView edited = StartDriver.text(preview, "品名：#{品名}");
        // The edited item is found by prefix plus placeholder, so a prefix that was lost would
        // fail here and not at print time.
        assertTrue("预览上是：" + StartDriver.visibleText(preview), edited != null);
        // getTextSize is in pixels; under the mdpi qualifier one pixel equals one dp, so 24 is the
        // enlarged size.
        assertEquals(24f, edited.getTextSize(), 0.01f);

        // 保存、使用、返回收银主页：扫码打印的标签上是商品的品名和单价，没有留下占位符
        StartDriver.tap(templates.findViewById(R.id.save_btn));
        // Save, use and return are tapped in that order, so the new template is stored and made
        // current before the sale page comes back.
        StartDriver.tap(templates.findViewById(R.id.use_btn));
        StartDriver.tap(templates.findViewById(R.id.return_tv));
        host.follow(MainActivity.class, 10000);
        scan(main, "6900000000028");
        host.idle(100);
        String text = print(main);
        // This template prints the unit price with Constants.currencySymbol in front, unlike the
        // quoted bare price of the default template.
        assertTrue(text, text.contains("可乐330ml") && text.contains(Constants.currencySymbol + NumberUtil.formatPrice(new BigDecimal("3.5"))));
        // Any leftover #{ means a placeholder went out unreplaced.
        assertTrue(text, !text.contains("#{"));

        // 下一包薯片原味的标签是它的品名和单价，再打一包可乐又是可乐的（模板还留着占位符）
        scan(main, "6900000000042");
        // A different product tests that substitution follows each scan and does not stick to the
        // first label's values.
        text = print(main);
        assertTrue(text, text.contains("薯片原味") && text.contains(Constants.currencySymbol + NumberUtil.formatPrice(new BigDecimal("6.5"))));
        scan(main, "6900000000028");
        text = print(main);
        // Returning to cola shows that printing crisps did not overwrite the template with crisps'
        // values.
        assertTrue(text, text.contains("可乐330ml") && text.contains(Constants.currencySymbol + NumberUtil.formatPrice(new BigDecimal("3.5"))));
    }

    @Test
    public void newTemplateSavedFromTheLeavePromptIsKept() throws Exception {
        SettingsStore.setLabelPrinterIp("127.0.0.1");
        final MainActivity main = host.signInIndustry(server.getStore(), 7);
        main.handleMenuItem(26);
        host.idle(300);
        PackagePrintLabelModeActivity templates = openTemplates(main);
        int count = ((ListView) templates.findViewById(R.id.mode_lv)).getAdapter().getCount();

        // 新增一个模板，不点保存就返回：提示“模板已经修改，请问保存吗？”，点保存
        StartDriver.tap(templates.findViewById(R.id.add_btn));
        // Returning right after the add, with no save, is what must raise the prompt.
        host.idle(300);
        StartDriver.tap(templates.findViewById(R.id.return_tv));
        assertTrue("保存提示", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        StartDriver.tap(host.dialog(WarningDialogFragment.class).getDialog().findViewById(R.id.ok_btn));
        host.follow(MainActivity.class, 10000);

        // 再打开模板页：新模板还在
        templates = openTemplates(main);
        // The OK button on the prompt must have stored exactly one new template.
        assertEquals(count + 1, ((ListView) templates.findViewById(R.id.mode_lv)).getAdapter().getCount());
    }

    /**
     * 按电子秤条码格式 layout 给 kilograms 千克车厘子（2000003，68.00 一千克）生成包装标签上的电子秤条码。
     */
    private static String cherriesScaleBarcode(String layout, String kilograms) {
        // AppSettings.scaleBaudRate is used here as the scale barcode layout; it is set for the
        // call and restored in finally, so a failing assertion cannot leak the layout into other
        // tests.
        String savedLayout = AppSettings.scaleBaudRate;
        AppSettings.scaleBaudRate = layout;
        try {
            SdkProduct cherries = new SdkProduct(2000003L);
            cherries.setName("车厘子");
            cherries.setBarcode("2000003");
            cherries.setSellPrice(new BigDecimal("68.00"));
            PackageLabelText code = new PackageLabelText();
            code.setEnable(true);
            code.setParameter("#{电子秤条码}");
            PackageLabelMode mode = new PackageLabelMode();
            mode.setPackageLabelTexts(new ArrayList<PackageLabelText>());
            mode.getPackageLabelTexts().add(code);

            // The constructor's result is discarded and code.getParameter() is read after it, so
            // the test depends on the constructor rewriting the placeholder inside the given
            // PackageLabelText.
            new PackageLabelProtocol(mode, new Product(cherries, new BigDecimal(kilograms)));
            return code.getParameter();
        } finally {
            AppSettings.scaleBaudRate = savedLayout;
        }
    }

    /**
     * The 18 digits follow the layout: FF=20, WWWWW=00003, NNNNN=09999 (9.999 kg as grams),
     * EEEEE=67993 (9.999 × 68.00 = 679.932, cut to 679.93 in cents), then C=3.
     */
    @Test
    public void scaleBarcodeOnAPackageLabelEndsInItsCheckDigit() throws Exception {
        // 电子秤条码格式 FFWWWWWNNNNNEEEEEC：车厘子 2000003，9.999 千克，68.00 一千克共 679.93
        // 加权和 157，校验码是补到 10 的倍数的 3
        assertEquals("BR###200000309999679933###", cherriesScaleBarcode("FFWWWWWNNNNNEEEEEC", "9.999"));
    }

    /**
     * FF=20, WWWWW=00003 and EEEEE=09969, since 1.466 × 68.00 = 99.688 and shows as 99.69, so the
     * amount rounds up at the third decimal; C=6.
     */
    @Test
    public void thirteenDigitScaleBarcodeOnAPackageLabelIsAValidEan13() throws Exception {
        // 电子秤条码格式 FFWWWWWEEEEEC：车厘子 2000003，1.466 千克共 99.69
        // EAN-13 从左起第 2、4…12 位乘 3：加权和 74，校验码 6
        assertEquals("BR###2000003099696###", cherriesScaleBarcode("FFWWWWWEEEEEC", "1.466"));
    }

    /** 标题栏的设置图标 → 下拉菜单“包装标签模板”：打开模板页 */
    private PackagePrintLabelModeActivity openTemplates(MainActivity main) throws Exception {
        // The same menu path as the text-edit test, used twice by the leave-prompt test.
        StartDriver.tap(main.findViewById(R.id.setting_ib));
        host.idle(100);
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StartDriver.tap(menu.findViewById(R.id.label_mode_tv));
        PackagePrintLabelModeActivity templates = host.follow(PackagePrintLabelModeActivity.class, 10000);
        host.idle(300);
        return templates;
    }

    /** 扫码枪：条码逐键送到收银主页（4:3 的屏上没有会员侧栏接键），停顿后按条码找商品 */
    private void scan(MainActivity main, String barcode) throws Exception {
        // KEYCODE_0 to KEYCODE_9 are consecutive, so '6' maps to KEYCODE_6; a barcode that is not
        // all digits would send the wrong key codes.
        for (char c : barcode.toCharArray()) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + c - '0'));
        }
        // Waiting for size exactly 1 means the package list must be empty before each scan.
        assertTrue("扫到的商品进了包装列表；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> GlobalState.checkoutContext.funProducts.size() == 1, 10000));
    }

    /** 点“打印”，等这张标签打完，返回标签打印机为它收到的指令 */
    private String print(MainActivity main) throws Exception {
        // Recording the length first lets indexOf skip the PRINT 1,1 left by earlier labels in the
        // same test, and lets the substring return only this label.
        final int before = printer.text().length();
        StartDriver.tap(main.findViewById(R.id.package_print_bottom_ll));
        assertTrue("标签打完；打印机收到：" + printer.text() + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> printer.text().indexOf("PRINT 1,1", before) >= 0, 30000));
        return printer.text().substring(before);
    }
}
