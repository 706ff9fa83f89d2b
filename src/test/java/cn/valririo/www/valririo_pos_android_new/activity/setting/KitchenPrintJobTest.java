/*
 * Robolectric tests for the food edition, chosen at sign-in as spinner position 1, sell milk tea
 * with a chosen sweetness and check the text and bytes that a loopback printer receives. signIn
 * can first open dining areas on the test server and then wait for GlobalState.sdkRestaurantAreas
 * to fill. milkTeaInCart opens the product detail, picks 半糖, adds the item and waits for a
 * non-empty cart. Settings tests go through the left menu of SettingActivity to toggle
 * kitchen-page checkboxes, then sell again or reopen the page to see what stuck. The globals a
 * test touches are restored in tearDown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.valririo.stub.device.LoopbackPrinter;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableCommitActivity;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkRestaurantArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 厨房打印：餐饮版卖出奶茶（它的分类行把它派给店里下载来的厨房打印机 8001，地址 127.0.0.1，回环上的替身），
 * 厨房单打到那台打印机；取单时“打印”里选“厨房单”再打一张。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class KitchenPrintJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);
    /**
     * Field initializers run for each test instance before setUp, so these hold the values from
     * before the test, which tearDown puts back.
     */
    private final int industry = AppSettings.industryIndex;
    /**
     * Only the list reference is kept; tearDown puts it back even if sign-in put a new list in the
     * global.
     */
    private final List<SdkRestaurantArea> areas = GlobalState.sdkRestaurantAreas;
    private LoopbackPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = new LoopbackPrinter();
        // Also called before the table-grid tap, as the test itself does after a run of quick
        // taps.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void tearDown() throws Exception {
        host.closeAll();
        StartDriver.removePrinters();
        printer.close();
        AppSettings.industryIndex = industry;
        // 桌上挂下的单不留给后面的测试
        ManagerHangReceipt.removeHangReceipts(new ArrayList<>(GlobalState.hangReceipts), true);
        GlobalState.sdkRestaurantAreas = areas;
    }

    /**
     * 餐饮版登录（tables 时后台先开出桌台），点奶茶，商品详情里甜度选半糖，加入购物车。
     */
    private MainActivity milkTeaInCart(boolean tables) throws Exception {
        // Signs in first and then adds the milk tea; kitchen-setting tests call the two halves
        // apart so they can change settings in between.
        return milkTeaInCart(signIn(tables));
    }

    private MainActivity signIn(boolean tables) throws Exception {
        StartDriver.grantDevicePermissions();
        // Device permissions are granted before the shop sign-in; then spinner position 1 picks
        // the food edition before the cashier signs in.
        CashierLoginActivity cashierLogin = host.signInShop(server.getStore());
        ((Spinner) cashierLogin.findViewById(R.id.industry_sp)).setSelection(1);
        host.idle(100);
        if (tables) {
            // Areas are opened on the server before the cashier signs in, so the sign-in can
            // download them; the await below passes at once when tables is false.
            server.getStore().openDiningAreas();
        }
        MainActivity main = (MainActivity) host.signInCashier(cashierLogin, "1001", "1001", "100");
        assertTrue(host.await(() -> !tables || ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas), 30000));
        return main;
    }

    private MainActivity milkTeaInCart(MainActivity main) throws Exception {
        View milkTea = StartDriver.item((RecyclerView) main.findViewById(R.id.product_rv), "奶茶");
        assertNotNull(milkTea);
        StartDriver.tap(milkTea);
        // The detail counts as open only when the current fragment has a view containing tag_rcv,
        // which is where the sweetness row is then looked up.
        assertTrue("打开商品详情；最后的提示：" + StartDriver.latestToast(), host.await(() -> main.currentFragment != null
                && main.currentFragment.getView() != null && main.currentFragment.getView().findViewById(R.id.tag_rcv) != null, 30000));
        host.idle(500);
        View detail = main.currentFragment.getView();
        View sweetness = StartDriver.item((RecyclerView) detail.findViewById(R.id.tag_rcv), "甜度");
        assertNotNull(sweetness);
        StartDriver.tap(StartDriver.text(sweetness, "半糖"));
        StartDriver.tap(detail.findViewById(R.id.add_ll));
        // A non-empty resultPlus is the signal that the item reached the cart; callers pay or hang
        // the order only after this.
        assertTrue(host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000));
        return main;
    }

    @Test
    public void dishSoldInTheFoodEditionPrintsOnTheShopsKitchenPrinter() throws Exception {
        // Pays in cash at once with the default kitchen settings, with no table.
        host.payCash(milkTeaInCart(false));

        assertTrue("厨房单；打印机收到：" + printer.printedText(), printer.awaitText("奶茶", 30000));
        // 厨房单抬头是打印机的名字
        assertTrue(printer.printedText(), printer.printedText().contains("厨房打印机"));
        // 选的口味印在“备注：”后
        assertTrue(printer.printedText(), printer.printedText().contains("备注：半糖"));
    }

    /**
     * 设置-厨房打印机页：“打印厨房单时蜂鸣”“厨房单打印价格”两个勾都点一下（之前都是 !on），返回保存并退出设置。
     */
    private MainActivity kitchenPage(MainActivity main, boolean on) throws Exception {
        // Menu item 12 must open SettingActivity, which follow waits for.
        main.handleMenuItem(12);
        SettingActivity settings = host.follow(SettingActivity.class, 30000);
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        // The loop does not break, so every menu row whose text matches the title is clicked.
        for (int i = 0; i < menu.getCount(); i++) {
            if (settings.getString(R.string.menu_kitchen_printer).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        host.idle(700);
        View page = settings.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
        // on is the state wanted after the click, so each box must start as !on; a box that was
        // not saved from an earlier call fails here.
        for (int id : new int[]{R.id.beep_cb, R.id.print_price_cb}) {
            CheckBox box = (CheckBox) page.findViewById(id);
            StartDriver.assertOnScreen(box);
            assertEquals(!on, box.isChecked());
            box.performClick(); // 点一下换勾（勾选框没有点击监听，StartDriver.tap 会报没反应）
        }
        StartDriver.tap(settings.findViewById(R.id.back_tv));
        return host.follow(MainActivity.class, 30000);
    }

    /** 设置页左侧点开一项，返回右边的页面 */
    private View section(SettingActivity settings, int title) throws Exception {
        // Same lookup as in kitchenPage: click the row whose text matches the title resource, then
        // idle 700 ms before reading the fragment in content_ll.
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (settings.getString(title).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        host.idle(700);
        return settings.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
    }

    /**
     * 厨房打印机页去掉“用小票打印机打印桌台单”，换到“通用”页（厨房页存下），再回到厨房页：仍是去掉的。
     */
    @Test
    public void tableSlipChoiceStaysWhenTheKitchenPageIsOpenedAgain() throws Exception {
        // Tables are not needed; only the settings page is used.
        MainActivity main = signIn(false);
        main.handleMenuItem(12);
        SettingActivity settings = host.follow(SettingActivity.class, 30000);
        CheckBox box = (CheckBox) section(settings, R.string.menu_kitchen_printer).findViewById(R.id.table_use_receipt_printer_cb);
        StartDriver.assertOnScreen(box);
        // The box starts checked on a fresh sign-in, so one click leaves it unchecked.
        assertTrue(box.isChecked());
        box.performClick();
        section(settings, R.string.menu_gen);
        box = (CheckBox) section(settings, R.string.menu_kitchen_printer).findViewById(R.id.table_use_receipt_printer_cb);
        assertFalse("再打开时是存下的选择", box.isChecked());
    }

    /** 厨房单上印了“合计金额”（可能折在两行） */
    private boolean amount() {
        // Newlines are removed so that a 合计金额 wrapped across two lines still matches.
        return printer.printedText().replace("\n", "").contains("合计金额");
    }

    /**
     * Scans for byte 27 followed by 'B' from index from; the i + 1 bound stops at the last pair,
     * so arrays shorter than two bytes, or a from near the end, give false.
     */
    private static boolean beeps(byte[] b, int from) {
        for (int i = from; i + 1 < b.length; i++) {
            if (b[i] == 27 && b[i + 1] == 'B') {
                return true;
            }
        }
        return false;
    }

    @Test
    public void beepAndPriceSetOnTheKitchenPageReachTheKitchenTicket() throws Exception {
        // 新收银机上两个勾都勾着（厨房单蜂鸣、印金额），都去掉：厨房单不蜂鸣（ESC B）、不印合计金额
        MainActivity main = kitchenPage(signIn(false), false);
        // The main activity that kitchenPage returns is used, so the changed settings are in force
        // for this sale.
        host.payCash(milkTeaInCart(main));
        assertTrue("厨房单；打印机收到：" + printer.printedText(), printer.awaitText("奶茶", 30000));
        // Waiting after the first 奶茶 appears gives the rest of the ticket time to arrive, so the
        // absence checks do not pass too early.
        host.idle(1000);
        assertTrue(printer.printedText(), !amount() && !beeps(printer.bytes(), 0));

        // 再都勾上：下一张厨房单又蜂鸣、印合计金额
        int sent = printer.bytes().length;
        main = kitchenPage(main, true);
        host.payCash(milkTeaInCart(main));
        // The amount check reads the whole printed text; it can pass only through the second
        // ticket, since the first ticket printed no amount.
        assertTrue("厨房单；打印机收到：" + printer.printedText(), host.await(this::amount, 30000));
        assertTrue(beeps(printer.bytes(), sent));
    }

    @Test
    public void tableOrderInTheFoodEditionPrintsOnTheShopsKitchenPrinter() throws Exception {
        MainActivity main = milkTeaInCart(true);
        // 挂单选桌：点空桌，人数 4 确认
        StartDriver.tap(main.findViewById(R.id.fun2_btn));
        // fun2_btn must lead to the table-commit page.
        HangTableCommitActivity commit = host.follow(HangTableCommitActivity.class, 10000);
        host.idle(1000);
        ((GridView) commit.findViewById(R.id.hang_table_gv)).performItemClick(null, 0, 0);
        // Grid position 0 is the table chosen; the numeric keypad that then pops up takes the
        // guest count.
        host.idle(100);
        PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StartDriver.tap(keypad.getContentView().findViewById(R.id.num_4));
        StartDriver.tap(keypad.getContentView().findViewById(R.id.num_ok));
        StartDriver.tap(commit.findViewById(R.id.ok_btn));

        // Hanging the order on a table must print the kitchen ticket by itself, with no payment.
        assertTrue("厨房单；提示：" + StartDriver.latestToast() + "；打印机收到：" + printer.printedText(),
                printer.awaitText("奶茶", 30000));
        assertTrue(printer.printedText(), printer.printedText().contains("厨房打印机"));

        // 取单：桌台页点这张桌，单子打开；“打印”弹出四种补打，各有其字，点“厨房单”，厨房单再打一张
        host.idle(1000);
        // Splitting with -1 keeps a trailing empty piece, so the length is always the count of 奶茶
        // plus one; "x奶茶" gives two pieces with -1 but only one without.
        int tickets = printer.printedText().split("奶茶", -1).length;
        host.follow(MainActivity.class, 10000);
        StartDriver.tap(main.findViewById(R.id.fun1_btn));
        HangTableGetActivity tablesPage = host.follow(HangTableGetActivity.class, 10000);
        host.idle(1000);
        // Reset right before the grid tap, which comes shortly after the tap on fun1_btn.
        KeyboardUtil.resetFastClick();
        ((GridView) tablesPage.findViewById(R.id.hang_table_gv)).performItemClick(null, 0, 0);
        HangGetActivity get = host.follow(HangGetActivity.class, 10000);
        // The order details sit in the fragment in detail_ll; the await waits for 奶茶 to show there
        // before print is tapped.
        View detail = get.getSupportFragmentManager().findFragmentById(R.id.detail_ll).getView();
        assertTrue(host.await(() -> StartDriver.visibleText(detail).contains("奶茶"), 10000));
        StartDriver.tap(detail.findViewById(R.id.print_btn));
        host.idle(300);
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // 弹出的选择整块在屏幕里
        int[] at = new int[2];
        // Checks that the popup's left and right edges both fall within the screen width in
        // pixels.
        choices.getLocationOnScreen(at);
        assertTrue(at[0] + "+" + choices.getWidth(), at[0] >= 0
                && at[0] + choices.getWidth() <= get.getResources().getDisplayMetrics().widthPixels);
        String[] words = {"桌台单", "厨房单", "标签", "预结单"};
        int[] ids = {R.id.table_print_tv, R.id.kitchen_print_tv, R.id.label_print_tv, R.id.pre_ticket_print_tv};
        // words and ids line up by index: each reprint option's view must show its matching label.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((TextView) choices.findViewById(ids[i])).getText().toString());
        }
        StartDriver.tap(choices.findViewById(R.id.kitchen_print_tv));
        // A larger piece count than before means at least one more ticket containing 奶茶 was
        // printed.
        assertTrue("补打的厨房单；打印机收到：" + printer.printedText(),
                host.await(() -> printer.printedText().split("奶茶", -1).length > tickets, 30000));
    }
}
