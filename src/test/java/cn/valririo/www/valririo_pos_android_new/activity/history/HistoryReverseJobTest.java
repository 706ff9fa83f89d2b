/*
 * Checks reversing a past sale from the history page. The fixture sells two units of a product for
 * cash, then the test searches HistoryOrderActivity by the ticket number, taps reverse, types a
 * remark in ReverseTicketDialog and confirms. Afterwards it checks that the ticket row is marked
 * reversed with the remark and cashier 7, that the ticket is still in the unsent batch with its
 * reversed flag, and that stock is back from 8 to 10. Pages and the click-guard state are cleaned
 * up in a finally block, so a failure inside the UI steps does not leave them to later tests.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ReverseTicketDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkAuth;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketAdd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 历史单据反结账：现金卖出一单后在 HistoryOrderActivity 按单号找到它，点作废、在 ReverseTicketDialog 填备注确认：
 * 本地单据记为已反结、待上传（DataUploader 取的那批），库存还回。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class HistoryReverseJobTest {

    @Test
    public void pastSaleIsReversedAndQueuedForUpload() throws Exception {
        PosApplication.initAccountData();
        // 收银员有作废（反结账）的权限
        long voidAuth = 1377242648924369935L;
        // The same uid serves for the cashier-auth record and the SdkAuth it wraps; it is the only
        // permission given to openShift.
        List<SdkCashierAuth> auths = Collections.singletonList(new SdkCashierAuth(voidAuth, null, new SdkAuth(voidAuth), 1, null, null));
        CashSaleFixture.openShift(auths);
        SdkProduct chips = CashSaleFixture.stockProduct(12L, "零食", 9201L, "薯片原味", "6900000000042", "6.50", "3.00");

        // 一笔现金销售（收银页重算后结账）
        long saleUid = 880201L;
        // 2 × 6.50 = 13.00 paid in cash, so stock drops from 10 to 8, as the next line checks.
        CashSaleFixture.sellForCash(saleUid, chips, "2", "13.00");
        assertEquals(0, new BigDecimal("8").compareTo(ProductDao.getInstance().getStock(9201L)));
        // The number assigned to the ticket at checkout is read back to type into the search box.
        String sn = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + saleUid}).get(0).getSdkTicket().getSn();

        StartDriver host = new StartDriver(false);
        try {
            final HistoryOrderActivity history = (HistoryOrderActivity) host.open(
                    new Intent(RuntimeEnvironment.getApplication(), HistoryOrderActivity.class));
            // 按单号查找，查到的第一单显示在右边
            ((EditText) history.findViewById(R.id.input_et)).setText(sn);
            final String wanted = sn;
            // Waits up to 10 seconds until the search has shown this ticket: reverse enabled and
            // the number text containing sn.
            assertTrue(host.await(new StartDriver.Condition() {
                @Override
                public boolean holds() {
                    return history.findViewById(R.id.reverse_btn).isEnabled()
                            && ((TextView) history.findViewById(R.id.number_tv)).getText().toString().contains(wanted);
                }
            }, 10000));

            ListView orders = (ListView) history.findViewById(R.id.order_ls);
            StartDriver.assertOnScreen(history.findViewById(R.id.input_et), orders.getChildAt(0),
                    history.findViewById(R.id.history_order_els), history.findViewById(R.id.back_btn),
                    history.findViewById(R.id.reverse_btn), history.findViewById(R.id.print_btn),
                    history.findViewById(R.id.clear_ib), StartDriver.text(history.findViewById(R.id.input_ll), history.getString(R.string.clear)));

            // 前面测试的点击时间（按它们的模拟时钟）不挡这次点击
            KeyboardUtil.resetFastClick();
            StartDriver.tap(history.findViewById(R.id.reverse_btn));
            host.idle(100);
            // Looks up the reverse dialog opened by the tap; null fails with the message below.
            ReverseTicketDialog dialog = host.dialog(ReverseTicketDialog.class);
            assertNotNull("弹出反结账对话框", dialog);
            StartDriver.assertOnScreen(dialog.getDialog().findViewById(R.id.remark_et), dialog.getDialog().findViewById(R.id.ok_btn),
                    dialog.getDialog().findViewById(R.id.close_ib), StartDriver.text(dialog.getDialog().getWindow().getDecorView(), history.getString(R.string.close)));
            ((EditText) dialog.getDialog().findViewById(R.id.remark_et)).setText("顾客取消");
            StartDriver.tap(dialog.getDialog().findViewById(R.id.ok_btn));
            host.idle(100);
        } finally {
            // 跑完主线程上排着的（ButterKnife 点击后的恢复），再关页面
            shadowOf(Looper.getMainLooper()).idle();
            host.closeAll();
            // 防连点记下的点击时间（按本测试的模拟时钟）不留给后面的测试
            KeyboardUtil.resetFastClick();
        }

        // 本地单据已反结、带备注；还没上传过，仍在 DataUploader 待传的一批里（sentState 1），带着反结标记上传
        assertEquals(1, EncryptedDbHelper.countRows("ticket", "uid=? AND reversed=? AND reverRemark=? AND reverCashierUid=?",
                new String[]{"" + saleUid, "1", "顾客取消", "7"}));
        // sentState 1 selects the batch not yet uploaded; the loop keeps the entry whose uid is
        // this sale.
        SdkTicketAdd pending = null;
        for (SdkTicketAdd t : TicketDao.getInstance().queryTicketAdds("sentState=?", new String[]{"1"})) {
            if (t.getUid() == saleUid) {
                pending = t;
            }
        }
        assertNotNull(pending);
        assertEquals(1, pending.getReversed());
        // Stock is 10 again: the 8 left after the sale plus the 2 units returned by the reversal.
        assertEquals(0, new BigDecimal("10").compareTo(ProductDao.getInstance().getStock(9201L)));
    }
}
