/*
 * Stores coupon definitions in the promotionCoupon table, keyed by a unique uid, and maps rows
 * back to SdkPromotionCoupon objects. Unlike the other tables, the constructor takes no database
 * handle; only createTable assigns one, so createTable must run before insert, update or
 * queryCoupons. insert and update each look the uid up first: insert does nothing when the row
 * exists, and update does nothing when it does not. insertOrUpdate picks between them.
 * requiredAmount is written as text through NumberUtil and parsed back the same way.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkPromotionCoupon;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * @table promotionCoupon
 */
public class PromotionCouponTable {
    private static PromotionCouponTable instance;

    public static synchronized PromotionCouponTable getInstance() {
        if (instance == null) {
            instance = new PromotionCouponTable();
        }

        return instance;
    }

    /**
     * Stays null until createTable assigns it.
     */
    private SQLiteDatabase database;

    private PromotionCouponTable() {
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // The column order here fixes the cursor indexes used in queryCoupons, index 1 for uid
        // through 16 for printable. The DEFAULT values apply only when an insert omits the column.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotionCoupon ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "codeLength INTEGER,"
                + "name TEXT,"
                + "startDate TEXT,"
                + "endDate TEXT,"
                + "avaliableBeginTime TEXT,"
                + "avaliableEndTime TEXT,"
                + "description TEXT,"
                + "avaliableQuantity INTEGER,"
                + "couponTemplate TEXT,"
                + "printingRequireCustomer INTEGER,"
                + "printingRequireAmount INTEGER,"
                + "requiredAmount DECIMAL(10,5),"
                + "enable INTEGER DEFAULT 1,"
                + "canUseJustInTime INT(2) DEFAULT 0,"
                + "printable INT(2) DEFAULT 1,"
                + "UNIQUE(uid)"
                + ");");

