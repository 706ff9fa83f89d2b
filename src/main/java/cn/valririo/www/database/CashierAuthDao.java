/*
 * Stores cashier authorization links in the cashierauth table and keeps the linked SdkAuth in step
 * through AuthDao. save is the entry point: it looks up the uid and passes the object to insert or
 * update. Each of those writes the row only when both the cashier and the auth are present, and
 * then saves the auth. query rebuilds SdkCashierAuth objects by reading columns in schema order
 * and resolving each authUid through AuthDao; the cashier comes back null.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkAuth;
import cn.valririo.www.vo.SdkCashierAuth;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权收银员
 */
public class CashierAuthDao {
    private SQLiteDatabase database;
    private static CashierAuthDao instance;

    private CashierAuthDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls build
     * only one.
     */
    public synchronized static CashierAuthDao getInstance() {
        if (instance == null) {
            instance = new CashierAuthDao();
        }
        return instance;
    }

    public boolean createTable() {
        // Re-fetches the handle so the table is created on the database EncryptedDbHelper returns
        // now.
        database = EncryptedDbHelper.getDatabase();

        // UNIQUE(uid) backs the existence check in insert, and the column order here is the order
        // in which query reads the columns.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS cashierauth (id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,userId INTEGER,cashierUid INTEGER,authUid INTEGER,enable INTEGER,createdDatetime TEXT,updatedDatetime TEXT,UNIQUE(uid));";
        database.execSQL(CREATE_TABLE);

        return true;
    }

    public synchronized void insert(SdkCashierAuth cashierAuth) {
        ArrayList<SdkCashierAuth> cashierAuths = query("uid=?", new String[]{cashierAuth.getUid() + ""});


        // If the uid already exists, insert does nothing; save sends that case to update instead.
        if (cashierAuths.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("uid", cashierAuth.getUid());
        // userId is written as 0 no matter what the object holds.
        values.put("userId", 0);
        // A missing cashier or auth returns before any write, so nothing is stored for an
        // incomplete object and the values built so far are dropped.
        if (cashierAuth.getSdkCashier() == null) {
            return;
        }
        values.put("cashierUid", cashierAuth.getSdkCashier().getUid());
        if (cashierAuth.getSdkAuth() == null) {
            return;
        }
        values.put("authUid", cashierAuth.getSdkAuth().getUid());
        values.put("enable", cashierAuth.getEnable());
        values.put("createdDatetime", cashierAuth.getCreatedDatetime());
        values.put("updatedDatetime", cashierAuth.getUpdatedDatetime());

        database.insert("cashierauth", null, values);

        // The auth is saved after the link row, so the authUid just written can later be resolved
        // by query through AuthDao.
        if (cashierAuth.getSdkAuth() != null) {
            AuthDao.getInstance().save(cashierAuth.getSdkAuth());
        }
    }

    public synchronized void update(SdkCashierAuth cashierAuth) {
        ArrayList<SdkCashierAuth> cashierAuths = query("uid=?", new String[]{cashierAuth.getUid() + ""});

        // Only an existing uid is updated; an unknown uid returns without writing, whereas save
        // would insert it.
        if (cashierAuths.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();

        values.put("uid", cashierAuth.getUid());
        values.put("userId", 0);
        if (cashierAuth.getSdkCashier() == null) {
            return;
        }
        values.put("cashierUid", cashierAuth.getSdkCashier().getUid());
        if (cashierAuth.getSdkAuth() == null) {
            return;
        }
        values.put("authUid", cashierAuth.getSdkAuth().getUid());
        values.put("enable", cashierAuth.getEnable());
        values.put("createdDatetime", cashierAuth.getCreatedDatetime());
        values.put("updatedDatetime", cashierAuth.getUpdatedDatetime());

        // Every column is overwritten from the passed object, including createdDatetime, and
        // userId is set to 0.
        database.update("cashierauth", values, "uid=?", new String[]{cashierAuth.getUid() + ""});

        if (cashierAuth.getSdkAuth() != null) {
            AuthDao.getInstance().save(cashierAuth.getSdkAuth());
        }
    }

    /**
     * searchKeywords is a raw WHERE clause whose '?' placeholders are filled from values.
     */
    public ArrayList<SdkCashierAuth> query(String searchKeywords, String[] values) {
        ArrayList<SdkCashierAuth> cashierAuths = new ArrayList<>();

        Cursor c = database.query("cashierauth", null, searchKeywords, values, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                AuthDao authDao = AuthDao.getInstance();
                while (!c.isAfterLast()) {
                    // Columns are read with a running index in the order id, uid, userId,
                    // cashierUid, authUid, enable, createdDatetime, updatedDatetime, so adding or
                    // moving a column in CREATE_TABLE shifts every read after it.
                    int indexId = 0;
                    // id column, not used
                    c.getLong(indexId++);
                    long uid = c.getLong(indexId++);
                    // userId and cashierUid columns, not used; the cashier is not restored
                    c.getLong(indexId++);
                    c.getLong(indexId++);
                    long authUid = c.getLong(indexId++);
                    // Each row makes one AuthDao lookup; if no auth is found, a new SdkAuth built
                    // from authUid alone is used, so every result has a non-null auth.
                    List<SdkAuth> auths = authDao.query("uid=?", new String[]{authUid + ""});
                    SdkAuth auth;
                    if (auths.size() > 0) {
                        auth = auths.get(0);
                    } else {
                        auth = new SdkAuth(authUid);
                    }
                    int enable = c.getInt(indexId++);
                    String createdDateTime = c.getString(indexId++);
                    String updatedDateTime = c.getString(indexId++);
                    // The cashier argument is null, so callers cannot get the cashier back from
                    // this result.
                    SdkCashierAuth cashierAuth = new SdkCashierAuth(uid, null, auth, enable, createdDateTime, updatedDateTime);
                    cashierAuths.add(cashierAuth);
                    c.moveToNext();
                }
            }
            c.close();
        }

        return cashierAuths;
    }

    public synchronized void save(SdkCashierAuth cashierAuth) {
        // insert and update are synchronized too; Java monitors are reentrant, so the nested calls
        // do not block. Each of them repeats this same uid query.
        ArrayList<SdkCashierAuth> cashierAuths = query("uid=?", new String[]{cashierAuth.getUid() + ""});
        if (cashierAuths.size() == 0) {
            insert(cashierAuth);
        } else {
            update(cashierAuth);
        }
    }
}
