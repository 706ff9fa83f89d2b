/*
 * Manages the productAttr_mapping table, which pairs an attribute uid with a product uid. The
 * table is made by createTable, deleteAllData empties it, and query returns matching pairs as
 * SdkProductAttributeMapping objects. One shared instance holds the database handle from
 * EncryptedDbHelper, and createTable fetches that handle again.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.SdkProductAttributeMapping;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProductAttributeMappingDao {
    private static ProductAttributeMappingDao instance;
    private SQLiteDatabase database;

    private ProductAttributeMappingDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductAttributeMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeMappingDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // The composite UNIQUE lets one attribute map to many products and one product to many
        // attributes, but blocks a repeated pair.
        String sqlCreateTable = "CREATE TABLE IF NOT EXISTS productAttr_mapping"
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productAttributeUid INTEGER,"
                + "productUid INTEGER,"
                + "UNIQUE(productAttributeUid, productUid)"
                + ");";

        database.execSQL(sqlCreateTable);
        return true;
    }

    /**
     * 清除所有数据
     */
    public synchronized void deleteAllData() {
        database.delete("productAttr_mapping", null, null);
    }

    public ArrayList<SdkProductAttributeMapping> query(String searchKeywords, String[] values) {
        ArrayList<SdkProductAttributeMapping> productAttributeMappingList = new ArrayList<SdkProductAttributeMapping>();
        // values is an array, so string concatenation logs its reference and not the bound
        // arguments.
        LogUtil2.printLong("GGG database = " + database + ", tbname = productAttr_mapping, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor c = database.query("productAttr_mapping", null, searchKeywords, values, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Column 0 is the id and is skipped; attribute uid and product uid are columns
                    // 1 and 2, following createTable.
                    long productAttributeUid = c.getLong(1);
                    long productUid = c.getLong(2);

                    SdkProductAttributeMapping item = new SdkProductAttributeMapping();
                    item.setProductAttributeUid(productAttributeUid);
                    item.setProductUid(productUid);

                    productAttributeMappingList.add(item);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return productAttributeMappingList;
    }
}
