/*
 * A serializable holder for the table a ticket is on. It records the table's card number, uid,
 * name, number and the uid of its area.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketOnTable implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The card number and the table number are strings, so leading zeros and non-digit characters
     * are kept as given.
     */
    private String tableCardNo;
    /**
     * The table uid and the area uid are longs that default to 0 when unset. Nothing here checks
     * that the table lies in that area.
     */
    private long tableUid;
    private String tableName;
    private String tableNumber;
    private long tableAreaUid;

    public TicketOnTable() {
    }

    public String getTableCardNo() {
        return tableCardNo;
    }

    public void setTableCardNo(String tableCardNo) {
        this.tableCardNo = tableCardNo;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public long getTableAreaUid() {
        return tableAreaUid;
    }

    public void setTableAreaUid(long tableAreaUid) {
        this.tableAreaUid = tableAreaUid;
    }
}
