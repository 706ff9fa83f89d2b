/*
 * Keeps an ordered list of barcodes in the noBarcodeProduct table of the database handed out by
 * EncryptedDbHelper. A single, lazily created instance holds the database handle. createTable
 * builds the table and re-reads that handle. replaceAll wipes the table and stores each barcode
 * with its list position as showOrder. query reads rows back sorted by showOrder into
 * SdkQuickCashProduct objects, and updateProduct and deleteProduct each address one row by
 * barcode. The write methods are synchronized on the instance; query and createTable are not.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkQuickCashProduct;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class NoBarcodeProductDao {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static NoBarcodeProductDao inst;
    private SQLiteDatabase database;

    private NoBarcodeProductDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and build two
     * instances.
     */
    public synchronized static NoBarcodeProductDao getInstance() {
        if (inst == null) {
            inst = new NoBarcodeProductDao();
        }
        return inst;
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        // Takes the handle from EncryptedDbHelper again, so this instance's later calls use
        // whatever database it returns at table-creation time.
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(barcode) rejects a second row with the same barcode. The id column is only an
        // auto-increment key and is never read by query.
        String sql = "CREATE TABLE IF NOT EXISTS noBarcodeProduct "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "barcode TEXT,"
                + "showOrder INTEGER,"
                + "UNIQUE(barcode)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * 清空表后按列表顺序保存SdkProduct对象的条码
     *
     * @param sdkProducts 保存的SdkProduct对象列表
     */
    public synchronized void replaceAll(List<SdkProduct> sdkProducts) {
        // With a null where clause every row is removed; the returned count is only logged.
        int num = database.delete("noBarcodeProduct", null, null);

        LogUtil2.printLong("numnumnum....." + num);

        // showOrder is the list index, so [A, B, C] is stored as A=0, B=1, C=2 and query returns
        // them in that order. An empty list leaves the table empty. A repeated barcode hits
        // UNIQUE, so that later entry is not stored.
        for (int i = 0; i < sdkProducts.size(); i++) {
            SdkProduct product = sdkProducts.get(i);
            ContentValues cv = new ContentValues();
            cv.put("barcode", product.getBarcode());
            cv.put("showOrder", i);
            database.insert("noBarcodeProduct", null, cv);
        }
    }

    public synchronized void deleteProduct(SdkQuickCashProduct product
    ) {
        String barcode = product.getBarcode();
        // Concatenating with "" turns a null barcode into the text "null" instead of passing a
        // null argument.
        database.delete("noBarcodeProduct", "barcode=?", new String[]{"" + barcode});
    }

    public synchronized void deleteAllData() {
        database.delete("noBarcodeProduct", null, null);
    }

    public synchronized void updateProduct(SdkQuickCashProduct product) {
        // Checks for the row first; when no row has this barcode the method returns without
        // writing.
        List<SdkQuickCashProduct> products = query("barcode=?", new String[]{"" + product.getBarcode()});
        if (products.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("barcode", product.getBarcode());
        // showOrder takes the product's own order value, so the caller sets the new position
        // before calling.
        cv.put("showOrder", product.getOrder());
        database.update("noBarcodeProduct", cv, "barcode=?", new String[]{"" + product.getBarcode()});
    }

    /**
     * 根据条件查询出符合条件的SdkQuickCashProduct对象
     *
     * @param condition     条件语句 （例如: uid=10 AND name="xxx" ）
     * @param conditionArgs 参数列表，代替条件语句中的 ? (例如：new String[]{"10", "xxx"}，注意List中的顺序与条件语句中? 的顺序对应)
     * @return 符合条件的ArrayList<SdkQuickCashProduct>对象；如果未查到数据则返回的list的size为0
     */
    public ArrayList<SdkQuickCashProduct> query(String condition, String[] conditionArgs) {
        ArrayList<SdkQuickCashProduct> products = new ArrayList<SdkQuickCashProduct>();

        // Passing null for the columns selects every column in table order, which is why the reads
        // below use fixed indexes: 1 for barcode and 2 for showOrder.
        Cursor c = database.query("noBarcodeProduct", null, condition, conditionArgs, null, null, "showOrder " + "ASC");
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    String barcode = c.getString(1);
                    int order = c.getInt(2);

                    SdkQuickCashProduct quickCashProduct = new SdkQuickCashProduct();
                    quickCashProduct.setBarcode(barcode);
                    quickCashProduct.setOrder(order);

                    products.add(quickCashProduct);

                    c.moveToNext();
                }
            }

            c.close();
        }

        return products;
    }
}
