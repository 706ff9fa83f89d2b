/*
 * Reads and deletes rows of caseProductItemForRetail, each linking a case product and its unit to
 * a child product, that child's unit and its quantity, with one row per uid. The class creates the
 * table but has no insert method. queryItems maps every column, including the row id, into an
 * SdkCaseProductItemForRetail through its constructor, and delete takes a where clause built by
 * the caller. createTable must run first and refreshes the shared handle.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkCaseProductItemForRetail;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 拆包商品子商品的储存表
 */

public class CaseProductItemForRetailDao {

    private static CaseProductItemForRetailDao dao;

    /**
     * Lazily builds the single shared instance under the class lock.
     */
    public static synchronized CaseProductItemForRetailDao getInstance() {
        if (dao == null) {
            dao = new CaseProductItemForRetailDao();
        }
        return dao;
    }

    /**
     * Set at construction and replaced by createTable with the helper's current database.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    private CaseProductItemForRetailDao() {
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS caseProductItemForRetail ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "userId INTEGER,"
                        + "uid INTEGER,"
                        + "caseProductUid INTEGER,"
                        + "caseProductUnitUid INTEGER,"
                        + "caseItemProductUid INTEGER,"
                        + "caseItemProductUnitUid INTEGER,"
                        + "caseItemProductQuantity decimal(10,5),"
                        + "UNIQUE(uid)"
                        + ");");

        return true;
    }

    /**
     * where and whereArgs go straight to the delete; a null where removes every row.
     */
    public synchronized void delete(String where, String[] whereArgs) {
        database.delete("caseProductItemForRetail", where, whereArgs);
    }

    public List<SdkCaseProductItemForRetail> queryItems(String where, String[] whereArgs) {

        // Rows are appended in cursor order, with no ordering in the query.
        List<SdkCaseProductItemForRetail> list = new LinkedList<SdkCaseProductItemForRetail>();

        String tableName = "caseProductItemForRetail";
        String[] columns = null;
        Cursor c = database.query(tableName, columns, where, whereArgs, null,
                null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                for (; !c.isAfterLast(); c.moveToNext()) {
                    // Starts at 0 because the id is passed on too. The read order follows
                    // createTable, and the constructor arguments must follow the same order.
                    int index = 0;
                    int id = c.getInt(index++);
                    int userId = c.getInt(index++);
                    long uid = c.getLong(index++);
                    long caseProductUid = c.getLong(index++);
                    long caseProductUnitUid = c.getLong(index++);
                    long caseItemProductUid = c.getLong(index++);
                    long caseItemProductUnitUid = c.getLong(index++);
                    // The quantity is stored as text; it must parse as a decimal, or the
                    // BigDecimal constructor throws NumberFormatException.
                    BigDecimal caseItemProductQuantity = new BigDecimal(c.getString(index++));

                    SdkCaseProductItemForRetail item = new SdkCaseProductItemForRetail(
                            id, userId, uid, caseProductUid, caseProductUnitUid, caseItemProductUid, caseItemProductUnitUid, caseItemProductQuantity
                    );

                    list.add(item);
                }
            }
            c.close();
        }

        return list;
    }


}
