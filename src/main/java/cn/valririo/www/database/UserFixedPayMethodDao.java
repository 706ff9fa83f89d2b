/*
 * Stores fixed payment methods in the userFixedPayMethod table, one row per code, and reads them
 * back as SdkCustomerPayMethod objects ordered by orderNum. getInstance builds the single instance
 * that holds the database handle, and createTable creates the table before any query. query does
 * the grouping, sorting and conversion of each row, including turning the text surcharge into a
 * BigDecimal.
 */
package cn.valririo.www.database;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 用户固定支付方式表
 */
public class UserFixedPayMethodDao {

    private static UserFixedPayMethodDao instance;

    private SQLiteDatabase db;

    private UserFixedPayMethodDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static UserFixedPayMethodDao getInstance() {
        if (instance == null) {
            instance = new UserFixedPayMethodDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        // UNIQUE(code) allows one row per code. useForRecharge defaults to 0 and orderNum to 100,
        // so a method stored without an order sorts after any method with a lower number.
        String sql = "CREATE TABLE IF NOT EXISTS userFixedPayMethod"
                + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(19),"
                + "uid INT(19),"
                + "code INTEGER NOT NULL,"
                + "name TEXT NOT NULL,"
                + "showInClient INTEGER, "                // 停用不展示也不能使用 0-不展示， 1-展示
                + "useForRecharge INT DEFAULT '0',"
                + "surcharge DECIMAL(10,5),"
                + "orderNum INTEGER DEFAULT '100'," // 排序
                + "enable INTEGER,"                      // 0-已删除，1-未删除
                + "datetime TEXT,"
                + "UNIQUE(code)"
                + ");";
        db.execSQL(sql);

        return true;
    }

    public ArrayList<SdkCustomerPayMethod> query(String searchKeywords, String[] values) {
        ArrayList<SdkCustomerPayMethod> customerPayMethods = new ArrayList<>();

        // Grouping by code, which is already unique, yields one row per code; sorting by orderNum
        // ASC places a method with orderNum 10 before one left at the default of 100.
        Cursor cur = db.query("userFixedPayMethod", null, searchKeywords,
                values, "code", null, "orderNum ASC");
        if (null != cur) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    cur.getInt(1);
                    final long uid = cur.getLong(2);
                    final int code = cur.getInt(3);
                    final String name = cur.getString(4);
                    final int showInClient = cur.getInt(5);
                    final int useForRecharge = cur.getInt(6);
                    // surcharge is read as text and passed to NumberUtil.toBigDecimal rather than
                    // read as a double.
                    final BigDecimal surcharge = NumberUtil.toBigDecimal(cur.getString(7));
                    final int orderNum = cur.getInt(8);
                    final int enable = cur.getInt(9);
                    final String datetime = cur.getString(10);

                    SdkCustomerPayMethod customerPayMethod = new SdkCustomerPayMethod();
                    customerPayMethod.setUid(uid);
                    customerPayMethod.setCode(code);
                    customerPayMethod.setName(name);
                    customerPayMethod.setEnable(enable);
                    customerPayMethod.setDatetime(datetime);
                    // apiName is filled from the name column because the table has no separate
                    // column for it.
                    customerPayMethod.setApiName(name);
                    customerPayMethod.setUseForRecharge(useForRecharge);
                    customerPayMethod.setSurcharge(surcharge);
                    customerPayMethod.setShowInClient(showInClient);
                    customerPayMethod.setOrderNum(orderNum);

                    customerPayMethods.add(customerPayMethod);

                    cur.moveToNext();
                }
            }
            // Closed after all rows are read; an absent or empty cursor leaves the list empty.
            cur.close();
        }

        return customerPayMethods;
    }
}
