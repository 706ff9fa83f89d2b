/*
 * Builds second-product-discount promotion rules from a three-table join that returns one row per
 * product in a group. Rows are folded into a HashMap keyed by group uid. The first row of a group
 * creates the PromotionRule from the rule columns, and every row, the first included, adds its
 * product. The returned list holds one rule per group in HashMap order, since the query has no
 * order by.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.PromotionProduct;
import cn.garravan.valririo.checkout.promotion2.PromotionRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第二件商品半价查询。
 */
public class SecondProductHalfPriceQuery extends BaseQuery {

    public List<PromotionRule> loadSecondProductHalfPriceRules(Date date, Long customerUid) {
        Map<Long, PromotionRule> itemsMap = new HashMap<>();

        // Joins each rule to its product rows and each product row to its group. The same customer
        // filter as the other promotion queries drops rules with a non-zero forCustomer when the
        // bound uid is not positive.
        String sql = "select pspg.promotionRuleUid, pspg.uid as promotionSecondProductHalfPriceGroupUid, pspg.secondProductDiscount, psp.productUid"
                +",pr.cronExpression,pr.excludeDateTime, pr.maxDiscountableQuantity, pr.promotionCouponUid, pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.enjoyCustomerDiscount"
                +",pspg.LimitSameProduct "
                + " from promotionrule pr"
                + " inner join promotionsecondproducthalfprice psp on psp.promotionRuleUid = pr.uid"
                + " inner join promotionsecondproducthalfpricegroup pspg on pspg.uid = psp.promotionSecondProductHalfPriceGroupUid"
                + " where pr.type like 'promotionsecondproducthalfprice' and pr.`enable` = 1 and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 ) ";
        String[] args = new String[] {String.valueOf(customerUid != null ? customerUid : 0)};
        Cursor cursor = getDatabase().rawQuery(sql, args);
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // Columns 0 to 3 are read by position; the select list puts secondProductDiscount
                // at 2 and productUid at 3.
                long promotionRuleUid = cursor.getLong(0);
                long promotionSecondProductHalfPriceGroupUid = cursor.getLong(1);
                long productUid = cursor.getLong(3);
                BigDecimal secondProductDiscount = new BigDecimal(cursor.getString(2));

                // Rule-level columns are copied only from the first row seen for a group, so later
                // rows of that group add nothing but their product uid.
                if (!itemsMap.containsKey(promotionSecondProductHalfPriceGroupUid)) {
                    PromotionRule rule = new PromotionRule();

                    rule.setStartDateTime(getDateColumn(cursor,"startdatetime"));
                    rule.setEndDateTime(getDateColumn(cursor,"EndDateTime"));

                    rule.setCronExpression(getStringColumn(cursor,"CronExpression"));
                    rule.setExcludeDateTime(getStringColumn(cursor,"excludeDateTime"));

                    // The rule's uid is the group uid, not the promotion rule uid, so two groups
                    // under one promotion rule become two separate PromotionRule objects.
                    rule.setUid(promotionSecondProductHalfPriceGroupUid);
                    rule.setPromotionRuleUid(promotionRuleUid);

                    if (!isNullColumn(cursor,"promotionCouponUid")) {
                        rule.setPromotionCouponUid(getLongColumn(cursor,"promotionCouponUid"));
                    }
                    if (!isNullColumn(cursor,"maxDiscountableQuantity")) {
                        rule.setQuantityThreshold(new BigDecimal(getStringColumn(cursor,"maxDiscountableQuantity")));
                    }
                    if (!isNullColumn(cursor,"forCustomer")) {
                        rule.setForCustomer(getIntColumn(cursor,"forCustomer"));
                    }
                    if (!isNullColumn(cursor,"ShoppingCardRuleUid")) {
                        rule.getPromotionRuleCredential().setShoppingCardRuleUid(getLongColumn(cursor,"ShoppingCardRuleUid"));
                    }
                    if (!isNullColumn(cursor,"LimitSameProduct")) {
                        rule.setMatchMode(getIntColumn(cursor,"LimitSameProduct"));
                    }


                    // Unlike the other queries here, a non-null enjoyCustomerDiscount sets the
                    // flag either way: true for 1 and false for anything else.
                    if (!isNullColumn(cursor,"enjoyCustomerDiscount")){
                        rule.setEnjoyCustomerDiscount(getIntColumn(cursor,"enjoyCustomerDiscount")==1);
                    }

                    rule.setProducts(new ArrayList<PromotionProduct>());
                    rule.setSecondProductDiscount(secondProductDiscount);
                    itemsMap.put(promotionSecondProductHalfPriceGroupUid, rule);
                }

                // For example, group 7 with products 101 and 102 yields two rows and ends as one
                // rule with uid 7 and products [101, 102].
                PromotionRule rule = itemsMap.get(promotionSecondProductHalfPriceGroupUid);

                PromotionProduct product = new PromotionProduct();

                product.setProductUid(productUid);
                rule.getProducts().add(product);

                itemsMap.put(promotionSecondProductHalfPriceGroupUid, rule);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // An empty query result gives an empty list.
        return new ArrayList<>(itemsMap.values());
    }
}
