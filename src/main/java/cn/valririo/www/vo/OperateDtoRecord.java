/*
 * Serializable description of one change to a held order. It records which order, who changed it
 * and when, a remark, the item uids to cancel, the items to add, and a type code from the TYPE
 * constants.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class OperateDtoRecord implements Serializable {
    private static final long serialVersionUID = -5418178564987029405L;

    /**
     * The type field is primitive, so a record whose type was never set reads as
     * TYPE_DEL_HANG_ORDER.
     */
    public static final int TYPE_DEL_HANG_ORDER = 0;
    public static final int TYPE_DEL_HANG_ORDER_ITEM = 1;

    private long hangOrderUid;
    private long updateCashierUid;
    private String updateDateTime;
    private String operateRemark;

    /**
     * A Set, so an item uid given twice is kept once.
     */
    private Set<Long> cancelItemUidSet;
    /**
     * Items to add reuse HangOrderItemRecord, the same shape stored in a held order's items list.
     */
    private List<HangOrderItemRecord> addItems;
    private int type;

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getUpdateCashierUid() {
        return updateCashierUid;
    }

    public void setUpdateCashierUid(long updateCashierUid) {
        this.updateCashierUid = updateCashierUid;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public String getOperateRemark() {
        return operateRemark;
    }

    public void setOperateRemark(String operateRemark) {
        this.operateRemark = operateRemark;
    }

    public Set<Long> getCancelItemUidSet() {
        return cancelItemUidSet;
    }

    public void setCancelItemUidSet(Set<Long> cancelItemUidSet) {
        this.cancelItemUidSet = cancelItemUidSet;
    }

    public List<HangOrderItemRecord> getAddItems() {
        return addItems;
    }

    public void setAddItems(List<HangOrderItemRecord> addItems) {
        this.addItems = addItems;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
