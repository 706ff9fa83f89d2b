/*
 * Holds one item line as plain mutable fields: price, barcode, name and quantity, each with a
 * getter and setter and no checks.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class AliPayProductItem {
    private BigDecimal price;
    private String barcode;
    private String name;
    /**
     * Quantity is a BigDecimal rather than an int, so a fractional value such as 1.5 keeps its
     * exact decimal scale.
     */
    private BigDecimal quantity;

    public AliPayProductItem() {
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
