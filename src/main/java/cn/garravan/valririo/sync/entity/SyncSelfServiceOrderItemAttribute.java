/*
 * Holds one attribute recorded for a self-service order line, as group, name and value text plus
 * two references.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 selfServiceOrderItemAttribute。
 */
public class SyncSelfServiceOrderItemAttribute extends Entity {

    private long id;
    /**
     * An int, the same type as the id of SyncSelfServiceOrderItem; 0 until set.
     */
    private int productOrderItemId;
    /**
     * A long reference that reads 0 until set.
     */
    private long productAttributeUid;
    /**
     * The three text fields are stored as given and are null until set; nothing here joins them or
     * checks that they are filled.
     */
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(int productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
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
}
