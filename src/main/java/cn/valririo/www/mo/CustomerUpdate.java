/*
 * Carries the editable fields of one customer, keyed by customerUid: name, tel, category uid,
 * birthday, expiry date, address, remarks and an SdkCustomerExt object. It only stores values
 * through setters and getters. Dates are Strings, so their format is whatever the caller puts in.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomerExt;

public class CustomerUpdate {
    /**
     * customerUid reads 0 until it is set, and the class does not reject that value.
     */
    private long customerUid;
    private String name;
    private String tel;
    /**
     * customerCategoryUid is a primitive long, so an unset category reads as 0 rather than null.
     */
    private long customerCategoryUid;
    private String birthday;
    private String expiryDate;
    private String address;
    private String remarks;
    /**
     * customerExt is held by reference, so changes made to that object after setCustomerExt are
     * visible through getCustomerExt.
     */
    private SdkCustomerExt customerExt;

    public CustomerUpdate() {
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public SdkCustomerExt getCustomerExt() {
        return customerExt;
    }

    public void setCustomerExt(SdkCustomerExt customerExt) {
        this.customerExt = customerExt;
    }
}
