/*
 * Holds one self-service order header. Its orderNo String has the same name and type as the field
 * in SyncSelfServiceOrderItem, so items can be matched to this order by equal orderNo values.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 selfServiceOrder。
 */
public class SyncSelfServiceOrder extends Entity {

    /**
     * A long here, while SyncSelfServiceOrderItem uses an int id.
     */
    private long id;
    /**
     * When matching against SyncSelfServiceOrderItem.orderNo, compare with equals, since ==
     * compares String references.
     */
    private String orderNo;
    /**
     * The customer Strings are null until set, and nothing trims or validates them.
     */
    private String customerNumber;
    private String customerTel;
    private String customerName;
    /**
     * 0 until set; there is no range check, so a negative count is stored as given.
     */
    private int peopleNum;
    private String restaurantAreaName;
    private String restaurantTableName;
    private String comment;
    /**
     * A String, not a Date, so sorting by it as text follows time order only if every value has
     * the same fixed-width layout.
     */
    private String createTime;
    /**
     * guiderUid and status are primitives that read 0 until set.
     */
    private long guiderUid;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
