/*
 * Creates and reads the customermanagement table in the encrypted database, which holds customer
 * settings such as newcomer and referrer rewards, coupon uids and customer-day point rules.
 * getInstance returns the shared instance and createTable sets up the table. queryManagements
 * turns rows into SyncCustomerManagement objects by reading columns at fixed positions, so it
 * depends on the column order in createTable. No write methods are defined here.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCustomerManagement;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomerManagementTable {
    private static CustomerManagementTable instance;
    /**
     * Replaced by createTable with a fresh handle from EncryptedDbHelper, and used by
     * queryManagements.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    public static synchronized CustomerManagementTable getInstance() {
        if (instance == null) {
            instance = new CustomerManagementTable();
        }
        return instance;
    }

    private CustomerManagementTable() {
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // The table has no uid column and no UNIQUE constraint, so nothing here stops several rows
        // from existing. Every column except id may be NULL. queryManagements reads columns 1 to
        // 12 by position, so any new column must be added at the end.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS customermanagement (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userId INT(10)," +
                        "membershipCardImagePath VARCHAR(255) DEFAULT NULL," +
                        "promotionCouponUidForFresher INTEGER DEFAULT NULL," +
                        "promotionCouponUidForTicketComment INTEGER DEFAULT NULL," +
                        "rewardPointForFresher INT(10) DEFAULT NULL," +
                        "defaultCategoryUidForFresher INTEGER DEFAULT NULL," +
                        "rewardPointForReferrer INT(10) DEFAULT NULL," +
                        "rewardCouponUidForReferrer INTEGER DEFAULT NULL," +
                        "customerDayType INT DEFAULT NULL," +
                        "customerDay INT(2) DEFAULT NULL," +
                        "customerDayPointMultiple DECIMAL(10,2) DEFAULT NULL," +
                        "defaultCategoryUidForClient INTEGER DEFAULT NULL" +
                        ");");
        return true;

    }

    /**
     * 查询顾客管理信息
     *
     * @param selection     where后的查询条件，例如name =? AND password= ?
     * @param selectionArgs where后的查询条件中需要替换的字符，按先后顺序填充
     * @return 顾客管理信息列表
     */
    public ArrayList<SyncCustomerManagement> queryManagements(String selection, String[] selectionArgs) {
        ArrayList<SyncCustomerManagement> customerManagements = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database + ", tbname = customermanagement, searchKeywords = " + selection +
                ", values = " + selectionArgs);
        // With a null column list, columns come back in table order: 1 userId, 2
        // membershipCardImagePath, 3 to 8 the coupon, category and reward fields, 9
        // customerDayType, 10 customerDay, 11 customerDayPointMultiple, 12
        // defaultCategoryUidForClient. The indices below rely on that order.
        Cursor cursor = database.query("customermanagement", null, selection, selectionArgs, null, null,
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    String membershipCardImagePath = cursor.getString(2);
                    long promotionCouponUidForFresher = cursor.getLong(3);
                    long promotionCouponUidForTicketComment = cursor.getLong(4);
                    int rewardPointForFresher = cursor.getInt(5);
                    long defaultCategoryUidForFresher = cursor.getLong(6);
                    int rewardPointForReferrer = cursor.getInt(7);
                    long rewardCouponUidForReferrer = cursor.getLong(8);
                    int customerDayType = cursor.getInt(9);
                    int customerDay = cursor.getInt(10);
                    String tmp = cursor.getString(11);
                    // The multiple is stored as DECIMAL, read back as text and converted by
                    // NumberUtil.parseBigDecimal. This keeps the decimal digits that a double read
                    // could lose.
                    BigDecimal customerDayPointMultiple = NumberUtil.parseBigDecimal(tmp);
                    long defaultCategoryUidForClient = cursor.getLong(12);
                    SyncCustomerManagement customerManagement = new SyncCustomerManagement();
                    customerManagement.setUserId(userId);
                    customerManagement.setMembershipCardImagePath(membershipCardImagePath);
                    customerManagement.setPromotionCouponUidForFresher(promotionCouponUidForFresher);
                    customerManagement.setPromotionCouponUidForTicketComment(promotionCouponUidForTicketComment);
                    customerManagement.setRewardPointForFresher(rewardPointForFresher);
                    customerManagement.setDefaultCategoryUidForFresher(defaultCategoryUidForFresher);
                    customerManagement.setRewardPointForReferrer(rewardPointForReferrer);
                    customerManagement.setRewardCouponUidForReferrer(rewardCouponUidForReferrer);
                    customerManagement.setCustomerDay(customerDay);
                    customerManagement.setCustomerDayPointMultiple(customerDayPointMultiple);
                    customerManagement.setDefaultCategoryUidForClient(defaultCategoryUidForClient);
                    customerManagement.setCustomerDayType(customerDayType);
                    customerManagements.add(customerManagement);
                    cursor.moveToNext();
                }
            }

            // Closed after all rows are copied. An empty table gives an empty list, and a null
            // cursor does too.
            cursor.close();
        }
        return customerManagements;
    }
}
