/*
 * Drives the appointment screens of MainActivity through StartDriver against the rule's server,
 * then checks what the store kept and what the day grid shows. shown searches the fragment tree,
 * child managers included, for a resumed fragment of a class that has a view. await waits up to 20
 * seconds for one and fails with the visible text and the last toast. slot reads one cell from the
 * grid's first row. One test books an appointment from an empty slot through to the redrawn grid;
 * the other checks that Enter on an empty search box does not block a later phone search.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 预约：收银主页菜单“预约”（case 20）打开当天的预约表（AppointmentFragment），点 10:00 的空格子打开预约单
 * （AppointmentDetialFragment），选一个可预约的商品、输入客户电话（查到会员时姓名自动填上）确定；请求 pos/v1/appointment/addappomient
 * 后服务器存下这条预约，预约表重新查询（queryappointment、countByDate）后格子里显示客户。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class AppointmentJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    /**
     * 页面上（含子页面）正显示的某类 Fragment，没有时为 null。
     */
    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> cls) {
        // Depth-first: each fragment is tested before its children, so an outer match wins over a
        // nested one.
        for (Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            // Requiring resumed and a view keeps out fragments that sit in the back stack or have
            // already lost their view.
            if (cls.isInstance(f) && f.isResumed() && f.getView() != null) {
                return cls.cast(f);
            }
            T inner = shown(f.getChildFragmentManager(), cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static <T extends Fragment> T await(StartDriver host, final MainActivity main, final Class<T> cls) throws Exception {
        assertTrue(cls.getSimpleName() + " 没有打开；页面上是：" + StartDriver.visibleText(main) + "；最后的提示："
                + StartDriver.latestToast(), host.await(() -> shown(main.getSupportFragmentManager(), cls) != null, 20000));
        // After the fragment appears, 300 ms of idling lets its first layout and loading run. The
        // fragment is then looked up again for the caller.
        host.idle(300);
        return shown(main.getSupportFragmentManager(), cls);
    }

    /**
     * 预约表第一行第 slot 个格子（0 是 08:00）。
     */
    private static TextView slot(AppointmentFragment grid, int slot) {
        // Cell 0 is 08:00, so slot 2 is 10:00, the cell these tests tap.
        ListView rows = (ListView) grid.getView().findViewById(R.id.lv_content);
        return (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(slot);
    }

    @Test
    public void newAppointmentIsKeptOnTheServerAndShownInTheDayGrid() throws Exception {
        StartDriver host = new StartDriver(false);
        try {
            MainActivity main = host.signInShopManager(server.getStore());
            // 后台把“抽纸”设为可预约（同步的 SyncProductCommonAttribute 写进这张表）
            ContentValues attribute = new ContentValues();
            // Written directly into productcommonattribute, so the product search below lists
            // exactly this one bookable product.
            attribute.put("userId", 1001);
            attribute.put("productUid", 6900000000066L);
            attribute.put("canAppointed", 1);
            EncryptedDbHelper.getDatabase().insert("productcommonattribute", null, attribute);

            // Menu item 20 opens the day grid.
            main.handleMenuItem(20);
            AppointmentFragment grid = await(host, main, AppointmentFragment.class);
            host.idle(500);
            // 零售版：每条预约一行，没有预约时一行空格子；点 10:00
            StartDriver.assertOnScreen(grid.getView().findViewById(R.id.day_ll), grid.getView().findViewById(R.id.pl_root), slot(grid, 2),
                    grid.getView().findViewById(R.id.input_et), grid.getView().findViewById(R.id.clear_ib));
            StartDriver.tap(slot(grid, 2));
            AppointmentDetialFragment detail = await(host, main, AppointmentDetialFragment.class);
            StartDriver.assertOnScreen(detail.getView().findViewById(R.id.choose_time_et),
                    ((LinearLayout) detail.getView().findViewById(R.id.product_content_ll)).getChildAt(0),
                    detail.getView().findViewById(R.id.input_customer_phone_et), detail.getView().findViewById(R.id.input_customer_name_et),
                    detail.getView().findViewById(R.id.remark_et), detail.getView().findViewById(R.id.ok_btn),
                    detail.getView().findViewById(R.id.close_btn));
            // The tapped 10:00 slot fills both the start and the end of the range, on the first of
            // the future dates.
            assertEquals(DateUtils.getFutureDates(5).get(0) + " 10:00-10:00",
                    ((EditText) detail.getView().findViewById(R.id.choose_time_et)).getText().toString());

            // 点“请添加商品”，在可预约商品里选第一个
            StartDriver.tap(((LinearLayout) detail.getView().findViewById(R.id.product_content_ll)).getChildAt(0));
            AppointmentProductSearchFragment search = await(host, main, AppointmentProductSearchFragment.class);
            ListView products = (ListView) search.getView().findViewById(R.id.product_list);
            // One bookable product: the row inserted above.
            assertEquals("可预约的商品", 1, products.getAdapter().getCount());
            assertTrue("商品列表占满余下的高度", products.getHeight() > 300);
            StartDriver.assertOnScreen(search.getView().findViewById(R.id.close_ib), search.getView().findViewById(R.id.input_et),
                    search.getView().findViewById(R.id.clear_ib));
            // A null view with position 0 goes through the list's item click listener and adds the
            // first product.
            products.performItemClick(null, 0, 0);
            host.idle(500);

            // 输入会员李四的手机号，查到会员后姓名自动填上
            ((EditText) detail.getView().findViewById(R.id.input_customer_phone_et)).setText("13900000002");
            final EditText name = (EditText) detail.getView().findViewById(R.id.input_customer_name_et);
            assertTrue("按电话查到会员；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> "李四".equals(name.getText().toString()), 20000));
            ((EditText) detail.getView().findViewById(R.id.remark_et)).setText("上午到店");

            // 预付金额只打了一个小数点：提示金额有误，预约单留着，不发请求
            final EditText prepay = (EditText) detail.getView().findViewById(R.id.input_prepayamount_et);
            // A lone decimal point has to be rejected before any request. The toast, the
            // still-open detail and the empty store together show this.
            prepay.setText(".");
            StartDriver.tap(detail.getView().findViewById(R.id.ok_btn));
            host.idle(500);
            assertEquals("金额有误", StartDriver.latestToast());
            assertTrue(shown(main.getSupportFragmentManager(), AppointmentDetialFragment.class) != null);
            assertEquals(0, server.getStore().getAppointments().size());
            // With the prepay field cleared, the second tap goes through without a prepay amount.
            prepay.setText("");
            StartDriver.tap(detail.getView().findViewById(R.id.ok_btn));

            assertTrue("服务器存下预约；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> server.getStore().getAppointments().size() == 1, 30000));
            Map<String, Object> kept = server.getStore().getAppointments().get(0);
            assertEquals("李四", kept.get("customerName"));
            assertEquals("13900000002", kept.get("customerTel"));
            assertEquals("上午到店", kept.get("remarks"));
            assertEquals(DateUtils.getFutureDates(5).get(0) + " 10:00:00", kept.get("beginDateTime"));
            Map<?, ?> item = (Map<?, ?>) ((List<?>) kept.get("products")).get(0);
            // The store hands numbers back as Long, so both checks use Long literals.
            assertEquals(6900000000066L, item.get("productUid"));
            assertEquals(1L, item.get("quantity"));

            // 预约单关闭，预约表重新查询后 10:00 的格子里是这位客户
            final List<String> cell = new ArrayList<>();
            assertTrue("预约表显示新预约；页面上是：" + StartDriver.visibleText(main), host.await(() -> {
                if (shown(main.getSupportFragmentManager(), AppointmentDetialFragment.class) != null) {
                    return false;
                }
                cell.clear();
                cell.add(slot(grid, 2).getText().toString());
                return cell.get(0).contains("李四");
            }, 30000));
            // Name and phone are joined by a newline, one on each line of the cell.
            assertEquals("李四\n13900000002", cell.get(0));
            // 名字和电话各占一行，电话不折行
            assertEquals(2, slot(grid, 2).getLineCount());
        } finally {
            host.closeAll();
        }
    }

    /**
     * 搜索框空着按回车不查询；之后输入客户电话按回车，照常按电话查询预约。
     */
    @Test
    public void enterOnAnEmptySearchLeavesTheNextSearchWorking() throws Exception {
        StartDriver host = new StartDriver(false);
        try {
            MainActivity main = host.signInShopManager(server.getStore());
            main.handleMenuItem(20);
            AppointmentFragment grid = await(host, main, AppointmentFragment.class);
            // Waiting for countByDate in the request log makes sure the grid's first query has
            // gone out before Enter is pressed.
            assertTrue("预约表的首次查询", host.await(() -> server.getRequestLog().toString().contains("countByDate"), 20000));
            host.idle(500);
            EditText input = (EditText) grid.getView().findViewById(R.id.input_et);
            // Enter, down then up, on the still-empty box should start no query.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            host.idle(500);

            input.setText("13900000002");
            // Only the key-down is sent here, and the assertion needs the query to go out from
            // that alone.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // The phone must appear in a logged request body as customerTel.
            assertTrue("按电话查询预约", host.await(() -> server.getRequestLog().toString()
                    .contains("\"customerTel\":\"13900000002\""), 20000));
        } finally {
            host.closeAll();
        }
    }
}
