/*
 * Holds the product discounts grouped under one promotion rule, together with the group's quantity
 * and after-discount total, which callers set and read through plain accessors.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount3.DiscountUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 分组后的销售商品集合
 */
public class BasketItemDiscountGroup {

  private Long promotionRuleUid;
  private BigDecimal quantity;
  /**
   * No method here derives this from the items; it holds whatever the setter was given.
   */
  private BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice;
  private List<BasketItemDiscount> basketItemDiscounts = new ArrayList<>();

  /**
   * Returns the stored list as is, without merging or splitting.
   */
  public List<BasketItemDiscount> getBasketItemDiscounts() {
    return basketItemDiscounts;
  }

  /**
   * MERGE hands DiscountUtils.cloneDiscount results, not the stored items, to mergeDiscounts; any
   * other type, null included, splits the stored items into single units and sorts them by basket
   * order.
   */
  public List<BasketItemDiscount> getBasketItemDiscounts(BasketItemDiscountMergeType type) {
    if (type == BasketItemDiscountMergeType.MERGE) {
      List<BasketItemDiscount> result = new ArrayList<>();
      for (BasketItemDiscount item : this.basketItemDiscounts) {
        result.add(DiscountUtils.cloneDiscount(item));
      }
      return DiscountUtils.mergeDiscounts(result);
    } else {
      List<BasketItemDiscount> result = DiscountUtils.splitIntoSingleUnits(this.basketItemDiscounts);
      return DiscountUtils.sortByBasketOrder(result);
    }
  }

  public void setBasketItemDiscounts(List<BasketItemDiscount> basketItemDiscounts) {
    this.basketItemDiscounts = basketItemDiscounts;
  }

  public Long getPromotionRuleUid() {
    return promotionRuleUid;
  }

  public void setPromotionRuleUid(Long promotionRuleUid) {
    this.promotionRuleUid = promotionRuleUid;
  }

  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  public BigDecimal getTotalAmountAfterDiscountAppliedWithAdditionalPrice() {
    return totalAmountAfterDiscountAppliedWithAdditionalPrice;
  }

  public void setTotalAmountAfterDiscountAppliedWithAdditionalPrice(
      BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice) {
    this.totalAmountAfterDiscountAppliedWithAdditionalPrice
        = totalAmountAfterDiscountAppliedWithAdditionalPrice;
  }

}
