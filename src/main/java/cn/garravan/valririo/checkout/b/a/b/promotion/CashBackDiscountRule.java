/*
 * Turns cash-back rules into per-item percentage discounts while a discount tree is being
 * evaluated. applyFilters gathers the coupon rules from the customer service and adds the
 * cash-coupon rules built by collectCashCouponRules. It passes them through the inherited
 * applyRuleFilters. For each rule it hangs two alternative snapshots under a new child node and
 * lets selectBestSnapshot choose between them. Each snapshot calls buildCarrier to collect the
 * eligible items and earlier discounts; if the threshold is met, applyCashBack turns the back
 * amount into a percentage and records it through createItemDiscount. The shared FilterContext is
 * mutated along the way: its discount collection grows, its pending basket items shrink and
 * credentials are appended to its promotion coupons.
 */
package cn.garravan.valririo.checkout.b.a.b.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountNode;
import cn.garravan.valririo.checkout.discount.DiscountTreeBuilder;
import cn.garravan.valririo.checkout.discount.filter.BasketItemMatcher;
import cn.garravan.valririo.checkout.discount.filter.FilterContext;
import cn.garravan.valririo.checkout.discount.filter.PromotionItemFilter;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.promotion2.CustomerDiscountRule;
import cn.garravan.valririo.checkout.promotion2.PromotionActivity;
import cn.garravan.valririo.checkout.promotion2.PromotionRule2;
import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.discount3.DiscountUtils;
import cn.garravan.valririo.checkout.discount3.Resettable;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemCarrier;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 返现（现金券）优惠规则
 */
public class CashBackDiscountRule extends PromotionItemFilter {

