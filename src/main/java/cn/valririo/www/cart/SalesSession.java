/*
 * Holds all the state of one sale as public mutable fields that other code reads and writes
 * directly: products in the cart, the member and guider, amounts, discounts, coupons, pass
 * products, payments and scale-weighing values. It is Serializable, so the whole session can be
 * stored and restored, except for the transient discount result and the static sequence counter,
 * which are not part of the serialized state. The cart calculator reads fields with these names,
 * such as payPoint, surchargeAmount and expectPromotions, through
 * GlobalState.checkoutContext.sellingData.
 */
package cn.valririo.www.cart;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 销售会话。存放销售中所有产品的数据及其它数据。
 */
public class SalesSession implements Serializable {
    /**
     * A fixed serial id, so stored sessions stay readable while this class's serialized form is
     * unchanged.
     */
    private static final long serialVersionUID = -6891101554783502879L;
    /**
     * Static, so it is shared by all sessions and is not serialized with any of them.
     */
    public static int sequenceCounter = 0;

    public List<Product> products = new LinkedList<>();
    public List<Product> resultPlus = new LinkedList<>();
    public List<Product> heldProducts = new LinkedList<>();
    public SdkCustomer customer;
    public SdkGuider guider;
    public BigDecimal amount = BigDecimal.ZERO;
    public BigDecimal pendingAmount = BigDecimal.ZERO;
    public SdkTicketAdd ticketAdd;
    public String flagCode = "0";
    /**
     * Starts at 100, i.e. no entire-order reduction, on the same percent scale as the cart
     * discounts.
     */
    public BigDecimal entireDiscount = NumberUtil.ONE_HUNDRED;
    public BigDecimal pointAmount = BigDecimal.ZERO;

    public BigDecimal previousAmount;
    public BigDecimal extraCharge;
    public BigDecimal discountAmount;
    public SyncSelfServiceOrder selfServiceOrder;
    public int stockFlowType;
    public SdkCustomer loginMember;
    public BigDecimal appliedCustomerPoint = BigDecimal.ZERO;
    public BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
    /**
     * The cart calculator applies pass products for any value except -1, so this default of 0
     * enables them.
     */
    public int usePassProductOption = 0;
    /**
     * The cart calculator applies customer points only when this is 1 and the point exchange type
     * is not 1.
     */
    public int usePointEx = 0;
    public List<CustomerCoupon> customerCoupons;
    public List<CustomerTagMapping> customerTagMappings;
    public BigDecimal expectedEntireTotal;
    public ShoppingCard shoppingCard;
    public int passCount = 0;
    public BigDecimal passProductAmount = BigDecimal.ZERO;
    public List<CustomerPromotionCoupon> promotionCoupons;
    public List<CheckedPassProduct> checkedPassProducts;
    public List<SdkPromotionCombo> promotionCombos;
    /**
     * A non-empty list makes the calculator name these pass products explicitly and turns off
     * automatic matching.
     */
    public List<Long> expectedPassProductUids = new ArrayList<>(4);
    /**
     * When positive, this is the calculator's source for both applying points and the member's
     * point total.
     */
    public BigDecimal payPoint = BigDecimal.ZERO;
    /**
     * A non-empty list overrides combo detection and makes the calculator reset each item's combo
     * batch and package.
     */
    public List<PromotionGroup> expectPromotions = new ArrayList<>(8);
    public List<PromotionGroup> pendingPromotions = new ArrayList<>(8);
    /**
     * Added as a "surcharge" price item only when non-zero.
     */
    public BigDecimal surchargeAmount = BigDecimal.ZERO;
    public BigDecimal serviceFeeAmount = BigDecimal.ZERO;
    public String bizCode;
    public String showName;
    /**
     * Starts at 100, i.e. no reduction; used for products flagged to take the customer discount
     * outside wholesale.
     */
    public BigDecimal customerDiscount = NumberUtil.ONE_HUNDRED;
    /**
     * Defaults to true, so customer price rows are looked up for products without the
     * customer-discount flag.
     */
    public boolean customerPriceEnabled = true;
    public CustomerAttachedInfo.ConsumeStatistics consumeStatistics;
    public List<CustomerPets> customerPets;
    public String remark;

    public List<Appointment> appointments;

    public List<SdkRestaurantTable> sdkRestaurantTables;

    public SdkTicketPayment ticketPayment;

    /** 已作为支付抵扣的积分（积分弹窗预填时从已用积分中扣除） */
    public SdkTicketPayment pointDeduction;

    public long warehouseUserId;

    public String warehouseUserName;

    public List<SdkShoppingCard> sdkShoppingCards;

    public int cnt;

    public Appointment appointment;

    /**
     * Transient, so a restored session has a null result until a new calculation is made.
     */
    public transient DiscountCalculation discountResult;

    // 以下为收银页、称重、挂单等处直接读写的状态

    public String orderNo;
    public String markNo;
    public SdkTicketAdd latestTicket;
    public BigDecimal payableAmount;
    public BigDecimal totalQty;
    public int memberUseFlag;
    public int checkoutMode;
    public List<Long> selectedUids = new ArrayList<>();
    public List<Product> pendingComboProducts = new ArrayList<>();
    public List<Product> cancelledProducts = new ArrayList<>();
    public List<Product> importedProducts = new ArrayList<>();
    public List<ShoppingCardCost> selectedCosts = new ArrayList<>();
    public List<SdkTicketPayment> pendingPayments;
    public SdkGuider pendingGuider;
    public String pendingRemark;
    public BigDecimal pendingDiscount = BigDecimal.ZERO;
    /** 只在清空收银时置空 */
    public Object memberDetail;

    // 称重
    public BigDecimal weight;
    /**
     * The scale fields below hold weighing values, from the current and last readings to the tare
     * and the derived amount and unit price.
     */
    public BigDecimal scalePrice;
    public BigDecimal scaleWeight;
    public BigDecimal lastScaleWeight;
    public BigDecimal lastScaleQty;
    public BigDecimal tareWeight;
    public BigDecimal weighAmount;
    public BigDecimal weighUnitPrice;
    public Product weighingProduct;
    public BigDecimal weighingQuantity;
    public List<Product> weighedItems = new ArrayList<>();
    public Product selectedProduct;
    public BigDecimal selectedQty;
}
