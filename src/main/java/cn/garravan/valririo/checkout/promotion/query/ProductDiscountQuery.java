/*
 * Loads enabled product-discount promotion rules from the local SQLite database and turns each
 * result row into a ProductDiscountRule. Both methods run the same join of promotionrule with
 * promotionproductdiscount and drop customer-only rules when no positive customer uid is given.
 * They group rows per rule, product and selection rule, with the largest discount first. The
 * second method adds a having clause that limits results to the given products plus rules that
 * name no product. Rows are mapped the same way in both, optional columns are set only when not
 * null, and the cursor is closed before returning.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.ProductDiscountRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商品折扣规则查询。
 */
public class ProductDiscountQuery extends BaseQuery {

    /**
     * 加载商品折扣。
     */
    public List<ProductDiscountRule> loadProductDiscounts(Date date, Long customerUid) {
        List<ProductDiscountRule> result = new ArrayList<>();
        // The customer filter binds the uid as text, and adding 0 makes SQLite compare it as a
        // number. A null or 0 customer, bound as "0", admits only rules whose forCustomer is null
        // or 0, while a uid such as 42 admits every enabled rule. Grouping by rule, product and
        // selection rule collapses duplicate discount rows. discount, discountPrice and
        // discountType are each the maximum within the group, and the order puts the largest
        // discount first.
        String sql = "select ppd.productUid, max(ppd.discount) as discount, ppd.promotionRuleUid, max(ppd.discountPrice) as discountPrice, max(ppd.discountType) as discountType, pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount, pr.maxDiscountableQuantity, pr.promotionCouponUid, ppd.promotionProductSelectionRuleUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid " +
                " from promotionrule pr" +
                " inner join promotionproductdiscount ppd on ppd.promotionRuleUid = pr.uid" +
                " where pr.type like 'promotionproductdiscount' and pr.`enable` = 1 and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 )" +
                " group by ppd.PromotionRuleUid, ppd.productUid, ppd.promotionProductSelectionRuleUid order by max(ppd.discount) desc";
        // A null customerUid is bound as "0", so the single placeholder always gets a value.
        String[] args = new String[]{String.valueOf(customerUid != null ? customerUid : 0)};
        Cursor cursor = getDatabase().rawQuery(sql, args);
        if (cursor != null && cursor.getCount() > 0) {
            // Columns 0 to 2 are read by position, which relies on productUid, discount and
            // promotionRuleUid staying first in the select list; the other columns are read by
            // name.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long productUid = cursor.getLong(0);
                // discount is parsed from the column's text into a BigDecimal rather than read as
                // a floating-point value.
                BigDecimal discount = new BigDecimal(cursor.getString(1));
                long promotionRuleUid = cursor.getLong(2);
                ProductDiscountRule productDiscountRule = new ProductDiscountRule();

                productDiscountRule.setStartDateTime(getDateColumn(cursor,"startdatetime"));
                productDiscountRule.setEndDateTime(getDateColumn(cursor,"EndDateTime"));

                productDiscountRule.setCronExpression(getStringColumn(cursor,"CronExpression"));
                productDiscountRule.setExcludeDateTime(getStringColumn(cursor,"excludeDateTime"));
                productDiscountRule.setDiscount(discount);

                // Optional columns are copied only when not null, so a null leaves whatever
                // default the rule object already has.
                if (!isNullColumn(cursor,"discountPrice")) {
                    BigDecimal discountPrice = new BigDecimal(getStringColumn(cursor,"discountPrice"));
                    productDiscountRule.setDiscountPrice(discountPrice);
                }
                if (!isNullColumn(cursor,"discountType")) {
                    int discountType = getIntColumn(cursor,"discountType");
                    productDiscountRule.setMaxQuantity(discountType);
                }

                productDiscountRule.setProductUid(productUid);
                productDiscountRule.setPromotionRuleUid(promotionRuleUid);
                if (!isNullColumn(cursor,"maxDiscountableQuantity")) {
                    BigDecimal maxDiscount = new BigDecimal(getStringColumn(cursor,"maxDiscountableQuantity"));
                    productDiscountRule.setMaxDiscount(maxDiscount);
                }

                // Only a stored value of exactly 1 turns enjoyCustomerDiscount on; any other value
                // leaves the default.
                if (getLongColumn(cursor, "enjoyCustomerDiscount") == 1) {
                    productDiscountRule.setEnjoyCustomerDiscount(true);
                }
                if (!isNullColumn(cursor, "promotionCouponUid")) {
                    productDiscountRule.setPromotionCouponUid(getLongColumn(cursor,"promotionCouponUid"));
                }
                if (!isNullColumn(cursor, "promotionProductSelectionRuleUid")) {
                    productDiscountRule.setPromotionProductSelectionRuleUid(getLongColumn(cursor,"promotionProductSelectionRuleUid"));
                }
                if (!isNullColumn(cursor, "discountHighPriceProductFirst")) {
                    productDiscountRule.setDiscountQuantity(getIntColumn(cursor,"discountHighPriceProductFirst"));
                }
                if (!isNullColumn(cursor,"forCustomer")) {
                    productDiscountRule.setForCustomer(getIntColumn(cursor,"forCustomer"));
                }

                // The shopping card rule uid goes on the credential object the rule returns, not
                // on the rule itself.
                if (!isNullColumn(cursor,"ShoppingCardRuleUid")) {
                    productDiscountRule.getPromotionRuleCredential().setShoppingCardRuleUid(getLongColumn(cursor,"ShoppingCardRuleUid"));
                }

                result.add(productDiscountRule);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * 加载商品折扣。
     */
    public List<ProductDiscountRule> loadProductDiscountsForProducts(Date date, List<Long> productUids, Long customerUid) {
        List<ProductDiscountRule> result = new ArrayList<>();

        // Builds one "?" per product uid, joined by commas; for example, three uids give "?,?,?"
        // once the trailing comma is removed.
        StringBuilder parameters = new StringBuilder();
        for (int i = 0; i < productUids.size(); i++) {
            parameters.append("?,");
        }
        // The guard keeps delete from running on an empty builder. With no uids the IN list is
        // empty, which SQLite treats as matching nothing, so only rules with no product pass the
        // having clause.
        if (productUids.size() > 0) {
            parameters.delete(parameters.length() - 1, parameters.length());
        }

        // Uses the same select as loadProductDiscounts, and the having clause keeps groups whose
        // productUid is null or 0 as well as those for the listed products.
        String sql = "select ppd.productUid, max(ppd.discount) as discount, ppd.promotionRuleUid, max(ppd.discountPrice) as discountPrice, max(ppd.discountType) as discountType, pr.cronExpression,pr.excludeDateTime,pr.enjoyCustomerDiscount, pr.maxDiscountableQuantity, pr.promotionCouponUid, ppd.promotionProductSelectionRuleUid,pr.discountHighPriceProductFirst,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid " +
                " from promotionrule pr" +
                " inner join promotionproductdiscount ppd on ppd.promotionRuleUid = pr.uid" +
                " where pr.type like 'promotionproductdiscount' and pr.`enable` = 1 and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 )" +
                " group by ppd.PromotionRuleUid, ppd.productUid, ppd.promotionProductSelectionRuleUid having ifnull(ppd.productUid, 0) = 0 or ppd.productUid in (" + parameters.toString() + ")" +
                " order by max(ppd.discount) desc";

        // Argument order must follow placeholder order in the SQL: the customer placeholder in the
        // where clause comes first, then one argument per product uid for the IN list. For
        // customer 5 and products [10, 11], the array is ["5", "10", "11"].
        String[] args = new String[1 + productUids.size()];
        args[0] = String.valueOf(customerUid != null ? customerUid : 0);
        for (int i = 0; i < productUids.size(); i++) {
            args[i + 1] = "" + productUids.get(i);
        }
        Cursor cursor = getDatabase().rawQuery(sql, args);
        if (cursor != null && cursor.getCount() > 0) {
            // Rows are mapped exactly as in loadProductDiscounts, and the two mappings must be
            // kept in step for both methods to build the same rule objects from the same row.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long productUid = cursor.getLong(0);
                BigDecimal discount = new BigDecimal(cursor.getString(1));
                long promotionRuleUid = cursor.getLong(2);
                ProductDiscountRule productDiscountRule = new ProductDiscountRule();

                productDiscountRule.setStartDateTime(getDateColumn(cursor,"startdatetime"));
                productDiscountRule.setEndDateTime(getDateColumn(cursor,"EndDateTime"));

                productDiscountRule.setCronExpression(getStringColumn(cursor,"CronExpression"));
                productDiscountRule.setExcludeDateTime(getStringColumn(cursor,"excludeDateTime"));
                productDiscountRule.setDiscount(discount);

                if (!isNullColumn(cursor,"discountPrice")) {
                    BigDecimal discountPrice = new BigDecimal(getStringColumn(cursor,"discountPrice"));
                    productDiscountRule.setDiscountPrice(discountPrice);
                }
                if (!isNullColumn(cursor,"discountType")) {
                    int discountType = getIntColumn(cursor,"discountType");
                    productDiscountRule.setMaxQuantity(discountType);
                }

                productDiscountRule.setProductUid(productUid);
                productDiscountRule.setPromotionRuleUid(promotionRuleUid);
                if (!isNullColumn(cursor,"maxDiscountableQuantity")) {
                    BigDecimal maxDiscount = new BigDecimal(getStringColumn(cursor,"maxDiscountableQuantity"));
                    productDiscountRule.setMaxDiscount(maxDiscount);
                }

                if (getLongColumn(cursor, "enjoyCustomerDiscount") == 1) {
                    productDiscountRule.setEnjoyCustomerDiscount(true);
                }

                if (!isNullColumn(cursor, "promotionCouponUid")) {
                    productDiscountRule.setPromotionCouponUid(getLongColumn(cursor,"promotionCouponUid"));
                }
                if (!isNullColumn(cursor, "promotionProductSelectionRuleUid")) {
                    productDiscountRule.setPromotionProductSelectionRuleUid(getLongColumn(cursor,"promotionProductSelectionRuleUid"));
                }
                if (!isNullColumn(cursor, "discountHighPriceProductFirst")) {
                    productDiscountRule.setDiscountQuantity(getIntColumn(cursor,"discountHighPriceProductFirst"));
                }
                if (!isNullColumn(cursor,"forCustomer")) {
                    productDiscountRule.setForCustomer(getIntColumn(cursor,"forCustomer"));
                }

                if (!isNullColumn(cursor,"ShoppingCardRuleUid")) {
                    productDiscountRule.getPromotionRuleCredential().setShoppingCardRuleUid(getLongColumn(cursor,"ShoppingCardRuleUid"));
                }

                result.add(productDiscountRule);
            }
        }
        // The close runs whether or not rows were found, and a null cursor yields an empty list.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
