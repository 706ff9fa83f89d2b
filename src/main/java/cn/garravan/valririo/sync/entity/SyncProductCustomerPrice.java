/*
 * Holds one customer-price row with product and category uids, customer identifiers, a price, a
 * salable value and two quantities. Every accessor stores or returns its field unchanged, so
 * agreement between the product, category and customer fields is left to callers.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 productcustomerprice。
 */
public class SyncProductCustomerPrice extends Entity {

    private long id;
    private long uid;
    private int userId;
    /**
     * productUid and categoryUid are independent longs; either reads 0 when not set.
     */
    private long productUid;
    /**
     * The customer appears twice, as an int customerUserId and a long customerUid; the class keeps
     * them separate and never derives one from the other.
     */
    private int customerUserId;
    private long categoryUid;
    /**
     * Null until set; the class applies no rounding or scale.
     */
    private BigDecimal price;
    private long customerUid;
    /**
     * An int that reads 0 until set.
     */
    private int salable;
    /**
     * minQuantity and baseQuantity are separate BigDecimal values, both null by default; nothing
     * checks that either is positive or that one relates to the other.
     */
    private BigDecimal minQuantity;
    private BigDecimal baseQuantity;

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

    public int getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public int getSalable() {
        return salable;
    }

    public void setSalable(int salable) {
        this.salable = salable;
    }

    public BigDecimal getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(BigDecimal minQuantity) {
        this.minQuantity = minQuantity;
    }

    public BigDecimal getBaseQuantity() {
        return baseQuantity;
    }

    public void setBaseQuantity(BigDecimal baseQuantity) {
        this.baseQuantity = baseQuantity;
    }
}
