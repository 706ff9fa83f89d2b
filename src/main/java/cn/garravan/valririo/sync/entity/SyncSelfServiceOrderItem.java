/*
 * Holds one line of a self-service order: product, quantity, unit, comment and package data, tied
 * to its order by an orderNo String.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 selfServiceOrderItem。
 */
public class SyncSelfServiceOrderItem extends Entity {

    /**
     * An int, matching the int productOrderItemId in SyncSelfServiceOrderItemAttribute.
     */
    private int id;
    private String orderNo;
    private long productUid;
    private String productName;
    /**
     * BigDecimal keeps fractional quantities exact: 0.1 added three times gives 0.3, where double
     * arithmetic gives 0.30000000000000004. Null until set.
     */
    private BigDecimal productQuantity;
    private String comment;
    private String unit;
    /**
     * The field spellings stand as written (packeageNo, packeageCount and packeageGroupUid beside
     * packageUid); renaming one also renames its getter and setter.
     */
    private long packeageNo;
    private long packageUid;
    /**
     * Null until set, unlike the long package fields around it, which read 0.
     */
    private BigDecimal packeageCount;
    private long packeageGroupUid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getPackeageNo() {
        return packeageNo;
    }

    public void setPackeageNo(long packeageNo) {
        this.packeageNo = packeageNo;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public BigDecimal getPackeageCount() {
        return packeageCount;
    }

    public void setPackeageCount(BigDecimal packeageCount) {
        this.packeageCount = packeageCount;
    }

    public long getPackeageGroupUid() {
        return packeageGroupUid;
    }

    public void setPackeageGroupUid(long packeageGroupUid) {
        this.packeageGroupUid = packeageGroupUid;
    }
}
