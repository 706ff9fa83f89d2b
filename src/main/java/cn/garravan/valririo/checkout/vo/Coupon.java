/*
 * Holds a coupon's uid, code, expiry date and linked CouponTemplate through plain getters and
 * setters that perform no checks.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion2.CouponTemplate;

import java.util.Date;

// 优惠券
public class Coupon {
  private long promotionCouponUid;
  private String code;
  /**
   * The accessors pass the same mutable Date instance in and out.
   */
  private Date expiredDate;
  private CouponTemplate promotionCoupon;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public CouponTemplate getPromotionCoupon() {
    return promotionCoupon;
  }

  public void setPromotionCoupon(CouponTemplate promotionCoupon) {
    this.promotionCoupon = promotionCoupon;
  }

  public long getPromotionCouponUid() {
    return promotionCouponUid;
  }

  public void setPromotionCouponUid(long promotionCouponUid) {
    this.promotionCouponUid = promotionCouponUid;
  }

  public Date getExpiredDate() {
    return expiredDate;
  }

  public void setExpiredDate(Date expiredDate) {
    this.expiredDate = expiredDate;
  }

}
