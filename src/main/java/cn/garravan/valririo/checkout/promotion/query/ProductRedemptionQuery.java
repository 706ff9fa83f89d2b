/*
 * Loads enabled simple product-redemption rules, one RedemptionRule per promotionproductredemption
 * row joined with its promotionrule, largest requireTotalAmount first. Rules marked forCustomer
 * are returned only when a positive customer uid is bound, with null sent as "0". The cursor is
 * closed before the list returns.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.RedemptionRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商品兑换查询。
 * <p>
 * 加载所有商品兑换规则。
 */
public class ProductRedemptionQuery extends BaseQuery {

    /**
     * 加载商品兑换规则。
     */
    public List<RedemptionRule> loadProductRedemptions(Date date, Long customerUid) {
        List<RedemptionRule> result = new ArrayList<>();
        String sql = "select ppr.requireTotalAmount, ppr.redemptionProductsAndCount, ppr.redemptionPrice, ppr.promotionRuleUid,pr.cronExpression,pr.excludeDateTime, pr.promotionCouponUid, pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid" +
                " from promotionrule pr" +
                " inner join promotionproductredemption ppr on ppr.promotionRuleUid = pr.uid" +
                " where pr.type like 'promotionproductredemption' and pr.`enable` = 1 and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 )" +
                " order by ppr.requireTotalAmount desc";
        String[] args = new String[]{String.valueOf(customerUid != null ? customerUid : 0)};
        Cursor cursor = getDatabase().rawQuery(sql, args);
        // If the query returns no rows, the method returns an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {


                RedemptionRule redemption = new RedemptionRule();

                redemption.setStartDateTime(getDateColumn(cursor,"startdatetime"));
                redemption.setEndDateTime(getDateColumn(cursor,"EndDateTime"));

                redemption.setCronExpression(getStringColumn(cursor,"CronExpression"));
                redemption.setExcludeDateTime(getStringColumn(cursor,"excludeDateTime"));

                // The first four columns are read by position, matching the select list:
                // requireTotalAmount, redemptionProductsAndCount, redemptionPrice,
                // promotionRuleUid. The two amounts are parsed from text into BigDecimal.
                redemption.setRequireTotalAmount(new BigDecimal(cursor.getString(0)));
                // redemptionProductsAndCount is stored as the raw string from the database,
                // without parsing here.
                redemption.setRedemptionProductsAndCount(cursor.getString(1));
                redemption.setRedemptionPrice(new BigDecimal(cursor.getString(2)));
                redemption.setPromotionRuleUid(cursor.getLong(3));
                // The coupon, the customer flag and the shopping card rule uid are optional and
                // are copied only when the column is not null. The shopping card uid is set on the
                // rule's credential object.
                if (!isNullColumn(cursor, "promotionCouponUid")) {
                    redemption.setPromotionCouponUid(getLongColumn(cursor,"promotionCouponUid"));
                }
                if (!isNullColumn(cursor,"forCustomer")) {
                    redemption.setForCustomer(getIntColumn(cursor,"forCustomer"));
                }
                if (!isNullColumn(cursor,"ShoppingCardRuleUid")) {
                    redemption.getPromotionRuleCredential().setShoppingCardRuleUid(getLongColumn(cursor,"ShoppingCardRuleUid"));
                }

                result.add(redemption);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
