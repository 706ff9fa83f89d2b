/*
 * Keeps pet types in the petType table, each with a parent id and a pinyin key. The table has its
 * own _id key and stores the pet type's id as a separate unique column, which is the column update
 * and queryById match on. Both read methods fill in a missing pinyin from the type name and write
 * it back through update, so a row is completed the first time it is read.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.PinyinUtils;
import cn.valririo.www.vo.SdkPetType;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 宠物类型数据库
 *
 */
public class PetTypeDao {
    private static PetTypeDao instance;
    /**
     * Assigned only in createTable, since the constructor leaves it null. createTable must
     * therefore run on this instance before update, query or queryById.
     */
    private SQLiteDatabase database;

    private PetTypeDao() {
    }

    public static PetTypeDao getInstance() {
        if (instance == null) {
            instance = new PetTypeDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        String sql = "CREATE TABLE IF NOT EXISTS petType ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",id INTEGER DEFAULT 0"
                + ",parentId INTEGER DEFAULT 0"
                + ",typeName TEXT"
                + ",pinyin TEXT"
                + ",UNIQUE(id)"
                + ");";
        database.execSQL(sql);

        return true;
    }


    /**
     * Matches on the id column, not _id. If no row has that id, nothing changes and no row is
     * added. The read loops call this while their own cursor is still open.
     */
    public synchronized void update(SdkPetType sdkPetType) {
        ContentValues values = new ContentValues();
        values.put("id", sdkPetType.getId());
        values.put("parentId", sdkPetType.getParentId());
        values.put("typeName", sdkPetType.getTypeName());
        values.put("pinyin", sdkPetType.getPinyin());
        database.update("petType", values, "id=?", new String[]{sdkPetType.getId() + ""});
    }


    /**
     * orderBy goes straight into the SQL, for example "pinyin ASC"; null leaves the order to
     * SQLite. searchKeyword uses ? placeholders filled from values.
     */
    public ArrayList<SdkPetType> query(String searchKeyword, String[] values, String orderBy) {
        ArrayList<SdkPetType> list = new ArrayList<>();
        Cursor cursor = database.query("petType", null, searchKeyword, values, null, null, orderBy);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Index 0 is _id and is not read; 1 is id, 2 parentId, 3 typeName and 4
                    // pinyin.
                    int id = cursor.getInt(1);
                    int parentId = cursor.getInt(2);
                    String typeName = cursor.getString(3);
                    String pinyin = cursor.getString(4);

                    // When the stored pinyin is null or empty, initials are derived from typeName
                    // through PinyinUtils. If that gives a non-empty result, the row is updated
                    // below, so the next read finds the value stored and skips this branch.
                    if (TextUtils.isEmpty(pinyin)) {
                        pinyin = PinyinUtils.toPinyinInitials(typeName);
                        LogUtil2.logError("chl", typeName + " === " + pinyin);
                    }

                    SdkPetType sdkPetType = new SdkPetType();
                    sdkPetType.setId(id);
                    sdkPetType.setParentId(parentId);
                    sdkPetType.setTypeName(typeName);
                    sdkPetType.setPinyin(pinyin);

                    if (!TextUtils.isEmpty(pinyin)) {
                        update(sdkPetType);
                    }

                    list.add(sdkPetType);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the row whose id equals petId, or null when there is none. UNIQUE(id) allows at most
     * one match, and the break stops after the first row in any case. Like query, it may write
     * back a computed pinyin.
     */
    public SdkPetType queryById(int petId) {
        SdkPetType sdkPetType = null;
        Cursor cursor = database.query("petType", null, "id=?", new String[]{petId + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(1);
                    int parentId = cursor.getInt(2);
                    String typeName = cursor.getString(3);
                    String pinyin = cursor.getString(4);
                    if (TextUtils.isEmpty(pinyin)) {
                        pinyin = PinyinUtils.toPinyinInitials(typeName);
                        LogUtil2.logError("chl", typeName + " === " + pinyin);
                    }

                    sdkPetType = new SdkPetType();
                    sdkPetType.setId(id);
                    sdkPetType.setParentId(parentId);
                    sdkPetType.setTypeName(typeName);
                    sdkPetType.setPinyin(pinyin);

                    if (!TextUtils.isEmpty(pinyin)) {
                        update(sdkPetType);
                    }
                    break;
                }
            }
            cursor.close();
        }
        return sdkPetType;
    }
}
