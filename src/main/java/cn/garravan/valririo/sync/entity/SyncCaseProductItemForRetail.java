/*
 * Data holder for one item row of a case product: the case product and unit it belongs to, the
 * item product and unit inside it, and the quantity of that item.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 caseProductItemForRetail。
 */
public class SyncCaseProductItemForRetail extends Entity {

    /**
     * Primitive fields read 0 until set, so an unset uid cannot be told apart from a real 0.
     */
    private long id;
    private int userId;
    private long uid;
    /**
     * The case product uid and its unit uid form a pair, as do the item product uid and its unit
     * uid below.
     */
    private long caseProductUid;
    private long caseProductUnitUid;
    private long caseItemProductUid;
    private long caseItemProductUnitUid;
    /**
     * BigDecimal, so the quantity can hold a fraction and can be null, unlike the long uids.
     */
    private BigDecimal caseItemProductQuantity;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }

    public void setCaseProductUid(long caseProductUid) {
        this.caseProductUid = caseProductUid;
    }

    public long getCaseProductUnitUid() {
        return caseProductUnitUid;
    }

    public void setCaseProductUnitUid(long caseProductUnitUid) {
        this.caseProductUnitUid = caseProductUnitUid;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public long getCaseItemProductUnitUid() {
        return caseItemProductUnitUid;
    }

    public void setCaseItemProductUnitUid(long caseItemProductUnitUid) {
        this.caseItemProductUnitUid = caseItemProductUnitUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }
}
