/*
 * Holds a supplier record: name, uid, contact person, gender, email, address, remarks, an enable
 * flag, and created and updated timestamps kept as Strings. It is Serializable with a fixed
 * serialVersionUID of 1L, so serialized forms stay readable across builds as long as field changes
 * are compatible.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSupplier implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private long uid;
    private String linkman;
    private String gender;
    private String email;
    private String address;
    private String remarks;
    /**
     * An int rather than a boolean; the class gives no meaning to particular values and does not
     * restrict them.
     */
    private int enable;
    /**
     * Timestamps are plain text with no format parsed or enforced, and updatedDatetime is not
     * changed when a setter runs.
     */
    private String createdDatetime;
    private String updatedDatetime;

    /**
     * The only constructor takes just the uid, so every instance is created through it. Every
     * other field starts null, or 0 for enable, and is filled by setters.
     */
    public SdkSupplier(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
