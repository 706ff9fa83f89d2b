/*
 * Runs the takeout refund flow end to end against a fresh server stub from OwnServerRule. A shop
 * manager signs in and opens the takeout order page, and a directly built polling service brings a
 * new order into the local takeout table. The stub then records a customer refund request, and the
 * test waits for the home popup that announces it and follows it to the refund page. There it
 * expands the order, agrees and confirms, and checks the server rows, the disabled buttons and the
 * toast. Last, it reopens the refund list from the takeout page and finds the order already
 * handled. The test shortens the static poll interval and keeps the polling controller in a field,
 * and teardown undoes both.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

/**
 * 外卖退款申请：顾客为外卖订单申请退款后，同步轮询带来申请（SyncProductOrderRefundRequest），主页顶上提示，
 * 点“查看”打开这一单的退款申请；收银员点“同意”并确认（agreeRefundRequestState），
 * 服务器上申请变为已同意、订单记为已退款，这一单不能再处理；外卖订单页的“退款”列表里也是这样。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class TakeoutRefundJobTest {
    /**
     * JUnit runs the rule's before() ahead of the test and its after() only after closePages, so
     * the stub is still up while the pages and the polling service shut down.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * With false, StartDriver.show still idles but saves no screenshots and prints no page text.
     */
    private final StartDriver host = new StartDriver(false);
    private ServiceController<TakeOutPollingService> polling;
    /**
     * Read once when the class loads, before any test lowers SyncManager.pollIntervalMs, so
     * teardown can put back the original value.
     */
    private static final long POLL_INTERVAL = SyncManager.pollIntervalMs;

    /**
     * Order matters: the interval is restored first, then the polling service is destroyed.
     * closeAll only destroys services tracked in StartDriver's map, and this one was built outside
     * it. The 100 ms idle lets queued messages run before the pages close.
     */
    @After
    public void closePages() throws Exception {
        SyncManager.pollIntervalMs = POLL_INTERVAL;
        // Null when the test failed before the polling service was built.
        if (polling != null) {
            polling.destroy();
        }
        host.idle(100);
        host.closeAll();
    }

    /**
     * Depth-first search for the first view with this id that is currently shown, cast to Button.
     * Views with the id that are not shown, such as those in collapsed or hidden rows, are passed
     * over. Returns null when no shown view matches.
     */
    private static Button find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void refundRequestIsListedAndAgreed() throws Exception {
        // 店铺开着同步轮询（选项 506），这里每秒一次
        SyncManager.pollIntervalMs = 1000;
        // Goes from the launcher icon through account login, first download and industry choice to
        // the cashier home, signing in as the store's first cashier with a float of 100.
        final MainActivity main = host.signInShopManager(server.getStore());
        // current() waits up to 30 s for TakeOutOrderFragment to be the resumed current fragment,
        // then idles 700 ms.
        main.handleMenuItem(14);
        host.current(main, TakeOutOrderFragment.class);

        // 外卖轮询（主页在开着外卖轮询时启动它）把新订单取到本机
        final String orderNo = "202612160001001";
        // Created through Robolectric rather than startService, so StartDriver.runServices neither
        // tracks nor destroys it; the field lets closePages do that.
        polling = Robolectric.buildService(TakeOutPollingService.class).create();
        // Moves the simulated main-looper clock forward 25 seconds in one step, so the service's
        // delayed first poll comes due without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // await idles the main looper in 50 ms steps while the HTTP answers arrive on real
        // threads. The query is re-run until a row with this order number exists.
        assertTrue("订单到了本机", host.await(() -> !TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 0).isEmpty(), 30000));

        // 顾客申请退款：下一次同步轮询带来它，主页顶上提示新的退款申请；点“查看”打开这一单的退款申请
        Map<String, Object> request = server.getStore().requestTakeoutRefund(orderNo, "少送了一瓶可乐");
        final String notice = main.getString(R.string.refund_application_coming);
        // One-element array so the lambda, which can only capture effectively final locals, can
        // hand back the popup it found.
        final PopupWindow[] coming = new PopupWindow[1];
        // Passes only when the latest popup is showing and contains the refund notice text. An
        // older popup without that text keeps the wait going.
        assertTrue("退款申请的提示", host.await(() -> (coming[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) != null && coming[0].isShowing() && StartDriver.text(coming[0].getContentView(), notice) != null, 30000));
        View view = coming[0].getContentView().findViewById(R.id.view_tv);
        StartDriver.assertOnScreen(view);
        StartDriver.tap(view);
        // The refund page replaces the takeout page as the current fragment; its list fills in
        // only after the data loads.
        final RecyclerView list = (RecyclerView) host.current(main, TakeoutRefundFragment.class).getView().findViewById(R.id.order_detail_recyclerview);
        // The adapter can still be null while the page is loading, so that is checked before the
        // item count.
        assertTrue("列出这一单；页面上是：" + StartDriver.visibleText(main), host.await(
                () -> list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 30000));
        assertTrue(StartDriver.visibleText(list), StartDriver.visibleText(list).contains(String.valueOf(
                server.getStore().findTakeoutOrder(orderNo).get("customerName"))));

        // 点订单展开它，滚到下面的退款申请，点“同意”并确认
        host.idle(600);
        View page = main.currentFragment.getView();
        RecyclerView states = (RecyclerView) page.findViewById(R.id.state_recyclerview);
        // visibleText joins the label and the count with " | "; the replace turns them into one
        // space-separated string.
        assertEquals("新申请 1", StartDriver.visibleText(states.getChildAt(0)).replace(" | ", " "));
        assertFalse(page.findViewById(R.id.emptyView).isShown());
        StartDriver.assertOnScreen(page.findViewById(R.id.all_state_tv), page.findViewById(R.id.state_checkbox), list);
        // Tapping the first order row expands it in place, adding its item and refund-request rows
        // to the same list.
        StartDriver.tap(list.getChildAt(0));
        host.idle(600);
        // 展开的单子列出所买的商品，最后是退款申请的金额和拒绝、同意
        StartDriver.assertOnScreen(StartDriver.text(list, "可乐330ml"));
        // The refund request with its reject and agree buttons is the last adapter position.
        // Scrolling there and idling binds that row, so find can see the buttons.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.idle(300);
        final Button agree = find(list, R.id.agree_btn);
        assertNotNull("退款申请的同意按钮；页面上是：" + StartDriver.visibleText(main), agree);
        assertTrue(agree.isEnabled());
        StartDriver.assertOnScreen(agree, find(list, R.id.refuse_btn));
        StartDriver.tap(agree);
        assertTrue("确认框", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        WarningDialogFragment warning = host.dialog(WarningDialogFragment.class);
        // 确认框右上角的关闭有字
        View close = warning.getDialog().findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(close);
        assertNotNull(StartDriver.text((View) close.getParent(), "关闭"));
        // The confirm dialog shows one of these two buttons. The loop taps the first one that is
        // shown and stops, so only one confirmation is sent.
        for (int id : new int[]{R.id.sure_btn, R.id.ok_btn}) {
            View button = warning.getDialog().findViewById(id);
            if (button != null && button.isShown()) {
                StartDriver.tap(button);
                break;
            }
        }

        // A state of 1 on the only stored refund request is the agreed state the class comment
        // describes. The latest toast goes into the message to show what the app reported if it
        // never gets there.
        assertTrue("服务器上申请已同意；最后的提示：" + StartDriver.latestToast(), host.await(
                () -> ((Number) server.getStore().getRefundRequests().get(0).get("state")).intValue() == 1, 30000));
        // The agreed row must be the same request the customer made, not a second one.
        assertEquals(request.get("uid"), server.getStore().getRefundRequests().get(0).get("uid"));
        // The order's refund flag on the server must also read 1.
        assertEquals(1, ((Number) server.getStore().findTakeoutOrder(orderNo).get("refundStauts")).intValue());
        // The buttons turn disabled only after the answer comes back, so this waits rather than
        // checking once.
        assertTrue("列表上不能再处理", host.await(() -> !find(list, R.id.agree_btn).isEnabled(), 20000));
        assertFalse(find(list, R.id.refuse_btn).isEnabled());
        assertEquals(main.getString(R.string.agreed_refund), StartDriver.latestToast());

        // 返回外卖订单页点“退款”：退款申请列表（近三天的新申请，queryLatest3DaysNewRefundRequest）里这一单已同意
        StartDriver.tap(page.findViewById(R.id.back_tv));
        View takeout = host.current(main, TakeOutOrderFragment.class).getView();
        TextView refunds = StartDriver.text(takeout, "退款");
        assertNotNull("外卖订单页上的“退款”；页面上是：" + StartDriver.visibleText(takeout), refunds);
        StartDriver.assertOnScreen(refunds);
        StartDriver.tap(refunds);
        // A new refund fragment and list are looked up; the earlier list reference belongs to the
        // page that was left.
        final RecyclerView all = (RecyclerView) host.current(main, TakeoutRefundFragment.class).getView().findViewById(R.id.order_detail_recyclerview);
        assertTrue("列出这一单；页面上是：" + StartDriver.visibleText(main), host.await(
                () -> all.isShown() && all.getAdapter() != null && all.getAdapter().getItemCount() > 0, 30000));
        host.idle(600);
        StartDriver.tap(all.getChildAt(0));
        host.idle(600);
        // Same steps as before: expand the first order, then scroll to its last row so the agree
        // button is bound and shown.
        all.scrollToPosition(all.getAdapter().getItemCount() - 1);
        host.idle(300);
        assertFalse(find(all, R.id.agree_btn).isEnabled());
    }
}
