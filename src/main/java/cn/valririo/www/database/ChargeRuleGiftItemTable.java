/*
 * Defines and reads the chargeRuleGiftItem table, where each row is one gift tied to a charge rule
 * by chargeRuleUid: an amount, points, a coupon or a shopping card rule, with optional limits on
 * how often it is rewarded. Callers take the lazily built singleton and run createTable first.
 * They then call queryGiftItems, which hands its cursor to readGiftItems to turn every row into a
 * SyncChargeRuleGiftItem.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChargeRuleGiftItemTable {

    private SQLiteDatabase database;

    private static ChargeRuleGiftItemTable instance;

    private ChargeRuleGiftItemTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so two threads calling at the same time cannot each build their own instance.
     */
    public static synchronized ChargeRuleGiftItemTable getInstance() {
        if (instance == null) {
            instance = new ChargeRuleGiftItemTable();
        }
        return instance;
    }

    public boolean createTable() {
        // Refreshes the handle taken in the constructor, so later queries use the database that
        // was current when the table was created.
        database = EncryptedDbHelper.getDatabase();
        final String SQL_STR = "CREATE TABLE IF NOT EXISTS chargeRuleGiftItem (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "chargeRuleUid INTEGER,"
                + "giftAmount DECIMAL(10,2),"
                + "giftPoint DECIMAL(10,2),"
                + "giftCouponUid INTEGER,"
                + "giftType INT(2),"
                + "rewardType INTEGER," // 0. 永久奖励；1. 有限次数奖励
                + "rewardCycle INTEGER,"
                // 当rewardType == 1时，需要填本字段；
                // 当rewardCycle == 1时，为每天的有效档位，-1表示不限
                // 当rewardCycle == 2时，为每周的有效档位，从周一至周天每天的有效档位，-1表示不限
                // 当rewardCycle == 3时，为每月的有效档位，从1号至31号每天的有效档位，-1表示不限
                // 当rewardCycle == 4时，为每年的有效档位，从1月至12月每天的有效档位，-1表示不限
                + "rewardTimes INTEGER," // 当rewardType == 1时，需要填本字段；
                + "giftShoppingCardRuleUid INTEGER,"
                + "UNIQUE(uid)" + ");";
        database.execSQL(SQL_STR);
        return true;
    }

    /**
     * Passing null columns selects every column, so the positional reads in readGiftItems line up.
     * selections uses ? placeholders filled from selectionArgs, and a null selections matches all
     * rows.
     */
    public List<SyncChargeRuleGiftItem> queryGiftItems(String selections, String[] selectionArgs) {
        Cursor cursor = database.query("chargeRuleGiftItem", null, selections, selectionArgs, null, null, null);
        return readGiftItems(cursor);
    }

    /**
     * Consumes and closes the cursor it is given. A null or empty cursor yields an empty list,
     * never null.
     */
    public List<SyncChargeRuleGiftItem> readGiftItems(Cursor cursor) {
        List<SyncChargeRuleGiftItem> giftItems = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // getCount was checked above, so the first row here always holds data.
                cursor.moveToFirst();
                int userId;
                long uid;
                long chargeRuleUid;
                BigDecimal giftAmount;
                BigDecimal giftPoint;
                long giftCouponUid;
                int giftType;
                int rewardType;
                int rewardCycle;
                int rewardTimes;
                long giftShoppingCardRuleUid;

                while (!cursor.isAfterLast()) {
                    // Indices follow the order of the CREATE statement, and column 0 is the
                    // autoincrement id, which is skipped. A table with another column order would
                    // be read into the wrong fields.
                    userId = cursor.getInt(1);
                    uid = cursor.getLong(2);
                    chargeRuleUid = cursor.getLong(3);
                    // Decimal columns are read as strings and parsed into BigDecimal rather than
                    // being fetched as doubles.
                    giftAmount = NumberUtil.parseDecimal(cursor.getString(4));
                    giftPoint = NumberUtil.parseDecimal(cursor.getString(5));
                    giftCouponUid = cursor.getLong(6);
                    giftType = cursor.getInt(7);
                    rewardType = cursor.getInt(8);
                    rewardCycle = cursor.getInt(9);
                    rewardTimes = cursor.getInt(10);
                    giftShoppingCardRuleUid = cursor.getLong(11);

                    SyncChargeRuleGiftItem giftItem = new SyncChargeRuleGiftItem();
                    giftItem.setUserId(userId);
                    giftItem.setUid(uid);
                    giftItem.setChargeRuleUid(chargeRuleUid);
                    giftItem.setGiftAmount(giftAmount);
                    giftItem.setGiftPoint(giftPoint);
                    giftItem.setGiftCouponUid(giftCouponUid);
                    giftItem.setGiftType(giftType);
                    giftItem.setRewardType(rewardType);
                    giftItem.setRewardCycle(rewardCycle);
                    giftItem.setRewardTimes(rewardTimes);
                    giftItem.setGiftShoppingCardRuleUid(giftShoppingCardRuleUid);
                    giftItems.add(giftItem);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return giftItems;
    }

}
