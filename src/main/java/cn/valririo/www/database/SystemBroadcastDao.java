/*
 * Keeps system broadcast entries in the systembroadcast table, one row per uid. getInstance hands
 * out one shared instance, and createTable must run first so the table exists. updateRecord looks
 * the row up by uid through query and, when it is found, rewrites every column except id. query
 * maps each row to an SdkSystemBroadcast by column position.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.sync.SdkSystemBroadcast;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class SystemBroadcastDao {
    private static SystemBroadcastDao systemBroadcastDao;

    private SQLiteDatabase db;

    private SystemBroadcastDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized SystemBroadcastDao getInstance() {
        if (systemBroadcastDao == null) {
            systemBroadcastDao = new SystemBroadcastDao();
        }
        return systemBroadcastDao;
    }

    public boolean createTable() {
        // Refreshes the handle so that later updates and queries on this instance use the database
        // current at table creation.
        db = EncryptedDbHelper.getDatabase();
        // id autoincrements, and UNIQUE(uid) allows one row per uid, which is what lets
        // updateRecord identify a row by uid alone; status and hasPlay have no defaults.
        String sql = "CREATE TABLE IF NOT EXISTS systembroadcast"
                + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT,"
                + "uid INT,"
                + "typeNumber INT,"//播报类型
                + "title TEXT,"
                + "content TEXT,"
                + "createTime TEXT,"
                + "updateTime TEXT,"
                + "broadcastingTtimes INT,"
                + "broadcastDuration INT,"
                + "status INT,"
                + "hasPlay INT,"
                + "UNIQUE(uid)"
                + ");";


        db.execSQL(sql);

        return true;
    }

    public synchronized void updateRecord(SdkSystemBroadcast info) {
        // The uid is bound as text, so 1001 becomes "1001"; because the uid column has integer
        // affinity, SQLite converts the text for the comparison and it matches a stored 1001.
        ArrayList<SdkSystemBroadcast> infos = query("uid=?", new String[]{"" + info.getUid()});
        // When no row matches, the method logs the uid and returns without writing, so it never
        // inserts.
        if (infos.size() == 0) {//该条数据不存在
            LogUtil2.printLong("xxx 该条数据不存在," + info.getUid());
            return;
        }

        ContentValues values = new ContentValues();
        values.put("userId", info.getUserId());
        values.put("uid", info.getUid());
        values.put("typeNumber", info.getTypeNumber());
        values.put("title", info.getTitle());
        values.put("content", info.getContent());
        values.put("createTime", info.getCreateTime());
        values.put("updateTime", info.getUpdateTime());
        values.put("broadcastingTtimes", info.getBroadcastingTtimes());
        values.put("broadcastDuration", info.getBroadcastDuration());
        values.put("status", info.getStatus());
        values.put("hasPlay", info.getHasPlay());

        // Since uid is unique, at most one row changes; id is not among the values, so the row
        // keeps its autoincrement id.
        db.update("systembroadcast", values, "uid=?", new String[]{info.getUid() + ""});

    }

    public ArrayList<SdkSystemBroadcast> query(String searchKeywords, String[] values) {
        ArrayList<SdkSystemBroadcast> systemBroadcastInfo = new ArrayList<>();

        // A null column list returns columns in table order; index 0 (id) is never read, so the
        // returned objects carry no id, and reads run from 1 (userId) to 11 (hasPlay).
        Cursor cur = db.query("systembroadcast", null, searchKeywords, values, null, null, null);
        if (null != cur) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    final int userId = cur.getInt(1);
                    final long uid = cur.getLong(2);
                    final int typeNumber = cur.getInt(3);
                    final String title = cur.getString(4);
                    final String content = cur.getString(5);
                    final String createTime = cur.getString(6);
                    final String updateTime = cur.getString(7);
                    final int broadcastingTtimes = cur.getInt(8);
                    final long broadcastDuration = cur.getLong(9);
                    final int status = cur.getInt(10);
                    final int hasPlay = cur.getInt(11);


                    SdkSystemBroadcast sdkSystemBroadcast = new SdkSystemBroadcast();
                    sdkSystemBroadcast.setUserId(userId);
                    sdkSystemBroadcast.setUid(uid);
                    sdkSystemBroadcast.setTypeNumber(typeNumber);
                    sdkSystemBroadcast.setTitle(title);
                    sdkSystemBroadcast.setContent(content);
                    sdkSystemBroadcast.setCreateTime(createTime);
                    sdkSystemBroadcast.setUpdateTime(updateTime);
                    sdkSystemBroadcast.setBroadcastingTtimes(broadcastingTtimes);
                    sdkSystemBroadcast.setBroadcastDuration(broadcastDuration);
                    sdkSystemBroadcast.setStatus(status);
                    sdkSystemBroadcast.setHasPlay(hasPlay);

                    systemBroadcastInfo.add(sdkSystemBroadcast);

                    cur.moveToNext();
                }
            }
            // Closed after all rows are read; an absent or empty cursor leaves the returned list
            // empty.
            cur.close();
        }

        return systemBroadcastInfo;
    }
}
