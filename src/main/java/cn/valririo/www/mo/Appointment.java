/*
 * Mutable, serializable record of one booking: who booked and who was booked, a begin and end time
 * kept as plain strings, customer contact details, prepaid and booked amounts, the booked
 * products, a pickup mode and booking kind drawn from the int constants below, table and
 * number-plate numbers, the served object's details and the payment method. Fields are set one by
 * one through setters, and nothing here checks them against each other. Identity rests on uid
 * alone: equals and hashCode ignore every other field, so two bookings with the same uid but
 * different times or amounts count as equal. clone gives a shallow copy that shares the products
 * list.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 预约实体
 */
public class Appointment implements Serializable, Cloneable {

    /**
     * Fixed version id for Java serialization; changing it makes objects serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 6560672952767895112L;

    /**预约到店预订类型-商品*/
    public static final int APPOINTMENT_TYPE_PRODUCT = 0;
    /**预约到店预订类型-宠物*/
    public static final int APPOINTMENT_TYPE_PET = 1;

    /**外卖配送-无*/
    public static final int PICKUP_TYPE_NULL = 0;
    /**外卖配送-到店自取*/
    public static final int PICKUP_TYPE_IN_STORE = 1;
    /**外卖配送-第三方单位配送*/
    public static final int PICKUP_TYPE_SEND = 2;

    /**
     * Kept apart from uid; equals and hashCode use uid, never this id.
     */
    private long id;
    private long userId;
    private int status;
    private long uid;
    private long beReservedorUid;
    /**
     * Times stay as strings; nothing in this class parses them or checks that the begin time comes
     * before the end time.
     */
    private String beginDateTime;
    private String endDateTime;
    private long customerUid;
    private String customerName;
    private String customerTel;
    private String remarks;
    private String createdDatetime;
    private String updateDateTime;
    /**
     * Both amounts are BigDecimal and stay null until set, so code that adds them up must handle
     * null.
     */
    private BigDecimal prepayAount;
    private BigDecimal appointAmount;
    /**
     * The setter stores the caller's list itself, and clone copies only the reference, so a clone
     * and the original see the same product entries.
     */
    private List<ApProduct> products;

    /**
     * 是否外出零售
     * 0:不是
     * 1:是-到店自取
     * 2:是-第三方单位配送
     */
    private int pickupType = PICKUP_TYPE_NULL;

    /**
     * Starts as APPOINTMENT_TYPE_PRODUCT, so a booking never given a type reads as a product
     * booking.
     */
    private int appointmentType = APPOINTMENT_TYPE_PRODUCT;
    //桌号
    private long areaNumber;
    //号码牌
    private long markNumber;

    /**
     * These fields describe what is served (name, sex code, type name, key); the sex code is a
     * bare int with no constants in this class.
     */
    private String serviceObjectName;
    private int serviceObjectSex;
    private String serviceObjectTypeName;
    private long serviceObjectEntityKey;

    //支付方式
    private int payMethodCode;
    /**
     * The payMethod text is held apart from payMethodCode, and neither setter updates the other,
     * so callers must keep the pair in step.
     */
    private String payMethod;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getBeReservedorUid() {
        return beReservedorUid;
    }

