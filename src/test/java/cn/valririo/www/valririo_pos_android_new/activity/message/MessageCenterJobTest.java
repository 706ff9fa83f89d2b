/*
 * Signs a cashier in, opens the message center from the main menu and checks the two demo
 * notifications: the first shows its body at once and is marked read, and the second stays unread
 * until tapped. Read state is checked in the local status table through isRead, and rows are found
 * by scrolling the RecyclerView with row. Leaving the center must report RESULT_OK with readCount
 * 2 and return to the same MainActivity. The network-state panel is then opened and closed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.database.MessageStatusDao;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * 消息中心：收银主页菜单第15项打开 MessageCenterActivity，它向服务器查询门店通知（queryNotifiCations）并列出；
 * 第一条自动打开，点开的消息在本地 msgStatus 表记为已读，返回时把本次新读的条数交回主页。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class MessageCenterJobTest {
    private final DemoStore shop = DemoStore.loadDefault();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() throws InterruptedException {
        // Idles 100 ms so queued work can run before closeAll tears the pages down.
        host.idle(100);
        host.closeAll();
    }

    /**
     * True when at least one msgStatus row has this uid with status "1"; String.valueOf lets the
     * uid be any type the demo row holds.
     */
    private static boolean isRead(Object uid) {
        return !MessageStatusDao.getInstance().queryStatuses("msgUid=? AND status=?", new String[]{String.valueOf(uid), "1"}).isEmpty();
    }

    /**
     * 列表里标题为 title 的一行，像手指一样把列表滚到每一行去找。
     */
    private View row(RecyclerView list, String title) throws InterruptedException {
        // A RecyclerView only holds views for rows near the screen, so the loop scrolls to each
        // adapter position and scans the attached children, returning the first whose title_tv
        // equals title; an empty adapter or no match gives null.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            host.idle(50);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.title_tv);
                if (tv != null && title.equals(tv.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void storeNotificationsAreListedAndReadOnesRemembered() throws Exception {
        StartDriver.startServer();
        StartDriver.grantDevicePermissions();
        Map<String, Object> manager = shop.getRows("SyncCashier").get(0);
        MainActivity main = (MainActivity) host.signInCashier(host.signInShop(shop),
                String.valueOf(manager.get("jobNumber")), String.valueOf(manager.get("password")), "100");

        main.handleMenuItem(15);
        final MessageCenterActivity center = host.follow(MessageCenterActivity.class, 30000);
        final List<Map<String, Object>> notes = shop.findNotifications(null);
        // The rest of the test assumes exactly two notifications, with index 0 being the one
        // opened automatically.
        assertEquals(2, notes.size());
        // 列表里是门店的两条通知；第一条自动打开，其内容显示在详情里
        final RecyclerView list = (RecyclerView) center.findViewById(R.id.messages_recycle_view);
        // Polls up to 30 s because the list and detail fill in after the server reply; the failure
        // text shows the page and the last toast.
        assertTrue("第一条打开；页面上是：" + StartDriver.visibleText(center) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> StartDriver.visibleText(center).contains((String) notes.get(0).get("message")), 30000));
        assertNotNull(row(list, (String) notes.get(0).get("title")));
        View second = row(list, (String) notes.get(1).get("title"));
        assertNotNull("第二条列出；列表上是：" + StartDriver.visibleText(list), second);
        assertTrue("第一条记为已读", isRead(notes.get(0).get("uid")));
        assertTrue(!isRead(notes.get(1).get("uid")));

        // 点第二条
        host.idle(600);
        StartDriver.assertOnScreen(center.findViewById(R.id.back_tv), list, second);
        StartDriver.tap(second);
        host.idle(300);
        StartDriver.assertOnScreen(center.findViewById(R.id.content_ll).findViewById(R.id.content_tv));
        assertTrue(StartDriver.visibleText(center).contains((String) notes.get(1).get("message")));
        assertTrue("第二条记为已读", isRead(notes.get(1).get("uid")));

        host.idle(600);
        StartDriver.tap(center.findViewById(R.id.back_tv));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(center).getResultCode());
        // Two is the auto-opened first message plus the tapped second one.
        assertEquals("本次新读两条", 2, Shadows.shadowOf(center).getResultIntent().getIntExtra("readCount", 0));
        // Comparing with == checks that the center finished back onto the existing main page
        // rather than a new one.
        assertTrue(host.follow(MainActivity.class, 10000) == main);

        // 同一标题栏的“网络”：网络与设备状态盖在主页上，点“关闭”回去
        host.idle(600);
        StartDriver.tap(main.findViewById(R.id.net_state_ib));
        host.idle(300);
        // The network-state panel is the fragment placed in content_ll of the main page, so its
        // views are looked up through that fragment's view.
        View state = main.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
        StartDriver.assertOnScreen(state.findViewById(R.id.msg_tv), state.findViewById(R.id.close_ib), state.findViewById(R.id.ok_btn));
        StartDriver.tap(state.findViewById(R.id.close_ib));
    }
}
