/*
 * Job tests for the quick-cash flow, driven through StartDriver against the server from
 * OwnServerRule. The first test runs on the class's 1280x800 landscape screen: it opens and closes
 * the no-barcode price panel, then opens the quick-cash panel inside MainActivity. It adds
 * chocolate through QuickCashSearchActivity, checks edit mode, taps the chocolate tile and pays
 * cash. The second test does the same add on a 1024x768 screen, where the button opens
 * QuickCashProductActivity instead. Both tests end by counting exactly one stored ticket with
 * totalAmount 9.90, and the quick-cash product table is emptied after each test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.NoBarcodeProductDao;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopNoCodeProduct;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * 无码商品：收银主页点“无码商品”盖上按价格加一件的面板（这里关上它）。
 * 快速收银：收银主页点“快速收银”打开快速收银面板，点“添加”搜索巧克力选中后返回，面板里列出它；点它进购物车，现金结账。
 * 窄屏（4:3）上收银主页的“快速收银”打开单独的快速收银页（QuickCashProductActivity），在那里选的巧克力同样进购物车。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class QuickCashJobTest {
    /**
     * The store from this rule is passed to signInShopManager, so the rule must be running before
     * each test body starts.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Opens pages, taps and waits; closeAll in closePages tears down whatever pages it opened
     * during the test.
     */
    private final StartDriver host = new StartDriver(false);

    /**
     * Runs after every test, including failed ones, so a test that stops halfway still leaves no
     * open pages and no quick-cash products behind.
     */
    @After
    public void closePages() {
        host.closeAll();
        // 同一 JVM 里的测试共用本机库文件，账户首次下载只清它列出的表：本测试加进快速收银的商品不留给下一个测试
        NoBarcodeProductDao.getInstance().replaceAll(new ArrayList<>());
    }

    @Test
    public void productAddedToQuickCashIsSold() throws Exception {
        // Signs in and returns the checkout main page; the idle gives loading and layout time to
        // settle before the first tap.
        MainActivity main = host.signInShopManager(server.getStore());
        host.idle(700);
        // 无码商品（按价格加一件）：盖上来的面板里价格、数字键盘的确定和带字的关闭在窗口里；先关上它
        StartDriver.tap(main.findViewById(R.id.no_code_ib));
        // Looks up the panel's ids in the PopNoCodeProduct fragment's own view rather than in
        // main.
        View noCode = host.shown(main, PopNoCodeProduct.class).getView();
        View close = noCode.findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(noCode.findViewById(R.id.price_tv), noCode.findViewById(R.id.num_ok), close);
        // The label is checked on the close button's parent, which must show exactly 关闭 and
        // nothing more.
        assertEquals("关闭", StartDriver.visibleText((View) close.getParent()));
        StartDriver.tap(close);
        host.idle(300);
        // no_barcode_ib, not no_code_ib, opens the quick-cash panel; at 1280/800 = 1.6 it opens
        // inside MainActivity as quick_cash_fl.
        StartDriver.tap(main.findViewById(R.id.no_barcode_ib));
        host.idle(300);
        // 面板上一行：编辑、排序、关闭，都有字
        View panel = main.findViewById(R.id.quick_cash_fl);
        StartDriver.assertOnScreen(panel.findViewById(R.id.edit_iv), panel.findViewById(R.id.sort_iv), panel.findViewById(R.id.close_ll));
        assertEquals("编辑 | 排序 | 关闭", StartDriver.visibleText(panel.findViewById(R.id.title_ll)));
        // add_first_tv is expected on screen, so the list must start empty; closePages empties it
        // after each test.
        StartDriver.assertOnScreen(main.findViewById(R.id.add_first_tv));
        StartDriver.tap(main.findViewById(R.id.add_first_tv));
        // follow waits up to 20 s for the search page to become the current activity and returns
        // it.
        QuickCashSearchActivity search = host.follow(QuickCashSearchActivity.class, 20000);
        StartDriver.type(search, R.id.keyword_et, "巧克力");
        host.idle(300);
        ListView found = (ListView) search.findViewById(R.id.listview);
        StartDriver.assertOnScreen(found.getChildAt(0));
        // Selects the first result row, passing position 0 and id 0 directly.
        found.performItemClick(found.getChildAt(0), 0, 0);
        // 关闭（带着选中的商品返回）在窗口里，有字
        StartDriver.assertOnScreen(search.findViewById(R.id.keyword_et), search.findViewById(R.id.close_ll));
        assertTrue(StartDriver.visibleText(search.findViewById(R.id.close_ll)).contains("关闭"));
        StartDriver.tap(search.findViewById(R.id.close_ll));
        // Waits for MainActivity again; the main and panel references from before the search are
        // still used below.
        host.follow(MainActivity.class, 20000);

        final RecyclerView products = (RecyclerView) main.findViewById(R.id.product_rv);
        // await polls up to 10 s, and on failure the message carries the whole page text.
        assertTrue("快速收银面板列出巧克力；页面上是：" + StartDriver.visibleText(main),
                host.await(() -> StartDriver.visibleText(products).contains("巧克力"), 10000));
        // 编辑：巧克力那格的删除（有字）和最后一格添加商品；返回
        StartDriver.tap(panel.findViewById(R.id.edit_iv));
        host.idle(300);
        // Child 0 is the chocolate tile, so its del_iv must show, along with the 添加商品 tile.
        StartDriver.assertOnScreen(products.getChildAt(0).findViewById(R.id.del_iv), StartDriver.text(products, "添加商品"));
        assertNotNull(StartDriver.text(products.getChildAt(0), "删除"));
        StartDriver.tap(panel.findViewById(R.id.return_ll));
        host.idle(300);
        // Clears the fast-click guard so the tile tap right after the return tap is not dropped as
        // a repeated click.
        KeyboardUtil.resetFastClick();
        StartDriver.tap(products.getChildAt(0));
        host.idle(700);
        host.payCash(main);
        // One ticket at 9.90 shows the tile sold a single chocolate at its price; a second sale at
        // that amount would make the count 2.
        assertEquals(1, EncryptedDbHelper.countRows("ticket", "totalAmount=?", new String[]{"9.90"}));
    }

    /**
     * Overrides the class qualifier: 1024/768 ≈ 1.33, while the class default 1280/800 = 1.6.
     */
    @Test
    @Config(qualifiers = "zh-rCN-w1024dp-h768dp-land-mdpi")
    public void narrowScreenQuickCashPageAddsTheProductToTheCart() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        host.idle(700);
        // 宽高比不到 1.59：不在主页里开面板，打开快速收银页，面板铺满它
        StartDriver.assertOnScreen(main.findViewById(R.id.no_barcode_ib));
        StartDriver.tap(main.findViewById(R.id.no_barcode_ib));
        QuickCashProductActivity page = host.follow(QuickCashProductActivity.class, 20000);
        host.idle(300);
        // On this page the panel is quick_cash_rl, not quick_cash_fl as in MainActivity;
        // product_rv is looked up inside it later.
        View panel = page.findViewById(R.id.quick_cash_rl);
        StartDriver.assertOnScreen(panel.findViewById(R.id.title_ll), panel.findViewById(R.id.close_ll), panel.findViewById(R.id.add_first_tv));
        assertEquals("编辑 | 排序 | 关闭", StartDriver.visibleText(panel.findViewById(R.id.title_ll)));
        StartDriver.tap(panel.findViewById(R.id.add_first_tv));
        QuickCashSearchActivity search = host.follow(QuickCashSearchActivity.class, 20000);
        StartDriver.type(search, R.id.keyword_et, "巧克力");
        host.idle(300);
        ListView found = (ListView) search.findViewById(R.id.listview);
        found.performItemClick(found.getChildAt(0), 0, 0);
        StartDriver.tap(search.findViewById(R.id.close_ll));
        // Closing the search returns to QuickCashProductActivity here, not to MainActivity as in
        // the wide-screen test.
        host.follow(QuickCashProductActivity.class, 20000);
        final RecyclerView products = (RecyclerView) panel.findViewById(R.id.product_rv);
        assertTrue("快速收银页列出巧克力；页面上是：" + StartDriver.visibleText(page),
                host.await(() -> StartDriver.visibleText(products).contains("巧克力"), 10000));
        // 点它：一件巧克力进购物车，回到收银主页
        KeyboardUtil.resetFastClick();
        StartDriver.tap(products.getChildAt(0));
        host.follow(MainActivity.class, 20000);
        // Reads the cart from the shared checkout state; it must be non-empty before payCash runs.
        assertTrue("巧克力进了购物车", host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 10000));
        host.payCash(main);
        assertEquals(1, EncryptedDbHelper.countRows("ticket", "totalAmount=?", new String[]{"9.90"}));
    }
}
