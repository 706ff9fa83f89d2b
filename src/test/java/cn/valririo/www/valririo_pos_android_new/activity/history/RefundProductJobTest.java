package cn.valririo.www.valririo_pos_android_new.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 历史单据退货：一笔现金销售存进本地库后，按 HistoryOrderActivity 的方式打开 RefundProductActivity，
 * 整单数量确认退货，得到一张退货单据（refund=1），界面以 RESULT_OK 关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class RefundProductJobTest {

    @Test
    public void cashSaleReturnedFromHistoryGivesRefundTicket() throws InterruptedException {
        PosApplication.initAccountData();
        GlobalState.cashierData = new CashierData(new SdkCashier(7L, null, "1001", "123456", "收银员", null, 1, 1, 1,
                "2026-01-01 08:00:00", "2026-01-01 08:00:00"));
        // 收银员登录开新班（CashierLoginActivity.restoreCashierSession）
        long handoverId = HandoverDao.getInstance().insertHandover(0, "2026-01-01 08:00:00");
        GlobalState.handover = HandoverDao.getInstance().queryHandovers("id=?", new String[]{handoverId + ""}).get(0);
        SyncUserOption userOption = new SyncUserOption();
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        // 账号登录后 reloadRamData 注册促销库、载入付款方式
        GlobalState.initCheckoutPassFilter();
        GlobalState.loadPayMethods();
        GlobalState.checkoutContext = new SellingManager();

        // 商品所属分类已同步到本地（按 uid 读商品时要有分类，否则当作已删除的商品，不动库存）
        SdkCategory drinks = new SdkCategory(11L);
        drinks.setName("饮料");
        drinks.setEnable(1);
        CategoryDao.getInstance().insertCategory(drinks);
        SdkProduct tea = new SdkProduct(9101L);
        tea.setName("冰红茶");
        tea.setBarcode("6921317905038");
        tea.setSellPrice(new BigDecimal("3.50"));
        tea.setBuyPrice(new BigDecimal("1.20"));
        tea.setCategoryUid(11L);
        tea.setStock(new BigDecimal("10"));
        tea.setEnable(1);
        tea.setCreatedDatetime("2026-01-01 08:00:00");
        ProductDao.getInstance().insertProduct(tea, 0, false);

        SdkTicketPayment cash = new SdkTicketPayment();
        cash.setPayMethodCode(1);
        cash.setPayMethod("Cash");
        cash.setAmount(new BigDecimal("7.00"));
        long saleUid = 880001L;
        TicketUtil sale = new TicketUtil(saleUid, new BigDecimal("7.00"), Collections.singletonList(cash));
        // 收银：加入购物车，后台重算的结果（CaculateEvent）即结账的商品行
        final List<Product> calculated = new ArrayList<>();
        Object saleScreen = new Object() {
            @Subscribe
            public void refrushResult(CaculateEvent event) {
                calculated.addAll(event.getResultPlus());
            }
        };
        BusProvider.getInstance().register(saleScreen);
        GlobalState.checkoutContext.addProduct(new Product(tea, new BigDecimal("2")));
        for (int i = 0; i < 500 && calculated.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BusProvider.getInstance().unregister(saleScreen);
        sale.setProducts(calculated);
        sale.checkout();
        GlobalState.checkoutContext.clearSellingData(true);
        assertEquals(0, new BigDecimal("8").compareTo(ProductDao.getInstance().getStock(9101L)));

        Ticket saved = TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + saleUid}).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundProductActivity.class);
        intent.putExtra("ticket", saved);
        RefundProductActivity activity = Robolectric.buildActivity(RefundProductActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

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