	/**
	 * Gathers the items and prior discounts the cash back may act on, or returns null when the
	 * rule cannot apply. Discounts always come from ENJOY_CASH_BACK_DISCOUNT and NONE.
	 * CUSTOMER_DISCOUNT is added only when the rule enjoys customer discounts. The half-price,
	 * gradient, redemption and gift types are added only when the credential has a positive range
	 * uid, which collectCashCouponRules sets to the activity uid. Each addition is skipped if
	 * already present, so a discount listed under two types appears once.
	 */
	private BasketItemCarrier buildCarrier(final DiscountContextHolder dch, final FilterContext context, final CustomerDiscountRule rule) {
		BasketItemCarrier carrier = new BasketItemCarrier();

		carrier.setBasketItems(context.getBasketItems());

		List<BasketItemDiscount> basketItemDiscounts = context.getDiscountResult().getDiscountsByType(DiscountType.ENJOY_CASH_BACK_DISCOUNT);
		if (rule.isEnjoyCustomerDiscount()) {
			List<BasketItemDiscount> customerDiscounts = context.getDiscountResult().getDiscountsByType(DiscountType.CUSTOMER_DISCOUNT);
			for (BasketItemDiscount basketItemDiscount : customerDiscounts) {
				if (!basketItemDiscounts.contains(basketItemDiscount)) {
					basketItemDiscounts.add(basketItemDiscount);
				}
			}
		}

		List<BasketItemDiscount> noneBasketItemDiscounts = context.getDiscountResult().getDiscountsByType(DiscountType.NONE);
		for (BasketItemDiscount basketItemDiscount : noneBasketItemDiscounts) {
			if (!basketItemDiscounts.contains(basketItemDiscount)) {
				basketItemDiscounts.add(basketItemDiscount);
			}
		}

		if (rule.getPromotionRuleCredential().getRangeUid() != null && rule.getPromotionRuleCredential().getRangeUid() > 0) {
			List<BasketItemDiscount> halfPriceDiscounts = context.getDiscountResult().getDiscountsByType(DiscountType.PROMOTION_PRODUCT_HALF_PRICE);
			for (BasketItemDiscount basketItemDiscount : halfPriceDiscounts) {
				if (!basketItemDiscounts.contains(basketItemDiscount)) {
					basketItemDiscounts.add(basketItemDiscount);
				}
			}
			List<BasketItemDiscount> gradientDiscounts = context.getDiscountResult().getDiscountsByType(DiscountType.PROMOTION_GRADIENT_DISCOUNT);
			for (BasketItemDiscount basketItemDiscount : gradientDiscounts) {
				if (!basketItemDiscounts.contains(basketItemDiscount)) {
					basketItemDiscounts.add(basketItemDiscount);
				}
			}

			List<BasketItemDiscount> redempDiscounts = context.getDiscountResult().getDiscountsByType(DiscountType.PROMOTION_PRODUCT_REDEMPTION);
			for (BasketItemDiscount basketItemDiscount : redempDiscounts) {
				if (!basketItemDiscounts.contains(basketItemDiscount)) {
					basketItemDiscounts.add(basketItemDiscount);
				}
			}

			List<BasketItemDiscount> giftDiscounts = context.getDiscountResult().getDiscountsByType(DiscountType.PROMOTION_GIFT);
			for (BasketItemDiscount basketItemDiscount : giftDiscounts) {
				if (!basketItemDiscounts.contains(basketItemDiscount)) {
					basketItemDiscounts.add(basketItemDiscount);
				}
			}
		}

		carrier.setBasketItemDiscounts(basketItemDiscounts);

		// Set before the merged items are read below, so the emptiness check runs with these
		// selection rules in place.
		carrier.setPromotionProductSelectionRuleItems(DiscountEngine.getInstance().getCustomerService()
				.findUidRules(rule.getPromotionProductSelectionRuleUid(), dch.getDiscountContext().getUserId()));

		// No eligible items, so the snapshot returns without touching the context.
		if (carrier.getMergedBasketItems().isEmpty()) {
			return null;
		}

		BigDecimal totalAmountAfterDiscountAppliedWithAdditionalPrice = BigDecimal.ZERO;
		// Chooses the base for the threshold check. It is the first-phase total after discount
		// with additional price when a first-phase result exists and no coupons are presented;
		// otherwise it is the carrier's discountable total. applyCashBack uses the same condition
		// to floor the reduced amount.
		if (dch.getDiscountContext().getFirstPhaseDiscountResult() != null && dch.getDiscountContext().getDiscountCredential().getCoupons().size() <= 0) {
			totalAmountAfterDiscountAppliedWithAdditionalPrice = context.getDiscountResult().getContext().getFirstPhaseDiscountResult()
					.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
		} else {
			totalAmountAfterDiscountAppliedWithAdditionalPrice = carrier.getDiscountableTotalAmount();
		}

		// The base must be positive and at least the required amount. For example, a requirement
		// of 100 returns the carrier for a base of 120 and null for a base of 80. Cash-coupon
		// rules have a requirement of zero, so for them any positive base passes.
		if (totalAmountAfterDiscountAppliedWithAdditionalPrice.compareTo(BigDecimal.ZERO) > 0
				&& rule.getRequireAmount().compareTo(totalAmountAfterDiscountAppliedWithAdditionalPrice) <= 0) {
			return carrier;
		} else {
			return null;
		}
	}

	/**
	 * Candidate rules are the coupon rules for the discount date, the customer uid (null when the
	 * context has no customer) and the user id, followed by the cash-coupon rules. The whole list
	 * then goes through the inherited applyRuleFilters. A null result from findCouponRules counts
	 * as no coupon rules.
	 */
	private List<CustomerDiscountRule> collectPromotionRules(final DiscountContextHolder dch, final FilterContext context) {
		Long customerUid = null;
		if (dch.getDiscountContext().getCustomer() != null) {
			customerUid = dch.getDiscountContext().getCustomer().getUid();
		}

		List<CustomerDiscountRule> rules = new ArrayList<CustomerDiscountRule>();
		List<CustomerDiscountRule> results = DiscountEngine.getInstance().getCustomerService()
				.findCouponRules(dch.getDiscountContext().getDiscountDate(), customerUid, dch.getDiscountContext().getUserId());
		if (results != null) {
			rules.addAll(results);
		}

		rules.addAll(this.collectCashCouponRules(dch, context));

		if (rules == null) {
			return rules;
		}

		return (List<CustomerDiscountRule>) applyRuleFilters(dch, context, rules);
	}

