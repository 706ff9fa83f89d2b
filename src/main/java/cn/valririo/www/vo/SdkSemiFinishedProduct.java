/*
 * Holds one record linking a semi-finished product uid to a finished product uid, with an optional
 * unit uid and a quantity. It has plain accessors only and no constructor beyond the default one,
 * so every field starts at 0 or null until a setter fills it.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkSemiFinishedProduct implements Serializable {

    private static final long serialVersionUID = -8288151723379465304L;

    private long uid;
    private int userId;
    private long semiFinishedProductUid;
    private long finishedProductUid;
    /**
     * Boxed Long, so null marks an unset unit, while the primitive uids read 0 when unset.
     */
    private Long finishedProductUnitUid;
    /**
     * Stored as given with no sign or scale check, and null until set.
     */
    private BigDecimal finishedProductQuantity;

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

    public long getSemiFinishedProductUid() {
        return semiFinishedProductUid;
    }

    public void setSemiFinishedProductUid(long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }

    public long getFinishedProductUid() {
        return finishedProductUid;
    }

    public void setFinishedProductUid(long finishedProductUid) {
        this.finishedProductUid = finishedProductUid;
    }

    public Long getFinishedProductUnitUid() {
        return finishedProductUnitUid;
    }

    public void setFinishedProductUnitUid(Long finishedProductUnitUid) {
        this.finishedProductUnitUid = finishedProductUnitUid;
    }

    public BigDecimal getFinishedProductQuantity() {
        return finishedProductQuantity;
    }

    public void setFinishedProductQuantity(BigDecimal finishedProductQuantity) {
        this.finishedProductQuantity = finishedProductQuantity;
    }
}
