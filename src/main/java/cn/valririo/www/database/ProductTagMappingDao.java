/*
 * Links products to tags through producttagmapping, one row per (productUid, productTagUid) pair,
 * and reads matching rows back as SdkProductTagMapping objects. The shared instance keeps the
 * database handle from EncryptedDbHelper, and createTable refreshes it.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkProductTagMapping;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductTagMappingDao {
    private static ProductTagMappingDao instance;
    private SQLiteDatabase database;

    private ProductTagMappingDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductTagMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductTagMappingDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // With this composite key a product can carry many tags and a tag many products, but each
        // pair appears only once.
        String sql = "CREATE TABLE IF NOT EXISTS producttagmapping" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "productUid LONG," +
                "productTagUid LONG," +
                "createdDateTime TEXT," +
                "UNIQUE(productUid, productTagUid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * @param searchKeywords selection clause
     * @param values         selection arguments; may be null when the clause has none
     * @return ArrayList<SdkProductTagMapping>
     */
    public ArrayList<SdkProductTagMapping> queryProductTagMappings(String searchKeywords, String[] values) {
        ArrayList<SdkProductTagMapping> productTagMappings = new ArrayList<>();
        // Selecting all columns keeps table order, so positions 1 to 4 match userId, productUid,
        // productTagUid and createdDateTime. createdDateTime is passed on as the stored text,
        // without parsing.
        Cursor cursor = database.query("producttagmapping", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long productUid = cursor.getLong(2);
                    long productTagUid = cursor.getLong(3);
                    String createdDateTime = cursor.getString(4);

                    SdkProductTagMapping productTagMapping = new SdkProductTagMapping(userId, productUid, productTagUid, createdDateTime);
                    productTagMappings.add(productTagMapping);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return productTagMappings;
    }
}
