/*
 * Handles the productAttributePackage table of attribute groups: createTable defines it,
 * deleteAllData clears it, and query loads rows into SyncProductAttributePackage objects. One
 * instance is created lazily and keeps the handle from EncryptedDbHelper, which createTable
 * fetches again.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 商品属性组 的 dao
 */

public class ProductAttributePackageDao {

    private static ProductAttributePackageDao instance;
    private SQLiteDatabase database;

    private ProductAttributePackageDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductAttributePackageDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributePackageDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // packageName is required, packageType defaults to 1, and sortValue and enjoyDiscount
        // default to NULL when an insert leaves them out.
        String sqlCreateTable = "CREATE TABLE IF NOT EXISTS productAttributePackage"
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "packageName VARCHAR(255) NOT NULL,"
                + "packageType INT(2) DEFAULT 1,"
                + "sortValue INT DEFAULT NULL,"
                + "enjoyDiscount INT(2) DEFAULT NULL,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sqlCreateTable);
        return true;
    }

    /**
     * 清除所有数据
     */
    public synchronized void deleteAllData() {
        database.delete("productAttributePackage", null, null);
    }

    public ArrayList<SyncProductAttributePackage> query(String searchKeywords, String[] values) {
        ArrayList<SyncProductAttributePackage> productAttributePackages = new ArrayList<>();

        // A null searchKeywords returns all packages; otherwise its ? marks are filled from
        // values.
        Cursor c = database.query("productAttributePackage", null, searchKeywords, values, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Columns are read by position from 1 (userId) to 6 (enjoyDiscount), matching
                    // the order in createTable.
                    Integer userId = c.getInt(1);
                    long uid = c.getLong(2);
                    String packageName = c.getString(3);
                    int packageType = c.getInt(4);
                    // sortValue is read as text, so a NULL column comes back as a null string
                    // rather than a number.
                    String sortValue = c.getString(5);
                    int enjoyDiscount = c.getInt(6);

                    SyncProductAttributePackage item = new SyncProductAttributePackage();
                    item.setUserId(userId);
                    item.setUid(uid);
                    item.setPackageName(packageName);
                    item.setPackageType(packageType);
                    item.setSortValue(sortValue);
                    item.setEnjoyDiscount(enjoyDiscount);

                    productAttributePackages.add(item);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return productAttributePackages;
    }
}
