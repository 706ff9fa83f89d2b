package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 现金结账：收银台按 PayFragment 的做法（buildTicketPayments 的现金行 = 实收 − 找零，submitPayment 的 TicketUtil）
 * 结一单 13.50，收 20.00，找零 6.50，小票入库。
 */
@RunWith(RobolectricTestRunner.class)
public class CashCheckoutJobTest {

    @Test
    public void cashSaleWithChangeIsSaved() {
        PosApplication.initAccountData();
        AppSettings.managerCommFunction = 0;
        GlobalState.cashierData = new CashierData(new SdkCashier(7L));
        GlobalState.checkoutContext = new SellingManager();
        SellingManager selling = GlobalState.checkoutContext;

        SdkProduct tea = new SdkProduct(9001L);
        tea.setName("冰红茶");
        tea.setSellPrice(new BigDecimal("4.50"));
        selling.sellingData.products.add(new Product(tea, new BigDecimal("3")));
        selling.recalcDiscount(false);
        selling.sellingData.resultPlus.addAll(selling.buildSellingList());
        BigDecimal payable = selling.sellingData.amount;
        assertEquals(0, new BigDecimal("13.50").compareTo(payable));

        // 实收 20.00：现金行记 实收 − 找零
        BigDecimal realTake = new BigDecimal("20.00");
        BigDecimal change = realTake.subtract(payable);
        SdkTicketPayment cash = new SdkTicketPayment();
        cash.setPayMethod("现金");
        cash.setName("现金");
        cash.setPayMethodCode(1);
        cash.setAmount(realTake.subtract(change));
        List<SdkTicketPayment> payments = new ArrayList<>();
        payments.add(cash);

        TicketUtil payOrder = new TicketUtil(selling.sellTicketUid, payable, BigDecimal.ZERO, payable, change, payments);
        payOrder.setProducts(new ArrayList<>(selling.sellingData.resultPlus));
        payOrder.setMarkNO("0");
        payOrder.setRemark(null);
        payOrder.setSellTicketUid(selling.sellTicketUid);
        payOrder.setTaxFee(selling.sellingData.discountResult.getTaxFee());
        payOrder.setServiceFee(selling.sellingData.discountResult.getServiceFee());
        payOrder.setRounding(selling.sellingData.discountResult.getRounding());
        payOrder.setUserTicketTagUids(new ArrayList<Long>());
        payOrder.setSurchargeAmount(BigDecimal.ZERO);
        payOrder.setChangeSave(BigDecimal.ZERO);
        payOrder.checkout();

        List<Ticket> tickets = TicketDao.getInstance().queryTickets(null, null);
        assertEquals(1, tickets.size());
        Ticket saved = tickets.get(0);
        assertEquals(0, payable.compareTo(saved.getSdkTicket().getTotalAmount()));
        assertEquals(1, saved.getSdkTicketpayments().size());
        assertEquals(Integer.valueOf(1), saved.getSdkTicketpayments().get(0).getPayMethodCode());
        assertEquals(0, new BigDecimal("13.50").compareTo(saved.getSdkTicketpayments().get(0).getAmount()));
    }
}
