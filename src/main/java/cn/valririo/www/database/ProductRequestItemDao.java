/*
 * Keeps request line items in the flow_request_item table, one row per (requestUid, productUid)
 * pair, and turns rows back into SdkProductRequestItem objects. A single lazily built instance
 * holds the SQLiteDatabase from EncryptedDbHelper, and createTable fetches that handle again.
 * insertItem and updateItem both look the pair up through queryItems first. Insert does nothing
 * when a row already exists, and update does nothing when none exists. Decimal amounts are written
 * as formatted text and read back as BigDecimal.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.ProductRequestAllocationItem;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.SdkProductRequestItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class ProductRequestItemDao {
    private static ProductRequestItemDao instance;
    /**
     * Taken from EncryptedDbHelper in the constructor and replaced each time createTable runs;
     * every query and write in this class goes through it.
     */
    private SQLiteDatabase database;

    private ProductRequestItemDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized ProductRequestItemDao getInstance() {
        if (instance == null) {
            instance = new ProductRequestItemDao();
        }

        return instance;
    }

    public boolean createTable() {
        // Refetches the handle so that the table is created on the database EncryptedDbHelper
        // returns now, and later calls use that same handle rather than the one seen at
        // construction.
        database = EncryptedDbHelper.getDatabase();
        // queryItems reads columns by position, with id at 0, requestUid at 1 and so on up to
        // userId at 16, so adding or reordering columns here means changing those indexes too.
        // UNIQUE(requestUid, productUid) makes the database reject a second row for the same
        // request and product.
        String sql = "CREATE TABLE IF NOT EXISTS flow_request_item" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "requestUid INTEGER," +
                "productUid INTEGER," +
                "quantity decimal(10,5)," +
                "supplierUid INTEGER," +
                "productName TEXT," +
                "productAttr1 TEXT," +
                "productAttr2 TEXT," +
                "productBuyPrice decimal(10,5)," +
                "productSellPrice decimal(10,5)," +
                "productUnitUid INTEGER," +
                "productUnitName TEXT," +
                "productRequestId INTEGER," +
                "productRequestItemId INTEGER," +
                "sortingQty decimal(10,5)," +
                "sortingProductUnitUid INTEGER," +
                "userId INTEGER," +
                "UNIQUE(requestUid, productUid));";
        database.execSQL(sql);
        return true;
    }

    /**
     * Adds one row keyed by the request's uid and the item's productUid. If that pair is already
     * stored, the call returns without writing, so repeating an insert leaves the table unchanged.
     */
    public synchronized void insertItem(SdkProductRequest sdkProductRequest, SdkProductRequestItem sdkProductRequestItem) {
        List<SdkProductRequestItem> productRequestItems = queryItems("requestUid=? AND productUid = ?", new String[]{sdkProductRequest.getUid() + "", sdkProductRequestItem.getProductUid() + ""});
        if (productRequestItems.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("requestUid", sdkProductRequest.getUid());
        values.put("productUid", sdkProductRequestItem.getProductUid());
        // Amounts are stored through NumberUtil.formatDecimal and read back in queryItems with new
        // BigDecimal, so the formatted text has to stay parseable as a plain decimal.
        values.put("quantity", NumberUtil.formatDecimal(sdkProductRequestItem.getQuantity()));
        values.put("supplierUid", sdkProductRequestItem.getSupplierUid());
        values.put("productName", sdkProductRequestItem.getProductName());
        values.put("productAttr1", sdkProductRequestItem.getProductAttr1());
        values.put("productAttr2", sdkProductRequestItem.getProductAttr2());
        values.put("productBuyPrice", NumberUtil.formatDecimal(sdkProductRequestItem.getProductBuyPrice()));
        values.put("productSellPrice", NumberUtil.formatDecimal(sdkProductRequestItem.getProductSellPrice()));
        values.put("productUnitUid", sdkProductRequestItem.getProductUnitUid());
        values.put("productUnitName", sdkProductRequestItem.getProductUnitName());
        values.put("productRequestId", sdkProductRequestItem.getProductRequestId());
        values.put("productRequestItemId", sdkProductRequestItem.getProductRequestItemId());

        // Only the first allocation entry is stored. With a null or empty list, sortingQty and
        // sortingProductUnitUid are not put, so both stay NULL in the new row.
        if (ListUtil.isNotEmpty(sdkProductRequestItem.getProductRequestAllocationItemList())) {
            ProductRequestAllocationItem productRequestAllocationItem = sdkProductRequestItem.getProductRequestAllocationItemList().get(0);
            values.put("sortingQty", NumberUtil.formatDecimal(productRequestAllocationItem.getAllocationQuantity()));
            values.put("sortingProductUnitUid", productRequestAllocationItem.getAllocationProductUnitUid());
        }

        values.put("userId", sdkProductRequestItem.getUserId());
        database.insert("flow_request_item", null, values);
    }

    public synchronized void deleteItem(SdkProductRequest sdkProductRequest, SdkProductRequestItem sdkProductRequestItem) {
        // Removes the row for this request and product; when nothing matches, nothing is deleted.
        database.delete("flow_request_item", "requestUid=? AND productUid = ?", new String[]{sdkProductRequest.getUid() + "", sdkProductRequestItem.getProductUid() + ""});
    }

    public synchronized void updateItem(SdkProductRequest sdkProductRequest, SdkProductRequestItem sdkProductRequestItem) {
        // Falls back to the request uid stored on the item itself, so a caller may pass a null
        // request here, unlike insertItem and deleteItem, which read the uid from the request.
        long requestUid = sdkProductRequest != null ? sdkProductRequest.getUid() : sdkProductRequestItem.getRequestUid();
        List<SdkProductRequestItem> productRequestItems = queryItems("requestUid=? AND productUid = ?", new String[]{requestUid + "", sdkProductRequestItem.getProductUid() + ""});
        // Update never creates a row; an item that was never inserted is left out silently.
        if (productRequestItems.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("requestUid", requestUid);
        values.put("productUid", sdkProductRequestItem.getProductUid());
        values.put("quantity", NumberUtil.formatDecimal(sdkProductRequestItem.getQuantity()));
        values.put("supplierUid", sdkProductRequestItem.getSupplierUid());
        values.put("productName", sdkProductRequestItem.getProductName());
        values.put("productAttr1", sdkProductRequestItem.getProductAttr1());
        values.put("productAttr2", sdkProductRequestItem.getProductAttr2());
        values.put("productBuyPrice", NumberUtil.formatDecimal(sdkProductRequestItem.getProductBuyPrice()));
        values.put("productSellPrice", NumberUtil.formatDecimal(sdkProductRequestItem.getProductSellPrice()));
        values.put("productUnitUid", sdkProductRequestItem.getProductUnitUid());
        values.put("productUnitName", sdkProductRequestItem.getProductUnitName());
        values.put("productRequestId", sdkProductRequestItem.getProductRequestId());
        values.put("productRequestItemId", sdkProductRequestItem.getProductRequestItemId());
        // The sorting fields come from the item's own sortingQty and sortingProductUnitUid, not
        // from its allocation list as in insertItem.
        values.put("sortingQty", NumberUtil.formatDecimal(sdkProductRequestItem.getSortingQty()));
        values.put("sortingProductUnitUid", sdkProductRequestItem.getSortingProductUnitUid());
        values.put("userId", sdkProductRequestItem.getUserId());
        // requestUid and productUid are written with the same values used in the WHERE clause, so
        // the row keeps its key.
        database.update("flow_request_item", values, "requestUid=? AND productUid = ?", new String[]{requestUid + "", sdkProductRequestItem.getProductUid() + ""});
    }

    /**
     * @param searchKeywords selection clause
     * @param values         selection arguments; may be null when the clause has none
     * @return List<SdkProductRequestItem>
     */
    public List<SdkProductRequestItem> queryItems(String searchKeywords, String[] values) {
        List<SdkProductRequestItem> sdkProductRequestItems = new LinkedList<>();
        // Passing null columns selects every column in table order, which the positional reads
        // below rely on. No ordering is given, so rows come back in the database's own order.
        Cursor cursor = database.query("flow_request_item", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long requestUid = cursor.getLong(1);
                    long productUid = cursor.getLong(2);
                    // Decimal columns are read as text. Stored quantity and productBuyPrice values
                    // must be non-null, because they go straight into new BigDecimal below.
                    String quantity = cursor.getString(3);
                    long supplierUid = cursor.getLong(4);
                    String productName = cursor.getString(5);
                    String productAttr1 = cursor.getString(6);
                    String productAttr2 = cursor.getString(7);
                    String productBuyPrice = cursor.getString(8);
                    String productSellPrice = cursor.getString(9);
                    Long productUnitUid = cursor.getLong(10);
                    String productUnitName = cursor.getString(11);
                    long productRequestId = cursor.getLong(12);
                    long productRequestItemId = cursor.getLong(13);
                    String sortingQty = cursor.getString(14);
                    long sortingProductUnitUid = cursor.getLong(15);
                    long userId = cursor.getLong(16);

                    // A row with no sell price takes the buy price instead. For example, buy
                    // '2.50000' with sell NULL yields a sell price of 2.50000.
                    if (productSellPrice == null) {
                        productSellPrice = productBuyPrice;
                    }

                    SdkProductRequestItem sdkProductRequestItem = new SdkProductRequestItem(
                            productUid
                            , new BigDecimal(quantity)
                            , supplierUid
                            , productName
                            , productAttr1
                            , productAttr2
                            , new BigDecimal(productBuyPrice)
                            , new BigDecimal(productSellPrice));

                    sdkProductRequestItem.setRequestUid(requestUid);
                    sdkProductRequestItem.setProductUnitUid(productUnitUid);
                    sdkProductRequestItem.setProductUnitName(productUnitName);
                    sdkProductRequestItem.setProductRequestId(productRequestId);
                    sdkProductRequestItem.setProductRequestItemId(productRequestItemId);
                    // sortingQty goes through NumberUtil.parseDecimal rather than new BigDecimal.
                    // It is the column insertItem leaves NULL when an item has no allocations.
                    sdkProductRequestItem.setSortingQty(NumberUtil.parseDecimal(sortingQty));
                    sdkProductRequestItem.setSortingProductUnitUid(sortingProductUnitUid);
                    sdkProductRequestItem.setUserId(userId);

                    sdkProductRequestItems.add(sdkProductRequestItem);
                    cursor.moveToNext();
                }
            }
            // Closed only after every row has been copied into the list, so the returned items
            // keep no link to the cursor.
            cursor.close();
        }

        return sdkProductRequestItems;
    }
}
