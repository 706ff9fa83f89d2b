/*
 * Singleton over the supplier table. createTable defines the table, with one row per supplier uid,
 * and refreshes the cached database handle. query maps matching rows into SdkSupplier objects by
 * column position.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkSupplier;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SupplierDao {
    private static SupplierDao instance;
    private SQLiteDatabase database;

    private SupplierDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static SupplierDao getInstance() {
        if (instance == null) {
            instance = new SupplierDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) allows one row per supplier uid, and enable defaults to 1 when not given.
        String cmd = "CREATE TABLE IF NOT EXISTS supplier(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "name TEXT,"
                + "linkman TEXT,"
                + "gender TEXT,"
                + "tel TEXT,"
                + "email TEXT,"
                + "address TEXT,"
                + "remarks TEXT,"
                + "enable INTEGER DEFAULT 1,"
                + "createdDatetime TEXT,"
                + "updatedDatetime TEXT,"
                + "UNIQUE(uid));";
        database.execSQL(cmd);
        return true;
    }

    /**
     * searchKeywords is a where clause with ? placeholders bound from values. Returns an empty
     * list when nothing matches or the cursor is null. Index 0 (id) is not read, nor 5 (tel),
     * which SdkSupplier has no field for.
     */
    public List<SdkSupplier> query(String searchKeywords, String[] values) {
        List<SdkSupplier> suppliers = new ArrayList<>();
        Cursor cursor = database.query("supplier", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Reads follow the column order of createTable, so index 6 is email because
                    // index 5 holds tel.
                    long uid = cursor.getLong(1);
                    String name = cursor.getString(2);
                    String linkman = cursor.getString(3);
                    String gender = cursor.getString(4);
                    String email = cursor.getString(6);
                    String address = cursor.getString(7);
                    String remarks = cursor.getString(8);
                    int enable = cursor.getInt(9);
                    String createdDatetime = cursor.getString(10);
                    String updatedDatetime = cursor.getString(11);

                    // uid goes through the constructor and every other field through setters.
                    SdkSupplier supplier = new SdkSupplier(uid);
                    supplier.setName(name);
                    supplier.setLinkman(linkman);
                    supplier.setGender(gender);
                    supplier.setEmail(email);
                    supplier.setAddress(address);
                    supplier.setRemarks(remarks);
                    supplier.setEnable(enable);
                    supplier.setCreatedDatetime(createdDatetime);
                    supplier.setUpdatedDatetime(updatedDatetime);

                    suppliers.add(supplier);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return suppliers;
    }
}
