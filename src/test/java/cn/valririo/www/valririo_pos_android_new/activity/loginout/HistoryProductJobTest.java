package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 商品销售统计：一笔现金销售结账后（TicketUtil 记下本地 saleProductHistory），交班页的“商品列表”打开
 * HistoryProductActivity，列表里有这件商品，显示其分类、售出数量和金额。
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryProductJobTest {

    @Test
    public void soldProductIsListedWithItsQuantityAndAmount() throws InterruptedException {
        PosApplication.initAccountData();
        SyncUserOption userOption = new SyncUserOption();
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        GlobalState.initCheckoutPassFilter();
        GlobalState.loadPayMethods();
        // 收银员登录开班：班次数据按付款方式各记一行
        GlobalState.cashierData = new CashierData(new SdkCashier(7L, null, "1001", "123456", "收银员", null, 1, 1, 1,
                "2026-01-01 08:00:00", "2026-01-01 08:00:00"));
        GlobalState.cashierData.setLoginDatetime("2026-01-01 08:00:00");
        long handoverId = HandoverDao.getInstance().insertHandover(0, "2026-01-01 08:00:00");
        GlobalState.handover = HandoverDao.getInstance().queryHandovers("id=?", new String[]{handoverId + ""}).get(0);
        GlobalState.checkoutContext = new SellingManager();

        SdkCategory snacks = new SdkCategory(12L);
        snacks.setName("零食");
        snacks.setEnable(1);
        CategoryDao.getInstance().insertCategory(snacks);
        SdkProduct nuts = new SdkProduct(9201L);
        nuts.setName("开心果");
        nuts.setBarcode("6921317905991");
        nuts.setSellPrice(new BigDecimal("4.50"));
        nuts.setBuyPrice(new BigDecimal("2.00"));
        nuts.setCategoryUid(12L);
        nuts.setStock(new BigDecimal("10"));
        nuts.setEnable(1);
        nuts.setCreatedDatetime("2026-01-01 08:00:00");
        ProductDao.getInstance().insertProduct(nuts, 0, false);
        // 加入购物车后按 ProductDao 读出的商品（带分类）结账
        nuts = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{"9201"});

        SdkTicketPayment cash = new SdkTicketPayment();
        cash.setPayMethodCode(1);
        cash.setPayMethod("Cash");
        cash.setAmount(new BigDecimal("13.50"));
        TicketUtil sale = new TicketUtil(880201L, new BigDecimal("13.50"), Collections.singletonList(cash));
        final List<Product> calculated = new ArrayList<>();
        Object saleScreen = new Object() {
            @Subscribe
            public void refrushResult(CaculateEvent event) {
                calculated.addAll(event.getResultPlus());
            }
        };
        BusProvider.getInstance().register(saleScreen);
        GlobalState.checkoutContext.addProduct(new Product(nuts, new BigDecimal("3")));
        for (int i = 0; i < 500 && calculated.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BusProvider.getInstance().unregister(saleScreen);
        sale.setProducts(calculated);
        sale.checkout();
        GlobalState.checkoutContext.clearSellingData(true);

        // 交班页上点“商品列表”
        // （交班页在总线上登记，测试后关掉，不收后面测试的事件）
        ActivityController<HandoverActivity> handoverPage = Robolectric.buildActivity(HandoverActivity.class).setup();
        HistoryProductActivity totals;
        try {
            handoverPage.get().findViewById(R.id.product_list_tv).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("交班页打开商品列表", next);
            assertEquals(HistoryProductActivity.class.getName(), next.getComponent().getClassName());
            totals = Robolectric.buildActivity(HistoryProductActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            handoverPage.pause().stop().destroy();
        }

        ListView list = totals.findViewById(R.id.product_ls);
        assertNotNull("列表已载入", list.getAdapter());
        View row = null;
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
    }
}
