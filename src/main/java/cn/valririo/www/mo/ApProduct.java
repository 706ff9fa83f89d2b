/*
 * Serializable bean for one product entry: product uid, quantity, type code, appointed discount
 * and amount, and a list of ProductAttribute values. Every field is read and written only through
 * its paired getter and setter, with no validation and no derived values.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ApProduct implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * productUid and uid are separate long fields, and both read 0 until they are set.
     */
    private long productUid;
    private BigDecimal appointDiscount;
    private BigDecimal quantity;
    private long uid;
    private int productType;
    private BigDecimal appointAmount;
    /**
     * The attribute list is stored by reference and stays null until setAttributes is called, so
     * callers that iterate it must handle null.
     */
    private List<ProductAttribute> attributes;

    public ApProduct() {
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getAppointDiscount() {
        return appointDiscount;
    }

    public void setAppointDiscount(BigDecimal appointDiscount) {
        this.appointDiscount = appointDiscount;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public BigDecimal getAppointAmount() {
        return appointAmount;
    }

    public void setAppointAmount(BigDecimal appointAmount) {
        this.appointAmount = appointAmount;
    }

    public List<ProductAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ProductAttribute> attributes) {
        this.attributes = attributes;
    }
}
