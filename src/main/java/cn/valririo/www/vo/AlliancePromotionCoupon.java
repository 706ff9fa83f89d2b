/*
 * Mutable bean describing one promotion coupon: name, company and address text, two commission
 * counts, an enable value, a default image path and a company logo string, a start and end date, a
 * code-generation URL and a commission id. It uses the implicit no-arg constructor and plain
 * getter and setter pairs, with no validation and no derived values.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class AlliancePromotionCoupon {
    private String name;
    private String company;
    private String address;
    /**
     * The two commission counts are independent ints; nothing here keeps the created count at or
     * below the other.
     */
    private int commissionQuantity;
    private int commissionCreatedQuantity;
    /**
     * Enable is a String rather than a boolean, so callers compare its text; it is null until set.
     */
    private String enable;
    private String defaultImagePath;
    private String companyLogo;
    /**
     * The start and end dates are raw strings with no parsing or ordering check.
     */
    private String startDate;
    private String endDate;
    private String generateCodeUrl;
    /**
     * A long id that reads 0 when never set.
     */
    private long commissionUid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getCommissionQuantity() {
        return commissionQuantity;
    }

    public void setCommissionQuantity(int commissionQuantity) {
        this.commissionQuantity = commissionQuantity;
    }

    public int getCommissionCreatedQuantity() {
        return commissionCreatedQuantity;
    }

    public void setCommissionCreatedQuantity(int commissionCreatedQuantity) {
        this.commissionCreatedQuantity = commissionCreatedQuantity;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getGenerateCodeUrl() {
        return generateCodeUrl;
    }

    public void setGenerateCodeUrl(String generateCodeUrl) {
        this.generateCodeUrl = generateCodeUrl;
    }

    public long getCommissionUid() {
        return commissionUid;
    }

    public void setCommissionUid(long commissionUid) {
        this.commissionUid = commissionUid;
    }
}
