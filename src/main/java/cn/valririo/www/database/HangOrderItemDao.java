/*
 * Saves the line items of a HangReceipt as rows of the hangOrderItem table and rebuilds Product
 * objects from those rows. A lazily created singleton holds the database handle from
 * EncryptedDbHelper, and createTable fetches that handle again before creating the table.
 * insertProducts writes one row per product, updateProducts and updateProduct rewrite rows found
 * by item uid, and deleteProduct removes one row. queryProducts reads rows back by column position
 * and joins each one to the catalog through ProductDao. Decimals are written through
 * NumberUtil.toDbValue, and tags, package and reminder are stored as JSON text.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.config2.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.TicketItemPackage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HangOrderItemDao {
    private static HangOrderItemDao instance;
    /**
     * Shared by every method; createTable replaces it with whatever handle EncryptedDbHelper
     * returns at that moment.
     */
    private SQLiteDatabase database;
    private final Gson GSON = JsonUtil.getInstance();

    private HangOrderItemDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized HangOrderItemDao getInstance() {
        if (null == instance) {
            instance = new HangOrderItemDao();
        }

        return instance;
    }

    /**
     * queryProducts reads columns by index 0 to 15 in exactly this order, so adding or reordering
     * a column here shifts every cursor index there. Because of IF NOT EXISTS, a table that
     * already exists keeps its old schema. UNIQUE(uid) rejects a second row with the same item
     * uid.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        final String sql = "CREATE TABLE IF NOT EXISTS hangOrderItem " +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "hangReceiptUid INTEGER," +
                "productUid INTEGER," +
                "qty decimal(10,5)," +
                "manualDiscount decimal(10,5)," +
                "remarks TEXT," +
                "tags TEXT," +
                "flag TINYINT(2) default 0," +
                "servingTime CHAR(19)," +
                "uid INT(19)," +
                "amount DECIMAL(10,5)," +
                "specifiedPrice DECIMAL(10,5)," +
                "groupUid INTEGER," +
                "groupBatchUid INTEGER," +
                "package TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminder TEXT," +
                "UNIQUE(uid)" +
                ");";

        database.execSQL(sql);
        return true;
    }

    /**
     * Runs without a transaction. If insertOrThrow throws, for example on a duplicate item uid
     * under UNIQUE(uid), the loop stops and the rows already inserted for earlier products stay.
     */
    public synchronized void insertProducts(HangReceipt sellingHangReceipt) {
        List<Product> products = sellingHangReceipt.getProducts();
        for (Product p : products) {
            ContentValues values = new ContentValues();
            values.put("hangReceiptUid", sellingHangReceipt.getUid());
            values.put("productUid", p.getSdkProduct().getUid());
            values.put("manualDiscount", NumberUtil.toDbValue(p.getManualDiscount()));
            values.put("qty", NumberUtil.toDbValue(p.getQty()));
            values.put("remarks", p.getRemarks());
            values.put("tags", GSON.toJson(p.getTags()));
            // A null flag is stored as 0, the same value as the column default.
            values.put("flag", p.getFlag() != null ? p.getFlag() : 0);
            // A missing serving time is filled with the current time, so every inserted row has
            // one.
            values.put("servingTime", p.getServingTime() == null ? DateUtils.getNowDateTimeString() : p.getServingTime());
            values.put("uid", p.getHangItemUid());
            values.put("amount", NumberUtil.toDbValue(p.getAmount()));
            // The product's sell price at save time goes into specifiedPrice, and queryProducts
            // later uses it in place of the catalog price.
            values.put("specifiedPrice", NumberUtil.toDbValue(p.getSdkProduct().getSellPrice()));
            values.put("groupUid", p.getGroupUid());
            values.put("groupBatchUid", p.getGroupBatchUId());
            // Gson writes a null object as the text "null", and queryProducts parses that text
            // back to null.
            values.put("package", JsonUtil.getInstance().toJson(p.getTicketItemPackage()));
            values.put("ticketItemNextConsumptionReminder", JsonUtil.getInstance().toJson(p.getNextConsumptionReminder()));
            database.insertOrThrow("hangOrderItem", null, values);
        }
    }

    /**
     * The row must match both the receipt uid and the item uid, so the same item uid under another
     * receipt is left alone.
     */
    public synchronized void deleteProduct(HangReceipt hangReceipt, Product p) {
        String searchKeywords = "hangReceiptUid=? AND uid=?";
        String[] values = new String[]{hangReceipt.getUid() + "", p.getHangItemUid() + ""};
        database.delete("hangOrderItem", searchKeywords, values);
    }

    /**
     * All updates run in one transaction. setTransactionSuccessful is reached only if the whole
     * loop finishes, so an exception rolls back every update in it. The exception is printed and
     * not rethrown. groupUid, groupBatchUid, package and the reminder are not written, so they
     * keep their inserted values. A product with no matching row is not inserted.
     */
    public synchronized void updateProducts(HangReceipt hangReceipt) {
        List<Product> products = hangReceipt.getProducts();
        try {
            database.beginTransaction();
            String sql = "";
            for (Product p : products) {
                ContentValues values = new ContentValues();
                values.put("hangReceiptUid", hangReceipt.getUid());
                values.put("productUid", p.getSdkProduct().getUid());
                values.put("manualDiscount", NumberUtil.toDbValue(p.getManualDiscount()));
                values.put("qty", NumberUtil.toDbValue(p.getQty()));
                values.put("remarks", p.getRemarks());
                values.put("tags", GSON.toJson(p.getTags()));
                values.put("flag", p.getFlag() != null ? p.getFlag() : 0);
                values.put("servingTime", p.getServingTime() == null ? DateUtils.getNowDateTimeString() : p.getServingTime());
                values.put("uid", p.getHangItemUid());
                values.put("amount", NumberUtil.toDbValue(p.getAmount()));
                values.put("specifiedPrice", NumberUtil.toDbValue(p.getSdkProduct().getSellPrice()));

                // The match uses the item uid alone, and hangReceiptUid is rewritten, so a matched
                // row moves to this receipt.
                sql = "uid=?";
                String[] kws = new String[]{p.getHangItemUid() + ""};

                database.update("hangOrderItem", values, sql, kws);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes the same columns as updateProducts for a single product, with no transaction. The
     * receipt uid is passed in rather than read from a HangReceipt.
     */
    public synchronized void updateProduct(long receiptUid, Product p) {
        ContentValues values = new ContentValues();
        values.put("hangReceiptUid", receiptUid);
        values.put("productUid", p.getSdkProduct().getUid());
        values.put("manualDiscount", NumberUtil.toDbValue(p.getManualDiscount()));
        values.put("qty", NumberUtil.toDbValue(p.getQty()));
        values.put("remarks", p.getRemarks());
        values.put("tags", GSON.toJson(p.getTags()));
        values.put("flag", p.getFlag() != null ? p.getFlag() : 0);
        values.put("servingTime", p.getServingTime() == null ? DateUtils.getNowDateTimeString() : p.getServingTime());
        values.put("uid", p.getHangItemUid());
        values.put("amount", NumberUtil.toDbValue(p.getAmount()));
        values.put("specifiedPrice", NumberUtil.toDbValue(p.getSdkProduct().getSellPrice()));

        String sql = "uid=?";
        String[] kws = new String[]{p.getHangItemUid() + ""};

        database.update("hangOrderItem", values, sql, kws);
    }

    /**
     * searchKeywords is a WHERE clause with ? placeholders bound from values, and null selects
     * every row. Returns an empty list when there are no rows or the cursor is null.
     */
    public List<Product> queryProducts(String searchKeywords, String[] values) {
        List<Product> ps = new LinkedList<>();

        Cursor cursor = database.query("hangOrderItem", null, searchKeywords, values, null, null, null);
        ProductDao productDao = ProductDao.getInstance();
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // These indexes follow the column order in createTable.
                    long id = cursor.getLong(0);
                    long hangOrderUid = cursor.getLong(1);
                    long productUid = cursor.getLong(2);
                    // new BigDecimal throws on a null string, so qty and manualDiscount must have
                    // stored values. amount goes through NumberUtil.parseDecimal instead.
                    BigDecimal qty = new BigDecimal(cursor.getString(3));
                    BigDecimal manualDiscount = new BigDecimal(cursor.getString(4));
                    final String remarks = cursor.getString(5);
                    final String jsonTags = cursor.getString(6);
                    final int flag = cursor.getInt(7);
                    final String servingTime = cursor.getString(8);
                    final long uid = cursor.getLong(9);
                    final BigDecimal amount = NumberUtil.parseDecimal(cursor.getString(10));

                    String specifiedPriceStr = cursor.getString(11);
                    LogUtil2.printLong("specifiedPriceStr = " + specifiedPriceStr);
                    final long groupUid = cursor.getLong(12);
                    final long groupBatchUid = cursor.getLong(13);
                    String packageStr = cursor.getString(14);
                    String nextConsumptionReminderStr = cursor.getString(15);
                    SdkNextConsumptionReminder nextConsumptionReminder = null;
                    // The reminder is parsed only when the column holds non-empty text.
                    if (!TextUtils.isEmpty(nextConsumptionReminderStr)) {
                        Type type = new TypeToken<SdkNextConsumptionReminder>() {
                        }.getType();
                        nextConsumptionReminder = JsonUtil.getInstance().fromJson(nextConsumptionReminderStr, type);
                    }

                    TicketItemPackage ticketItemPackage = null;
                    if (packageStr != null) {
                        ticketItemPackage = JsonUtil.getInstance().fromJson(packageStr, TicketItemPackage.class);
                    }

                    // Runs one catalog query per item row.
                    SdkProduct sdkProduct = productDao.queryOneProduct("uid=?", new String[]{"" + productUid});
                    if (sdkProduct == null) {
                        // Product no longer in the catalog: build a placeholder priced at the stored price
                        sdkProduct = new SdkProduct(productUid);
                        sdkProduct.setName(PosApplication.getInstance().getString(R.string.no_code_product));
                        // The placeholder's sell price and buy price both take the stored price,
                        // and its stock is set to 1.
                        BigDecimal sellPrice = new BigDecimal(specifiedPriceStr);
                        sdkProduct.setSellPrice(sellPrice);
                        sdkProduct.setBuyPrice(sellPrice);
                        sdkProduct.setBarcode("");
                        sdkProduct.setIsPoint(0);
                        sdkProduct.setStock(BigDecimal.ONE);
                    } else {
                        // For a product still in the catalog, a non-empty stored price overrides
                        // the catalog price. For example, a catalog price of 12.00 and a stored
                        // 10.50 gives an item sold at 10.50, while a null or empty column keeps
                        // 12.00.
                        if(specifiedPriceStr != null && !specifiedPriceStr.equals("")) {
                            sdkProduct.setSellPrice(new BigDecimal(specifiedPriceStr));
                        }
                    }

                    Product p = new Product(sdkProduct, qty);
                    // Takes the absolute value, so a stored discount of -5 is restored as 5.
                    manualDiscount = manualDiscount.signum() < 0 ? manualDiscount.negate() : manualDiscount;
                    p.setManualDiscount(manualDiscount);
                    p.setRemarks(remarks);
                    // The TypeToken keeps the generic element type, so Gson builds
                    // SdkProductAttribute elements rather than maps.
                    Type type = new TypeToken<ArrayList<SdkProductAttribute>>() {
                    }.getType();
                    p.setTags((ArrayList<SdkProductAttribute>) GSON.fromJson(jsonTags, type));
                    p.setFlag(flag);
                    p.setServingTime(servingTime);
                    p.setHangItemUid(uid);
                    p.setHangReceiptUid(hangOrderUid);
                    p.setAmount(amount);
                    p.setGroupUid(groupUid);
                    p.setGroupBatchUId(groupBatchUid);
                    p.setTicketItemPackage(ticketItemPackage);
                    p.setNextConsumptionReminder(nextConsumptionReminder);

                    ps.add(p);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return ps;
    }
}