        return false;
    }

    /**
     * When a row with this uid already exists, the call returns without writing, leaving the
     * stored coupon unchanged; use update or insertOrUpdate to change it.
     */
    public void insert(SdkPromotionCoupon coupon) {
        List<SdkPromotionCoupon> coupons = queryCoupons("uid=?", new String[]{"" + coupon.getUid()});
        if (coupons.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", coupon.getUid());
        values.put("codeLength", coupon.getCodeLength());
        values.put("name", coupon.getName());
        values.put("startDate", coupon.getStartDate());
        values.put("endDate", coupon.getEndDate());
        values.put("avaliableBeginTime", coupon.getAvaliableBeginTime());
        values.put("avaliableEndTime", coupon.getAvaliableEndTime());
        values.put("description", coupon.getDescription());
        values.put("avaliableQuantity", coupon.getAvaliableQuantity());
        values.put("couponTemplate", coupon.getCouponTemplate());
        values.put("printingRequireCustomer", coupon.getPrintingRequireCustomer());
        values.put("printingRequireAmount", coupon.getPrintingRequireAmount());
        BigDecimal requiredAmount = coupon.getRequiredAmount();
        // A null required amount is stored as "0", so reading it back goes through
        // NumberUtil.stringToBigDecimal("0").
        values.put("requiredAmount", requiredAmount == null ? "0" : NumberUtil.bigDecimalToString(requiredAmount));
        values.put("enable", coupon.getEnable());
        values.put("canUseJustInTime", coupon.getCanUseJustInTime());
        values.put("printable", coupon.getPrintable());

        database.insert("promotionCoupon", null, values);
    }

    /**
     * Does nothing when no row has this uid. Otherwise it overwrites every column of that row with
     * the coupon's values, writing uid back with the same value.
     */
    public void update(SdkPromotionCoupon coupon) {
        List<SdkPromotionCoupon> coupons = queryCoupons("uid=?", new String[]{"" + coupon.getUid()});
        if (coupons.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", coupon.getUid());
        values.put("codeLength", coupon.getCodeLength());
        values.put("name", coupon.getName());
        values.put("startDate", coupon.getStartDate());
        values.put("endDate", coupon.getEndDate());
        values.put("avaliableBeginTime", coupon.getAvaliableBeginTime());
        values.put("avaliableEndTime", coupon.getAvaliableEndTime());
        values.put("description", coupon.getDescription());
        values.put("avaliableQuantity", coupon.getAvaliableQuantity());
        values.put("couponTemplate", coupon.getCouponTemplate());
        values.put("printingRequireCustomer", coupon.getPrintingRequireCustomer());
        values.put("printingRequireAmount", coupon.getPrintingRequireAmount());
        BigDecimal requiredAmount = coupon.getRequiredAmount();
        values.put("requiredAmount", requiredAmount == null ? "0" : NumberUtil.bigDecimalToString(requiredAmount));
        values.put("enable", coupon.getEnable());
        values.put("canUseJustInTime", coupon.getCanUseJustInTime());
        values.put("printable", coupon.getPrintable());

        database.update("promotionCoupon", values, "uid=?", new String[]{"" + coupon.getUid()});
    }

    /**
     * A null selection returns all coupons; with no matching rows, the result is an empty
     * LinkedList. The cursor is closed before returning.
     */
    public List<SdkPromotionCoupon> queryCoupons(String searchKeywords, String[] values) {
        List<SdkPromotionCoupon> coupons = new LinkedList<SdkPromotionCoupon>();
        Cursor cursor = null;
        cursor = database.query("promotionCoupon", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // 列序号与建表语句中的列顺序一致
                    long uid = cursor.getLong(1);
                    int codeLength = cursor.getInt(2);
                    String name = cursor.getString(3);
                    String startDate = cursor.getString(4);
                    String endDate = cursor.getString(5);
                    String avaliableBeginTime = cursor.getString(6);
                    String avaliableEndTime = cursor.getString(7);
                    String description = cursor.getString(8);
                    int avaliableQuantity = cursor.getInt(9);
                    String couponTemplate = cursor.getString(10);
                    int printingRequireCustomer = cursor.getInt(11);
                    int printingRequireAmount = cursor.getInt(12);
                    String requiredAmount = cursor.getString(13);
                    int enable = cursor.getInt(14);
                    int canUseJustInTime = cursor.getInt(15);
                    int printable = cursor.getInt(16);

                    SdkPromotionCoupon coupon = new SdkPromotionCoupon();
                    coupon.setUid(uid);
                    coupon.setCodeLength(codeLength);
                    coupon.setName(name);
                    coupon.setStartDate(startDate);
                    coupon.setEndDate(endDate);
                    // The begin and end times are set only when the column is non-null, so a NULL
                    // in the database leaves whatever value a new SdkPromotionCoupon already
                    // holds.
                    if (avaliableBeginTime != null) {
                        coupon.setAvaliableBeginTime(avaliableBeginTime);
                    }
                    if (avaliableEndTime != null) {
                        coupon.setAvaliableEndTime(avaliableEndTime);
                    }
                    coupon.setDescription(description);
                    coupon.setAvaliableQuantity(avaliableQuantity);
                    coupon.setCouponTemplate(couponTemplate);
                    coupon.setPrintingRequireCustomer(printingRequireCustomer);
                    coupon.setPrintingRequireAmount(printingRequireAmount);
                    coupon.setRequiredAmount(NumberUtil.stringToBigDecimal(requiredAmount));
                    coupon.setEnable(enable);
                    coupon.setCanUseJustInTime(canUseJustInTime);
                    coupons.add(coupon);
                    // Setting printable after add still reaches the listed coupon, because the
                    // list holds the same object.
                    coupon.setPrintable(printable);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return coupons;
    }

    /**
     * 如果数据库中不存在就insert，如果数据库中存在了就update
     *
     * @param coupon
     */
    public synchronized void insertOrUpdate(SdkPromotionCoupon coupon) {
        // This lookup decides the branch, and insert and update then repeat the same uid lookup
        // themselves. The method is synchronized on the instance, so concurrent calls here cannot
        // both choose insert for one uid.
        List<SdkPromotionCoupon> coupons = queryCoupons("uid=?", new String[]{"" + coupon.getUid()});
        if (coupons.size() == 0) {
            LogUtil2.printLong("GGGGG TablePromotionCoupon insertOrUpdateData insert");
            insert(coupon);
        } else {
            LogUtil2.printLong("GGGGG TablePromotionCoupon insertOrUpdateData edit");
            update(coupon);
        }
    }

}
