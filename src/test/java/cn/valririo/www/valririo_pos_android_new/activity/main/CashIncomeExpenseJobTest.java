/*
 * Records cash income and expense from the main page's menu and checks where each entry lands.
 * Both tests sign in as shop manager, open the menu popup, and find the income/expense entry's
 * position by its label in the retail menu array. After clicking it, they locate the
 * PopCashIncomeExpenseFragment among the activity's fragments, and tapKeys enters amounts on the
 * popup number keyboard. The first test compares the local record with the one the server store
 * received. The second enters an oversized print count and checks that the expense is still saved,
 * as a negative amount. Each finally block drains the main looper, closes pages and resets the
 * fast-click timer.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.valririo.www.database.CashIncomeExpenseRecordDao;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.CashIncomeExpenseRecord;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopCashIncomeExpenseFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 收支记录：收银主页菜单“收支记录”（case 18）打开 PopCashIncomeExpenseFragment，选收入、键盘输入金额、
 * 填备注确认；请求 pos/v1/incomeExpenses/addRecord 成功后本地 cashIncomeExpenseRecord 表记下这笔，服务器也存了。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class CashIncomeExpenseJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    /**
     * 点一下再让主线程跑一轮（ButterKnife 的点击在下一帧前不接受第二次点击）。
     */
    private static void tap(StartDriver host, View view) throws InterruptedException {
        StartDriver.tap(view);
        host.idle(50);
    }

    private static void tapKeys(String keys) {
        // The number keyboard is the most recent popup window. It is looked up on each call, so
        // the call must come right after the keyboard opens.
        PopupWindow keyboard = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (char c : keys.toCharArray()) {
            // '.' maps to num_dot and each digit indexes the key array by c - '0'; for example,
            // '5' - '0' gives 5, which is num_5. Any other character would index outside the
            // array. num_ok is tapped at the end to confirm the amount.
            int id = c == '.' ? R.id.num_dot : new int[]{R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
                    R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9}[c - '0'];
            StartDriver.tap(keyboard.getContentView().findViewById(id));
        }
        StartDriver.tap(keyboard.getContentView().findViewById(R.id.num_ok));
    }

    @Test
    public void cashIncomeIsRecordedLocallyAndOnTheServer() throws Exception {
        StartDriver host = new StartDriver(false);
        try {
            // Records are looked up by the first SyncCashier row's uid, so the test relies on the
            // manager sign-in using that cashier.
            final long cashierUid = ((Number) server.getStore().getRows("SyncCashier").get(0).get("uid")).longValue();
            MainActivity main = host.signInShopManager(server.getStore());

            // 菜单里点“收支记录”（零售版菜单）
            main.showMenuPopup();
            host.idle(100);
            GridView menu = (GridView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.menu_gv);
            // The position comes from the label rather than a fixed index, so reordering the
            // retail menu does not break the test. indexOf returns -1 if the label is missing.
            int position = Arrays.asList(main.getResources().getStringArray(R.array.system_menu_retail))
                    .indexOf(main.getString(R.string.cash_income_expense));
            menu.performItemClick(null, position, position);
            host.idle(200);
            PopCashIncomeExpenseFragment form = null;
            // If more than one fragment matched, the last one would be used.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof PopCashIncomeExpenseFragment) {
                    form = (PopCashIncomeExpenseFragment) f;
                }
            }
            assertNotNull("打开收支记录", form);
            View page = form.getView();
            StartDriver.assertOnScreen(page.findViewById(R.id.close_ib), StartDriver.text(page, main.getString(R.string.close)),
                    page.findViewById(R.id.expense_tv), page.findViewById(R.id.income_tv), page.findViewById(R.id.money_tv),
                    page.findViewById(R.id.project_arrow), page.findViewById(R.id.print_tv), page.findViewById(R.id.remark_tv),
                    page.findViewById(R.id.cancel_btn), page.findViewById(R.id.ok_btn));

            // The second test skips this tap and its 20 is stored as -20. Only this tap makes the
            // recorded amount positive.
            tap(host, form.getView().findViewById(R.id.income_tv));
            tap(host, form.getView().findViewById(R.id.money_tv));
            tapKeys("50");
            ((EditText) form.getView().findViewById(R.id.remark_tv)).setText("补零钱");
            ((EditText) form.getView().findViewById(R.id.print_tv)).setText("0");
            tap(host, form.getView().findViewById(R.id.ok_btn));

            // The failure message carries the latest toast, so a rejected submit shows why.
            assertTrue("本地记下这笔收入；最后的提示：" + StartDriver.latestToast(), host.await(new StartDriver.Condition() {
                @Override
                public boolean holds() {
                    return !CashIncomeExpenseRecordDao.getInstance().queryRecords("cashierUid=?",
                            new String[]{"" + cashierUid}).isEmpty();
                }
            }, 30000));
            List<CashIncomeExpenseRecord> local = CashIncomeExpenseRecordDao.getInstance().queryRecords("cashierUid=?",
                    new String[]{"" + cashierUid});
            assertEquals(1, local.size());
            // compareTo is used instead of equals because BigDecimal.equals also compares scale;
            // 50 and 50.00 differ under equals but compare as 0.
            assertEquals(0, new BigDecimal("50").compareTo(local.get(0).getAmount()));
            assertEquals("补零钱", local.get(0).getRemark());

            List<Map<String, Object>> onServer = server.getStore().getIncomeExpenses();
            assertEquals(1, onServer.size());
            assertEquals(cashierUid, ((Number) onServer.get(0).get("cashierUid")).longValue());
            assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) onServer.get(0).get("amount")));
            // The local record and the server row must carry the same datetime string.
            assertEquals(local.get(0).getDatetime(), onServer.get(0).get("datetime"));
        } finally {
            // Draining the main looper first lets work still queued on the main thread run while
            // the pages are open, before closeAll tears them down.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            host.closeAll();
            // 防连点记下的点击时间（按本测试的模拟时钟）不留给后面的测试
            KeyboardUtil.resetFastClick();
        }
    }

    /**
     * 打印张数一栏填了超出整数范围的数：不崩，这笔支出照样记下。
     */
    @Test
    public void anOversizedPrintCountStillRecordsTheExpense() throws Exception {
        StartDriver host = new StartDriver(false);
        try {
            final long cashierUid = ((Number) server.getStore().getRows("SyncCashier").get(0).get("uid")).longValue();
            MainActivity main = host.signInShopManager(server.getStore());
            main.showMenuPopup();
            host.idle(100);
            GridView menu = (GridView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.menu_gv);
            int position = Arrays.asList(main.getResources().getStringArray(R.array.system_menu_retail))
                    .indexOf(main.getString(R.string.cash_income_expense));
            menu.performItemClick(null, position, position);
            host.idle(200);
            PopCashIncomeExpenseFragment form = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof PopCashIncomeExpenseFragment) {
                    form = (PopCashIncomeExpenseFragment) f;
                }
            }
            assertNotNull("打开收支记录", form);

            tap(host, form.getView().findViewById(R.id.money_tv));
            tapKeys("20");
            ((EditText) form.getView().findViewById(R.id.print_tv)).setText("99999999999");
            tap(host, form.getView().findViewById(R.id.ok_btn));

            assertTrue("本地记下这笔支出；最后的提示：" + StartDriver.latestToast(), host.await(new StartDriver.Condition() {
                @Override
                public boolean holds() {
                    return !CashIncomeExpenseRecordDao.getInstance().queryRecords("cashierUid=?",
                            new String[]{"" + cashierUid}).isEmpty();
                }
            }, 30000));
            // The 20 entered without tapping income is expected back as -20.
            assertEquals(0, new BigDecimal("-20").compareTo(CashIncomeExpenseRecordDao.getInstance().queryRecords("cashierUid=?",
                    new String[]{"" + cashierUid}).get(0).getAmount()));
        } finally {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            host.closeAll();
            KeyboardUtil.resetFastClick();
        }
    }
}