    public void setBeReservedorUid(long beReservedorUid) {
        this.beReservedorUid = beReservedorUid;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public BigDecimal getPrepayAount() {
        return prepayAount;
    }

    public void setPrepayAount(BigDecimal prepayAount) {
        this.prepayAount = prepayAount;
    }

    public BigDecimal getAppointAmount() {
        return appointAmount;
    }

    public void setAppointAmount(BigDecimal appointAmount) {
        this.appointAmount = appointAmount;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public List<ApProduct> getProducts() {
        return products;
    }

    public void setProducts(List<ApProduct> products) {
        this.products = products;
    }

    public int getAppointmentType() {
        return appointmentType;
    }

    /**
     * Accepts any int; the value is not checked against APPOINTMENT_TYPE_PRODUCT or
     * APPOINTMENT_TYPE_PET.
     */
    public void setAppointmentType(int appointmentType) {
        this.appointmentType = appointmentType;
    }

    public long getAreaNumber() {
        return areaNumber;
    }

    public void setAreaNumber(long areaNumber) {
        this.areaNumber = areaNumber;
    }

    public long getMarkNumber() {
        return markNumber;
    }

    public void setMarkNumber(long markNumber) {
        this.markNumber = markNumber;
    }

    public String getServiceObjectName() {
        return serviceObjectName;
    }

    public void setServiceObjectName(String serviceObjectName) {
        this.serviceObjectName = serviceObjectName;
    }

    public int getServiceObjectSex() {
        return serviceObjectSex;
    }

    public void setServiceObjectSex(int serviceObjectSex) {
        this.serviceObjectSex = serviceObjectSex;
    }

    public String getServiceObjectTypeName() {
        return serviceObjectTypeName;
    }

    public void setServiceObjectTypeName(String serviceObjectTypeName) {
        this.serviceObjectTypeName = serviceObjectTypeName;
    }

    public long getServiceObjectEntityKey() {
        return serviceObjectEntityKey;
    }

    public void setServiceObjectEntityKey(long serviceObjectEntityKey) {
        this.serviceObjectEntityKey = serviceObjectEntityKey;
    }

    public int getPickupType() {
        return pickupType;
    }

    /**
     * Accepts any int; values other than PICKUP_TYPE_NULL, PICKUP_TYPE_IN_STORE and
     * PICKUP_TYPE_SEND are stored as given.
     */
    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    @Override
    public String toString() {
        // Builds a readable dump for logs; status, payMethodCode and payMethod are not part of it,
        // and the products list prints through each element's own toString.
        return "Appointment{" +
                "id=" + id +
                ", userId=" + userId +
                ", uid=" + uid +
                ", beReservedorUid=" + beReservedorUid +
                ", beginDateTime='" + beginDateTime + '\'' +
                ", endDateTime='" + endDateTime + '\'' +
                ", customerUid=" + customerUid +
                ", customerName='" + customerName + '\'' +
                ", customerTel='" + customerTel + '\'' +
                ", remarks='" + remarks + '\'' +
                ", createdDatetime='" + createdDatetime + '\'' +
                ", updateDateTime='" + updateDateTime + '\'' +
                ", prepayAount=" + prepayAount +
                ", appointAmount=" + appointAmount +
                ", products=" + products +
                ", pickupType=" + pickupType +
                ", appointmentType=" + appointmentType +
                ", areaNumber=" + areaNumber +
                ", markNumber=" + markNumber +
                ", serviceObjectName=" + serviceObjectName +
                ", serviceObjectSex=" + serviceObjectSex +
                ", serviceObjectTypeName=" + serviceObjectTypeName +
                ", serviceObjectEntityKey=" + serviceObjectEntityKey +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain Appointment, even with the same uid.
        if (o == null || getClass() != o.getClass()) return false;

        Appointment that = (Appointment) o;

        // Only uid decides equality, matching hashCode below so that equal bookings hash alike in
        // sets and maps.
        return uid == that.uid;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 before narrowing, the same result as
        // Long.hashCode; for uid 4294967297 (2^32 + 1), uid >>> 32 is 1, the XOR gives 4294967296,
        // and the cast to int yields 0.
        return (int) (uid ^ (uid >>> 32));
    }

    @Override
    public Appointment clone() {
        try {
            // Object.clone copies each field value, so the copy shares the products list with the
            // original; the String and BigDecimal values are immutable, so sharing them changes
            // nothing.
            return (Appointment) super.clone();
        } catch (CloneNotSupportedException e) {
            // On failure the stack trace is printed and the method falls through to return null,
            // so callers receive null instead of an exception.
            e.printStackTrace();
        }
        return null;
    }
}
