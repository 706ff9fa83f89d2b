/*
 * Stores products in a local SQL table named product, reads them back, and builds the search and
 * listing queries that the selling and stock screens use. Writes go through insertProduct,
 * updateProductValues and saveProduct. Each first checks for an existing row by uid or barcode,
 * then writes one ContentValues set and can also write the product's image rows through
 * ProductImageDao. Reads either turn each row into an SdkProduct with readProductRow, or return a
 * raw Cursor whose columns come from priceColumns, groupedPriceColumns or extendedColumns, which
 * readProductModel later turns into a Product. The single shared instance holds one database
 * handle and a cached category that cursorToProducts clears after every list it builds.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkSupplier;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lazily created singleton. The write methods are synchronized on this instance, so writes from
 * different threads run one at a time. The read methods are not synchronized and share the cached
 * category field.
 */
public class ProductDao {

    /**
     * Set once by getInstance and never replaced.
     */
    private static ProductDao instance;
    /**
     * Taken from EncryptedDbHelper when the instance is built and fetched again in createTables.
     * searchProducts and rawSearchCursor ask EncryptedDbHelper for a handle themselves instead of
     * using this field.
     */
    private SQLiteDatabase database;
    /**
     * Last category found by readProductRow when it runs in caching mode. cursorToProducts sets it
     * back to null once a whole cursor has been read.
     */
    private SdkCategory category = null;
    /**
     * Category lookups for every row that readProductRow maps, taken once when this instance is
     * built.
     */
    CategoryDao categoryDao = CategoryDao.getInstance();

