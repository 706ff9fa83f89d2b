/*
 * Creates the tempProduct table for product rows through a lazily built singleton that holds the
 * shared database handle. It offers only getInstance and createTable and reads or writes no rows.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

public class TempProductDao {
    private static TempProductDao tempProductDao;

    private SQLiteDatabase db;

    private TempProductDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized TempProductDao getInstance() {
        if (tempProductDao == null) {
            tempProductDao = new TempProductDao();
        }
        return tempProductDao;
    }

    public boolean createTable() {
        // Refreshes the handle before creating the table so that this instance holds the current
        // database.
        db = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) allows one row per uid, so a second row with the same uid conflicts.
        // productOrder defaults to 9999999, and iscaseproduct and quickTick default to 0 when an
        // insert omits them. The decimal(10,5) columns get numeric affinity in SQLite, which does
        // not enforce the stated precision.
        String sql = "CREATE TABLE IF NOT EXISTS tempProduct"
                + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "name TEXT,"
                + "barcode TEXT,"                           //条码
                + "buyPrice decimal(10,5),"                 //进价
                + "sellPrice decimal(10,5),"                //售价
                + "stock decimal(10,5),"                    //库存
                + "maxStock decimal(10,5),"                 //最大库存
                + "minStock decimal(10,5),"                 //最小库存
                + "pinyin TEXT,"
                + "sellPrice2 decimal(10,5),"               //售价2
                + "customerPrice TEXT,"                     //等级价格
                + "productionDate TEXT,"                    //生产日期
                + "shelfLife INTEGER,"                      //保质期
                + "attribute1 TEXT,"
                + "attribute2 TEXT,"
                + "attribute3 TEXT,"
                + "attribute4 TEXT,"
                + "isPoint INTEGER,"                        //是否可积分
                + "isCustomerDiscount INTEGER,"             //是否可会员折扣
                + "enable INTEGER,"                          //是否有效 0 无效 1 有效
                + "description TEXT,"
                + "createdDatetime TEXT,"
                + "updatedDatetime TEXT,"
                + "isGift INTEGER,"
                + "uid INTEGER,"
                + "categoryUid INTEGER,"
                + "supplierUid INTEGER,"
                + "productOrder INTEGER default 9999999,"
                + "iscaseproduct INTEGER default 0,"
                + "quickTick INTEGER default 0,"
                + "UNIQUE(uid)"
                + ");";
        db.execSQL(sql);

        return true;
    }
}
