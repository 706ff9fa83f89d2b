/*
 * Reads gift packages from the giftPackage table and attaches to each one its items, taken from
 * GiftPackageItemDao. The singleton's handle comes from EncryptedDbHelper at construction and
 * again whenever createTable runs. query makes one item query per package row, keyed by
 * giftPackageUid. The item table must therefore exist before packages are read.
 */
package cn.valririo.www.database;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkGiftPackage;
import cn.valririo.www.vo.SdkGiftPackageItem;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class GiftPackageDao {
    private SQLiteDatabase database;

    private static GiftPackageDao instance;

    private GiftPackageDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized GiftPackageDao getInstance() {
        if (instance == null) {
            instance = new GiftPackageDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append("giftPackage");
        // Here uid itself is the INTEGER primary key, so it becomes the row id and packages cannot
        // repeat a uid; the separate UNIQUE(uid) states the same rule again. sellPrice keeps five
        // decimal places.
        sql.append(" (")
                .append("uid").append(" INTEGER PRIMARY KEY,")
                .append("userId").append(" INTEGER,")
                .append("name").append(" VARCHAR,")
                .append("sellPrice").append(" decimal(10,5),")
                .append("showInEshop").append(" INT(2) DEFAULT NULL,")
                .append("showInRShop").append(" INT(2) DEFAULT NULL,")
                .append("UNIQUE(").append("uid").append(")")
                .append(");");

        database.execSQL(sql.toString());

        return true;
    }

    public ArrayList<SdkGiftPackage> query(String conditon, String[] args) {
        ArrayList<SdkGiftPackage> list = new ArrayList<>();
        Cursor cursor = database.query("giftPackage", null, conditon, args, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Column 0 is uid because this table has no separate id column.
                    long uid = cursor.getLong(0);
                    int userId = cursor.getInt(1);
                    String name = cursor.getString(2);
                    BigDecimal sellPrice = NumberUtil.toBigDecimal(cursor.getString(3));
                    int showInEshop = cursor.getInt(4);
                    int showInRShop = cursor.getInt(5);

                    // Items whose gift cannot be resolved are dropped inside
                    // GiftPackageItemDao.query. A package may therefore come back with fewer items
                    // than it has rows, or with an empty list.
                    ArrayList<SdkGiftPackageItem> items = GiftPackageItemDao.getInstance().query("giftPackageUid=?", new String[]{uid + ""});

                    SdkGiftPackage giftPackage = new SdkGiftPackage();
                    giftPackage.setUid(uid);
                    giftPackage.setUserId(userId);
                    giftPackage.setName(name);
                    giftPackage.setSellPrice(sellPrice);
                    giftPackage.setShowInEshop(showInEshop);
                    giftPackage.setShowInRshop(showInRShop);
                    giftPackage.setGiftPackageItems(items);

                    list.add(giftPackage);
                }
            }

            cursor.close();
        }

        return list;
    }
}
