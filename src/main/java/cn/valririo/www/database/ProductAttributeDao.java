/*
 * Keeps product attributes in the productAttr table, with one row per uid. query maps rows to
 * SdkProductAttribute by column position. insertIfAbsent, update and save all look the uid up
 * through query before they write. save is the upsert: it picks insertIfAbsent or update from that
 * lookup, and each of those checks again while holding the instance lock. delete, deleteAllData
 * and the writers are synchronized on the shared instance; query and save are not.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkProductAttribute;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品属性dao
 */

public class ProductAttributeDao {
    private static ProductAttributeDao instance;
    private SQLiteDatabase database;

    private ProductAttributeDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductAttributeDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // query reads uid through sortValue as columns 1 to 7, so this column order must be kept.
        String sqlCreateTable = "CREATE TABLE IF NOT EXISTS productAttr"
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "attributeGroup TEXT,"
                + "attributeName TEXT,"
                + "attributeValue TEXT,"
                + "packageUid INTEGER,"
                + "isDefault INT(2) DEFAULT 0,"
                + "sortValue INTEGER,"
                + "UNIQUE(uid)"
                + ");";

        database.execSQL(sqlCreateTable);

        return true;
    }

    /**
     * 插入 如果uid存在 则不插入
     */
    public synchronized void insertIfAbsent(SdkProductAttribute productAttribute) {

        // The uid is turned into a string with + "" for the ? binding; if any row already has it,
        // nothing is written.
        List<SdkProductAttribute> productAttributeList = query("uid=?", new String[]{productAttribute.getUid() + ""});
        if (productAttributeList.size() > 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("uid", productAttribute.getUid());
        cv.put("attributeGroup", productAttribute.getAttributeGroup());
        cv.put("attributeName", productAttribute.getAttributeName());
        cv.put("attributeValue", productAttribute.getAttributeValue());
        cv.put("packageUid", productAttribute.getPackageUid());
        cv.put("isDefault", productAttribute.getIsDefault());
        cv.put("sortValue", productAttribute.getSortValue());

        database.insert("productAttr", null, cv);
    }

    /**
     * 删除产品属性
     */
    public synchronized void delete(SdkProductAttribute productAttribute) {
        // Removes only the row whose uid matches; other fields of the argument are ignored.
        database.delete("productAttr", "uid=?", new String[]{productAttribute.getUid() + ""});
    }

    /**
     * 清除所有数据
     */
    public synchronized void deleteAllData() {
        database.delete("productAttr", null, null);
    }

    /**
     * 更新产品属性
     */
    public synchronized void update(SdkProductAttribute productAttribute) {
        // The check comes first so a missing uid is skipped quietly instead of being sent as an
        // update that matches nothing.
        List<SdkProductAttribute> productAttributeList = query("uid=?", new String[]{productAttribute.getUid() + ""});
        if (productAttributeList.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        // Every column is overwritten, including those that are null on the argument.
        cv.put("uid", productAttribute.getUid());
        cv.put("attributeGroup", productAttribute.getAttributeGroup());
        cv.put("attributeName", productAttribute.getAttributeName());
        cv.put("attributeValue", productAttribute.getAttributeValue());
        cv.put("packageUid", productAttribute.getPackageUid());
        cv.put("isDefault", productAttribute.getIsDefault());
        cv.put("sortValue", productAttribute.getSortValue());

        database.update("productAttr", cv, "uid=?", new String[]{productAttribute.getUid() + ""});
    }

    public ArrayList<SdkProductAttribute> query(String searchKeywords, String[] values) {
        ArrayList<SdkProductAttribute> productAttributeList = new ArrayList<SdkProductAttribute>();
        // No ORDER BY, so the list follows whatever order SQLite returns.
        Cursor c = database.query("productAttr", null, searchKeywords, values, null, null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                // count > 0 ensures moveToFirst lands on a row before the loop reads it.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    long uid = c.getLong(1);
                    String attributeGroup = c.getString(2);
                    String attributeName = c.getString(3);
                    String attributeValue = c.getString(4);
                    long packageUid = c.getLong(5);
                    int isDefault = c.getInt(6);
                    int sortValue = c.getInt(7);


                    SdkProductAttribute item = new SdkProductAttribute();
                    item.setUid(uid);
                    item.setAttributeGroup(attributeGroup);
                    item.setAttributeName(attributeName);
                    item.setAttributeValue(attributeValue);
                    item.setPackageUid(packageUid);
                    item.setIsDefault(isDefault);
                    item.setSortValue(sortValue);
                    // The original value starts equal to the attributeValue just read from the
                    // row.
                    item.setOriginalAttributeValue(attributeValue);

                    productAttributeList.add(item);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return productAttributeList;
    }

    /**
     * 更新或者插入
     * @param productAttribute 插入的产品属性
     */
    public void save(SdkProductAttribute productAttribute) {
        // If another thread inserts this uid between this lookup and insertIfAbsent,
        // insertIfAbsent finds it under the lock and returns without writing.
        List<SdkProductAttribute> productAttributeList = query("uid=?", new String[]{productAttribute.getUid() + ""});
        if (productAttributeList.size() == 0) {
            insertIfAbsent(productAttribute);
        } else {
            update(productAttribute);
        }
    }
}
