/*
 * Loads enabled grouped product-redemption rules and attaches its option groups of products to
 * each one. loadProductRedemptionGroups reads one RedemptionComboRule per
 * promotionproductredemptiongroup row and closes that cursor. It then calls
 * loadProductRedemptionItems once per rule. That helper collects the rule's redemption items by
 * option package uid, asks the customer service behind the DiscountEngine singleton for the
 * matching ComboGroup objects, and hands each group its items.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.ComboGroup;
import cn.garravan.valririo.checkout.promotion2.OptionProduct;
import cn.garravan.valririo.checkout.promotion2.RedemptionComboRule;
import cn.garravan.valririo.checkout.discount.DiscountEngine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带组的商品兑换查询。
 * <p>
 * 加载所有商品兑换规则。
 */
public class ProductRedemptionGroupQuery extends BaseQuery {

    /**
     * 加载商品兑换规则。
     */
    public List<RedemptionComboRule> loadProductRedemptionGroups(Date date, Long customerUid) {
        List<RedemptionComboRule> result = new ArrayList<>();
        // Applies the same customer filter as the other promotion queries, so rules with a
        // non-zero forCustomer are returned only when a positive customer uid is bound. Rows come
        // with the largest requireTotalAmount first.
        String sql = "select ppr.requireTotalAmount, ppr.redemptionPrice, ppr.promotionRuleUid,pr.cronExpression,pr.excludeDatetime, ppr.uid, pr.promotionCouponUid,"
                + "pr.enjoyCustomerDiscount, ppr.PromotionProductSelectionRuleUid, pr.forCustomer ,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid"
                + " from promotionrule pr"
                + " inner join promotionproductredemptiongroup ppr on ppr.promotionRuleUid = pr.uid"
                + " where pr.type like 'promotionproductredemption' and pr.`enable` = 1 and (ifnull(pr.forCustomer, 0) = 0 or (? + 0) > 0 )"
                + " order by ppr.requireTotalAmount desc";
        String[] args = new String[]{String.valueOf(customerUid != null ? customerUid : 0)};
        Cursor cursor = getDatabase().rawQuery(sql, args);
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                RedemptionComboRule group = new RedemptionComboRule();

                group.setStartDateTime(getDateColumn(cursor,"startdatetime"));
                group.setEndDateTime(getDateColumn(cursor,"EndDateTime"));

                group.setCronExpression(getStringColumn(cursor,"CronExpression"));
                group.setExcludeDateTime(getStringColumn(cursor,"excludeDateTime"));

                // The required columns are located with getColumnIndex and read without a null
                // check, and the two amounts are parsed from text into BigDecimal.
                int requireTotalAmountIndex = cursor.getColumnIndex("requireTotalAmount");
                group.setRequireTotalAmount(new BigDecimal(cursor.getString(requireTotalAmountIndex)));
                int redemptionPriceIndex = cursor.getColumnIndex("redemptionPrice");
                group.setRedemptionPrice(new BigDecimal(cursor.getString(redemptionPriceIndex)));
                int promotionRuleUidIndex = cursor.getColumnIndex("promotionRuleUid");
                group.setPromotionRuleUid(cursor.getLong(promotionRuleUidIndex));
                int uidIndex = cursor.getColumnIndex("uid");
                group.setUid(cursor.getLong(uidIndex));

                if (!isNullColumn(cursor, "promotionCouponUid")) {
                    group.setPromotionCouponUid(getLongColumn(cursor,"promotionCouponUid"));
                }

                // enjoyCustomerDiscount is set only for a stored 1.
                if (getLongColumn(cursor, "enjoyCustomerDiscount") == 1) {
                    group.setEnjoyCustomerDiscount(true);
                }

                if (!isNullColumn(cursor,"PromotionProductSelectionRuleUid")) {
                    group.setPromotionProductSelectionRuleUid(getLongColumn(cursor,"PromotionProductSelectionRuleUid"));
                }

                if (!isNullColumn(cursor,"forCustomer")) {
                    group.setForCustomer(getIntColumn(cursor,"forCustomer"));
                }
                if (!isNullColumn(cursor,"ShoppingCardRuleUid")) {
                    group.getPromotionRuleCredential().setShoppingCardRuleUid(getLongColumn(cursor,"ShoppingCardRuleUid"));
                }

                result.add(group);
            }
        }
        // The main cursor is closed before the per-rule item queries start, so only one cursor is
        // open at a time.
        if (cursor != null) {
            cursor.close();
        }

        // Runs one extra item query per loaded rule, keyed by its promotion rule uid and its group
        // row uid.
        for (RedemptionComboRule group : result) {
            List<ComboGroup> groups = loadProductRedemptionItems(group.getPromotionRuleUid(), group.getUid());
            group.setComboGroups(groups);
        }

        return result;
    }

    /**
     * Returns the option groups for one redemption group row, each filled with the items that
     * point at it.
     */
    private List<ComboGroup> loadProductRedemptionItems(long promotionRuleUid, long groupUid) {
        // Maps each option package uid to the items that belong to that package; a package seen
        // for the first time gets a new list.
        Map<Long, List<OptionProduct>> itemsMap = new HashMap<>();
        String sql = "select uid,promotionRuleUid,productUid,promotionOptionPackageUid from promotionproductredemptionnew where promotionRuleUid = ? and promotionProductRedemptionGroupUid = ?";
        String[] args = new String[]{String.valueOf(promotionRuleUid), String.valueOf(groupUid)};
        Cursor cursor = getDatabase().rawQuery(sql, args);
        if (cursor != null && cursor.getCount() > 0) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                OptionProduct item = new OptionProduct();
                item.setUid(cursor.getLong(0));
                item.setPromotionRuleUid(cursor.getLong(1));
                item.setProductUid(cursor.getLong(2));
                // Column positions 0 to 3 follow the select list order: uid, promotionRuleUid,
                // productUid, promotionOptionPackageUid.
                item.setPromotionOptionPackageUid(cursor.getLong(3));

                if (!itemsMap.containsKey(item.getPromotionOptionPackageUid())) {
                    List<OptionProduct> list = new ArrayList<>();
                    itemsMap.put(item.getPromotionOptionPackageUid(), list);
                }
                itemsMap.get(item.getPromotionOptionPackageUid()).add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // The distinct package uids become the lookup list. For items in packages 3 and 8 the
        // service is asked for those two uids, in the order of the HashMap's key set.
        List<Long> groupUids = new ArrayList<>(itemsMap.keySet());
        List<ComboGroup> groups = DiscountEngine.getInstance().getCustomerService().findOptionPackagesByUids(groupUids, null);
        for (ComboGroup group : groups) {
            // Each returned group receives the item list stored under its own uid, so the group
            // uid from the service must equal the promotionOptionPackageUid on its items.
            group.setOptionItems(itemsMap.get(group.getUid()));
        }
        return groups;
    }
}
