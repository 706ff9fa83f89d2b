/*
 * Keeps the attribute group, name and value chosen for self-service order items in the
 * selfServiceOrderItemAttribute table. Each row points to its item through productOrderItemId.
 * deleteByOrderItemId clears all of an item's attributes at once, and query maps rows, id
 * included, into SyncSelfServiceOrderItemAttribute objects.
 */
package cn.valririo.www.database;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class SelfServiceOrderItemAttributeDao {
    private SQLiteDatabase database;
    private static SelfServiceOrderItemAttributeDao instance;

    public static SelfServiceOrderItemAttributeDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemAttributeDao();
        }
        return instance;
    }

    private SelfServiceOrderItemAttributeDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on the database EncryptedDbHelper returns
        // now.
        database = EncryptedDbHelper.getDatabase();

        // id INTEGER PRIMARY KEY without AUTOINCREMENT is an alias for the rowid, so a row
        // inserted without an id gets one from SQLite. productOrderItemId is not unique, so one
        // item can have many attributes.
        String CREATE_SUCCINCT_PRACTICE = "CREATE TABLE IF NOT EXISTS selfServiceOrderItemAttribute(id INTEGER PRIMARY KEY,productOrderItemId INTEGER,productAttributeUid INTEGER,attributeGroup VARCHAR(32),attributeName VARCHAR(32),attributeValue VARCHAR(32));";
        database.execSQL(CREATE_SUCCINCT_PRACTICE);

        return true;
    }

    public synchronized int deleteByOrderItemId(int syncSelfServiceOrderItemId) {
        // Removes every attribute of that item and returns how many rows were removed, or 0 if
        // there were none.
        return database.delete("selfServiceOrderItemAttribute", "productOrderItemId=?", new String[]{syncSelfServiceOrderItemId + ""});
    }

    public ArrayList<SyncSelfServiceOrderItemAttribute> query(String searchKeywords, String[] values) {
        ArrayList<SyncSelfServiceOrderItemAttribute> syncSelfServiceOrderItemAttributes = new ArrayList<>();

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        Cursor c = database.query("selfServiceOrderItemAttribute", null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Unlike the order table, the id at position 0 is read and kept, so callers
                    // can tell attributes apart.
                    int id = c.getInt(0);
                    int productOrderItemId = c.getInt(1);
                    long productAttributeUid = c.getLong(2);
                    String attributeGroup = c.getString(3);
                    String attributeName = c.getString(4);
                    String attributeValue = c.getString(5);

                    SyncSelfServiceOrderItemAttribute syncSelfServiceOrderItemAttribute = new SyncSelfServiceOrderItemAttribute();
                    syncSelfServiceOrderItemAttribute.setId(id);
                    syncSelfServiceOrderItemAttribute.setProductOrderItemId(productOrderItemId);
                    syncSelfServiceOrderItemAttribute.setProductAttributeUid(productAttributeUid);
                    syncSelfServiceOrderItemAttribute.setAttributeGroup(attributeGroup);
                    syncSelfServiceOrderItemAttribute.setAttributeName(attributeName);
                    syncSelfServiceOrderItemAttribute.setAttributeValue(attributeValue);

                    syncSelfServiceOrderItemAttributes.add(syncSelfServiceOrderItemAttribute);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return syncSelfServiceOrderItemAttributes;
    }
}
