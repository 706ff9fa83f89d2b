/*
 * Stores option packages, each with a unique uid, a user id, an option quantity and a name, and
 * reads them back as SyncPromotionOptionPackage objects. A single lazily created instance holds
 * the database handle, and createTable takes it again before creating the table.
 * queryOptionPackages logs the handle, table and selection, then maps each row by column position.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.log.LogUtil2;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 选项包表
 *
 */
public class PromotionOptionPackageTable {
    private static PromotionOptionPackageTable instance;

    public static synchronized PromotionOptionPackageTable getInstance() {
        if (instance == null) {
            instance = new PromotionOptionPackageTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionOptionPackageTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // SQLite does not enforce the VARCHAR(64) length, so longer names are stored as given.
        String sql = "CREATE TABLE IF NOT EXISTS promotionoptionpackage ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "optionQuantity INTEGER,"
                + "packageName VARCHAR(64),"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sql);
        return true;
    }

    /**
     * 查询选项包
     *
     * @param searchKeywords 查询选项包的条件
     * @return 选项包列表
     */
    public ArrayList<SyncPromotionOptionPackage> queryOptionPackages(String searchKeywords, String[] values) {
        ArrayList<SyncPromotionOptionPackage> packages = new ArrayList<>();

        Cursor cursor = null;

        // Concatenating the args array prints its identity rather than its contents.
        LogUtil2.printLong("GGG database = " + database + ", " + "tbname = " + "promotionoptionpackage" + ", " + "searchKeywords = " + searchKeywords + ", values = " + values);
        cursor = database.query("promotionoptionpackage", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Columns are read by position in CREATE order, with id at 0 skipped.
                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    // getInt returns a primitive, so a NULL column is checked first and kept as
                    // null.
                    Integer optionQuantity = cursor.isNull(3) ? null : cursor.getInt(3);
                    String packageName = cursor.getString(4);

                    SyncPromotionOptionPackage model = new SyncPromotionOptionPackage();
                    model.setUid(uid);
                    model.setUserId(userId);
                    model.setOptionQuantity(optionQuantity);
                    model.setPackageName(packageName);

                    packages.add(model);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return packages;
    }
}
