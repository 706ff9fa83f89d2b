/*
 * Keeps prepaid-card recharge rules in the prepaidcardrule table and reads them back as
 * SdkPrepaidCardRule objects. Nothing here writes rows. query reads every column by position,
 * converts the three money columns to BigDecimal through NumberUtil and leaves the date-times as
 * stored text. One lazily created instance holds the handle, and createTable refreshes it.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.mo.SdkPrepaidCardRule;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 充值规则 (储值卡)
 *
 */
public class PrepaidCardRuleDao {

	private SQLiteDatabase database;

	private static PrepaidCardRuleDao instance;

	public static synchronized PrepaidCardRuleDao getInstance() {
		if (instance == null) {
			instance = new PrepaidCardRuleDao();
		}
		return instance;
	}

	private PrepaidCardRuleDao() {
		this.database = EncryptedDbHelper.getDatabase();
	}

	public boolean createTable() {
		database = EncryptedDbHelper.getDatabase();
		// UNIQUE(uid) allows one row per rule uid, and enable defaults to 1. The column order here
		// fixes the positions 1 to 10 that query reads.
		String sql = "CREATE TABLE IF NOT EXISTS prepaidcardrule (id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ",userId INTEGER"
				+ ",uid INTEGER"
				+ ",name TEXT"
				+ ",cardAmount decimal(10,5)"
				+ ",depositAmount decimal(10,5)" + ",sellPrice decimal(10,5)"
				+ ",beginDateTime TEXT" + ",endDateTime TEXT"
				+ ",enable INTEGER DEFAULT 1" + ",datetime TEXT"
				+ ",UNIQUE(uid));";
		database.execSQL(sql);

		return true;
	}

	/**
	 * searchKeywords is a WHERE clause with ? placeholders filled from values, and null selects
	 * every rule. There is no ORDER BY, and a query with no matches returns an empty list.
	 */
	public ArrayList<SdkPrepaidCardRule> query(String searchKeywords,
			String[] values) {
		ArrayList<SdkPrepaidCardRule> mList = new ArrayList<SdkPrepaidCardRule>();
		Cursor cursor = database.query("prepaidcardrule", null, searchKeywords,
				values, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					int userId = cursor.getInt(1);
					int uid = cursor.getInt(2);
					String name = cursor.getString(3);
					BigDecimal cardAmount = NumberUtil.stringToBigDecimal(cursor
							.getString(4));
					BigDecimal depositAmount = NumberUtil.stringToBigDecimal(cursor
							.getString(5));
					BigDecimal sellPrice = NumberUtil.stringToBigDecimal(cursor
							.getString(6));
					// beginDateTime, endDateTime and datetime are passed on exactly as stored,
					// with no parsing or range check here.
					String beginDateTime = cursor.getString(7);
					String endDateTime = cursor.getString(8);
					int enable = cursor.getInt(9);
					String datetime = cursor.getString(10);

					SdkPrepaidCardRule data = new SdkPrepaidCardRule();
					data.setUserId(userId);
					data.setUid(uid);
					data.setName(name);
					data.setCardAmount(cardAmount);
					data.setDepositAmount(depositAmount);
					data.setSellPrice(sellPrice);
					data.setBeginDateTime(beginDateTime);
					data.setEndDateTime(endDateTime);
					data.setEnable(enable);
					data.setDatetime(datetime);
					mList.add(data);

					cursor.moveToNext();
				}
			}
			cursor.close();

		}
		return mList;
	}

}
