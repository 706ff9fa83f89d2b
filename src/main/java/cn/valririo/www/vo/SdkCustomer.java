/*
 * Serializable, cloneable record of one customer, keyed by a uid given at construction, holding
 * balances, contact details, category, extension data, guider uid and pet or baby dates. Every
 * other field starts at its Java default (null or 0). Setters fill them and store values as given,
 * with no checks and no syncing between fields. Dates are kept as strings and never parsed here.
 * The category is held twice, as an object and as customerCategoryUid, and so is the lunar
 * birthday, here and inside extInfo; each pair is set independently.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomer implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private long uid;
    /**
     * money, point, discount and amountInArrear are BigDecimal and stay null until set, so
     * arithmetic on a fresh instance needs a null check first.
     */
    private BigDecimal money;
    private String name;
    private String number;
    private BigDecimal point;
    private String tel;
    /**
     * Set apart from customerCategoryUid; changing one leaves the other as it was.
     */
    private SdkCustomerCategory sdkCustomerCategory;
    private String expiryDate;
    private BigDecimal discount;
    /**
     * enable, credit and petType are ints, so an unset value reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    private int enable;
    private int credit;
    private String password;
    private String address;
    private String birthday;
    private String createdDate;
    private String qq;
    private String email;
    private String remarks;
    private long customerCategoryUid;
    private BigDecimal amountInArrear;
    private String photoPath;
    private BigDecimal equivalentShoppingCardMoney;
    private String account;
    /**
     * Held as a byte, unlike the int enable flag; setActive takes a byte, so an int argument needs
     * a cast.
     */
    private byte active;
    /**
     * Kept as a String rather than a number; nothing here parses it.
     */
    private String creditLimit;
    private String lunarBirthday;
    /**
     * extInfo carries its own lunarBirthday; this class never copies between that value and the
     * lunarBirthday field.
     */
    private SdkCustomerExt extInfo;
    private long guiderUid;
    private String petName;
    private String petBirthDay;
    private int petType;
    private String babyBirthDay;
    private String customerTel;

    /**
     * The only constructor: every customer is built with a uid, and there is no no-argument
     * constructor.
     */
    public SdkCustomer(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public SdkCustomerCategory getSdkCustomerCategory() {
        return sdkCustomerCategory;
    }

    public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public BigDecimal getAmountInArrear() {
        return amountInArrear;
    }

    public void setAmountInArrear(BigDecimal amountInArrear) {
        this.amountInArrear = amountInArrear;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public BigDecimal getEquivalentShoppingCardMoney() {
        return equivalentShoppingCardMoney;
    }

    public void setEquivalentShoppingCardMoney(BigDecimal equivalentShoppingCardMoney) {
        this.equivalentShoppingCardMoney = equivalentShoppingCardMoney;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public byte getActive() {
        return active;
    }

    public void setActive(byte active) {
        this.active = active;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }

    public String getLunarBirthday() {
        return lunarBirthday;
    }

    public void setLunarBirthday(String lunarBirthday) {
        this.lunarBirthday = lunarBirthday;
    }

    public SdkCustomerExt getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(SdkCustomerExt extInfo) {
        this.extInfo = extInfo;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public String getPetBirthDay() {
        return petBirthDay;
    }

    public void setPetBirthDay(String petBirthDay) {
        this.petBirthDay = petBirthDay;
    }

    public int getPetType() {
        return petType;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public String getBabyBirthDay() {
        return babyBirthDay;
    }

    public void setBabyBirthDay(String babyBirthDay) {
        this.babyBirthDay = babyBirthDay;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    /**
     * Shallow copy from Object.clone. Primitives are copied, but the copy shares the same
     * sdkCustomerCategory and extInfo objects with the original, so a setter called on either
     * nested object shows through both customers. Strings and BigDecimals are immutable, so
     * sharing them changes nothing. Narrowing the return type to SdkCustomer spares callers a
     * cast. The class implements Cloneable, so super.clone does not raise the declared exception.
     */
    @Override
    public SdkCustomer clone() throws CloneNotSupportedException {
        return (SdkCustomer) super.clone();
    }
}
