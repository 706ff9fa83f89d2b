/*
 * Keeps stock-count entries in product_check, where each row is a full product snapshot plus the
 * counted quantity, unit, remarks and the plan and participant keys. insertProductCheck flattens
 * an SdkProductCK and its SdkProduct into one row. queryPage reads rows back by column position,
 * rebuilds the product through cursorToProduct, which looks up the category through CategoryDao
 * for every row, and then adds the count fields. replace deletes the earlier row for the same
 * entry and then inserts, so the two projection arrays and the reads all depend on the column
 * order that createTable sets.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class ProductCheckDao {

    private static ProductCheckDao instance;
    private SQLiteDatabase db;
    private final static String TABLE_NAME = "product_check";
    /**
     * Shared with cursorToProduct, which runs one category query for every row it converts.
     */
    CategoryDao categoryDao;

    /**
     * A projection over product_check alone; the numbered markers give positions, id is exposed as
     * _id, and the stored stock is reported as oldStock.
     */
    public final static String[] columnsSimple = new String[]{
            "planUid",// 0
            "participantUid",
            "uid",
            "barcode",
            "name",
            "updateStock",// 5
            "remarks",
            "productUnitUid",
            "productUnitName",
            "id _id",
            "attribute1",// 10
            "attribute2",
            "stock AS oldStock",

    };

    /**
     * A projection for a joined query in which product_check is aliased pc and tables aliased sst,
     * ex and pu are also present. realStock turns the counted quantity into base units: when
     * productUnitUid is NULL or 0, updateStock is used as is; otherwise it is multiplied by
     * ex.exchangeQuantity, so 3 cases with an exchangeQuantity of 12 give 36. oldStock here comes
     * from sst.newStock, not from the snapshot.
     */
    public final static String[] columnsJoined = new String[]{
            "planUid",// 0
            "participantUid",
            "pc.uid",
            "barcode",
            "pc.name",
            "updateStock",// 5
            "remarks",
            "pc.productUnitUid",
            "pc.productUnitName",
            "pc.id AS _id",
            "attribute1",// 10
            "attribute2",
            "sst.newStock AS oldStock",
            "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END) AS realStock",
            "pu.name AS baseUnitName",
    };

    private ProductCheckDao() {
        // The category DAO is resolved once, when this singleton is built.
        categoryDao = CategoryDao.getInstance();
        db = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductCheckDao getInstance() {
        if (instance == null) {
            instance = new ProductCheckDao();
        }

		return instance;
	}

	public boolean createTable() {
        // The handle is fetched again so that table creation runs on the helper's current
        // database.
        db = EncryptedDbHelper.getDatabase();
        //创建普通表
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT";
        sql += ",userId INTEGER";
        sql += ",name TEXT";
        sql += ",barcode TEXT";
        sql += ",buyPrice decimal(10,5)";
        sql += ",sellPrice decimal(10,5)";
        sql += ",stock decimal(10,5)";
        sql += ",maxStock decimal(10,5)";
        sql += ",minStock decimal(10,5)";
        sql += ",pinyin TEXT";

        sql += ",sellPrice2 decimal(10,5)";
        sql += ",customerPrice TEXT";
        sql += ",productionDate TEXT";
        sql += ",shelfLife INTEGER";
        sql += ",attribute1 TEXT";

        sql += ",attribute2 TEXT";
        sql += ",attribute3 TEXT";
        sql += ",attribute4 TEXT";
        sql += ",isPoint INTEGER";
        sql += ",isCustomerDiscount INTEGER";
        sql += ",enable INTEGER";

        sql += ",description TEXT";
        sql += ",createdDatetime TEXT";
        sql += ",updatedDatetime TEXT";
        sql += ",isGift INTEGER";
        sql += ",uid INTEGER";

        sql += ",categoryUid INTEGER";
        sql += ",supplierUid INTEGER";
        sql += ",syncUid INTEGER";
        // The counted quantity is kept as text, and queryPage parses it back with new BigDecimal.
        sql += ",updateStock TEXT";
        sql += ",remarks TEXT";

        sql += ",iscaseproduct INTEGER";
        sql += ",productUnitUid INTEGER";
        sql += ",productUnitName TEXT";
        sql += ",planUid BIGINT(19) DEFAULT NULL";
        sql += ",participantUid BIGINT(19) DEFAULT NULL";

        sql += ",attribute5 TEXT";
        sql += ",attribute6 TEXT";
        sql += ",attribute7 TEXT";
        sql += ",attribute8 TEXT";
        sql += ",attribute9 TEXT";
        sql += ",attribute10 TEXT";

        // SQLite treats NULLs as distinct in a unique key, so rows whose planUid or participantUid
        // is NULL never conflict here; replace therefore removes any earlier row itself before
        // inserting.
        sql += ",UNIQUE(syncUid, uid, planUid, participantUid)";

        sql += ");";
        db.execSQL(sql);

        // Indexes the product uid, which the replace deletes and uid-based lookups filter on.
        sql = "CREATE INDEX IF NOT EXISTS `productCheckUidIdx` ON `" + TABLE_NAME + "` (`uid`);";
        db.execSQL(sql);

        // The method returns false whether or not the table already existed, so the value carries
        // no status.
        return false;
    }

    public synchronized void insertProductCheck(SdkProductCK sdkProductCK) {
        ContentValues values = new ContentValues();

        SdkProduct sdkProduct = sdkProductCK.getSdkProduct();
        // userId is always written as 0 for check rows.
        values.put("userId", 0);
        values.put("name", sdkProduct.getName());
        values.put("barcode", sdkProduct.getBarcode());
        // The decimal fields pass through NumberUtil.toDbValue before they are stored.
        values.put("buyPrice", NumberUtil.toDbValue(sdkProduct.getBuyPrice()));
        values.put("sellPrice", NumberUtil.toDbValue(sdkProduct.getSellPrice()));
        values.put("stock", NumberUtil.toDbValue(sdkProduct.getStock()));
        values.put("maxStock", NumberUtil.toDbValue(sdkProduct.getMaxStock()));
        values.put("minStock", NumberUtil.toDbValue(sdkProduct.getMinStock()));
        values.put("pinyin", sdkProduct.getPinyin());

        values.put("sellPrice2", NumberUtil.toDbValue(sdkProduct.getSellPrice2()));
        values.put("customerPrice", NumberUtil.toDbValue(sdkProduct.getCustomerPrice()));
        values.put("productionDate", sdkProduct.getProductionDate());
        values.put("shelfLife", sdkProduct.getShelfLife());
        values.put("attribute1", sdkProduct.getAttribute1());

        values.put("attribute2", sdkProduct.getAttribute2());
        values.put("attribute3", sdkProduct.getAttribute3());
        values.put("attribute4", sdkProduct.getAttribute4());
        values.put("isPoint", sdkProduct.getIsPoint());
        values.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());

        values.put("enable", sdkProduct.getEnable());
        values.put("description", sdkProduct.getDescription());
        values.put("createdDatetime", sdkProduct.getCreatedDatetime());
        values.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        values.put("isGift", sdkProduct.getIsGift());
        values.put("uid", sdkProduct.getUid());

        // The product must carry a category, because its uid is read here without a null check.
        values.put("categoryUid", sdkProduct.getSdkCategory().getUid());
        // A product with no supplier is stored with supplierUid 0.
        values.put("supplierUid", sdkProduct.getSdkSupplier() == null ? 0 : sdkProduct.getSdkSupplier().getUid());
        values.put("syncUid", sdkProductCK.getSyncUid());
        values.put("updateStock", NumberUtil.toDbValue(sdkProductCK.getUpdateStock()));
        values.put("remarks", sdkProductCK.getRemarks());

        values.put("iscaseproduct", sdkProduct.getIsCaseProduct());
        values.put("productUnitUid", sdkProductCK.getProductUnitUid());
        values.put("productUnitName", sdkProductCK.getProductUnitName());
        values.put("planUid",sdkProductCK.getPlanUid());
        values.put("participantUid",sdkProductCK.getParticipantUid());
        values.put("attribute5", sdkProduct.getAttribute5());
        values.put("attribute6", sdkProduct.getAttribute6());
        values.put("attribute7", sdkProduct.getAttribute7());
        values.put("attribute8", sdkProduct.getAttribute8());
        values.put("attribute9", sdkProduct.getAttribute9());
        values.put("attribute10", sdkProduct.getAttribute10());

        // Whatever insert returns is ignored, so the caller gets no row id back.
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * The selection and its arguments go straight to the database; with a null selection every row
     * in the table is deleted.
     */
    public synchronized void delete(String searchKey, String[] searchValue) {
        db.delete(TABLE_NAME, searchKey, searchValue);
    }


    /**
     * Builds the product part of a row from a cursor that selected every column in table order.
     * The price, stock and customerPrice columns must hold non-null numeric text, because each is
     * passed to new BigDecimal.
     */
    private SdkProduct cursorToProduct(Cursor cursor) {
        //设置属性
        long id = cursor.getLong(0);
        long userId = cursor.getLong(1);
        String name = cursor.getString(2);
        String barcode = cursor.getString(3);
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
        // isPoint is the only field read as nullable; the other integer columns come back as 0
        // when NULL.
        Integer isPoint = null;
        if (!cursor.isNull(18)) {
            isPoint = cursor.getInt(18);
        }
        int isCustomerDiscount = cursor.getInt(19);
        int enable = cursor.getInt(20);
        String description = cursor.getString(21);
        String createdDatetime = cursor.getString(22);
        String updatedDatetime = cursor.getString(23);
        int isGift = cursor.getInt(24);
        long uid = cursor.getLong(25);
        long categoryUid = cursor.getLong(26);
        // Indexes 27 to 30 and 32 to 35 belong to the count entry and are read by queryPage
        // instead.
        int isCaseProduct = cursor.getInt(31);

        String attribute5 = cursor.getString(36);
        String attribute6 = cursor.getString(37);
        String attribute7 = cursor.getString(38);
        String attribute8 = cursor.getString(39);
        String attribute9 = cursor.getString(40);
        String attribute10 = cursor.getString(41);

        // Only the first matching category is used; when none is found the product is built with a
        // null category.
        List<SdkCategory> categories = categoryDao.queryCategories("uid=?", new String[]{"" + categoryUid});
        SdkCategory category = null;
        if (categories.size() > 0) {
            category = categories.get(0);
        }
        // The supplier and the argument after it are passed as null, so a rebuilt product has no
        // supplier object even though supplierUid is stored.
        SdkProduct product = new SdkProduct(uid, category, null, null, name
                , barcode, buyPrice, sellPrice, stock
                , maxStock, minStock, pinyin, sellPrice2
                , customerPrice, productionDate, shelfLife, attribute1
                , attribute2, attribute3, attribute4, isPoint
                , isCustomerDiscount, isGift, description, enable
                , createdDatetime, updatedDatetime);

        // categoryUid is set on its own so it is kept even when the category lookup found nothing.
        product.setCategoryUid(categoryUid);
        product.setIsCaseProduct(isCaseProduct);
        product.setAttribute5(attribute5);
        product.setAttribute6(attribute6);
        product.setAttribute7(attribute7);
        product.setAttribute8(attribute8);
        product.setAttribute9(attribute9);
        product.setAttribute10(attribute10);

        return product;
    }

    /**
     * 分页查询盘点表历史
     */
    public List<SdkProductCK> queryPage(String searchKeywords, String[] values, long limit, long offset) {
        List<SdkProductCK> products = new LinkedList<>();

        // The limit string uses SQLite's offset-first form, so an offset of 20 and a limit of 10
        // give "20,10", which skips 20 rows and returns the next 10; no ordering is given, so
        // pages follow the table's natural order.
        Cursor cursor = db.query(TABLE_NAME, null, searchKeywords, values,
                null, null, null, offset + "," + limit);

        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    //设置属性
                    SdkProduct product = cursorToProduct(cursor);
                    long supplierUid = cursor.getLong(27);
                    long syncUid = cursor.getLong(28);
                    String updateStock = cursor.getString(29);
                    LogUtil2.printLong("XXXXXX updateStockStr = " + updateStock);
                    // A NULL or non-numeric updateStock makes this constructor throw and ends the
                    // whole page read.
                    BigDecimal updateStockBigDecimal = new BigDecimal(updateStock);
                    LogUtil2.printLong("XXXXXX updateStock = " + updateStockBigDecimal);
                    String remarks = cursor.getString(30);
                    // getLong returns 0 for NULL, so a missing unit, plan or participant comes
                    // back as 0 rather than null.
                    long productUnitUid = cursor.getLong(32);
                    String productUnitName = cursor.getString(33);
                    long planUid = cursor.getLong(34);
                    long participantUid = cursor.getLong(35);

                    SdkProductCK sdkProductCK = new SdkProductCK(product, syncUid);
                    sdkProductCK.setUpdateStock(updateStockBigDecimal);
                    sdkProductCK.setRemarks(remarks);
                    sdkProductCK.setProductUnitUid(productUnitUid);
                    // The stored unit name fills both the update unit name and the product unit
                    // name.
                    sdkProductCK.setUpdateUnitName(productUnitName);
                    sdkProductCK.setProductUnitName(productUnitName);
                    sdkProductCK.setPlanUid(planUid);
                    sdkProductCK.setParticipantUid(participantUid);

                    products.add(sdkProductCK);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return products;
    }

    public List<SdkProductCK> queryList(String searchKeywords, String[] values) {
        // Reads from offset 0 and stops at 100000 rows.
        return queryPage(searchKeywords, values, 100000, 0);
    }


    /**
     * A null or 0 plan or participant counts as no plan. In that case only rows with the same
     * syncUid and product uid whose plan and participant are both empty are deleted; otherwise all
     * four keys must match. For example, planUid 7 with participantUid 3 deletes only the row for
     * that plan and participant, and the new row is inserted in either case.
     */
    public synchronized void replace(SdkProductCK sdkProductCK) {
        Long planUid = sdkProductCK.getPlanUid();
        Long participantUid = sdkProductCK.getParticipantUid();
        if (planUid == null || planUid == 0 || participantUid == null || participantUid == 0) {
            delete("syncUid=? AND uid=?  AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                    new String[]{sdkProductCK.getSyncUid() + "", sdkProductCK.getSdkProduct().getUid() + ""});
        } else {
            delete("syncUid=? AND planUid=? AND participantUid=? AND uid=?",
                    new String[]{sdkProductCK.getSyncUid() + "", planUid + "", participantUid + "", sdkProductCK.getSdkProduct().getUid() + ""});
        }
        insertProductCheck(sdkProductCK);
    }

}
