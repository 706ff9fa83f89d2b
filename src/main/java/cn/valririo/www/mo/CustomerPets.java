/*
 * Serializable record of a pet owned by a customer: owner and creator ids, codes for sex, kind and
 * sterilization, creation and update times as strings, a name, birthday, remark and a linked pet
 * type object. The int constants give the codes: sex 1 male and 2 female, sterilization 1 yes and
 * 2 no, kind 1 other, 2 cat and 3 dog. A code only has meaning within its own field, since MALE
 * and STERILIZED share the value 1. Equality and hashing use uid alone.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkPetType;

import java.io.Serializable;

public class CustomerPets implements Serializable {
    private static final long serialVersionUID = 8617136017067548293L;

    /**
     * Unset int fields read 0, which matches none of these codes.
     */
    public static final int FEMALE = 2;
    public static final int MALE = 1;
    public static final int STERILIZED = 1; //已绝育
    public static final int UNSTERILIZED = 2; //未绝育
    public static final int TYPE_OTHER = 1;
    public static final int TYPE_CAT = 2;
    public static final int TYPE_DOG = 3;

    /**
     * Numeric id kept apart from uid; equals and hashCode look only at uid.
     */
    private int id;
    //商户用户id
    private int customerUserId;
    //顾客id
    private long customerUid;
    private int createUserId;
    private int enable;
    private int petSex;
    /**
     * petType holds the int code while sdkPetType holds a separate type object; setting one does
     * not update the other.
     */
    private int petType;
    private int beSterilized; //已绝育，未绝育

    /**
     * Timestamps stay as strings; nothing here parses or orders them.
     */
    private String createDateTime;
    private String updateDateTime;

    private long cashierUid;
    //uid 客户宠物
    private long uid;
    //宠物名称
    private String petName;
    //宠物生日
    private String petBirthDay;
    private String remark;

    private SdkPetType sdkPetType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(int customerUserId) {
        this.customerUserId = customerUserId;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public int getPetSex() {
        return petSex;
    }

    /**
     * Stores any int; the value is not checked against MALE or FEMALE.
     */
    public void setPetSex(int petSex) {
        this.petSex = petSex;
    }

    public int getPetType() {
        return petType;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public int getBeSterilized() {
        return beSterilized;
    }

    public void setBeSterilized(int beSterilized) {
        this.beSterilized = beSterilized;
    }

    public String getPetBirthDay() {
        return petBirthDay;
    }

    public void setPetBirthDay(String petBirthDay) {
        this.petBirthDay = petBirthDay;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public SdkPetType getSdkPetType() {
        return sdkPetType;
    }

    public void setSdkPetType(SdkPetType sdkPetType) {
        this.sdkPetType = sdkPetType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The getClass comparison means a subclass instance never equals a plain CustomerPets.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CustomerPets that = (CustomerPets) obj;
        // Two records with the same uid are equal even if name, type or owner differ.
        return uid == that.uid;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode: uid 7 gives 7, while uid 2^32 gives 1, because XOR with
        // its own high half sets the low bit.
        return (int) (uid ^ (uid >>> 32));
    }
}
