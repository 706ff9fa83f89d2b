/*
 * A Robolectric test runs zero stock-taking from the main page's menu: it scans the cola barcode,
 * counts it at 75, confirms the warning, and then checks the server rule's store and the local
 * database. The quantity box is found by polling the fragment manager, and the fragment found is
 * kept in a one-element list so the lambda can hand it out. The sync poll interval is shortened
 * for the test and restored afterwards, and the click guard is reset before the test runs.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.valririo.www.database.ProductDao;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 盘零：收银主页功能菜单的“盘零”（第 7 项）只盘点数过的商品，提交时确认“未盘点商品库存将置为0”；服务器把数过的
 * 商品设为盘点数，店里其余商品的库存置为 0。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ZeroStockTakingJobTest {
    /**
     * Used as product uids: COLA is the product that gets counted, and WATER is one left uncounted
     * whose local stock must reach 0.
     */
    private static final long COLA = 6900000000028L;
    private static final long WATER = 6900000000011L;
    /**
     * Captured at class initialisation so that teardown can restore it after the test sets 1000.
     */
    private static final long POLL_INTERVAL = SyncManager.pollIntervalMs;

    private final StartDriver host = new StartDriver(false);
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private MainActivity main;

    @Before
    public void resetClickGuard() {
        // The click guard is static, so times recorded in an earlier test would otherwise block
        // the first taps here.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
        SyncManager.pollIntervalMs = POLL_INTERVAL;
    }

    private BigDecimal serverStock(long uid) {
        // Finds the product's server row by uid and returns its exact stock; a missing product
        // fails the test.
        for (Map<String, Object> row : server.getStore().getRows("SyncProduct")) {
            if (((Number) row.get("uid")).longValue() == uid) {
                return new BigDecimal(String.valueOf(row.get("stock")));
            }
        }
        throw new AssertionError("服务器没有商品 " + uid);
    }

    @Test
    public void uncountedProductsGoToZero() throws Exception {
        // 店长（有盘点权限）登录；店铺开着同步轮询（选项 506），这里每秒一次
        SyncManager.pollIntervalMs = 1000;
        main = host.signInShopManager(server.getStore());

        // 功能菜单的“盘零”，扫可乐，数量 75
        main.handleMenuItem(7);
        final EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        // The box may not accept input right after the menu switch, so typing waits until it is
        // enabled.
        assertTrue("搜索框可用", host.await(keyword::isEnabled, 30000));
        keyword.requestFocus();
        keyword.setText("6900000000028");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A lambda can only use effectively final locals, so the fragment it finds is added to
        // this list instead of assigned.
        final List<PopCheckInputFragment> input = new ArrayList<>();
        assertTrue("数量框；页面上是：" + StartDriver.visibleText(main), host.await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only a resumed fragment with a view has keys that can be tapped; one still
                // attaching is skipped, and the poll tries again.
                if (f instanceof PopCheckInputFragment && f.isResumed() && f.getView() != null) {
                    input.add((PopCheckInputFragment) f);
                    return true;
                }
            }
            return false;
        }, 30000));
        host.idle(300);
        View keyboard = input.get(0).getView().findViewById(R.id.keyboard_ll);
        // 7 then 5 make 75, and the idle between taps lets each one be accepted.
        for (int key : new int[]{R.id.num_7, R.id.num_5}) {
            StartDriver.tap(keyboard.findViewById(key));
            host.idle(50);
        }
        StartDriver.tap(keyboard.findViewById(R.id.num_ok));
        host.idle(300);

        // 提交：确认框提示未盘点商品库存将置为0
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        assertTrue("提交前的确认框", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        WarningDialogFragment warning = host.dialog(WarningDialogFragment.class);
        // The dialog's visible text is also the failure message, so a wrong warning shows what was
        // actually displayed.
        assertTrue(StartDriver.visibleText(warning.getDialog().getWindow().getDecorView()),
                StartDriver.visibleText(warning.getDialog().getWindow().getDecorView()).contains(main.getString(R.string.check_zero_warning)));
        // Whichever of the two confirm buttons is shown gets tapped, sure_btn first.
        for (int id : new int[]{R.id.sure_btn, R.id.ok_btn}) {
            View button = warning.getDialog().findViewById(id);
            if (button.isShown()) {
                StartDriver.tap(button);
                break;
            }
        }

        assertTrue("服务器上盘零完成；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getStockRecords("stocktaking").size() == 1, 30000));
        assertEquals(0, new BigDecimal("75").compareTo(serverStock(COLA)));
        // Every product other than COLA must be 0 on the server, not only WATER.
        for (Map<String, Object> row : server.getStore().getRows("SyncProduct")) {
            long uid = ((Number) row.get("uid")).longValue();
            if (uid != COLA) {
                assertEquals("商品 " + uid + " 未盘点，库存置为 0", 0, BigDecimal.ZERO.compareTo(serverStock(uid)));
            }
        }
        // COLA keeps the counted 75 locally, while the uncounted WATER is checked next.
        assertTrue("本地可乐库存 75", host.await(() -> new BigDecimal("75").compareTo(ProductDao.getInstance().getStock(COLA)) == 0, 30000));
        // 没盘的矿泉水：服务器置 0 后把新库存作为商品更新发来，收银机的同步轮询把它带到本地
        assertTrue("本地矿泉水库存 0，现在是 " + ProductDao.getInstance().getStock(WATER),
                host.await(() -> BigDecimal.ZERO.compareTo(ProductDao.getInstance().getStock(WATER)) == 0, 30000));
    }
}
