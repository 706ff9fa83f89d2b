/*
 * Holds one product's discount state during checkout: a percentage discount, the quantity it
 * covers, the basket items behind it, and an ordered list of discount composites recording which
 * discount types and promotion rules touched it. A separate forgery list is kept by the same
 * adding rules. List order matters, because the newest entry with a positive rule uid is reported
 * as the item's promotion rule. Price methods combine the percentage with basket item prices, and
 * BasketHelper works out additional prices using the point ratio from the shared
 * DiscountCalculation.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.discount3.BasketHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * clone() calls Object.clone, which copies fields shallowly, so a clone shares the same lists,
 * GroupPage and DiscountCalculation with the original.
 */
public class BasketItemDiscount implements Cloneable {
  /**
   * Set at construction; the additional-price methods read its point ratio, so it must not be null
   * when they run.
   */
  private DiscountCalculation discountResult;

  private long productUid;
  private BigDecimal quantity = BigDecimal.ZERO;
  /**
   * Percentage of the sell price that is charged: the default 100 leaves the price unchanged,
   * while 85 charges 85% of it.
   */
  private BigDecimal discount = BigDecimal.valueOf(100);
  private GroupPage groupPage = new GroupPage();
  private List<BasketItem> basketItems = new ArrayList<>();
  private List<DiscountComposite> discountComposites = new ArrayList<>();
  /**
   * Only containsForgeryDiscountTypes reads this list; getDiscountTypes and the price methods use
   * discountComposites alone.
   */
  private List<DiscountComposite> forgeryDiscountComposites = new ArrayList<>();

  private Long appliedCustomerPassProductUid;
  private BigDecimal basketItemSellPrice;

  public BasketItemDiscount(DiscountCalculation discountResult, long productUid) {
    this.productUid = productUid;
    this.discountResult = discountResult;
  }

  /**
   * Walks from newest to oldest and returns the first uid that is non-null and positive, so a
   * later rule wins over an earlier one; null when the list is empty or no entry has such a uid.
   */
  public Long getPromotionRuleUid() {
    for (int i = discountComposites.size() - 1; i >= 0; i--) {
      DiscountComposite discountComposite = discountComposites.get(i);
      if (discountComposite.getPromotionRuleCredential().getPromotionRuleUid() != null
          && discountComposite.getPromotionRuleCredential().getPromotionRuleUid() > 0) {
        return discountComposite.getPromotionRuleCredential().getPromotionRuleUid();
      }
    }
    return null;
  }

  public BigDecimal getBasketItemSellPrice() {
    return basketItemSellPrice;
  }

  public void setBasketItemSellPrice(BigDecimal basketItemSellPrice) {
    this.basketItemSellPrice = basketItemSellPrice;
  }

  /**
   * Builds a new list in insertion order, duplicates included; the additional-price methods use
   * its size to spot a lone customer-pass discount.
   */
  public List<DiscountType> getDiscountTypes() {
    List<DiscountType> discountTypes = new ArrayList<>();
    for (DiscountComposite item : discountComposites) {
      discountTypes.add(item.getDiscountType());
    }
    return discountTypes;
  }

  /**
   * Enum compareTo returns 0 only for the same constant, so this checks for that exact type in the
   * forgery list.
   */
  public boolean containsForgeryDiscountTypes(DiscountType discountType) {
    for (DiscountComposite item : forgeryDiscountComposites) {
      if (item.getDiscountType().compareTo(discountType) == 0) {
        return true;
      }
    }
    return false;
  }


  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  public long getProductUid() {
    return productUid;
  }

  public void setProductUid(long productUid) {
    this.productUid = productUid;
  }

  public BigDecimal getDiscount() {
    return discount;
  }

  public void setDiscount(BigDecimal discount) {
    this.discount = discount;
  }

  public List<BasketItem> getBasketItems() {
    return basketItems;
  }

  public void setBasketItems(List<BasketItem> basketItems) {
    this.basketItems = basketItems;
  }

  public Long getAppliedCustomerPassProductUid() {
    return appliedCustomerPassProductUid;
  }

  public void setAppliedCustomerPassProductUid(Long appliedCustomerPassProductUid) {
    this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
  }

  public GroupPage getGroupPage() {
    return groupPage;
  }

  public void setGroupPage(GroupPage groupPage) {
    this.groupPage = groupPage;
  }

  /**
   * Writes all three grouping fields into the current GroupPage; the one-argument overload changes
   * only the rule uid and leaves the pages as they were.
   */
  public void groupBy(Long promotionRuleUid, String rulePage, String itemPage) {
    this.groupPage.setGroupPromotionRuleUid(promotionRuleUid);
    this.groupPage.setRulePageInGroup(rulePage);
    this.groupPage.setItemPageInRule(itemPage);
  }

  public void groupBy(Long promotionRuleUid) {
    this.groupPage.setGroupPromotionRuleUid(promotionRuleUid);
  }

