/*
 * Product line bean for the Msf channel: barcode and name as strings, quantity and price as
 * BigDecimal. Both numbers start null, so any amount computed from them needs both set first; the
 * bean does no arithmetic itself.
 */
package cn.valririo.www.alipayface.bean;

import java.math.BigDecimal;

public class MsfProduct {
    private String barcode;
    private String name;
    private BigDecimal quantity;
    private BigDecimal price;

    public MsfProduct() {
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
