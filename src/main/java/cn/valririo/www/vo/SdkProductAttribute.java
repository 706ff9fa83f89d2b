/*
 * Holds one attribute chosen for an order item: its id, group, name, value, the package it belongs
 * to, a default flag, a sort value and a list of mappings. Instances come from the no-arg
 * constructor, the id constructor, or a held-order attribute, which maps id, name and price into
 * uid, attributeName and attributeValue. Equality and hashing use only uid. enjoyDiscount looks up
 * the attribute's package in the shared GlobalState.productAttributePackages list to decide
 * whether the attribute takes the product discount.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.config.GlobalState;

import java.io.Serializable;
import java.util.List;

/**
 * 接口语义：商品属性
 * <p>
 * 功能语义：订单商品 选择的属性<br>
 */
public class SdkProductAttribute implements Serializable {
    private static final long serialVersionUID = -5819999824325827043L;

    /**
     * 属性id
     */
    private long uid;

    /**
     * 属性组名
     */
    private String attributeGroup;

    /**
     * 属性名称
     */
    private String attributeName;

    /**
     * 属性值
     */
    private String attributeValue;

    /**
     * 属性包id
     */
    private long packageUid;

    /**
     * 属性原始值
     */
    private String originalAttributeValue;

    /**
     * 是否默认
     */
    private int isDefault;

    /**
     * 排序值
     */
    private int sortValue;

    /**
     * 属性映射
     */
    private List<SdkProductAttributeMapping> sdkProductAttributeMappings;

    /**
     * @param uid 属性id
     */
    public SdkProductAttribute(long uid) {
        this.uid = uid;
    }

    public SdkProductAttribute() {

    }

    /**
     * 从挂单商品属性复制
     *
     * @param attribute
     */
    public SdkProductAttribute(SdkProductAttribute4Hang attribute) {
        // The no-arg constructor sets nothing, so all fields not assigned below keep their
        // defaults. packageUid stays 0, which makes enjoyDiscount return false for such copies.
        this();

        uid = attribute.getId();
        attributeName = attribute.getName();
        // The held attribute's price string becomes attributeValue.
        attributeValue = attribute.getPrice();
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getSortValue() {
        return sortValue;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public List<SdkProductAttributeMapping> getSdkProductAttributeMappings() {
        return sdkProductAttributeMappings;
    }

    public void setSdkProductAttributeMappings(List<SdkProductAttributeMapping> sdkProductAttributeMappings) {
        this.sdkProductAttributeMappings = sdkProductAttributeMappings;
    }

    @Override
    public boolean equals(Object o) {
        // Requires exactly this class. A subclass instance or null falls through to super.equals,
        // which compares identity.
        if (o != null && o.getClass() == SdkProductAttribute.class) {
            SdkProductAttribute attribute = (SdkProductAttribute) o;
            return attribute.uid == uid;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Matches equals, which uses only uid. The long is folded into an int by XORing its high
        // and low halves. For uid 0x1_0000_0001: 0x1_0000_0001 ^ 1 = 0x1_0000_0000, and the int
        // cast gives 0.
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Copies uid, group, name, value, package uid and original value into a fresh instance.
     * Because uid is copied, the copy equals the source.
     */
    public SdkProductAttribute deepCopy() {
        SdkProductAttribute attribute = new SdkProductAttribute();
        attribute.setUid(uid);
        attribute.setAttributeGroup(attributeGroup == null ? null : attributeGroup);
        attribute.setAttributeName(attributeName);
        attribute.setAttributeValue(attributeValue);
        attribute.setPackageUid(packageUid);
        attribute.setOriginalAttributeValue(originalAttributeValue);

        return attribute;
    }

    /**
     * 属性是否享受商品折扣
     */
    public boolean enjoyDiscount() {
        // A packageUid of 0 means no package, so the result is false without scanning. Otherwise
        // the shared list must be non-null, or the loop throws.
        if (packageUid != 0) {
            for (SyncProductAttributePackage temp : GlobalState.productAttributePackages) {
                // Stops at the first package with a matching uid. If no package matches, the
                // result is false.
                if (temp.getUid() == packageUid) {
                    Integer enjoyDiscount = temp.getEnjoyDiscount();
                    // Only an enjoyDiscount of exactly 1 counts. Null is checked first so that
                    // unboxing cannot throw, and any other value gives false.
                    return enjoyDiscount != null && enjoyDiscount == 1;
                }
            }
        }

        return false;
    }
}
