/*
 * Robolectric tests drive label printing from the main page's menu against a LoopbackPrinter,
 * whose received text is what the first test checks. One test runs single-item search, the picker,
 * a per-row count, the printing page and start, then reads the printed data. The other picks a
 * stock-flow record by date range and then runs the batch list by category, with a count change,
 * an untick and a brand filter. Both tests grant device permissions and store the label printer
 * address before signing in. A new printer is made before each test and closed once the driver's
 * pages and registered printers are gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.stub.device.LoopbackPrinter;
import cn.valririo.www.config.Constants;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.activity.main.ProductSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * 标签打印：收银主页菜单“标签打印”（case 17，需已设网口标签打印机）打开 LabelPrintMenuActivity，“单品打印”按名称搜“ml”，
 * 搜到的两件商品列在盖上来的选择页里（content_ll），选可乐，行内数量键盘输入 2，打印后到 LabelPrintingActivity 点开始；两张价签（TSPL）逐张送到回环上的标签打印机替身，
 * 内容有商品名和价格（按同步下来的默认商品标签模板），页面显示打印完成。
 * 批量打印：选“全部分类”后下一步，商品一行一条线（勾、品名、分类、张数），点张数用键盘改成 3，点一行勾去掉；
 * 筛选打开品牌对话框，勾上演示店的品牌后确定，页面上出现按这个品牌筛选的一条，列表只剩这个品牌的两件商品。
 * 入库打印：定下起止日期，列出演示二店调来的入库单，点它打勾，下一步列出单子的两件商品。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class LabelPrintMenuJobTest {
    private final StartDriver host = new StartDriver(false);
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Recreated before each test and closed after it; its text() is the label data it has
     * received, and it is used in checks and failure messages.
     */
    private LoopbackPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = new LoopbackPrinter();
    }

    @After
    public void tearDown() throws Exception {
        // Pages close first and registered printers are removed next, so the printer is closed
        // only once the pages that print to it are gone.
        host.closeAll();
        StartDriver.removePrinters();
        printer.close();
    }

    @Test
    public void productLabelsReachTheLabelPrinter() throws Exception {
        StartDriver.grantDevicePermissions();
        // 标签打印机设置页存下的网口标签打印机地址
        SettingsStore.setLabelPrinterIp("127.0.0.1");
        // The shop is signed in first and its result is handed to the cashier sign-in, whose
        // return is cast to MainActivity.
        MainActivity main = (MainActivity) host.signInCashier(host.signInShop(server.getStore()), "1001", "1001", "100");

        // Item 17 opens the label print menu; it depends on the printer address stored just above.
        main.handleMenuItem(17);
        LabelPrintMenuActivity menu = host.follow(LabelPrintMenuActivity.class, 10000);
        StartDriver.assertOnScreen(menu.findViewById(R.id.item_ll), menu.findViewById(R.id.batch_ll),
                menu.findViewById(R.id.flow_ll), menu.findViewById(R.id.new_date_ll), menu.findViewById(R.id.set_tv),
                menu.findViewById(R.id.back_iv));
        // The back arrow's label is read from its parent, where the icon and its text sit
        // together.
        assertEquals("返回", StartDriver.visibleText((View) menu.findViewById(R.id.back_iv).getParent()));
        // 设置模板：模板列表的对话框打开，取消关上
        StartDriver.tap(menu.findViewById(R.id.set_tv));
        host.idle(300);
        LabelTemplateSelectDialog templates = host.dialog(LabelTemplateSelectDialog.class);
        assertNotNull("模板对话框打开", templates);
        View closeTemplates = templates.getDialog().findViewById(R.id.close_iv);
        StartDriver.assertOnScreen(templates.getDialog().findViewById(R.id.template_ls), templates.getDialog().findViewById(R.id.ok_btn),
                closeTemplates);
        assertEquals("关闭", StartDriver.visibleText((View) closeTemplates.getParent()));
        // Cancel closes the template dialog, and the idle lets it go away before the next tap.
        StartDriver.tap(templates.getDialog().findViewById(R.id.cancel_btn));
        host.idle(300);
        StartDriver.tap(menu.findViewById(R.id.item_ll));
        final LabelPrintItemSearchActivity search = host.follow(LabelPrintItemSearchActivity.class, 10000);
        StartDriver.assertOnScreen(search.findViewById(R.id.back_iv), search.findViewById(R.id.camera_fl),
                search.findViewById(R.id.keyword_et), search.findViewById(R.id.print_btn));

        EditText keyword = (EditText) search.findViewById(R.id.keyword_et);
        keyword.requestFocus();
        keyword.setText("ml");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Two matches open the picker over the search page in content_ll instead of adding a
        // product directly.
        assertTrue("搜到两件，选择页打开", host.await(() ->
                search.getSupportFragmentManager().findFragmentById(R.id.content_ll) instanceof ProductSelectFragment, 10000));
        host.idle(300);
        ListView found = (ListView) search.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView()
                .findViewById(R.id.product_list);
        // The cola's position is found by name rather than assumed from the order of the matches;
        // the loop has no break, so if several rows matched, the last one would be used.
        int cola = -1;
        for (int i = 0; i < found.getCount(); i++) {
            if ("可乐330ml".equals(((SdkProduct) found.getItemAtPosition(i)).getName())) {
                cola = i;
            }
        }
        // A null view is passed because only the position and id are needed to pick the item.
        found.performItemClick(null, cola, cola);
        final RecyclerView products = (RecyclerView) search.findViewById(R.id.product_rv);
        // Both the adapter count and the laid-out rows must be 1, so that the row read next
        // exists.
        assertTrue("扫到的商品进了列表；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> products.getAdapter().getItemCount() == 1 && products.getChildCount() == 1, 10000));

        // 行内数量：键盘输入 2 并确定，行里显示 2
        TextView qty = (TextView) products.getChildAt(0).findViewById(R.id.num_tv);
        StartDriver.assertOnScreen(products.getChildAt(0).findViewById(R.id.num_fl), qty);
        // Tapping the count cell opens a keyboard in a PopupWindow, which is looked up through the
        // Robolectric shadow application after an idle.
        StartDriver.tap(products.getChildAt(0).findViewById(R.id.num_fl));
        host.idle(100);
        PopupWindow keyboard = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StartDriver.assertOnScreen(keyboard.getContentView().findViewById(R.id.num_2),
                keyboard.getContentView().findViewById(R.id.num_ok));
        StartDriver.tap(keyboard.getContentView().findViewById(R.id.num_2));
        StartDriver.tap(keyboard.getContentView().findViewById(R.id.num_ok));
        host.idle(100);
        // The row's count becomes 2, which is the number of labels expected from the printer
        // below.
        assertEquals("2", qty.getText().toString());
        StartDriver.tap(search.findViewById(R.id.print_btn));
        final LabelPrintingActivity printing = host.follow(LabelPrintingActivity.class, 10000);
        View back = printing.findViewCached(R.id.back_iv);
        StartDriver.assertOnScreen(back, printing.findViewCached(R.id.start_btn));
        assertEquals("返回", StartDriver.visibleText((View) back.getParent()));
        // 设置模板一行写着它的字，点它打开模板对话框，取消关上
        TextView setTemplate = (TextView) printing.findViewCached(R.id.set_tv);
        StartDriver.assertOnScreen(setTemplate);
        // The row's text must be exactly the set_template string.
        assertEquals(printing.getString(R.string.set_template), setTemplate.getText().toString());
        StartDriver.tap(setTemplate);
        host.idle(300);
        templates = host.dialog(LabelTemplateSelectDialog.class);
        assertNotNull("模板对话框打开", templates);
        StartDriver.tap(templates.getDialog().findViewById(R.id.cancel_btn));
        host.idle(300);

        // 页面自己的按钮（商品行的布局里也有同 id 的视图，按页面缓存的视图点）
        StartDriver.tap(printing.findViewCached(R.id.start_btn));
        // complete_btn turning visible marks the end of printing; the wait allows 30 s for both
        // labels to go out.
        assertTrue("打印完成；打印机收到：" + printer.text(),
                host.await(() -> printing.findViewCached(R.id.complete_btn).getVisibility() == View.VISIBLE, 30000));
        String text = printer.text();
        // Splitting with limit -1 keeps trailing empty parts, so the number of PRINT 1,1 commands
        // is the number of parts minus one: two labels give three parts, and 3 − 1 = 2, even when
        // the text ends with the command.
        assertEquals(text, 2, text.split("PRINT 1,1", -1).length - 1);
        assertTrue(text, text.contains("可乐330ml"));
        // The price is formatted the way the app formats money, the currency symbol followed by
        // NumberUtil.formatMoney of 3.5, so the check follows the configured symbol.
        assertTrue(text, text.contains(Constants.currencySymbol + NumberUtil.formatMoney(new BigDecimal("3.5"))));
        // The barcode is expected as a quoted string inside the label data.
        assertTrue(text, text.contains("\"6900000000028\""));
    }

    @Test
    public void batchListTakesALabelCountAndABrandFilter() throws Exception {
        StartDriver.grantDevicePermissions();
        SettingsStore.setLabelPrinterIp("127.0.0.1");
        MainActivity main = (MainActivity) host.signInCashier(host.signInShop(server.getStore()), "1001", "1001", "100");
        main.handleMenuItem(17);
        LabelPrintMenuActivity menu = host.follow(LabelPrintMenuActivity.class, 10000);
        // 入库打印：选调货单的页面有标题、开始和结束日期、取消和下一步；关闭回到菜单
        StartDriver.tap(menu.findViewById(R.id.flow_ll));
        PopStockFlowListSelectActivity flows = host.follow(PopStockFlowListSelectActivity.class, 10000);
        StartDriver.assertOnScreen(flows.findViewById(R.id.title_tv), flows.findViewById(R.id.start_date_ll),
                flows.findViewById(R.id.end_date_ll), flows.findViewById(R.id.cancel_btn), flows.findViewById(R.id.ok_btn));
        // The start-date cell must contain the start_date label; the page's visible text is the
        // failure message.
        assertNotNull(StartDriver.visibleText(flows), StartDriver.text(flows.findViewById(R.id.start_date_ll), flows.getString(R.string.start_date)));
        // 起止日期定下后列出这段时间的调货单：演示二店调来的一张入库单（橙汁 6、巧克力 10），点它打勾
        pickDate(R.id.start_date_ll, 2026, 11, 1);
        pickDate(R.id.end_date_ll, 2026, 11, 31);
        final RecyclerView flowRv = (RecyclerView) flows.findViewById(R.id.flow_rv);
        // The wait requires a row that has its tick image, since that row is checked straight
        // after.
        assertTrue("调货单列出；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> flowRv.getChildCount() > 0 && flowRv.getChildAt(0).findViewById(R.id.order_iv) != null, 10000));
        View flowRow = flowRv.getChildAt(0);
        ImageView chosen = (ImageView) flowRow.findViewById(R.id.order_iv);
        StartDriver.assertOnScreen(chosen, flowRow.findViewById(R.id.title_tv), flowRow.findViewById(R.id.desc_tv));
        assertEquals("(入库) 来自演示二店的调货", ((TextView) flowRow.findViewById(R.id.title_tv)).getText().toString());
        String desc = ((TextView) flowRow.findViewById(R.id.desc_tv)).getText().toString();
        // 16 pieces of 2 kinds is the orange juice 6 plus the chocolate 10.
        assertTrue(desc, desc.startsWith("2026-12-01 10:00:00") && desc.contains("共2种商品，16件"));
        // The tick's drawable state is saved before the tap and compared by identity after it; the
        // row is fetched again from the list in case it was rebound.
        Drawable.ConstantState unchosen = chosen.getDrawable().getCurrent().getConstantState();
        StartDriver.tap(flowRow);
        host.idle(100);
        assertNotSame(unchosen, ((ImageView) flowRv.getChildAt(0).findViewById(R.id.order_iv)).getDrawable().getCurrent()
                .getConstantState());
        // 下一步：商品页列出这张单子的两件商品；返回回到菜单
        StartDriver.tap(flows.findViewById(R.id.ok_btn));
        LabelPrintProductSelectActivity flowProducts = host.follow(LabelPrintProductSelectActivity.class, 10000);
        final RecyclerView flowProductRv = (RecyclerView) flowProducts.findViewById(R.id.product_rv);
        // Exactly the record's two products, each then found by name.
        assertTrue("单子的商品列出", host.await(() -> flowProductRv.getChildCount() == 2, 10000));
        assertNotNull(StartDriver.item(flowProductRv, "橙汁1L"));
        assertNotNull(StartDriver.item(flowProductRv, "巧克力"));
        // Back returns to the menu, whose saved reference is used to tap the batch entry next.
        StartDriver.tap(flowProducts.findViewById(R.id.back_iv));
        host.follow(LabelPrintMenuActivity.class, 10000);
        StartDriver.tap(menu.findViewById(R.id.batch_ll));
        final PopCategoryMultiSelectActivity categories = host.follow(PopCategoryMultiSelectActivity.class, 10000);
        final RecyclerView ctg = (RecyclerView) categories.findViewById(R.id.ctg_rv);
        assertTrue("分类列出", host.await(() -> ctg.getAdapter() != null && ctg.getChildCount() > 0, 10000));
        // 第一行是全部分类
        StartDriver.tap(ctg.getChildAt(0));
        // With all categories chosen, ok opens the product list for the batch.
        StartDriver.tap(categories.findViewById(R.id.ok_btn));
        final LabelPrintProductSelectActivity list = host.follow(LabelPrintProductSelectActivity.class, 10000);
        final RecyclerView products = (RecyclerView) list.findViewById(R.id.product_rv);
        assertTrue("商品列出；最后的提示：" + StartDriver.latestToast(), host.await(() -> products.getChildCount() > 0, 10000));
        // The idle lets the rows finish layout before their sizes are read.
        host.idle(300);

        // 一行一条线：勾、品名、分类、张数都在窗口里，行高不过两行字
        View row = products.getChildAt(0);
        ImageView tick = (ImageView) row.findViewById(R.id.select_iv);
        TextView count = (TextView) row.findViewById(R.id.num_tv);
        StartDriver.assertOnScreen(tick, row.findViewById(R.id.name_tv), row.findViewById(R.id.category_tv),
                row.findViewById(R.id.num_fl), count);
        // The height is in pixels, equal to dp at mdpi.
        assertTrue("行高 " + row.getHeight(), row.getHeight() <= 64);
        // 点张数：键盘输入 3 并确定，这一行显示 3
        StartDriver.tap(row.findViewById(R.id.num_fl));
        host.idle(100);
        // This is the same popup keyboard as in the single-item test; 3 then OK sets this row's
        // count to 3.
        View keyboard = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StartDriver.tap(keyboard.findViewById(R.id.num_3));
        StartDriver.tap(keyboard.findViewById(R.id.num_ok));
        host.idle(100);
        assertEquals("3", count.getText().toString());
        // 载入的商品都选中（打勾）；点这一行，勾去掉
        Drawable.ConstantState ticked = tick.getDrawable().getCurrent().getConstantState();
        StartDriver.tap(row);
        host.idle(100);
        // The row is looked up again through products, because a tap may rebind the row view.
        assertNotSame(ticked, ((ImageView) products.getChildAt(0).findViewById(R.id.select_iv)).getDrawable().getCurrent().getConstantState());

        // 筛选：品牌对话框里的品牌一行、取消、确定；点品牌勾上，确定后按这个品牌筛选
        StartDriver.tap(list.findViewById(R.id.screening_tv));
        host.idle(300);
        ProductBrandSelectDialog brands = host.dialog(ProductBrandSelectDialog.class);
        assertNotNull("品牌对话框打开；最后的提示：" + StartDriver.latestToast(), brands);
        ListView brandLs = (ListView) brands.getDialog().findViewById(R.id.brand_ls);
        // Only the first brand row is used, and its name must be the demo brand.
        View brandRow = brandLs.getChildAt(0);
        ImageView brandTick = (ImageView) brandRow.findViewById(R.id.select_iv);
        StartDriver.assertOnScreen(brandRow, brandTick, brands.getDialog().findViewById(R.id.cancel_btn),
                brands.getDialog().findViewById(R.id.ok_btn), brands.getDialog().findViewById(R.id.close_iv));
        assertEquals("演示品牌", ((TextView) brandRow.findViewById(R.id.name_tv)).getText().toString());
        Drawable.ConstantState unticked = brandTick.getDrawable().getCurrent().getConstantState();
        // The click goes through the ListView, so the dialog's own item handling ticks the row, as
        // a touch would.
        brandLs.performItemClick(brandRow, 0, 0);
        host.idle(100);
        assertNotSame(unticked, ((ImageView) brandLs.getChildAt(0).findViewById(R.id.select_iv)).getDrawable().getCurrent()
                .getConstantState());
        StartDriver.tap(brands.getDialog().findViewById(R.id.ok_btn));
        host.idle(300);
        View filter = list.findViewById(R.id.screening_ll);
        StartDriver.assertOnScreen(filter);
        // After ok, the filter bar shows the chosen brand's name; the bar's visible text is the
        // message if it does not.
        assertNotNull(StartDriver.visibleText(filter), StartDriver.text(filter, "演示品牌"));
        // 列表只剩这个品牌的两件商品
        assertTrue("按品牌列出；页面上是：" + StartDriver.visibleText(products), host.await(() -> products.getAdapter().getItemCount() == 2
                && StartDriver.item(products, "橙汁1L") != null && StartDriver.item(products, "薯片原味") != null, 10000));
    }

    /**
     * 点日期一栏，在日期对话框里转到那一天（月份从 0 起），确定。
     */
    private void pickDate(int dateId, int year, int month, int day) throws Exception {
        // host.current() is the activity in front, so the date cell is found on whichever page
        // asked for a date.
        StartDriver.tap(host.current().findViewById(dateId));
        host.idle(300);
        SelectDateDialog dialog = host.dialog(SelectDateDialog.class);
        assertNotNull("日期对话框打开", dialog);
        ((DatePicker) dialog.getDialog().findViewById(R.id.date_picker)).updateDate(year, month, day);
        StartDriver.tap(dialog.getDialog().findViewById(R.id.ok_btn));
        host.idle(300);
    }
}
