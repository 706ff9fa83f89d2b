/*
 * Serializable record that links a case product, by caseProductUid, to one component product, with
 * that component's quantity and unit uid. It holds only ids and a quantity, with plain accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductItem implements Serializable {
    private static final long serialVersionUID = -8652492103877598663L;
    private long uid;

    private long caseProductUid;
    private long caseItemProductUid;
    /**
     * BigDecimal, so fractional component quantities are kept exactly; null when the object is
     * built by the no-argument constructor.
     */
    private BigDecimal caseItemProductQuantity;
    private long caseItemProductUnitUid;

    /**
     * Leaves every id 0 and the quantity null until the setters run.
     */
    public SdkCaseProductItem() {

    }

    /**
     * Takes no unit uid, so caseItemProductUnitUid stays 0 unless setCaseItemProductUnitUid is
     * called.
     */
    public SdkCaseProductItem(long uid, long caseProductUid, long caseItemProductUid, BigDecimal caseItemProductQuantity) {
        this.uid = uid;
        this.caseProductUid = caseProductUid;
        this.caseItemProductUid = caseItemProductUid;
        this.caseItemProductQuantity = caseItemProductQuantity;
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

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public void setCaseItemProductQuantity(BigDecimal caseItemProductQuantity) {
        this.caseItemProductQuantity = caseItemProductQuantity;
    }

    public long getCaseItemProductUnitUid() {
        return caseItemProductUnitUid;
    }

    public void setCaseItemProductUnitUid(long caseItemProductUnitUid) {
        this.caseItemProductUnitUid = caseItemProductUnitUid;
    }
}
