/*
 * A serializable holder for one attribute attached to a ticket item. It stores a name, a group, a
 * value and a long uid, each read and written through plain accessors that do no checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketAddItemAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attributeName;
    private String attributeGroup;
    private String attributeValue;
    /**
     * This is a primitive, so it reads 0 until it is set and can never be null, unlike the three
     * string fields.
     */
    private long productAttributeUid;

    public SdkTicketAddItemAttribute() {
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }
}
