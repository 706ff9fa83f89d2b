/*
 * Exercises ticket upload and day end against the in-process server. The first test sells one item
 * for cash and one by UnionPay card, then waits for both tickets to reach the server. It opens the
 * handover page and its daily statement, checks the totals, commits the statement and inspects the
 * posted JSON, then completes the handover and reads the record back on the cashier login page.
 * The second test stops the server, sells while offline and restarts the server to check that the
 * ticket is uploaded. One StartDriver is shared, and closePages closes what it opened after each
 * test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * 上传与日结：现金卖的一单由收银员登录后应用启动的后台服务（SystemService 的 DataUploader，连着服务器时才传）
 * 传到服务器（pos/v1/ticket/add）；交班页的“日结”向服务器取汇总：营业额和各支付方式的金额，提交后服务器记下现金合计。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class DayEndJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    @Test
    public void cashSaleIsUploadedAndShownInTheDayEnd() throws Exception {
        // 店长在后台有交班权限
        MainActivity main = host.signInShopManager(server.getStore());

        // 薯片 6.50，现金结账；可乐 3.50，选银联卡（编码 3）结账
        host.scan(main, "6900000000042");
        // payCash finishes the 6.50 sale by itself; the second item goes through the pay page with
        // code 3, so the day end lists two methods.
        host.payCash(main);
        host.scan(main, "6900000000028");
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        host.choosePayMethod(pay, 3);
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        // Both uploads are awaited together; two tickets on the server mean the background
        // uploader sent each one.
        assertTrue("单据传到服务器；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getTickets().size() == 2, 60000));
        // The first stored ticket is the cash sale; String.valueOf lets any stored number type be
        // compared.
        assertEquals(0, new BigDecimal("6.50").compareTo(
                new BigDecimal(String.valueOf(server.getStore().getTickets().get(0).get("totalAmount")))));
        assertTrue(server.getRequestLog().toString().contains("pos/v1/ticket/add"));

        // 主菜单“交班”到交班页，点“日结”
        main.handleMenuItem(0);
        HandoverActivity handover = host.follow(HandoverActivity.class, 10000);
        host.idle(700);
        StartDriver.tap(handover.findViewById(R.id.daily_statement_tv));
        final DailyStatementActivity dayEnd = host.follow(DailyStatementActivity.class, 10000);
        // 营业额 10；支付方式一行列出现金 6.5 和银行卡（银联）3.5
        final String amount = main.getString(R.string.summaries_amount) + " | " + NumberUtil.formatNumber(new BigDecimal("10.00"));
        final String payments = main.getString(R.string.summaries_payments) + " | "
                + main.getString(R.string.cash) + ":" + NumberUtil.formatNumber(new BigDecimal("6.50")) + ","
                + main.getString(R.string.bank_card) + ":" + NumberUtil.formatNumber(new BigDecimal("3.50"));
        // Polled because the statement is fetched from the server.
        assertTrue("日结的营业额和支付方式；页面上是：" + StartDriver.visibleText(dayEnd),
                host.await(() -> StartDriver.visibleText(dayEnd).contains(amount)
                        && StartDriver.visibleText(dayEnd).contains(payments), 30000));
        ListView rows = (ListView) dayEnd.findViewById(R.id.list_view);
        StartDriver.assertOnScreen(dayEnd.findViewById(R.id.back_tv), dayEnd.findViewById(R.id.help_tv),
                dayEnd.findViewById(R.id.start_datetime_tv), dayEnd.findViewById(R.id.end_datetime_tv),
                dayEnd.findViewById(R.id.search_btn), dayEnd.findViewById(R.id.radio_button),
                dayEnd.findViewById(R.id.print_tv), dayEnd.findViewById(R.id.commit_btn),
                StartDriver.text(rows, main.getString(R.string.summaries_payments)));
        assertTrue(StartDriver.visibleText(dayEnd).contains(main.getString(R.string.start_time))
                && StartDriver.visibleText(dayEnd).contains(main.getString(R.string.end_time)));

        // 提交日结：服务器收下的日结里现金合计 6.5
        StartDriver.tap(dayEnd.findViewById(R.id.commit_btn));
        assertTrue("日结提交到服务器", host.await(() -> server.getRequestLog().toString().contains("dailycashiersummaries/add"), 30000));
        // Each log entry holds the path, a space and the body; the text after the first space is
        // parsed and its data object checked. Only the 6.50 cash sale counts toward
        // totalAmountCash, not the 3.50 card sale.
        for (String request : server.getRequestLog()) {
            if (request.contains("dailycashiersummaries/add")) {
                JsonObject data = new JsonParser().parse(request.substring(request.indexOf(' ') + 1)).getAsJsonObject().getAsJsonObject("data");
                assertEquals(0, new BigDecimal("6.50").compareTo(data.get("totalAmountCash").getAsBigDecimal()));
            }
        }

        // 日结成功的提示点“交班”回到交班页，交班后在收银员登录页打开“交班记录”，用店长的工号密码取出刚交的班
        assertTrue("日结成功的提示", host.await(() -> host.dialog(WarningDialogFragment.class) != null, 10000));
        // On the success dialog, cancel_btn carries the handover label, which is checked before
        // the button is tapped.
        View toHandover = host.dialog(WarningDialogFragment.class).getDialog().findViewById(R.id.cancel_btn);
        assertEquals(main.getString(R.string.summaries_handover), ((TextView) toHandover).getText().toString());
        StartDriver.tap(toHandover);
        assertTrue("回到交班页", host.await(() -> dayEnd.isFinishing(), 10000));
        host.idle(700);
        KeyboardUtil.resetFastClick();
        // Reset so the handover tap right after returning is not swallowed by the fast-click
        // state.
        StartDriver.tap(handover.findViewById(R.id.handover_btn));
        CashierLoginActivity login = host.follow(CashierLoginActivity.class, 60000);
        host.idle(600);
        StartDriver.tap(login.findViewById(R.id.history_handover_btn));
        host.idle(300);
        ((EditText) login.findViewById(R.id.cashier_et)).setText("1001");
        ((EditText) login.findViewById(R.id.password_et)).setText("1001");
        host.idle(600);
        // The manager's number and password, 1001, fetch the handover history; exactly one record
        // must come back.
        StartDriver.tap(login.findViewById(R.id.get_btn));
        host.idle(300);
        ListView records = (ListView) login.findViewById(R.id.handover_list);
        assertEquals(1, records.getAdapter().getCount());
        // 这一行有“时间”和起止时间，勾是空的；点它后选中：底色变了、打了勾，字在选中的底上读得清
        View row = records.getChildAt(0);
        TextView datetime = (TextView) row.findViewById(R.id.datetime_tv);
        StartDriver.assertOnScreen(row, StartDriver.text(row, main.getString(R.string.time_str)), datetime, row.findViewById(R.id.check_iv));
        assertTrue(datetime.getText().toString().contains(" -- "));
        // ground gives the row's background colour, kept to compare with the selected state.
        int plain = StartDriver.ground(row);
        // The tick image's current constant state is kept; a different one after the click shows
        // the tick changed.
        Drawable.ConstantState unticked = ((ImageView) row.findViewById(R.id.check_iv)).getDrawable().getCurrent().getConstantState();
        records.performItemClick(row, 0, 0);
        host.idle(300);
        // Fetched again because the list may rebuild its child views after the click.
        row = records.getChildAt(0);
        assertTrue("选中的一行", row.isActivated());
        assertNotEquals(plain, StartDriver.ground(row));
        assertNotSame(unticked, ((ImageView) row.findViewById(R.id.check_iv)).getDrawable().getCurrent().getConstantState());
        // A contrast of at least 4.5:1 against the selected background keeps the date readable.
        assertTrue(ColorUtils.calculateContrast(((TextView) row.findViewById(R.id.datetime_tv)).getCurrentTextColor(), StartDriver.ground(row)) >= 4.5);
        assertTrue(login.findViewById(R.id.print_btn).isEnabled());
    }

    @Test
    public void saleMadeWhileTheServerIsDownIsUploadedWhenItIsBack() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        // 服务器宕机：推送连接断了，收银机离线，照常现金卖一单
        server.stopServer();
        assertTrue("收银机离线", host.await(() -> !NetworkUtils.hasOnlineDevice(), 30000));
        host.scan(main, "6900000000042");
        host.payCash(main);
        // 服务器在原来的端口上回来：收银机重新连上推送通道，把这一单传上去
        server.restartServer();
        assertTrue("离线时的单据传到服务器；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getTickets().size() == 1, 60000));
    }
}
