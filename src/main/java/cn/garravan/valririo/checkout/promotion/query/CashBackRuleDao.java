/*
 * Loads the enabled cash-back promotion rules by joining each promotionrule row of type
 * promotioncashback with its promotionCashBack row, and turns every result row into a
 * CustomerDiscountRule. The customer uid is the only query parameter, and it decides whether rules
 * flagged for customers only are included. Rows come back with the highest required amount first,
 * and the cursor is closed once the rows are read.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.garravan.valririo.checkout.promotion2.CustomerDiscountRule;

public class CashBackRuleDao extends BaseQuery {

    /**
     * Returns an empty list, never null, when the cursor is null or has no rows. Rules marked
     * forCustomer appear only when a customer uid greater than zero is passed.
     */
    public List<CustomerDiscountRule> getCashBackRules(Date currentDate, Long customerUid) {

        //金额达到多少返现金
        List<CustomerDiscountRule> rules = new ArrayList<>();

        // The (? + 0) turns the bound string into a number. A uid of 42 gives 42 > 0 and admits
        // customer-only rules, while 0 admits only rules whose forCustomer is null or 0. Sorting
        // by requireAmount descending puts the largest threshold first in the returned list.
        String sqlStr = "select pcb.promotionRuleUid, pcb.uid as promotionCashBackUid, " +
                "pcb.requireAmount, pcb.backAmount,pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount,pcb.promotionProductSelectionRuleUid, " +
                "pr.promotionCouponUid, pcb.stackableQuantity,pr.startdatetime,pr.enddatetime,pr.forCustomer," +
                "pr.shoppingCardRuleUid,pr.shoppingCardRuleUserId, pr.useType " +
                "from promotionrule pr inner join promotionCashBack pcb on pcb.promotionRuleUid = pr.uid " +
                "where pr.type like 'promotioncashback' and pr.`enable` = 1 and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 ) " +
                "order by pcb.requireAmount desc";

        // A null customer uid is sent as "0", which the SQL treats as no customer.
        String[] params = new String[]{String.valueOf((customerUid == null ? 0 : customerUid))};

        final Cursor cursor = getDatabase().rawQuery(sqlStr, params);

        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    long promotionRuleUid = getLongColumn(cursor, "promotionRuleUid");
                    long promotionCashBackUid = getLongColumn(cursor, "promotionCashBackUid");

                    // Amounts are read as text and parsed into BigDecimal, which keeps the stored
                    // decimal digits without passing through a double.
                    BigDecimal requireAmount = new BigDecimal(getStringColumn(cursor, "requireAmount"));
                    BigDecimal backAmount = new BigDecimal(getStringColumn(cursor, "backAmount"));

                    CustomerDiscountRule promotionCashBackRule = new CustomerDiscountRule();

                    promotionCashBackRule.setStartDateTime(getDateColumn(cursor, "startdatetime"));
                    promotionCashBackRule.setEndDateTime(getDateColumn(cursor, "EndDateTime"));
                    promotionCashBackRule.setCronExpression(getStringColumn(cursor, "CronExpression"));
                    promotionCashBackRule.setExcludeDateTime(getStringColumn(cursor, "excludeDateTime"));
                    promotionCashBackRule.setBackAmount(backAmount);
                    promotionCashBackRule.setPromotionRuleUid(promotionRuleUid);
                    promotionCashBackRule.setRequireAmount(requireAmount);
                    promotionCashBackRule.setUid(promotionCashBackUid);

                    // Only a value of exactly 1 sets the flag; any other value leaves the rule's
                    // default.
                    if (getIntColumn(cursor, "enjoyCustomerDiscount") == 1) {
                        promotionCashBackRule.setEnjoyCustomerDiscount(true);
                    }

                    // Each optional column is read only when it is not null, so a null leaves the
                    // matching property at the rule's default instead of turning it into 0.
                    if (!isNullColumn(cursor, "promotionProductSelectionRuleUid")) {
                        promotionCashBackRule.setPromotionProductSelectionRuleUid(getLongColumn(cursor, "promotionProductSelectionRuleUid"));
                    }

                    if (!isNullColumn(cursor, "StackableQuantity")) {
                        promotionCashBackRule.setStackableQuantity(getIntColumn(cursor, "StackableQuantity"));
                    }

                    if (!isNullColumn(cursor, "forCustomer")) {
                        promotionCashBackRule.setForCustomer(getIntColumn(cursor, "forCustomer"));
                    }

                    if (!isNullColumn(cursor, "promotionCouponUid")) {
                        promotionCashBackRule.setPromotionCouponUid(getLongColumn(cursor, "promotionCouponUid"));
                    }

                    if (!isNullColumn(cursor, "ShoppingCardRuleUid")) {
                        // The shopping card rule uid is stored on the credential object that the
                        // rule holds, not on the rule itself.
                        promotionCashBackRule.getPromotionRuleCredential().setShoppingCardRuleUid(getLongColumn(cursor, "ShoppingCardRuleUid"));
                    }

                    if (!isNullColumn(cursor, "useType")) {
                        // The useType column sets the rule's usage limit.
                        promotionCashBackRule.setUsageLimit(getIntColumn(cursor, "useType"));
                    }

                    rules.add(promotionCashBackRule);

                    cursor.moveToNext();
                }

            }

            cursor.close();

        }

        return rules;
    }
}
