/*
 * Loads combo promotion rules in two passes. The first pass finds combo groups that contain any of
 * the given products, or that have a line with no product. The second pass reloads every product
 * line of those groups, so a combo comes back whole even when only one of its products matched.
 * Joined rows from the rule, combo line and combo group tables are folded into one ComboPromotion
 * per group, each holding its product items. The second pass then splits each combo's items into
 * ComboGroups by option package, taking package details from DiscountEngine's customer service.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.promotion2.ComboGroup;
import cn.garravan.valririo.checkout.promotion2.ComboProductItem;
import cn.garravan.valririo.checkout.promotion2.ComboPromotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组合促销查询
 */
public class ComboPromotionQuery extends BaseQuery{

    /**
     * 查询组合促销规则
     * @param productUids 进行优惠的商品，若为null则不按商品过滤
     * @return 优惠组合
     */
    public List<ComboPromotion> queryComboRules(Date now, List<Long> productUids, Long customerUid) {
        // Starts the first pass with no group filter, so the overload below calls itself once with
        // the groups it finds.
        return queryComboRules(now, productUids, customerUid, null);
    }
    /**
     * 查询组合促销规则；comboGroupUids 为null时，先查出匹配的组合，再按这些组合的uid重新查询
     * @param comboGroupUids 限定查询的组合uid，若为null则不按组合过滤
     * @return 优惠组合
     */
    public List<ComboPromotion> queryComboRules(Date now, List<Long> productUids, Long customerUid,
                                                List<Long> comboGroupUids) {
        List<ComboPromotion> result = new ArrayList<ComboPromotion>();
        // Builds one "?" per product uid, joined by commas: two uids give "?,?", and the same rule
        // builds the group placeholders below.
        StringBuilder sbCount1 = new StringBuilder();
        if (productUids != null) {
            for (int i = 0; i < productUids.size(); i++) {
                sbCount1.append("?,");
            }
            if (productUids.size() > 0)
                sbCount1.delete(sbCount1.length() - 1, sbCount1.length());
        }
        StringBuilder sbCount2 = new StringBuilder();
        if (comboGroupUids != null) {
            for (int i = 0; i < comboGroupUids.size(); i++) {
                sbCount2.append("?,");
            }
            if (comboGroupUids.size() > 0)
                sbCount2.delete(sbCount2.length() - 1, sbCount2.length());
        }
        // "(? + 0) > 0" compares the bound customer uid as a number, so a rule with a non-zero
        // forCustomer is kept only when a positive customer uid is given. A null customer, bound
        // as "0", sees only rules with a null or zero forCustomer. Lines with a null or zero
        // product uid, and groups with a null or zero uid, pass the optional filters. Rows are
        // sorted by combo price, highest first, which sets the order of combos in the result.
        String sql = "select pcg.promotionRuleUid, pcg.uid as promotionComboGroupUid, pcg.comboPrice, " +
                "pcg.comboName, pc.productUid, pc.productQuantity, pc.promotionOptionPackageUid," +
                "pr.cronExpression,pr.excludeDateTime, pr.promotionCouponUid, pc.additionMoney, " +
                "pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.forCustomer,pr.shoppingCardRuleUid," +
                "pr.useType  from promotionrule pr inner join promotioncombo pc on " +
                "pc.promotionRuleUid = pr.uid inner join promotionComboGroup pcg on pcg.uid = pc.promotionComboGroupUid " +
                "where pr.type like 'promotioncombo' and pr.`enable` = 1 and (ifnull(pr.forCustomer, 0) = 0 or " +
                "(? + 0) > 0) " +
                (productUids == null ? "" : "and (ifnull(pc.productUid,0) = 0 or pc.productUid in (" + sbCount1.toString() + "))") +
                (comboGroupUids == null ? "" : "and (ifnull(pcg.uid,0) = 0 or pcg.uid in (" + sbCount2.toString() + "))") +
                "order by pcg.comboPrice desc";
        List<String> params = new ArrayList<>();
        // Parameter order must match placeholder order in the SQL: the customer uid first, then
        // the product uids, then the combo group uids.
        params.add("" + (customerUid == null ? 0L : customerUid));
        if (productUids != null) {
            for (int i = 0; i < productUids.size(); i++) {
                params.add("" + productUids.get(i));
            }
        }
        if (comboGroupUids != null) {
            for (int i = 0; i < comboGroupUids.size(); i++) {
                params.add("" + comboGroupUids.get(i));
            }
        }
        Cursor cursor =
                getDatabase().rawQuery(sql, params.toArray(new String[params.size()]));
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns 0 to 6 are read by position, so they depend on the select list order
                    // above; the remaining fields are looked up by name.
                    long promotionRuleUid = cursor.getLong(0);
                    long promotionComboGroupUid = cursor.getLong(1);
                    BigDecimal comboPrice = new BigDecimal(cursor.getString(2));
                    String comboName = cursor.getString(3);
                    long productUid = cursor.getLong(4);
                    BigDecimal productQuantity = new BigDecimal(cursor.getString(5));
                    long promotionOptionPackageUid = cursor.getLong(6);

                    ComboPromotion combo = null;
                    boolean isContain = false;
                    // Linear search for a combo already built from an earlier row of the same
                    // group, which keeps one result entry per group.
                    for (ComboPromotion i : result) {
                        if (i.getUid() == promotionComboGroupUid) {
                            combo = i;
                            isContain = true;
                            break;
                        }
                    }

                    if (combo == null) {
                        // 首条规则的值
                        combo = new ComboPromotion();
                        // Rule-level fields come from the group's first row only; later rows of
                        // the same group add items but leave these values unchanged.
                        combo.setStartDateTime(getDateColumn(cursor, "startdatetime"));
                        combo.setEndDateTime(getDateColumn(cursor, "EndDateTime"));
                        combo.setCronExpression(getStringColumn(cursor, "CronExpression"));
                        combo.setExcludeDateTime(getStringColumn(cursor, "excludeDateTime"));
                        combo.setUid(promotionComboGroupUid);
                        combo.setPromotionRuleUid(promotionRuleUid);
                        combo.setComboName(comboName);
                        combo.setComboPrice(comboPrice);
                        // Nullable rule columns are checked first, so a NULL leaves the combo's
                        // value as the new object set it.
                        if (!isNullColumn(cursor, "promotionCouponUid")) {
                            combo.setPromotionCouponUid(getLongColumn(cursor, "promotionCouponUid"));
                        }
                        if (!isNullColumn(cursor, "forCustomer")) {
                            combo.setForCustomer(getIntColumn(cursor, "forCustomer"));
                        }
                        if (!isNullColumn(cursor, "ShoppingCardRuleUid")) {
                            combo.getPromotionRuleCredential().setShoppingCardRuleUid(getLongColumn(cursor,
                                    "ShoppingCardRuleUid"));
                        }
                        if (!isNullColumn(cursor, "useType")) {
                            combo.setUsageLimit(getIntColumn(cursor, "useType"));
                        }
                        combo.setComboItems(new ArrayList<ComboProductItem>());
                    }
                    // Every row, first or not, becomes one product item that repeats the rule's
                    // time window, customer and usage fields.
                    ComboProductItem item = new ComboProductItem();
                    item.setStartDateTime(getDateColumn(cursor, "startdatetime"));
                    item.setEndDateTime(getDateColumn(cursor, "EndDateTime"));
                    item.setCronExpression(getStringColumn(cursor, "CronExpression"));
                    item.setExcludeDateTime(getStringColumn(cursor, "excludeDateTime"));
                    item.setProductUid(productUid);
                    item.setProductQuantity(productQuantity);
                    item.setPromotionOptionPackageUid(promotionOptionPackageUid);
                    if (!isNullColumn(cursor, "additionMoney")) {
                        item.setAdditionMoney(new BigDecimal(getStringColumn(cursor, "additionMoney")));
                    }
                    if (!isNullColumn(cursor, "forCustomer")) {
                        item.setForCustomer(getIntColumn(cursor, "forCustomer"));
                    }
                    if (!isNullColumn(cursor, "useType")) {
                        item.setUsageLimit(getIntColumn(cursor, "useType"));
                    }
                    combo.getComboItems().add(item);
                    // Only a newly built combo is appended; an existing one received the item
                    // through the list it already holds.
                    if (!isContain)
                        result.add(combo);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // 继续查询其他组合
        if (comboGroupUids == null) {
            // 未设定查询范围的，需要自行通过已知条件进行迭代搜索
            List<Long> newComboGroupUids = new ArrayList<Long>();
            // Collects each group uid once, in result order, to fix the scope of the second pass.
            for (ComboPromotion comboPromotion : result) {
                if (newComboGroupUids.contains(comboPromotion.getUid())) {
                    continue;
                }
                newComboGroupUids.add(comboPromotion.getUid());
            }
            // In the second pass, products are unfiltered and the groups are fixed, so every line
            // of each found group is loaded, and that call builds the option package groups before
            // it returns.
            return queryComboRules(now, null, customerUid, newComboGroupUids);
        } else {
            // Only the pass that has an explicit group list builds the option package groups.
            groupComboItems(result);
        }

        return result;
    }

