/*
 * Keeps a local auth table of entries keyed by uid, each holding a name, through a lazily created
 * singleton that shares one database handle from EncryptedDbHelper. createTable must run before
 * the other methods, because they all read or write that table. insert and update each start with
 * a query on the uid, so insert does nothing for a uid already stored and update does nothing for
 * a missing one. save makes the same lookup to choose between them.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.SdkAuth;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * auth 数据库访问对象
 */

public class AuthDao {

    private static AuthDao instance;
    /**
     * Set once in the constructor and replaced each time createTable runs, so later calls use
     * whichever handle EncryptedDbHelper returned last.
     */
    private SQLiteDatabase database;

    public static synchronized AuthDao getInstance() {
        if (instance == null) {
            instance = new AuthDao();
        }
        return instance;
    }

    private AuthDao() {
        database = EncryptedDbHelper.getDatabase();
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // 创建表
        String creatSql = "CREATE TABLE IF NOT EXISTS "
                + "auth" + " ("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid" + " INTEGER,"
                + "userId" + " INTEGER,"
                + "name" + " TEXT,"
                + "UNIQUE(uid));";

        // IF NOT EXISTS leaves an existing table as it is on repeat calls. UNIQUE(uid) lets the
        // database reject a second row for the same uid, which insert also screens out beforehand.
        database.execSQL(creatSql);

        return true;
    }

    public synchronized void insert(SdkAuth sdkAuth) {
        LogUtil2.printLong("DDDDD sdkAuth = " + sdkAuth);
        // Concatenation turns the uid into a bind string, e.g. 42 becomes "42". The INTEGER
        // affinity of the column still lets it match the stored number.
        List<SdkAuth> existingSdkAuths = query("uid=?", new String[]{sdkAuth.getUid() + ""});
        if (existingSdkAuths.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", sdkAuth.getUid());
        // userId is always stored as 0, both here and in update.
        values.put("userId", 0);
        values.put("name", sdkAuth.getName());

        database.insert("auth", null, values);

    }

    public synchronized void update(SdkAuth sdkAuth) {
        List<SdkAuth> auths = query("uid=?", new String[]{sdkAuth.getUid() + ""});
        if (auths.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("uid", sdkAuth.getUid());
        values.put("userId", 0);
        values.put("name", sdkAuth.getName());

        database.update("auth", values, "uid=?", new String[]{sdkAuth.getUid() + ""});
    }

    public List<SdkAuth> query(String searchKeywords, String[] values) {
        List<SdkAuth> auths = new LinkedList<>();
        Cursor c = database.query("auth", null, searchKeywords,
                values, null, // groupBy
                null, // having
                null  // orderBy
        );
        if (c == null) {
            return auths;
        }

        int cnt = c.getCount();
        if (cnt > 0) {
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                // With null columns the cursor returns every column in table order, so indexes 0
                // to 3 are id, uid, userId and name as declared in createTable.
                long id = c.getLong(0);
                long uid = c.getLong(1);
                long userId = c.getLong(2);
                String name = c.getString(3);

                // Only uid and name reach the returned object.
                SdkAuth auth = new SdkAuth(uid, name);
                auths.add(auth);

                c.moveToNext();
            }
        }
        c.close();

        return auths;
    }

    public synchronized void save(SdkAuth SdkAuth) {
        List<SdkAuth> SdkAuths = query("uid=?", new String[]{SdkAuth.getUid() + ""});
        if (SdkAuths.size() == 0) {
            insert(SdkAuth);
        } else {
            update(SdkAuth);
        }
    }
}
