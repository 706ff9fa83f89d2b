/*
 * Represents one line of a ticket: product, prices, quantity, amounts, discounts, attributes, and
 * links to guiders, promotions and marketing rules, mostly through accessors that store references
 * as given. Three methods do real work. clone copies the item and re-sets its quantity and amount
 * fields, getTagsAmount sums numeric attribute values times quantity, and covertQty2Time turns the
 * quantity into a day, hour or minute text using the product's time attribute. All three read
 * quantity: clone and covertQty2Time throw NullPointerException when it is null, while
 * getTagsAmount catches that and skips the attribute.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdkTicketItem implements Serializable, Cloneable {
    /**
     * Fixed serialization version, so previously serialized items still deserialize after
     * compatible changes; altering it breaks reading those items back.
     */
    private static final long serialVersionUID = -6784890288361986226L;
    /**
     * 主键
     */
    private long uid;

    /**
     * 小票
     */
    private SdkTicket sdkTicket;

    /**
     * 导购
     */
    private List<SdkGuider> sdkGuiders;

    /**
     * 商品
     */
    private SdkProduct sdkProduct;

    /**
     * 参加的促销活动规则
     */
    private SdkPromotionRule sdkPromotionRule;

    /**
     * 品名
     */
    private String name;

    /**
     * 成本价
     */
    private BigDecimal buyPrice;

    /**
     * 原价
     */
    private BigDecimal sellPrice;

    /**
     * 售价
     */
    private BigDecimal customerPrice;

    /**
     * 数量
     */
    private BigDecimal quantity;

    /**
     * 消费金额
     */
    private BigDecimal totalAmount;

    /**
     * 毛利
     */
    private BigDecimal totalProfit;

    /**
     * 折扣
     */
    private BigDecimal discount;

    /**
     * 会员折扣
     */
    private BigDecimal customerDiscount;

    /**
     * 是否跟随会员折扣
     */
    private int isCustomerDiscount;

    /**
     * 是否跟随会员积分
     */
    private int isCustomerPoint;

    /**
     * 自定义属性1
     */
    private String productAttribute1;

    /**
     * 自定义属性2
     */
    private String productAttribute2;

    /**
     * 商品属性
     */
    private List<SdkProductAttribute> sdkProductAttributes;

    /**
     * 备注
     */
    private String remarks;

    /**
     * 折扣类型
     */
    private List<String> discountTypes;

    /**
     * 商品计数卡抵扣信息
     */
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;

    /**
     * 是否有退款
     */
    private transient boolean hasRefund;

    /**
     * 厨打项主键
     */
    private long kitchenOrderItemUid;

    /**
     * Starts at zero, unlike quantity, which has no default and stays null until set.
     */
    private BigDecimal oldQty = BigDecimal.ZERO;

    /**
     * 税额
     */
    private BigDecimal taxFee;

    /**
     * 服务费
     */
    private BigDecimal serviceFee;

    /**
     * 是否禁用合单拆单
     */
    private int disableMergeAndSplit;

    /**
     * 单品折扣详情
     */
    private List<SdkDiscountDetail> discountDetails;

    /**
     * 商品计数卡商品uid
     */
    private long promotionPassProductUid;

    /**
     * 套餐UID
     */
    private String packageUid;
    /**
     * 营业员
     */
    private List<SdkSaleGuider> sdkSaleGuiders;

    /**
     * Kept as raw text; nothing in this class parses or checks the date format.
     */
    private String productionDate;

    /**
     * A primitive, so it reads 0 when never set.
     */
    private int shelfLife;

    /**
     * 原消费金额
     */
    private BigDecimal oldTotalAmount;

    /**
     * 匹配的场景营销规则
     */
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;

    /**
     * 下次消费提醒
     */
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;

    /**
     * Sets only the uid; every other object field stays null except oldQty, which is ZERO. Before
     * clone or covertQty2Time is called, quantity must be set, and clone also needs totalAmount
     * and totalProfit.
     */
    public SdkTicketItem(long uid) {
        this.uid = uid;
    }

    /**
     * The argument order differs from the field order: discount and customerDiscount come before
     * totalAmount and totalProfit, and all four are BigDecimal, so a swap compiles silently.
     * isCustomerPoint is not a parameter and stays 0. The lists and objects are stored by
     * reference, not copied.
     */
    public SdkTicketItem(long uid, SdkTicket sdkTicket, List<SdkGuider> sdkGuiders, SdkProduct sdkProduct, SdkPromotionRule sdkPromotionRule, String name, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal customerPrice, BigDecimal quantity, BigDecimal discount, BigDecimal customerDiscount, BigDecimal totalAmount, BigDecimal totalProfit, int isCustomerDiscount, String productAttribute1, String productAttribute2) {
        this.uid = uid;
        this.sdkTicket = sdkTicket;
        this.sdkGuiders = sdkGuiders;
        this.sdkProduct = sdkProduct;
        this.sdkPromotionRule = sdkPromotionRule;
        this.name = name;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.customerPrice = customerPrice;
        this.quantity = quantity;
        this.discount = discount;
        this.customerDiscount = customerDiscount;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.isCustomerDiscount = isCustomerDiscount;
        this.productAttribute1 = productAttribute1;
        this.productAttribute2 = productAttribute2;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    /**
     * Stores the caller's list itself, so later changes to that list appear in this item.
     */
    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public int getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public void setIsCustomerPoint(int isCustomerPoint) {
        this.isCustomerPoint = isCustomerPoint;
    }

    public String getProductAttribute1() {
        return productAttribute1;
    }

    public void setProductAttribute1(String productAttribute1) {
        this.productAttribute1 = productAttribute1;
    }

    public String getProductAttribute2() {
        return productAttribute2;
    }

    public void setProductAttribute2(String productAttribute2) {
        this.productAttribute2 = productAttribute2;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    /**
     * The field is transient, so this returns false on any deserialized item, whatever value it
     * had before serialization.
     */
    public boolean isHasRefund() {
        return hasRefund;
    }

    public void setHasRefund(boolean hasRefund) {
        this.hasRefund = hasRefund;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public void setKitchenOrderItemUid(long kitchenOrderItemUid) {
        this.kitchenOrderItemUid = kitchenOrderItemUid;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public BigDecimal getOldTotalAmount() {
        return oldTotalAmount;
    }

    public void setOldTotalAmount(BigDecimal oldTotalAmount) {
        this.oldTotalAmount = oldTotalAmount;
    }

    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public SdkNextConsumptionReminder getTicketItemNextConsumptionReminder() {
        return ticketItemNextConsumptionReminder;
    }

    public void setTicketItemNextConsumptionReminder(SdkNextConsumptionReminder ticketItemNextConsumptionReminder) {
        this.ticketItemNextConsumptionReminder = ticketItemNextConsumptionReminder;
    }

    /**
     * super.clone makes a shallow copy, so the clone shares sdkTicket, sdkProduct and every list
     * with the original; changing a shared list through one item changes it for both. The three
     * BigDecimal amounts are then replaced with value.add(ZERO), which keeps the same numeric
     * value. Since the class implements Cloneable, super.clone does not throw
     * CloneNotSupportedException here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SdkTicketItem out = (SdkTicketItem) super.clone();
        // Throws NullPointerException if quantity is null; the same applies to totalAmount and
        // totalProfit on the next two lines.
        out.setQuantity(quantity.add(BigDecimal.ZERO));
        out.setTotalAmount(totalAmount.add(BigDecimal.ZERO));
        out.setTotalProfit(totalProfit.add(BigDecimal.ZERO));
        // The primitive is already copied by super.clone, so this sets the clone to the value it
        // already holds.
        out.setDisableMergeAndSplit(disableMergeAndSplit);
        return out;
    }

    /**
     * Sums the value of each attribute times quantity, over attributes whose value text is
     * accepted by StringUtils.isValidString and parses to a nonzero number. A null or empty
     * attribute list returns ZERO. For example, values "2" and "0.5" with quantity 3 give 2×3 +
     * 0.5×3 = 7.5.
     */
    public BigDecimal getTagsAmount() {
        // A local accumulator that shadows the totalAmount field; this method never reads or
        // changes the field.
        BigDecimal totalAmount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(this.sdkProductAttributes)) {
            for (SdkProductAttribute sdkProductAttribute : this.sdkProductAttributes) {
                String value = sdkProductAttribute.getAttributeValue();
                if (StringUtils.isValidString(value)) {
                    try {
                        BigDecimal attributeDecimal = NumberUtil.parseDecimal(value);
                        // A zero value is skipped; leaving it out of the sum does not change the
                        // result.
                        if (attributeDecimal.compareTo(BigDecimal.ZERO) != 0) {
                            totalAmount = totalAmount.add(attributeDecimal.multiply(this.quantity));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return totalAmount;
    }

    /**
     * 按计时属性把数量换算成天、小时或分钟的文本
     */
    public String covertQty2Time() {
        // Throws NullPointerException if sdkProduct is null. If the product has no time attribute,
        // the method returns null below.
        SyncProductCommonAttribute syncProductCommonAttribute = sdkProduct.getTimeAttribute();
        if (syncProductCommonAttribute != null) {
            // Total minutes equal the quantity times the attribute's minutes per sale unit,
            // converted with intValue(). For example, quantity 2 with 30 minutes per unit gives
            // 60.
            BigDecimal min = quantity.multiply(new BigDecimal(syncProductCommonAttribute.getMinutesForSalePrice().intValue()));
            // Days are tested first, so a total that divides evenly by both constants is shown in
            // days, not hours. A zero quantity gives a zero remainder and yields "0天".
            if (min.remainder(NumberUtil.MINUTES_PER_DAY).compareTo(BigDecimal.ZERO) == 0) {
                // The remainder check guarantees the division is exact, so HALF_EVEN never changes
                // the value; scale 0 drops the decimals and gives "2天" rather than "2.00天".
                return min.divide(NumberUtil.MINUTES_PER_DAY, 0, BigDecimal.ROUND_HALF_EVEN) + "天";
            } else if (min.remainder(NumberUtil.MINUTES_PER_HOUR).compareTo(BigDecimal.ZERO) == 0) {
                return min.divide(NumberUtil.MINUTES_PER_HOUR, 0, BigDecimal.ROUND_HALF_EVEN) + "小时";
            } else {
                // The text keeps the scale of the multiplication. For example, quantity 1.5 with
                // 10 minutes per unit gives "15.0分钟" when neither constant divides 15.0.
                return min + "分钟";
            }
        }
        // Reached only when the product has no time attribute; callers receive null and must
        // handle it.
        return null;
    }
}
