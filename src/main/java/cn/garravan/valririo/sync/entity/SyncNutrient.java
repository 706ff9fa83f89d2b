/*
 * Holds one nutrient row: a name, its unit label and a standard quantity, each stored and returned
 * as given without conversion.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 nutrient。
 */
public class SyncNutrient extends Entity {

    private long id;
    private long uid;
    private int userId;
    private String name;
    /**
     * The unit is only text; standardQuantity is not scaled or converted to match it here.
     */
    private String unitName;
    /**
     * BigDecimal keeps its scale, so 2.50 set here comes back as 2.50, and equals would not match
     * 2.5 even though compareTo returns 0.
     */
    private BigDecimal standardQuantity;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public BigDecimal getStandardQuantity() {
        return standardQuantity;
    }

    public void setStandardQuantity(BigDecimal standardQuantity) {
        this.standardQuantity = standardQuantity;
    }
}
