/*
 * Drives the cashier home page end to end under Robolectric at a fixed Chinese landscape screen.
 * It starts the stub server and signs in with the demo store and its first cashier. It then puts
 * products into the cart in two ways. In the first test the product barcodes are scanned. In the
 * second test the bakery industry is picked and the product name is typed on the search page.
 * Expected names and prices are read from the same DemoStore rows that feed the sign-in, so the
 * asserts follow the demo data rather than fixed values. Cart state is checked through the static
 * GlobalState.checkoutContext, and on-screen layout through StartDriver helpers.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.AccountLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.IndustrySelectorActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 收银主页卖货：扫码枪把条码打进搜索框再回车，本地商品表里的商品进购物车，带上售价，合计随之更新；
 * 烘焙店的点选主页上点“搜索”，在搜索页输入商品名，搜到的唯一商品进购物车。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class MainActivitySellTest {
    /**
     * A new DemoStore is loaded for each test instance. product() looks up its SyncProduct rows,
     * and the manager's credentials come from its SyncCashier rows.
     */
    private final DemoStore shop = DemoStore.loadDefault();
    private final StartDriver host = new StartDriver(false);
    /**
     * Captured when the test instance is built, so before the test body runs. The industry picked
     * during sign-in lives in a static field, so it must be put back afterwards.
     */
    private final int previousIndustry = AppSettings.industryIndex;

    @After
    public void closePages() {
        // Pages are closed first, and only then is the static industry restored to the value
        // captured at construction.
        host.closeAll();
        // 行业随静态设置留下，不带给后面的测试
        AppSettings.industryIndex = previousIndustry;
    }

    /**
     * Matches the product name exactly against each demo row and returns the first hit. A missing
     * name fails the test with that name in the message, not with a null further on.
     */
    private Map<String, Object> product(String name) {
        for (Map<String, Object> row : shop.getRows("SyncProduct")) {
            if (name.equals(row.get("name"))) {
                return row;
            }
        }
        throw new AssertionError("演示店没有 " + name);
    }

    @Test
    public void scannedProductsLandInTheCartWithPriceAndTotal() throws Exception {
        StartDriver.startServer();
        StartDriver.grantDevicePermissions();
        // The first SyncCashier row is taken as the cashier. Its job number and password go in as
        // strings, together with the fixed fourth argument "100".
        Map<String, Object> manager = shop.getRows("SyncCashier").get(0);
        final MainActivity main = (MainActivity) host.signInCashier(host.signInShop(shop),
                String.valueOf(manager.get("jobNumber")), String.valueOf(manager.get("password")), "100");

        Map<String, Object> cola = product("可乐330ml");
        Map<String, Object> water = product("矿泉水550ml");
        host.scan(main, String.valueOf(cola.get("barcode")));
        host.scan(main, String.valueOf(water.get("barcode")));

        // Prices are turned into BigDecimal through their string form so that no binary rounding
        // creeps in. Totals are compared with compareTo, because a price such as 8.8 and a total
        // of 8.80 differ in scale and would fail equals.
        final BigDecimal expected = new BigDecimal(String.valueOf(cola.get("sellPrice")))
                .add(new BigDecimal(String.valueOf(water.get("sellPrice"))));
        assertTrue("两件商品进了购物车，合计 " + expected + "；页面上是：" + StartDriver.visibleText(main)
                        + "；最后的提示：" + StartDriver.latestToast(),
                host.await(new StartDriver.Condition() {
                    @Override
                    public boolean holds() {
                        // The amount can still be null before the cart has been calculated once,
                        // so the poll checks for null before comparing. Both the line count and
                        // the total must hold at the same time, or the await keeps polling for up
                        // to 30 seconds.
                        BigDecimal amount = GlobalState.checkoutContext.sellingData.amount;
                        return GlobalState.checkoutContext.sellingData.resultPlus.size() == 2
                                && amount != null && amount.compareTo(expected) == 0;
                    }
                }, 30000));

        // 购物车、合计、搜索框、会员入口、菜单、清空、挂单和结账都在窗口里
        host.idle(300);
        StartDriver.assertOnScreen(main.findViewById(R.id.keyword_et), main.findViewById(R.id.sale_ls),
                main.findViewById(R.id.amount_tv), main.findViewById(R.id.customer_rl), main.findViewById(R.id.menu_ll),
                main.findViewById(R.id.clear_btn), main.findViewById(R.id.hang_btn), main.findViewById(R.id.checkout_ll));
        // 购物车第一行的序号、名称、数量在各自的列名下面，删除键在窗口里
        android.widget.ListView sale = (android.widget.ListView) main.findViewById(R.id.sale_ls);
        // The column headers are taken as the first child of the cart list's parent. Row 0 is the
        // first visible cart line, which is the cola.
        View heads = ((android.view.ViewGroup) sale.getParent()).getChildAt(0);
        View row = sale.getChildAt(0);
        StartDriver.assertOnScreen(row.findViewById(R.id.no_tv), row.findViewById(R.id.plu_name_tv),
                row.findViewById(R.id.amount_price_tv), row.findViewById(R.id.del_ib));
        // Each pair checks that the value in row 0 sits horizontally under its column header. The
        // header with id barcode_tv is the one for the sequence number.
        under(heads.findViewById(R.id.barcode_tv), row.findViewById(R.id.no_tv));
        under(heads.findViewById(R.id.name_tv), row.findViewById(R.id.plu_name_tv));
        under(heads.findViewById(R.id.info_qty_tv), row.findViewById(R.id.amount_price_tv));
        List<Product> lines = GlobalState.checkoutContext.sellingData.resultPlus;
        assertEquals(cola.get("name"), lines.get(0).getSdkProduct().getName());
        assertEquals(0, new BigDecimal(String.valueOf(cola.get("sellPrice"))).compareTo(lines.get(0).getSdkProduct().getSellPrice()));
        assertEquals(0, BigDecimal.ONE.compareTo(lines.get(0).getQty()));
        assertEquals(water.get("name"), lines.get(1).getSdkProduct().getName());

        // 橙汁 8.80 参加演示店的促销“饮料九折”：按 7.92 计
        host.scan(main, String.valueOf(product("橙汁1L").get("barcode")));
        // The juice costs 8.80 and 10% off gives 8.80 × 0.9 = 7.92, which is added to the cola
        // plus water total. The await fails if the promotion is not applied.
        final BigDecimal withJuice = expected.add(new BigDecimal("7.92"));
        assertTrue("合计 " + withJuice + "；现在是 " + GlobalState.checkoutContext.sellingData.amount, host.await(
                () -> withJuice.compareTo(GlobalState.checkoutContext.sellingData.amount) == 0, 30000));
    }

    /**
     * 行里的值在列名下面：值的水平中点落在列名的左右两边之间。
     */
    private static void under(View head, View value) {
        int[] h = new int[2];
        int[] v = new int[2];
        head.getLocationInWindow(h);
        value.getLocationInWindow(v);
        // The horizontal midpoint of the value must fall inside the header's span, with both ends
        // included. For example, a value at x=100 that is 40 wide has its middle at 120, which
        // passes under a header at 90–150.
        int middle = v[0] + value.getWidth() / 2;
        assertTrue(((TextView) head).getText() + " 列下面的值在 " + middle + "，列在 " + h[0] + "-" + (h[0] + head.getWidth()),
                middle >= h[0] && middle <= h[0] + head.getWidth());
    }

    /**
     * 与 StartDriver.signInShop 相同的路，只是在行业选择页点给定的行业。
     */
    private MainActivity signInWithIndustry(int industryId) throws Exception {
        // Repeats the sign-in path up to the industry page. Waiting for the industry selector gets
        // the longest timeout of any wait in this file.
        StartDriver.startServer();
        StartDriver.grantDevicePermissions();
        host.launch();
        AccountLoginActivity login = host.follow(AccountLoginActivity.class, 30000);
        StartDriver.type(login, R.id.account_tv, shop.getAccount());
        StartDriver.type(login, R.id.password_tv, shop.getPassword());
        StartDriver.tap(login.findViewById(R.id.login_btn));
        IndustrySelectorActivity industry = host.follow(IndustrySelectorActivity.class, 180000);
        // industryId is a view id on the selector page (for example R.id.bake_version_ll), not an
        // industry index.
        StartDriver.tap(industry.findViewById(industryId));
        CashierLoginActivity cashierLogin = host.follow(CashierLoginActivity.class, 30000);
        Map<String, Object> manager = shop.getRows("SyncCashier").get(0);
        return (MainActivity) host.signInCashier(cashierLogin, String.valueOf(manager.get("jobNumber")),
                String.valueOf(manager.get("password")), "100");
    }

    @Test
    public void bakeryHomeSearchPutsTheFoundProductInTheCart() throws Exception {
        // Signs in as the bakery industry, whose home page shows the product grid instead of the
        // scan list.
        final MainActivity main = signInWithIndustry(R.id.bake_version_ll);
        // 点选主页：分类与商品、会员入口、取单和结账在窗口里
        StartDriver.assertOnScreen(main.findViewById(R.id.product_rv), main.findViewById(R.id.customer_rl),
                main.findViewById(R.id.fun1_btn), main.findViewById(R.id.amount_tv), main.findViewById(R.id.checkout_ll));
        View search = main.findViewById(R.id.search_mode_ib);
        StartDriver.assertOnScreen(search);
        StartDriver.tap(search);

        Map<String, Object> chocolate = product("巧克力");
        // A one-element list is used because the lambda cannot assign a local variable. Only the
        // first resumed SearchFragment is added, since the lambda returns as soon as it finds one.
        final List<SearchFragment> page = new java.util.ArrayList<>();
        assertTrue("搜索页打开了；页面上是：" + StartDriver.visibleText(main), host.await(() -> {
            // The search page is looked for one level down, among the child fragments of each
            // top-level fragment. It must be resumed and have a view before it counts as open.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof SearchFragment && child.isResumed() && child.getView() != null) {
                        page.add((SearchFragment) child);
                        return true;
                    }
                }
            }
            return false;
        }, 30000));
        // An idle lets the newly shown page lay out before its views are checked for being on
        // screen.
        host.idle(300);
        View searchPage = page.get(0).getView();
        EditText keyword = (EditText) searchPage.findViewById(R.id.keyword_et);
        StartDriver.assertOnScreen(keyword, searchPage.findViewById(R.id.search_list), searchPage.findViewById(R.id.ok_btn),
                StartDriver.text((View) searchPage.findViewById(R.id.clear_ib).getParent(), "清空"),
                StartDriver.text((View) searchPage.findViewById(R.id.search_ib).getParent(), "搜索"),
                StartDriver.text((View) searchPage.findViewById(R.id.close_ib).getParent(), "关闭"));
        // The keyword field gets focus before the text is set and OK is tapped. That way the page
        // acts on this field, as it would after a real user tapped into it.
        keyword.requestFocus();
        keyword.setText(String.valueOf(chocolate.get("name")));
        StartDriver.tap(searchPage.findViewById(R.id.ok_btn));

        // The single found product's price must equal the whole cart total, because the cart was
        // empty before the search.
        final BigDecimal price = new BigDecimal(String.valueOf(chocolate.get("sellPrice")));
        assertTrue("搜到的商品进了购物车；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> GlobalState.checkoutContext.sellingData.resultPlus.size() == 1
                        && price.compareTo(GlobalState.checkoutContext.sellingData.amount) == 0, 30000));
        assertEquals(chocolate.get("name"), GlobalState.checkoutContext.sellingData.resultPlus.get(0).getSdkProduct().getName());
        // The total shown in amount_tv is awaited on its own, after the state check, because the
        // label can update later than GlobalState. Its text is parsed as a plain number.
        assertTrue(host.await(() -> new BigDecimal(((TextView) main.findViewById(R.id.amount_tv)).getText().toString())
                .compareTo(price) == 0, 10000));
    }
}