	/**
	 * After the inherited filtering, drops each rule whose product selection rule matches none of
	 * the basket's items. Rules whose selection uid is null or not positive are kept whatever the
	 * basket holds.
	 */
	@Override
	protected void filterItems(List<? extends PromotionRule2> promotionRules, final FilterContext context) {
		super.filterItems(promotionRules, context);

		List<BasketItem> basketItems = context.getDiscountResult().getBasket().getBasketItems();
		uidsOf(basketItems);
		// Walks backward so that removing index i does not shift the indices still to be visited.
		for (int i = promotionRules.size() - 1; i >= 0; i--) {
			CustomerDiscountRule customerDiscountRule = (CustomerDiscountRule) promotionRules.get(i);
			if (customerDiscountRule.getPromotionProductSelectionRuleUid() != null && customerDiscountRule.getPromotionProductSelectionRuleUid() > 0) {
				// 找到指定的商品
				List<BasketItem> scopeBasketItems = BasketItemMatcher.filterBasketItems(basketItems,
						DiscountEngine.getInstance().getCustomerService().findUidRules(
								customerDiscountRule.getPromotionProductSelectionRuleUid(),
								context.getDiscountResult().getContext().getUserId()));
				if (scopeBasketItems.size() == 0) {
					promotionRules.remove(i);
				}
			}
		}

	}

	/**
	 * Builds one CustomerDiscountRule for each enabled current activity whose uid matches the
	 * cash-coupon rule uid of at least one presented cash coupon. Returns an empty list when cash
	 * coupons are not being applied. Several coupons for one activity still give a single rule;
	 * applyCashBack later counts those coupons as repetitions.
	 */
	private List<CustomerDiscountRule> collectCashCouponRules(final DiscountContextHolder dch, final FilterContext context) {
		List<CustomerDiscountRule> promotionRules = new ArrayList<CustomerDiscountRule>();

		if (!dch.getDiscountContext().getDiscountCredential().isApplyCashCoupon()) {
			return promotionRules;
		}

		List<PromotionActivity> activitys = DiscountEngine.getInstance().getCustomerService().findCurrentCategories(
				dch.getDiscountContext().getDiscountDate(), dch.getDiscountContext().getUserId());
		for (PromotionActivity activity : activitys) {
			if (activity.getEnable() == 0) {
				continue;
			}

			boolean exist = false;
			for (CashCoupon cashCoupon : dch.getDiscountContext().getDiscountCredential().getCashCoupons()) {
				if (activity.getUid() == cashCoupon.getCashCouponRuleUid()) {
					exist = true;
					break;
				}
			}

			if (exist) {
				CustomerDiscountRule customerDiscountRule = new CustomerDiscountRule();

				// The validity window is widened to the earlier start and the later end, and a
				// null on one side takes the other. For example, validFrom on day 10 with
				// startDatetime on day 5 gives day 5.
				customerDiscountRule.setStartDateTime(activity.getValidFrom());
				if (customerDiscountRule.getStartDateTime() == null
						|| (activity.getStartDatetime() != null && activity.getStartDatetime().before(customerDiscountRule.getStartDateTime()))) {
					customerDiscountRule.setStartDateTime(activity.getStartDatetime());
				}

				customerDiscountRule.setEndDateTime(activity.getValidTo());
				if (customerDiscountRule.getEndDateTime() == null
						|| (activity.getEndDatetime() != null && activity.getEndDatetime().after(customerDiscountRule.getEndDateTime()))) {
					customerDiscountRule.setEndDateTime(activity.getEndDatetime());
				}

				// A missing stackable quantity is stored as Integer.MAX_VALUE. That value is
				// positive, so applyCashBack counts the matching cash coupons for it.
				customerDiscountRule.setStackableQuantity(activity.getStackableQuantity());
				if (activity.getStackableQuantity() == null) {
					customerDiscountRule.setStackableQuantity(Integer.MAX_VALUE);
				}

				customerDiscountRule.setPromotionProductSelectionRuleUid(activity.getPromotionProductSelectionRuleUid());
				// The range uid ties the rule to its activity; buildCarrier, applyCashBack and
				// findCashCouponCode all key on it.
				customerDiscountRule.getPromotionRuleCredential().setRangeUid(activity.getUid());
				// Cash-coupon rules always admit customer discounts and have no minimum spend.
				customerDiscountRule.setEnjoyCustomerDiscount(true);
				customerDiscountRule.setRequireAmount(BigDecimal.ZERO);
				customerDiscountRule.setBackAmount(activity.getCashAmount());

				promotionRules.add(customerDiscountRule);
			}
		}

		return promotionRules;
	}

