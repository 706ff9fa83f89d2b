/*
 * Keeps per-product option settings in the productoption table, keyed by productUid rather than by
 * a uid of their own. insert and update look the productUid up via query and write only when the
 * row is absent or present, respectively. save picks one of the two from the same lookup. The sell
 * price is stored as a string from NumberUtil.formatDecimal and read back through
 * NumberUtil.parseBigDecimal.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductOption;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class ProductOptionDao {
    private static ProductOptionDao mInstance;

    private SQLiteDatabase database;

    private ProductOptionDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static ProductOptionDao getInstance() {
        if (mInstance == null) {
            mInstance = new ProductOptionDao();
        }

        return mInstance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // UNIQUE(productUid) allows one option row per product; the column positions, 0 id, 1
        // userId, then 2 to 7 in this order, are the indexes query reads.
        String sql = "CREATE TABLE IF NOT EXISTS productoption (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "eShopDisplayName VARCHAR,"
                + "productOrder INTEGER,"
                + "hideFromEShop INTEGER,"
                + "eShopSellPrice DECIMAL,"
                + "productUid INT(19),"
                + "hideFromSelfService INTEGER,"
                + "UNIQUE(productUid));";
        database.execSQL(sql);

        return true;
    }

    public synchronized void insert(SyncProductOption productOption) {
        String where = "productUid=?";
        String whereValue = "" + productOption.getProductUid();
        List<SyncProductOption> SyncProductOptionList = query(where, new String[]{whereValue});
        // An existing row for this product makes insert a no-op.
        if (SyncProductOptionList.size() > 0) {
            return;
        }
        // userId is not put, so new rows leave it NULL.
        ContentValues insertData = new ContentValues();
        insertData.put("eShopDisplayName", productOption.geteShopDisplayName());
        insertData.put("productOrder", productOption.getProductOrder());
        insertData.put("hideFromEShop", productOption.getHideFromEShop());
        // The price is stored as formatted text; that format decides what parseBigDecimal in query
        // gets back.
        insertData.put("eShopSellPrice", NumberUtil.formatDecimal(productOption.geteShopSellPrice()));
        insertData.put("productUid", productOption.getProductUid());
        insertData.put("hideFromSelfService", productOption.getHideFromSelfService());

        database.insert("productoption", null, insertData);
    }

    public synchronized void update(SyncProductOption productOption) {
        String where = "productUid=?";
        String whereValue = "" + productOption.getProductUid();
        List<SyncProductOption> SyncProductOptionList = query(where, new String[]{whereValue});
        // A product with no option row is skipped; update never creates one.
        if (SyncProductOptionList.size() == 0) {
            return;
        }
        ContentValues insertData = new ContentValues();
        insertData.put("eShopDisplayName", productOption.geteShopDisplayName());
        insertData.put("productOrder", productOption.getProductOrder());
        insertData.put("hideFromEShop", productOption.getHideFromEShop());
        insertData.put("eShopSellPrice", NumberUtil.formatDecimal(productOption.geteShopSellPrice()));
        // productUid is written back unchanged, as it is also the match key.
        insertData.put("productUid", productOption.getProductUid());
        insertData.put("hideFromSelfService", productOption.getHideFromSelfService());

        database.update("productoption", insertData, where, new String[]{whereValue});
    }

    public List<SyncProductOption> query(String where, String[] whereValue) {
        List<SyncProductOption> spOptionList = new LinkedList<>();
        // No ORDER BY is given, so row order is left to SQLite; UNIQUE(productUid) caps a
        // productUid lookup at one row.
        Cursor cursor1 = database.query("productoption", null, where, whereValue, null, null, null);
        if (cursor1 != null) {
            if (cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                while (!cursor1.isAfterLast()) {

                    // Reading starts at column 2, so id and userId are not copied into the result.
                    String eShopDisplayName = cursor1.getString(2);
                    int productOrder = cursor1.getInt(3);
                    int hideFromEShop = cursor1.getInt(4);
                    String eShopSellPriceStr = cursor1.getString(5);
                    long productUid = cursor1.getLong(6);
                    int hideFromSelfService = cursor1.getInt(7);

                    SyncProductOption spOption = new SyncProductOption();
                    spOption.seteShopDisplayName(eShopDisplayName);
                    spOption.setProductOrder(productOrder);
                    spOption.setHideFromEShop(hideFromEShop);
                    spOption.seteShopSellPrice(NumberUtil.parseBigDecimal(eShopSellPriceStr));
                    spOption.setProductUid(productUid);
                    spOption.setHideFromSelfService(hideFromSelfService);
                    spOptionList.add(spOption);

                    cursor1.moveToNext();
                }

            }
            cursor1.close();
        }
        return spOptionList;
    }

    /**
     * The insert-or-update entry point; its nested calls to the synchronized insert and update
     * re-enter the lock this method already holds.
     */
    public synchronized void save(SyncProductOption productOption) {
        String where = "productUid=?";
        String whereValue = "" + productOption.getProductUid();
        List<SyncProductOption> SyncProductOptionList = query(where, new String[]{whereValue});
        if (SyncProductOptionList.size() == 0) {
            LogUtil2.printLong("AAAAAAA insertData");
            insert(productOption);
        } else {
            LogUtil2.printLong("AAAAAAA editData");
            update(productOption);
        }
    }
}
