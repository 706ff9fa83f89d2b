/*
 * Keeps the product discounts for the whole sale, with two ways in: add and addAll hand each entry
 * to DiscountUtils.mergeInto, while append and appendAll put entries on the list unchanged.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount3.DiscountUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
  整个销售商品集合
 */
public class BasketItemDiscountCollection {

  private List<BasketItemDiscount> basketItemDiscounts = new ArrayList<>();

  public void add(BasketItemDiscount other) {
    DiscountUtils.mergeInto(basketItemDiscounts, other, false);
  }

  /**
   * Tries the exact object first; BasketItemDiscount does not override equals, so contains matches
   * by identity. Otherwise the first entry DiscountUtils.isSameDiscount accepts is removed, and
   * the break ends the loop before the iterator can fail.
   */
  public void remove(BasketItemDiscount basketItemDiscount) {
    if (basketItemDiscounts.contains(basketItemDiscount)) {
      basketItemDiscounts.remove(basketItemDiscount);
    } else {
      for (BasketItemDiscount item : basketItemDiscounts) {
        if (DiscountUtils.isSameDiscount(item, basketItemDiscount)) {
          basketItemDiscounts.remove(item);
          break;
        }
      }
    }
  }

  public void append(BasketItemDiscount basketItemDiscount) {
    basketItemDiscounts.add(basketItemDiscount);
  }

  /**
   * Returns the live list, so changes made through it affect this collection.
   */
  public List<BasketItemDiscount> getBasketItemDiscounts() {
    return basketItemDiscounts;
  }

  public void setBasketItemDiscounts(List<BasketItemDiscount> basketItemDiscounts) {
    this.basketItemDiscounts = basketItemDiscounts;
  }

  public void addAll(Collection<BasketItemDiscount> basketItemDiscounts) {
    for (BasketItemDiscount promotionBasketItems : basketItemDiscounts) {
      add(promotionBasketItems);
    }
  }

  public void appendAll(BasketItemDiscountCollection basketItemDiscountCollection) {
    basketItemDiscounts.addAll(basketItemDiscountCollection.getBasketItemDiscounts());
  }

  public void appendAll(Collection<BasketItemDiscount> basketItemDiscountCollection) {
    basketItemDiscounts.addAll(basketItemDiscountCollection);
  }

}
