/*
 * Creates the producer table in the database from EncryptedDbHelper, using one shared instance
 * that is created lazily; nothing here reads or writes rows.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class ProducerDao {
    private static ProducerDao instance;
    private SQLiteDatabase database;

    private ProducerDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProducerDao getInstance() {
        if (instance == null) {
            instance = new ProducerDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // Rows need uid, role and enable (NOT NULL), and UNIQUE(uid) allows only one row per uid.
        String TABLE_IMG_URL = "CREATE TABLE IF NOT EXISTS producer ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT," + // 自增主键 0
                "userId INT(10)," + // 用户ID
                "uid INT(19) NOT NULL," + // 记录UID
                "number TEXT," + // 编号
                "name TEXT," + // 名称
                "tel TEXT," + // 电话
                "role TINYINT(4) NOT NULL," + // 角色
                "enable TINYINT(4) NOT NULL," + // 是否启用
                "createdDatetime TEXT," + // 创建的日期和时间
                "UNIQUE(uid)" +
                ");";
        database.execSQL(TABLE_IMG_URL);
        return true;
    }
}
