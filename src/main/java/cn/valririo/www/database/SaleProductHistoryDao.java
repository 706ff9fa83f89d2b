/*
 * Keeps running sales totals per product in a saleProductHistory table. There is one row per
 * productUid, holding names, barcode, attribute text and cumulative quantity and amount.
 * recordProduct and recordTicketItem turn a cart product or a ticket item into a SdkSaleProduct
 * and hand it to accumulate. accumulate either inserts it as a new row or adds its quantity and
 * amount onto the stored row. The reverse flag negates the incoming figures, so the same path can
 * subtract a sale. Decimals are written as strings through NumberUtil and parsed back the same way
 * when queried.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleProduct;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SaleProductHistoryDao {
    private static SaleProductHistoryDao instance;
    /**
     * Set in the constructor and replaced by createTable, so it follows the latest handle from
     * EncryptedDbHelper.
     */
    private SQLiteDatabase database;

    public static synchronized SaleProductHistoryDao getInstance() {
        if (instance == null) {
            instance = new SaleProductHistoryDao();
        }
        return instance;
    }

    private SaleProductHistoryDao() {
        database = EncryptedDbHelper.getDatabase();
    }


    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // 创建表
        String creatSql = "CREATE TABLE IF NOT EXISTS "
                + "saleProductHistory" + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid INTEGER,"
                + "productName VARCHAR(128),"
                + "categoryName VARCHAR(128),"
                + "qty DECIMAL(10,5),"
                + "amount DECIMAL(10,5),"
                + "barcode VARCHAR(32),"
                + "attr TEXT,"
                + "UNIQUE(productUid));";

        // UNIQUE(productUid) allows one row per product key. qty and amount are declared
        // DECIMAL(10,5), which SQLite treats as NUMERIC affinity.
        database.execSQL(creatSql);
        return true;
    }

    public void insert(SdkSaleProduct SdkSaleProduct) {
        List<SdkSaleProduct> existingSdkSaleProducts = query("productUid=?",
                new String[]{SdkSaleProduct.getProductUid() + ""});
        // An existing productUid returns without writing; accumulate takes the update branch in
        // that case instead.
        if (existingSdkSaleProducts.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("productUid", SdkSaleProduct.getProductUid());
        values.put("productName", SdkSaleProduct.getProductName());
        values.put("categoryName", SdkSaleProduct.getCategoryName());
        // qty and amount go in as the strings NumberUtil.decimalToString produces, and query turns
        // them back with stringToDecimal.
        values.put("qty",
                NumberUtil.decimalToString(SdkSaleProduct.getQty()));
        values.put("amount",
                NumberUtil.decimalToString(SdkSaleProduct.getAmount()));
        values.put("barcode", SdkSaleProduct.getBarcode());
        values.put("attr", SdkSaleProduct.getAttr());

        database.insert("saleProductHistory", null, values);
    }

    public synchronized void update(SdkSaleProduct SdkSaleProduct) {
        List<SdkSaleProduct> SdkSaleProducts = query("productUid=?",
                new String[]{SdkSaleProduct.getProductUid() + ""});
        if (SdkSaleProducts.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("productUid", SdkSaleProduct.getProductUid());
        values.put("productName", SdkSaleProduct.getProductName());
        values.put("categoryName", SdkSaleProduct.getCategoryName());
        values.put("qty",
                NumberUtil.decimalToString(SdkSaleProduct.getQty()));
        values.put("amount",
                NumberUtil.decimalToString(SdkSaleProduct.getAmount()));
        values.put("barcode", SdkSaleProduct.getBarcode());
        values.put("attr", SdkSaleProduct.getAttr());

        // Matching and rewriting on productUid keeps the key fixed, while all other columns are
        // overwritten from the passed object.
        database.update("saleProductHistory", values, "productUid=?",
                new String[]{SdkSaleProduct.getProductUid() + ""});
    }

    public ArrayList<SdkSaleProduct> query(String searchKeywords, String[] values) {
        ArrayList<SdkSaleProduct> SdkSaleProducts = new ArrayList<SdkSaleProduct>();

        LogUtil2.printLong("GGG database = " + database + ", tbname = saleProductHistory, searchKeywords = " + searchKeywords + ", values = " + values);
        // Rows of the same category come out together, and within a category the larger quantity
        // comes first.
        Cursor c = database.query("saleProductHistory", null, searchKeywords,
                values, null, // groupBy
                null, // having
                "categoryName, qty DESC" // orderBy
        );
        if (c == null) {
            return SdkSaleProducts;
        }

        int cnt = c.getCount();
        if (cnt > 0) {
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                // Index 0, the id, is not read, and indexes 1 to 7 follow the createTable column
                // order.
                long productUid = c.getLong(1);
                String productName = c.getString(2);
                String categoryName = c.getString(3);
                String qty = c.getString(4);
                String amount = c.getString(5);
                String barcode = c.getString(6);
                String attr = c.getString(7);
                SdkSaleProduct sdkSaleProduct = new SdkSaleProduct();
                sdkSaleProduct.setProductUid(productUid);
                sdkSaleProduct.setProductName(productName);
                sdkSaleProduct.setCategoryName(categoryName);
                sdkSaleProduct.setQty(NumberUtil.stringToDecimal(qty));
                sdkSaleProduct.setAmount(NumberUtil.stringToDecimal(amount));
                sdkSaleProduct.setBarcode(barcode);
                sdkSaleProduct.setAttr(attr);
                SdkSaleProducts.add(sdkSaleProduct);

                c.moveToNext();
            }
        }

        c.close();

        return SdkSaleProducts;
    }

    private void accumulate(SdkSaleProduct otherSdkSaleProduct, boolean reverse) {
        List<SdkSaleProduct> SdkSaleProducts = query("productUid=?", new String[]{otherSdkSaleProduct.getProductUid() + ""});
        if (SdkSaleProducts.size() == 0) {
            // With no stored row and reverse set, the negated figures are inserted, e.g. undoing
            // qty 1 amount 10 creates a row with -1 and -10.
            if (reverse) {
                // Negation is written back into the incoming object. Both record methods pass a
                // freshly built one, so the caller's product or ticket item keeps its values.
                otherSdkSaleProduct.setQty(otherSdkSaleProduct.getQty().negate());
                otherSdkSaleProduct.setAmount(otherSdkSaleProduct.getAmount().negate());
            }
            insert(otherSdkSaleProduct);
        } else {
            // The stored row keeps its own name, category, barcode and attr, and only qty and
            // amount change. A later rename of the product therefore does not reach an existing
            // row.
            SdkSaleProduct sdkSaleProduct = SdkSaleProducts.get(0);
            if (reverse) {
                otherSdkSaleProduct.setQty(otherSdkSaleProduct.getQty().negate());
                otherSdkSaleProduct.setAmount(otherSdkSaleProduct.getAmount().negate());
            }
            // Example: a stored row with qty 3 and amount 30 meets an incoming qty 1 and amount 10
            // with reverse set. After negation the incoming figures are -1 and -10, which leaves
            // the row at qty 2 and amount 20.
            sdkSaleProduct.setQty(sdkSaleProduct.getQty().add(otherSdkSaleProduct.getQty()));
            sdkSaleProduct.setAmount(sdkSaleProduct.getAmount().add(otherSdkSaleProduct.getAmount()));
            update(sdkSaleProduct);
        }
    }

    public void recordProduct(Product product, boolean reverse) {
        SdkProduct sdkProduct = product.getSdkProduct();
        SdkSaleProduct otherSdkSaleProduct = new SdkSaleProduct();
        if (StringUtils.isBlank(sdkProduct.getBarcode())) {
            // 无条码商品共用同一个记录
            otherSdkSaleProduct.setProductUid(1231231231231231231L);
        } else {
            // A product with a barcode is keyed by its own uid, so it gets a separate row.
            otherSdkSaleProduct.setProductUid(sdkProduct.getUid());
        }
        otherSdkSaleProduct.setProductName(sdkProduct.getName());
        SdkCategory sdkCategory = sdkProduct.getSdkCategory();
        // A product without a category stores a null categoryName.
        otherSdkSaleProduct.setCategoryName(sdkCategory != null ? sdkCategory.getName() : null);
        otherSdkSaleProduct.setQty(product.getQty());
        otherSdkSaleProduct.setAmount(product.getAmount());
        otherSdkSaleProduct.setBarcode(sdkProduct.getBarcode());
        // attr comes from the product's spec description. recordTicketItem sets none, so rows
        // first created from ticket items keep a null attr.
        otherSdkSaleProduct.setAttr(SellingManager.getSpecDescription(product.getSdkProduct()));

        accumulate(otherSdkSaleProduct, reverse);
    }

    public void recordTicketItem(SdkTicketItem item, boolean reverse) {
        SdkProduct sdkProduct = item.getSdkProduct();
        SdkSaleProduct otherSdkSaleProduct = new SdkSaleProduct();
        if (StringUtils.isBlank(sdkProduct.getBarcode())) {
            // 无条码商品共用同一个记录
            otherSdkSaleProduct.setProductUid(1231231231231231231L);
        } else {
            otherSdkSaleProduct.setProductUid(sdkProduct.getUid());
        }
        otherSdkSaleProduct.setProductName(sdkProduct.getName());
        SdkCategory sdkCategory = sdkProduct.getSdkCategory();
        otherSdkSaleProduct.setCategoryName(sdkCategory != null ? sdkCategory.getName() : null);
        // Ticket items supply quantity and totalAmount in place of the cart product's qty and
        // amount.
        otherSdkSaleProduct.setQty(item.getQuantity());
        otherSdkSaleProduct.setAmount(item.getTotalAmount());
        otherSdkSaleProduct.setBarcode(sdkProduct.getBarcode());

        accumulate(otherSdkSaleProduct, reverse);
    }
}
