/*
 * Robolectric tests drive the stock-in page the way a cashier would: type into its keyword box,
 * tap keys and buttons, then check what is on screen and what the server rule's store holds after
 * submitting. Every test starts from a manager signed in against the rule's store, and the page is
 * opened either directly with an Intent or from the main page's menu. Submitting goes through next
 * step, then the OK key on the advance panel's keyboard, then OK on the confirm panel. Each test
 * then reads back the records stored under "stockflow". Teardown closes the driver's pages and
 * puts the static AppSettings.checkCount back to 0, because a static field keeps its value from
 * one test to the next in the same JVM.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInAdvanceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInConfirmFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.ProductSelectFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 商品入库页（ProductFlowInActivity，收银主页在 industryIndex 5 时打开）：按名称搜到几件商品时，
 * 选商品的页面盖在入库页上（content_ll）。帮助打开入库设置，勾上的设置下次进来还勾着；扫码模式在弹出的两项里选。
 * 勾着录入赠送数量时，入库的赠送数量也进了服务器上的库存。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ProductFlowInActivityTest {
    /**
     * JUnit applies this rule around each test; its store is handed to every sign-in and is where
     * the submitted stock records and product stock are read back.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * JUnit builds a new test instance for each test method, so this driver is never shared
     * between tests.
     */
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
        // checkCount is static, so without this reset a value changed during one test would carry
        // into whichever test runs next.
        AppSettings.checkCount = 0;
    }

    @Test
    public void severalMatchesOpenTheProductPicker() throws Exception {
        // Signing in returns the main activity, used here only as the Context for the Intent that
        // opens the stock-in page directly.
        MainActivity main = host.signInShopManager(server.getStore());
        final ProductFlowInActivity flowIn = (ProductFlowInActivity) host.open(new Intent(main, ProductFlowInActivity.class));
        // 扫可乐的条码，数量框里确定：入库列表多一行，合计跟着变
        search(flowIn, "6900000000028");
        // 数量框：商品名、数量、关闭（带字）和键盘都在白色面板里；扫码按钮隐藏时它的字也不占地方
        View input = host.shown(flowIn, PopFlowInputFragment.class).getView();
        StartDriver.assertOnScreen(input.findViewById(R.id.name_tv), input.findViewById(R.id.qty_tv), input.findViewById(R.id.close_ib),
                StartDriver.text(input, "关闭"), input.findViewById(R.id.num_ok));
        View scan = flowIn.findViewById(R.id.scan_mode_ib);
        // The expected width is chosen per case: a shown scan button of width W means the sibling
        // at index 1 must also be W, and a hidden one means 0, so the label collapses together
        // with the button.
        assertEquals(scan.isShown() ? scan.getWidth() : 0, ((android.view.ViewGroup) scan.getParent()).getChildAt(1).getWidth());
        // No digit is keyed, so OK confirms the quantity the box opened with; the total of 1
        // checked below depends on that.
        StartDriver.tap(input.findViewById(R.id.num_ok));
        final ListView lines = (ListView) flowIn.findViewById(R.id.sale_ls);
        // Row views exist only once the list has laid out, so the row count is awaited instead of
        // read straight away; later steps use row 0.
        assertTrue("入库列表有一行", host.await(() -> lines.getChildCount() == 1, 10000));
        View row = lines.getChildAt(0);
        StartDriver.assertOnScreen(row.findViewById(R.id.subtract_ib), row.findViewById(R.id.qty_tv), row.findViewById(R.id.add_ib),
                row.findViewById(R.id.supplier_tv), flowIn.findViewById(R.id.mode_tv), flowIn.findViewById(R.id.next_step_tv),
                flowIn.findViewById(R.id.clear_btn), flowIn.findViewById(R.id.label_print_ll));
        assertEquals("1", ((TextView) flowIn.findViewById(R.id.total_qty_tv)).getText().toString());

        search(flowIn, "ml");
        // A barcode finds one product and opens the quantity box, while this keyword matches
        // several names; the failure message carries the latest toast, so if the search reports an
        // error instead, its text shows up in the assertion.
        assertTrue("选商品的页面打开；最后的提示：" + StartDriver.latestToast(), host.await(() ->
                flowIn.getSupportFragmentManager().findFragmentById(R.id.content_ll) instanceof ProductSelectFragment, 10000));
        // 选择页：列表，标题行的关闭和筛选框旁的清空都写着字
        View picker = flowIn.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
        // The close and clear labels are sibling texts, so they are looked up on each icon's
        // parent, not on the icon itself.
        StartDriver.assertOnScreen(picker.findViewById(R.id.product_list),
                StartDriver.text((View) picker.findViewById(R.id.close_ib).getParent(), "关闭"),
                StartDriver.text((View) picker.findViewById(R.id.clear_ib).getParent(), "清空"));
    }

    @Test
    public void helpSettingIsKeptAndTheScanModeIsChosen() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        ProductFlowInActivity flowIn = (ProductFlowInActivity) host.open(new Intent(main, ProductFlowInActivity.class));
        // 帮助：入库设置页，标题、关闭和两个带字的开关；勾上“录入赠送数量”，关闭
        assertEquals(View.GONE, flowIn.findViewById(R.id.gift_qty_ll).getVisibility());
        StartDriver.tap(flowIn.findViewById(R.id.help_tv));
        ProductFlowInSettingActivity setting = host.follow(ProductFlowInSettingActivity.class, 10000);
        CheckBox supplier = (CheckBox) setting.findViewById(R.id.select_supplier_cb);
        CheckBox gift = (CheckBox) setting.findViewById(R.id.set_gift_qty_cb);
        StartDriver.assertOnScreen(StartDriver.text(setting.getWindow().getDecorView(), "入库设置"), setting.findViewById(R.id.close_tv), supplier, gift);
        assertEquals("关闭", ((TextView) setting.findViewById(R.id.close_tv)).getText().toString());
        assertEquals("入库选择供应商", supplier.getText().toString());
        assertEquals("录入赠送数量", gift.getText().toString());
        // Both boxes must start unchecked; the persistence check further down only means something
        // if the gift box was off before this test ticked it.
        assertTrue(!supplier.isChecked() && !gift.isChecked());
        host.touch(gift);
        assertTrue(gift.isChecked());
        StartDriver.tap(setting.findViewById(R.id.close_tv));
        // flowIn is taken again from follow after the settings page closes, and all later lookups
        // go through this new reference.
        flowIn = host.follow(ProductFlowInActivity.class, 10000);
        // 入库页多出赠送数量一列；再进帮助，勾着的还勾着
        assertEquals(View.VISIBLE, flowIn.findViewById(R.id.gift_qty_ll).getVisibility());
        StartDriver.tap(flowIn.findViewById(R.id.help_tv));
        setting = host.follow(ProductFlowInSettingActivity.class, 10000);
        assertTrue(((CheckBox) setting.findViewById(R.id.set_gift_qty_cb)).isChecked());
        assertTrue(!((CheckBox) setting.findViewById(R.id.select_supplier_cb)).isChecked());
        StartDriver.tap(setting.findViewById(R.id.close_tv));
        flowIn = host.follow(ProductFlowInActivity.class, 10000);

        // 扫码模式：弹出两行带字的选项，当前的“扫码手动确认”底色不同；选“扫码自动加入”，模式栏跟着变并存下
        StartDriver.tap(flowIn.findViewById(R.id.scan_mode_rl));
        // The popup appears only after the tap is handled, so the looper runs briefly before
        // Robolectric is asked for the latest popup window.
        host.idle(300);
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View auto = pop.getContentView().findViewById(R.id.auto_add_ll);
        View manual = pop.getContentView().findViewById(R.id.manual_ll);
        StartDriver.assertOnScreen(auto, manual);
        assertEquals(flowIn.getString(R.string.scan_mode_auto_add), StartDriver.visibleText(auto));
        assertEquals(flowIn.getString(R.string.scan_mode_manual), StartDriver.visibleText(manual));
        assertTrue(manual.isActivated() && !auto.isActivated());
        // Backgrounds are compared through getCurrent(), the drawable for each view's present
        // state, so a state-list background counts as different only when the activated row really
        // draws something else.
        assertNotEquals(auto.getBackground().getCurrent().getConstantState(), manual.getBackground().getCurrent().getConstantState());
        StartDriver.tap(auto);
        // Choosing a row dismisses the popup by itself; no outside tap is sent.
        assertFalse(pop.isShowing());
        assertEquals(flowIn.getString(R.string.scan_mode_auto_add), ((TextView) flowIn.findViewById(R.id.scan_mode_tv)).getText().toString());
        // The choice is stored, not only shown: auto-add reads back as 1 from the settings store.
        assertEquals(1, SettingsStore.getCheckCount());

        // 赠送的也入库：扫可乐自动加入 1 件，赠送数量加到 2，下一步、确定；服务器上可乐多 3 件
        search(flowIn, "6900000000028");
        final ListView lines = (ListView) flowIn.findViewById(R.id.sale_ls);
        assertTrue("入库列表有一行", host.await(() -> lines.getChildCount() == 1, 10000));
        StartDriver.assertOnScreen(lines.getChildAt(0).findViewById(R.id.gift_add_ib));
        // Two taps with a short idle between them raise the gift count from 0 to 2; each tap lets
        // the main looper run before the next.
        for (int i = 0; i < 2; i++) {
            StartDriver.tap(lines.getChildAt(0).findViewById(R.id.gift_add_ib));
            host.idle(100);
        }
        assertEquals("2", ((TextView) lines.getChildAt(0).findViewById(R.id.gift_num_tv)).getText().toString());
        StartDriver.tap(flowIn.findViewById(R.id.next_step_tv));
        View advance = host.shown(flowIn, PopupFlowInAdvanceFragment.class).getView();
        host.idle(300);
        // The advance panel's OK is pressed with no digit keyed, taking whatever amount the panel
        // starts with.
        StartDriver.tap(advance.findViewById(R.id.keyboard_ll).findViewById(R.id.num_ok));
        StartDriver.tap(host.shown(flowIn, PopupFlowInConfirmFragment.class).getView().findViewById(R.id.ok_btn));
        // Exactly one stockflow record must appear; the wait allows 30 s for the submission to
        // reach the store.
        assertTrue("入库提交到服务器；最后的提示：" + StartDriver.latestToast(), host.await(
                () -> server.getStore().getStockRecords("stockflow").size() == 1, 30000));
        Object stock = server.getStore().findProductByBarcode("6900000000028").get("stock");
        // 83 is the seeded cola stock plus the 1 scanned and the 2 gifted, so a seed of 80 is
        // assumed; compareTo is used so that a stored 83, 83.0 or 83.00 all match.
        assertEquals("库存 " + stock, 0, new BigDecimal("83").compareTo(new BigDecimal(String.valueOf(stock))));
    }

    @Test
    public void eachStockInGoesUnderItsOwnUid() throws Exception {
        // 收银员登录页的行业选“宠物”：收银页菜单里的“入库”打开入库页；登录的店长 1001 有入库的权限
        MainActivity main = host.signInIndustry(server.getStore(), 5);
        // 菜单进入库页入橙汁 3 件，提交后页面关上；再从菜单进入库页入薯片 2 件：服务器收到两张 uid 不同的入库单，两样的库存都加上
        stockIn(main, "6900000000035", R.id.num_3);
        stockIn(main, "6900000000042", R.id.num_2);
        List<Map<String, Object>> flows = server.getStore().getStockRecords("stockflow");
        // Exactly two records: one per visit to the page, none merged or repeated.
        assertEquals("服务器上的入库单 " + flows.size() + " 张", 2, flows.size());
        // Distinct uids show that each visit built its own record rather than resubmitting the
        // first one.
        assertNotEquals(flows.get(0).get("uid"), flows.get(1).get("uid"));
        // 33 and 52 each equal the product's seeded stock plus the key pressed in its visit: 3 for
        // orange juice and 2 for chips.
        assertEquals(0, new BigDecimal("33").compareTo(new BigDecimal(String.valueOf(server.getStore().findProductByBarcode("6900000000035").get("stock")))));
        assertEquals(0, new BigDecimal("52").compareTo(new BigDecimal(String.valueOf(server.getStore().findProductByBarcode("6900000000042").get("stock")))));
    }

    /**
     * 收银页上点“菜单”、点“入库”打开入库页，扫条码、数量框按一个数字键确定，下一步、确定，等入库成功后页面自己关上。
     */
    private void stockIn(MainActivity main, String barcode, int key) throws Exception {
        // Opens the page through the menu item labelled by that string resource rather than by
        // Intent, so the path from the cashier page is what gets tested.
        host.openMenuItem(main, R.string.menu_product_flow_in);
        ProductFlowInActivity flowIn = host.follow(ProductFlowInActivity.class, 10000);
        search(flowIn, barcode);
        View keyboard = host.shown(flowIn, PopFlowInputFragment.class).getView().findViewById(R.id.keyboard_ll);
        // A single digit key becomes the whole quantity; for example, num_3 gives 3. The short
        // idle lets the tap settle before OK.
        StartDriver.tap(keyboard.findViewById(key));
        host.idle(50);
        StartDriver.tap(keyboard.findViewById(R.id.num_ok));
        final ListView lines = (ListView) flowIn.findViewById(R.id.sale_ls);
        assertTrue("入库列表有一行", host.await(() -> lines.getChildCount() == 1, 10000));
        StartDriver.tap(flowIn.findViewById(R.id.next_step_tv));
        View advance = host.shown(flowIn, PopupFlowInAdvanceFragment.class).getView();
        host.idle(300);
        StartDriver.tap(advance.findViewById(R.id.keyboard_ll).findViewById(R.id.num_ok));
        StartDriver.tap(host.shown(flowIn, PopupFlowInConfirmFragment.class).getView().findViewById(R.id.ok_btn));
        // The page closing itself is the sign of success, and waiting for MainActivity to be in
        // front also lets the next stockIn call open the menu again.
        host.follow(MainActivity.class, 30000);
    }

    private static void search(ProductFlowInActivity flowIn, String text) {
        // Focus is taken before the text is set so that the key events below go to this box; down
        // and up are both sent, so the page searches whether it reacts to the down event or the up
        // event.
        EditText keyword = (EditText) flowIn.findViewById(R.id.keyword_et);
        keyword.requestFocus();
        keyword.setText(text);
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
