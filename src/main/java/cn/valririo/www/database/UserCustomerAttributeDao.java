/*
 * Creates the UserCustomerAttribute table, which holds key-value attributes per uid, through a
 * lazily built singleton that keeps the shared database handle; it reads and writes no rows.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class UserCustomerAttributeDao {

    private static UserCustomerAttributeDao userCustomerAttributeDao;

    private SQLiteDatabase db;

    private UserCustomerAttributeDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    public static synchronized UserCustomerAttributeDao getInstance() {
        if (userCustomerAttributeDao == null) {
            userCustomerAttributeDao = new UserCustomerAttributeDao();
        }
        return userCustomerAttributeDao;
    }

    public boolean createTable() {

        db = EncryptedDbHelper.getDatabase();
        // uid is NOT NULL and UNIQUE, so each uid has exactly one row; attributeKey and
        // attributeValue must be present. SQLite does not enforce the lengths given in VARCHAR(32)
        // and VARCHAR(255).
        String sql = "CREATE TABLE IF NOT EXISTS UserCustomerAttribute"
                + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19) NOT NULL,"
                + "userId INT(10),"
                + "attributeKey VARCHAR(32) NOT NULL,"
                + "attributeValue VARCHAR(255) NOT NULL,"
                + "isRequire TINYINT(4),"
                + "isEditable TINYINT(4),"
                + "groupType TINYINT(4),"
                + "UNIQUE(uid)"
                + ");";
        db.execSQL(sql);

        return true;
    }
}
