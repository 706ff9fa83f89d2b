/*
 * Orders promotion rules by a single long priority, where a lower value sorts first. The value is
 * built from consecutive bands: expected matching rules, the user's combo rules, selected shopping
 * card rules, and selected cash coupon rules. Any other rule falls after all bands, ordered by its
 * position in the list given to the constructor. The combo rule uids are loaded once at
 * construction, while the other three lists are read from the context on every comparison.
 */
package cn.garravan.valririo.checkout.discount.filter;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount.rule.context.DiscountContextHolder;
import cn.garravan.valririo.checkout.promotion2.PromotionRule2;
import cn.garravan.valririo.checkout.promotion2.RuleCredential;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RuleUidComparator implements Comparator {
    protected DiscountContextHolder promotionFilter;
    protected List<Long> ruleUids = new ArrayList<>();

    protected List<? extends PromotionRule2> items;

    @Override
    public int compare(Object o, Object t1) {
        // Raw Comparator: both arguments must be PromotionRule2, or the cast fails.
        return this.compareItems((PromotionRule2) o, (PromotionRule2) t1);
    }

    public RuleUidComparator(DiscountContextHolder promotionFilter, List<? extends PromotionRule2> items) {
        this.promotionFilter = promotionFilter;
        this.items = items;

        List<RuleCredential> ruleCredentials = DiscountEngine.getInstance().getCustomerService().findComboRules(promotionFilter.getDiscountContext().getUserId());
        if (ruleCredentials != null) {
            for (RuleCredential ruleCredential : ruleCredentials) {
                // Duplicate combo rule uids are dropped while keeping the first occurrence, so
                // indexOf gives a stable rank.
                if (!this.ruleUids.contains(ruleCredential.getPromotionRuleUid())) {
                    this.ruleUids.add(ruleCredential.getPromotionRuleUid());
                }
            }
        }
    }

    public int compareItems(PromotionRule2 o1, PromotionRule2 o2) {
        List<Long> ruleUids = this.promotionFilter.getDiscountContext().getExpectedPromotionRule().getExpectedMatchingRuleUids();

        long uid1 = this.priorityOf(ruleUids, o1, this.items.indexOf(o1));

        long uid2 = this.priorityOf(ruleUids, o2, this.items.indexOf(o2));

        // Ties mean equal priority. Two rules are only tied when they share a rule uid in the same
        // band.
        return Long.valueOf(uid1).compareTo(uid2);
    }

    // Expected rules, customer rules, shopping card rules and cash coupon rules come first; the rest keep their list order
    protected long priorityOf(List<Long> ruleUids, PromotionRule2 item, int idx) {
        Long ruleUid1 = item.getPromotionRuleCredential().getPromotionRuleUid();
        if (ruleUid1 != null && ruleUids.contains(ruleUid1)) {
            return (long) ruleUids.indexOf(ruleUid1);
        }

        // Each band starts where the previous one ends. For example, with expected [7, 9], combo
        // [4], no cards and cash [12]: rule 9 ranks 1, rule 4 ranks 2, and a rule with range uid
        // 12 ranks 3.
        int idx2 = ruleUids.size();

        if (ruleUid1 != null && this.ruleUids.contains(ruleUid1)) {
            return ((long) idx2) + (long) this.ruleUids.indexOf(ruleUid1);
        }

        idx2 += this.ruleUids.size();

        List<Long> shoppingCardRuleUids = this.promotionFilter.getDiscountContext().getDiscountCredential().getShoppingCardRuleUids();

        Long ruleUid2 = item.getPromotionRuleCredential().getShoppingCardRuleUid();
        if (ruleUid2 != null && shoppingCardRuleUids.contains(ruleUid2)) {
            return ((long) idx2) + (long) shoppingCardRuleUids.indexOf(ruleUid2);
        }

        idx2 += shoppingCardRuleUids.size();

        List<Long> cashRuleUids = this.promotionFilter.getDiscountContext().getDiscountCredential().getCashCouponRuleUids();
        // Cash coupon rules are matched through the credential's range uid, not its rule uid.
        Long ruleUidForCash = item.getPromotionRuleCredential().getRangeUid();
        if (ruleUidForCash != null && cashRuleUids.contains(ruleUidForCash)) {
            return ((long) idx2) + (long) cashRuleUids.indexOf(ruleUidForCash);
        }

        idx2 += cashRuleUids.size();

        // Continuing the example, an unmatched rule at list position 5 ranks 2 + 1 + 0 + 1 + 1 + 5
        // = 10.
        idx2 += 1;

        return ((long) idx2) + (long) idx;
    }
}
