/*
 * Stores and loads customer point rules in the customerpointrule table, one row per uid, through a
 * lazily created singleton. createTable re-fetches the handle from EncryptedDbHelper and creates
 * the table only if it is absent. query runs a caller-supplied where clause and turns each row
 * into a PointRule, converting the decimal columns from their string form through NumberUtil.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.PointRule;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class CustomerPointRuleDao {

    private SQLiteDatabase database;

    private static CustomerPointRuleDao instance;

    private CustomerPointRuleDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CustomerPointRuleDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointRuleDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("customerpointrule");
        // Flag and type columns default to 1 when an insert leaves them out, while the amount
        // columns and discountNoPoint default to NULL. UNIQUE(uid) allows one rule per non-null
        // uid.
        sql.append(" (")
                .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("uid").append(" INT(19) DEFAULT NULL,")
                .append("userId").append(" INT(19) DEFAULT NULL,")
                .append("enablePointReward").append(" TINYINT(2) DEFAULT 1,")
                .append("pointRewardType").append(" TINYINT(2) DEFAULT 1,")
                .append("pointRewardRequiredAmount").append(" DECIMAL(10,2) DEFAULT NULL,")
                .append("amountExchangePoint").append(" DECIMAL(10,2) DEFAULT NULL,")
                .append("enablePointExchange").append(" TINYINT(2) DEFAULT 1,")
                .append("pointExchangeType").append(" TINYINT(2) DEFAULT 1,")
                .append("pointExchangeAmount").append(" DECIMAL(10,2) DEFAULT NULL,")
                .append("amountToExchange").append(" DECIMAL(10,2) DEFAULT NULL,")
                .append("pointExchangeOneProduct").append(" DECIMAL(10,2) DEFAULT NULL,")
                .append("barcodeProductPoint").append(" TINYINT(2) DEFAULT 1,")
                .append("discountNoPoint").append(" TINYINT(2) DEFAULT NULL,")
                .append("UNIQUE(")
                .append("uid").append(")")
                .append(");");

        database.execSQL(sql.toString());

        return true;
    }

    public ArrayList<PointRule> query(String searchKeywords, String[] values) {
        ArrayList<PointRule> pointRules = new ArrayList<>();

        LogUtil2.printLong("GGG database = " + database + ", tbname = customerpointrule, searchKeywords = " + searchKeywords + ", values = " + values);
        // All columns are selected, so the getInt and getString indices below must match
        // createTable's column order. Adding or reordering a column there shifts every index.
        Cursor cursor = database.query("customerpointrule", null, searchKeywords, values, null, null, null);

        if (cursor != null) {

            // A null cursor or a result with no rows gives back an empty list. The cursor is
            // closed only when it is non-null, after all rows have been copied.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Index 2 (userId) is skipped and never reaches the PointRule.
                    long uid = cursor.getLong(1);
                    // Index 3 is the enablePointReward column and index 7 below is
                    // enablePointExchange. Their values are stored through setExchangeLimitType
                    // and setExchangeLimitTimes.
                    int exchangeLimitType = cursor.getInt(3);
                    int pointRewardType = cursor.getInt(4);
                    // Amount columns are held as strings here and converted with
                    // NumberUtil.toBigDecimal in the setter calls below. Any of these columns may
                    // hold NULL, since none of them is NOT NULL.
                    String pointRewardRequiredAmount = cursor.getString(5);
                    String amountExchangePoint = cursor.getString(6);
                    int exchangeLimitTimes = cursor.getInt(7);
                    int pointExchangeType = cursor.getInt(8);
                    String pointExchangeAmount = cursor.getString(9);
                    String amountToExchange = cursor.getString(10);
                    String pointExchangeOneProduct = cursor.getString(11);
                    int barcodeProductPoint = cursor.getInt(12);
                    int discountNoPoint = cursor.getInt(13);

                    PointRule pointRule = new PointRule();
                    // Only uid identifies the rule in the result; the table's own id is not
                    // copied.
                    pointRule.setUid(uid);
                    pointRule.setExchangeLimitType(exchangeLimitType);
                    pointRule.setPointRewardType(pointRewardType);
                    pointRule.setPointRewardRequiredAmount(NumberUtil.toBigDecimal(pointRewardRequiredAmount));
                    pointRule.setAmountExchangePoint(NumberUtil.toBigDecimal(amountExchangePoint));
                    pointRule.setExchangeLimitTimes(exchangeLimitTimes);
                    pointRule.setPointExchangeType(pointExchangeType);
                    pointRule.setPointExchangeAmount(NumberUtil.toBigDecimal(pointExchangeAmount));
                    pointRule.setAmountToExchange(NumberUtil.toBigDecimal(amountToExchange));
                    pointRule.setPointExchangeOneProduct(NumberUtil.toBigDecimal(pointExchangeOneProduct));
                    pointRule.setBarcodeProductPoint(barcodeProductPoint);
                    pointRule.setDiscountNoPoint(discountNoPoint);

                    pointRules.add(pointRule);
                }
            }

            cursor.close();
        }

        return pointRules;
    }
}
