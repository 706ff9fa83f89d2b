/*
 * Summarises one product line of a sale as a mutable bean. Amount and qty are BigDecimal; the
 * product uid, name, category, attr and barcode are plain values. All are null or 0 until the
 * setters run.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkSaleProduct {
    /**
     * Neither amount nor qty is checked or derived from the other here. Whatever the caller sets
     * is returned unchanged, including null.
     */
    private BigDecimal amount;
    private BigDecimal qty;
    private String categoryName;
    private long productUid;
    private String productName;
    private String attr;
    private String barcode;

    public SdkSaleProduct() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
