package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.database.PaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 现金结账：购物车重算后（收银页收到 CaculateEvent 填 resultPlus），按 PayFragment 的做法结一单：
 * buildTicketPayments 的现金行记 实收 − 找零，submitPayment 用 TicketUtil 结账入库。
 * 应收 13.50，实收 20.00，找零 6.50。
 */
@RunWith(RobolectricTestRunner.class)
public class CashCheckoutJobTest {
    private final List<List<Product>> calculated = new ArrayList<>();
    private final Object sellView = new Object() {
        @Subscribe
        public void onCaculate(CaculateEvent event) {
            calculated.add(event.getResultPlus());
        }
    };

    @Test
    public void cashSaleWithChangeIsSaved() throws InterruptedException {
        PosApplication.initAccountData();
        AppSettings.managerCommFunction = 0;
        SyncUserOption userOption = new SyncUserOption();
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        GlobalState.initCheckoutPassFilter();
        SdkCashier cashier = new SdkCashier(7L);
        cashier.setJobNumber("1001");
        cashier.setPassword("1001");
        cashier.setName("收银员");
        // 收银员登录开班（CashierLoginActivity 的做法）
        GlobalState.cashierData = new CashierData(cashier);
        String loginDatetime = DateUtils.getNowDateTimeString();
        GlobalState.cashierData.setLoginDatetime(loginDatetime);
        long handoverId = HandoverDao.getInstance().insertHandover(0, loginDatetime);
        GlobalState.handover = HandoverDao.getInstance().queryHandovers("id=?", new String[]{handoverId + ""}).get(0);
        GlobalState.checkoutContext = new SellingManager();
        SellingManager selling = GlobalState.checkoutContext;

        SdkProduct tea = new SdkProduct(9001L);
        tea.setName("冰红茶");
        tea.setSellPrice(new BigDecimal("4.50"));
        tea.setBuyPrice(new BigDecimal("2.00"));
        tea.setEnable(1);
        BusProvider.getInstance().register(sellView);
        try {
            selling.addProduct(new Product(tea, new BigDecimal("3")));
            long end = System.currentTimeMillis() + 30000;
            while (calculated.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            BusProvider.getInstance().unregister(sellView);
        }
        assertNotNull(calculated.get(0));
        selling.sellingData.resultPlus.addAll(calculated.get(0));
        BigDecimal payable = selling.sellingData.amount;
        assertEquals(0, new BigDecimal("13.50").compareTo(payable));

        BigDecimal realTake = new BigDecimal("20.00");
        BigDecimal change = realTake.subtract(payable);
        // 收银台的支付方式（登录后载入），现金为编码 1
        GlobalState.loadPayMethods();
        SdkCustomerPayMethod cashMethod = null;
        for (SdkCustomerPayMethod payMethod : GlobalState.getAvailablePayMethods(false)) {
            if (payMethod.getCode() == 1) {
                cashMethod = payMethod;
            }
        }
        assertNotNull(cashMethod);
        SdkTicketPayment cash = new SdkTicketPayment();
        cash.setPayMethod(cashMethod.getApiName());
        cash.setName(cashMethod.getName());
        cash.setPayMethodCode(cashMethod.getCode());
        cash.setAmount(realTake.subtract(change));
        List<SdkTicketPayment> payments = new ArrayList<>();
        payments.add(cash);

        TicketUtil payOrder = new TicketUtil(selling.sellTicketUid, payable, BigDecimal.ZERO, payable, change, payments);
        payOrder.setProducts(new ArrayList<>(selling.sellingData.resultPlus));
        payOrder.setMarkNO("0");
        payOrder.setSellTicketUid(selling.sellTicketUid);
        payOrder.setTaxFee(selling.sellingData.discountResult.getTaxFee());
        payOrder.setServiceFee(selling.sellingData.discountResult.getServiceFee());
        payOrder.setRounding(selling.sellingData.discountResult.getRounding());
        payOrder.setUserTicketTagUids(new ArrayList<Long>());
        payOrder.setSurchargeAmount(BigDecimal.ZERO);
        payOrder.setChangeSave(BigDecimal.ZERO);
        payOrder.checkout();

        // 小票行：应收 13.50、找零 6.50；支付行：现金 13.50
        // 只数本单（按 uid / sn），同一 JVM 里别的测试留下的单据不算
        String uid = "" + selling.sellTicketUid;
        assertEquals(1, EncryptedDbHelper.countRows("ticket", "uid=?", new String[]{uid}));
        assertEquals(1, EncryptedDbHelper.countRows("ticket", "uid=? AND totalAmount=? AND changeMoney=?", new String[]{uid, "13.50", "6.50"}));
        String sn = TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).get(0).getSdkTicket().getSn();
        List<SdkTicketPayment> saved = PaymentDao.getInstance().query("sn=?", new String[]{sn});
        assertEquals(1, saved.size());
        assertEquals(Integer.valueOf(1), saved.get(0).getPayMethodCode());
        assertEquals(0, payable.compareTo(saved.get(0).getAmount()));
    }
}
