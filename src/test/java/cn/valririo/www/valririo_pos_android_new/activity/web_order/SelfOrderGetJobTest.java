/*
 * Runs the scan-to-order flow end to end against the OwnServerRule stub. After shop sign-in the
 * store opens dining areas and places a self-service order, and cashier sign-in starts the sync
 * that brings both to the device. The test opens the self-order page, checks the table, guest
 * count, item and remark, taps hang, and checks the hangOrder row, its product and quantity, and
 * that the self-service rows are gone. It then toggles a setting, reopens it to see it kept, and
 * picks a current table in settings. GlobalState.sdkRestaurantAreas is shared static state, so a
 * field saves it and closePages restores it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableSelectActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkRestaurantArea;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;

/**
 * 扫码点餐：后台开出的区域和桌台（同步消息 111）和顾客扫桌码下的自助点餐单（同步消息 140 插入 selfServiceOrder、
 * selfServiceOrderItem）由登录后的同步轮询带到本机，在 SelfOrderGetActivity 里列出（桌号、人数、商品）；收银员点“挂单”，
 * 单上的商品按人数挂到同名桌台上（hangOrder），本地的自助单删掉。“帮助”里勾的设置下次还在；设置-功能-点餐模式的
 * “当前桌台”里选的桌标出并写回功能页。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class SelfOrderGetJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Owns the activities the test follows; closePages closes them all.
     */
    private final StartDriver host = new StartDriver(false);
    /**
     * Read when JUnit constructs the test instance, before the sync replaces the static list, so
     * closePages can put the earlier value back for tests that run later.
     */
    private final List<SdkRestaurantArea> previousAreas = GlobalState.sdkRestaurantAreas;

    /**
     * Runs after the test whether it passed or failed: it drains queued main-thread work, closes
     * every page, and then restores the area list.
     */
    @After
    public void closePages() {
        shadowOf(Looper.getMainLooper()).idle();
        host.closeAll();
        GlobalState.sdkRestaurantAreas = previousAreas;
    }

    @Test
    public void selfOrderIsListedAndHungOnItsTable() throws Exception {
        StartDriver.grantDevicePermissions();
        DemoStore store = server.getStore();
        CashierLoginActivity login = host.signInShop(store);
        // 首次下载之后：后台开出大厅、包间的桌台，顾客在包间 B1 扫码下单
        store.openDiningAreas();
        store.placeSelfServiceOrders();
        MainActivity main = (MainActivity) host.signInCashier(login, "1001", "1001", "100");
        // Both must hold in the same poll, with a limit of 30000: the area list is non-empty and
        // the order has exactly one item row.
        assertTrue("轮询带来桌台和自助单", host.await(() -> ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)
                && EncryptedDbHelper.countRows("selfServiceOrderItem", "orderNo=?", new String[]{"SS20261216001"}) == 1, 30000));

        // 收银台打开自助点餐单
        main.openSelfOrderActivity();
        // The returned activity stays in page and is used for every lookup on this screen,
        // including after the settings page closes.
        SelfOrderGetActivity page = host.follow(SelfOrderGetActivity.class, 10000);
        // 页头左边的返回：按钮上有字
        View back = page.findViewById(R.id.iv_back);
        // The label is searched within the back icon's parent, so the text must sit in the same
        // container as the icon.
        StartDriver.assertOnScreen(back, StartDriver.text((View) back.getParent(), "返回"));
        String table = ((TextView) page.findViewById(R.id.tv_table_name)).getText().toString();
        // The text must begin with the table name and contain the guest count 3; it doubles as the
        // failure message.
        assertTrue("桌号和人数：" + table, table.startsWith("包间 B1") && table.contains("3"));
        RecyclerView items = (RecyclerView) page.findViewById(R.id.rv_order_item);
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("不要香菜", ((TextView) page.findViewById(R.id.tv_customer_remark)).getText().toString());

        // The idle lets the hang work run on the main thread before the database is checked.
        StartDriver.tap(page.findViewById(R.id.btn_hang));
        host.idle(200);

        // Exactly one hangOrder row must match both the tableUids and cnt values; the toast is in
        // the message in case hanging failed.
        assertEquals("提示：" + StartDriver.latestToast(), 1,
                EncryptedDbHelper.countRows("hangOrder", "tableUids=? AND cnt=?", new String[]{"9321", "3"}));
        HangReceipt hung = HangReceiptDao.getInstance().query("tableUids=?", new String[]{"9321"}).get(0);
        assertEquals(1, hung.getProducts().size());
        assertEquals(6900000000011L, hung.getProducts().get(0).getSdkProduct().getUid());
        // compareTo is used because BigDecimal.equals also compares scale, so 2 and 2.00 would
        // differ under equals.
        assertEquals(0, new BigDecimal("2").compareTo(hung.getProducts().get(0).getQty()));
        assertEquals("本地的自助单已取走", 0, EncryptedDbHelper.countRows("selfServiceOrder", "orderNo=?", new String[]{"SS20261216001"}));
        assertEquals(0, EncryptedDbHelper.countRows("selfServiceOrderItem", "orderNo=?", new String[]{"SS20261216001"}));
        // Once the order is taken off the page, the table label is empty.
        assertEquals("", ((TextView) page.findViewById(R.id.tv_table_name)).getText().toString());

        // 帮助：扫码点餐设置，标题、关闭，两个勾各有说明；勾上“自动加单”（“自动挂单”随之勾上），关闭后再来仍勾着
        StartDriver.tap(page.findViewById(R.id.tv_help));
        SelfOrderSettingActivity setting = host.follow(SelfOrderSettingActivity.class, 10000);
        CheckBox add = (CheckBox) setting.findViewById(R.id.cb_auto_hang_add);
        StartDriver.assertOnScreen(StartDriver.text(setting.getWindow().getDecorView(), "扫码点餐设置"),
                setting.findViewById(R.id.tv_close), setting.findViewById(R.id.cb_auto_hang), add);
        // The prefix fixes the order of the first four visible texts as well as their presence.
        assertTrue(StartDriver.visibleText(setting), StartDriver.visibleText(setting).startsWith("扫码点餐设置 | 关闭 | 自动挂单 | 自动加单"));
        // It starts unchecked, so the tap below turns it on.
        assertFalse(add.isChecked());
        StartDriver.tap(add);
        StartDriver.tap(setting.findViewById(R.id.tv_close));
        host.follow(SelfOrderGetActivity.class, 10000);
        // The tap goes to page, the instance followed earlier, so this relies on returning to that
        // same activity.
        StartDriver.tap(page.findViewById(R.id.tv_help));
        setting = host.follow(SelfOrderSettingActivity.class, 10000);
        // Both boxes are checked after reopening: auto-add kept its state, and auto-hang was
        // checked along with it.
        assertTrue(((CheckBox) setting.findViewById(R.id.cb_auto_hang)).isChecked());
        assertTrue(((CheckBox) setting.findViewById(R.id.cb_auto_hang_add)).isChecked());
        StartDriver.tap(setting.findViewById(R.id.tv_close));
        host.follow(SelfOrderGetActivity.class, 10000);
        StartDriver.tap(page.findViewById(R.id.iv_back));
        host.follow(MainActivity.class, 10000);

        // 设置-功能-点餐模式的“当前桌台”：选桌页有标题，点大厅的 A2，它以底色标出，返回后功能页写着所选
        main.handleMenuItem(12);
        SettingActivity settings = host.follow(SettingActivity.class, 30000);
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        // Clicks every row whose item equals the function label; getItemAtPosition returns the
        // item object, compared to the string with equals.
        for (int i = 0; i < menu.getCount(); i++) {
            if (settings.getString(R.string.menu_fun).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        host.idle(700);
        StartDriver.tap(settings.findViewById(R.id.fun_ll));
        host.idle(300);
        ((ListView) settings.findViewById(R.id.list)).performItemClick(null, 2, 2);
        host.idle(300);
        StartDriver.tap(settings.findViewById(R.id.cur_table_ll));
        HangTableSelectActivity select = host.follow(HangTableSelectActivity.class, 10000);
        host.idle(300);
        GridView tables = (GridView) select.findViewById(R.id.hang_table_gv);
        StartDriver.assertOnScreen(select.findViewById(R.id.back_tv), StartDriver.text(select.getWindow().getDecorView(), "当前桌台"),
                select.findViewById(R.id.order_ls), tables.getChildAt(0), tables.getChildAt(1));
        // Position 1 is the second cell; the label check at the end expects it to be A2 in the
        // hall.
        tables.performItemClick(null, 1, 1);
        host.idle(300);
        // The chosen cell must be activated and must have a different background from the first
        // cell.
        assertTrue(tables.getChildAt(1).isActivated());
        assertNotEquals("选中的桌有底色", StartDriver.ground(tables.getChildAt(0)), StartDriver.ground(tables.getChildAt(1)));
        StartDriver.tap(select.findViewById(R.id.back_tv));
        host.follow(SettingActivity.class, 10000);
        // The label combines area and table, joined by " - ".
        assertEquals("大厅 - A2", ((TextView) settings.findViewById(R.id.cur_table_tv)).getText().toString());
    }
}
