/*
 * Reads product reminder settings from the productreminder table. query maps every matching row to
 * a SyncProductReminder and parses the stored datetime text through DateUtils.parseDateTime.
 * getByProductUid narrows that result to a single reminder per product. Apart from createTable,
 * the class has no write methods.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.valririo.www.util.DateUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProductReminderDao {
    private static ProductReminderDao mInstance;

    private SQLiteDatabase database;

    private ProductReminderDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static ProductReminderDao getInstance() {
        if (mInstance == null) {
            mInstance = new ProductReminderDao();
        }

        return mInstance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // uid is UNIQUE but productUid is not, so one product may have several reminders;
        // smsNotice and wxNotice default to 0 when a row omits them.
        String sql = "CREATE TABLE IF NOT EXISTS productreminder (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "productUid INTEGER,"
                + "cycleDays INTEGER,"
                + "smsNotice INTEGER default 0,"
                + "smsContent TEXT,"
                + "wxNotice INTEGER default 0,"
                + "wxContent TEXT,"
                + "datetime TEXT,"
                + "enable INTEGER,"
                + "UNIQUE(uid));";
        database.execSQL(sql);

        return true;
    }

    public List<SyncProductReminder> query(String where, String[] whereValue) {
        // No ORDER BY is given, so row order is left to SQLite.
        Cursor cursor = database.query("productreminder", null, where, whereValue, null, null, null);
        List<SyncProductReminder> productReminderList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    //0为自增id
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long productUid = cursor.getLong(3);
                    int cycleDays = cursor.getInt(4);
                    int smsNotice = cursor.getInt(5);
                    String smsContent = cursor.getString(6);
                    int wxNotice = cursor.getInt(7);
                    String wxContent = cursor.getString(8);
                    String datetimeStr = cursor.getString(9);
                    int enable = cursor.getInt(10);

                    SyncProductReminder sdkProductReminder = new SyncProductReminder();
                    sdkProductReminder.setUserId(userId);
                    sdkProductReminder.setUid(uid);
                    sdkProductReminder.setProductUid(productUid);
                    sdkProductReminder.setCycleDays(cycleDays);
                    sdkProductReminder.setSmsNotice(smsNotice);
                    sdkProductReminder.setSmsContent(smsContent);
                    sdkProductReminder.setWxNotice(wxNotice);
                    sdkProductReminder.setWxContent(wxContent);
                    // datetime is handed over as a parsed value rather than the stored string;
                    // what unparsable text yields depends on DateUtils.
                    sdkProductReminder.setDatetime(DateUtils.parseDateTime(datetimeStr));
                    sdkProductReminder.setEnable(enable);

                    productReminderList.add(sdkProductReminder);

                    cursor.moveToNext();
                }

            }
            cursor.close();
        }
        return productReminderList;
    }

    public SyncProductReminder getByProductUid(long productUid) {
        List<SyncProductReminder> productReminderList = query("productUid=?", new String[]{productUid + ""});
        // Returns the first match, and when a product has several reminders, which one comes first
        // is not fixed; null means none is stored, so callers must check for it.
        if (productReminderList.size() > 0) {
            return productReminderList.get(0);
        }

        return null;
    }
}
