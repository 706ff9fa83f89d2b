/*
 * Carries one line of a product order as a serializable bean: product identity, unit, quantity,
 * buy and sell prices, totals, discounts, member-price and points flags, box packing, promotion
 * rule and per-item attributes. It holds no logic, and every method reads or writes one field.
 * Some accessor names differ from their fields, so bean-style code sees the properties
 * customerDiscount, isCustomerDiscount, customerPoint and attributes rather than the field names.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductOrderItem implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes previously serialized items fail
     * to deserialize.
     */
    private static final long serialVersionUID = -1086453775811924294L;
    /**
     * Boxed, so null until set, unlike the primitive order ids, which read 0 when never assigned.
     */
    private Integer id;
    private int productOrderId;
    private Long productUid;
    private String productName;
    private String productBarcode;
    private String unit; // 单位
    private BigDecimal productTotalAmount; // 商品总金额
    private BigDecimal productTotalProfit; // 商品利润
    private BigDecimal productDiscount; // 购买项折扣
    private BigDecimal productQuantity;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;

    /**
     * Two distinct e-shop price fields: this one is reached through getProductEShopSellPrice, the
     * next through getEshopSellPrice. Writing one leaves the other unchanged.
     */
    private BigDecimal productEShopSellPrice;
    private BigDecimal eshopSellPrice;
    private String comment;

    /**
     * Boolean wrapper, so null is a third state beside true and false; read and written through
     * getIsCustomerDiscount and setIsCustomerDiscount.
     */
    private Boolean isCustomerDiscount; // 是否享受会员折扣
    private BigDecimal boxPrice;
    private Integer boxNum;

    /**
     * Exposed as getCustomerPoint and setCustomerPoint, without the is prefix.
     */
    private Boolean isCustomerPoint; // 是否赠送会员积分
    /**
     * Written by setCustomerDiscount, which takes this BigDecimal value, not the Boolean flag
     * above.
     */
    private BigDecimal customerDiscount; // 会员折扣
    private BigDecimal customerPrice; // 会员价
    private BigDecimal manualDiscount; // 手动折扣

    /**
     * Kept as one plain string; nothing here parses it.
     */
    private String discountTypes;

    private Long promotionRuleUid; // 活动规则uid

    /**
     * Exposed as getAttributes and setAttributes. The setter keeps the caller's list reference, so
     * later changes to that list show through this item.
     */
    private List<ItemAttribute> attrs;
    /**
     * Independent of productOrderId; neither setter touches the other field.
     */
    private int orderId;
    private BigDecimal productPrice;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(int productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getEshopSellPrice() {
        return eshopSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eshopSellPrice) {
        this.eshopSellPrice = eshopSellPrice;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public Boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    /**
     * Despite the name, this sets the BigDecimal customerDiscount value; the Boolean eligibility
     * flag is set by setIsCustomerDiscount further down.
     */
    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    /**
     * Returns the isCustomerPoint flag, which may be null.
     */
    public Boolean getCustomerPoint() {
        return isCustomerPoint;
    }

    public void setCustomerPoint(Boolean customerPoint) {
        isCustomerPoint = customerPoint;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getBoxNum() {
        return boxNum;
    }

    public void setBoxNum(Integer boxNum) {
        this.boxNum = boxNum;
    }

    public BigDecimal getBoxPrice() {
        return boxPrice;
    }

    public void setBoxPrice(BigDecimal boxPrice) {
        this.boxPrice = boxPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
        this.productDiscount = productDiscount;
    }

    /**
     * Sets the Boolean isCustomerDiscount flag. The parameter is named like the BigDecimal field,
     * but the assignment targets the flag.
     */
    public void setIsCustomerDiscount(Boolean customerDiscount) {
        isCustomerDiscount = customerDiscount;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }

    /**
     * Returns the attrs list itself, not a copy, or null if never set.
     */
    public List<ItemAttribute> getAttributes() {
        return attrs;
    }

    public void setAttributes(List<ItemAttribute> attributes) {
        this.attrs = attributes;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }
}