  /**
   * Stores the given credential object itself. When this add brings the list to exactly two
   * entries, the first NONE entry is dropped, so a NONE placeholder gives way to the first real
   * discount; at three or more entries nothing is removed.
   */
  private DiscountComposite addDiscountComposite(List<DiscountComposite> discountComposites,
                                                 DiscountType discountType,
                                                 BigDecimal discount,
                                                 BigDecimal discountPrice,
                                                 RuleCredential promotionRuleCredential) {
    DiscountComposite discountComposite = new DiscountComposite();
    discountComposite.setDiscount(discount);
    discountComposite.setDiscountPrice(discountPrice);
    discountComposite.setDiscountType(discountType);
    discountComposite.setPromotionRuleCredential(promotionRuleCredential);
    discountComposites.add(discountComposite);

    if (discountComposites.size() == 2) {
      removeDiscountComposite(discountComposites, DiscountType.NONE);
    }

    return discountComposite;
  }

  /**
   * Same as the credential overload, but writes the uid into the composite's own default
   * credential instead of replacing it.
   */
  private DiscountComposite addDiscountComposite(List<DiscountComposite> discountComposites,
                                                 DiscountType discountType,
                                                 BigDecimal discount,
                                                 BigDecimal discountPrice,
                                                 Long promotionRuleUid) {
    DiscountComposite discountComposite = new DiscountComposite();
    discountComposite.setDiscount(discount);
    discountComposite.setDiscountPrice(discountPrice);
    discountComposite.setDiscountType(discountType);
    discountComposite.getPromotionRuleCredential().setPromotionRuleUid(promotionRuleUid);
    discountComposites.add(discountComposite);

    if (discountComposites.size() == 2) {
      removeDiscountComposite(discountComposites, DiscountType.NONE);
    }

    return discountComposite;
  }

  public void addDiscountComposite(DiscountType discountType,
                                   BigDecimal discount,
                                   BigDecimal discountPrice,
                                   Long promotionRuleUid) {
    addDiscountComposite(discountComposites, discountType, discount, discountPrice, promotionRuleUid);
  }

  public void addDiscountComposite(DiscountType discountType,
                                   BigDecimal discount,
                                   BigDecimal discountPrice,
                                   RuleCredential promotionRuleCredential) {

    addDiscountComposite(discountComposites, discountType, discount, discountPrice, promotionRuleCredential);
  }

  /**
   * Adds a composite built elsewhere, with the same rule of dropping a NONE entry once the list
   * holds two.
   */
  public void addDiscountComposite(DiscountComposite discountComposite) {
    discountComposites.add(discountComposite);
    if (discountComposites.size() == 2) {
      removeDiscountComposite(DiscountType.NONE);
    }
  }

  public void addForgeryDiscountComposite(DiscountType discountType,
                                          BigDecimal discount,
                                          BigDecimal discountPrice,
                                          Long promotionRuleUid) {
    addDiscountComposite(forgeryDiscountComposites, discountType, discount, discountPrice, promotionRuleUid);
  }

  /**
   * The cast selects the Long overload; a bare null would match both the Long and RuleCredential
   * versions and fail to compile.
   */
  public void addDiscountComposite(DiscountType discountType, BigDecimal discount, BigDecimal discountPrice) {
    addDiscountComposite(discountType, discount, discountPrice, (Long) null);
  }

  public void addForgeryDiscountComposite(DiscountType discountType, BigDecimal discount, BigDecimal discountPrice) {
    addDiscountComposite(forgeryDiscountComposites, discountType, discount, discountPrice, (Long) null);
  }

  /**
   * Removes only the first entry of the given type; the break leaves the loop right after
   * removing, before the iterator can throw ConcurrentModificationException.
   */
  private void removeDiscountComposite(List<DiscountComposite> discountComposites, DiscountType discountType) {
    for (DiscountComposite item : discountComposites) {
      if (item.getDiscountType().compareTo(discountType) == 0) {
        discountComposites.remove(item);
        break;
      }
    }
  }

  public void removeDiscountComposite(DiscountType discountType) {
    removeDiscountComposite(discountComposites, discountType);
  }

  public List<DiscountComposite> getDiscountComposites() {
    return discountComposites;
  }

  public void setDiscountComposites(List<DiscountComposite> discountComposites) {
    this.discountComposites = discountComposites;
  }

