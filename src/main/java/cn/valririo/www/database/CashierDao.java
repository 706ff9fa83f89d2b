/*
 * Stores cashier records keyed by uid and links each cashier to its permission entries held by
 * CashierAuthDao. Each record has a job number, name, password, phone, enable flag, front and back
 * end permission values and timestamps. Writes go through insert, update or save, which picks one
 * after a uid lookup. insert and update also save the cashier's permission list, setting the
 * owning cashier on each entry first. query rebuilds each cashier and loads its entries by
 * cashierUid, so both reads and writes depend on CashierAuthDao's table. toggleEnable flips the
 * stored enable value between -1 and 1.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * cashier 数据库访问对象
 */

public class CashierDao {

    private static CashierDao instance;
    /**
     * Set in the constructor and replaced whenever createTable runs, so it follows the latest
     * handle from EncryptedDbHelper.
     */
    private SQLiteDatabase database;

    public static synchronized CashierDao getInstance() {
        if (instance == null) {
            instance = new CashierDao();
        }
        return instance;
    }

    private CashierDao() {
        database = EncryptedDbHelper.getDatabase();
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // 创建表
        String creatSql = "CREATE TABLE IF NOT EXISTS "
                + "cashier" + " ("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId" + " INTEGER,"
                + "jobNumber" + " TEXT,"
                + "name" + " TEXT,"
                + "password" + " TEXT,"
                + "tel" + " TEXT,"
                + "enable" + " INTEGER,"
                + "authFrontend" + " INTEGER,"
                + "authBackend" + " INTEGER,"
                + "createdDatetime" + " TEXT,"
                + "updatedDatetime" + " TEXT,"
                + "uid" + " INTEGER,"
                + "UNIQUE(uid));";

        // The column order here fixes the cursor indexes used in query, e.g. password is index 4
        // and uid is index 11.
        database.execSQL(creatSql);

        return false;
    }

