/*
 * Robolectric tests that insert promotion, coupon and point rules into the local database and run
 * DiscountEngine.calculate on baskets built by the helpers. Setup opens and upgrades the database,
 * registers the checkout filter, installs a fresh SellingManager and keeps the database handle
 * that the tests insert rules through. Each test inserts only the rows it needs. It then checks
 * line discount types and amounts, comparing them by value, against figures traced from the
 * inserted numbers.
 */
package cn.garravan.valririo.checkout.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.checkout.vo.SalesType;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.EncryptedDbHelper;

import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The discount engine over promotion rules stored in the local tables, with the context built the
 * way cn.valririo.www.cart.CartCalculator builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountEngineTest {
    /**
     * Taken after the upgrade in setup; rule and the tests write their rows through it.
     */
    private SQLiteDatabase db;

    @Before
    public void openRules() {
        // As the app starts: the database is opened and brought to schema 58, then the rule
        // repository is registered on it.
        EncryptedDbHelper.open(RuntimeEnvironment.getApplication());
        // Runs before the handle is taken, so every insert goes into the upgraded schema.
        EncryptedDbHelper.upgradeSchema();
        GlobalState.initCheckoutPassFilter();
        // The sale the engine works for, as cashier login opens it (CashierLoginActivity).
        GlobalState.checkoutContext = new SellingManager();
        db = EncryptedDbHelper.getDatabase();
    }

    /**
     * Inserts one enabled promotionrule row for userId 1, with a validity window spanning the test
     * run. The name is the type plus the uid, so uid 2 gives "promotiongift2". A null couponUid
     * leaves the rule without a coupon. enjoyCustomerDiscount 1 is what lets the member discount
     * stack in productDiscountStacksWithMemberDiscount.
     */
    private void rule(long uid, String type, Long couponUid, int enjoyCustomerDiscount) {
        db.execSQL("INSERT INTO promotionrule (userId, type, enable, name, startDatetime, endDatetime, uid,"
                        + " promotionCouponUid, enjoyCustomerDiscount) VALUES (1, ?, 1, ?, '2020-01-01 00:00:00',"
                        + " '2099-12-31 23:59:59', ?, ?, ?)",
                new Object[]{type, type + uid, uid, couponUid, enjoyCustomerDiscount});
    }

    /**
     * Quantity, sell price and customer discount arrive as strings, so BigDecimal keeps their
     * exact scale; the customer discount is a percentage, where 90 means 10% off and 100 means
     * none.
     */
    private static BasketItem item(long productUid, String quantity, String sellPrice, String customerDiscount) {
        BasketItem item = new BasketItem(productUid, new BigDecimal(quantity), new BigDecimal(sellPrice),
                new BigDecimal(customerDiscount), new BigDecimal(100));
        item.setIsPoint(1);
        return item;
    }

    /**
     * Every basket uses userId 1, matching the rule rows, and is a plain sale with no rounding;
     * roundingWipesTheJiao changes the rounding after this returns.
     */
    private static DiscountContext context(BasketItem... items) {
        DiscountContext context = new DiscountContext();
        context.setUserId(1);
        Basket basket = new Basket();
        basket.setBasketItems(new ArrayList<>(Arrays.asList(items)));
        context.setBasket(basket);
        context.setEntireDiscount(new BigDecimal(100));
        context.setRoundingType(RoundingType.NONE);
        context.setSalesType(SalesType.SALE);
        return context;
    }

    /**
     * Only productDiscountStacksWithMemberDiscount and memberEarnsPointsByTheRewardRule attach
     * this member to their context.
     */
    private static Customer member() {
        Customer customer = new Customer();
        customer.setUid(501L);
        customer.setCustomerNumber("M501");
        customer.setPoint(new BigDecimal("100"));
        customer.setCustomerCategoryUid(3L);
        customer.setCustomerCategoryIsPoint(1);
        return customer;
    }

    /**
     * Returns the first matching line in result order; when there is none, the test fails naming
     * the product instead of hitting a NullPointerException later.
     */
    private static BasketItemDiscount discountOf(DiscountCalculation result, long productUid) {
        for (BasketItemDiscount discount : result.getAllDiscounts()) {
            if (discount.getProductUid() == productUid) {
                return discount;
            }
        }
        throw new AssertionError("no discount line for product " + productUid);
    }

    /**
     * Uses compareTo, so equal values at different scales, such as 14.40 and 14.4, pass; the
     * message shows both sides.
     */
    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void productDiscountStacksWithMemberDiscount() {
        // 101: 8折 and the rule lets the member's 9折 stack; 102: the member's 9折 alone.
        rule(1, "promotionproductdiscount", null, 1);
        db.execSQL("INSERT INTO promotionproductdiscount (uid, userId, productUid, discount, promotionRuleUid) VALUES (11, 1, 101, 80, 1)");
        // Product 101: 2 × 10 = 20, the 80% rule gives 16 and the member's 90% gives 14.4. Product
        // 102: 20 × 90% = 18. Subtotal: 14.4 + 18 = 32.4.
        DiscountContext context = context(item(101, "2", "10", "90"), item(102, "1", "20", "90"));
        context.setCustomer(member());

        DiscountCalculation result = new DiscountEngine().calculate(context);

        BasketItemDiscount discounted = discountOf(result, 101);
        // List equality checks order, so the promotion type must be recorded ahead of the customer
        // type.
        assertEquals(Arrays.asList(DiscountType.PROMOTION_PRODUCT_DISCOUNT, DiscountType.CUSTOMER_DISCOUNT), discounted.getDiscountTypes());
        assertAmount("14.4", discounted.getTotalBasketItemsPriceAfterDiscount());
        assertEquals(Arrays.asList(DiscountType.CUSTOMER_DISCOUNT), discountOf(result, 102).getDiscountTypes());
        assertAmount("32.4", result.getDiscountedSubtotal());
    }

    @Test
    public void giftRuleGivesTheGiftFree() {
        rule(2, "promotiongift", null, 0);
        // The basket condition '101:2' needs two of product 101 and the gift '103:1' frees one of
        // product 103; the basket holds exactly that.
        db.execSQL("INSERT INTO promotiongift (uid, userId, promotionRuleUid, basketProductsAndCount, giftProductsAndCount) VALUES (21, 1, 2, '101:2', '103:1')");

        DiscountCalculation result = new DiscountEngine().calculate(context(item(101, "2", "10", "100"), item(103, "1", "5", "100")));

        assertEquals(Arrays.asList(DiscountType.PROMOTION_GIFT), discountOf(result, 103).getDiscountTypes());
        assertAmount("0", discountOf(result, 103).getTotalBasketItemsPriceAfterDiscount());
        // 2 × 10 for product 101 plus 0 for the gift gives 20, so the 5 the gift would otherwise
        // cost is gone.
        assertAmount("20", result.getDiscountedSubtotal());
    }

    @Test
    public void fullAmountGradientRuleTakesTheHighestStepReached() {
        // 满额减：满50元减10元，满100元减30元（discountType 1 按金额，preferentialType 1 减金额）
        rule(3, "promotiongradientdiscount", null, 0);
        db.execSQL("INSERT INTO promotiongradientdiscount (uid, userId, promotionRuleUid, discountType, preferentialType) VALUES (31, 1, 3, 1, 1)");
        // With discountType 1, requireQuantity carries the amount threshold: 50 for this step and
        // 100 for the next.
        db.execSQL("INSERT INTO promotiongradientdiscountitem (uid, userId, promotiongradientdiscountUid, requireQuantity, discount, deductAmount) VALUES (311, 1, 31, 50, 100, 10)");
        db.execSQL("INSERT INTO promotiongradientdiscountitem (uid, userId, promotiongradientdiscountUid, requireQuantity, discount, deductAmount) VALUES (312, 1, 31, 100, 100, 30)");

        DiscountCalculation result = new DiscountEngine().calculate(context(item(101, "3", "40", "100")));

        assertEquals(Arrays.asList(DiscountType.PROMOTION_GRADIENT_DISCOUNT), discountOf(result, 101).getDiscountTypes());
        // 3 × 40 = 120 passes both steps, but only the 100 step's 30 is taken: 120 − 30 = 90, not
        // 120 − 10 − 30 = 80.
        assertAmount("90", result.getDiscountedSubtotal());
        // The line's effective rate as a percentage: 90 / 120 = 75.
        assertAmount("75", discountOf(result, 101).getDiscount());
    }

    @Test
    public void twoHalfPriceRulesOnOneProductKeepTheirOwnRates() {
        // 第二件5折 and 第二件8折, each once per sale, both on product 101
        halfPriceRule(7, "50");
        halfPriceRule(8, "80");

        // Four units make two pairs; maxDiscountableQuantity 1 lets each rule price only one
        // second unit, so the pairs get different rates instead of one rate used twice.
        DiscountCalculation result = new DiscountEngine().calculate(context(item(101, "4", "10", "100")));

        // 10 + 5 for one pair, 10 + 8 for the other
        assertAmount("33", result.getDiscountedSubtotal());
    }

    private void halfPriceRule(long uid, String secondProductDiscount) {
        rule(uid, "promotionsecondproducthalfprice", null, 0);
        // rule leaves this column unset, so it is updated afterwards.
        db.execSQL("UPDATE promotionrule SET maxDiscountableQuantity = 1 WHERE uid = ?", new Object[]{uid});
        // Child uids derive from the rule uid: the group gets uid × 10 and the product row uid ×
        // 100. Rule 7 gives 70 and 700, rule 8 gives 80 and 800, which keeps the two rules' rows
        // apart.
        db.execSQL("INSERT INTO promotionsecondproducthalfpricegroup (uid, userId, promotionRuleUid, secondProductDiscount) VALUES (?, 1, ?, ?)",
                new Object[]{uid * 10, uid, secondProductDiscount});
        db.execSQL("INSERT INTO promotionsecondproducthalfprice (uid, userId, promotionRuleUid, productUid, promotionSecondProductHalfPriceGroupUid) VALUES (?, 1, ?, 101, ?)",
                new Object[]{uid * 100, uid, uid * 10});
    }

    @Test
    public void redemptionChargesTheRedemptionPrice() {
        // 满50元加5元换购 product 103 (sells at 10)
        rule(6, "promotionproductredemption", null, 0);
        db.execSQL("INSERT INTO promotionproductredemption (uid, userId, promotionRuleUid, requireTotalAmount, redemptionPrice, redemptionProductsAndCount) VALUES (61, '1', 6, 50, 5, '103:1')");

        // 5 × 10 = 50 meets requireTotalAmount 50 exactly, so reaching the threshold is enough.
        // Product 103 then costs the redemption price of 5 instead of 10, giving 50 + 5 = 55.
        DiscountCalculation result = new DiscountEngine().calculate(context(item(101, "5", "10", "100"), item(103, "1", "10", "100")));

        assertEquals(Arrays.asList(DiscountType.PROMOTION_PRODUCT_REDEMPTION), discountOf(result, 103).getDiscountTypes());
        assertAmount("5", discountOf(result, 103).getTotalBasketItemsPriceAfterDiscount());
        assertAmount("55", result.getDiscountedSubtotal());
    }

    @Test
    public void couponRuleAppliesOnlyWithItsCode() {
        // Coupon uid 7 ties this 50% rule to coupon 7, which is inserted below as an enabled
        // coupon.
        rule(4, "promotionproductdiscount", 7L, 0);
        db.execSQL("INSERT INTO promotionproductdiscount (uid, userId, productUid, discount, promotionRuleUid) VALUES (41, 1, 101, 50, 4)");
        db.execSQL("INSERT INTO promotionCoupon (uid, name, startDate, endDate, enable) VALUES (7, '半价券', '2020-01-01 00:00:00', '2099-12-31 23:59:59', 1)");

        // The same basket is calculated twice. Without a code the rule stays unused and the
        // subtotal is 10. With code C7001 for coupon 7 it gives 10 × 50% = 5 and reports that
        // code.
        DiscountCalculation without = new DiscountEngine().calculate(context(item(101, "1", "10", "100")));
        DiscountContext context = context(item(101, "1", "10", "100"));
        context.getDiscountCredential().addCouponCode(7L, "C7001", null);
        DiscountCalculation with = new DiscountEngine().calculate(context);

        assertAmount("10", without.getDiscountedSubtotal());
        assertTrue(without.getCouponCodes().isEmpty());
        assertAmount("5", with.getDiscountedSubtotal());
        assertEquals(Arrays.asList("C7001"), with.getCouponCodes());
    }

    @Test
    public void memberEarnsPointsByTheRewardRule() {
        // 每消费1元积1分
        db.execSQL("INSERT INTO customerpointrule (uid, userId, enablePointReward, pointRewardType, pointRewardRequiredAmount, amountExchangePoint) VALUES (1, 1, 1, 1, 1, 1)");
        // 3 × 10.5 = 31.5 spent at 1 point per 1 yuan; the expected 31 shows the fractional point
        // is dropped.
        DiscountContext context = context(item(101, "3", "10.5", "100"));
        context.setCustomer(member());

        assertAmount("31", new DiscountEngine().calculate(context).getCustomerRewardPoint());
    }

    @Test
    public void roundingWipesTheJiao() {
        rule(1, "promotionproductdiscount", null, 0);
        db.execSQL("INSERT INTO promotionproductdiscount (uid, userId, productUid, discount, promotionRuleUid) VALUES (11, 1, 101, 85, 1)");
        DiscountContext context = context(item(101, "1", "12.99", "100"));
        context.setRoundingType(RoundingType.WIPE_ZERO_JIAO);

        // The leftover 11.0415 − 11 = 0.0415 is reported as 0.042, so the rounding amount comes
        // out at three decimal places.
        DiscountCalculation result = new DiscountEngine().calculate(context);

        // 12.99 × 85% = 11.0415，抹角后收 11
        assertAmount("0.042", result.getRounding());
    }
}