    /**
     * 按选配包将组合商品分组
     * @param comboPromotionRules 需要构建分组的组合规则
     */
    private void groupComboItems(List<ComboPromotion> comboPromotionRules) {
        for (ComboPromotion comboPromotionRule : comboPromotionRules) {
            Map<Long, List<ComboProductItem>> comboItemOptionsByPackage = new HashMap<Long, List<ComboProductItem>>();
            List<Long> comboItemsOptionPackageUids = new ArrayList<>();
            List<ComboGroup> comboItemSingles = new ArrayList<ComboGroup>();

            for (ComboProductItem i : comboPromotionRule.getComboItems()) {
                // Items with a positive option package uid are pooled per package; every other
                // item gets its own ComboGroup with uid 0 and group price 1. Example: items with
                // package uids 4, 4 and 0 give one pool under key 4 holding two items, plus one
                // single group.
                if (i.getPromotionOptionPackageUid() > 0) {
                    if (!comboItemsOptionPackageUids.contains(i.getPromotionOptionPackageUid()))
                        comboItemsOptionPackageUids.add(i.getPromotionOptionPackageUid());
                    if (!comboItemOptionsByPackage.containsKey(i.getPromotionOptionPackageUid())) {
                        comboItemOptionsByPackage.put(i.getPromotionOptionPackageUid(),
                                new ArrayList<ComboProductItem>());
                    }
                    comboItemOptionsByPackage.get(i.getPromotionOptionPackageUid()).add(i);
                } else {
                    ComboGroup cg = new ComboGroup();
                    cg.getComboItems().add(i);
                    cg.setGroupPrice(BigDecimal.ONE);
                    cg.setUid(0L);
                    comboItemSingles.add(cg);
                }
            }

            // Package groups are fetched from the customer service by uid, and the single-item
            // groups are appended to that returned list.
            List<ComboGroup> comboItemPackages = DiscountEngine.getInstance().getCustomerService()
                    .findOptionPackagesByUids(comboItemsOptionPackageUids, null);
            comboItemPackages.addAll(comboItemSingles);

            // Each package group's items are replaced with the pooled items for its uid. Single
            // groups have uid 0, which is never a pool key, so they keep their one item.
            for (ComboGroup cg : comboItemPackages) {
                if (comboItemOptionsByPackage.containsKey(cg.getUid())) {
                    cg.setComboItems(comboItemOptionsByPackage.get(cg.getUid()));
                }
            }
            comboPromotionRule.setComboGroups(comboItemPackages);
        }
    }
}
