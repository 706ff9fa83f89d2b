/*
 * Base class for choosing which promotion rules may take part in a discount calculation.
 * applyRuleFilters copies the candidate list, removes rules through a fixed chain of checks, and
 * sorts the survivors with RuleUidComparator. The checks cover manual expectations, skipped rules,
 * coupons, dates and cron schedules, customer categories, shopping cards and pass products.
 * Several steps also change the rule objects themselves: they adjust end dates, clear coupon uids
 * and assign pass product uids. onPrepare is an empty hook that subclasses override, and
 * applyFilters invokes it with the tree's refreshed context.
 */
package cn.garravan.valririo.checkout.discount.filter;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.DiscountTreeBuilder;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.promotion2.CouponTemplate;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.promotion2.PromotionRule2;
import cn.garravan.valririo.checkout.promotion2.PromotionRuleCredential;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItemReason;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PromotionItemFilter {

    public void applyFilters(DiscountTreeBuilder tree) {
        this.onPrepare(tree.refreshContext().getPromotionFilter(), tree.refreshContext());
    }

    public List<Long> getBasketUids(FilterContext context) {
        return this.uidsOf(context.getBasketItems());
    }

    public List<Long> uidsOf(List<BasketItem> items) {
        return BasketHelper.productUids(items);
    }

    /**
     * Sorts in place. The comparator loads combo rules for the user once, when it is constructed
     * here.
     */
    protected void sortByPriority(DiscountContextHolder runtime, FilterContext context, List<? extends PromotionRule2> items) {
        Collections.sort(items, new RuleUidComparator(runtime, items));
    }

    /**
     * A null or empty list comes back as the same object. Otherwise the caller's list is left
     * untouched structurally, but rule objects in it may still be mutated by the steps in
     * filterItems.
     */
    protected List<? extends PromotionRule2> applyRuleFilters(DiscountContextHolder runtime, FilterContext context, List<? extends PromotionRule2> items) {
        if (items == null || items.isEmpty()) {
            return items;
        }

        ArrayList<? extends PromotionRule2> filtered = new ArrayList<>(items);
        this.filterItems(filtered, context);
        this.sortByPriority(runtime, context, filtered);
        return filtered;
    }

    /**
     * The order matters. keepManualExpected narrows the list before anything else.
     * assignPassProducts, called inside removeUnpassedProducts, must set pass product uids before
     * they are checked.
     */
    protected void filterItems(List<? extends PromotionRule2> items, FilterContext context) {
        this.keepManualExpected(items, context);
        this.removeSkippedRules(items, context);
        this.removeDisabledCoupons(items, context);
        this.removeOutOfDate(items, context);
        this.removeUnqualified(items, context);
        this.removeUnmatchedCards(items, context);
        this.removeUnpassedProducts(items, context);
    }

    private void removeSkippedRules(List<? extends PromotionRule2> items, FilterContext context) {
        // An empty skip list means nothing is removed, so the loop is not needed.
        if (context.getDiscountResult().getContext().getSkipMatchingPromotionRuleUids().isEmpty()) {
            return;
        }

        for (int i = items.size() - 1; i >= 0; --i) {
            PromotionRule2 item = items.get(i);
            if (context.getDiscountResult().getContext().getSkipMatchingPromotionRuleUids().contains(item.getPromotionRuleCredential().getPromotionRuleUid())) {
                items.remove(i);
            }
        }
    }

    protected void removeUnqualified(List<? extends PromotionRule2> items, FilterContext context) {
        for (int i = items.size() - 1; i >= 0; --i) {
            if (this.isCustomerEligible(items.get(i), context)) {
                continue;
            }
            items.remove(i);
        }
    }

    protected void removeOutOfDate(List<? extends PromotionRule2> items, FilterContext context) {
        Map<String, Boolean> expression = new HashMap<>();

        for (int i = items.size() - 1; i >= 0; --i) {
            PromotionRule2 item = items.get(i);

            // The memo key joins the discount date, cron expression and excluded date time. Rules
            // sharing a schedule are therefore evaluated by TimeRuleMatcher once per call.
            String expressionKey = (context.getDiscountResult().getContext().getDiscountDate() + "_" + item.getCronExpression()) + "_" + item.getExcludeDateTime();
            boolean inEffect;
            if (expression.containsKey(expressionKey)) {
                inEffect = expression.get(expressionKey);
            } else {
                inEffect = TimeRuleMatcher.matchesTimeRule(context.getDiscountResult().getContext().getDiscountDate(),
                        item.getCronExpression(),
                        item.getExcludeDateTime());
                expression.put(expressionKey, inEffect);
            }

            if (!inEffect) {
                items.remove(i);
            }
        }

        // Coupon-bound rules end at the earliest expiry of the customer's coupons for that template
        for (long couponTemplateUid : context.getDiscountResult().getContext().getDiscountCredential().getCouponUids()) {
            Date nearestExpiry = null;

            for (Coupon coupon : context.getDiscountResult().getContext().getDiscountCredential().getCoupons()) {
                if (coupon.getPromotionCouponUid() != couponTemplateUid) {
                    continue;
                }

                // A coupon with a null expiry seen first leaves nearestExpiry null, so the next
                // dated coupon still replaces it.
                if (nearestExpiry == null) {
                    nearestExpiry = coupon.getExpiredDate();
                    continue;
                }

                if (coupon.getExpiredDate() != null && coupon.getExpiredDate().compareTo(nearestExpiry) < 0) {
                    nearestExpiry = coupon.getExpiredDate();
                }
            }

            // If no coupon has an expiry, the end date of the last rule in the list bound to the
            // template is used. It is then copied to every other rule bound to that template.
            if (nearestExpiry == null) {
                for (int i = items.size() - 1; i >= 0; --i) {
                    PromotionRule2 item = items.get(i);
                    if (item.getPromotionCouponUid() != null && item.getPromotionCouponUid() == couponTemplateUid) {
                        nearestExpiry = item.getEndDateTime();
                        break;
                    }
                }
            }

            if (nearestExpiry == null) {
                continue;
            }

            for (int i = items.size() - 1; i >= 0; --i) {
                PromotionRule2 item = items.get(i);
                if (item.getPromotionCouponUid() != null && item.getPromotionCouponUid() == couponTemplateUid) {
                    item.setEndDateTime(nearestExpiry);
                }
            }
        }

        // Results are cached per distinct date, so many rules sharing a start or end date cost one
        // comparison each.
        Map<Date, Boolean> endDateCache = new HashMap<>();
        Map<Date, Boolean> startDateCache = new HashMap<>();

        for (int i = items.size() - 1; i >= 0; --i) {
            PromotionRule2 item = items.get(i);
            Date validTo = item.getEndDateTime();
            if (validTo != null) {
                if (!endDateCache.containsKey(item.getEndDateTime())) {
                    // The end date is exclusive. A discount date equal to the end date removes the
                    // rule.
                    boolean endDateMissed = context.getDiscountResult().getContext().getDiscountDate().compareTo(item.getEndDateTime()) >= 0;
                    endDateCache.put(item.getEndDateTime(), endDateMissed);
                }

                if (endDateCache.get(item.getEndDateTime())) {
                    items.remove(i);
                    continue;
                }
            }

            if (item.getStartDateTime() != null) {
                if (!startDateCache.containsKey(item.getStartDateTime())) {
                    // The start date is also exclusive. A rule starting at 10:00 is removed when
                    // the discount date is exactly 10:00, because compareTo returns 0.
                    boolean startDateMissed = context.getDiscountResult().getContext().getDiscountDate().compareTo(item.getStartDateTime()) <= 0;
                    startDateCache.put(item.getStartDateTime(), startDateMissed);
                }

                if (startDateCache.get(item.getStartDateTime())) {
                    items.remove(i);
                }
            }
        }
    }

    protected boolean isCustomerEligible(PromotionRule2 item, FilterContext context) {
        // A rule whose sort index is null or 0 skips the customer category check and is always
        // eligible.
        if (item.getSortIndex() == null || item.getSortIndex().equals(0)) {
            return true;
        }

        List<PromotionRuleCredential> customerCategories;
        Map<Long, List<PromotionRuleCredential>> customerCategoryMap;

        long uid = item.getPromotionRuleUid();
        // The grouping by rule uid is cached in the result's property bag
        if (!context.getDiscountResult().getPropertyBag().hasProperty("PromotionRuleCustomerCategories")) {
            customerCategoryMap = new HashMap<>();
            for (PromotionRuleCredential customerCategory : context.getDiscountResult().getContext().getPromotionRuleCustomerCategories()) {
                if (!customerCategoryMap.containsKey(customerCategory.getPromotionRuleUid())) {
                    customerCategories = new ArrayList<>();
                    customerCategoryMap.put(customerCategory.getPromotionRuleUid(), customerCategories);
                }

                customerCategories = customerCategoryMap.get(customerCategory.getPromotionRuleUid());
                customerCategories.add(customerCategory);
            }

            context.getDiscountResult().getPropertyBag().putProperty("PromotionRuleCustomerCategories", customerCategoryMap);
        } else {
            customerCategoryMap = (Map<Long, List<PromotionRuleCredential>>) context.getDiscountResult().getPropertyBag().getProperty("PromotionRuleCustomerCategories");
        }

        // A rule with no customer category credentials is open to everyone.
        if (!customerCategoryMap.containsKey(uid)) {
            return true;
        }

        customerCategories = customerCategoryMap.get(uid);
        if (customerCategoryMap.size() == 0) {
            return true;
        }

        Long customerCategoryUid = null;
        // A missing customer, or one whose uid is 0 or less, counts as having no category. Such a
        // customer is then refused any category-restricted rule.
        if (context.getDiscountResult().getContext().getCustomer() != null && context.getDiscountResult().getContext().getCustomer().getUid() > 0L) {
            customerCategoryUid = context.getDiscountResult().getContext().getCustomer().getCustomerCategoryUid();
        }

        if (customerCategoryUid == null) {
            return false;
        }

        // Eligible if the customer's category equals any category listed for this rule.
        for (PromotionRuleCredential customerCategory : customerCategories) {
            if (customerCategoryUid.equals(customerCategory.getCustomerCategoryUid())) {
                return true;
            }
        }

        return false;
    }

    private void keepManualExpected(List<? extends PromotionRule2> items, FilterContext context) {
        // This step only applies when the context asks for manually expected rules alone.
        if (!context.getDiscountResult().getContext().isOnlyIncludeManualExpectedPromotionRule()) {
            return;
        }

        List<ExpectedMatchingRuleItemReason> reasons = new ArrayList<>();
        reasons.add(ExpectedMatchingRuleItemReason.COUPON);
        reasons.add(ExpectedMatchingRuleItemReason.FORCE);

        // Only expectations with reason COUPON or FORCE count. If there are none, the list is left
        // as is rather than emptied.
        List<Long> matchingRuleUids = context.getDiscountResult().getContext().getExpectedPromotionRule().getExpectedMatchingRuleUids(reasons);
        if (matchingRuleUids.size() == 0) {
            return;
        }

        List<Long> couponUids = context.getDiscountResult().getContext().getDiscountCredential().getCouponUids();
        for (int i = items.size() - 1; i >= 0; --i) {
            PromotionRule2 item = items.get(i);

            // A rule is kept if its rule uid is expected, or if its coupon uid is among the
            // customer's selected coupons. It is removed only when neither holds.
            if ((item.getPromotionRuleCredential().getPromotionRuleUid() == null || !matchingRuleUids.contains(item.getPromotionRuleCredential().getPromotionRuleUid()))
                    && (item.getPromotionRuleCredential().getPromotionCouponUid() == null || !couponUids.contains(item.getPromotionRuleCredential().getPromotionCouponUid()))) {
                items.remove(i);
            }
        }
    }

    protected void removeUnmatchedCards(List<? extends PromotionRule2> items, FilterContext context) {
        List<Long> cardUids = context.getDiscountResult().getContext().getDiscountCredential().getShoppingCardRuleUids();
        boolean isApplyCard = context.getDiscountResult().getContext().getDiscountCredential().isApplyShoppingCard();
        for (int i = items.size() - 1; i >= 0; --i) {
            PromotionRule2 item = items.get(i);
            Long cardUid = item.getPromotionRuleCredential().getShoppingCardRuleUid();
            // Rules without a card rule, meaning null or 0, always pass. A card-bound rule needs
            // card use switched on and its card rule selected.
            if (cardUid != null && cardUid != 0 && (!isApplyCard || !cardUids.contains(cardUid))) {
                items.remove(i);
            }
        }
    }

    protected void assignPassProducts(List<? extends PromotionRule2> items, FilterContext context) {
        // A null result from the customer service is treated as no pass products.
        List<CustomerPassProduct> passProducts = DiscountEngine.getInstance().getCustomerService().listAllRules(context.getDiscountResult().getContext().getUserId());
        if (passProducts == null) {
            passProducts = new ArrayList<>();
        }

        Map<Long, Long> uidMapping = new HashMap<>();
        for (CustomerPassProduct passProduct : passProducts) {
            // Pass products with a null or non-positive rule uid are ignored. For duplicate rule
            // uids, the first pass product listed wins.
            if (passProduct.getPromotionRuleUid() != null && passProduct.getPromotionRuleUid() > 0L) {
                if (!uidMapping.containsKey(passProduct.getPromotionRuleUid())) {
                    uidMapping.put(passProduct.getPromotionRuleUid(), passProduct.getUid());
                }
            }
        }

        if (uidMapping.size() == 0) {
            return;
        }

        // This only attaches pass product uids to credentials; nothing is removed here.
        for (int i = items.size() - 1; i >= 0; --i) {
            PromotionRule2 item = items.get(i);
            if (item.getPromotionRuleCredential().getPromotionRuleUid() != null) {
                if (uidMapping.containsKey(item.getPromotionRuleCredential().getPromotionRuleUid())) {
                    item.getPromotionRuleCredential().setPassProductUid(uidMapping.get(item.getPromotionRuleCredential().getPromotionRuleUid()));
                }
            }
        }
    }

    protected void removeUnpassedProducts(List<? extends PromotionRule2> items, FilterContext context) {
        assignPassProducts(items, context);

        List<CustomerPassProduct> passProducts = DiscountEngine.getInstance().getExpectedPointRules(context.getDiscountResult().getContext());

        for (int i = items.size() - 1; i >= 0; --i) {
            PromotionRule2 item = items.get(i);

            // Only rules with usage limit 3 and an assigned positive pass product uid are checked.
            // All others are kept.
            if (item.getUsageLimit() != 3) {
                continue;
            }

            if (item.getPromotionRuleCredential().getPassProductUid() == null || item.getPromotionRuleCredential().getPassProductUid() <= 0L) {
                continue;
            }

            boolean found = false;
            // The pass product must appear in the engine's expected point rules for this context,
            // or the rule is dropped.
            for (CustomerPassProduct passProduct : passProducts) {
                if (item.getPromotionRuleCredential().getPassProductUid().longValue() == passProduct.getUid()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                items.remove(i);
            }
        }
    }

    /**
     * Returns the code of the first cash coupon for this rule whose code the calculation has not
     * already used. Returns null if the rule uid is null or no unused code exists.
     */
    protected String findCashCouponCode(Long ruleUid, FilterContext context) {
        if (ruleUid == null) {
            return null;
        }

        List<String> existRuleUids = context.getDiscountResult().getPromotionCouponCodes();
        for (CashCoupon cashCoupon : context.getDiscountResult().getContext().getDiscountCredential().getCashCoupons()) {
            if (ruleUid.longValue() == cashCoupon.getCashCouponRuleUid() && !existRuleUids.contains(cashCoupon.getCode())) {
                return cashCoupon.getCode();
            }
        }

        return null;
    }

    /**
     * Returns the uid of the first shopping card whose card rule matches, or null when the rule
     * uid is null or nothing matches.
     */
    protected Long findShoppingCardUid(Long ruleUid, FilterContext context, List<Long> extraRuleUids) {
        if (ruleUid == null) {
            return null;
        }

        for (ShoppingCard shoppingCard : context.getDiscountResult().getContext().getDiscountCredential().getShoppingCards()) {
            if (ruleUid.longValue() == shoppingCard.getShoppingCardRuleUid()) {
                return shoppingCard.getUid();
            }
        }

        return null;
    }

    private void removeDisabledCoupons(List<? extends PromotionRule2> items, FilterContext context) {
        List<Long> couponUids = context.getDiscountResult().getContext().getDiscountCredential().getCouponUids();

        Long customerUid = null;
        if (context.getDiscountResult().getContext().getCustomer() != null) {
            customerUid = context.getDiscountResult().getContext().getCustomer().getUid();
        }

        // Coupon templates are looked up for the discount date, the customer uid (null when there
        // is no customer) and the user id.
        List<CouponTemplate> existedCouponTemplates = DiscountEngine.getInstance().getCustomerService().findPrintRules(context.getDiscountResult().getContext().getDiscountDate(), customerUid, context.getDiscountResult().getContext().getUserId());

        for (int i = items.size() - 1; i >= 0; --i) {
            PromotionRule2 item = items.get(i);

            // Rules not bound to a positive coupon uid are untouched.
            if (item.getPromotionRuleCredential().getPromotionCouponUid() == null || item.getPromotionRuleCredential().getPromotionCouponUid() <= 0L) {
                continue;
            }

            // A disabled coupon template detaches the coupon from the rule; otherwise the coupon must be selected
            boolean requiresSelectedCoupon = false;
            // If the lookup returns null, coupon-bound rules are kept without checking selection.
            if (existedCouponTemplates != null) {
                requiresSelectedCoupon = true;
                for (CouponTemplate couponTemplate : existedCouponTemplates) {
                    if (couponTemplate.getUid() != item.getPromotionRuleCredential().getPromotionCouponUid().longValue()) {
                        continue;
                    }

                    // A disabled template clears the rule's coupon uid and keeps the rule as a
                    // plain rule. An enabled template, or one not found in the list, leaves
                    // requiresSelectedCoupon true.
                    if (couponTemplate.getEnable() == 0) {
                        item.getPromotionRuleCredential().setPromotionCouponUid(null);
                        requiresSelectedCoupon = false;
                    }

                    break;
                }
            }

            // For example, with template 8 enabled and the customer's selected coupon uids [5], a
            // rule bound to coupon 8 is removed.
            if (requiresSelectedCoupon && !couponUids.contains(item.getPromotionRuleCredential().getPromotionCouponUid())) {
                items.remove(i);
            }
        }
    }

    /**
     * Hook run by applyFilters. It does nothing here and is meant for subclasses to override.
     */
    public void onPrepare(DiscountContextHolder promotionFilter, FilterContext context) {

    }
}
