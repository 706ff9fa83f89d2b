/*
 * Holds a product-nutrient record as private fields on an Entity subclass, read and written
 * through getter and setter pairs that return or assign the field directly, with no checks or
 * conversion.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 productNutrient。
 */
public class SyncProductNutrient extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long productUid;
    private long nutrientUid;
    /**
     * quantity is the only reference-typed field here, so it reads null until set while the long
     * and int fields start at 0; setQuantity stores whatever BigDecimal it receives, sign and
     * scale included.
     */
    private BigDecimal quantity;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getNutrientUid() {
        return nutrientUid;
    }

    public void setNutrientUid(long nutrientUid) {
        this.nutrientUid = nutrientUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
