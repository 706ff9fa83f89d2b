/*
 * Stores generated coupon codes in the createCoupon table and reads them back as SdkCreateCoupon
 * objects. insertCoupon and updateCoupon both first look the code up through queryCoupons, which
 * passes its cursor to readCoupons. Insert only adds a code that is not yet present, and update
 * only touches one that is. The code column has no unique constraint, so this lookup is what keeps
 * inserts made here from repeating a code.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.SdkCreateCoupon;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * 生成优惠卷表
 */
public class CreateCouponTable {

    private SQLiteDatabase database;

    private static CreateCouponTable instance;

    private CreateCouponTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CreateCouponTable getInstance() {
        if (instance == null) {
            instance = new CreateCouponTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        final String SQL_STR = "CREATE TABLE IF NOT EXISTS createCoupon (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "code TEXT not null,"
                + "customerUid INTEGER,"
                + "ticketUid INTEGER,"// 原始小票uid
                + "promotionCouponUid INTEGER,"// 优惠券规则uid
                + "sendState INTEGER default 0,"// 优惠券发放的状态，0：领卡优惠券，未发卡；1：领卡优惠券，已发卡； 2，购物优惠券，未发卡；3：购物优惠券，已发卡
                + "sendCnt TINYINT default 0"// 发卡次数
                + ");";
        database.execSQL(SQL_STR);
        // Callers get false here after the statement runs without error.
        return false;
    }

    public void insertCoupon(SdkCreateCoupon coupon) {
        // Inserting a code that already exists does nothing, so calling this twice for one coupon
        // leaves a single row.
        List<SdkCreateCoupon> coupons = queryCoupons("code=?", new String[]{coupon.getCode() + ""});
        if (coupons.size() > 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("code", coupon.getCode());
        cv.put("customerUid", coupon.getCustomerUid());
        cv.put("ticketUid", coupon.getTicketUid());
        cv.put("promotionCouponUid", coupon.getPromotionCouponUid());
        cv.put("sendState", coupon.getSendState());
        // sendCnt is not written, so a new row starts at the column default of 0.
        database.insert("createCoupon", null, cv);
    }

    public void updateCoupon(SdkCreateCoupon coupon) {
        List<SdkCreateCoupon> coupons = queryCoupons("code=?", new String[]{coupon.getCode() + ""});
        // Updating an unknown code does nothing; it does not insert the coupon.
        if (coupons.size() == 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("code", coupon.getCode());
        cv.put("customerUid", coupon.getCustomerUid());
        cv.put("ticketUid", coupon.getTicketUid());
        cv.put("promotionCouponUid", coupon.getPromotionCouponUid());
        cv.put("sendState", coupon.getSendState());
        cv.put("sendCnt", coupon.getSendCnt());
        // Unlike insertCoupon, this writes sendCnt, and it rewrites every row whose code matches.
        database.update("createCoupon", cv, "code=?", new String[]{coupon.getCode() + ""});
    }

    /**
     * Consumes and closes the cursor. Values are read by position after the id in column 0, so the
     * table must keep the column order of its CREATE statement. Null or empty input yields an
     * empty list.
     */
    public List<SdkCreateCoupon> readCoupons(Cursor cursor) {
        List<SdkCreateCoupon> coupons = new LinkedList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String code;
                long customerUid;
                long ticketUid;
                long promotionCouponUid;// 优惠券规则uid
                int sendState;// 优惠券发放的状态，0：领卡优惠券，未发卡；1：领卡优惠券，已发卡； 2，购物优惠券，未发卡；3：购物优惠券，已发卡
                short sendCnt;
                while (!cursor.isAfterLast()) {
                    code = cursor.getString(1);
                    customerUid = cursor.getLong(2);
                    ticketUid = cursor.getLong(3);
                    promotionCouponUid = cursor.getLong(4);
                    sendState = cursor.getInt(5);
                    // The TINYINT column is read with getShort, matching the type of the local.
                    sendCnt = cursor.getShort(6);

                    SdkCreateCoupon coupon = new SdkCreateCoupon();
                    coupon.setCode(code);
                    coupon.setCustomerUid(customerUid);
                    coupon.setTicketUid(ticketUid);
                    coupon.setPromotionCouponUid(promotionCouponUid);
                    coupon.setSendState(sendState);
                    coupon.setSendCnt(sendCnt);
                    coupons.add(coupon);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return coupons;
    }

    /**
     * Null columns select every column, so the positional reads in readCoupons line up.
     */
    public List<SdkCreateCoupon> queryCoupons(String whereClause, String[] whereArgs) {
        Cursor cursor = database.query("createCoupon", null, whereClause, whereArgs, null, null, null);
        return readCoupons(cursor);
    }

}
