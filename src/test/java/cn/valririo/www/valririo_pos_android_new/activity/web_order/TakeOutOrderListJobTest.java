/*
 * Exercises the takeout order list against the stub server. With takeout polling switched on,
 * cashier sign-in starts TakeOutPollingService, the list page is opened from the menu, and the
 * main looper is advanced so the first poll runs. The test finds the polled order's row by
 * customer name, taps its state bar to accept it, and checks the new state on the list, on the
 * server and in the local takeoutorder table. It then turns on koubei hexiao in the settings
 * dialog and uses verify to try an unknown code, a valid code and the same code again. The finally
 * block restores the saved hexiao setting and resets the static stock-warning flag before closing
 * pages.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.ProductOrderAndItems;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * 外卖订单列表：收银主页菜单第14项打开 TakeOutOrderFragment；主页启动的外卖轮询服务取到服务器上的新订单，列表页开着时由它存进
 * takeoutorder 表并列出；收银员点订单的状态条接单（neworderconfirm），服务器、本地表和列表上的订单都变为待发货（8）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class TakeOutOrderListJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * One driver per test; the finally block closes what it opened.
     */
    private final StartDriver host = new StartDriver(false);

    /**
     * Looks only at the RecyclerView's attached child views, so it finds rows that are currently
     * laid out and returns null for the others. The first row whose customer_name_tv equals the
     * name wins; the callers poll it inside await until a row appears.
     */
    private static View rowOf(RecyclerView list, String customerName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.customer_name_tv);
            if (name != null && customerName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * 点“核销”，输入核销码，点确定；答正在核销的对话框上显示的结果（成功的对话框两秒后自己关上，失败的也是）。
     */
    private String verify(MainActivity main, View page, String code) throws Exception {
        StartDriver.tap(page.findViewById(R.id.koubei_hexiao_btn));
        host.idle(300);
        // The code-entry panel is the fragment placed in content_ll by the tap above.
        View input = main.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
        ((TextView) input.findViewById(R.id.input_et)).setText(code);
        StartDriver.tap(input.findViewById(R.id.confirm_btn));
        // A one-element array lets the lambda keep the last dialog text, since a lambda can only
        // capture effectively final locals.
        final String[] shown = new String[1];
        final String hexiaoIng = main.getString(R.string.hexiao_ing);
        assertTrue("核销的结果；最后的提示：" + StartDriver.latestToast(), host.await(() -> {
            LoadingDialog loading = host.dialog(LoadingDialog.class);
            shown[0] = loading == null ? null : StartDriver.visibleText(loading.getDialog().getWindow().getDecorView());
            // Keeps polling while no LoadingDialog is up or its text still contains the
            // in-progress string; the first other text is the result.
            return shown[0] != null && !shown[0].contains(hexiaoIng);
        }, 30000));
        StartDriver.assertOnScreen(host.dialog(LoadingDialog.class).getDialog().getWindow().getDecorView().findViewById(R.id.status_tv));
        // Waiting for the dialog to close means the next verify call starts with no LoadingDialog;
        // otherwise its first poll could read the previous result.
        assertTrue("对话框关上", host.await(() -> host.dialog(LoadingDialog.class) == null, 10000));
        return shown[0];
    }

    @Test
    public void polledOrderIsListedAndAcceptedByTheCashier() throws Exception {
        // Saved because the test turns the setting on through the dialog checkbox; finally writes
        // it back.
        final boolean hexiao = SettingsStore.isKoubeiHexiaoEnabled();
        try {
            StartDriver.grantDevicePermissions();
            CashierLoginActivity login = host.signInShop(server.getStore());
            // 外卖设置页的“外卖轮询”开着
            SettingsStore.setTakeOutPolling(true);
            MainActivity main = (MainActivity) host.signInCashier(login, "1001", "1001", "100");
            // 主页启动的外卖轮询服务在运行
            assertTrue(StartDriver.service(TakeOutPollingService.class) != null);

            main.handleMenuItem(14);
            host.idle(500);
            assertTrue(main.currentFragment instanceof TakeOutOrderFragment);
            final RecyclerView list = (RecyclerView) main.currentFragment.getView().findViewById(R.id.order_detail_recyclerview);

            // 第一次轮询在服务建立25秒后
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
            final String orderNo = "202612160001001";
            // The name comes from the stub store, and rows are found by it, so the test does not
            // depend on the name's value.
            final String customer = String.valueOf(server.getStore().findTakeoutOrder(orderNo).get("customerName"));
            assertTrue("新订单列出；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> rowOf(list, customer) != null, 30000));
            TextView state = (TextView) rowOf(list, customer).findViewById(R.id.order_item_state_tv);
            assertEquals(main.getString(R.string.stay_receive), state.getText().toString());
            StartDriver.assertOnScreen(list, rowOf(list, customer).findViewById(R.id.order_item_state_ll), state);

            // 收银员点状态条接单
            host.idle(600);
            StartDriver.tap(rowOf(list, customer).findViewById(R.id.order_item_state_ll));
            // The expected label depends on AppSettings.industryIndex: 1 selects stay_kds and any
            // other value selects stay_ship.
            final String accepted = main.getString(AppSettings.industryIndex == 1 ? R.string.stay_kds : R.string.stay_ship);
            assertTrue("列表上变为" + accepted + "；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> accepted.equals(((TextView) rowOf(list, customer).findViewById(R.id.order_item_state_tv)).getText().toString()), 30000));
            assertEquals("服务器上已接单", 8L, ((Number) server.getStore().findTakeoutOrder(orderNo).get("state")).longValue());
            // Exactly one local row must exist for the order number after the accept.
            List<ProductOrderAndItems> local = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 0);
            assertEquals(1, local.size());
            // Checked first so a missing state fails as an assertion instead of a
            // NullPointerException from intValue().
            assertNotNull(local.get(0).getState());
            assertEquals("本地已接单", 8, local.get(0).getState().intValue());

            // 标题栏的“设置”打开外卖设置，勾上口碑核销、点“关闭”；标题栏多出“核销”，点它输入核销码
            View page = main.currentFragment.getView();
            StartDriver.assertOnScreen(page.findViewById(R.id.input_et), page.findViewById(R.id.search_clear_ib), page.findViewById(R.id.help_tv));
            StartDriver.tap(page.findViewById(R.id.help_tv));
            host.idle(300);
            View dialog = null;
            // The last TakeOutOrderSettingFragment found wins; if there is none, dialog stays null
            // and the next lookup throws.
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TakeOutOrderSettingFragment) {
                    dialog = ((TakeOutOrderSettingFragment) f).getDialog().getWindow().getDecorView();
                }
            }
            StartDriver.assertOnScreen(dialog.findViewById(R.id.koubei_hexiao_cb), dialog.findViewById(R.id.close_ib));
            dialog.findViewById(R.id.koubei_hexiao_cb).performClick();
            StartDriver.tap(dialog.findViewById(R.id.close_ib));
            host.idle(300);
            // Opens the code panel once only to check its controls, then closes it without
            // entering a code.
            StartDriver.tap(page.findViewById(R.id.koubei_hexiao_btn));
            host.idle(300);
            View input = main.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
            StartDriver.assertOnScreen(input.findViewById(R.id.input_et), input.findViewById(R.id.search_clear_ib),
                    input.findViewById(R.id.confirm_btn), input.findViewById(R.id.close_ib));
            StartDriver.tap(input.findViewById(R.id.close_ib));
            host.idle(300);

            // 错的核销码：服务器的错误提示；演示店口碑外卖订单的码：核销成功，列表只列出该单，服务器上已核销；同一个码再核销被拒
            final String koubeiOrderNo = "202612160003001";
            final String code = "880016120301";
            final String koubeiCustomer = String.valueOf(server.getStore().findTakeoutOrder(koubeiOrderNo).get("customerName"));
            // Checked without waiting: the same poll must already have listed the koubei order.
            assertNotNull("轮询带来的口碑外卖订单列出", rowOf(list, koubeiCustomer));
            // A code the stub store does not know must bring back the server's not-found message.
            String wrong = verify(main, page, "000000000000");
            assertTrue(wrong, wrong.contains("核销码不存在"));
            String right = verify(main, page, code);
            assertTrue(right, right.contains(main.getString(R.string.hexiao_success)));
            // After a successful hexiao the list narrows to that single order, and the order
            // accepted earlier is no longer shown.
            assertTrue("列表上只是该单；页面上是：" + StartDriver.visibleText(main), host.await(() -> list.getAdapter().getItemCount() == 1
                    && rowOf(list, koubeiCustomer) != null && rowOf(list, customer) == null, 10000));
            StartDriver.assertOnScreen(rowOf(list, koubeiCustomer).findViewById(R.id.customer_name_tv));
            Map<String, Object> verified = server.getStore().findTakeoutOrder(koubeiOrderNo);
            assertEquals("服务器上已完成", 4L, ((Number) verified.get("state")).longValue());
            assertEquals("记为已核销", 15L, ((Number) verified.get("kdsState")).longValue());
            // Reusing the same code must be refused by the server.
            String again = verify(main, page, code);
            assertTrue(again, again.contains("核销码已使用"));
        } finally {
            // Restores the saved hexiao setting and resets the static stock-warning flag, so later
            // tests do not inherit either value.
            SettingsStore.setKoubeiHexiao(hexiao);
            AppSettings.enableStockWarning = false;
            host.idle(100);
            host.closeAll();
        }
    }
}