	@Override
	public void applyFilters(DiscountTreeBuilder tree) {
		// The holder is taken from the refreshed context's promotion filter, the same source
		// applyCashBack reads it from. Both are captured as finals for the callbacks.
		final DiscountContextHolder dch = tree.refreshContext().getPromotionFilter();
		final FilterContext context = tree.refreshContext();
		final DiscountNode node = tree.advanceCurrentNode();

		final List<CustomerDiscountRule> promotionRules = this.collectPromotionRules(dch, context);
		for (final CustomerDiscountRule rule : promotionRules) {
			DiscountNode child = tree.createChildNode(node);

			// First alternative: cash back on top of whatever discounts are already recorded.
			tree.attachSnapshot(child, new Resettable() {

				@Override
				public void reset() {
					BasketItemCarrier carrier = buildCarrier(dch, context, rule);
					if (carrier == null) {
						return;
					}

					applyCashBack(context, rule, carrier);
				}
			});

			// Second alternative: strips every CUSTOMER_DISCOUNT composite from all recorded item
			// discounts before building the carrier. The tree can then compare cash back with and
			// without customer discounts.
			tree.attachSnapshot(child, new Resettable() {

				@Override
				public void reset() {
					List<BasketItemDiscount> basketItemDiscounts = context.getDiscountResult().getDiscountCollection().getBasketItemDiscounts();
					for (BasketItemDiscount bid : basketItemDiscounts) {
						DiscountUtils.removeDiscountComposite(bid, DiscountType.CUSTOMER_DISCOUNT);
					}

					BasketItemCarrier carrier = buildCarrier(dch, context, rule);
					if (carrier == null) {
						return;
					}

					applyCashBack(context, rule, carrier);
				}
			});

			tree.selectBestSnapshot(node);
		}

		// 应用规则结束，后处理
		context.getDiscountResult().clearGroups();
	}

