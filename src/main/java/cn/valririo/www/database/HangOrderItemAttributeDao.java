/*
 * Stores attribute records for hang order items in the hangOrderItemAttribute table and reads them
 * back as HangOrderItemAttributeRecord objects. insertAttribute first looks up the pair of
 * hangOrderItemUid and attributeUid through queryAttributes and skips the insert when a row
 * already exists, in line with the table's UNIQUE constraint. insertAll runs those inserts inside
 * one transaction. One lazily created instance holds the shared database handle.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.HangOrderItemAttributeRecord;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂单商品属性数据
 */
public class HangOrderItemAttributeDao {
    private SQLiteDatabase database;
    private static HangOrderItemAttributeDao hangOrderItemAttributeDao;

    private HangOrderItemAttributeDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized lazy creation, so only one instance is ever built.
     */
    public static synchronized HangOrderItemAttributeDao getInstance() {
        if (hangOrderItemAttributeDao == null) {
            hangOrderItemAttributeDao = new HangOrderItemAttributeDao();
        }
        return hangOrderItemAttributeDao;
    }

    /**
     * Creates the table when it is absent and always returns true. The UNIQUE pair
     * (hangOrderItemUid, attributeUid) allows one row per attribute per item. queryAttributes
     * reads columns by position, so their order here must stay as it is.
     */
    public boolean createTable() {

        // The handle is fetched again before the DDL, so later calls use the handle current at
        // table creation.
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS hangOrderItemAttribute (");
        sb.append("`id` INTEGER PRIMARY KEY AUTOINCREMENT,");//自增ID
        sb.append("`userId` int(10) NOT NULL DEFAULT '0',");
        sb.append("`hangOrderUid` BIGINT(19) NOT NULL,");
        sb.append("`hangOrderItemUid` BIGINT(19) NOT NULL,");
        sb.append("`attributeUid` BIGINT(19) NOT NULL,");
        sb.append("`attributeGroup` VARCHAR(50) NOT NULL,");
        sb.append("`attributeName` VARCHAR(255) NOT NULL,");
        sb.append("`attributeValue` VARCHAR(255) DEFAULT NULL,");
        sb.append("`packageUid` BIGINT(19) DEFAULT NULL,");
        sb.append("`sortValue` VARCHAR(32) DEFAULT NULL,");
        sb.append("UNIQUE(hangOrderItemUid, attributeUid)");
        sb.append(");");
        database.execSQL(sb.toString());
        return true;
    }

    /**
     * A pair that already exists returns silently, so calling this twice for the same item and
     * attribute leaves the first row unchanged. userId is always written as 0.
     */
    public synchronized void insertAttribute(HangOrderItemAttributeRecord hangOrderItemAttribute) {
        ArrayList<HangOrderItemAttributeRecord> exists = queryAttributes("hangOrderItemUid=? AND attributeUid=?", new String[]{hangOrderItemAttribute.getHangOrderItemUid() + "", hangOrderItemAttribute.getAttributeUid() + ""});
        if (exists.size() > 0) return;

        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("hangOrderUid", hangOrderItemAttribute.getHangOrderUid());
        cv.put("hangOrderItemUid", hangOrderItemAttribute.getHangOrderItemUid());
        cv.put("attributeUid", hangOrderItemAttribute.getAttributeUid());
        cv.put("attributeGroup", hangOrderItemAttribute.getAttributeGroup());
        cv.put("attributeName", hangOrderItemAttribute.getAttributeName());
        cv.put("attributeValue", hangOrderItemAttribute.getAttributeValue());
        cv.put("packageUid", hangOrderItemAttribute.getPackageUid());
        cv.put("sortValue", hangOrderItemAttribute.getSortValue());
        database.insert("hangOrderItemAttribute", null, cv);
    }


    /**
     * Returns the records matching selection in no set order; a null selection gives all rows, and
     * an empty list comes back when nothing matches. Columns 0 (id) and 1 (userId) are not read;
     * positions 2 to 9 follow createTable.
     */
    public ArrayList<HangOrderItemAttributeRecord> queryAttributes(String selection, String[] selectionArgs) {
        ArrayList<HangOrderItemAttributeRecord> logs = new ArrayList<>();
        Cursor cursor = database.query("hangOrderItemAttribute", null, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long hangOrderUid = cursor.getLong(2);
                    long hangOrderItemUid = cursor.getLong(3);
                    long attributeUid = cursor.getLong(4);
                    String attributeGroup = cursor.getString(5);
                    String attributeName = cursor.getString(6);
                    String attributeValue = cursor.getString(7);
                    long packageUid = cursor.getLong(8);
                    String sortValue = cursor.getString(9);

                    HangOrderItemAttributeRecord hangOrderItemAttribute = new HangOrderItemAttributeRecord();
                    hangOrderItemAttribute.setHangOrderUid(hangOrderUid);
                    hangOrderItemAttribute.setHangOrderItemUid(hangOrderItemUid);
                    hangOrderItemAttribute.setAttributeUid(attributeUid);
                    hangOrderItemAttribute.setAttributeGroup(attributeGroup);
                    hangOrderItemAttribute.setAttributeName(attributeName);
                    hangOrderItemAttribute.setAttributeValue(attributeValue);
                    hangOrderItemAttribute.setPackageUid(packageUid);
                    hangOrderItemAttribute.setSortValue(sortValue);
                    logs.add(hangOrderItemAttribute);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return logs;
    }

    /**
     * Each duplicate check runs on the same connection inside the transaction, so it also sees
     * rows added earlier from this list. A list that holds the same item and attribute pair twice
     * therefore stores it once. All rows are committed together when setTransactionSuccessful and
     * endTransaction run.
     */
    public void insertAll(List<HangOrderItemAttributeRecord> hangOrderItemAttributes) {
        database.beginTransaction();
        for (HangOrderItemAttributeRecord hangOrderItemAttribute : hangOrderItemAttributes) {
            insertAttribute(hangOrderItemAttribute);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
