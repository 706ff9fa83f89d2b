/*
 * Checks that the shelf-life warning list in the message center honours the warning window chosen
 * in settings. The first test backdates the fresh-milk row on the test server, turns the warning
 * on with a 10-day window, signs in and expects the milk to be absent. It then switches to 15 days
 * and expects the milk to be listed, with listed doing the menu round trip each time. The second
 * test checks that MessageHelper reports each offered window as its number of days. @After puts
 * both settings back to index 0 and off.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 保质期预警：消息中心的“保质期预警”列出在预警天数（常规设置里选的天数）内到期的商品。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ShelfLifeWarnJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);
    /**
     * 常规设置页“保质期预警”下拉里的天数
     */
    private final List<String> windows = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.shelf_life_warn_range));

    @After
    public void closePages() throws InterruptedException {
        host.idle(100);
        host.closeAll();
        SettingsStore.setShelfLifeWarnIndex(0);
        SettingsStore.setShelfLife(false);
    }

    /**
     * 主页菜单打开消息中心，点“保质期预警”，看列表里有没有 name；返回主页。
     */
    private boolean listed(MainActivity main, String name) throws Exception {
        main.handleMenuItem(15);
        final MessageCenterActivity center = host.follow(MessageCenterActivity.class, 30000);
        RecyclerView categories = (RecyclerView) center.findViewById(R.id.messages_recycle_view);
        View shelfLifeRow = null;
        // Only attached children are scanned, with no scrolling; if several rows match, the last
        // one wins.
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView title = (TextView) categories.getChildAt(i).findViewById(R.id.title_tv);
            if (title != null && "保质期预警".contentEquals(title.getText())) {
                shelfLifeRow = categories.getChildAt(i);
            }
        }
        assertTrue("消息中心有保质期预警；列表上是：" + StartDriver.visibleText(categories), shelfLifeRow != null);
        host.idle(600);
        StartDriver.tap(shelfLifeRow);
        // Polls up to 5 s for a shelf-life fragment whose list shows name, so a miss waits out the
        // 5 s; either way the page is closed back to main so the next call starts from the menu.
        boolean found = host.await(() -> {
            for (Fragment f : center.getSupportFragmentManager().getFragments()) {
                if (f instanceof MessageShelfLifeWarnCtgFragment && f.getView() != null) {
                    RecyclerView products = (RecyclerView) f.getView().findViewById(R.id.messages_recycle_view);
                    if (StartDriver.item(products, name) != null) {
                        return true;
                    }
                }
            }
            return false;
        }, 5000);
        host.idle(600);
        StartDriver.tap(center.findViewById(R.id.back_tv));
        host.follow(MainActivity.class, 10000);
        return found;
    }

    @Test
    public void productTwelveDaysFromExpiryShowsUnderTheFifteenDayWindowAndNotUnderTheTenDayOne() throws Exception {
        // 鲜牛奶保质期 30 天，18 天前生产：还有 12 天到期
        for (Map<String, Object> product : server.getStore().getRows("SyncProduct")) {
            if ("鲜牛奶".equals(product.get("name"))) {
                // LocalDate.toString gives the ISO yyyy-MM-dd form; with today minus 18 days and a
                // 30-day life, 12 days remain, which is outside 10 and inside 15.
                product.put("productionDate", LocalDate.now().minusDays(18).toString());
            }
        }
        // 常规设置：保质期预警开，预警天数 10
        SettingsStore.setShelfLife(true);
        SettingsStore.setShelfLifeWarnIndex(windows.indexOf("10"));
        MainActivity main = host.signInShopManager(server.getStore());
        assertFalse("10 天内不到期", listed(main, "鲜牛奶"));

        // 预警天数改为 15
        SettingsStore.setShelfLifeWarnIndex(windows.indexOf("15"));
        assertTrue("15 天内到期", listed(main, "鲜牛奶"));
    }

    @Test
    public void everyWindowTheSettingsOfferIsTheOneTheListUses() {
        for (int i = 0; i < windows.size(); i++) {
            SettingsStore.setShelfLifeWarnIndex(i);
            // Integer.parseInt throws if an entry is not plain digits; an entry of "15" must make
            // getNextRemindDays return 15.
            assertEquals("第 " + i + " 项 " + windows.get(i) + " 天", Integer.parseInt(windows.get(i)), MessageHelper.getNextRemindDays());
        }
    }
}
