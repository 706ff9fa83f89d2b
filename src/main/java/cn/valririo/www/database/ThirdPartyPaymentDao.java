/*
 * Records third-party payment entries in the thirdPartyPayment table, identified by sn and payUid.
 * insert and update each call query with "sn=? AND payUid=?" to decide whether to write: insert
 * proceeds only when nothing matches, and update only when something does. query logs its
 * arguments and then maps each row to an SdkThirdPartyPayment. createTable must run before the
 * other methods.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkThirdPartyPayment;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ThirdPartyPaymentDao {

    private static ThirdPartyPaymentDao thirdPartyPaymentDao;

    private SQLiteDatabase db;

    private ThirdPartyPaymentDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ThirdPartyPaymentDao getInstance() {
        if (thirdPartyPaymentDao == null) {
            thirdPartyPaymentDao = new ThirdPartyPaymentDao();
        }
        return thirdPartyPaymentDao;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        // The UNIQUE constraint spans all four of sn, payUid, reserve1 and reserve2, and the
        // reserve columns default to an empty string when omitted.
        String sql = "CREATE TABLE IF NOT EXISTS thirdPartyPayment"
                + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sn TEXT,"
                + "payUid TEXT,"
                + "reserve1 TEXT DEFAULT '',"
                + "reserve2 TEXT DEFAULT '',"
                + "status INTEGER DEFAULT '0',"
                + "UNIQUE(sn, payUid, reserve1, reserve2)"
                + ");";

        db.execSQL(sql);

        return true;
    }

    // 插入一条记录，如果存在则放弃
    public synchronized void insert(SdkThirdPartyPayment tp) {
        // The check uses only sn and payUid: if a row with sn "S1" and payUid "P1" exists, insert
        // returns even when reserve1 or reserve2 differ.
        ArrayList<SdkThirdPartyPayment> tpa = query("sn=? AND payUid=?", new String[]{"" + tp.getSn(), "" + tp.getPayUid()});
        if (tpa.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("sn", tp.getSn());
        values.put("payUid", tp.getPayUid());
        values.put("reserve1", tp.getReserve1());
        values.put("reserve2", tp.getReserve2());
        values.put("status", tp.getStatus());

        db.insert("thirdPartyPayment", null, values);
    }

    // 更新一条记录，如果存在则更新
    public synchronized void update(SdkThirdPartyPayment tp) {
        ArrayList<SdkThirdPartyPayment> tpa = query("sn=? AND payUid=?", new String[]{"" + tp.getSn(), "" + tp.getPayUid()});
        // Returns when no row has this sn and payUid, so update changes only existing rows.
        if (tpa.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("sn", tp.getSn());
        values.put("payUid", tp.getPayUid());
        values.put("reserve1", tp.getReserve1());
        values.put("reserve2", tp.getReserve2());
        values.put("status", tp.getStatus());

        // Rewrites reserve1, reserve2 and status on every row matching sn and payUid; sn and
        // payUid are written with the same values the where clause matched, so they stay the same.
        db.update("thirdPartyPayment", values, "sn=? AND payUid=?", new String[]{tp.getSn() + "", tp.getPayUid() + ""});
    }

    public ArrayList<SdkThirdPartyPayment> query(String searchKeywords, String[] values) {
        ArrayList<SdkThirdPartyPayment> thirdPartyPaymentList = new ArrayList<>();

        // Logs the database, table, where clause and arguments on every call before querying.
        LogUtil2.printLong("GGG database = " + db + ", tbname = thirdPartyPayment, searchKeywords = "
                + searchKeywords + ", values = " + values);

        Cursor cur = db.query("thirdPartyPayment", null, searchKeywords, values, null, null, null);
        if (null != cur) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    // Column 0 (id) is skipped; indexes 1 to 5 follow the column order in
                    // createTable.
                    final String sn = cur.getString(1);
                    final String payUid = cur.getString(2);
                    final String reserve1 = cur.getString(3);
                    final String reserve2 = cur.getString(4);
                    final int status = cur.getInt(5);

                    SdkThirdPartyPayment tp = new SdkThirdPartyPayment();
                    tp.setSn(sn);
                    tp.setPayUid(payUid);
                    tp.setReserve1(reserve1);
                    tp.setReserve2(reserve2);
                    tp.setStatus(status);

                    thirdPartyPaymentList.add(tp);

                    cur.moveToNext();
                }
            }
            cur.close();
        }

        return thirdPartyPaymentList;
    }
}
