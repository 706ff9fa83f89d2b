/*
 * Checks that a cash sale shows up in the per-product sales totals reached from the handover page.
 * The test loads account data, opens a shift, stocks one product, reads it back through ProductDao
 * and sells three of it for cash. It then clicks the product-list entry on a HandoverActivity,
 * takes the intent that click started, and builds HistoryProductActivity from that intent. Finally
 * it scans the adapter rows for the sold product and reads the summary line.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.valririo_pos_android_new.activity.history.CashSaleFixture;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 商品销售统计：一笔现金销售结账后（TicketUtil 记下本地 saleProductHistory），交班页的“商品列表”打开
 * HistoryProductActivity，列表里有这件商品，显示其分类、售出数量和金额。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class HistoryProductJobTest {

    @Test
    public void soldProductIsListedWithItsQuantityAndAmount() throws InterruptedException {
        PosApplication.initAccountData();
        CashSaleFixture.openShift(null);
        SdkProduct nuts = CashSaleFixture.stockProduct(12L, "零食", 9202L, "开心果", "6921317905991", "4.50", "2.00");
        // 加入购物车后按 ProductDao 读出的商品（带分类）结账
        nuts = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"9202"});
        // Three units at 4.50 make the 13.50 passed here. The assertions below expect the amount
        // shown as 13.5 in both the row subtotal and the summary.
        CashSaleFixture.sellForCash(880202L, nuts, "3", "13.50");

        // 交班页上点“商品列表”
        // （交班页在总线上登记，测试后关掉，不收后面测试的事件）
        ActivityController<HandoverActivity> handoverPage = Robolectric.buildActivity(HandoverActivity.class).setup();
        HistoryProductActivity totals;
        try {
            handoverPage.get().findViewById(R.id.product_list_tv).performClick();
            // Under Robolectric the click only records the intent and does not launch anything.
            // The test takes the intent from the shadow application and builds the target activity
            // with it, so any extras the handover page set are kept.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("交班页打开商品列表", next);
            assertEquals(HistoryProductActivity.class.getName(), next.getComponent().getClassName());
            totals = Robolectric.buildActivity(HistoryProductActivity.class, next).setup().get();
            // Idling the main looper lets anything the new activity posted to the main thread
            // during setup run before the list is read.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // This runs in finally, so the handover page is torn down even when one of the intent
            // assertions above fails.
            handoverPage.pause().stop().destroy();
        }

        ListView list = totals.findViewById(R.id.product_ls);
        assertNotNull("列表已载入", list.getAdapter());
        View row = null;
        // Every row is rendered through getView with no recycled view and matched by name. If
        // several rows matched, the last one would win.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if ("开心果".equals(((TextView) v.findViewById(R.id.name_tv)).getText().toString())) {
                row = v;
            }
        }
        assertNotNull("列表里有售出的商品", row);
        assertEquals("6921317905991", ((TextView) row.findViewById(R.id.barcode_tv)).getText().toString());
        assertEquals("零食", ((TextView) row.findViewById(R.id.ctg_tv)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.qty_tv)).getText().toString());
        assertEquals("13.5", ((TextView) row.findViewById(R.id.subtotal_tv)).getText().toString());
        // 列表的行、合计和打印在窗口里，合计读得懂
        View shown = list.getChildAt(0);
        StartDriver.assertOnScreen(shown.findViewById(R.id.barcode_tv), shown.findViewById(R.id.subtotal_tv),
                totals.findViewById(R.id.info_tv), totals.findViewById(R.id.print_btn));
        assertEquals("3件，合计金额：13.5", ((TextView) totals.findViewById(R.id.info_tv)).getText().toString());
    }
}
