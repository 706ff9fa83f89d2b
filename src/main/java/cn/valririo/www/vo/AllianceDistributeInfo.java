/*
 * Bean carrying one URL string for coupon details, with the implicit no-arg constructor and one
 * getter and setter pair.
 */
package cn.valririo.www.vo;

public class AllianceDistributeInfo {
    private String loadCouponDetailUrl;

    public String getLoadCouponDetailUrl() {
        return loadCouponDetailUrl;
    }

    public void setLoadCouponDetailUrl(String loadCouponDetailUrl) {
        this.loadCouponDetailUrl = loadCouponDetailUrl;
    }
}
