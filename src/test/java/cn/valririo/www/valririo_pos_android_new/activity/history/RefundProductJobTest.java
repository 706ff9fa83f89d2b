package cn.valririo.www.valririo_pos_android_new.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;

/**
 * 历史单据退货：一笔现金销售存进本地库后，按 HistoryOrderActivity 的方式打开 RefundProductActivity，
 * 整单数量确认退货，得到一张退货单据（refund=1），界面以 RESULT_OK 关闭。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class RefundProductJobTest {

    @Test
    public void cashSaleReturnedFromHistoryGivesRefundTicket() throws InterruptedException {
        PosApplication.initAccountData();
        CashSaleFixture.openShift(null);
        SdkProduct tea = CashSaleFixture.stockProduct(11L, "饮料", 9101L, "冰红茶", "6921317905038", "3.50", "1.20");
        long saleUid = 880001L;
        CashSaleFixture.sellForCash(saleUid, tea, "2", "7.00");
        assertEquals(0, new BigDecimal("8").compareTo(ProductDao.getInstance().getStock(9101L)));

        Ticket saved = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + saleUid}).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundProductActivity.class);
        intent.putExtra("ticket", saved);
        RefundProductActivity activity = Robolectric.buildActivity(RefundProductActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 一行的数量、减、加和退货小计排在一行，都在窗口里
        View row = ((ListView) activity.findViewById(R.id.product_ls)).getChildAt(0);
        StartDriver.assertOnScreen(row.findViewById(R.id.subtract_ib), row.findViewById(R.id.qty_tv),
                row.findViewById(R.id.add_ib), row.findViewById(R.id.subtotal_tv), activity.findViewById(R.id.ok_btn));
        // 退货小计只显示不可点（代码设为不可用），字仍深、在白底上读得清（对比度不低于 4.5:1）
        TextView subtotal = (TextView) row.findViewById(R.id.subtotal_tv);
        assertEquals("7", subtotal.getText().toString().replaceAll("\\.0+$", ""));
        assertFalse(subtotal.isEnabled());
        assertTrue(ColorUtils.calculateContrast(subtotal.getCurrentTextColor(), Color.WHITE) >= 4.5);

        activity.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long refundUid = GlobalState.checkoutContext.externalOrderNo;
        List<Ticket> refunds = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + refundUid});
        assertEquals(1, refunds.size());
        assertEquals(1, refunds.get(0).getSdkTicket().getRefund());
        assertEquals(0, new BigDecimal("10").compareTo(ProductDao.getInstance().getStock(9101L)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
