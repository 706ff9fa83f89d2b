/*
 * Keeps printer image records in the printerImage table and reads them back as SdkPrinterImage
 * objects built through the constructor. One lazily created instance holds the database handle,
 * and createTable refreshes it before creating the table.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPrinterImage;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * 打印机图片数据库
 *
 */
public class PrinterImageDao {
    private static PrinterImageDao instance;
    private SQLiteDatabase database;

    private PrinterImageDao() {
        this.database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized PrinterImageDao getInstance() {
        if (instance == null) {
            instance = new PrinterImageDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // _id is the table's own key. The separate id column and the unique uid carry the record's
        // identifiers.
        String sql = "CREATE TABLE IF NOT EXISTS printerImage ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",id INTEGER"
                + ",userId INTEGER"
                + ",uid INTEGER"
                + ",imageName TEXT"
                + ",imagePath TEXT"
                + ",datetime TEXT"
                + ",localImagePath TEXT"
                + ",UNIQUE(uid));";

        database.execSQL(sql);

        return false;
    }

    /**
     * searchKeyword uses ? placeholders filled from values, and null selects all rows. Results are
     * collected in a LinkedList in SQLite's order, and a query with no matches returns an empty
     * list.
     */
    public List<SdkPrinterImage> query(String searchKeyword, String[] values) {
        List<SdkPrinterImage> list = new LinkedList<>();
        Cursor cursor = database.query("printerImage", null, searchKeyword, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Index 1 is the id column, not _id. The values go to the constructor by
                    // position, so its parameter order must stay id, userId, uid, imageName,
                    // imagePath, datetime.
                    int id = cursor.getInt(1);
                    int userId = cursor.getInt(2);
                    long uid = cursor.getLong(3);
                    String imageName = cursor.getString(4);
                    String imagePath = cursor.getString(5);
                    String datetime = cursor.getString(6);

                    list.add(new SdkPrinterImage(id, userId, uid, imageName, imagePath, datetime));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return list;
    }

}
