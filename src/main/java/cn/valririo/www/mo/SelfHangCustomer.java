/*
 * Holds a customer record as a mutable bean: identity and contact strings, BigDecimal point,
 * discount and money values, an int credit, a byte active flag, and a customer category given both
 * as a uid and as a full SdkCustomerCategory object. No accessor validates or converts, and this
 * class does not keep the two category fields in step.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomerCategory;
import java.math.BigDecimal;

/**
 * All fields start at Java defaults: references are null and numbers are 0, so an unset active
 * flag reads as 0.
 */
public class SelfHangCustomer {
    private String number;
    /**
     * BigDecimal amounts keep whatever scale the caller gives. Compare them with compareTo rather
     * than equals, since 5 and 5.00 are unequal under equals.
     */
    private BigDecimal point;
    private BigDecimal discount;
    private BigDecimal money;
    private String birthday;
    private String qq;
    private String email;
    /**
     * createdDate and createdDatetime are separate strings; setting one leaves the other
     * unchanged.
     */
    private String createdDate;
    private String remarks;
    private int credit;
    /**
     * creditLimit is a String while credit is an int, so a caller that needs a numeric limit must
     * parse it.
     */
    private String creditLimit;
    private byte active;
    private String account;
    /**
     * Stored and returned exactly as set; this class does not hash or mask it.
     */
    private String password;
    private long customerCategoryUId;
    /**
     * Holds the category object the caller set, by reference, not a copy.
     */
    private SdkCustomerCategory sdkCustomerCategory;
    private String address;
    private long uId;
    private String name;
    private String tel;
    private String createdDatetime;

    public SelfHangCustomer() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }

    public byte getActive() {
        return active;
    }

    public void setActive(byte active) {
        this.active = active;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getCustomerCategoryUId() {
        return customerCategoryUId;
    }

    public void setCustomerCategoryUId(long customerCategoryUId) {
        this.customerCategoryUId = customerCategoryUId;
    }

    public SdkCustomerCategory getSdkCustomerCategory() {
        return sdkCustomerCategory;
    }

    public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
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

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
