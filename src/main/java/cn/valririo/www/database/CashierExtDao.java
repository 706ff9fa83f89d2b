/*
 * Reads cashier extension rows from the cashierExt table into SyncCashierExt objects. The two
 * nullable limit columns, lowestDiscount and lowestDiscountPrice, keep SQL NULL as a null value
 * instead of a number. getInstance is synchronized, so the one instance is created only once even
 * under concurrent first calls.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCashierExt;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Description: 收银员表的扩展属性DAO
 */
public class CashierExtDao {
    private SQLiteDatabase database;

    private static CashierExtDao instance;

    private CashierExtDao() {
        super();
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CashierExtDao getInstance() {
        if (instance == null) {
            instance = new CashierExtDao();
        }

        return instance;
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(userId, cashierUid) allows one row per cashier for each user. Types such as
        // BIGINT(19) and decimal(10,5) are accepted by SQLite through its type-affinity rules
        // rather than enforced as written.
        String sql = "CREATE TABLE IF NOT EXISTS cashierExt (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10) NOT NULL," +
                "cashierUid BIGINT(19) NOT NULL," +
                "lowestDiscount INT(10) NULL DEFAULT NULL," +
                "employeeRoleUid BIGINT(19) NULL DEFAULT NULL," +
                "lowestDiscountPrice decimal(10,5)," +
                "UNIQUE(userId, cashierUid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * A null selection returns all rows; columns are read by position in the order createTable
     * declares.
     */
    public ArrayList<SyncCashierExt> queryCashierExts(String searchKeywords, String[] values) {
        ArrayList<SyncCashierExt> saveData = new ArrayList<>();

        Cursor cursor = database.query("cashierExt", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long cashierUid = cursor.getLong(2);
                    // getInt cannot signal NULL, so the isNull check below decides whether this
                    // value or null is stored.
                    int lowestDiscount = cursor.getInt(3);
                    long employeeRoleUid = cursor.getLong(4);

                    SyncCashierExt syncCashierExt = new SyncCashierExt();
                    syncCashierExt.setUserId(userId);
                    syncCashierExt.setCashierUid(cashierUid);
                    if (cursor.isNull(3)) {
                        syncCashierExt.setLowestDiscount(null);
                    } else {
                        syncCashierExt.setLowestDiscount(lowestDiscount);
                    }
                    syncCashierExt.setEmployeeRoleUid(employeeRoleUid);
                    if(cursor.isNull(5)){
                        syncCashierExt.setLowestDiscountPrice(null);
                    }else{
                        // The price is read as text and parsed by NumberUtil.parseDecimal instead
                        // of being read as a floating-point number.
                        BigDecimal lowestDiscountPrice = NumberUtil.parseDecimal(cursor.getString(5));
                        syncCashierExt.setLowestDiscountPrice(lowestDiscountPrice);
                    }

                    saveData.add(syncCashierExt);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return saveData;
    }
}
