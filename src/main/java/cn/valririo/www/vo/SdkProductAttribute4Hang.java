/*
 * Holds a flattened copy of a product attribute: name, price text, id, group and a 0/1 discount
 * flag. The copy can be serialized and duplicated. The public constructor reads these values from
 * an SdkProductAttribute. Equality and hashing depend on the id alone, so two copies with
 * different names or prices still compare equal and collapse into one entry in hash sets and maps.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductAttribute4Hang implements Serializable, Cloneable {
    private static final long serialVersionUID = 5983241776717114431L;

    /**
     * 商品属性名称
     */
    private String name;

    /**
     * 商品属性金额
     */
    private String price;

    /**
     * 商品属性ID
     */
    private long id;

    /**
     * 商品属性组
     */
    private String group;
    /**
     * 是否参与折扣
     */
    private Integer enjoyDiscount;


    /**
     * Private, so outside code builds instances only from an SdkProductAttribute; deepCopy uses it
     * to start an empty instance.
     */
    private SdkProductAttribute4Hang() {

    }

    public SdkProductAttribute4Hang(SdkProductAttribute attribute) {
        this();
        setId(attribute.getUid());
        this.name = attribute.getAttributeName();
        this.price = attribute.getOriginalAttributeValue();
        this.group = attribute.getAttributeGroup();
        // Stores 1 when the attribute enjoys the discount and 0 otherwise, so this constructor
        // never leaves the field null.
        this.enjoyDiscount = attribute.enjoyDiscount() ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Compares exact classes, so a subclass instance never equals this class, and null is
        // rejected before the cast.
        if (o == null || o.getClass() != SdkProductAttribute4Hang.class) {
            return false;
        }

        if (((SdkProductAttribute4Hang) o).id == id) {
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Copies every field into a new instance; the strings and the Integer are immutable, so
     * sharing their references does not let one copy alter the other.
     */
    public SdkProductAttribute4Hang deepCopy() {
        SdkProductAttribute4Hang sp = new SdkProductAttribute4Hang();
        sp.setId(id);
        sp.setName(name);
        sp.setPrice(price);
        sp.setGroup(group);
        sp.setEnjoyDiscount(enjoyDiscount);
        return sp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Integer getEnjoyDiscount() {
        return enjoyDiscount;
    }

    public void setEnjoyDiscount(Integer enjoyDiscount) {
        this.enjoyDiscount = enjoyDiscount;
    }
}
