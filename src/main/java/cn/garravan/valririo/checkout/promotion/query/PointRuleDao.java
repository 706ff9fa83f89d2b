/*
 * Reads the customer point settings from several tables and maps them into promotion2 model
 * objects: the general point rule, products that can be redeemed for points, category point rules,
 * amount exchange tiers and point exchange rules. Each public method runs its own query over a
 * whole table and returns fresh objects, so the methods can be called in any order.
 * getPointExchangeRules is the one that combines data. It builds one date range per
 * pointexchangerule row, then attaches customer category uids gathered by a second read of the
 * same table.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.table.Row;
import cn.garravan.valririo.checkout.table.Table;
import cn.garravan.valririo.checkout.promotion2.PointExchangeRule;
import cn.garravan.valririo.checkout.promotion2.PointRule;
import cn.garravan.valririo.checkout.promotion2.PromotionDiscountRule;
import cn.garravan.valririo.checkout.promotion2.ProductDateRange;
import cn.garravan.valririo.checkout.promotion2.ProductPointExchange;
import cn.garravan.valririo.checkout.promotion2.PromotionGroupRule;

public class PointRuleDao extends BaseQuery {

    /**
     * Returns the rule built from the first row of customerpointrule, or null when the cursor is
     * null or the table is empty. Later rows are ignored.
     */
    public PointRule getCustomerPointRule() {

        Cursor cursor = getDatabase().rawQuery("select * from customerpointrule", null);

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // Columns 1 and 3 through 12 are read by position, so this mapping depends on
                    // the customerpointrule column order.
                    long uid = cursor.getLong(1);
                    int exchangeLimitType = cursor.getInt(3);
                    int pointRewardType = cursor.getInt(4);
                    String pointRewardRequiredAmount = cursor.getString(5);
                    String amountExchangePoint = cursor.getString(6);
                    int exchangeLimitTimes = cursor.getInt(7);
                    int pointExchangeType = cursor.getInt(8);
                    String pointExchangeAmount = cursor.getString(9);
                    String amountToExchange = cursor.getString(10);
                    String pointExchangeOneProduct = cursor.getString(11);
                    int barcodeProductPoint = cursor.getInt(12);

                    PointRule pointRule = new PointRule();
                    pointRule.setUid(uid);
                    pointRule.setExchangeLimitType(exchangeLimitType);
                    pointRule.setPointRewardType(pointRewardType);
                    // Decimal values come back as text, and a null string stays null instead of
                    // being parsed.
                    pointRule.setPointRewardRequiredAmount(pointRewardRequiredAmount == null ? null : new BigDecimal(pointRewardRequiredAmount));
                    pointRule.setAmountExchangePoint(amountExchangePoint == null ? null : new BigDecimal(amountExchangePoint));

                    pointRule.setExchangeLimitTimes(exchangeLimitTimes);
                    pointRule.setPointExchangeType(pointExchangeType);
                    pointRule.setPointExchangeAmount(pointExchangeAmount == null ? null : new BigDecimal(pointExchangeAmount));
                    pointRule.setAmountToExchange(amountToExchange == null ? null : new BigDecimal(amountToExchange));
                    pointRule.setPointExchangeOneProduct(pointExchangeOneProduct == null ? null : new BigDecimal(pointExchangeOneProduct));
                    pointRule.setBarcodeProductPoint(barcodeProductPoint);

                    if (!isNullColumn(cursor, "discountNoPoint")) {
                        pointRule.setDiscountNoPoint(getIntColumn(cursor, "discountNoPoint"));
                    }

                    // The cursor is closed here because the return below leaves before the close
                    // that follows the loop.
                    cursor.close();

                    return pointRule;
                }
            }

            cursor.close();
        }

        return null;
    }

    /**
     * Returns one entry per row of CustomerPointExchangeProduct, taking the product uid from
     * column 2 and its point price from column 3.
     */
    public List<ProductPointExchange> getPointExchangeProducts(long pointRuleUid) {
        List<ProductPointExchange> result = new ArrayList<>();

        String sql = "select * from CustomerPointExchangeProduct ";
        Cursor cursor = getDatabase().rawQuery(sql, null);

        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    long productUid = cursor.getLong(2);

                    String pointExchangeOneProduct = cursor.getString(3);
                    BigDecimal bd=null;

                    // A null or empty price leaves the value null. Text that BigDecimal rejects,
                    // such as "abc", is caught and printed, and the product is still added with a
                    // null price.
                    if (pointExchangeOneProduct != null && !pointExchangeOneProduct.equals("")) {

                        try {
                            bd = new BigDecimal(pointExchangeOneProduct);
                        } catch (Exception e1) {

                            e1.printStackTrace();
                        }
                    }

                    ProductPointExchange productPointExchange = new ProductPointExchange();

                    productPointExchange.setProductUid(productUid);
                    productPointExchange.setPointExchangeOneProduct(bd);
                    result.add(productPointExchange);
                    cursor.moveToNext();

                }


            }
            cursor.close();

        }
        return result;
    }

    /**
     * Builds one PromotionDiscountRule per CategoryPointRule row. categoryUid and ruleType are
     * read on every row, while fixedPoint and sellPricePercent are set only when present.
     */
    public List<PromotionDiscountRule> getCategoryPointSettings(Integer ruleUid) {

        List<PromotionDiscountRule> categoryRateRules = new ArrayList<>();

        String sql = "select * from CategoryPointRule";

        Cursor cursor = getDatabase().rawQuery(sql, null);

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    PromotionDiscountRule categoryRateRule = new PromotionDiscountRule();
                    categoryRateRule.setCategoryUid(getLongColumn(cursor, "categoryUid"));
                    if (!isNullColumn(cursor, "fixedPoint")) {
                        categoryRateRule.setFixedPoint(new BigDecimal(getStringColumn(cursor, "fixedPoint")));
                    }

                    categoryRateRule.setRuleType(getIntColumn(cursor, "ruleType"));

                    if (!isNullColumn(cursor, "sellPricePercent")) {
                        categoryRateRule.setSellPricePercent(new BigDecimal(getStringColumn(cursor, "sellPricePercent")));
                    }

                    categoryRateRules.add(categoryRateRule);

                    cursor.moveToNext();

                }

            }
            cursor.close();


        }

        return categoryRateRules;
    }

    /**
     * Returns each CustomerPointExchangeAmount row as a PointExchangeRule holding its uid and,
     * when present, the amount and point values as BigDecimal.
     */
    public List<PointExchangeRule> getPointExchangeAmounts(Integer uid) {

        List<PointExchangeRule> pointExchangeAmounts = new ArrayList<>();

        String sql = "select * from CustomerPointExchangeAmount";

        Cursor cursor = getDatabase().rawQuery(sql, null);

        if (cursor != null) {

            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    PointExchangeRule pointExchangeAmount = new PointExchangeRule();

                    pointExchangeAmount.setUid(getLongColumn(cursor, "uid"));

                    if (!isNullColumn(cursor, "AmountToExchange")) {
                        pointExchangeAmount.setAmountToExchange(new BigDecimal(getStringColumn(cursor, "AmountToExchange")));
                    }

                    if (!isNullColumn(cursor, "PointExchangeAmount")) {
                        pointExchangeAmount.setPointExchangeAmount(new BigDecimal(getStringColumn(cursor, "PointExchangeAmount")));
                    }

                    pointExchangeAmounts.add(pointExchangeAmount);

                    cursor.moveToNext();
                }
            }

            cursor.close();

        }

        return pointExchangeAmounts;
    }

    /**
     * The pointexchangerule columns are stored under differently named properties:
     * ExchangedQuantity becomes the fixed discount, RequireMoney the discount rate, RequirePoint
     * the discount amount, and the row uid the promotion group uid.
     */
    public List<ProductDateRange> getPointExchangeRules() {

        Table table = getHelper().queryBySql("select * from pointexchangerule");

        List<ProductDateRange> productDateRanges = new ArrayList<>();

        for (Row row : table.getRows()) {
            ProductDateRange productDateRange = new ProductDateRange();
            productDateRange.setBeginDateTime(row.getValueByName("BeginDateTime").asDate());
            productDateRange.setEndDateTime(row.getValueByName("EndDateTime").asDate());
            productDateRange.setFixedDiscount(row.getValueByName("ExchangedQuantity").asDecimal());
            productDateRange.setProductUid(row.getValueByName("ProductUid").asLong());
            productDateRange.setDiscountRate(row.getValueByName("RequireMoney").asDecimal());
            productDateRange.setDiscountAmount(row.getValueByName("RequirePoint").asDecimal());
            productDateRange.setPromotionGroupUid(row.getValueByName("uid").asLong());

            productDateRanges.add(productDateRange);
        }

        // Each link pairs a row uid with its CustomerCategoryUid. The loop finds the first range
        // built from a row with that uid and adds the category uid to that range's product uid
        // list. For example, a row with uid 7 and CustomerCategoryUid 3 leaves the range for uid 7
        // holding 3. Both lists are read from the same table, so a link normally finds the range
        // built from its own row.
        List<PromotionGroupRule> promotionGroupRules = getExchangeCategoryLinks();

        for (PromotionGroupRule promotionGroupRule : promotionGroupRules) {
            ProductDateRange productDateRange = null;
            for (ProductDateRange temp : productDateRanges) {
                if (temp.getPromotionGroupUid() == promotionGroupRule.getPromotionGroupUid()) {
                    productDateRange = temp;
                    break;
                }
            }

            productDateRange.getProductUids().add(promotionGroupRule.getCustomerCategoryUid());
        }

        return productDateRanges;
    }

    /**
     * Reads pointexchangerule again and keeps only each row's uid and CustomerCategoryUid, as a
     * PromotionGroupRule.
     */
    private List<PromotionGroupRule> getExchangeCategoryLinks() {

        Table table = getHelper().queryBySql("select * from pointexchangerule");

        List<PromotionGroupRule> promotionGroupRules = new ArrayList<>();

        for (Row row : table.getRows()) {
            PromotionGroupRule promotionGroupRule = new PromotionGroupRule();
            promotionGroupRule.setCustomerCategoryUid(row.getValueByName("CustomerCategoryUid").asLong());
            promotionGroupRule.setPromotionGroupUid(row.getValueByName("uid").asLong());

            promotionGroupRules.add(promotionGroupRule);
        }

        return promotionGroupRules;
    }

}
