/*
 * Sync record tying a case product to one item product with that item's quantity and unit, all in
 * wrapper types so a missing value stays null rather than becoming 0.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCaseProductItem extends Entity{
    /**
     * Integer rather than int, unlike SyncCate's userId, so null can mean unset.
     */
    private Integer userId;
    private Long uid;
    private Long caseProductUid;
    private Long caseItemProductUid;
    /**
     * BigDecimal keeps fractional quantities exact, so 0.5 stays 0.5 with no binary rounding.
     */
    private BigDecimal caseItemProductQuantity;
    private Long caseItemProductUnitUid;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getCaseProductUid() {
        return caseProductUid;
    }

    public void setCaseProductUid(Long caseProductUid) {
        this.caseProductUid = caseProductUid;
    }

    public Long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(Long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    public Long getCaseItemProductUnitUid() {
        return caseItemProductUnitUid;
    }

    public void setCaseItemProductUnitUid(Long caseItemProductUnitUid) {
        this.caseItemProductUnitUid = caseItemProductUnitUid;
    }
}
