/*
 * Serializable attribute entry for a product: group, name and value strings, plus the attribute's
 * own uid and a package uid. ApProduct keeps a list of these.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class ProductAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * attributeValue is a free String; this class does not parse it or check it against
     * attributeName or attributeGroup.
     */
    private String attributeValue;
    /**
     * productAttributeUid and packageUid are primitive longs, so an unset one reads 0 rather than
     * null.
     */
    private long productAttributeUid;
    private String attributeGroup;
    private String attributeName;
    private long packageUid;

    public ProductAttribute() {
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

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }
}
