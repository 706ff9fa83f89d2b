/*
 * Mutable holder for a hang-order event: a mark number, a message, result, type and version codes,
 * order and item uids, a same id, source and target table uids, and a list of receipt uids to
 * delete. The class defines no constants, so the values of result, type and versionType are set by
 * the code that fills them. Setters store values unchanged.
 */
package cn.valririo.www.otto;

import java.util.List;

/**
 * 挂单
 */
public class HangEvent {

    private String markNO;
    private String msg;
    private int result;
    private int type;
    private int versionType;
    /**
     * Both order uids start at -1, while sameId and the two table uids start at 0; a check for a
     * uid that was never set must compare against that field's own default.
     */
    private long hangOrderUid = -1;
    private long hangOrderItemUid = -1;
    private long sameId;
    private long fromTableUid;
    private long toTableUid;
    /**
     * Null until setDeleteReceiptUids is called; the list is kept by reference, not copied.
     */
    private List<Long> deleteReceiptUids;

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public long getFromTableUid() {
        return fromTableUid;
    }

    public void setFromTableUid(long fromTableUid) {
        this.fromTableUid = fromTableUid;
    }

    public long getToTableUid() {
        return toTableUid;
    }

    public void setToTableUid(long toTableUid) {
        this.toTableUid = toTableUid;
    }
}
