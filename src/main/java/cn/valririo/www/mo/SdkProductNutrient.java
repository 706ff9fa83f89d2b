/*
 * Holds one nutrient value for a product as a plain mutable bean. The no-argument constructor
 * leaves every field at its Java default, and each accessor reads or writes one field with no
 * checks or conversion.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

/**
 * Carries both a productUid and a nutrientUid, with the nutrient name and unit name kept alongside
 * as text. Numeric fields stay 0 and references stay null until set.
 */
public class SdkProductNutrient {
    /**
     * Quantities are BigDecimal, so equals treats 1.0 and 1.00 as different; compare them with
     * compareTo.
     */
    private BigDecimal quantity;
    private long nutrientUid;
    private int id;
    private long uid;
    private int userId;
    private long productUid;
    private String nutrientName;
    private String nutrientUnitName;
    private BigDecimal standardQuantity;

    public SdkProductNutrient() {
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public long getNutrientUid() {
        return nutrientUid;
    }

    public void setNutrientUid(long nutrientUid) {
        this.nutrientUid = nutrientUid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getNutrientName() {
        return nutrientName;
    }

    public void setNutrientName(String nutrientName) {
        this.nutrientName = nutrientName;
    }

    public String getNutrientUnitName() {
        return nutrientUnitName;
    }

    public void setNutrientUnitName(String nutrientUnitName) {
        this.nutrientUnitName = nutrientUnitName;
    }

    public BigDecimal getStandardQuantity() {
        return standardQuantity;
    }

    public void setStandardQuantity(BigDecimal standardQuantity) {
        this.standardQuantity = standardQuantity;
    }
}
