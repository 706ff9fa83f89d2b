/*
 * Records changes to an order in the operateDto table: cashier, time, remark, a set of cancelled
 * item uids and a list of added items, with the set and the list stored as JSON. Records are
 * inserted one at a time and deleted either by order uid plus timestamp or by order uid alone.
 * queryRecords decodes the JSON columns back into typed collections. A lazily created singleton
 * holds the database handle and the shared Gson instance.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.HangOrderItemRecord;
import cn.valririo.www.vo.OperateDtoRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OperateDtoDao {
    private static OperateDtoDao instance;
    private SQLiteDatabase database;
    private Gson GSON;

    private OperateDtoDao() {
        GSON = JsonUtil.getInstance();
        database = EncryptedDbHelper.getDatabase();
    }

    synchronized public static OperateDtoDao getInstance() {
        if (null == instance) {
            instance = new OperateDtoDao();
        }

        return instance;
    }

    /**
     * There is no UNIQUE constraint, so the same record can be stored twice. queryRecords reads
     * columns by index in this order.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        final String sql = "CREATE TABLE IF NOT EXISTS operateDto " +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "hangOrderUid BIGINT(19)," +
                "updateCashierUid BIGINT(19)," +
                "updateDateTime CHAR(19)," +
                "operateRemark VARCHAR(256)," +
                "cancelItemUidSet VARCHAR(512)," +
                "addItems VARCHAR(512)," +
                "type INT(8)" +
                ");";
        database.execSQL(sql);
        return true;
    }

    public synchronized void insertRecord(OperateDtoRecord record) {
        ContentValues values = new ContentValues();
        values.put("hangOrderUid", record.getHangOrderUid());
        values.put("updateCashierUid", record.getUpdateCashierUid());
        values.put("updateDateTime", record.getUpdateDateTime());
        values.put("operateRemark", record.getOperateRemark());
        // The uid set and the item list are written as JSON and decoded again with TypeTokens in
        // queryRecords.
        values.put("cancelItemUidSet", GSON.toJson(record.getCancelItemUidSet()));
        values.put("addItems", GSON.toJson(record.getAddItems()));
        values.put("type", record.getType());

        database.insert("operateDto", null, values);
    }

    /**
     * Removes every row with this order uid and this exact updateDateTime string, so records
     * sharing both values are deleted together.
     */
    public synchronized void deleteRecord(OperateDtoRecord record) {
        String searchKeywords = "hangOrderUid=? AND updateDateTime=?";
        String[] values = new String[]{"" + record.getHangOrderUid(), record.getUpdateDateTime()};
        database.delete("operateDto", searchKeywords, values);
    }

    /**
     * Removes all records of one order whatever their type or time.
     */
    public synchronized void deleteByHangOrderUid(long uid) {
        String sql = "hangOrderUid=?";
        String[] values = new String[]{"" + uid};

        database.delete("operateDto", sql, values);
    }

    /**
     * Rows are sorted by type, highest first; the query sets no order among rows of the same type.
     * A null searchKeywords returns every row.
     */
    public ArrayList<OperateDtoRecord> queryRecords(String searchKeywords, String[] values) {
        ArrayList<OperateDtoRecord> records = new ArrayList<>();
        LogUtil2.printLong("GGG database = " + database + ", tbname = operateDto, searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = database.query("operateDto", null, searchKeywords, values, null, null, "type DESC");
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long hangOrderUid = cursor.getLong(1);
                    long updateCashierUid = cursor.getLong(2);
                    String updateDateTime = cursor.getString(3);
                    String operateRemark = cursor.getString(4);
                    String cancelItemUidSetStr = cursor.getString(5);
                    String addItemsStr = cursor.getString(6);
                    int type = cursor.getInt(7);

                    OperateDtoRecord operateDtoRecord = new OperateDtoRecord();
                    operateDtoRecord.setHangOrderUid(hangOrderUid);
                    operateDtoRecord.setUpdateCashierUid(updateCashierUid);
                    operateDtoRecord.setUpdateDateTime(updateDateTime);
                    operateDtoRecord.setOperateRemark(operateRemark);
                    // A JSON column is decoded only when StringUtils.isValidString accepts it;
                    // otherwise that field of the record is left unset.
                    if(StringUtils.isValidString(cancelItemUidSetStr)) {
                        Type t = new TypeToken<Set<Long>>() {}.getType();
                        Set<Long> cancelItemUidSet = GSON.fromJson(cancelItemUidSetStr, t);
                        operateDtoRecord.setCancelItemUidSet(cancelItemUidSet);
                    }
                    if(StringUtils.isValidString(addItemsStr)) {
                        Type typeToken = new TypeToken<List<HangOrderItemRecord>>() {
                        }.getType();
                        List<HangOrderItemRecord> addItems = GSON.fromJson(addItemsStr, typeToken);
                        operateDtoRecord.setAddItems(addItems);
                    }
                    operateDtoRecord.setType(type);
                    records.add(operateDtoRecord);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return records;
    }
}
