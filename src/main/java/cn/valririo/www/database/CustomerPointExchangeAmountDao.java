/*
 * Creates and reads the CustomerPointExchangeAmount table, which holds one amount row per uid,
 * through a lazily built singleton. The constructor and createTable both take the handle from
 * EncryptedDbHelper, so query works on whichever handle was fetched last. createTable is expected
 * to run before the first query on a fresh database. query turns each matching row into a
 * SyncCustomerPointExchangeAmount.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CustomerPointExchangeAmountDao {

    private SQLiteDatabase database;

    private static CustomerPointExchangeAmountDao instance;

    private CustomerPointExchangeAmountDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CustomerPointExchangeAmountDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointExchangeAmountDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("CustomerPointExchangeAmount");
        // UNIQUE(uid) allows at most one row per uid. Because uid may be NULL and SQLite treats
        // NULLs as distinct, several rows with a NULL uid can still exist. IF NOT EXISTS leaves an
        // existing table unchanged, so column changes made here reach only new databases.
        sql.append(" (")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("userId").append(" INT(10),")
                .append("uid").append(" INTEGER,")
                .append("pointExchangeAmount").append(" DECIMAL(10,2) NOT NULL,")
                .append("amountToExchange").append(" DECIMAL(10,2) NOT NULL,")
                .append("UNIQUE(")
                .append("uid").append(")")
                .append(");");

        database.execSQL(sql.toString());

        return true;
    }

    public List<SyncCustomerPointExchangeAmount> query(String searchKeywords, String[] values) {
        List<SyncCustomerPointExchangeAmount> amountRules = new ArrayList<>();

        LogUtil2.printLong("GGG database = " + database + ", tbname = CustomerPointExchangeAmount, searchKeywords = " + searchKeywords + ", values = " + values);
        // A null column list selects every column, so the indices below depend on createTable's
        // order: 0 id, 1 userId, 2 uid, 3 pointExchangeAmount, 4 amountToExchange.
        Cursor cursor = database.query("CustomerPointExchangeAmount", null, searchKeywords, values, null, null, null);

        if (cursor != null) {

            // An empty result gives back an empty list, never null. The id column at index 0 is
            // not copied into the result.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    BigDecimal pointExchangeAmount = NumberUtil.toBigDecimal(cursor.getString(3));
                    BigDecimal amountToExchange = NumberUtil.toBigDecimal(cursor.getString(4));

                    SyncCustomerPointExchangeAmount amount = new SyncCustomerPointExchangeAmount();
                    amount.setUserId(userId);
                    amount.setUid(uid);
                    amount.setPointExchangeAmount(pointExchangeAmount);
                    amount.setAmountToExchange(amountToExchange);

                    amountRules.add(amount);
                }
            }

            cursor.close();
        }

        return amountRules;
    }
}
