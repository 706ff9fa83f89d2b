/*
 * Serializable record of a held order. It holds header values such as cashier, table, area, people
 * count, totals and a status flag, plus the list of HangOrderItemRecord lines. The class only
 * stores values: the FLAG constants name numbers for the flag field, and nothing here restricts
 * flag to them or keeps totalAmount in step with the items.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class HangOrderRecord implements Serializable {

    /**
     * Fixed version id, so serialized orders survive compatible field changes.
     */
    private static final long serialVersionUID = 7502765952070417046L;

    /**
     * Named values for flag; FLAG_CANCEL is the only negative one, and FLAG_EMPTY equals the
     * default of an unset int field.
     */
    public static final int FLAG_EMPTY = 0;
    public static final int FLAG_CANCEL = -1;
    public static final int FLAG_PREPARE = 5;
    public static final int FLAG_SERVERED = 6;

    private Integer id;
    private Integer userId;
    /**
     * The primitive uid reads as 0 until set, while id and userId are boxed and read as null.
     */
    private long uid;
    private Long cashierUid;
    private BigDecimal discount;
    private String datetime;
    private String customerNumber;
    private Long areaUid;
    private Long tableUid;
    private Integer peopleQty;
    private BigDecimal totalAmount;
    private String remark;
    /**
     * Primitive, so a freshly constructed record has flag 0, equal to FLAG_EMPTY.
     */
    private int flag;
    /**
     * Boxed, so an unknown pay state is null rather than 0; unboxing it without a null check
     * throws NullPointerException.
     */
    private Integer payFlag;
    /**
     * Starts at 0, matching the item records built from a Product.
     */
    private int lastOperate = 0;
    /**
     * updateDateTime, updateCashierUid and operateRemark stay null until their setters are called.
     */
    private String updateDateTime;
    private Long updateCashierUid;
    private String operateRemark;
    private Long markNo;

    /**
     * Null until setItems is called; getItems returns the same list, so changes made through it
     * affect this record.
     */
    private List<HangOrderItemRecord> items;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public Long getAreaUid() {
        return areaUid;
    }

    public void setAreaUid(Long areaUid) {
        this.areaUid = areaUid;
    }

    public Long getTableUid() {
        return tableUid;
    }

    public void setTableUid(Long tableUid) {
        this.tableUid = tableUid;
    }

    public Integer getPeopleQty() {
        return peopleQty;
    }

    public void setPeopleQty(Integer peopleQty) {
        this.peopleQty = peopleQty;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Integer getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(Integer payFlag) {
        this.payFlag = payFlag;
    }

    public int getLastOperate() {
        return lastOperate;
    }

    public void setLastOperate(int lastOperate) {
        this.lastOperate = lastOperate;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public Long getUpdateCashierUid() {
        return updateCashierUid;
    }

    public void setUpdateCashierUid(Long updateCashierUid) {
        this.updateCashierUid = updateCashierUid;
    }

    public String getOperateRemark() {
        return operateRemark;
    }

    public void setOperateRemark(String operateRemark) {
        this.operateRemark = operateRemark;
    }

    public Long getMarkNo() {
        return markNo;
    }

    public void setMarkNo(Long markNo) {
        this.markNo = markNo;
    }

    public List<HangOrderItemRecord> getItems() {
        return items;
    }

    public void setItems(List<HangOrderItemRecord> items) {
        this.items = items;
    }
}
