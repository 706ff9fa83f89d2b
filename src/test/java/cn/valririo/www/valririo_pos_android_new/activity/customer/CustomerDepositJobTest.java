/*
 * Walks the member deposit flow end to end. It signs in, opens the member's detail page, taps the
 * deposit entry and waits for the existing deposits. It then stores a new deposit through search,
 * a quantity dialog and a remark dialog. The result is checked both on screen and in the store
 * behind the server rule, then in the deposit history page. Finally one item is taken and the test
 * expects the success toast and the main page. The industry setting changed at the start is always
 * reset in the finally block.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.BlindHandoverDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.SearchFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCustomer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 会员存货：会员详情的“存货”打开 CustomerDepositFragment，列出会员在服务器上的存货；点“存货”搜索商品（扫条码），
 * 输入数量和备注后发 addDeposit，服务器记下这笔存货，列表重新查询后显示它，存取记录里也有这一笔；取件成功后收银回到主页。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class CustomerDepositJobTest {
    /**
     * The rule gives the test its own server and store; getStore() is used both to seed the member
     * lookup and to read back deposits and history.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * The driver handles idling, taps, dialog lookups, awaiting conditions and the final closeAll.
     */
    private final StartDriver host = new StartDriver(false);

    /**
     * Scans only the activity's top-level fragments and returns the first visible one of the
     * class. Hidden instances are skipped, and child fragments are not searched. When nothing
     * matches, it throws with the visible text and the last toast so a failure shows where the
     * flow actually ended up.
     */
    private static Fragment find(MainActivity main, Class<? extends Fragment> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        throw new AssertionError("没有打开 " + cls.getSimpleName() + "；页面上是：" + StartDriver.visibleText(main)
                + "；最后的提示：" + StartDriver.latestToast());
    }

    /**
     * 列表（deposit_list）里有一行显示 text：像手指一样把列表滚到每一行去看。
     */
    private boolean shows(Fragment page, String text) throws InterruptedException {
        // The list view is looked up on each call, so the helper works for both the deposit page
        // and the history page, which share the deposit_list id.
        ListView rows = (ListView) page.getView().findViewById(R.id.deposit_list);
        // Each row is brought into view and given 20 ms to lay out before its text is read, since
        // only rows on screen can be matched by visibleText. An empty list returns false at once,
        // which lets host.await keep polling.
        for (int i = 0; i < rows.getCount(); i++) {
            rows.setSelection(i);
            host.idle(20);
            if (StartDriver.visibleText(rows).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void depositedProductIsStoredAndListedForTheMember() throws Exception {
        // Everything runs inside try so that the finally block restores the industry even when an
        // assertion fails midway.
        try {
            final MainActivity main = host.signInShopManager(server.getStore());
            // 存货入口在母婴、宠物行业（或后台开了存货）时显示：行业选“母婴”（IndustrySelectorActivity 的做法）
            SettingsStore.setIndustry(4);
            // The cached AppSettings.industryIndex is refreshed right after the store change, so
            // screens that read the cached value see the new industry.
            AppSettings.industryIndex = SettingsStore.getIndustryIndex();

            // 会员登录找到的会员（张三，已存橙汁和可乐）
            final long memberUid = 3001L;
            // The store record is serialised and parsed back as an SdkCustomer, which turns it
            // into the object type that openCustomerDetail takes.
            SdkCustomer member = JsonUtil.getInstance().fromJson(
                    JsonUtil.getInstance().toJson(server.getStore().findCustomer(memberUid)), SdkCustomer.class);
            FragmentNavigator.openCustomerDetail(main, member);
            // 点按之间隔开（界面对半秒内的连点不作反应）
            host.idle(600);
            // The view tapped to open CustomerDepositFragment has the id
            // customer_detail_deposit_out.
            View take = find(main, CustomerDetailFragment.class).getView().findViewById(R.id.customer_detail_deposit_out);
            // 详情是一张可滚动的表，像手指一样把“取件”滚进来
            take.requestRectangleOnScreen(new Rect(0, 0, take.getWidth(), take.getHeight()), true);
            host.idle(100);
            StartDriver.assertOnScreen(take);
            StartDriver.tap(take);
            host.idle(300);
            final Fragment deposits = find(main, CustomerDepositFragment.class);
            StartDriver.assertOnScreen(deposits.getView().findViewById(R.id.deposit_list),
                    deposits.getView().findViewById(R.id.deposit_product_btn), deposits.getView().findViewById(R.id.deposit_history_btn));
            // The wait allows up to 30 s for the list to load from the server and show one of the
            // member's existing deposits.
            assertTrue("会员原有的存货列出；页面上是：" + StartDriver.visibleText(main),
                    host.await(() -> StartDriver.visibleText(deposits.getView()).contains("橙汁1L"), 30000));

            // 存货：搜索商品（扫矿泉水的条码），数量 3，备注
            StartDriver.tap(deposits.getView().findViewById(R.id.deposit_product_btn));
            host.idle(300);
            // The barcode goes into the search fragment's keyword box, followed by a full Enter
            // press (down, then up), the same way a scanner would submit it.
            EditText keyword = (EditText) find(main, SearchFragment.class).getView().findViewById(R.id.keyword_et);
            keyword.requestFocus();
            keyword.setText("6900000000011");
            keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            // Each dialog is awaited before it is fetched, because it appears only after the
            // search or the previous OK has been handled.
            assertTrue("数量对话框", host.await(() -> host.dialog(BlindHandoverDialogFragment.class) != null, 10000));
            BlindHandoverDialogFragment qty = host.dialog(BlindHandoverDialogFragment.class);
            StartDriver.tap(qty.getDialog().findViewById(R.id.num_3));
            host.idle(100);
            StartDriver.tap(qty.getDialog().findViewById(R.id.ok_btn));
            assertTrue("备注对话框", host.await(() -> host.dialog(InputDialog.class) != null, 10000));
            InputDialog remark = host.dialog(InputDialog.class);
            ((EditText) remark.getDialog().findViewById(R.id.input_edit)).setText("下次来取");
            StartDriver.tap(remark.getDialog().findViewById(R.id.ok_btn));

            // 服务器记下存货，列表重新查询后显示矿泉水 3
            assertTrue("新存货列出；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> shows(deposits, "矿泉水550ml"), 30000));
            // Looks for the new deposit by product uid. If several records matched, the last one
            // would win.
            Map<String, Object> water = null;
            List<Map<String, Object>> stored = server.getStore().findProductDeposits(memberUid);
            for (Map<String, Object> deposit : stored) {
                if (((Number) deposit.get("productUid")).longValue() == 6900000000011L) {
                    water = deposit;
                }
            }
            // The expected count is 3: the two deposits already on file for this member, plus the
            // one just added.
            assertEquals(3, stored.size());
            assertNotNull(water);
            // compareTo on BigDecimal ignores scale, so a stored 3, 3.0 or 3.00 all pass.
            // String.valueOf accepts whatever numeric type the store holds.
            assertEquals(0, new BigDecimal("3").compareTo(new BigDecimal(String.valueOf(water.get("quantity")))));
            assertEquals("下次来取", water.get("remark"));

            // 存取记录：最新一笔是这次存入
            host.idle(600);
            StartDriver.tap(deposits.getView().findViewById(R.id.deposit_history_btn));
            host.idle(300);
            final Fragment history = find(main, CustomerDepositHistoryFragment.class);
            StartDriver.assertOnScreen(history.getView().findViewById(R.id.deposit_list), history.getView().findViewById(R.id.close_ib));
            assertTrue("存取记录里有这一笔；页面上是：" + StartDriver.visibleText(main),
                    host.await(() -> shows(history, "矿泉水550ml"), 30000));
            // Takes the first record of the history query and expects it to be this deposit, with
            // deposit type 1.
            Map<String, Object> latest = server.getStore().findDepositHistory(memberUid, 0, 1).get(0);
            assertEquals(6900000000011L, ((Number) latest.get("productUid")).longValue());
            assertEquals(1L, ((Number) latest.get("depositType")).longValue());

            // 取件：关掉存取记录回到存货列表，取第一行的 1 件；取件成功后收银回到主页，主页的控件都在
            StartDriver.tap(history.getView().findViewById(R.id.close_ib));
            host.idle(600);
            // Uses the take button on the first visible row of the deposit list. A new quantity
            // dialog is awaited because the earlier one has already closed.
            StartDriver.tap(((ListView) deposits.getView().findViewById(R.id.deposit_list)).getChildAt(0).findViewById(R.id.deposit_take_btn));
            assertTrue("取件数量对话框", host.await(() -> host.dialog(BlindHandoverDialogFragment.class) != null, 10000));
            qty = host.dialog(BlindHandoverDialogFragment.class);
            host.idle(100);
            // 数字键、删除和确定都在对话框里，对话框在窗口里
            View keys = qty.getDialog().getWindow().getDecorView();
            StartDriver.assertOnScreen(keys.findViewById(R.id.num_0), keys.findViewById(R.id.num_1), keys.findViewById(R.id.num_9),
                    keys.findViewById(R.id.num_del), keys.findViewById(R.id.ok_btn));
            assertEquals("删除", ((TextView) keys.findViewById(R.id.num_del)).getText().toString());
            // The OK button's top on screen plus its height must not exceed the main window's
            // height. In other words, OK must not be cut off below the window.
            int[] at = new int[2];
            keys.findViewById(R.id.ok_btn).getLocationOnScreen(at);
            assertTrue("确定在窗口里：" + at[1], at[1] + keys.findViewById(R.id.ok_btn).getHeight() <= main.getWindow().getDecorView().getHeight());
            // 标题行的关闭写着“关闭”，点它关上对话框、不取件；再点取件重新打开
            View closeQty = keys.findViewById(R.id.close_iv);
            StartDriver.assertOnScreen(closeQty, StartDriver.text(keys, "关闭"));
            assertEquals("关闭", StartDriver.visibleText((View) closeQty.getParent()));
            // Closing the dialog must not take anything. The dialog is reopened from the same row
            // before the real take, so the take later on starts from a fresh dialog.
            StartDriver.tap(closeQty);
            host.idle(300);
            assertTrue("取件数量对话框关上", host.dialog(BlindHandoverDialogFragment.class) == null);
            StartDriver.tap(((ListView) deposits.getView().findViewById(R.id.deposit_list)).getChildAt(0).findViewById(R.id.deposit_take_btn));
            assertTrue("取件数量对话框再打开", host.await(() -> host.dialog(BlindHandoverDialogFragment.class) != null, 10000));
            qty = host.dialog(BlindHandoverDialogFragment.class);
            host.idle(100);
            StartDriver.tap(qty.getDialog().findViewById(R.id.num_1));
            host.idle(100);
            StartDriver.tap(qty.getDialog().findViewById(R.id.ok_btn));
            // Success is detected by the last toast matching the deposit_product_take_success
            // string, with up to 20 s allowed for the server round trip.
            assertTrue("取件成功；最后的提示：" + StartDriver.latestToast(), host.await(
                    () -> main.getString(R.string.deposit_product_take_success).equals(StartDriver.latestToast()), 20000));
            host.idle(300);
            // After the take, the keyword box, the member button and the checkout button of the
            // main page must all be on screen.
            StartDriver.assertOnScreen(main.findViewById(R.id.keyword_et), main.findViewById(R.id.customer_rl), main.findViewById(R.id.checkout_ll));
        } finally {
            // Sets the industry back to 0 and refreshes the cache so later tests do not inherit
            // this industry. The short idle lets pending UI work run before closeAll.
            SettingsStore.setIndustry(0);
            AppSettings.industryIndex = SettingsStore.getIndustryIndex();
            host.idle(100);
            host.closeAll();
        }
    }
}
