/*
 * Holds one order line as a mutable bean: product identity, price, quantity, discount and totals,
 * customer pricing flags, a promotion link, attributes and a comment. Price, quantity, discount,
 * total amount and total profit are Strings, while the customer discount and price, buy price and
 * the two e-shop sell prices are BigDecimal. Any arithmetic on those five text values needs them
 * parsed first, and this class neither parses nor checks them. The constructor fills thirteen
 * fields and setters fill the rest.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

public class SdkSocketOrderItem {
    private String productDiscount;
    private String productBarcode;
    private String productPrice;
    private String productQuantity;
    private String productTotalAmount;
    /**
     * Stored by reference in both the constructor and the setter, so later changes to the caller's
     * list show through this item.
     */
    private List<SdkProductAttribute> sdkProductAttributes;
    private String productName;
    /**
     * Accessed through getIsCustomerDiscount and setIsCustomerDiscount rather than
     * isCustomerDiscount(), so bean tools derive the property name isCustomerDiscount from the
     * getter.
     */
    private boolean isCustomerDiscount;
    /**
     * Not set by the constructor, unlike customerPrice, so it stays null until setCustomerDiscount
     * is called.
     */
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private long promotionRuleUid;
    private boolean isCustomerPoint;
    /**
     * Not a constructor argument, so it reads 0 until setProductUid is called; an unset uid and an
     * explicit 0 look the same.
     */
    private long productUid;
    private String productTotalProfit;
    private String comment;
    /**
     * Boxed, so it reads null rather than 0 until set.
     */
    private Integer id;
    private BigDecimal productBuyPrice;
    private String discountTypes;
    /**
     * eshopsellprice and productEShopSellPrice are independent fields with separate accessors;
     * setting one leaves the other untouched.
     */
    private BigDecimal eshopsellprice;
    private BigDecimal productEShopSellPrice;

    /**
     * The only constructor, so every instance starts from these thirteen values. customerDiscount,
     * productUid, id, productBuyPrice, discountTypes and both e-shop prices keep their defaults,
     * which is null, or 0 for productUid. Arguments are stored without checks: productPrice
     * "12.50" and productQuantity "2" are kept as text, and nothing verifies that
     * productTotalAmount is "25.00".
     */
    public SdkSocketOrderItem(String productName, String productBarcode, String productPrice, String productQuantity, String productDiscount, String productTotalAmount, String productTotalProfit, boolean isCustomerDiscount, BigDecimal customerPrice, List<SdkProductAttribute> sdkProductAttributes, long promotionRuleUid, boolean isCustomerPoint, String comment) {
        this.productName = productName;
        this.productBarcode = productBarcode;
        this.productPrice = productPrice;
        this.productQuantity = productQuantity;
        this.productDiscount = productDiscount;
        this.productTotalAmount = productTotalAmount;
        this.productTotalProfit = productTotalProfit;
        this.isCustomerDiscount = isCustomerDiscount;
        this.customerPrice = customerPrice;
        this.sdkProductAttributes = sdkProductAttributes;
        this.promotionRuleUid = promotionRuleUid;
        this.isCustomerPoint = isCustomerPoint;
        this.comment = comment;
    }

    public String getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(String productDiscount) {
        this.productDiscount = productDiscount;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(String productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public boolean getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public void setIsCustomerPoint(boolean isCustomerPoint) {
        this.isCustomerPoint = isCustomerPoint;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductTotalProfit() {
        return productTotalProfit;
    }

    /**
     * Profit is stored as given; it is not derived here from productTotalAmount and
     * productBuyPrice.
     */
    public void setProductTotalProfit(String productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    /**
     * A single String here, whereas SdkTicketAddItem keeps discountTypes as a List<String>.
     */
    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public BigDecimal getEshopsellprice() {
        return eshopsellprice;
    }

    public void setEshopsellprice(BigDecimal eshopsellprice) {
        this.eshopsellprice = eshopsellprice;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }
}
