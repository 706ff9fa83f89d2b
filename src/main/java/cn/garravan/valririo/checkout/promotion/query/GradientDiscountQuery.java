/*
 * Loads tiered (gradient) discount rules with two queries. Each PromotionGradientDiscount row,
 * joined with its enabled rule, becomes one TieredRule. loadGradientItems then fetches the tier
 * steps for all those rules in a single query and attaches each step to its rule by the gradient
 * discount uid. Steps are appended in the order the database returns them, since nothing here
 * sorts them.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.TierStep;
import cn.garravan.valririo.checkout.promotion2.TieredRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阶梯折扣查询
 */
public class GradientDiscountQuery extends BaseQuery {
    /**
     *
     * @param now 当前的时间
     * @param customerUid 可以享受优惠的会员身份
     * @return 阶梯折扣规则
     */
    public List<TieredRule> queryGradientRules(Date now, Long customerUid) {
        List<TieredRule> tieredRules = new ArrayList<TieredRule>();
        // pgd.* supplies uid, promotionRuleUid, discountType and preferentialType. The rule table
        // contributes no uid column, so the later lookup of "uid" finds the gradient discount's
        // own uid. A rule with a non-zero forCustomer needs a positive customer uid to pass.
        String sql = "select pgd.*, pr.cronExpression,pr.excludeDateTime," +
                "pr.enjoyCustomerDiscount, pr.maxDiscountableQuantity, pr.promotionCouponUid, " +
                "pgd.promotionProductSelectionRuleUid,pr.discountHighPriceProductFirst, " +
                "pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid  " +
                "from promotionrule pr inner join PromotionGradientDiscount pgd on " +
                "pgd.promotionRuleUid = pr.uid where pr.type like 'PromotionGradientDiscount' and " +
                "pr.`enable` = 1 " +
                "and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 ) ";
        String[] params = new String[]{"" + (customerUid == null ? 0L : customerUid)};
        Cursor cursor =
                getDatabase().rawQuery(sql, params);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long promotionRuleUid =
                            getLongColumn(cursor, "promotionRuleUid");
                    TieredRule tieredRule = new TieredRule();
                    tieredRule.setStartDateTime(getDateColumn(cursor, "startdatetime"));
                    tieredRule.setEndDateTime(getDateColumn(cursor, "EndDateTime"));
                    tieredRule.setCronExpression(getStringColumn(cursor, "CronExpression"));
                    tieredRule.setExcludeDateTime(getStringColumn(cursor, "excludeDateTime"));
                    // Starts each rule with an empty step list so that loadGradientItems can
                    // append to it.
                    tieredRule.setTierSteps(new ArrayList<TierStep>());

                    tieredRule.setRequireQuantity(getIntColumn(cursor, "discountType"));
                    tieredRule.setGiftQuantity(getIntColumn(cursor, "preferentialType"));
                    if (!isNullColumn(cursor, "EnjoyCustomerDiscount")) {
                        int value = getIntColumn(cursor, "EnjoyCustomerDiscount");
                        // Any value of 1 or more sets the flag here, whereas the gift query needs
                        // exactly 1.
                        tieredRule.setEnjoyCustomerDiscount(value >= 1);
                    }
                    tieredRule.setPromotionRuleUid(promotionRuleUid);
                    tieredRule.setUid(getLongColumn(cursor, "uid"));
                    if (!isNullColumn(cursor, "PromotionCouponUid")) {
                        tieredRule.setPromotionCouponUid(getLongColumn(cursor, "PromotionCouponUid"));
                    }
                    if (!isNullColumn(cursor, "PromotionProductSelectionRuleUid")) {
                        tieredRule.setRequireProductUid(getLongColumn(cursor, "PromotionProductSelectionRuleUid"));
                    }
                    if (!isNullColumn(cursor, "forCustomer")) {
                        tieredRule.setForCustomer(getIntColumn(cursor, "forCustomer"));
                    }
                    if (!isNullColumn(cursor, "ShoppingCardRuleUid")) {
                        tieredRule.getPromotionRuleCredential().setShoppingCardRuleUid(
                                getLongColumn(cursor, "ShoppingCardRuleUid"));
                    }
                    tieredRules.add(tieredRule);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // 加载各阶梯的明细
        loadGradientItems(tieredRules);

        return tieredRules;
    }

    /**
     * 设置阶梯折扣的各阶梯明细
     * @param tieredRules 阶梯折扣规则
     */
    private void loadGradientItems(List<TieredRule> tieredRules) {
        // The early return keeps toInClause from producing empty text, which would leave "in" with
        // nothing after it.
        if (tieredRules.size() == 0) {
            return;
        }

        List<Long> uids = new ArrayList<Long>();
        // Maps each gradient discount uid to its rule, so an item row finds its owner without a
        // search.
        Map<Long, TieredRule> ruleMap = new HashMap<Long, TieredRule>();
        for (TieredRule i : tieredRules) {
            uids.add(i.getUid());
            ruleMap.put(i.getUid(), i);
        }

        // The uids are written into the SQL as numbers rather than bound, so no selection
        // arguments are passed.
        String sql = "select * from promotionGradientDiscountItem where promotionGradientDiscountUid" +
                " in " + toInClause(uids);
        Cursor cursor =
                getDatabase().rawQuery(sql, null);
        if (cursor!=null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    TierStep tierStep = new TierStep();
                    tierStep.setDiscount(new BigDecimal(getStringColumn(cursor, "discount")));

                    String deductAmount = getStringColumn(cursor, "deductAmount");
                    // For each nullable amount, a NULL column leaves the step value null, and any
                    // other value is parsed from text as a BigDecimal.
                    if (deductAmount == null) {
                        tierStep.setDeductAmount(null);
                    } else {
                        tierStep.setDeductAmount(new BigDecimal(deductAmount));
                    }

                    String requireQuantity = getStringColumn(cursor, "requireQuantity");

                    if (requireQuantity == null) {
                        tierStep.setRequireValue(null);
                    } else {
                        tierStep.setRequireValue(new BigDecimal(requireQuantity));
                    }

                    String specialAmount = getStringColumn(cursor, "specialAmount");
                    if (specialAmount == null) {
                        tierStep.setTierPrice(null);
                    } else {
                        tierStep.setTierPrice(new BigDecimal(specialAmount));
                    }

                    // Every item row was selected by one of the uids in ruleMap, so this lookup
                    // finds its rule.
                    long uid = getLongColumn(cursor, "promotionGradientDiscountUid");
                    ruleMap.get(uid).getTierSteps().add(tierStep);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }
}
