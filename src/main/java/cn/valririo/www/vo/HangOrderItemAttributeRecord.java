/*
 * Stores one attribute attached to an item of a hang order. It links by long uids to the item, the
 * attribute, the order and a package, and carries group, name and value text plus a sort value. It
 * is a serializable mutable holder with a fixed version id and no checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class HangOrderItemAttributeRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private long hangOrderItemUid;
    private long attributeUid;
    private long hangOrderUid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    /**
     * packageUid is a primitive long, so an unset value reads as 0 and cannot be told apart from
     * an explicit 0.
     */
    private long packageUid;
    /**
     * sortValue is text, so String comparison orders it lexically: "10" sorts before "9".
     */
    private String sortValue;

    public HangOrderItemAttributeRecord() {
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public long getAttributeUid() {
        return attributeUid;
    }

    public void setAttributeUid(long attributeUid) {
        this.attributeUid = attributeUid;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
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

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public String getSortValue() {
        return sortValue;
    }

    public void setSortValue(String sortValue) {
        this.sortValue = sortValue;
    }
}
