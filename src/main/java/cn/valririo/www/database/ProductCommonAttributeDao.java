/*
 * Stores per-product common attributes in productcommonattribute, one row per productUid, and
 * reads them back as SyncProductCommonAttribute objects. A lazily created singleton keeps the
 * database handle from EncryptedDbHelper; createTable fetches it again before it runs its DDL.
 * queryList selects every column and maps fields by position, so its indexes depend on the column
 * order defined here. Only some of the columns are copied into the result objects.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductCommonAttributeDao {

    private SQLiteDatabase db;
    private static ProductCommonAttributeDao instance;

    public static synchronized ProductCommonAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductCommonAttributeDao();
        }

        return instance;
    }

    private ProductCommonAttributeDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        //创建普通表
        String sql = "CREATE TABLE IF NOT EXISTS productcommonattribute (id INTEGER PRIMARY KEY AUTOINCREMENT";
        sql += ",userId INT(10) NOT NULL";
        sql += ",productUid BIGINT(19) NOT NULL";//2
        sql += ",commissionType INT(2) NULL DEFAULT NULL";
        sql += ",commissionValue DECIMAL(10,2) NULL DEFAULT NULL";
        sql += ",rewardPoint DECIMAL(10,2) NULL DEFAULT NULL";
        sql += ",canAppointed INT(2) NULL DEFAULT NULL";
        sql += ",isTiming INT(2) NULL DEFAULT NULL";
        sql += ",minutesForSalePrice INT(10) NULL DEFAULT NULL";
        sql += ",atLeastMinutes INT(10) NULL DEFAULT NULL";
        sql += ",enableBatch INT(2) NULL DEFAULT NULL";
        sql += ",stockDeductionType INT(2) NULL DEFAULT NULL";
        sql += ",rewardPointType DECIMAL(10,2) NULL DEFAULT NULL";
        sql += ",brandUid BIGINT(19) NULL DEFAULT NULL";

        // A product can have only one attribute row.
        sql += ",UNIQUE(productUid)";
        sql += ");";
        db.execSQL(sql);
        return true;
    }

    public ArrayList<SyncProductCommonAttribute> queryList(String searchKeywords, String[] values) {
        ArrayList<SyncProductCommonAttribute> syncProductWeighings = new ArrayList<>();
        // values is joined to the string as an array reference, so the log shows the array's
        // identity, not its contents.
        LogUtil2.printLong("GGG database = " + db + ", tbname = productcommonattribute, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = db.query("productcommonattribute", null, searchKeywords, values,
                null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    //数据库数据
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    BigDecimal rewardPoint = NumberUtil.parseDecimal(cursor.getString(5));
                    // These columns default to NULL, and getInt or getLong return 0 for NULL, so
                    // an unset flag, minute count or brand comes back as 0.
                    int isTiming = cursor.getInt(7);
                    int minutesForSalePrice = cursor.getInt(8);
                    int atLeastMinutes = cursor.getInt(9);
                    BigDecimal rewardPointType = NumberUtil.parseDecimal(cursor.getString(12));
                    long brandUid = cursor.getLong(13);

                    //设置属性
                    SyncProductCommonAttribute productWeighing = new SyncProductCommonAttribute();
                    productWeighing.setUserId(userId);
                    productWeighing.setProductUid(productUid);
                    productWeighing.setRewardPoint(rewardPoint);
                    productWeighing.setIsTiming(isTiming);
                    productWeighing.setMinutesForSalePrice(minutesForSalePrice);
                    productWeighing.setAtLeastMinutes(atLeastMinutes);
                    productWeighing.setRewardPointType(rewardPointType);
                    productWeighing.setBrandUid(brandUid);

                    syncProductWeighings.add(productWeighing);

                    cursor.moveToNext();
                }
            }
            // The cursor is closed after reading, or at once when it is empty; with no match the
            // caller gets an empty list.
            cursor.close();
        }
        return syncProductWeighings;
    }

}
