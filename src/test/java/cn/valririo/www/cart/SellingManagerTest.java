/*
 * Robolectric tests of SellingManager as the checkout context. Each test loads account data, sets
 * a fresh SellingManager on GlobalState, adds products or appointments and checks sellingData. The
 * two pricing tests also zero the tax and service rates, register the checkout filter and switch
 * background recalculation off. They then call recalcDiscount themselves, so the result is ready
 * before the assertions.
 */
package cn.valririo.www.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * 收银：商品经 SellingManager 加入购物车，由 CartCalculator（折扣引擎）算出应收金额。
 */
@RunWith(RobolectricTestRunner.class)
public class SellingManagerTest {

    @Test
    public void productAddedToCartIsTotalledByTheDiscountEngine() {
        PosApplication.initAccountData();
        SyncUserOption userOption = new SyncUserOption();
        // Zero tax and service rates keep extra charges out of the total, so the asserted figure
        // is the goods alone.
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        // 登录后 reloadRamData 把促销查询接到本地库上
        GlobalState.initCheckoutPassFilter();
        // A fresh SellingManager per test keeps an earlier test's cart out of this one.
        GlobalState.checkoutContext = new SellingManager();
        // 后台重算由界面触发；这里直接走它所调用的 recalcDiscount
        GlobalState.checkoutContext.setRecalcEnabled(false);

        SdkProduct sdkProduct = new SdkProduct(9101L);
        sdkProduct.setName("矿泉水550ml");
        sdkProduct.setBarcode("6901285991219");
        sdkProduct.setSellPrice(new BigDecimal("3.50"));
        sdkProduct.setBuyPrice(new BigDecimal("1.20"));
        sdkProduct.setEnable(1);
        sdkProduct.setCategoryUid(11L);
        // The same product goes in as two lines, 2 and then 1, at 3.50 each: 3 × 3.50 = 10.50.
        GlobalState.checkoutContext.addProduct(new Product(sdkProduct, new BigDecimal("2")));
        GlobalState.checkoutContext.addProduct(new Product(sdkProduct, BigDecimal.ONE));

        // Runs synchronously here, so discountResult is filled by the time the assertions read it.
        GlobalState.checkoutContext.recalcDiscount(false);

        assertNotNull(GlobalState.checkoutContext.sellingData.discountResult);
        assertEquals(0, new BigDecimal("10.50").compareTo(
                GlobalState.checkoutContext.sellingData.discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice()));
    }

    @Test
    public void recalculatingTwoLinesOfTheSameProductKeepsTheirQuantities() {
        PosApplication.initAccountData();
        SyncUserOption userOption = new SyncUserOption();
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        GlobalState.initCheckoutPassFilter();
        GlobalState.checkoutContext = new SellingManager();
        GlobalState.checkoutContext.setRecalcEnabled(false);

        SdkProduct sdkProduct = new SdkProduct(9101L);
        sdkProduct.setName("矿泉水550ml");
        sdkProduct.setBarcode("6901285991219");
        sdkProduct.setSellPrice(new BigDecimal("3.50"));
        sdkProduct.setBuyPrice(new BigDecimal("1.20"));
        sdkProduct.setEnable(1);
        sdkProduct.setCategoryUid(11L);
        GlobalState.checkoutContext.addProduct(new Product(sdkProduct, new BigDecimal("2")));
        GlobalState.checkoutContext.addProduct(new Product(sdkProduct, BigDecimal.ONE));

        // 每次改动购物车都会重算：算两次，两行仍是 2 和 1，应收仍是 3 瓶
        GlobalState.checkoutContext.recalcDiscount(false);
        // The second call works on the state left by the first; if recalculation merged or
        // rescaled lines, index 0 would no longer hold 2.
        GlobalState.checkoutContext.recalcDiscount(false);

        // Only the first line's quantity is checked; the total of 10.50, three bottles, confirms
        // the other line still holds 1.
        assertEquals(0, new BigDecimal("2").compareTo(GlobalState.checkoutContext.sellingData.products.get(0).getQty()));
        assertEquals(0, new BigDecimal("10.50").compareTo(
                GlobalState.checkoutContext.sellingData.discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice()));
    }

    @Test
    public void appointmentRemarksGoIntoTheTicketRemarkOneALine() {
        PosApplication.initAccountData();
        // No userOption or checkout filter is set here; the remark path needs only account data
        // and a fresh context.
        GlobalState.checkoutContext = new SellingManager();
        Appointment bath = new Appointment();
        bath.setRemarks("洗澡");
        // 第二个预约没有备注
        Appointment groom = new Appointment();
        Appointment nails = new Appointment();
        nails.setRemarks("剪指甲");

        // Remarks are joined in list order, each followed by a newline, and the appointment
        // without a remark adds nothing, not even an empty line, so the expected text ends in a
        // newline.
        GlobalState.checkoutContext.applyAppointments(Arrays.asList(bath, groom, nails));

        assertEquals("洗澡\n剪指甲\n", GlobalState.checkoutContext.sellingData.remark);
    }
}
