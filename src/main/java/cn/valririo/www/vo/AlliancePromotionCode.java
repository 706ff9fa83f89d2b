/*
 * Bean holding a list of promotion coupon code strings; the list is kept by reference and is null
 * until set.
 */
package cn.valririo.www.vo;

import java.util.List;

public class AlliancePromotionCode {
    private List<String> promotionCouponCodeList;

    public List<String> getPromotionCouponCodeList() {
        return promotionCouponCodeList;
    }

    public void setPromotionCouponCodeList(List<String> promotionCouponCodeList) {
        this.promotionCouponCodeList = promotionCouponCodeList;
    }
}
