/*
 * Serializable variant of the case-to-component link that also carries a row id, a user id and
 * unit uids for both the case product and the component. The two unit uids are boxed Longs so they
 * can be null, while the product uids stay primitive longs. Apart from the two constructors, every
 * method is a plain getter or setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductItemForRetail implements Serializable {
    private static final long serialVersionUID = 2037843470848758633L;
    
    /**
     * Primitive ints, so both read 0 when only the uid constructor is used.
     */
    private int id;
    private int userId;             // 用户ID
    private long uid;
    private long caseProductUid;
    /**
     * Boxed, so null stands for no unit; caseItemProductUnitUid below follows the same rule.
     */
    private Long caseProductUnitUid;
    private long caseItemProductUid;
    private Long caseItemProductUnitUid;
    private BigDecimal caseItemProductQuantity;

    /**
     * Sets only uid: id, userId and both product uids read 0, while both unit uids and the
     * quantity read null.
     */
    public SdkCaseProductItemForRetail(long uid) {
        this.uid = uid;
    }

    /**
     * Takes the unit uids as primitive longs and autoboxes them, so an object built here never has
     * a null unit uid. A null can only come from the setters or from the uid-only constructor.
     */
    public SdkCaseProductItemForRetail(int id, int userId, long uid, long caseProductUid, long caseProductUnitUid, long caseItemProductUid, long caseItemProductUnitUid, BigDecimal caseItemProductQuantity) {
        this.id = id;
        this.userId = userId;
        this.uid = uid;
        this.caseProductUid = caseProductUid;
        this.caseProductUnitUid = caseProductUnitUid;
        this.caseItemProductUid = caseItemProductUid;
        this.caseItemProductUnitUid = caseItemProductUnitUid;
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public Long getCaseProductUnitUid() {
        return caseProductUnitUid;
    }

    public void setCaseProductUnitUid(Long caseProductUnitUid) {
        this.caseProductUnitUid = caseProductUnitUid;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public Long getCaseItemProductUnitUid() {
        return caseItemProductUnitUid;
    }

    public void setCaseItemProductUnitUid(Long caseItemProductUnitUid) {
        this.caseItemProductUnitUid = caseItemProductUnitUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }
}
