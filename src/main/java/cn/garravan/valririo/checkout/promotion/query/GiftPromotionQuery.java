/*
 * Loads gift (basket quorum) promotion rules. Each enabled rule of type promotiongift, joined with
 * its promotiongift row, becomes one BasketQuorumRule, with no grouping across rows. The product
 * and count fields are passed on as the stored strings, and nullable columns are copied only when
 * present.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.BasketQuorumRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 赠送
 */
public class GiftPromotionQuery extends BaseQuery {
    public List<BasketQuorumRule> queryGiftRules(Date date, Long customerUid) {
        List<BasketQuorumRule> basketQuorumRules = new ArrayList<BasketQuorumRule>();

        // The enable, type and customer conditions sit in the join's ON clause, which for an inner
        // join filters the same as a WHERE would. A rule with a non-zero forCustomer passes only
        // when the bound customer uid is positive, so a null customer, bound as 0, sees only rules
        // open to everyone.
        String sql = "select pg.promotionRuleUid, pg.giftProductsAndCount, pg.basketProductsAndCount, " +
                "pg.basketProductOptionQuantity, pg.giftProductOptionQuantity, pr.cronExpression," +
                "pr.excludeDateTime, pr.promotionCouponUid, pr.forCustomer,pr.startdatetime," +
                "pr.enddatetime,pr.forCustomer,pr.shoppingCardRuleUid,pr.enjoyCustomerDiscount  from" +
                " promotionrule pr inner join promotiongift pg on pg.promotionRuleUid = pr.uid " +
                "and pr.`enable` = 1 and pr.`type` like 'promotiongift' and (ifnull(pr.forCustomer, 0) = 0 or" +
                " (? + 0) > 0 )";
        String [] params = new String[] {"" + (customerUid == null ? 0L : customerUid)};
        Cursor cursor =
                getDatabase().rawQuery(sql, params);
        if (cursor!=null) {
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    BasketQuorumRule brule = new BasketQuorumRule();
                    // Every column is looked up by name, without regard to case, so the select
                    // list order does not matter here.
                    brule.setStartDateTime(getDateColumn(cursor, "startdatetime"));
                    brule.setEndDateTime(getDateColumn(cursor, "EndDateTime"));
                    brule.setCronExpression(getStringColumn(cursor, "CronExpression"));
                    brule.setExcludeDateTime(getStringColumn(cursor, "excludeDateTime"));
                    brule.setPromotionRuleUid(getLongColumn(cursor, "PromotionRuleUid"));
                    brule.setGiftProductsAndCount(
                            getStringColumn(cursor, "GiftProductsAndCount"));
                    brule.setBasketProductsAndCount(
                            getStringColumn(cursor, "BasketProductsAndCount"));
                    if (!isNullColumn(cursor, "promotionCouponUid")) {
                        brule.setPromotionCouponUid(getLongColumn(cursor, "promotionCouponUid"));
                    }
                    if (!isNullColumn(cursor, "basketProductOptionQuantity")) {
                        brule.setRequireItemsQuorumQuantity(
                                new BigDecimal(getStringColumn(cursor, "basketProductOptionQuantity")));
                    }
                    if (!isNullColumn(cursor, "giftProductOptionQuantity")) {
                        brule.setGiftItemsQuorumQuantity(
                                new BigDecimal(getStringColumn(cursor, "giftProductOptionQuantity")));
                    }
                    if (!isNullColumn(cursor, "forCustomer")) {
                        brule.setForCustomer(getIntColumn(cursor, "forCustomer"));
                    }
                    if (!isNullColumn(cursor, "ShoppingCardRuleUid")) {
                        brule.getPromotionRuleCredential().setShoppingCardRuleUid(
                                getLongColumn(cursor, "ShoppingCardRuleUid"));
                    }
                    // Only a value of exactly 1 sets the flag; 0, 2 or any other value leaves it
                    // as the new rule set it.
                    if (!isNullColumn(cursor, "EnjoyCustomerDiscount")) {
                        int value = getIntColumn(cursor, "EnjoyCustomerDiscount");
                        if (value == 1) {
                            brule.setEnjoyCustomerDiscount(true);
                        }
                    }
                    basketQuorumRules.add(brule);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return basketQuorumRules;
    }
}
