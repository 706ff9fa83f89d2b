/*
 * Reads the coupon templates usable at a given moment, and the promotion rules that reference a
 * coupon. getAvailableCoupons filters promotionCoupon rows by date range, daily time window and
 * remaining quantity, and maps each row through buildCoupon. getCouponRuleCredentials reads the
 * rules that have a coupon uid and caches that list in the current DiscountContext, so later calls
 * in the same context skip the query.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.table.Row;
import cn.garravan.valririo.checkout.promotion2.CouponTemplate;
import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠券
 */
public class CouponQuery extends BaseQuery {
    /**
     * 查询可用的优惠券
     * @param now 当前的时间
     * @param customerUid 可使用的会员身份
     * @return 优惠券的值
     */
    public List<CouponTemplate> getAvailableCoupons(Date now, Long customerUid) {
        // Dates are bound as text and compared as text in SQL, which follows time order when the
        // stored values use the same zero-padded layout.
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat curTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        String nowFullDate = fullDateFormat.format(now);
        // Only the time of day is compared with avaliableBeginTime and avaliableEndTime, so the
        // window repeats each day. At 14:30:00, a coupon with a window of 09:00:00 to 18:00:00
        // passes, but one ending at 14:30:00 does not, because the end bound is exclusive.
        String nowTime = curTimeFormat.format(now);
        List<CouponTemplate> list = new ArrayList<CouponTemplate>();
        try {
            String sql;
            boolean hasCustomer = customerUid != null && customerUid != 0;
            if (hasCustomer) {
                sql = "select uid,codeLength,name,startDate,endDate,avaliableBeginTime," +
                        "avaliableEndTime,description,avaliableQuantity,couponTemplate,canUseJustInTime," +
                        "printingRequireAmount,requiredAmount,printable,enable,printingRequireCustomer " +
                        "from promotionCoupon " +
                        "where startDate <= ? and endDate > ? and avaliableQuantity > 0 and " +
                        "(avaliableBeginTime is null or avaliableBeginTime <= ?) and " +
                        "(avaliableEndTime is null or avaliableEndTime > ?) order by endDate asc";
            } else {
                sql = "select uid,codeLength,name,startDate,endDate,avaliableBeginTime," +
                        "avaliableEndTime,description,avaliableQuantity,couponTemplate,canUseJustInTime," +
                        "printingRequireAmount,requiredAmount,printable,enable,printingRequireCustomer " +
                        "from promotionCoupon " +
                        "where startDate <= ? and endDate > ? and avaliableQuantity > 0 and " +
                        "(avaliableBeginTime is null or avaliableBeginTime <= ?) and " +
                        "(avaliableEndTime is null or avaliableEndTime > ?)  order by endDate asc";
            }

            // Bound in placeholder order: the start and end date against the full timestamp, then
            // the begin and end time against the time of day.
            String [] selectionArgs = new String[]{nowFullDate, nowFullDate,
                    nowTime, nowTime};
            Cursor cursor =
                    getDatabase().rawQuery(sql, selectionArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CouponTemplate promotionCoupon = buildCoupon(cursor);
                        list.add(promotionCoupon);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private CouponTemplate buildCoupon(Cursor cursor) {
        // Columns 0 to 13 are read by position and must follow the select list order, while enable
        // and printingRequireCustomer are found by name.
        long uid = cursor.getLong(0);
        int codeLength = cursor.getInt(1);
        String name = cursor.getString(2);
        String startDate = cursor.getString(3);
        String endDate = cursor.getString(4);
        String avaliableBeginTime = cursor.getString(5);
        String avaliableEndTime = cursor.getString(6);
        String description = cursor.getString(7);
        int avaliableQuantity = cursor.getInt(8);
        String couponTemplate = cursor.getString(9);
        int canUseJustInTime = cursor.getInt(10);
        int printingRequireAmount = cursor.getInt(11);
        BigDecimal requiredAmount = null;
        // requiredAmount is parsed from text into a BigDecimal, and both it and printable stay
        // null when their column is NULL.
        if (!cursor.isNull(12)) {
            requiredAmount = new BigDecimal(cursor.getString(12));
        }
        Integer printable = null;
        if (!cursor.isNull(13)) {
            printable = cursor.getInt(13);
        }
        CouponTemplate coupon = new CouponTemplate();
        coupon.setUid(uid);
        coupon.setAvaliableBeginTime(avaliableBeginTime);
        coupon.setAvaliableEndTime(avaliableEndTime);
        coupon.setAvaliableQuantity(avaliableQuantity);
        coupon.setCodeLength(codeLength);
        coupon.setCouponTemplate(couponTemplate);
        coupon.setDescription(description);
        coupon.setEndDate(endDate);
        coupon.setName(name);
        coupon.setStartDate(startDate);
        coupon.setCanUseJustInTime(canUseJustInTime);
        coupon.setPrintingRequireAmount(printingRequireAmount);
        coupon.setRequiredAmount(requiredAmount);
        coupon.setPrintable(printable);
        coupon.setEnable(getIntColumn(cursor, "enable"));
        coupon.setPrintingRequireCustomer(getIntColumn(cursor, "PrintingRequireCustomer"));
        return coupon;
    }

    /**
     * 获得关联了优惠券的促销规则凭证，结果缓存在当前折扣上下文中
     * @return 促销规则凭证
     */
    @SuppressWarnings("unchecked")
    public List<RuleCredential> getCouponRuleCredentials() {
        DiscountContext ctx = DiscountContext.getCurrent();
        List<RuleCredential> list = new ArrayList<RuleCredential>();
        // The key holds the list built by the first call in this context, and that same list
        // instance is returned on each later call.
        if (ctx.getPropertyBag().hasProperty("couponPromotionRuleCredentials")) {
            // 获得值
            list = (List<RuleCredential>)
                    ctx.getPropertyBag().getProperty("couponPromotionRuleCredentials");
        } else {
            // 赋值并存储
            String sql = "select * from promotionrule where promotionCouponUid is not null";
            // Builds one credential per rule that has a coupon uid, holding that rule's shopping
            // card, rule and coupon uids.
            for (Row row : getHelper().queryBySql(sql).getRows()) {
                RuleCredential credential = new RuleCredential();
                credential.setShoppingCardRuleUid(row.getValueByName("ShoppingCardRuleUid").asLong());
                credential.setPromotionRuleUid(row.getValueByName("Uid").asLong());
                credential.setPromotionCouponUid(
                        row.getValueByName("PromotionCouponUid").asLong());
                list.add(credential);
            }
            ctx.getPropertyBag().putProperty("couponPromotionRuleCredentials", list);
        }
        return list;
    }
}
