/*
 * Data holder for one line item: quantity, price, subtotal, name, flavor, two image paths, a
 * discount flag, a discount amount and a map of original tags. Values are stored as given;
 * subtotal is not computed from price and quantity here.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;
import java.util.HashMap;

public class CDProduct {
    private BigDecimal quantity;
    private BigDecimal price;
    private String name;
    private boolean discount;
    private BigDecimal subtotal;
    private String flavor;
    /**
     * The setter keeps the caller's HashMap itself, not a copy.
     */
    private HashMap<String,BigDecimal> originalTags;
    private String imgPath;
    private String miniImgPath;
    private BigDecimal discountAmount;

    public CDProduct() {
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDiscount() {
        return discount;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public HashMap<String,BigDecimal> getOriginalTags() {
        return originalTags;
    }

    public void setOriginalTags(HashMap<String,BigDecimal> originalTags) {
        this.originalTags = originalTags;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getMiniImgPath() {
        return miniImgPath;
    }

    public void setMiniImgPath(String miniImgPath) {
        this.miniImgPath = miniImgPath;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    /**
     * This overload takes a BigDecimal and writes discountAmount, which is read back through
     * getDiscountAmount, while the boolean overload writes the flag; a literal null argument
     * resolves to this overload, because a primitive boolean cannot be null.
     */
    public void setDiscount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }
}