  public List<DiscountComposite> getForgeryDiscountComposites() {
    return forgeryDiscountComposites;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Discount percent of the first basket item's tax-inclusive price times this quantity, plus each
   * item's discounted additional price times its own quantity; zero with no items. For discount
   * 80, price 50 and quantity 2, the base part is 80 × 50 / 100 × 2 = 80. Dividing by 100 always
   * gives an exact decimal, so no rounding mode is needed.
   */
  public BigDecimal getTotalBasketItemsPriceAfterDiscount() {

    BigDecimal result = BigDecimal.ZERO;
    if (getBasketItems().isEmpty()) {
      return result;
    }

    result = result.add(getDiscount()
        .multiply(this.getBasketItems().get(0).getSellPriceWithTax())
        .divide(BigDecimal.valueOf(100))
        .multiply(getQuantity()));

    for (BasketItem item : getBasketItems()) {
      result = result.add(getSingleBasketItemAdditionalPriceAfterDiscountWithTax(item)
          .multiply(item.getQuantity()));
    }

    return result;
  }

  /**
   * Same sum as the tax-inclusive total, using tax-exclusive sell and additional prices.
   */
  public BigDecimal getTotalBasketItemsPriceAfterDiscountWithoutTax() {
    BigDecimal result = BigDecimal.ZERO;
    if (getBasketItems().isEmpty()) {
      return result;
    }

    result = result.add(getDiscount()
        .multiply(this.getBasketItems().get(0).getSellPriceWithoutTax())
        .divide(BigDecimal.valueOf(100))
        .multiply(getQuantity()));

    for (BasketItem item : getBasketItems()) {
      result = result.add(getSingleBasketItemAdditionalPriceAfterDiscountWithoutTax(item)
          .multiply(item.getQuantity()));
    }

    return result;
  }

  /**
   * Unit price: the sell price scaled by the discount percentage plus the tax-exclusive additional
   * price; price 30 at discount 90 gives 27 plus that amount.
   */
  public BigDecimal getSingleBasketItemPriceAfterDiscount(BasketItem item) {
    return item.getSellPrice()
        .multiply(this.getDiscount())
        .divide(BigDecimal.valueOf(100))
        .add(getSingleBasketItemAdditionalPriceAfterDiscountWithoutTax(item, null));
  }

  public BigDecimal getSingleBasketItemAdditionalPriceAfterDiscountWithoutTax(BasketItem item) {
    return getSingleBasketItemAdditionalPriceAfterDiscountWithoutTax(item, null);
  }

  public BigDecimal getSingleBasketItemAdditionalPriceAfterDiscountWithTax(BasketItem item) {
    return getSingleBasketItemAdditionalPriceAfterDiscountWithTax(item, null);
  }

  public BigDecimal getSingleBasketItemAdditionalPriceBeforeDiscountWithTax(BasketItem item) {
    return getSingleBasketItemAdditionalPriceBeforeDiscountWithTax(item, null);
  }

  /**
   * Passes the item's percentage as the ratio unless it is null or the only recorded type is the
   * customer-pass discount; in those cases 100 is passed.
   */
  public BigDecimal getSingleBasketItemAdditionalPriceAfterDiscountWithoutTax(BasketItem item, String promotionRuleUid) {
    BigDecimal pointRatio = this.discountResult.getPointRatio();
    BigDecimal discountRatio = BigDecimal.valueOf(100);
    // 仅有顾客次卡商品折扣时，附加价格不打折
    if (getDiscount() != null && (getDiscountTypes().size() != 1
        || !getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT))) {
      discountRatio = getDiscount();
    }
    return BasketHelper.additionalPriceExcludingTax(item, pointRatio, discountRatio, promotionRuleUid);
  }


  /**
   * Tax-inclusive twin of the method above, with the same choice of ratio, computed by
   * BasketHelper.additionalTotal.
   */
  public BigDecimal getSingleBasketItemAdditionalPriceAfterDiscountWithTax(BasketItem item, String promotionRuleUid) {
    BigDecimal pointRatio = this.discountResult.getPointRatio();
    BigDecimal discountRatio = BigDecimal.valueOf(100);
    // 仅有顾客次卡商品折扣时，附加价格不打折
    if (getDiscount() != null && (getDiscountTypes().size() != 1
        || !getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT))) {
      discountRatio = getDiscount();
    }
    return BasketHelper.additionalTotal(item, pointRatio, discountRatio, promotionRuleUid);
  }

  /**
   * Always passes a ratio of 100, so the discount percentage never changes this result.
   */
  public BigDecimal getSingleBasketItemAdditionalPriceBeforeDiscountWithTax(BasketItem item, String promotionRuleUid) {
    BigDecimal pointRatio = this.discountResult.getPointRatio();
    BigDecimal discountRatio = BigDecimal.valueOf(100);
    return BasketHelper.additionalTotal(item, pointRatio, discountRatio, promotionRuleUid);
  }

  public DiscountCalculation getDiscountResult() {
    return discountResult;
  }

  private boolean isMatchPromotionRule(RuleCredential ruleCredential, DiscountComposite item) {
    return DiscountUtils.isMatchPromotionRule(ruleCredential, item);
  }

  /**
   * Collects the composites DiscountUtils matches to the credential, then lets DiscountUtils turn
   * them into an amount for this item; an empty match list is still passed on.
   */
  public BigDecimal getSinglePromotionRulePrice(RuleCredential ruleCredential) {

    List<DiscountComposite> composites = new ArrayList<>();
    for (DiscountComposite item : this.getDiscountComposites()) {
      if (isMatchPromotionRule(ruleCredential, item)) {
        composites.add(item);
      }
    }

    return DiscountUtils.getMatchedDiscountAmount(this, composites);
  }


  /**
   * Amount from getSinglePromotionRulePrice multiplied by this quantity; 5 with quantity 3 gives
   * 15.
   */
  public BigDecimal getTotalPromotionRuleAmount(RuleCredential ruleCredential) {
    return getSinglePromotionRulePrice(ruleCredential).multiply(this.getQuantity());
  }

}
