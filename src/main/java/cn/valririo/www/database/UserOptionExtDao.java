/*
 * Creates the UserOptionExt table, which holds per-user pre-ticket and delivery printer template
 * settings, and reads its rows back into SyncUserOptionExt objects. It follows the same lazy
 * singleton and createTable-first pattern as the other DAOs in this package. Rows are read by
 * column position, so the column order in createTable fixes what each index means.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncUserOptionExt;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * UserOption 的扩展数据表
 */
public class UserOptionExtDao {
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static UserOptionExtDao instance;

    /**
     * Taken at construction and replaced on each createTable call; queryUserOptionExts reads
     * through it.
     */
    private SQLiteDatabase database;

    private UserOptionExtDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized UserOptionExtDao getInstance() {
        if (instance == null) {
            instance = new UserOptionExtDao();
        }

        return instance;
    }

    /**
     * Columns run from id at index 0 to deliveryPrinterTemplate110 at index 8. IF NOT EXISTS
     * leaves an existing table unchanged, and the method returns true whenever execSQL does not
     * throw.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        //noinspection SpellCheckingInspection
        String sql = "CREATE TABLE IF NOT EXISTS UserOptionExt (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,selectedPreTicketPrinterTemplate INTEGER,preTicketPrinterTemplate VARCHAR(2048),preTicketPrinterTemplate80 VARCHAR(2048)" +
                ",selectedDeliveryPrinterTemplate INTEGER,deliveryPrinterTemplate VARCHAR(2048),deliveryPrinterTemplate80 VARCHAR(2048),deliveryPrinterTemplate110 VARCHAR(2048),UNIQUE(id));";

        database.execSQL(sql);
        return true;
    }

    /**
     * searchKeywords is a where clause whose ? placeholders are bound from values. Passing null
     * for both returns every row, and an empty list comes back when nothing matches.
     */
    public List<SyncUserOptionExt> queryUserOptionExts(String searchKeywords, String[] values) {
        List<SyncUserOptionExt> userOptionExts = new LinkedList<>();
        // A null column list returns all nine columns in declared order.
        Cursor cursor = database.query("UserOptionExt", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // i walks from 0 to 8. The last read uses i without incrementing it, because
                    // deliveryPrinterTemplate110 is the final column.
                    int i = 0;
                    // The Integer locals are boxed from getInt's primitive int, so they never hold
                    // null.
                    Integer id = cursor.getInt(i++);
                    int userId = cursor.getInt(i++);
                    Integer selectedPreTicketPrinterTemplate = cursor.getInt(i++);
                    String preTicketPrinterTemplate = cursor.getString(i++);
                    String preTicketPrinterTemplate80 = cursor.getString(i++);
                    Integer selectedDeliveryPrinterTemplate = cursor.getInt(i++);
                    String deliveryPrinterTemplate = cursor.getString(i++);
                    String deliveryPrinterTemplate80 = cursor.getString(i++);
                    String deliveryPrinterTemplate110 = cursor.getString(i);

                    SyncUserOptionExt syncUserOptionExt = new SyncUserOptionExt();
                    syncUserOptionExt.setId(id);
                    syncUserOptionExt.setUserId(userId);
                    syncUserOptionExt.setSelectedPreTicketPrinterTemplate(selectedPreTicketPrinterTemplate);
                    syncUserOptionExt.setPreTicketPrinterTemplate(preTicketPrinterTemplate);
                    syncUserOptionExt.setPreTicketPrinterTemplate80(preTicketPrinterTemplate80);
                    syncUserOptionExt.setSelectedDeliveryPrinterTemplate(selectedDeliveryPrinterTemplate);
                    syncUserOptionExt.setDeliveryPrinterTemplate(deliveryPrinterTemplate);
                    syncUserOptionExt.setDeliveryPrinterTemplate80(deliveryPrinterTemplate80);
                    syncUserOptionExt.setDeliveryPrinterTemplate110(deliveryPrinterTemplate110);

                    userOptionExts.add(syncUserOptionExt);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed after copying on both the empty and the non-empty path.
            cursor.close();
        }
        return userOptionExts;
    }
}