    /**
     * Private, so getInstance is the only way to get a ProductDao.
     */
    private ProductDao() {
        this.database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized, so two threads calling this at the same moment cannot each build their own
     * instance.
     */
    public static synchronized ProductDao getInstance() {
        if (instance == null) {
            instance = new ProductDao();
        }

        return instance;
    }

    /**
     * Creates the product table and its five indexes with IF NOT EXISTS, so calling it again on an
     * existing database changes nothing. It always returns true; a failing statement throws from
     * execSQL instead. uid is UNIQUE, which is why the write methods look rows up by uid.
     */
    public boolean createTables() {
        database = EncryptedDbHelper.getDatabase();

        // The column order here is what readProductRow and queryOneProduct read by position: id is
        // 0, userId 1 and so on up to attribute10 at 37. New columns therefore have to go after
        // attribute10, or every positional read shifts. productOrder is not written by
        // insertProduct, so new rows keep the default of 9999999. That is the same value the
        // listing queries use for products that have no productoption row.
        String sql = "CREATE TABLE IF NOT EXISTS product ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "name TEXT,"
                + "barcode TEXT,"
                + "buyPrice decimal(10,5),"
                + "sellPrice decimal(10,5),"
                + "stock decimal(10,5),"
                + "maxStock decimal(10,5),"
                + "minStock decimal(10,5),"
                + "pinyin TEXT,"
                + "sellPrice2 decimal(10,5),"
                + "customerPrice TEXT,"
                + "productionDate TEXT,"
                + "shelfLife INTEGER,"
                + "attribute1 TEXT,"
                + "attribute2 TEXT,"
                + "attribute3 TEXT,"
                + "attribute4 TEXT,"
                + "isPoint INTEGER,"
                + "isCustomerDiscount INTEGER,"
                + "enable INTEGER,"
                + "description TEXT,"
                + "createdDatetime TEXT,"
                + "updatedDatetime TEXT,"
                + "isGift INTEGER,"
                + "uid INTEGER,"
                + "categoryUid INTEGER,"
                + "supplierUid INTEGER,"
                + "productOrder INTEGER"
                + " default 9999999,"
                + "iscaseproduct INTEGER"
                + " default 0,"
                + "quickTick INTEGER" + " default 0,"
                + "noStock INTEGER" + " default 0,"
                + "attribute5 TEXT,"
                + "attribute6 TEXT,"
                + "attribute7 TEXT,"
                + "attribute8 TEXT,"
                + "attribute9 TEXT,"
                + "attribute10 TEXT,"
                + "UNIQUE(uid));";
        database.execSQL(sql);
        // These indexes cover the columns that the category listings and the barcode, name, pinyin
        // and attribute4 searches filter on.
        sql = "CREATE INDEX IF NOT EXISTS `categoryUidIdx` ON `product` (`categoryUid`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `nameIdx` ON `product` (`name`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `barcodeIdx` ON `product` (`barcode`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `pinyinIdx` ON `product` (`pinyin`);";
        database.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS `attribute4Idx` ON `product` (`attribute4`);";
        database.execSQL(sql);

        return true;
    }

    /**
     * 添加一条商品记录
     *
     * @param sdkProduct 商品
     * @param searchType 条件类别 0：uid 1：条码
     */
    public synchronized void insertProduct(SdkProduct sdkProduct, int searchType, boolean saveImages) {
        // A uid of 0 marks a product with no identity. Because rows are keyed and looked up by
        // uid, such products are never stored.
        if (sdkProduct.getUid() == 0L) {
            return;
        }

        // searchType 0 looks for an existing row by uid and 1 by barcode. If a row is found, the
        // method returns without changing it, so this method never overwrites; saveProduct is the
        // one that chooses between insert and update. With any other searchType no check runs, and
        // a repeated uid is left to the UNIQUE(uid) constraint.
        if (searchType == 0 && queryProducts("uid=?", new String[]{sdkProduct.getUid() + ""}).size() > 0) {
            return;
        } else if (searchType == 1 && queryProducts("barcode=?", new String[]{sdkProduct.getBarcode()}).size() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        // userId is always written as 0.
        cv.put("userId", 0);
        cv.put("name", sdkProduct.getName());

        LogUtil2.printLong("KKKKK barcode = " + sdkProduct.getBarcode());

        cv.put("barcode", sdkProduct.getBarcode());
        // Decimal fields are stored as the text from NumberUtil.decimalToString and read back with
        // NumberUtil.parseDecimal in readProductRow. The two conversions have to stay in step.
        cv.put("buyPrice", NumberUtil.decimalToString(sdkProduct.getBuyPrice()));
        cv.put("sellPrice", NumberUtil.decimalToString(sdkProduct.getSellPrice()));
        cv.put("stock", NumberUtil.decimalToString(sdkProduct.getStock()));
        cv.put("maxStock", NumberUtil.decimalToString(sdkProduct.getMaxStock()));
        cv.put("minStock", NumberUtil.decimalToString(sdkProduct.getMinStock()));
        cv.put("pinyin", sdkProduct.getPinyin());
        cv.put("sellPrice2", NumberUtil.decimalToString(sdkProduct.getSellPrice2()));
        // customerPrice goes through toDbValue, and readProductRow parses it with a null default,
        // so a product without a customer price reads back as null rather than a number.
        cv.put("customerPrice", NumberUtil.toDbValue(sdkProduct.getCustomerPrice()));
        cv.put("productionDate", sdkProduct.getProductionDate());
        cv.put("shelfLife", sdkProduct.getShelfLife());
        cv.put("attribute1", sdkProduct.getAttribute1());
        cv.put("attribute2", sdkProduct.getAttribute2());
        cv.put("attribute3", sdkProduct.getAttribute3());
        cv.put("attribute4", sdkProduct.getAttribute4());
        cv.put("isPoint", sdkProduct.getIsPoint());
        cv.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        cv.put("enable", sdkProduct.getEnable());
        cv.put("description", sdkProduct.getDescription());
        cv.put("createdDatetime", sdkProduct.getCreatedDatetime());
        cv.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        cv.put("isGift", sdkProduct.getIsGift());
        cv.put("uid", sdkProduct.getUid());
        // An attached SdkCategory wins over the bare categoryUid field. A product without a
        // supplier gets supplierUid 0.
        cv.put("categoryUid", sdkProduct.getSdkCategory() == null ? sdkProduct.getCategoryUid() : sdkProduct.getSdkCategory().getUid());
        SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
        cv.put("supplierUid", sdkSupplier != null ? sdkSupplier.getUid() : 0);
        cv.put("iscaseproduct", sdkProduct.getIsCaseProduct());
        cv.put("quickTick", sdkProduct.getQuickTick());
        cv.put("noStock", sdkProduct.getNoStock());

        cv.put("attribute5", sdkProduct.getAttribute5());
        cv.put("attribute6", sdkProduct.getAttribute6());
        cv.put("attribute7", sdkProduct.getAttribute7());
        cv.put("attribute8", sdkProduct.getAttribute8());
        cv.put("attribute9", sdkProduct.getAttribute9());
        cv.put("attribute10", sdkProduct.getAttribute10());

        // The row id returned by insert is not checked, so a rejected row still goes on to the
        // image step below.
        database.insert("product", null, cv);

        // Batch callers can pass false so that image rows stay untouched.
        if (!saveImages) {
            return;
        }

        // 保存SdkProductImage
        // 先将旧的SdkProductImage删除
        ProductImageDao productImageDao = ProductImageDao.getInstance();
        // Every stored image row for this productUid is deleted one at a time before the new list
        // is saved. The stored images therefore end up exactly matching the product's list. A null
        // or empty list leaves the product with no images at all.
        List<SdkProductImage> oldSdkProductImages = productImageDao.query("productUid=?", new String[]{sdkProduct.getUid() + ""});

        for (SdkProductImage sdkProductImage : oldSdkProductImages) {
            productImageDao.delete(sdkProductImage);
        }

        List<SdkProductImage> sdkProductImages = sdkProduct.getSdkProductImages();
        LogUtil2.printLong("QQQQQQQ sdkProductImages = " + sdkProductImages);
        // 再将现在的保存进去
        if (sdkProductImages != null && sdkProductImages.size() > 0) {
            for (SdkProductImage sdkProductImage : sdkProductImages) {
                // Each image is pointed back at this product before saving, so ProductImageDao has
                // the owning product for the row.
                sdkProductImage.setSdkProduct(sdkProduct);
                productImageDao.save(sdkProductImage);
            }
        }
    }

    /**
     * Same as the three-argument form with saveImages true, so the product's stored images are
     * replaced.
     */
    public synchronized void insertProduct(SdkProduct sdkProduct, int searchType) {
        insertProduct(sdkProduct, searchType, true);
    }

    /**
     * 添加多条商品记录
     *
     * @param sdkProducts 商品
     * @param searchType  条件类别
     */
    public synchronized void insertProducts(SdkProduct[] sdkProducts, int searchType, boolean saveImages) {
        // Returns before a transaction is opened, so an empty batch does no database work.
        if (sdkProducts == null || sdkProducts.length == 0) {
            return;
        }

        database.beginTransaction();
        for (SdkProduct sdkProduct : sdkProducts) {
            insertProduct(sdkProduct, searchType, saveImages);
        }
        // Marking the transaction successful before ending it is what makes endTransaction commit
        // rather than roll back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 停用/启用某一商品，只需要传uid
     *
     * @param sdkProduct 商品
     * @param searchType 查找类别
     */
    public synchronized void toggleEnable(SdkProduct sdkProduct, int searchType) {
        if (sdkProduct.getUid() == 0L) {
            return;
        }

        List<SdkProduct> productList = queryProducts("uid=?",
                new String[]{sdkProduct.getUid() + ""});
        // An unknown uid does nothing.
        if (productList.size() == 0) {
            return;
        }

        SdkProduct product = productList.get(0);

        // -1 becomes 1 and any other value becomes -1. For example, 1 gives -1, -1 gives 1, and 0
        // gives -1.
        int enable = product.getEnable() != -1 ? -1 : 1;

        product.setEnable(enable);
        // Writes the loaded row back by uid through updateProduct, which passes saveImages false,
        // so image rows are left as they are.
        updateProduct(product, 0);
    }

    /**
     * Updates without touching image rows.
     */
    public synchronized void updateProduct(SdkProduct sdkProduct, int searchType) {
        updateProductValues(sdkProduct, searchType, false);
    }

    /**
     * 更新一条商品记录
     *
     * @param sdkProduct 商品
     * @param searchType 条件类别 0：uid 1：条码
     */
    public synchronized void updateProductValues(SdkProduct sdkProduct, int searchType, boolean saveImages) {
        if (sdkProduct.getUid() == 0L) {
            return;
        }

        if (searchType == 0 && queryProducts("uid=?", new String[]{sdkProduct.getUid() + ""}).size() == 0) {
            return;
        } else if (searchType == 1 && queryProducts("barcode=?", new String[]{sdkProduct.getBarcode()}).size() == 0) {
            return;
        }

        // Writes the same columns as insertProduct except uid, which is the key and stays
        // unchanged. productOrder is not written here either, so it keeps whatever value the row
        // already has.
        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("name", sdkProduct.getName());
        cv.put("barcode", sdkProduct.getBarcode());
        cv.put("buyPrice", NumberUtil.decimalToString(sdkProduct.getBuyPrice()));
        cv.put("sellPrice", NumberUtil.decimalToString(sdkProduct.getSellPrice()));
        cv.put("stock", NumberUtil.decimalToString(sdkProduct.getStock()));
        cv.put("maxStock", NumberUtil.decimalToString(sdkProduct.getMaxStock()));
        cv.put("minStock", NumberUtil.decimalToString(sdkProduct.getMinStock()));
        cv.put("pinyin", sdkProduct.getPinyin());
        cv.put("sellPrice2", NumberUtil.decimalToString(sdkProduct.getSellPrice2()));
        cv.put("customerPrice", NumberUtil.toDbValue(sdkProduct.getCustomerPrice()));
        cv.put("productionDate", sdkProduct.getProductionDate());
        cv.put("shelfLife", sdkProduct.getShelfLife());
        cv.put("attribute1", sdkProduct.getAttribute1());
        cv.put("attribute2", sdkProduct.getAttribute2());
        cv.put("attribute3", sdkProduct.getAttribute3());
        cv.put("attribute4", sdkProduct.getAttribute4());
        cv.put("isPoint", sdkProduct.getIsPoint());
        cv.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        cv.put("enable", sdkProduct.getEnable());
        cv.put("description", sdkProduct.getDescription());
        cv.put("createdDatetime", sdkProduct.getCreatedDatetime());
        cv.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        cv.put("isGift", sdkProduct.getIsGift());
        cv.put("categoryUid", sdkProduct.getSdkCategory() == null ? sdkProduct.getCategoryUid() : sdkProduct.getSdkCategory().getUid());
        SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
        cv.put("supplierUid", sdkSupplier != null ? sdkSupplier.getUid() : 0);
        cv.put("iscaseproduct", sdkProduct.getIsCaseProduct());

        cv.put("quickTick", sdkProduct.getQuickTick());
        cv.put("noStock", sdkProduct.getNoStock());

        cv.put("attribute5", sdkProduct.getAttribute5());
        cv.put("attribute6", sdkProduct.getAttribute6());
        cv.put("attribute7", sdkProduct.getAttribute7());
        cv.put("attribute8", sdkProduct.getAttribute8());
        cv.put("attribute9", sdkProduct.getAttribute9());
        cv.put("attribute10", sdkProduct.getAttribute10());

        LogUtil2.printLong("FFFFFF222 getIsCaseProduct = " + sdkProduct.getIsCaseProduct());

        // Updating by barcode changes every row that carries that barcode, so it can change
        // several products at once. For a searchType other than 0 or 1, the values are built but
        // no update runs.
        if (searchType == 0) {
            LogUtil2.printLong("DDDDDD SEARCH_TYPE_UID = " + sdkProduct.getUid());

            database.update("product", cv, "uid=?",
                    new String[]{sdkProduct.getUid() + ""});
        } else if (searchType == 1) {
            LogUtil2.printLong("DDDDDD SEARCH_TYPE_BARCODE = " + sdkProduct.getBarcode());

            database.update("product", cv, "barcode=?",
                    new String[]{sdkProduct.getBarcode()});
        }

        // Unlike insertProduct, this path does not delete the old image rows first. Each image in
        // the product's list is only passed to productImageDao.save.
        if (!saveImages) {
            return;
        }

        // 保存SdkProductImage
        ProductImageDao productImageDao = ProductImageDao.getInstance();

        List<SdkProductImage> sdkProductImages = sdkProduct.getSdkProductImages();
        LogUtil2.printLong("QQQQQQQ sdkProductImages = " + sdkProductImages);
        // 再将现在的保存进去
        if (sdkProductImages != null && sdkProductImages.size() > 0) {
            for (SdkProductImage sdkProductImage : sdkProductImages) {
                sdkProductImage.setSdkProduct(sdkProduct);
                productImageDao.save(sdkProductImage);
            }
        }
    }


    /**
     * @param cursor
     * @param keepCachedCategory 是否使用缓存的category
     * @return
     */
    public SdkProduct readProductRow(Cursor cursor, boolean keepCachedCategory) {
        String name;
        String barcode;
        BigDecimal buyPrice;
        BigDecimal sellPrice;
        BigDecimal stock;
        BigDecimal maxStock;
        BigDecimal minStock;
        String pinyin;
        BigDecimal sellPrice2;
        BigDecimal customerPrice;
        String productionDate;
        int shelfLife;
        String attribute1;
        String attribute2;
        String attribute3;
        String attribute4;
        Integer isPoint;
        int isCustomerDiscount;
        int enable;
        String description;
        String createdDatetime;
        String updatedDatetime;
        int isGift;
        long uid;
        long categoryUid;
        long supplierUid;
        int productOrder;
        int isCaseProduct;
        int quickTick;
        int noStock;
        String attribute5;
        String attribute6;
        String attribute7;
        String attribute8;
        String attribute9;
        String attribute10;

        long userId = cursor.getLong(1);
        name = cursor.getString(2);
        barcode = cursor.getString(3);
        buyPrice = NumberUtil.parseDecimal(cursor.getString(4));
        sellPrice = NumberUtil.parseDecimal(cursor.getString(5));
        stock = NumberUtil.parseDecimal(cursor.getString(6));
        maxStock = NumberUtil.parseDecimal(cursor.getString(7));
        minStock = NumberUtil.parseDecimal(cursor.getString(8));
        pinyin = cursor.getString(9);
        sellPrice2 = NumberUtil.parseDecimal(cursor.getString(10));
        // customerPrice keeps null when the column is empty, unlike the other decimals, which use
        // parseDecimal's default.
        customerPrice = NumberUtil.parseDecimal(cursor.getString(11), null);
        productionDate = cursor.getString(12);
        shelfLife = cursor.getInt(13);
        attribute1 = cursor.getString(14);
        attribute2 = cursor.getString(15);
        attribute3 = cursor.getString(16);
        attribute4 = cursor.getString(17);
        // isPoint is an Integer so that a NULL column stays null instead of becoming 0.
        isPoint = cursor.isNull(18) ? null : cursor.getInt(18);
        isCustomerDiscount = cursor.getInt(19);
        enable = cursor.getInt(20);
        // A NULL description is turned into an empty string.
        description = cursor.getString(21) == null ? "" : cursor.getString(21);
        createdDatetime = cursor.getString(22);
        updatedDatetime = cursor.getString(23);
        isGift = cursor.getInt(24);
        uid = cursor.getLong(25);
        categoryUid = cursor.getLong(26);
        supplierUid = cursor.getLong(27);
        productOrder = cursor.getInt(28);
        isCaseProduct = cursor.getInt(29);
        quickTick = cursor.getInt(30);
        noStock = cursor.getInt(31);

        attribute5 = cursor.getString(32);
        attribute6 = cursor.getString(33);
        attribute7 = cursor.getString(34);
        attribute8 = cursor.getString(35);
        attribute9 = cursor.getString(36);
        attribute10 = cursor.getString(37);

        // brandUid only exists when the query also selected productcommonattribute.brandUid, as
        // queryBrandCursor and the brand queries below do. Otherwise getColumnIndex gives -1 and
        // brandUid stays 0.
        int brandUidIndex = cursor.getColumnIndex("brandUid");
        long brandUid = 0L;
        if (brandUidIndex > 0) {
            brandUid = cursor.getLong(brandUidIndex);
        }

        // With keepCachedCategory, the last looked-up category is reused while consecutive rows
        // share its uid, saving one query per row. When the lookup finds nothing, sdkCategory
        // is null.
        SdkCategory sdkCategory = category;
        // When the lookup misses, the cache keeps the older category rather than being cleared. A
        // run of rows with the same unknown uid therefore queries again on every row. For example,
        // rows with categoryUid 5, 5, 7 in caching mode cost two queries: one for 5, one for 7.
        // Without caching they cost three queries, and the field is still updated on each hit.
        if (!keepCachedCategory || (keepCachedCategory && (category == null || category.getUid() != categoryUid))) {
            List<SdkCategory> categories = categoryDao.queryCategories("uid=?", new String[]{categoryUid + ""});
            if (categories.size() > 0) {
                sdkCategory = categories.get(0);
                category = sdkCategory;
            } else {
                sdkCategory = null;
            }
        }

        // The supplier carries only its uid; no supplier row is read.
        SdkSupplier sdkSupplier = new SdkSupplier(supplierUid);

        // The image list is passed as null, so products built here carry no images.
        SdkProduct sdkProduct = new SdkProduct(uid, sdkCategory, sdkSupplier, null,
                name, barcode, buyPrice, sellPrice,
                stock, maxStock, minStock, pinyin, sellPrice2,
                customerPrice, productionDate, shelfLife,
                attribute1, attribute2, attribute3, attribute4,
                isPoint, isCustomerDiscount, isGift, description,
                enable, createdDatetime, updatedDatetime);
        // categoryUid is set from the column itself, so it survives even when no category row
        // matched and sdkCategory is null.
        sdkProduct.setCategoryUid(categoryUid);
        sdkProduct.setIsCaseProduct(isCaseProduct);
        sdkProduct.setQuickTick(quickTick);
        sdkProduct.setNoStock(noStock);

        sdkProduct.setAttribute5(attribute5);
        sdkProduct.setAttribute6(attribute6);
        sdkProduct.setAttribute7(attribute7);
        sdkProduct.setAttribute8(attribute8);
        sdkProduct.setAttribute9(attribute9);
        sdkProduct.setAttribute10(attribute10);

        sdkProduct.setBrandUid(brandUid);

        return sdkProduct;
    }

    /**
     * Caching form of readProductRow for callers that walk a cursor themselves, such as
     * queryExpiring. Since cursorToProducts is not involved, the cached category is not reset
     * afterwards.
     */
    public SdkProduct readProduct(Cursor cursor) {
        return readProductRow(cursor, true);
    }

    /**
     * 游标转商品
     *
     * @param cursor
     * @return
     */
    public List<SdkProduct> cursorToProducts(Cursor cursor, boolean keepCachedCategory) {
        List<SdkProduct> products = new LinkedList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    products.add(readProductRow(cursor, keepCachedCategory));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Clearing the cache after each list means the next list's first row always looks its
        // category up again, even when the category uid is the same.
        category = null;

        return products;
    }

    /**
     * 条件查询
     *
     * @param selection
     * @param selectionArgs
     * @return
     */
    public List<SdkProduct> queryProducts(String selection, String[] selectionArgs) {
        Cursor cursor = database.query("product", null,
                selection, selectionArgs, null, null, "createdDatetime");

        List<SdkProduct> products = cursorToProducts(cursor, false);

        return products;
    }

    /**
     * Builds the search SQL as one literal string. The keyword's single quotes are doubled so it
     * stays inside its quoted literal. matchType 0 matches barcode, name and pinyin by substring.
     * Types 0 and 1 add attribute4 when local backup or full-feature mode is on. 1 matches barcode
     * only, 2 matches name only, 4 is an exact barcode and 5 an exact attribute5. The search term
     * is appended directly after extraSelection, so extraSelection has to end with "AND ". Every
     * caller in this class builds it that way.
     */
    public List<SdkProduct> searchProducts(String keyword, int matchType, String extraSelection, int limit, int sellType) {
        // 关键字中的单引号需转义，避免拼接后破坏SQL
        String safeKeyword = keyword == null ? null : keyword.replace("'", "''");
        String sqlSearchType;
        // For the keyword ab the pattern is '%ab%', which matches any value containing ab.
        String likeStr = "'%" + safeKeyword + "%'";
        if (matchType == 0) {
            if (AppSettings.enableLocalBackup || GlobalState.isFullFeatureMode()) {
                sqlSearchType = "(product.barcode LIKE " + likeStr +
                        " OR product.name LIKE " + likeStr +
                        " OR product.pinyin LIKE " + likeStr +
                        " OR product.attribute4 LIKE " + likeStr +
                        ")";
                String[] selectionArgs = new String[]{likeStr, likeStr, likeStr, likeStr};
            } else {
                sqlSearchType = "(product.barcode LIKE " + likeStr +
                        " OR product.name LIKE " + likeStr +
                        " OR product.pinyin LIKE " + likeStr +
                        ")";
                String[] selectionArgs = new String[]{likeStr, likeStr, likeStr};
            }

        } else if (matchType == 1) {
            if (AppSettings.enableLocalBackup || GlobalState.isFullFeatureMode()) {
                sqlSearchType = "(product.barcode LIKE " + likeStr +
                        " OR product.attribute4 LIKE " + likeStr +
                        ")";
                String[] selectionArgs = new String[]{likeStr};
            } else {
                sqlSearchType = "product.barcode LIKE " + likeStr;
                String[] selectionArgs = new String[]{likeStr};
            }

        } else if (matchType == 2) {
            sqlSearchType = "product.name LIKE " + likeStr;
            String[] selectionArgs = new String[]{likeStr};
        } else if (matchType == 4) {
            sqlSearchType = "product.barcode ='" + safeKeyword + "'";
            String[] selectionArgs = new String[]{keyword};
        } else if (matchType == 5) {
            sqlSearchType = "product.attribute5 = '" + safeKeyword + "'";
        } else {
            sqlSearchType = null;
        }

        // 当前是自助收银
        String selfServiceSelection = AppSettings.enableSelfCheckout
                ? " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) " : "";

        // Only the e-shop sell type filters on hideFromEShop.
        boolean isEShop = SellingManager.isSellModeType(sellType);

        // product.* is selected first, so readProductRow's positions line up with the product
        // columns; category.* and passProductUid follow. A product must either have a nonzero
        // categoryUid or an enabled pass-product promotion. Rows are ordered by
        // productoption.productOrder, with no option row counting as 9999999, then by
        // createdDatetime. A limit of 0 means no LIMIT clause.
        String sqlStr = "select product.*,category.*,passProductPromotion.passProductUid from product" +
                " LEFT JOIN category" +
                " ON product.categoryUid=category.uid" +
                " LEFT JOIN productoption" +
                " ON product.uid=productoption.productUid" +
                " LEFT JOIN passProductPromotion" +
                " ON product.uid=passProductPromotion.productUid" +
                " LEFT JOIN categoryOption" +
                " ON category.uid=categoryOption.sdkCategoryUid" +
                " WHERE product.enable=1 "
                + (isEShop ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "")
                + selfServiceSelection
                + "AND (product.categoryUid!=0 OR passProductPromotion.enable=1) AND " + extraSelection + sqlSearchType
                + "ORDER BY " + "IFNULL(productoption.productOrder,9999999), createdDatetime"
                + (limit == 0 ? "" : " LIMIT " + limit);

        SQLiteDatabase db = EncryptedDbHelper.getDatabase();
        Cursor cursor = db.rawQuery(sqlStr, null);

        // No category caching, because the rows are sorted by display order rather than by
        // category.
        return cursorToProducts(cursor, false);
    }

    /**
     * 搜索可供销售的商品
     *
     * @param keyword   关键字
     * @param matchType 匹配类别 0：条码和名称都匹配；1：只匹配条码；2：只匹配名称 4:精准匹配条码
     * @param limit     返回数量
     * @return 商品列表
     */
    public List<SdkProduct> searchProductsForSale(String keyword, int matchType, int limit, int sellType) {
        return searchSaleableProducts(keyword, false, matchType, limit, sellType);
    }

    /**
     * 可销售的商品
     *
     * @param keyword        keyword
     * @param showNotStock   是否过滤非库存商品
     * @param matchType      搜货类型
     * @param limit          最多个数
     * @param orderSellType  订单的Type
     * @return
     */
    public List<SdkProduct> searchSaleableProducts(String keyword, boolean showNotStock, int matchType, int limit, int orderSellType) {
        String extraSurfaceSelection = "product.enable=1 ";

        if (SellingManager.isSellMode()) {
            extraSurfaceSelection += " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE ("
                    + "ppp.enable = 0 OR passproduct.showInRShop = 0"
                    + ")) ";
        }
        extraSurfaceSelection += "AND ";

        // 是否过滤非库存商品
        if (!showNotStock) {
            // A false from the caller is not final: if the checkout context requires a stock
            // check, the noStock filter is applied anyway.
            showNotStock = GlobalState.checkoutContext.isStockCheckRequired();
        }

        if (showNotStock) {
            extraSurfaceSelection += "(product.noStock=0" + " OR "
                    + "product.noStock is null" + ") " + "AND ";
        }

        return searchProducts(keyword, matchType, extraSurfaceSelection, limit, orderSellType);
    }


    /**
     * 可销售的商品
     *
     * @param keyword        keyword
     * @param showNotStock   是否过滤非库存商品
     * @param matchType      搜货类型
     * @param limit          最多个数
     * @param orderSellType  订单的Type
     * @return
     */
    public Cursor searchSaleableCursor(String keyword, boolean showNotStock, int matchType, int limit, int orderSellType) {
        String extraSurfaceSelection = "product.enable=1 ";

        if (SellingManager.isSellMode()) {
            extraSurfaceSelection += " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE ("
                    + "ppp.enable = 0 OR passproduct.showInRShop = 0"
                    + ")) ";
        }
        extraSurfaceSelection += "AND ";

        // 是否过滤非库存商品
        if (!showNotStock) {
            // As in searchSaleableProducts, the checkout context can turn the stock filter on when
            // the caller passed false.
            showNotStock = GlobalState.checkoutContext.isStockCheckRequired();
        }

        if (showNotStock) {
            extraSurfaceSelection += "(product.noStock=0" + " OR "
                    + "product.noStock is null" + ") " + "AND ";
        }

        return rawSearchCursor(keyword, matchType, extraSurfaceSelection, orderSellType);
    }


    /**
     * 查询categoryUid 根据多个种类的Uid
     *
     * @param categoryUids
     * @return
     */
    public List<SdkProduct> queryProductsByCategories(int orderSellType, boolean showNotStock, long... categoryUids) {
        // Each uid is quoted and comma-joined, then the trailing comma is removed. For example,
        // uids 3 and 8 become '3','8'. With no uids the IN list is empty, which SQLite accepts and
        // which matches no rows.
        StringBuilder sb = new StringBuilder(64);
        for (long uid : categoryUids) {
            sb.append("'").append(uid).append("',");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String whereClause;
        boolean isEShop = SellingManager.isSellModeType(orderSellType);
        Cursor cursor;
        // Self-service mode (enableSelfCheckout) also hides products marked hideFromSelfService. A
        // product without an option row stays visible.
        if (AppSettings.enableSelfCheckout) {
            whereClause = "product.categoryUid IN (" + sb
                    + ") AND product.enable=1"
                    + " AND ("
                    + "productoption.hideFromSelfService=0 OR "
                    + "productoption.hideFromSelfService is null" + ")";

            if (isEShop) {
                whereClause += " AND (productoption.hideFromEShop IS NULL OR "
                        + "productoption.hideFromEShop=0) ";
            } else {
                whereClause += " AND (isTiming IS NULL OR isTiming=0) ";
            }

            if (showNotStock) {
                whereClause += " AND (product.noStock=0" + " OR "
                        + "product.noStock is null" + ")";
            }

            // Only product.* is selected, so readProductRow's positional reads stay valid despite
            // the joins.
            cursor = database.query("product LEFT JOIN productoption" +
                            " ON product.uid=productoption.productUid"
                            + (isEShop ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                    new String[]{"product.*"}, whereClause, new String[]{}, null, null, "IFNULL(productoption.productOrder,9999999)"
                            + ", createdDatetime");
        } else {
            whereClause = "product.categoryUid IN (" + sb
                    + ") AND product.enable=1";

            whereClause += isEShop ? " AND (productoption.hideFromEShop IS NULL OR "
                    + "productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ";

            if (showNotStock) {
                whereClause += " AND (product.noStock=0" + " OR "
                        + "product.noStock is null" + ")";
            }

            cursor = database.query("product LEFT JOIN productoption" +
                            " ON product.uid=productoption.productUid"
                            + (isEShop ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                    new String[]{"product.*"}, whereClause, new String[]{}, null, null, "IFNULL(productoption.productOrder,9999999)"
                            + ", createdDatetime");
        }

        // Uses the category cache, which saves lookups whenever consecutive rows in display order
        // share a category.
        return cursorToProducts(cursor, true);
    }

    /**
     * 条件查询获取第一条记录
     *
     * @param selection     查询条件
     * @param selectionArgs 查询条件
     * @return 商品
     */
    public SdkProduct queryOneProduct(String selection, String[] selectionArgs) {
        SdkProduct sdkProduct = null;


        Cursor cursor = database.query("product", null,
                selection, selectionArgs, null, null, "createdDatetime", "1");
        LogUtil2.printLong("searchOneData cursor = " + cursor);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // A local lookup object that hides the field of the same name; it is used the same
                // way.
                CategoryDao categoryDao = CategoryDao.getInstance();
                while (!cursor.isAfterLast()) {
                    long userId;
                    String name;
                    String barcode;
                    BigDecimal buyPrice;
                    BigDecimal sellPrice;
                    BigDecimal stock;
                    BigDecimal maxStock;
                    BigDecimal minStock;
                    String pinyin;
                    BigDecimal sellPrice2;
                    BigDecimal customerPrice;
                    String productionDate;
                    int shelfLife;
                    String attribute1;
                    String attribute2;
                    String attribute3;
                    String attribute4;
                    Integer isPoint;
                    int isCustomerDiscount;
                    int enable;
                    String description;
                    String createdDatetime;
                    String updatedDatetime;
                    int isGift;
                    long uid;
                    long categoryUid;
                    long supplierUid;
                    int productOrder;
                    int isCaseProduct;
                    int quickTick;
                    int noStock;

                    String attribute5;
                    String attribute6;
                    String attribute7;
                    String attribute8;
                    String attribute9;
                    String attribute10;

                    // Same positions as readProductRow: userId at 1 through attribute10 at 37.
                    userId = cursor.getLong(1);
                    name = cursor.getString(2);
                    barcode = cursor.getString(3);
                    buyPrice = NumberUtil.parseDecimal(cursor.getString(4));
                    sellPrice = NumberUtil.parseDecimal(cursor.getString(5));
                    stock = NumberUtil.parseDecimal(cursor.getString(6));
                    maxStock = NumberUtil.parseDecimal(cursor.getString(7));
                    minStock = NumberUtil.parseDecimal(cursor.getString(8));
                    pinyin = cursor.getString(9);
                    sellPrice2 = NumberUtil.parseDecimal(cursor.getString(10));
                    customerPrice = NumberUtil.parseDecimal(cursor.getString(11), null);
                    productionDate = cursor.getString(12);
                    shelfLife = cursor.getInt(13);
                    attribute1 = cursor.getString(14);
                    attribute2 = cursor.getString(15);
                    attribute3 = cursor.getString(16);
                    attribute4 = cursor.getString(17);
                    isPoint = cursor.isNull(18) ? null : cursor.getInt(18);
                    isCustomerDiscount = cursor.getInt(19);
                    enable = cursor.getInt(20);
                    description = cursor.getString(21) == null ? "" : cursor.getString(21);
                    createdDatetime = cursor.getString(22);
                    updatedDatetime = cursor.getString(23);
                    isGift = cursor.getInt(24);
                    uid = cursor.getLong(25);
                    categoryUid = cursor.getLong(26);
                    supplierUid = cursor.getLong(27);
                    productOrder = cursor.getInt(28);
                    isCaseProduct = cursor.getInt(29);
                    quickTick = cursor.getInt(30);
                    noStock = cursor.getInt(31);

                    attribute5 = cursor.getString(32);
                    attribute6 = cursor.getString(33);
                    attribute7 = cursor.getString(34);
                    attribute8 = cursor.getString(35);
                    attribute9 = cursor.getString(36);
                    attribute10 = cursor.getString(37);


                    LogUtil2.printLong("searchOneData name = " + name);

                    // 1.先查询是否有普通的
                    SdkCategory sdkCategory = null;
                    // Looks for a normal category first.
                    List<SdkCategory> categories = categoryDao.queryCategories("uid=?", new String[]{categoryUid + ""});

                    LogUtil2.printLong("searchOneData sdkCategories.size = " + categories.size());
                    if (categories.size() > 0) {
                        sdkCategory = categories.get(0);
                    } else {
                        // 2.是否是过关商品
                        PassProductPromotionDao passProductPromotionDao = PassProductPromotionDao.getInstance();
                        List<?> passProductPromotions = passProductPromotionDao.query("productUid=? AND enable=1",
                                new String[]{uid + ""});

                        LogUtil2.logError("jqx", "passProductPromotions.size ========== " + passProductPromotions.size());

                        // With no such promotion, the row is skipped and the loop moves on, which
                        // ends it, since at most one row was fetched.
                        if (passProductPromotions.size() == 0) {
                            cursor.moveToNext();
                            continue;
                        }
                    }

                    SdkSupplier sdkSupplier = new SdkSupplier(supplierUid);

                    sdkProduct = new SdkProduct(uid, sdkCategory, sdkSupplier, null,
                            name, barcode, buyPrice, sellPrice,
                            stock, maxStock, minStock, pinyin, sellPrice2,
                            customerPrice, productionDate, shelfLife,
                            attribute1, attribute2, attribute3, attribute4,
                            isPoint, isCustomerDiscount, isGift, description,
                            enable, createdDatetime, updatedDatetime);

                    sdkProduct.setIsCaseProduct(isCaseProduct);
                    sdkProduct.setQuickTick(quickTick);
                    sdkProduct.setNoStock(noStock);

                    sdkProduct.setAttribute5(attribute5);
                    sdkProduct.setAttribute6(attribute6);
                    sdkProduct.setAttribute7(attribute7);
                    sdkProduct.setAttribute8(attribute8);
                    sdkProduct.setAttribute9(attribute9);
                    sdkProduct.setAttribute10(attribute10);

                    cursor.moveToNext();
                    // Stops after the first accepted row.
                    break;
                }
            }

            // The cursor is closed here whether or not a product was built.
            cursor.close();
        }

        return sdkProduct;
    }

    /**
     * 检查条码是否正确
     *
     * @param barcode 条码
     * @return 是否正确
     */
    public boolean existsBarcode(String barcode) {
        if (EncryptedDbHelper.countRows("product", "enable=1 AND lower("
                + "barcode)=?", new String[]{barcode.toLowerCase()}) > 0) {
            return true;
        }

        return false;
    }

    /**
     * 根据Uid获取商品
     */
    public SdkProduct getProductByUid(long productUid) {

        String sql = "product" + " JOIN category ON product.categoryUid=category.uid ";
        Cursor cursor = database.query(
                sql, null, "product.enable=1 AND product.uid=?", new String[]{productUid + ""}, null, null,
                "createdDatetime", "1");
        List<SdkProduct> products = cursorToProducts(cursor, false);
        if (products.size() > 0) {
            return products.get(0);
        } else {
            return null;
        }
    }

    /**
     * 存储或更新商品信息
     *
     * @param sdkProduct 商品
     */
    public synchronized void saveProduct(SdkProduct sdkProduct) {
        if (sdkProduct.getUid() == 0L) {
            return;
        }

        if (queryProducts("uid=?",
                new String[]{sdkProduct.getUid() + ""}).size() > 0) {
            updateProductValues(sdkProduct, 0, true);
        } else {
            insertProduct(sdkProduct, 0);
        }
    }

    /**
     * 获取已启用商品个数
     *
     * @return
     */
    public long countProducts(boolean useProperty, boolean getAll) {
        return EncryptedDbHelper.countRows("product", "enable=1" + (getAll ? "" : " AND categoryUid <> 0") + (useProperty ? "" : "  "), null);
    }

    public long countProductsOnly(boolean enabled) {
        return countProducts(enabled, false);
    }

    /**
     * Counts enabled products that have a nonzero categoryUid.
     */
    public long countEnabledProducts() {
        return countProductsOnly(true);
    }


    /**
     * 获取当前分类下商品数量
     *
     * @param category 分类uid
     * @return
     */
    public long countByCategory(long category, boolean enabled) {
        return EncryptedDbHelper.countRows("product", "enable=1 AND "
                + "categoryUid=?" + (enabled ? "" : "  "), new String[]{category + ""});
    }

    public long countByCategoryEnabled(long category) {
        return countByCategory(category, true);
    }

    /**
     * 更新库存
     *
     * @param uid   商品uid
     * @param stock 库存
     * @return
     */
    public synchronized int updateStock(long uid, BigDecimal stock) {
        if (queryProducts("uid=?", new String[]{uid + ""}).size() == 0) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("stock", NumberUtil.decimalToString(stock));

        return database.update("product", cv, "uid=?", new String[]{uid + ""});
    }

    /**
     * Column list for grouped listings. product.* comes first so readProductRow still works, and
     * _id is the uid. prebarcode is INSTR's position of the first '-', or 0 when there is none.
     * lowPrice, highPrice and itemCnt are the minimum price, maximum price and row count for each
     * group. For example, barcodes A-1 at 5 and A-2 at 8 form one group with lowPrice 5, highPrice
     * 8 and itemCnt 2.
     */
    public String groupedPriceColumns() {
        return "product.*,product.uid _id,INSTR(barcode, '-') prebarcode,MIN(" + priceColumn() + ") lowPrice, MAX(" + priceColumn() + ") highPrice, COUNT(*) itemCnt";
    }

    /**
     * Ungrouped form of groupedPriceColumns: lowPrice and highPrice are both the row's own price.
     * There is no itemCnt, so readProductModel leaves hasMore unset.
     */
    public String priceColumns() {
        return "product.*,product.uid _id"
                + ",INSTR(barcode, '-') prebarcode"
                + "," + priceColumn() + " lowPrice, " + priceColumn() + " highPrice";
    }

    /**
     * Adds the stock-taking columns from the tables that queryStockTakingCursor joins. newStock is
     * selected as NULL when isStockCheck is false, because tempSummaryStockTaking is only joined
     * in that case and its column would not otherwise exist.
     */
    public String extendedColumns(boolean isStockCheck) {
        return "product.*,product.uid _id," + priceColumn() + " lowPrice, " + priceColumn() + " highPrice, " +
                "updateStock, " +
                "remarks, " +
                "productUnitUid, " +
                "productUnitName, " +
                "planUid, " +
                "participantUid, " +
                (isStockCheck ? "newStock" : "NULL AS newStock");
    }

    /**
     * Returns grouped rows for the given categories. Products group by a non-empty attribute5,
     * otherwise by their barcode prefix up to and including the first '-', otherwise each by its
     * own _id. Both branches always drop products hidden from the e-shop and products excluded by
     * pass-product rules; self-checkout also drops those hidden from self-service. For example,
     * barcodes A-1 and A-2 with no attribute5 both group under A-, and readProductModel shows them
     * as one item with a price range.
     */
    public Cursor queryCursorByCategories(List<Long> categoryUids) {
        StringBuilder sb = new StringBuilder(64);
        // Same quoted, comma-joined uid list as queryProductsByCategories.
        for (long uid : categoryUids) {
            sb.append("'").append(uid).append("',");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        if (!AppSettings.enableSelfCheckout) {
            String whereClause = "product.categoryUid IN (" + sb
                    + ") AND product.enable=1"
                    + "  AND (productoption.hideFromEShop IS NULL OR "
                    + "productoption.hideFromEShop=0) "
                    + " AND product.uid" +
                    " NOT IN (SELECT ppp.productUid FROM " +
                    "passProductPromotion ppp LEFT JOIN " +
                    "passproduct ON ppp.passProductUid" +
                    " = passproduct.uid" + " WHERE ("
                    + "ppp.enable = 0 OR " +
                    "passproduct.showInRShop = 0"
                    + ")) ";

            return database.query("product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid"
                    , new String[]{groupedPriceColumns()}, whereClause,
                    new String[]{}
                    , "CASE WHEN attribute5 IS NOT NULL AND attribute5 != '' THEN attribute5" +
                            " WHEN prebarcode IS NOT NULL AND prebarcode>0" +
                            " THEN SUBSTR(barcode, 1, prebarcode) ELSE _id END", null,
                    "IFNULL(productoption.productOrder" +
                            ",9999999)" + ", createdDatetime");
        } else {
            String whereClause = "product.categoryUid IN (" + sb
                    + ") AND product.enable=1"
                    + " AND (productoption.hideFromEShop IS NULL OR "
                    + "productoption.hideFromEShop=0) "
                    + " AND product.uid" +
                    " NOT IN (SELECT ppp.productUid FROM " +
                    "passProductPromotion ppp LEFT JOIN " +
                    "passproduct ON ppp.passProductUid" +
                    " = passproduct.uid" + " WHERE ("
                    + "ppp.enable = 0 OR " +
                    "passproduct.showInRShop = 0"
                    + ")) "
                    + " AND (productoption.hideFromSelfService=0 OR "
                    + "productoption.hideFromSelfService is null" + ")";


            return database.query("product LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid",
                    new String[]{groupedPriceColumns()}, whereClause,
                    new String[]{}, "CASE WHEN attribute5 IS NOT NULL AND attribute5 != '' THEN attribute5" +
                            " WHEN prebarcode IS NOT NULL AND prebarcode>0" +
                            " THEN SUBSTR(barcode, 1, prebarcode) ELSE _id END", null,
                    "IFNULL(productoption.productOrder" +
                            ",9999999)" + ", createdDatetime");
        }

    }

    /**
     * One row per product in the given categories, enabled only, ordered by display order. Unlike
     * queryCursorByCategories there is no grouping and no e-shop or pass-product filtering; only
     * self-checkout adds the hideFromSelfService condition.
     */
    public Cursor queryBasicCursorByCategories(List<Long> categoryUids) {
        StringBuilder sb = new StringBuilder(64);
        for (long uid : categoryUids) {
            sb.append("'").append(uid).append("',");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        if (!AppSettings.enableSelfCheckout) {
            String whereClause = "product.categoryUid IN (" + sb
                    + ") AND product.enable=1";


            return database.query("product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid"
                    , new String[]{priceColumns()}, whereClause,
                    new String[]{}, null, null,
                    "IFNULL(productoption.productOrder" +
                            ",9999999)" + ", " +
                            "createdDatetime");
        } else {
            String whereClause = "product.categoryUid IN (" + sb
                    + ") AND product.enable=1"
                    + " AND (productoption.hideFromSelfService=0 OR "
                    + "productoption.hideFromSelfService is null" + ")";


            return database.query(
                    "product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid"
                    , new String[]{priceColumns()}, whereClause,
                    new String[]{}, null, null,
                    "IFNULL(productoption.productOrder" +
                            ",9999999)" + ", " +
                            "createdDatetime");
        }
    }


    /**
     * Lists enabled products in the given categories with their stock-taking data. product_check
     * is LEFT JOINed on uid together with the plan and participant condition inside ON, so
     * products without a matching check row still appear, with NULL check columns. When plan or
     * participant is null or 0, only check rows with neither are joined. Otherwise both must
     * match; for example, plan 12 and participant 3 give "AND planUid=12 AND participantUid=3".
     */
    public Cursor queryStockTakingCursor(Long planUid,
                                         Long participantUid,
                                         boolean isStockCheck,
                                         List<Long> categoryUids) {
        StringBuilder sb = new StringBuilder(64);
        for (long uid : categoryUids) {
            sb.append("'").append(uid).append("',");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        String str = "";
        if (planUid == null || planUid.longValue() == 0
                || participantUid == null || participantUid.longValue() == 0) {
            str = "AND (planUid ISNULL OR "
                    + "planUid=0)"
                    + " AND (participantUid ISNULL OR "
                    + "participantUid=0)";
        } else {
            str = "AND planUid=" + planUid +
                    " AND participantUid=" + participantUid;
        }

        String str2 = "";
        // This join is what gives extendedColumns its newStock column when isStockCheck is true.
        if (isStockCheck) {
            str2 += "LEFT JOIN tempSummaryStockTaking ON (product.uid=tempSummaryStockTaking.productUid)";
        } else {
            str2 = "";
        }
        String whereClause = "product.categoryUid IN (" + sb
                + ") AND product.enable=1"
                + "   ";

        String table = "product"
                + " LEFT JOIN productoption" +
                " ON product.uid=productoption.productUid"
                + " LEFT JOIN product_check"
                + " ON (product.uid=product_check.uid " + str + ")"
                + str2;

        // The column list comes from extendedColumns with the same isStockCheck flag, so the
        // selected columns and the joins stay in step.
        return database.query(table, new String[]{extendedColumns(isStockCheck)}, whereClause,
                new String[]{}, null, null,
                "IFNULL(productoption.productOrder" +
                        ",9999999)" + ", createdDatetime");
    }

    /**
     * Turns a row from one of the column helpers into a Product, with the sale quantity taken from
     * GlobalState. The price range and item count are applied only when their columns exist in the
     * cursor. It reads with category caching and never clears the cache itself.
     */
    public Product readProductModel(Cursor cursor) {

        SdkProduct sdkProduct = readProductRow(cursor, true);
        Product product = new Product(sdkProduct, GlobalState.getSaleQuantity(sdkProduct));

        int lowPriceCol = cursor.getColumnIndex("lowPrice");
        if (lowPriceCol > -1) {
            product.setShowMinPrice(NumberUtil.parseDecimal(cursor.getString(lowPriceCol)));
        }

        int highPriceCol = cursor.getColumnIndex("highPrice");
        if (highPriceCol > -1) {
            product.setShowMaxPrice(NumberUtil.parseDecimal(cursor.getString(highPriceCol)));
        }

        int itemCntCol = cursor.getColumnIndex("itemCnt");
        if (itemCntCol > -1) {
            // hasMore is true only for groups of two or more rows, which only groupedPriceColumns
            // produces.
            product.setHasMore(cursor.getInt(itemCntCol) > 1);
        }

        String barcode = sdkProduct.getBarcode();
        // Grouped items show their barcode prefix up to and including the first '-'. For example,
        // A-2 shows as A-. Single items show the full barcode.
        if (product.isHasMore() && barcode.contains("-")) {
            product.setShowBarcode(barcode.substring(0, barcode.indexOf("-") + 1));
        } else {
            product.setShowBarcode(barcode);
        }

        return product;
    }

    /**
     * Same search building as searchProducts, with two differences in matchType: 5 matches
     * attribute5 or attribute4 exactly, and 6 matches attribute5 exactly with attribute8=1. It
     * selects priceColumns plus passProductUid instead of category.* and has no LIMIT.
     * extraSelection must end with "AND ". The cursor is moved to its first row before it is
     * returned, and the caller has to close it.
     */
    public Cursor rawSearchCursor(String keyword, int matchType, String extraSelection, int sellType) {
        // 关键字中的单引号需转义，避免拼接后破坏SQL
        String safeKeyword = keyword == null ? null : keyword.replace("'", "''");
        String likeStr = "'%" + safeKeyword + "%'";
        String sqlSearchType;
        if (matchType == 0) {
            if (AppSettings.enableLocalBackup || GlobalState.isFullFeatureMode()) {
                sqlSearchType = "(product.barcode LIKE " + likeStr +
                        " OR product.name LIKE " + likeStr +
                        " OR product.pinyin LIKE " + likeStr +
                        " OR product.attribute4 LIKE " + likeStr +
                        ")";
            } else {
                sqlSearchType = "(product.barcode LIKE " + likeStr +
                        " OR product.name LIKE " + likeStr +
                        " OR product.pinyin LIKE " + likeStr +
                        ")";
            }
        } else if (matchType == 1) {
            if (AppSettings.enableLocalBackup || GlobalState.isFullFeatureMode()) {
                sqlSearchType = "(product.barcode LIKE " + likeStr +
                        " OR product.attribute4 LIKE " + likeStr +
                        ")";
            } else {
                sqlSearchType = "product.barcode LIKE " + likeStr;
            }

        } else if (matchType == 2) {
            sqlSearchType = "product.name LIKE " + likeStr;
        } else if (matchType == 4) {
            // Exact matches use the quote-doubled keyword inside a single-quoted literal.
            sqlSearchType = "product.barcode='" + safeKeyword + "'";
        } else if (matchType == 5) {
            sqlSearchType = "(product.attribute5 = '" + safeKeyword + "'" +
                    " OR product.attribute4 = '" + safeKeyword + "'" + ")";
        } else if (matchType == 6) {
            sqlSearchType = "product.attribute5 = '" + safeKeyword + "' AND product.attribute8=1";
        } else {
            sqlSearchType = null;
        }

        // 当前是自助收银
        String selfServiceSelection = AppSettings.enableSelfCheckout
                ? " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) " : "";

        boolean isEShop = SellingManager.isSellModeType(sellType);

        // priceColumns begins with product.*, so readProductModel can read rows from this cursor.
        String sqlStr = "select " + priceColumns() + ",passProductPromotion.passProductUid from product" +
                " LEFT JOIN category" +
                " ON product.categoryUid=category.uid" +
                " LEFT JOIN productoption" +
                " ON product.uid=productoption.productUid" +
                " LEFT JOIN passProductPromotion" +
                " ON product.uid=passProductPromotion.productUid" +
                " LEFT JOIN categoryOption" +
                " ON category.uid=categoryOption.sdkCategoryUid" +
                " WHERE product.enable=1 "
                + (isEShop ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "")
                + selfServiceSelection
                + "AND (product.categoryUid!=0 OR passProductPromotion.enable=1) AND " + extraSelection + sqlSearchType
                + " ORDER BY " + "IFNULL(productoption.productOrder,9999999), createdDatetime";


        SQLiteDatabase db = EncryptedDbHelper.getDatabase();
        Cursor cursor = db.rawQuery(sqlStr, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    /**
     * Searches everything visible to the client. The category has to be enabled and not hidden
     * from clients. Because category is LEFT JOINed, a product without a category row has
     * category.enable NULL and is excluded, even if it has a pass-product promotion. In sell mode,
     * products excluded by pass-product rules are also dropped.
     */
    public Cursor searchCursor(String keyword, int matchType, int sellType) {
        String extraSelection = " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR "
                + "categoryOption.hideFromClient=0"
                + ")) "
                + " AND product.enable=1 ";

        if (GlobalState.checkoutContext.sellMode == 3) {
            extraSelection += "  ";
        }

        if (SellingManager.isSellMode()) {
            extraSelection += " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE ("
                    + "ppp.enable = 0 OR passproduct.showInRShop = 0"
                    + ")) ";
        }

        extraSelection += "AND ";

        return rawSearchCursor(keyword, matchType, extraSelection, sellType);
    }


    /**
     * A categoryUid of -999 searches all categories. In that case, when the sell type is a sell
     * mode, the client-visibility and pass-product filters of searchCursor apply; otherwise only
     * enabled products are required. Any other uid restricts results to that category, and the
     * pass-product exclusion follows SellingManager.isSellMode.
     */
    public Cursor searchCursorByCategory(String keyword, int matchType, long categoryUid, int sellType) {
        if (categoryUid == -999) {
            //执行销售，分类里要过滤未出现在R店的商品
            String extraSelection;
            if (SellingManager.isSellModeType(sellType)) {
                extraSelection = " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR "
                        + "categoryOption.hideFromClient=0"
                        + ")) "
                        + " AND product.enable=1 "
                        + " AND product.uid" +
                        " NOT IN (SELECT ppp.productUid FROM " +
                        "passProductPromotion ppp LEFT JOIN " +
                        "passproduct ON ppp.passProductUid" +
                        " = passproduct.uid" + " WHERE ("
                        + "ppp.enable = 0 OR " +
                        "passproduct.showInRShop = 0"
                        + "))"
                        + " AND ";
            } else {
                extraSelection = " product.enable=1 AND ";
            }
            return rawSearchCursor(keyword, matchType, extraSelection, sellType);
        }


        String extraSelection = "product.enable=1 ";
        if (GlobalState.checkoutContext.sellMode == 3) {
            extraSelection += "  ";
        }


        if (SellingManager.isSellMode()) {
            extraSelection += " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE ("
                    + "ppp.enable = 0 OR passproduct.showInRShop = 0"
                    + ")) ";
        }
        // The category uid is appended as a number, and the text ends with "AND " as
        // rawSearchCursor requires.
        extraSelection += " AND product.categoryUid=" + categoryUid + " AND ";


        return rawSearchCursor(keyword, matchType, extraSelection, sellType);
    }

    /**
     * 按创建时间升序条件查询
     *
     * @param selection
     * @param selectionArgs
     * @return
     */
    public List<SdkProduct> queryProductsOrdered(String selection, String[] selectionArgs) {
        Cursor cursor = database.query(
                "product",
                null, selection, selectionArgs,
                null, null,
                "createdDatetime ASC");
        List<SdkProduct> products = cursorToProducts(cursor, false);
        return products;
    }

    /**
     * 根据条码查找
     *
     * @param barcode
     * @return
     */
    public List<SdkProduct> queryByBarcode(String barcode) {
        return queryProducts("barcode=?", new String[]{barcode});
    }

    /**
     * getStock
     *
     * @param uid uid
     * @return
     */
    public BigDecimal getStock(long uid) {
        BigDecimal stock = BigDecimal.ZERO;
        Cursor cursor = database.query("product", new String[]{"stock"},
                "uid=?", new String[]{uid + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                stock = NumberUtil.parseDecimal(cursor.getString(0));
            }

            cursor.close();
        }

        return stock;
    }

    /**
     * The wholesale industry shows sellPrice2 and all others show sellPrice. Every column helper
     * goes through this, so listings and price ranges agree.
     */
    private static String priceColumn() {
        if (GlobalState.isWholesaleIndustry()) {
            return "product.sellPrice2";
        } else {
            return "product.sellPrice";
        }
    }

    /**
     * 获取需要判断的商品信息
     *
     * @param keyword
     * @param unArriveProcedure
     * @return
     */
    public List<SdkProduct> searchCanAppointed(String keyword, boolean unArriveProcedure) {

        String searchWhereStr = "product.enable=1 AND ";
        String[] selectArgs = null;

        if (StringUtils.isNotEmpty(keyword)) {
            String likeStr = "%" + keyword + "%";

            if (!unArriveProcedure) {

                // 满足条件时同时搜索attribute4
                if (AppSettings.enableLocalBackup || GlobalState.isFullFeatureMode()) {
                    searchWhereStr = "product.enable=1 AND "
                            + "(product.barcode LIKE ?"
                            + " OR product.name LIKE ?"
                            + " OR product.pinyin LIKE ?"
                            + " OR product.attribute4 LIKE ?"
                            + ") AND ";
                    selectArgs = new String[]{likeStr, likeStr, likeStr, likeStr};
                } else {
                    searchWhereStr = "product.enable=1 AND "
                            + "(product.barcode LIKE ?"
                            + " OR product.name LIKE ?"
                            + " OR product.pinyin LIKE ?"
                            + ") AND ";
                    selectArgs = new String[]{likeStr, likeStr, likeStr};
                }

            }

        }
        String mySearchSelection = searchWhereStr + "productcommonattribute.canAppointed=1";
        Cursor cursor = database
                .query("product" +
                                " JOIN category"
                                + " ON product.categoryUid=category.uid" +
                                " JOIN productcommonattribute"
                                + " ON product.uid=productcommonattribute.productUid",
                        null, mySearchSelection, selectArgs, null, null,
                        "createdDatetime");

        return cursorToProducts(cursor, false);
    }

    /**
     * 查询库存不足的商品
     *
     * @return List<SdkProduct>
     */
    public List<SdkProduct> queryLowStock() {
        String sql = "SELECT product.* FROM product JOIN category ON product.categoryUid=category.uid WHERE product.stock <= product.minStock AND (product.enable IS NULL OR product.enable == 1) AND (product.noStock IS NULL OR product.noStock == 0)";
        Cursor cursor = database.rawQuery(sql, null);
        List<SdkProduct> products = cursorToProducts(cursor, false);
        return products;
    }

    /**
     * 查询即将过期的商品
     *
     * @param expirationDays 过期天数
     * @return 即将过期的商品列表
     */
    public List<SdkProduct> queryExpiring(int expirationDays) {
        List<SdkProduct> products = new ArrayList<>();
        String sql = "SELECT product.*,category.* FROM product JOIN category ON product.categoryUid=category.uid WHERE product.productionDate IS NOT NULL AND product.productionDate != '' AND product.shelfLife IS NOT NULL AND product.shelfLife > 0";
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor != null) {
            LogUtil2.logError("jqx", "cursor count ===== " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    //获取商品数据
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String productionDate = cursor.getString(cursor.getColumnIndex("productionDate"));
                    int shelfLife = cursor.getInt(cursor.getColumnIndex("shelfLife"));

                    boolean isExpired = false;
                    //计算商品是否过期
                    if (!TextUtils.isEmpty(productionDate)) {
                        // The production date goes through DateUtils.parseDateToMillis, so it has
                        // to be in a format that method accepts.
                        long productionTimestamp = DateUtils.parseDateToMillis(productionDate);
                        long expirationTimestamp = productionTimestamp + shelfLife * 86400 * 1000L;
                        if (expirationTimestamp - expirationDays * 86400 * 1000L <= System.currentTimeMillis()) {
                            isExpired = true;
                        }
                    }
                    if (isExpired) {
                        // product.* comes before category.*, so readProduct maps the product
                        // columns correctly. It uses the category cache, which this loop does not
                        // clear afterwards.
                        products.add(readProduct(cursor));
                    }
                    cursor.moveToNext();
                }
            }

            // The cursor is closed here, after the last row has been mapped.
            cursor.close();
        }
        return products;
    }

    /**
     * 获取当前product的实时库存
     * @param product
     */
    public void refreshStock (Product product) {
        product.getSdkProduct().setStock(getStock(product.getSdkProduct().getUid()));
    }

    /**
     * 获取指定时间后添加到数据库的商品
     *
     */
    public List<SdkProduct> queryRecentProducts(String dateString) {
        List<SdkProduct> products = cursorToProducts(database.query("product", null,
                "product.enable=1" + " AND product.createdDatetime>?", new String[]{dateString}, null, null, "createdDatetime DESC"),
                false);

        if (products.size() > 30) {
            // subList returns a view over the list built above rather than a separate copy.
            products = products.subList(0, 30); // 最多只读取30条商品消息
        }

        return products;
    }

    /**
     * 为品牌查询Products
     *
     * @param useProperty
     * @param brandUidList
     * @return
     */
    public Cursor queryBrandCursor(boolean useProperty, List<Long> brandUidList) {
        if (ListUtil.isNotEmpty(brandUidList)) {
            StringBuilder sb = new StringBuilder(64);
            for (long brandUid : brandUidList) {
                sb.append("'").append(brandUid).append("',");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            String columns = priceColumns() + ", productcommonattribute.brandUid";
            Cursor cursor = database.query("product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid"
                            + " LEFT JOIN productcommonattribute" +
                            " ON " +
                            "product.uid" +
                            "=productcommonattribute.productUid"
                    , new String[]{columns}, "productcommonattribute.brandUid IN (" + sb
                            + ") AND product.enable=1 "
                            + (useProperty ? "" : "  "),
                    new String[]{}, null, null,
                    "IFNULL(productoption.productOrder" +
                            ",9999999)" + ", createdDatetime");
            return cursor;
        } else {
            Cursor cursor = database.query("product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid"
                     , new String[]{priceColumns()}, "product.enable=1 "
                            + (useProperty ? "" : "  "),
                    new String[]{}, null, null,
                    "IFNULL(productoption.productOrder" +
                            ",9999999)" + ", createdDatetime");
            return cursor;
        }
    }

    /**
     * 为商品组合搜索
     *
     * @param categoryUidList
     * @param brandUidList
     * @return
     */
    public Cursor queryByCategoriesAndBrands(List<Long> categoryUidList, List<Long> brandUidList) {
        StringBuilder sb = new StringBuilder(64);
        for (long uid : categoryUidList) {
            sb.append("'").append(uid).append("',");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        Cursor cursor;
        if (ListUtil.isNotEmpty(brandUidList)) {

            StringBuilder brandSB = new StringBuilder(64);
            for (long brandUid : brandUidList) {
                brandSB.append("'").append(brandUid).append("',");
            }

            if (brandSB.length() > 0) {
                brandSB.deleteCharAt(brandSB.length() - 1);
            }

            String columns = priceColumns()+ ", productcommonattribute.brandUid";
            cursor = database.query("product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid" +
                            " LEFT JOIN productcommonattribute" +
                            " ON " +
                            "product.uid" +
                            "=productcommonattribute.productUid"
                    , new String[]{columns},
                    "product.categoryUid IN (" + sb
                            + ") AND productcommonattribute.brandUid IN (" + brandSB + ") AND " +
                            "product.enable=1"
                    , new String[]{}, null, null,
                    "IFNULL(productoption.productOrder" +
                            ",9999999)" + ", createdDatetime");

        } else {
            cursor = database.query("product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid"
                     , new String[]{priceColumns()}, "product.categoryUid IN (" + sb
                            + ") AND product.enable=1"
                , new String[]{}, null, null,
                "IFNULL(productoption.productOrder" +
                        ",9999999)" + ", createdDatetime");
        }

        return cursor;
    }

    /**
     * 获取指定时间后添加到数据库的商品
     */
    public Cursor queryCreatedAfterByBrands(String dateString, List<Long> brandUidList) {
        Cursor cursor;

        if (ListUtil.isNotEmpty(brandUidList)) {
            StringBuilder brandSb;

            brandSb = new StringBuilder(64);
            for (long brandUid : brandUidList) {
                brandSb.append("'").append(brandUid).append("',");
            }

            if (brandSb.length() > 0) {
                brandSb.deleteCharAt(brandSb.length() - 1);
            }

            String columns = priceColumns()+ ", productcommonattribute.brandUid";
            cursor = database.query("product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid" +
                            " LEFT JOIN productcommonattribute" +
                            " ON " +
                            "product.uid" +
                            "=productcommonattribute.productUid"
                    , new String[]{columns},
                    "product.enable=1" + " AND "
                            + "product.createdDatetime>?" +
                            " AND productcommonattribute.brandUid IN (" + brandSb + ")"
                    , new String[]{dateString}, null, null, "createdDatetime", null);
        } else {
            cursor = database.query("product" +
                            " LEFT JOIN productoption"
                            + " ON product.uid=productoption.productUid"
                     , new String[]{priceColumns()},
                    "product.enable=1" + " AND "
                            + "product.createdDatetime>?"
                    , new String[]{dateString}, null, null, "createdDatetime", null);
        }
        return cursor;
    }


}
