/*
 * Holds one extra price entry, with a key and an enjoyDiscount flag, that
 * BasketItem.addAdditionalPriceItems attaches to an item.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

public class AdditionalPriceItem {
    private BigDecimal price;
    /**
     * Defaults to false, so an entry built only through setters is flagged as not enjoying a
     * discount.
     */
    private boolean enjoyDiscount = false;
    private String key;

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public boolean isEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(boolean enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
