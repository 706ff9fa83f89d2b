/*
 * Stores custom payment methods in the custompaymethod table of the encrypted database and turns
 * its rows back into SdkCustomerPayMethod objects. Callers get the shared instance from
 * getInstance, and createTable sets up the table. Each row is keyed by its unique code. save
 * checks for a row with that code and then inserts or updates, and update does nothing when no
 * such row exists. queryPayMethods reads columns by fixed position, so it depends on the column
 * order written in createTable.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CustomPayMethodTable {
    private static CustomPayMethodTable instance;
    /**
     * Set when the singleton is built. createTable replaces it with a fresh handle from
     * EncryptedDbHelper, and every later insert, update and query uses whatever handle is held
     * here.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    /**
     * Builds the single instance on first call. The class-level lock stops two threads from each
     * creating one.
     */
    public static synchronized CustomPayMethodTable getInstance() {
        if (instance == null) {
            instance = new CustomPayMethodTable();
        }
        return instance;
    }

    private CustomPayMethodTable() {
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // IF NOT EXISTS lets this run on every start without losing rows. UNIQUE(code) makes code
        // the key that update and save match on. queryPayMethods reads columns 2 to 10 by
        // position, so new columns must go after isOem.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS custompaymethod (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userId INT(19)," +
                        "uid INT(19)," +
                        "code INTEGER NOT NULL," +
                        "name VARCHAR NOT NULL," +
                        "enable INT," +
                        "datetime DATETIME," +
                        "useForRecharge INT DEFAULT '0'," +
                        "surcharge DECIMAL(10,5)," +
                        "orderNum INT DEFAULT '100'," +
                        "isOem INT DEFAULT '0', " +
                        "UNIQUE(code)" +
                        ");");
        return true;
    }

    /**
     * 新增自定义付款方式
     *
     * @param sdkCustomerPayMethod 自定义付款方式
     */
    public synchronized void insert(SdkCustomerPayMethod sdkCustomerPayMethod) {
        // id comes from AUTOINCREMENT and userId is never put, so it stays NULL. surcharge is
        // saved as text from NumberUtil.bigDecimalToString and is turned back into a number by
        // NumberUtil.parseBigDecimal in queryPayMethods.
        ContentValues values = new ContentValues();
        values.put("uid", sdkCustomerPayMethod.getUid());
        values.put("code", sdkCustomerPayMethod.getCode());
        values.put("name", sdkCustomerPayMethod.getName());
        values.put("enable", sdkCustomerPayMethod.getEnable());
        values.put("datetime", sdkCustomerPayMethod.getDatetime());
        values.put("useForRecharge", sdkCustomerPayMethod.getUseForRecharge());
        values.put("surcharge", NumberUtil.bigDecimalToString(sdkCustomerPayMethod.getSurcharge()));
        values.put("orderNum", sdkCustomerPayMethod.getOrderNum());
        values.put("isOem", sdkCustomerPayMethod.getIsOem());
        database.insert("custompaymethod", null, values);
    }

    /**
     * 编辑自定义付款方式
     *
     * @param sdkCustomerPayMethod 自定义付款方式
     */
    public synchronized void update(SdkCustomerPayMethod sdkCustomerPayMethod) {
        // Returns without writing when no row has this code, so update never creates rows. save
        // sends that case to insert instead.
        List<SdkCustomerPayMethod> payMethods = queryPayMethods("code=?", new String[]{sdkCustomerPayMethod.getCode() + ""});
        if (payMethods.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", sdkCustomerPayMethod.getUid());
        values.put("code", sdkCustomerPayMethod.getCode());
        values.put("name", sdkCustomerPayMethod.getName());
        values.put("enable", sdkCustomerPayMethod.getEnable());
        values.put("datetime", sdkCustomerPayMethod.getDatetime());
        values.put("useForRecharge", sdkCustomerPayMethod.getUseForRecharge());
        values.put("surcharge", NumberUtil.bigDecimalToString(sdkCustomerPayMethod.getSurcharge()));
        values.put("orderNum", sdkCustomerPayMethod.getOrderNum());
        values.put("isOem", sdkCustomerPayMethod.getIsOem());
        // Matches the row by code. The same code is put back into values, so the row keeps its key
        // and every other listed column is overwritten.
        database.update("custompaymethod", values, "code=?", new String[]{sdkCustomerPayMethod.getCode() + ""});
    }

    /**
     * Runs a query on every column and maps each returned row to a new SdkCustomerPayMethod. A
     * null selection returns all rows. The result is an empty list when nothing matches or the
     * cursor is null.
     */
    public ArrayList<SdkCustomerPayMethod> queryPayMethods(String selection, String[] selectionArgs) {
        ArrayList<SdkCustomerPayMethod> payMethods = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database + ", tbname = custompaymethod, searchKeywords = " + selection +
                ", values = " + selectionArgs);
        // With null for the column list, every column comes back in table order: 0 id, 1 userId, 2
        // uid, 3 code, 4 name, 5 enable, 6 datetime, 7 useForRecharge, 8 surcharge, 9 orderNum, 10
        // isOem. The fixed indices below depend on that order, and userId is never read.
        Cursor cursor = database.query("custompaymethod", null, selection, selectionArgs, null, null,
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(2);
                    int code = cursor.getInt(3);
                    String name = cursor.getString(4);
                    int enable = cursor.getInt(5);
                    String datetime = cursor.getString(6);
                    Integer useForRecharge = cursor.getInt(7);
                    String tmp = cursor.getString(8);
                    BigDecimal surcharge = NumberUtil.parseBigDecimal(tmp);
                    tmp = cursor.getString(9);
                    // When the orderNum text is blank, the value falls back to 100, the same as
                    // the column default. For example, a row stored with NULL orderNum reads back
                    // with orderNum 100.
                    int orderNum = 100;
                    if (!StringUtils.isBlank(tmp)) {
                        orderNum = cursor.getInt(9);
                    }
                    int isOem = cursor.getInt(10);
                    SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
                    payMethod.setUid(uid);
                    payMethod.setCode(code);
                    payMethod.setName(name);
                    payMethod.setEnable(enable);
                    payMethod.setDatetime(datetime);
                    // There is no apiName column, so apiName is filled from the stored name.
                    payMethod.setApiName(name);
                    payMethod.setUseForRecharge(useForRecharge);
                    payMethod.setSurcharge(surcharge);
                    payMethod.setOrderNum(orderNum);
                    payMethod.setIsOem(isOem);
                    payMethods.add(payMethod);
                    cursor.moveToNext();
                }
            }

            // Closed only after every row has been copied into objects, because the objects hold
            // no link to the cursor.
            cursor.close();
        }
        return payMethods;
    }

    /**
     * Picks insert or update by code. If code 7 has no row, the method is inserted. If it has one,
     * every listed field of that row is overwritten. update repeats the lookup before it writes.
     */
    public void save(SdkCustomerPayMethod sdkCustomerPayMethod) {
        List<SdkCustomerPayMethod> payMethods = queryPayMethods("code=?", new String[]{sdkCustomerPayMethod.getCode() + ""});
        if (payMethods.size() == 0) {
            insert(sdkCustomerPayMethod);
        } else {
            update(sdkCustomerPayMethod);
        }
    }
}
