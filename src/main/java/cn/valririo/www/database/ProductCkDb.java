/*
 * Keeps product records tied to a sync uid in an encrypted WCDB table, product_ck, and converts
 * them to and from SdkProductCK objects. createTables builds the table and its uid index and must
 * have run before any other method touches it. save looks up a row by syncUid and barcode, then
 * hands off to update or insert. insert also rewrites the product's images through
 * ProductImageDao, and query rebuilds each row, looking up its category through CategoryDao. Every
 * method shares the single database handle held by the one instance.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class ProductCkDb {
    /**
     * Lazily created by getInstance and then reused for the life of the process.
     */
    private static ProductCkDb instance;
    /**
     * Taken from EncryptedDbHelper when the instance is built and fetched again by createTables,
     * so later calls use whatever handle the helper returns at that point.
     */
    private SQLiteDatabase database;

    private ProductCkDb() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build their own
     * instance.
     */
    public static synchronized ProductCkDb getInstance() {
        if (instance == null) {
            instance = new ProductCkDb();
        }
        return instance;
    }

    public boolean createTables() {
        database = EncryptedDbHelper.getDatabase();
        // Column order is part of the contract: query reads columns by position, from 0 for id to
        // 37 for actualGiftQuantity. A new column must go at the end, with query extended to
        // match. Decimal columns receive strings from NumberUtil.bigDecimalToString and are parsed
        // back with new BigDecimal. The uniqueness rule is on syncUid plus uid, while the other
        // methods look rows up by syncUid plus barcode.
        String productCkSql = "CREATE TABLE IF NOT EXISTS product_ck (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,name TEXT,barcode TEXT,buyPrice decimal(10,5),sellPrice decimal(10,5),"
                + "stock decimal(10,5),maxStock decimal(10,5),minStock decimal(10,5),pinyin TEXT,sellPrice2 decimal(10,5),customerPrice TEXT,productionDate TEXT,shelfLife INTEGER,"
                + "attribute1 TEXT," + "attribute2 TEXT,attribute3 TEXT,attribute4 TEXT,isPoint INTEGER,isCustomerDiscount INTEGER,enable INTEGER,description TEXT,"
                + "createdDatetime TEXT," + "updatedDatetime TEXT,isGift INTEGER,uid INTEGER,categoryUid INTEGER,supplierUid INTEGER,syncUid INTEGER,updateStock TEXT,remarks TEXT,iscaseproduct INTEGER,"
                + "updateUnitName TEXT,varianceConfirmation INTEGER DEFAULT NULL,actualQuantity TEXT,productUnitUid INTEGER,giftQuantity TEXT,actualGiftQuantity TEXT," + "UNIQUE(syncUid, uid));";
        database.execSQL(productCkSql);

        // Indexes the product uid column of product_ck.
        String productCkIdxSql = "CREATE INDEX IF NOT EXISTS `productCkUidIdx` ON `product_ck` (`uid`);";
        database.execSQL(productCkIdxSql);

        // Returns false whether or not the statements succeed, so the result says nothing about
        // the outcome.
        return false;
    }

    /**
     * Adds a row only when no row has the same syncUid and barcode; otherwise it returns at once
     * and changes nothing, not even the images.
     */
    public synchronized void insert(SdkProductCK sdkProductCK) {
        ProductImageDao productImageDao;
        String[] args = {sdkProductCK.getSyncUid() + "", sdkProductCK.getSdkProduct().getBarcode()};
        List<SdkProductCK> productCKList = query("syncUid=? AND barcode=?", args);

        if (productCKList.size() > 0) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        SdkProduct sdkProduct = sdkProductCK.getSdkProduct();
        // userId is always stored as 0; update writes the same value.
        int userId = 0;
        contentValues.put("userId", userId);
        contentValues.put("name", sdkProduct.getName());
        contentValues.put("barcode", sdkProduct.getBarcode());
        contentValues.put("buyPrice", NumberUtil.bigDecimalToString(sdkProduct.getBuyPrice()));
        contentValues.put("sellPrice", NumberUtil.bigDecimalToString(sdkProduct.getSellPrice()));
        contentValues.put("stock", NumberUtil.bigDecimalToString(sdkProduct.getStock()));
        contentValues.put("maxStock", NumberUtil.bigDecimalToString(sdkProduct.getMaxStock()));
        contentValues.put("minStock", NumberUtil.bigDecimalToString(sdkProduct.getMinStock()));
        contentValues.put("pinyin", sdkProduct.getPinyin());
        contentValues.put("sellPrice2", NumberUtil.bigDecimalToString(sdkProduct.getSellPrice2()));
        contentValues.put("customerPrice", NumberUtil.bigDecimalToString(sdkProduct.getCustomerPrice()));
        contentValues.put("productionDate", sdkProduct.getProductionDate());
        contentValues.put("shelfLife", sdkProduct.getShelfLife());
        contentValues.put("attribute1", sdkProduct.getAttribute1());
        contentValues.put("attribute2", sdkProduct.getAttribute2());
        contentValues.put("attribute3", sdkProduct.getAttribute3());
        contentValues.put("attribute4", sdkProduct.getAttribute4());
        contentValues.put("isPoint", sdkProduct.getIsPoint());
        contentValues.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        contentValues.put("enable", sdkProduct.getEnable());
        contentValues.put("description", sdkProduct.getDescription());
        contentValues.put("createdDatetime", sdkProduct.getCreatedDatetime());
        contentValues.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        contentValues.put("isGift", sdkProduct.getIsGift());
        contentValues.put("uid", sdkProduct.getUid());
        // With no category object the row gets 0 here, whereas update falls back to the product's
        // stored category uid.
        contentValues.put("categoryUid", sdkProduct.getSdkCategory() == null ? 0L : sdkProduct.getSdkCategory().getUid());
        contentValues.put("supplierUid", sdkProduct.getSdkSupplier() == null ? 0L : sdkProduct.getSdkSupplier().getUid());
        contentValues.put("syncUid", sdkProductCK.getSyncUid());
        contentValues.put("updateStock", NumberUtil.bigDecimalToString(sdkProductCK.getUpdateStock()));
        contentValues.put("remarks", sdkProductCK.getRemarks());
        contentValues.put("iscaseproduct", sdkProduct.getIsCaseProduct());
        contentValues.put("updateUnitName", sdkProductCK.getUpdateUnitName());
        contentValues.put("varianceConfirmation", sdkProductCK.getVarianceConfirmation());
        contentValues.put("actualQuantity", NumberUtil.bigDecimalToString(sdkProductCK.getActualQuantity()));
        contentValues.put("productUnitUid", sdkProductCK.getProductUnitUid());
        contentValues.put("giftQuantity", NumberUtil.bigDecimalToString(sdkProductCK.getGiftQuantity()));
        contentValues.put("actualGiftQuantity", NumberUtil.bigDecimalToString(sdkProductCK.getActualGiftQuantity()));

        // The row goes in before the images are touched, so the image work below runs whether this
        // insert succeeded or not.
        database.insert("product_ck", null, contentValues);

        // Replace the stored images of this product with the ones it carries
        productImageDao = ProductImageDao.getInstance();
        // Image rows are matched by product uid only, so this clears that product's images even if
        // they were saved along with another sync uid.
        String[] productImageArgs = {sdkProduct.getUid() + ""};
        List<SdkProductImage> sdkProductImageList = productImageDao.query("productUid=?", productImageArgs);
        // All old images are deleted first, so a product carrying a null or empty image list ends
        // up with no stored images.
        for (SdkProductImage sdkProductImage : sdkProductImageList) {
            productImageDao.delete(sdkProductImage);
        }
        List<SdkProductImage> sdkProductImages = sdkProduct.getSdkProductImages();
        LogUtil2.printLong("QQQQQQQ sdkProductImages = " + sdkProductImages);
        if (sdkProductImages != null && sdkProductImages.size() > 0) {
            for (SdkProductImage sdkProductImage : sdkProductImages) {
                // Each image is pointed at this product before it is saved.
                sdkProductImage.setSdkProduct(sdkProduct);
                productImageDao.save(sdkProductImage);
            }
        }
    }

    /**
     * Rewrites every column of the row matching syncUid and barcode. Returns without writing when
     * no such row exists, and, unlike insert, leaves the images alone.
     */
    public synchronized void update(SdkProductCK sdkProductCK) {
        String[] args = {sdkProductCK.getSyncUid() + "", sdkProductCK.getSdkProduct().getBarcode()};
        List<SdkProductCK> productCKList = query("syncUid=? AND barcode=?", args);

        if (productCKList.size() == 0) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        SdkProduct sdkProduct = sdkProductCK.getSdkProduct();
        contentValues.put("userId", 0);
        contentValues.put("name", sdkProduct.getName());
        contentValues.put("barcode", sdkProduct.getBarcode());
        contentValues.put("buyPrice", NumberUtil.bigDecimalToString(sdkProduct.getBuyPrice()));
        contentValues.put("sellPrice", NumberUtil.bigDecimalToString(sdkProduct.getSellPrice()));
        contentValues.put("stock", NumberUtil.bigDecimalToString(sdkProduct.getStock()));
        contentValues.put("maxStock", NumberUtil.bigDecimalToString(sdkProduct.getMaxStock()));
        contentValues.put("minStock", NumberUtil.bigDecimalToString(sdkProduct.getMinStock()));
        contentValues.put("pinyin", sdkProduct.getPinyin());
        contentValues.put("sellPrice2", NumberUtil.bigDecimalToString(sdkProduct.getSellPrice2()));
        contentValues.put("customerPrice", NumberUtil.bigDecimalToString(sdkProduct.getCustomerPrice()));
        contentValues.put("productionDate", sdkProduct.getProductionDate());
        contentValues.put("shelfLife", sdkProduct.getShelfLife());
        contentValues.put("attribute1", sdkProduct.getAttribute1());
        contentValues.put("attribute2", sdkProduct.getAttribute2());
        contentValues.put("attribute3", sdkProduct.getAttribute3());
        contentValues.put("attribute4", sdkProduct.getAttribute4());
        contentValues.put("isPoint", sdkProduct.getIsPoint());
        contentValues.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        contentValues.put("enable", sdkProduct.getEnable());
        contentValues.put("description", sdkProduct.getDescription());
        contentValues.put("createdDatetime", sdkProduct.getCreatedDatetime());
        contentValues.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        contentValues.put("isGift", sdkProduct.getIsGift());
        contentValues.put("uid", sdkProduct.getUid());
        SdkCategory sdkCategory = sdkProduct.getSdkCategory();
        // query fills categoryUid through setCategoryUid even when no category row is found. A
        // record read back with categoryUid 42 but no category 42 in the table is therefore
        // written back as 42 here, not 0.
        contentValues.put("categoryUid", sdkCategory == null ? sdkProduct.getCategoryUid() : sdkCategory.getUid());
        contentValues.put("supplierUid", sdkProduct.getSdkSupplier() == null ? 0L : sdkProduct.getSdkSupplier().getUid());
        contentValues.put("syncUid", sdkProductCK.getSyncUid());
        contentValues.put("updateStock", NumberUtil.bigDecimalToString(sdkProductCK.getUpdateStock()));
        contentValues.put("remarks", sdkProductCK.getRemarks());
        contentValues.put("iscaseproduct", sdkProduct.getIsCaseProduct());
        contentValues.put("updateUnitName", sdkProductCK.getUpdateUnitName());
        contentValues.put("varianceConfirmation", sdkProductCK.getVarianceConfirmation());
        contentValues.put("actualQuantity", NumberUtil.bigDecimalToString(sdkProductCK.getActualQuantity()));
        contentValues.put("productUnitUid", sdkProductCK.getProductUnitUid());
        contentValues.put("giftQuantity", NumberUtil.bigDecimalToString(sdkProductCK.getGiftQuantity()));
        contentValues.put("actualGiftQuantity", NumberUtil.bigDecimalToString(sdkProductCK.getActualGiftQuantity()));

        // The same syncUid and barcode pair selects the rows to change, so the uid column can be
        // overwritten by a new value.
        database.update("product_ck", contentValues, "syncUid=? AND barcode=?", args);
    }

    /**
     * Passes selection and selectionArgs straight to SQLite. A null selection matches every row.
     * The method returns an empty list when nothing matches, and never null. It is not
     * synchronized, unlike the writers.
     */
    public List<SdkProductCK> query(String selection, String[] selectionArgs) {
        List<SdkProductCK> sdkProductCKList = new LinkedList<>();
        // A null column list returns every column in table order, which the positional reads below
        // depend on.
        Cursor cursor = database.query("product_ck", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                CategoryDao categoryDao = CategoryDao.getInstance();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long userId = cursor.getLong(1);
                    String name = cursor.getString(2);
                    String barcode = cursor.getString(3);
                    // new BigDecimal needs a numeric string, so each decimal column read this way
                    // must hold one. A SQL NULL would make getString return null and the
                    // constructor throw.
                    BigDecimal buyPrice = new BigDecimal(cursor.getString(4));
                    BigDecimal sellPrice = new BigDecimal(cursor.getString(5));
                    BigDecimal stock = new BigDecimal(cursor.getString(6));
                    BigDecimal maxStock = new BigDecimal(cursor.getString(7));
                    BigDecimal minStock = new BigDecimal(cursor.getString(8));
                    String pinyin = cursor.getString(9);
                    BigDecimal sellPrice2 = new BigDecimal(cursor.getString(10));
                    BigDecimal customerPrice = new BigDecimal(cursor.getString(11));
                    String productionDate = cursor.getString(12);
                    int shelfLife = cursor.getInt(13);
                    String attribute1 = cursor.getString(14);
                    String attribute2 = cursor.getString(15);
                    String attribute3 = cursor.getString(16);
                    String attribute4 = cursor.getString(17);
                    int isPoint = cursor.getInt(18);
                    int isCustomerDiscount = cursor.getInt(19);
                    int enable = cursor.getInt(20);
                    String description = cursor.getString(21);
                    String createdDatetime = cursor.getString(22);
                    String updatedDatetime = cursor.getString(23);
                    int isGift = cursor.getInt(24);
                    long uid = cursor.getLong(25);
                    long categoryUid = cursor.getLong(26);
                    long supplierUid = cursor.getLong(27);
                    long syncUid = cursor.getLong(28);
                    String updateStockStr = cursor.getString(29);
                    BigDecimal updateStock = new BigDecimal(updateStockStr);
                    String remarks = cursor.getString(30);
                    int iscaseproduct = cursor.getInt(31);
                    String updateUnitName = cursor.getString(32);
                    // Kept as a nullable Integer because the column defaults to NULL. getInt would
                    // turn NULL into 0, so isNull is checked first to tell "not set" apart from 0.
                    Integer varianceConfirmation;
                    if (!cursor.isNull(33)) {
                        varianceConfirmation = cursor.getInt(33);
                    } else {
                        varianceConfirmation = null;
                    }
                    String actualQuantityStr = cursor.getString(34);
                    // Same NULL handling as varianceConfirmation, so an unset unit stays null and
                    // is not read as 0.
                    Long productUnitUid = cursor.isNull(35) ? null : cursor.getLong(35);
                    BigDecimal giftQuantity = new BigDecimal(cursor.getString(36));
                    BigDecimal actualGiftQuantity = new BigDecimal(cursor.getString(37));
                    BigDecimal actualQuantity = new BigDecimal(actualQuantityStr);

                    SdkCategory sdkCategory = null;
                    // One category lookup per row; the first match is used, and the category stays
                    // null when none is found.
                    List<SdkCategory> sdkCategories = categoryDao.queryCategories("uid=?", new String[]{categoryUid + ""});
                    if (sdkCategories.size() > 0) {
                        sdkCategory = sdkCategories.get(0);
                    }

                    SdkProduct sdkProduct = new SdkProduct(uid, sdkCategory, null, null, name, barcode, buyPrice, sellPrice, stock, maxStock, minStock, pinyin, sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2, attribute3, attribute4, Integer.valueOf(isPoint), isCustomerDiscount, isGift, description, enable, createdDatetime, updatedDatetime);
                    // Keeps the stored category uid even when sdkCategory is null, so update can
                    // write it back unchanged.
                    sdkProduct.setCategoryUid(categoryUid);
                    sdkProduct.setIsCaseProduct(iscaseproduct);
                    // The sync uid read from the row is attached to the rebuilt product record.
                    SdkProductCK sdkProductCK = new SdkProductCK(sdkProduct, syncUid);
                    sdkProductCK.setUpdateStock(updateStock);
                    sdkProductCK.setRemarks(remarks);
                    sdkProductCK.setUpdateUnitName(updateUnitName);
                    sdkProductCK.setVarianceConfirmation(varianceConfirmation);
                    sdkProductCK.setActualQuantity(actualQuantity);
                    sdkProductCK.setGiftQuantity(giftQuantity);
                    sdkProductCK.setActualGiftQuantity(actualGiftQuantity);
                    sdkProductCK.setProductUnitUid(productUnitUid);

                    sdkProductCKList.add(sdkProductCK);
                    // Advances row by row until isAfterLast ends the loop after the last row.
                    cursor.moveToNext();
                }
            }

            // Closed once every row is read, whether or not any matched.
            cursor.close();
        }

        return sdkProductCKList;
    }

    /**
     * Updates the existing row for this syncUid and barcode or inserts a new one. Java monitors
     * are reentrant, so the lock taken here is still held inside update or insert. No other
     * synchronized writer on this instance can slip in between the existence check and the write.
     * The nested method repeats the same lookup before writing.
     */
    public synchronized void save(SdkProductCK productCK)
    {
        String[] args = {productCK.getSyncUid() + "", productCK.getSdkProduct().getBarcode()};
        List<SdkProductCK> productCKList = query("syncUid=? AND barcode=?", args);
        if(productCKList.size() > 0)
        {
            update(productCK);
        }
        else {
            insert(productCK);
        }
    }
}
