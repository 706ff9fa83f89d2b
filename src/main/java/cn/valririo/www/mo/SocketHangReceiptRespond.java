/*
 * Bundles the fields of a hang-receipt socket response in one mutable bean: a status and message,
 * int codes for type, version and hang action, the hang orders involved, two maps of grouped data,
 * a mark string, single order and item uids, receipt uids to delete, source and target table uids
 * and a device name. The no-argument constructor sets nothing, so every field is filled through
 * its setter. No value is validated or derived, so readers get exactly what was stored.
 */
package cn.valririo.www.mo;

import java.util.List;
import java.util.Map;

public class SocketHangReceiptRespond {
    private String status;
    private String message;
    /**
     * type, versionType and hangAction are bare int codes; nothing here limits their range, so any
     * int round-trips unchanged.
     */
    private int type;
    private int versionType;
    /**
     * sameIdMap keys each Long to a list of hang orders, and tableUidMap keys each Long to a list
     * of Long uids. Both stay null until set. The setter keeps the caller's map itself, so later
     * changes to that map show through the getter.
     */
    private Map<Long,List<SocketHangOrder>> sameIdMap;
    private String account;
    private int hangAction;
    private List<SocketHangOrder> socketHangOrders;
    private Map<Long,List<Long>> tableUidMap;
    private String markNO;
    /**
     * The long uid fields default to 0 when never set, so a reader cannot tell an unset uid from a
     * stored 0.
     */
    private long hangOrderUid;
    private long hangOrderItemUid;
    /**
     * deleteReceiptUids, like the other lists, starts null rather than empty, so a reader
     * iterating it needs a null check.
     */
    private List<Long> deleteReceiptUids;
    private long fromTableUid;
    private long toTableUid;
    private String deviceName;

    public SocketHangReceiptRespond() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public Map<Long,List<SocketHangOrder>> getSameIdMap() {
        return sameIdMap;
    }

    public void setSameIdMap(Map<Long,List<SocketHangOrder>> sameIdMap) {
        this.sameIdMap = sameIdMap;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getHangAction() {
        return hangAction;
    }

    public void setHangAction(int hangAction) {
        this.hangAction = hangAction;
    }

    public List<SocketHangOrder> getSocketHangOrders() {
        return socketHangOrders;
    }

    public void setSocketHangOrders(List<SocketHangOrder> socketHangOrders) {
        this.socketHangOrders = socketHangOrders;
    }

    public Map<Long,List<Long>> getTableUidMap() {
        return tableUidMap;
    }

    public void setTableUidMap(Map<Long,List<Long>> tableUidMap) {
        this.tableUidMap = tableUidMap;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
