/*
 * Describes one product line being discarded from inventory: product uid, barcode, name, buy and
 * sell price, category, quantity, and a reason given both as text and as a uid. It is a plain
 * mutable holder with no checks, and unlike several neighbouring holders it does not implement
 * Serializable.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class DiscardInventoryItem {
    private long productUid;
    private String barcode;
    private String name;
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private String category;
    /**
     * Quantity is a BigDecimal, so fractional amounts such as 1.5 fit. Compare with compareTo,
     * because equals also checks scale and treats 1.0 and 1.00 as different.
     */
    private BigDecimal quantity;
    /**
     * The text reason and reasonUid are set separately, and nothing here keeps them consistent.
     */
    private String reason;
    private long reasonUid;

    public DiscardInventoryItem() {
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getReasonUid() {
        return reasonUid;
    }

    public void setReasonUid(long reasonUid) {
        this.reasonUid = reasonUid;
    }
}
