/*
 * Serializable guider record keyed by a uid given at construction, with a name, a job number, a
 * phone number, an enable flag, and created and updated timestamps kept as strings. Apart from the
 * uid, every field starts at its default and is filled by setters that store values as given.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkGuider implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;
    private String jobNumber;
    private String tel;
    private String createdDatetime;
    /**
     * Int flag; the class defines no set of allowed values, and an unset guider reads 0.
     */
    private int enable;
    private String updatedDatetime;

    /**
     * There is no no-argument constructor, so a guider cannot be built without a uid.
     */
    public SdkGuider(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
