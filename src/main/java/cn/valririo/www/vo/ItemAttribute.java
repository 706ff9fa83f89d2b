/*
 * Carries one attribute chosen for an order item: name, value, group text, the product attribute
 * uid and an optional order item id. It is serializable with a fixed version id and holds no
 * logic.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ItemAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attributeName;
    private String attributeValue;
    private long productAttributeUid;
    private String attributeGroup;
    /**
     * Boxed Integer, so null marks an absent item id. Auto-unboxing it into an int throws
     * NullPointerException, unlike productAttributeUid, which defaults to 0.
     */
    private Integer productOrderItemId;

    public ItemAttribute() {
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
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

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public Integer getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(Integer productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }
}
