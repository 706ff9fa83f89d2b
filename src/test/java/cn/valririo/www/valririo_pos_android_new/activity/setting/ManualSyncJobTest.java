/*
 * Drives the account page of SettingActivity under Robolectric, starting from a signed-in
 * MainActivity and talking to the in-process server held by the OwnServerRule. Each test signs in
 * through a StartDriver, reaches the account page with openAccount, and then works either on that
 * page or on the ManualSyncDialog it opens. Every test calls closeAll in a finally block, so a
 * failed assertion doesn't leave activities open for later tests. The product test edits the
 * server's copy of a product first. It then waits until the static EncryptedDbHelper.syncEntities
 * is empty and the local table holds the edited values, and clears that static set at the end.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkProduct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 手动同步：设置-账户的“数据同步”打开 ManualSyncDialog，勾选“商品”后确定，选定的商品实体连同商品表
 * 从服务器（pos/v1/sync/sync）重新下载；后台在这之前改过的商品名称和售价落到本地 product 表，完成后备份表删除、选定的实体清空。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ManualSyncJobTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets a new OwnServerRule
     * and store.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    /**
     * Reads product rows through the ProductDao with the uid bound as a query argument. Zero rows
     * and duplicate rows both give null, so callers that call getName() on the result expect
     * exactly one row.
     */
    private static SdkProduct localProduct(String uid) {
        List<SdkProduct> products = ProductDao.getInstance().queryProducts("uid=?", new String[]{uid});
        return products.size() == 1 ? products.get(0) : null;
    }

    /**
     * 主菜单“设置”，左侧菜单点“账户”，返回账户页。
     */
    private Fragment openAccount(MainActivity main) throws Exception {
        main.handleMenuItem(12);
        // follow is given up to 30000 ms to pick up the SettingActivity started by the menu item.
        SettingActivity settings = host.follow(SettingActivity.class, 30000);
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        StartDriver.assertOnScreen(settings.findViewById(R.id.back_tv), menu, settings.findViewById(R.id.content_ll));
        // The account row is found by comparing each item with the localized title, so row order
        // doesn't matter; if several rows match, the last one wins.
        int position = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if (settings.getString(R.string.menu_account).equals(menu.getItemAtPosition(i))) {
                position = i;
            }
        }
        // No view is passed, and the row index doubles as the item id.
        menu.performItemClick(null, position, position);
        // The 300 ms idle lets the fragment transaction run before the content container is read.
        host.idle(300);
        Fragment account = settings.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        // The failure message carries all visible text of the settings screen, to show which page
        // came up instead.
        assertTrue("账户页打开；页面上是：" + StartDriver.visibleText(settings), account instanceof Account);
        return account;
    }

    /**
     * 账户页的“同步”：第一次同步（之前没有同步过）请后台服务立即向服务器取同步数据。
     */
    @Test
    public void syncAsksTheServerForChanges() throws Exception {
        try {
            MainActivity main = host.signInShopManager(server.getStore());
            Fragment account = openAccount(main);
            // The log size is taken before the tap so that only later requests are searched; with
            // 4 requests logged at sign-in, only entries from index 4 on are checked.
            final int before = server.getRequestLog().size();

            StartDriver.tap(account.getView().findViewById(R.id.sync));
            // The toast is read right after the tap, before any server request is awaited.
            assertEquals(main.getString(R.string.start_sync), StartDriver.latestToast());
            // Polled for up to 30000 ms; the sublist is turned into one string, so any logged
            // request whose text contains the sync path counts.
            assertTrue("向服务器取同步数据", host.await(() -> server.getRequestLog().subList(before, server.getRequestLog().size())
                    .toString().contains("pos/v1/sync/"), 30000));
        } finally {
            host.closeAll();
        }
    }

    /**
     * 数据同步对话框：先勾“会员”再勾“商品”，“促销”没勾，“全选”不跟着勾上。
     */
    @Test
    public void selectAllStaysUntickedWhilePromotionsAreNotPicked() throws Exception {
        try {
            Fragment account = openAccount(host.signInShopManager(server.getStore()));
            StartDriver.tap(account.getView().findViewById(R.id.data_sync));
            host.idle(300);
            // The dialog is looked up by class after the 300 ms idle that lets it show.
            ManualSyncDialog dialog = host.dialog(ManualSyncDialog.class);
            StartDriver.tap(dialog.getDialog().findViewById(R.id.user_ll));
            StartDriver.tap(dialog.getDialog().findViewById(R.id.product_ll));
            // The test taps rows but reads the checkbox views, so tapping a row must tick its box.
            assertTrue(((Checkable) dialog.getDialog().findViewById(R.id.product_cb)).isChecked());
            // With one of the categories still unticked, select-all must stay off even though two
            // rows are ticked.
            assertFalse(((Checkable) dialog.getDialog().findViewById(R.id.all_select_cb)).isChecked());
        } finally {
            host.closeAll();
        }
    }

    /**
     * 先勾“会员”再勾“促销”，“商品”没勾，“全选”不跟着勾上。
     */
    @Test
    public void selectAllStaysUntickedWhileProductsAreNotPicked() throws Exception {
        try {
            Fragment account = openAccount(host.signInShopManager(server.getStore()));
            StartDriver.tap(account.getView().findViewById(R.id.data_sync));
            host.idle(300);
            ManualSyncDialog dialog = host.dialog(ManualSyncDialog.class);
            StartDriver.tap(dialog.getDialog().findViewById(R.id.user_ll));
            StartDriver.tap(dialog.getDialog().findViewById(R.id.promotion_ll));
            // The same rule as the previous test, with promotions ticked and products left out.
            assertTrue(((Checkable) dialog.getDialog().findViewById(R.id.promotion_cb)).isChecked());
            assertFalse(((Checkable) dialog.getDialog().findViewById(R.id.all_select_cb)).isChecked());
        } finally {
            host.closeAll();
        }
    }

    @Test
    public void pickedProductsAreDownloadedAgainIntoTheProductTable() throws Exception {
        try {
            MainActivity main = host.signInShopManager(server.getStore());

            // 后台改了橙汁的名称和售价（本机还是下载时的值）
            Map<String, Object> juice = server.getStore().findProductByBarcode("6900000000035");
            juice.put("name", "橙汁1L家庭装");
            juice.put("sellPrice", 9.6);
            server.getStore().putProduct(juice);
            // The uid is kept as a string because localProduct binds it as a query argument.
            final String uid = String.valueOf(juice.get("uid"));
            assertEquals("橙汁1L", localProduct(uid).getName());

            // 主菜单“设置”，左侧菜单点“账户”
            Fragment account = openAccount(main);
            // The settings activity is kept for the success string checked at the end.
            SettingActivity settings = (SettingActivity) account.getActivity();

            // 数据同步：勾选商品，确定
            StartDriver.assertOnScreen(account.getView().findViewById(R.id.sync), account.getView().findViewById(R.id.data_sync),
                    account.getView().findViewById(R.id.logout));
            StartDriver.tap(account.getView().findViewById(R.id.data_sync));
            host.idle(300);
            ManualSyncDialog dialog = host.dialog(ManualSyncDialog.class);
            assertNotNull("选择同步数据的对话框打开", dialog);
            View close = dialog.getDialog().findViewById(R.id.close_ib);
            StartDriver.assertOnScreen(dialog.getDialog().findViewById(R.id.product_ll), dialog.getDialog().findViewById(R.id.ok_btn), close);
            // The label is read from the close button's parent view and must be exactly this text.
            assertEquals("关闭", StartDriver.visibleText((View) close.getParent()));
            StartDriver.tap(dialog.getDialog().findViewById(R.id.product_ll));
            // Only the product row is ticked before OK.
            StartDriver.tap(dialog.getDialog().findViewById(R.id.ok_btn));

            // 下载完成（进度100）后账户页删除备份、清空选定的实体
            assertTrue("重新下载完成；最后的提示：" + StartDriver.latestToast(), host.await(
                    () -> EncryptedDbHelper.syncEntities.isEmpty() && "橙汁1L家庭装".equals(localProduct(uid).getName()), 60000));
            SdkProduct product = localProduct(uid);
            // compareTo is used because BigDecimal.equals also compares scale, so 9.6 and 9.60
            // would differ; a result of 0 means the same amount.
            assertEquals(0, new BigDecimal("9.6").compareTo(product.getSellPrice()));
            assertEquals(settings.getString(R.string.sync_success), StartDriver.latestToast());
            // Two other products must still have a single row each, so the table holds more than
            // the edited product after the download.
            assertTrue("其他商品也重新下载", localProduct("6900000000011") != null && localProduct("2000002") != null);
        } finally {
            // syncEntities is static, so it is cleared whatever the outcome, to keep selected
            // entities from reaching later tests.
            EncryptedDbHelper.syncEntities.clear();
            host.closeAll();
        }
    }
}
