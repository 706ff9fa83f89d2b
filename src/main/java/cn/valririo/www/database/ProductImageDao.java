/*
 * Keeps product image records in the productimage table, one row per uid. insert, update and
 * delete each look the uid up through query first and skip their write when it would not apply.
 * save chooses between insert and update from the same lookup. A row stores its product only as
 * productUid, and query returns images carrying that number rather than a product object. The
 * write methods are synchronized on the instance, while query is not.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.SdkProductImage;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class ProductImageDao {

    private static ProductImageDao mInstance;

    /**
     * Replaced on every createTable call with the handle EncryptedDbHelper returns at that moment.
     */
    private SQLiteDatabase database;

    private ProductImageDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static ProductImageDao getInstance() {
        if (mInstance == null) {
            mInstance = new ProductImageDao();
        }

        return mInstance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // Column positions here are the indexes query reads by, 0 for id through 10 for
        // productUid; a new or reordered column must be matched there.
        String sql = "CREATE TABLE IF NOT EXISTS productimage (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "uid INTEGER,"
                + "productName TEXT,"
                + "barcode TEXT,"
                + "isReview INTEGER,"
                + "isCover INTEGER,"
                + "path TEXT,"
                + "createdDatetime TEXT,"
                + "updatedDatetime TEXT,"
                + "productUid INTEGER,"
                + "UNIQUE(uid));";
        database.execSQL(sql);

        // Always returns false; a failing execSQL surfaces as an exception rather than through
        // this value.
        return false;
    }

    public synchronized void insert(SdkProductImage sdkProductImages) {
        LogUtil2.printLong("QQQQQQQ sdkProductImages insertData = ");
        String whereClause = "uid=?";
        String[] whereArgs = {sdkProductImages.getUid() + ""};
        // A stored image with the same uid makes insert return without writing.
        List<SdkProductImage> sdkProductImagesDB = query(whereClause, whereArgs);
        if (sdkProductImagesDB.size() > 0) {
            return;
        }

        ContentValues insertData = new ContentValues();
        // userId is stored as 0 rather than taken from the image.
        insertData.put("userId", 0);
        insertData.put("uid", sdkProductImages.getUid());
        insertData.put("productName", sdkProductImages.getProductName());
        insertData.put("barcode", sdkProductImages.getBarcode());
        insertData.put("isReview", sdkProductImages.getIsReview());
        insertData.put("isCover", sdkProductImages.getIsCover());
        insertData.put("path", sdkProductImages.getPath());
        insertData.put("createdDatetime", sdkProductImages.getCreatedDatetime());
        insertData.put("updatedDatetime", sdkProductImages.getUpdatedDatetime());
        // getSdkProduct must be non-null here; only its uid is kept, as productUid.
        insertData.put("productUid", sdkProductImages.getSdkProduct().getUid());
        // The new row id, or -1 if the write fails, is reported only through the log.
        long id = database.insert("productimage", null, insertData);
        LogUtil2.logError("chl", "insert====" + id);
    }

    public synchronized void update(SdkProductImage sdkProductImages) {
        LogUtil2.printLong("QQQQQQQ sdkProductImages editData = ");
        String whereClause = "uid=?";
        String[] whereArgs = {sdkProductImages.getUid() + ""};
        List<SdkProductImage> sdkProductImagesDB = query(whereClause, whereArgs);

        // An image whose uid is not stored is left alone; update never inserts.
        if (sdkProductImagesDB.size() != 0) {
            ContentValues insertData = new ContentValues();
            insertData.put("userId", 0);
            insertData.put("uid", sdkProductImages.getUid());
            insertData.put("productName", sdkProductImages.getProductName());
            insertData.put("barcode", sdkProductImages.getBarcode());
            insertData.put("isReview", sdkProductImages.getIsReview());
            insertData.put("isCover", sdkProductImages.getIsCover());
            insertData.put("path", sdkProductImages.getPath());
            insertData.put("createdDatetime", sdkProductImages.getCreatedDatetime());
            insertData.put("updatedDatetime", sdkProductImages.getUpdatedDatetime());
            insertData.put("productUid", sdkProductImages.getSdkProduct().getUid());
            // Every column is overwritten from the image, with userId reset to 0 again.
            database.update("productimage", insertData, whereClause, whereArgs);
        }
    }

    public synchronized void delete(SdkProductImage sdkProductImages) {
        String whereClause = "uid=?";
        String[] whereArgs = {sdkProductImages.getUid() + ""};
        List<SdkProductImage> sdkProductImagesDB = query(whereClause, whereArgs);
        // Deleting a uid that is not stored is a no-op.
        if (sdkProductImagesDB.size() == 0) {
            return;
        }

        // The logged value is the number of rows removed, at most 1 given UNIQUE(uid).
        long id = database.delete("productimage", whereClause, whereArgs);
        LogUtil2.logError("chl", "del====" + id);
    }

    public List<SdkProductImage> query(String whereClause, String[] whereArgs) {
        List<SdkProductImage> sdkProductImagesList = new LinkedList<>();
        // No ordering is requested, so row order is left to SQLite.
        Cursor cursor = database.query("productimage", null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long userId = cursor.getLong(1);
                    long uid = cursor.getLong(2);
                    String productName = cursor.getString(3);
                    String barcode = cursor.getString(4);
                    int isReview = cursor.getInt(5);
                    int isCover = cursor.getInt(6);
                    String path = cursor.getString(7);
                    String createdDatetime = cursor.getString(8);
                    String updatedDatetime = cursor.getString(9);
                    long productUid = cursor.getLong(10);
                    // The product object is passed as null and only productUid is restored, so
                    // callers that need the product must load it by that uid.
                    SdkProductImage sdkProductImages = new SdkProductImage(uid, null, productName, barcode,
                            path, isCover, isReview, createdDatetime, updatedDatetime);
                    sdkProductImages.setProductUid(productUid);
                    sdkProductImagesList.add(sdkProductImages);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return sdkProductImagesList;
    }

    /**
     * Acts as an upsert keyed on uid; since Java locks are reentrant, its calls into the
     * synchronized insert or update run under the lock it already holds, and those methods repeat
     * the lookup.
     */
    public synchronized void save(SdkProductImage sdkProductImages) {
        String whereClause = "uid=?";
        String[] whereArgs = {sdkProductImages.getUid() + ""};
        List<SdkProductImage> sdkProductImagesDB = query(whereClause, whereArgs);

        if (sdkProductImagesDB.size() == 0) {
            LogUtil2.printLong("QQQQDDD insertData");
            insert(sdkProductImages);
        } else {
            LogUtil2.printLong("QQQQDDD editData");
            update(sdkProductImages);
        }
    }
}
