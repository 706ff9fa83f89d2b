/*
 * Records one discount applied to a product: its type, discount value, price amount, any customer
 * points used and money taken from them, a point exchange rule uid, and the promotion rule
 * credential it came under.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion2.RuleCredential;

import java.math.BigDecimal;

public class DiscountComposite {
  private DiscountType discountType;
  /**
   * Left null until set, unlike discountPrice, which starts at zero.
   */
  private BigDecimal discount;

  // 应用顾客积分大小
  private BigDecimal appliedCustomerPoint;

  // 应用顾客积分抵现金额大小
  private BigDecimal appliedMoneyFromCustomerPoint;

  // 优惠价格
  private BigDecimal discountPrice = BigDecimal.ZERO;

  private Long pointExchangeRuleUid;

  // 促销规则凭证
  private RuleCredential promotionRuleCredential = new RuleCredential();

  /**
   * Reads through to the credential, so it needs a non-null credential.
   */
  @Deprecated
  public Long getPromotionRuleUid() {
    return promotionRuleCredential.getPromotionRuleUid();
  }

  /**
   * Writes into the current credential object rather than replacing it.
   */
  @Deprecated
  public void setPromotionRuleUid(Long promotionRuleUid) {
    this.promotionRuleCredential.setPromotionRuleUid(promotionRuleUid);
  }

  public DiscountType getDiscountType() {
    return discountType;
  }

  public void setDiscountType(DiscountType discountType) {
    this.discountType = discountType;
  }

  public BigDecimal getDiscount() {
    return discount;
  }

  public void setDiscount(BigDecimal discount) {
    this.discount = discount;
  }

  public BigDecimal getDiscountPrice() {
    return discountPrice;
  }

  public void setDiscountPrice(BigDecimal discountPrice) {
    this.discountPrice = discountPrice;
  }

  public BigDecimal getAppliedCustomerPoint() {
    return appliedCustomerPoint;
  }

  public void setAppliedCustomerPoint(BigDecimal appliedCustomerPoint) {
    this.appliedCustomerPoint = appliedCustomerPoint;
  }

  public Long getPointExchangeRuleUid() {
    return pointExchangeRuleUid;
  }

  public void setPointExchangeRuleUid(Long pointExchangeRuleUid) {
    this.pointExchangeRuleUid = pointExchangeRuleUid;
  }

  public BigDecimal getAppliedMoneyFromCustomerPoint() {
    return appliedMoneyFromCustomerPoint;
  }

  public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
    this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
  }

  public RuleCredential getPromotionRuleCredential() {
    return promotionRuleCredential;
  }

  /**
   * Replaces the credential object; later setPromotionRuleUid calls write into this new one.
   */
  public void setPromotionRuleCredential(RuleCredential promotionRuleCredential) {
    this.promotionRuleCredential = promotionRuleCredential;
  }

}
