/*
 * Holds a merchant account's descriptive details, all as Strings.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体：商户账号（门店），本地不建表。
 */
public class SyncUser extends Entity {

    /**
     * This class declares no id or uid field; each of the six Strings is null until set and is
     * stored unchanged.
     */
    private String account;
    private String company;
    private String tel;
    private String address;
    private String email;
    private String industry;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }
}