	/**
	 * Works out how many times the back amount may be taken. On each pass it lowers the running
	 * total by that amount and turns the new total into a percentage of the previous one. It
	 * applies that percentage to every merged item and appends a labelled credential copy to the
	 * promotion coupons.
	 */
	private void applyCashBack(final FilterContext context, final CustomerDiscountRule rule, final BasketItemCarrier carrier) {
		final DiscountContextHolder dch = context.getPromotionFilter();
		BigDecimal discountableTotalAmount = carrier.getDiscountableTotalAmount();

		// With usage limit 1 and a positive stackable quantity, the count is the number of
		// presented coupons carrying the rule's coupon uid, capped at that quantity; for example,
		// 3 matching coupons with quantity 2 gives 2. Otherwise a positive stackable quantity is
		// used as is, and every other case gives 1.
		int repeatCount = 1;

		if (rule.getUsageLimit() == 1) {
			if (rule.getStackableQuantity() == null || rule.getStackableQuantity().intValue() <= 0) {
				repeatCount = 1;
			} else {
				repeatCount = 0;
				for (Coupon coupon : dch.getDiscountContext().getDiscountCredential().getCoupons()) {
					if (rule.getPromotionCouponUid().equals(coupon.getPromotionCouponUid())) {
						repeatCount++;
					}
				}

				// 生效次数受限制
				if (rule.getStackableQuantity().compareTo(repeatCount) <= 0) {
					repeatCount = rule.getStackableQuantity();
				}
			}
		} else {
			if (rule.getStackableQuantity() != null && rule.getStackableQuantity().intValue() > 0) {
				repeatCount = rule.getStackableQuantity();
			} else {
				if (rule.getUsageLimit() == 1 && rule.getPromotionCouponUid() != null && rule.getPromotionCouponUid() > 0) {
					repeatCount = 0;
					for (Coupon coupon : dch.getDiscountContext().getDiscountCredential().getCoupons()) {
						if (rule.getPromotionCouponUid().equals(coupon.getPromotionCouponUid())) {
							repeatCount++;
						}
					}
				} else {
					repeatCount = 1;
				}
			}
		}

		// 可生效次数为对应现金券的张数
		if (rule.getStackableQuantity() != null && rule.getStackableQuantity().intValue() > 0) {
			// For a cash-coupon rule, the earlier count is replaced by the number of presented
			// cash coupons for its activity, again capped. Two matching cash coupons with
			// Integer.MAX_VALUE give 2; none give 0, and the loop below then does nothing.
			if (rule.getPromotionRuleCredential().getRangeUid() != null && rule.getPromotionRuleCredential().getRangeUid() > 0) {
				repeatCount = 0;
				for (CashCoupon cashCoupon : dch.getDiscountContext().getDiscountCredential().getCashCoupons()) {
					if (rule.getPromotionRuleCredential().getRangeUid().equals(cashCoupon.getCashCouponRuleUid())) {
						repeatCount++;
					}
				}

				// 生效次数受限制
				if (rule.getStackableQuantity().compareTo(repeatCount) <= 0) {
					repeatCount = rule.getStackableQuantity();
				}
			}
		}

		// For example, a total of 250 with a requirement of 100 gives 2.5, which intValue
		// truncates to 2; a total below the requirement gives 0 repetitions.
		if (rule.getRequireAmount().compareTo(BigDecimal.ZERO) > 0) {
			// 可生效次数 = min(可生效次数，金额/单次使用要求金额)
			repeatCount = Math.min(repeatCount, discountableTotalAmount.divide(rule.getRequireAmount(), 10, BigDecimal.ROUND_HALF_EVEN)
					.intValue());
		}

		for (int i = 0; i < repeatCount; i++) {
			// Each pass lowers the running total by the back amount. The floor is the first-phase
			// total under the same condition buildCarrier uses, and zero otherwise.
			BigDecimal newDiscountableTotalAmount = discountableTotalAmount.subtract(rule.getBackAmount());
			// 返现后的金额不能低于首次优惠后的折后金额
			if (dch.getDiscountContext().getFirstPhaseDiscountResult() != null && dch.getDiscountContext().getDiscountCredential().getCoupons().size() <= 0) {
				if (newDiscountableTotalAmount.compareTo(context.getDiscountResult().getContext().getFirstPhaseDiscountResult()
						.getTotalAmountAfterDiscountAppliedWithAdditionalPrice()) < 0) {
					newDiscountableTotalAmount = context.getDiscountResult().getContext().getFirstPhaseDiscountResult()
							.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
				}
			} else {
				if (newDiscountableTotalAmount.compareTo(BigDecimal.ZERO) < 0) {
					newDiscountableTotalAmount = BigDecimal.ZERO;
				}
			}

			List<BasketItem> alreadyDiscount = carrier.getMergedBasketItems();
			// Each repetition clones the credential and labels it with the cash-coupon code, so
			// each repetition is recorded as its own promotion coupon below.
			String label = findCashCouponCode(rule.getPromotionRuleCredential().getRangeUid(), context);

			RuleCredential promotionRuleCredential = null;
			try {
				promotionRuleCredential = (RuleCredential) rule.getPromotionRuleCredential().clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			promotionRuleCredential.setLabel(label);

			// Gives the new total as a percentage of the current one, to 10 decimal places. For
			// example, a total of 200 with a back amount of 50 gives 150 / 200 × 100 = 75.
			BigDecimal discount = newDiscountableTotalAmount.divide(discountableTotalAmount, 10, BigDecimal.ROUND_HALF_EVEN).multiply(
					BigDecimal.valueOf(100L));

			// discount 计算可能会多加计同一条记录 每条记录一定只处理一次
			List<BasketItem> discountedItems = new ArrayList<BasketItem>();

			// An item already covered by a discount handled on this pass is skipped, because
			// createItemDiscount acts on the whole discount record.
			for (BasketItem item : alreadyDiscount) {

				if (discountedItems.contains(item)) {
					continue;
				}

				// Checked before createItemDiscount runs. Only a newly built discount joins the
				// carrier and takes its item out of the context's pending basket items.
				boolean created = carrier.getBasketItemDiscount(item) == null;

				BasketItemDiscount basketItemDiscount = this.createItemDiscount(context, carrier, item, discount, promotionRuleCredential);

				if (created) {
					BasketHelper.removeItem(context.getBasketItems(), item);
					carrier.getBasketItemDiscounts().add(basketItemDiscount);
				}

				discountedItems.addAll(basketItemDiscount.getBasketItems());
			}

			context.getDiscountResult().getPromotionCoupons().add(promotionRuleCredential);

			// Stops once the total reaches zero. Otherwise the next pass works from the reduced
			// total, so the percentages compound: 200 with a back amount of 50, taken twice, gives
			// 75, then 100 / 150, about 66.67.
			if (newDiscountableTotalAmount.compareTo(BigDecimal.ZERO) <= 0) {
				break;
			} else {
				discountableTotalAmount = newDiscountableTotalAmount;
			}
		}

		// When the credential carries a non-null, non-zero promotion rule uid, every merged item
		// is also removed from the pending basket items. Otherwise only items whose discounts were
		// newly created above have been removed.
		boolean addONLYItem = (rule.getPromotionRuleCredential().getPromotionRuleUid() == null || 0L == rule.getPromotionRuleCredential().getPromotionRuleUid());
		if (!addONLYItem) {
			// 将参与返现的商品从待处理的购物篮商品中移除
			for (Long itemUid : BasketHelper.productUids(carrier.getMergedBasketItems())) {
				BasketItem item = BasketHelper.findItem(context.getBasketItems(), itemUid);
				if (item != null) {
					BasketHelper.removeItem(context.getBasketItems(), item);
				}
			}
		}

	}

	/**
	 * Returns the carrier's existing discount for the item after DiscountUtils applies the
	 * percentage to it. If there is none, builds a new discount for the full item quantity,
	 * records the per-unit cash-back amount and registers it in the discount collection. For
	 * example, 3 units totalling 300 at 75 percent come to 225, so 75 / 3 = 25 per unit.
	 */
	private BasketItemDiscount createItemDiscount(FilterContext context, BasketItemCarrier basketItemCarrier, BasketItem item, BigDecimal discount,
			RuleCredential promotionRuleCredential) {
		BasketItemDiscount cid = basketItemCarrier.getBasketItemDiscount(item);
		if (cid == null) {
			BasketItemDiscount basketItemDiscount = new BasketItemDiscount(context.getDiscountResult(), item.getProductUid());
			BigDecimal quantity = item.getQuantity();
			basketItemDiscount.setQuantity(quantity);
			basketItemDiscount.setBasketItemSellPrice(item.getSellPrice());

			BasketItem basketItem = BasketHelper.copyItem(item);
			basketItem.setQuantity(quantity);
			basketItemDiscount.getBasketItems().add(basketItem);

			basketItemDiscount.groupBy(promotionRuleCredential.getPromotionRuleUid());
			// Set to 100 first only so the undiscounted total without tax can be read before the
			// real percentage is applied.
			basketItemDiscount.setDiscount(BigDecimal.valueOf(100L));
			BigDecimal oldPriceExceptTax = basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax();

			basketItemDiscount.setDiscount(discount);
			BigDecimal promotionDiscountAmount = oldPriceExceptTax.subtract(basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax())
					.divide(basketItemDiscount.getQuantity());

			basketItemDiscount.addDiscountComposite(DiscountType.PROMOTION_CASH_BACK, discount, promotionDiscountAmount, promotionRuleCredential);

			// 将打折记录加入购物篮项的打折记录中去
			context.getDiscountResult().getDiscountCollection().add(basketItemDiscount);

			return basketItemDiscount;
		} else {
			DiscountUtils.applyDiscount(cid, discount, DiscountType.PROMOTION_CASH_BACK, promotionRuleCredential);
			return cid;
		}
	}

}
