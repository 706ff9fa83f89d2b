/*
 * Reads pass products from the passproduct table into CustomerPassProduct objects, after
 * createTable has set up the schema. query filters the table with a where clause from the caller,
 * while queryWithNames joins it to other tables to attach a display name. Both hand every cursor
 * row to readRow, which maps columns by position. Any projection passed through readRow must
 * therefore begin with all passproduct columns in table order.
 */
package cn.valririo.www.database;

import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;

import java.sql.Timestamp;
import java.util.ArrayList;

public class PassProductDao {
    private static PassProductDao instance;
    /**
     * Shared handle; set by the constructor and refreshed by createTable.
     */
    private SQLiteDatabase db;

    private PassProductDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public synchronized static PassProductDao getInstance() {
        if (instance == null) {
            instance = new PassProductDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();

        // uid is unique and is what readRow sets as the pass's uid; limitBeginDateTime and
        // limitEndDateTime are CHAR(19), the length of the yyyy-mm-dd hh:mm:ss text that readRow
        // parses with Timestamp.valueOf.
        db.execSQL("CREATE TABLE IF NOT EXISTS passproduct (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "uid INT(19) DEFAULT NULL," +
                "userId INT(19) DEFAULT NULL," +
                "description VARCHAR(200) DEFAULT NULL," +
                "productUid INT(19) DEFAULT NULL," +
                "times INT(10) DEFAULT NULL," +
                "price DECIMAL(10,2) DEFAULT NULL," +
                "enable TINYINT(2) DEFAULT 1," +
                "createUserId INT(10) DEFAULT NULL," +
                "promotionRuleUid INT(19) DEFAULT NULL," +
                "usageLimitType INT DEFAULT 0," +
                "usageLimitTimes INT(10) DEFAULT NULL," +
                "timeLimitType INT(2) NOT NULL DEFAULT 0," +
                "limitBeginDateTime CHAR(19) DEFAULT NULL," +
                "limitEndDateTime CHAR(19) DEFAULT NULL," +
                "durationInDays INT(2) DEFAULT NULL," +
                "commissionType INT(2) DEFAULT NULL," +
                "commissionValue DECIMAL(10,2) DEFAULT NULL," +
                "showInEshop INT(2) DEFAULT NULL," +
                "showInRShop INT(2) DEFAULT NULL," +
                "timeLimitable INT(2) DEFAULT NULL," +

                "UNIQUE(uid));"
        );

        return true;
    }

    public ArrayList<CustomerPassProduct> query(String searchKeywords, String[] values) {
        ArrayList<CustomerPassProduct> result = new ArrayList<CustomerPassProduct>();

        LogUtil2.printLong("GGG database = " + db + ", tbname = passproduct, searchKeywords = " + searchKeywords + ", values = " + values);
        // A null searchKeywords returns every pass; values fill its ? placeholders in order.
        Cursor cu = db.query("passproduct", null, searchKeywords, values, null, null, null);
        if (cu != null) {
            if (cu.getCount() > 0) {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    // readRow leaves the cursor position unchanged; only the loop advances it.
                    CustomerPassProduct customerPassProduct = readRow(cu);

                    result.add(customerPassProduct);

                    cu.moveToNext();
                }

            }

            cu.close();
        }

        return result;
    }

    /**
     *
     * 查询带名称的通票
     *
     */
    public ArrayList<CustomerPassProduct> queryWithNames() {
        ArrayList<CustomerPassProduct> result = new ArrayList<>();

        // First pass: passes tied to a product, named after product.name. passproduct.* comes
        // first in the projection, so readRow's positional reads still line up.
        Cursor cursor = db.query("passproduct inner join product on passproduct.productUid = product.uid", new String[]{"passproduct.*", "product.name"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CustomerPassProduct customerPassProduct = readRow(cursor);

                    String name = cursor.getString(cursor.getColumnIndex("product.name"));
                    customerPassProduct.setProductName(name);

                    result.add(customerPassProduct);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Second pass: passes tied to a promotion rule, named after comboName from
        // promotioncombogroup. These results are appended after the first set, so a pass matching
        // both joins appears twice and one matching neither is left out; a rule with several combo
        // group rows yields one entry per row.
        cursor = db.query("passproduct inner join promotioncombogroup on passproduct.promotionRuleUid = promotioncombogroup.promotionRuleUid", new String[]{"passproduct.*", "comboName"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CustomerPassProduct customerPassProduct = readRow(cursor);

                    String name = cursor.getString(cursor.getColumnIndex("comboName"));
                    customerPassProduct.setProductName(name);

                    result.add(customerPassProduct);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Columns 2 (userId) and 8 (createUserId) are skipped, and the rest up to 18 are read
     * unconditionally; 19 and 20 are guarded by isNull, so their setters run only when a value is
     * present.
     */
    public CustomerPassProduct readRow(Cursor cu) {
        long uid = cu.getLong(1);
        String description = cu.getString(3);
        long productUid = cu.getLong(4);
        int times = cu.getInt(5);
        // Price and commission value are read as text and converted by NumberUtil.toDecimal.
        String price = cu.getString(6);
        int enable = cu.getInt(7);
        long promotionRuleUid = cu.getLong(9);

        // 使用限制和有效期
        int usageLimitType = cu.getInt(10);
        int usageLimitTimes = cu.getInt(11);
        int timeLimitType = cu.getInt(12);
        String limitBeginDateTime = cu.getString(13);
        String limitEndDateTime = cu.getString(14);
        int durationInDays = cu.getInt(15);
        int commissionType = cu.getInt(16);
        String commissionValue = cu.getString(17);
        int showInEshop = cu.getInt(18);

        CustomerPassProduct customerPassProduct = new CustomerPassProduct();
        customerPassProduct.setUid(uid);
        customerPassProduct.setDescription(description);
        customerPassProduct.setProductUid(productUid);
        customerPassProduct.setProductUsageCount(times);
        customerPassProduct.setPrice(NumberUtil.toDecimal(price));
        customerPassProduct.setEnable(enable);
        // 促销自定义通票
        customerPassProduct.setPromotionRuleUid(promotionRuleUid);
        // 使用限制和有效期
        customerPassProduct.setUsageLimitType(usageLimitType);
        customerPassProduct.setUsageLimitTimes(usageLimitTimes);
        customerPassProduct.setTimeLimitType(timeLimitType);
        // Empty or null text leaves the limit unset; non-empty text must be in Timestamp.valueOf's
        // yyyy-[m]m-[d]d hh:mm:ss[.f...] form, otherwise it throws IllegalArgumentException and
        // the whole query fails.
        if (!TextUtils.isEmpty(limitBeginDateTime)) {
            customerPassProduct.setLimitBeginDateTime(Timestamp.valueOf(limitBeginDateTime));
        }
        if (!TextUtils.isEmpty(limitEndDateTime)) {
            customerPassProduct.setLimitEndDateTime(Timestamp.valueOf(limitEndDateTime));

        }
        customerPassProduct.setDurationInDays(durationInDays);
        customerPassProduct.setCommissionType(commissionType);
        customerPassProduct.setCommissionValue(NumberUtil.toDecimal(commissionValue));
        customerPassProduct.setShowInEshop(showInEshop);

        if (!cu.isNull(19)) {
            int sellableTimes = cu.getInt(19);
            customerPassProduct.setSellableTimes(sellableTimes);
        }

        if (!cu.isNull(20)) {
            int timeLimitable = cu.getInt(20);
            customerPassProduct.setTimeLimitable(timeLimitable);
        }

        return customerPassProduct;
    }
}
