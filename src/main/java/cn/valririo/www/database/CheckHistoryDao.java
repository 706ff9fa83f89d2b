/*
 * Stores check-history rows in the checkHistory table and reads them back as
 * SdkProductCheckHistory objects, with at most one row per categoryUid. A lazily created singleton
 * keeps the database handle from EncryptedDbHelper, and createTable fetches that handle again
 * before it runs its DDL. delete first looks the category up through queryList and issues a delete
 * only when at least one row matches.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.mo.SdkProductCheckHistory;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CheckHistoryDao {

    private static CheckHistoryDao instance;
    private SQLiteDatabase db;

    private CheckHistoryDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CheckHistoryDao getInstance() {
        if (instance == null) {
            instance = new CheckHistoryDao();
        }

		return instance;
	}

	public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();
        //创建普通表
        String sql = "CREATE TABLE IF NOT EXISTS checkHistory (id INTEGER PRIMARY KEY AUTOINCREMENT";
        sql += ",categoryUid INTEGER";
        sql += ",datetime TEXT";
        sql += ",state INTEGER";

        // The unique key means a categoryUid can appear in at most one row of this table.
        sql += ",UNIQUE(categoryUid)";

        sql += ");";

        db.execSQL(sql);
        return true;
    }


	public synchronized void delete(SdkProductCheckHistory sdkProductCK) {
		// The lookup uses the same selection and argument as the delete below, so an absent
		// category returns without touching the table.
		List<SdkProductCheckHistory> list=queryList("categoryUid=?",new String[]{sdkProductCK.getCategoryUid()+""});
		if(list.size() == 0){
			return;
		}
        db.delete("checkHistory", "categoryUid=?", new String[]{sdkProductCK.getCategoryUid() + ""});
    }

    public ArrayList<SdkProductCheckHistory> queryList(String searchKeywords, String[] values) {
        ArrayList<SdkProductCheckHistory> products = new ArrayList<>();
        // Passing null columns selects every column in table order, which the reads below rely on:
        // id 0, categoryUid 1, datetime 2, state 3.
        Cursor cursor = db.query("checkHistory", null, searchKeywords, values,
                null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    //设置属性
                    long categoryUid = cursor.getLong(1);
                    String datetime = cursor.getString(2);
                    int state = cursor.getInt(3);
                    SdkProductCheckHistory sdkProductCheckHistory = new SdkProductCheckHistory();
                    sdkProductCheckHistory.setCategoryUid(categoryUid);
                    sdkProductCheckHistory.setDatetime(datetime);
                    sdkProductCheckHistory.setState(state);

                    products.add(sdkProductCheckHistory);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed once it has been read, or right away when it has no rows; with
            // no match the caller gets an empty list, not null.
            cursor.close();
        }
        return products;
    }


}
