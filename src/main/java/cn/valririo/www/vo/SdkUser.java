/*
 * Holds one user's account and company details as plain strings, plus a long id. The only
 * constructor requires that id, so every instance starts with an id and with all other fields null
 * until their setters run.
 */
package cn.valririo.www.vo;

public class SdkUser {
    private String company;
    private String address;
    private String industry;
    private long id;
    private String account;
    private String tel;
    /**
     * The creation time is kept as an unparsed string. Nothing here checks its format or turns it
     * into a date.
     */
    private String createdDatetime;
    private String password;
    private String email;

    /**
     * There is no no-arg constructor, so code that builds this type must supply an id. setId can
     * still replace it later.
     */
    public SdkUser(long id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
