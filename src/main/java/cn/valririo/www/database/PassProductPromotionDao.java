/*
 * Stores pass-product promotion rows in the passProductPromotion table of the shared encrypted
 * database and reads them back as SdkPassProductPromotion objects. A single lazily created
 * instance holds the database handle. createTable refreshes that handle from EncryptedDbHelper
 * before running its DDL, and query reads through the same handle. Columns are read by position,
 * so the column order in the CREATE statement and the index reads in query must stay in step.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPassProductPromotion;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 通票商品促销数据库
 *
 */
public class PassProductPromotionDao {
    private static PassProductPromotionDao instance;
    private SQLiteDatabase database;

    private PassProductPromotionDao() {
        this.database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized on the class, so two threads calling this at the same time cannot each build
     * their own instance.
     */
    public static synchronized PassProductPromotionDao getInstance() {
        if (instance == null) {
            instance = new PassProductPromotionDao();
        }
        return instance;
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless. It also means a table created earlier keeps its
     * old columns, so a column added to this statement never reaches a database that already has
     * the table.
     */
    public void createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS passProductPromotion ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INT(19) DEFAULT 0,"
                + "userId INTEGER DEFAULT 0,"
                + "passProductUid INT(19) DEFAULT 0,"
                + "createUserId INTEGER DEFAULT 0,"
                + "productUid INT(19) DEFAULT 0,"
                + "enable TINYINT(2) DEFAULT 1,"
                + "UNIQUE(uid));";
        database.execSQL(sql);

    }

    /**
     * searchKeyword is a WHERE clause whose ? placeholders are filled in order from values;
     * passing null for both returns every row. With no ORDER BY, rows come back in whatever order
     * SQLite yields. A query with no matches gives an empty list, never null.
     */
    public List<SdkPassProductPromotion> query(String searchKeyword, String[] values) {
        List<SdkPassProductPromotion> questions = new ArrayList<>();
        Cursor cursor = database.query("passProductPromotion", null, searchKeyword, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    // The projection is null, so positions follow the CREATE order: 0 id, 1 uid, 2
                    // userId, 3 passProductUid, 4 createUserId, 5 productUid, 6 enable.
                    int id = cursor.getInt(0);
                    long uid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    long passProductUid = cursor.getLong(3);
                    int createUserId = cursor.getInt(4);
                    long productUid = cursor.getLong(5);
                    int enable = cursor.getInt(6);

                    SdkPassProductPromotion passProductPromotion = new SdkPassProductPromotion();

                    passProductPromotion.setId(id);
                    passProductPromotion.setUid(uid);
                    passProductPromotion.setUserId(userId);
                    passProductPromotion.setPassProductUid(passProductUid);
                    passProductPromotion.setCreateUserId(createUserId);
                    passProductPromotion.setProductUid(productUid);
                    passProductPromotion.setEnable(enable);
                    questions.add(passProductPromotion);
                    cursor.moveToNext();
                }
            }

            cursor.close();


        }
        return questions;
    }
}
