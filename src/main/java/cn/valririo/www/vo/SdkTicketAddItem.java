/*
 * Describes one product line being added to a ticket: product uid, name and attributes, quantity,
 * sell and buy price, customer and general discount, totals, and promotion and package links. It
 * also holds sales guiders, discount details, matched marketing rules, a remark and a
 * next-consumption reminder. With only a no-argument constructor, every field is filled through
 * setters and starts null, or 0 for productUid, isCustomerDiscount and the two promotion uids. It
 * is Serializable with serialVersionUID 1L, and serializing succeeds only if every referenced
 * object and list is serializable or null.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkTicketAddItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The guider uid array and the SdkSaleGuider list below are separate fields, so setting one
     * does not update the other. The array is stored and returned by reference.
     */
    private Long[] guiderUidList;
    private long productUid;
    private BigDecimal quantity;
    private List<SdkSaleGuider> sdkSaleGuiders;
    private BigDecimal sellPrice;
    private BigDecimal buyPrice;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private BigDecimal discount;
    /**
     * An int here, whereas SdkSocketOrderItem keeps the same flag as a boolean; this class gives
     * no meaning to particular values.
     */
    private int isCustomerDiscount;
    private String name;
    /**
     * Two single attribute strings sit alongside the ticketItemAttributes list, and nothing keeps
     * them consistent.
     */
    private String productAttribute1;
    private String productAttribute2;
    private long promotionRuleUid;
    /**
     * The accessors keep the lowercase c of the field name (getSdkcustomerPassProductCost), so
     * bean tools derive the property name sdkcustomerPassProductCost.
     */
    private SdkCustomerPassProductCost sdkcustomerPassProductCost;
    private List<SdkTicketAddItemAttribute> ticketItemAttributes;
    /**
     * totalAmount and totalProfit are stored as given and are not computed here from quantity,
     * sellPrice, buyPrice or discount. For example, setting quantity to 2 and sellPrice to 5
     * leaves totalAmount untouched until setTotalAmount is called.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    /**
     * A String, unlike the long uids in this class, so an absent package reads null rather than 0.
     */
    private String packageUid;
    private List<SdkDiscountDetail> discountDetails;
    /**
     * promotionRuleUid and promotionPassProductUid are primitive longs, so the default 0 cannot be
     * told apart from an explicitly set 0.
     */
    private long promotionPassProductUid;
    private List<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private TicketItemRemark remark;
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    /**
     * A List<String> here, while SdkSocketOrderItem holds discountTypes as a single String.
     */
    private List<String> discountTypes;

    public SdkTicketAddItem() {
    }

    public Long[] getGuiderUidList() {
        return guiderUidList;
    }

    public void setGuiderUidList(Long[] guiderUidList) {
        this.guiderUidList = guiderUidList;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public SdkCustomerPassProductCost getSdkcustomerPassProductCost() {
        return sdkcustomerPassProductCost;
    }

    public void setSdkcustomerPassProductCost(SdkCustomerPassProductCost sdkcustomerPassProductCost) {
        this.sdkcustomerPassProductCost = sdkcustomerPassProductCost;
    }

    public List<SdkTicketAddItemAttribute> getTicketItemAttributes() {
        return ticketItemAttributes;
    }

    public void setTicketItemAttributes(List<SdkTicketAddItemAttribute> ticketItemAttributes) {
        this.ticketItemAttributes = ticketItemAttributes;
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

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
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

    public List<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(List<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public TicketItemRemark getRemark() {
        return remark;
    }

    public void setRemark(TicketItemRemark remark) {
        this.remark = remark;
    }

    public SdkNextConsumptionReminder getTicketItemNextConsumptionReminder() {
        return ticketItemNextConsumptionReminder;
    }

    public void setTicketItemNextConsumptionReminder(SdkNextConsumptionReminder ticketItemNextConsumptionReminder) {
        this.ticketItemNextConsumptionReminder = ticketItemNextConsumptionReminder;
    }

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }
}