    public synchronized void insert(SdkCashier sdkCashier) {
        // Returns early when the uid is already stored, and in that case the permission entries
        // are not written either.
        List<SdkCashier> existingSdkCashiers = query("uid=?", new String[]{sdkCashier.getUid() + ""});
        if (existingSdkCashiers.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // userId is always written as 0, here and in update.
        values.put("userId", 0);
        values.put("jobNumber", sdkCashier.getJobNumber());
        values.put("name", sdkCashier.getName());
        values.put("password", sdkCashier.getPassword());
        values.put("tel", sdkCashier.getTel());
        values.put("enable", sdkCashier.getEnable());
        values.put("authFrontend", sdkCashier.getAuthFrontend());
        values.put("authBackend", sdkCashier.getAuthBackend());
        values.put("createdDatetime", sdkCashier.getCreatedDatetime());
        values.put("updatedDatetime", sdkCashier.getUpdatedDatetime());
        values.put("uid", sdkCashier.getUid());

        database.insert("cashier", null, values);
        // This runs only after the cashier row has been written. Each entry gets the cashier
        // object set on it before CashierAuthDao.save decides its own insert or update.
        CashierAuthDao cashierAuthDao = CashierAuthDao.getInstance();
        List<SdkCashierAuth> cashierSdkAuths = sdkCashier.getSdkCashierAuths();
        // A null or empty permission list writes no permission entries.
        if (cashierSdkAuths != null) {
            for (SdkCashierAuth cashierAuth : cashierSdkAuths) {
                cashierAuth.setSdkCashier(sdkCashier);
                cashierAuthDao.save(cashierAuth);
            }
        }
    }

    public synchronized void toggleEnable(SdkCashier sdkCashier) {
        List<SdkCashier> existingSdkCashiers = query("uid=?", new String[]{sdkCashier.getUid() + ""});
        if (existingSdkCashiers.size() == 0) {
            return;
        }

        // The new value comes from the stored row, not from the passed object. A stored -1 becomes
        // 1, and any other value, such as 1 or 0, becomes -1.
        int enable = 1;
        if (existingSdkCashiers.get(0).getEnable() == -1) {
            enable = 1;
        } else {
            enable = -1;
        }
        ContentValues values = new ContentValues();
        // Only the enable column changes; every other field keeps its stored value.
        values.put("enable", enable);

        database.update("cashier", values, "uid=?",
                new String[]{existingSdkCashiers.get(0).getUid() + ""});
    }

    public synchronized void update(SdkCashier sdkCashier) {
        List<SdkCashier> existingSdkCashiers = query("uid=?", new String[]{sdkCashier.getUid() + ""});
        // An unknown uid leaves both the cashier table and the permission entries untouched.
        if (existingSdkCashiers.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("jobNumber", sdkCashier.getJobNumber());
        values.put("name", sdkCashier.getName());
        values.put("password", sdkCashier.getPassword());
        values.put("tel", sdkCashier.getTel());
        values.put("enable", sdkCashier.getEnable());
        values.put("authFrontend", sdkCashier.getAuthFrontend());
        values.put("authBackend", sdkCashier.getAuthBackend());
        values.put("createdDatetime", sdkCashier.getCreatedDatetime());
        values.put("updatedDatetime", sdkCashier.getUpdatedDatetime());
        values.put("uid", sdkCashier.getUid());

        database.update("cashier", values, "uid=?",
                new String[]{sdkCashier.getUid() + ""});

        // The loop saves each listed entry and issues no deletes for entries that are absent from
        // the list.
        CashierAuthDao cashierAuthDao = CashierAuthDao.getInstance();
        List<SdkCashierAuth> cashierSdkAuths = sdkCashier.getSdkCashierAuths();
        if (cashierSdkAuths != null) {
            for (SdkCashierAuth cashierAuth : cashierSdkAuths) {
                cashierAuth.setSdkCashier(sdkCashier);
                cashierAuthDao.save(cashierAuth);
            }
        }
    }

    public ArrayList<SdkCashier> query(String searchKeywords, String[] values) {
        ArrayList<SdkCashier> SdkCashiers = new ArrayList<SdkCashier>();
        Cursor c = database.query("cashier", null, searchKeywords,
                values, null, // groupBy
                null, // having
                null  // orderBy
        );
        if (c == null) {
            return SdkCashiers;
        }

        int cnt = c.getCount();
        if (cnt > 0) {
            c.moveToFirst();
            // Fetched once per query. Each row then runs its own CashierAuthDao query on
            // cashierUid, so N cashiers cost N extra lookups.
            CashierAuthDao cashierAuthDao = CashierAuthDao.getInstance();
            while (c.isAfterLast() == false) {
                long id = c.getLong(0);
                long userId = c.getLong(1);
                String jobNumber = c.getString(2);
                String name = c.getString(3);
                String tel = c.getString(5);
                int enable = c.getInt(6);
                int authFrontend = c.getInt(7);
                int authBackend = c.getInt(8);
                String createdDateTime = c.getString(9);
                String updatedDateTime = c.getString(10);
                long uid = c.getLong(11);
                // Index 4 is password by the createTable column order. It is read after the other
                // columns but passed to the constructor before name.
                String password = c.getString(4);
                ArrayList<SdkCashierAuth> cashierAuths = cashierAuthDao.query("cashierUid=?",
                        new String[]{uid + ""});
                SdkCashier SdkCashier = new SdkCashier(uid, cashierAuths, jobNumber, password, name, tel, authFrontend, authBackend,
                        enable, createdDateTime, updatedDateTime);
                SdkCashiers.add(SdkCashier);

                c.moveToNext();
            }
        }
        c.close();

        return SdkCashiers;
    }

    public void save(SdkCashier SdkCashier) {
        // This lookup runs without the lock. insert and update repeat it under their own lock, so
        // two concurrent saves of a new uid still end with one row.
        List<SdkCashier> SdkCashiers = query("uid=?", new String[]{SdkCashier.getUid() + ""});
        if (SdkCashiers.size() == 0) {
            insert(SdkCashier);
        } else {
            update(SdkCashier);
        }
    }
}
