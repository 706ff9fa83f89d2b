/*
 * Keeps the customer pass products (次卡) in the customerPassProduct table of the encrypted
 * database, keyed by a unique uid. It converts between rows and SyncCustomerPassProduct objects.
 * insert writes only when the uid is absent and update writes only when it is present, and save
 * chooses between the two after its own lookup. updateAvailableTimes takes a checkout-side
 * CustomerPassProduct and rewrites only the remaining count of the matching row. queryPassProducts
 * reads columns by position and turns the stored buyDate text back into a Date.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.util.DateUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerPassProductTable {

    private static CustomerPassProductTable instance;
    /**
     * Replaced by createTable with a fresh handle from EncryptedDbHelper, and shared by every
     * method below.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    public static synchronized CustomerPassProductTable getInstance() {
        if (instance == null) {
            instance = new CustomerPassProductTable();
        }
        return instance;
    }

    private CustomerPassProductTable() {
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // IF NOT EXISTS keeps rows across repeated calls. UNIQUE(uid) makes uid the key every
        // write matches on. buyDate is text written by DateUtils.formatDefault. queryPassProducts
        // reads columns 1 to 8 by position, so new columns belong at the end.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS customerPassProduct (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "uid INTEGER," +
                        "userId INTEGER," +
                        "chargeUserId INTEGER," +
                        "customerUid INTEGER," +
                        "passProductUid INTEGER," +
                        "availableTimes INTEGER," +
                        "buyDate TEXT," +
                        "payMethod VARCHAR," +
                        "UNIQUE(uid)" +
                        ");");

        return true;
    }


    /**
     * 插入
     */
    public synchronized void insert(SyncCustomerPassProduct customerPassProduct) {
        // Returns without writing if the uid already exists, so calling this twice with the same
        // pass leaves a single row.
        List<SyncCustomerPassProduct> customerPassProducts = queryPassProducts("uid=?", new String[]{customerPassProduct.getUid() + ""});
        if (customerPassProducts.size() > 0) {
            return;
        }
        // userId is never put, so it stays NULL. A null buyDate is stored as NULL rather than as
        // formatted text.
        ContentValues values = new ContentValues();
        values.put("uid", customerPassProduct.getUid());
        values.put("chargeUserId", customerPassProduct.getChargeUserId());
        values.put("customerUid", customerPassProduct.getCustomerUid());
        values.put("passProductUid", customerPassProduct.getPassProductUid());
        values.put("availableTimes", customerPassProduct.getAvailableTimes());
        values.put("payMethod", customerPassProduct.getPayMethod());
        Date buyDate = customerPassProduct.getBuyDate();
        values.put("buyDate", buyDate != null ? DateUtils.formatDefault(buyDate) : null);
        database.insert("customerPassProduct", null, values);
    }

    /**
     * 更新
     */
    public synchronized void update(SyncCustomerPassProduct customerPassProduct) {
        // Does nothing when no row has this uid, so update never adds rows.
        List<SyncCustomerPassProduct> customerPassProducts = queryPassProducts("uid=?", new String[]{customerPassProduct.getUid() + ""});
        if (customerPassProducts.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", customerPassProduct.getUid());
        values.put("chargeUserId", customerPassProduct.getChargeUserId());
        values.put("customerUid", customerPassProduct.getCustomerUid());
        values.put("passProductUid", customerPassProduct.getPassProductUid());
        values.put("availableTimes", customerPassProduct.getAvailableTimes());
        values.put("payMethod", customerPassProduct.getPayMethod());
        Date buyDate = customerPassProduct.getBuyDate();
        values.put("buyDate", buyDate != null ? DateUtils.formatDefault(buyDate) : null);
        // Matches on uid and overwrites every listed column, including a buyDate set back to NULL
        // when the object has none.
        database.update("customerPassProduct", values, "uid=?", new String[]{customerPassProduct.getUid() + ""});
    }

    /**
     * 查询顾客次卡
     *
     * @param selection     where后的查询条件，例如name =? AND password= ?
     * @param selectionArgs where后的查询条件中需要替换的字符，按先后顺序填充
     * @return 顾客次卡列表
     */
    public List<SyncCustomerPassProduct> queryPassProducts(String selection, String[] selectionArgs) {
        List<SyncCustomerPassProduct> customerPassProducts = new ArrayList<SyncCustomerPassProduct>();
        // With a null column list the order is 0 id, 1 uid, 2 userId, 3 chargeUserId, 4
        // customerUid, 5 passProductUid, 6 availableTimes, 7 buyDate, 8 payMethod. The indices
        // below rely on it, and userId is never read.
        Cursor cursor = database.query("customerPassProduct", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long uid = cursor.getLong(1);
                    int chargeUserId = cursor.getInt(3);
                    long customerUid = cursor.getLong(4);
                    long passProductUid = cursor.getLong(5);
                    int availableTimes = cursor.getInt(6);
                    String buyDate = cursor.getString(7);
                    String payMethod = cursor.getString(8);
                    SyncCustomerPassProduct customerPassProduct = new SyncCustomerPassProduct();
                    customerPassProduct.setUid(uid);
                    customerPassProduct.setChargeUserId(chargeUserId);
                    customerPassProduct.setCustomerUid(customerUid);
                    customerPassProduct.setPassProductUid(passProductUid);
                    customerPassProduct.setAvailableTimes(availableTimes);
                    customerPassProduct.setPayMethod(payMethod);
                    // A NULL buyDate leaves the date unset. Text that DateUtils.parseDateTime
                    // cannot read is logged and also leaves it unset, and the row is still added.
                    if (buyDate != null) {
                        try {
                            customerPassProduct.setBuyDate(DateUtils.parseDateTime(buyDate));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    customerPassProducts.add(customerPassProduct);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return customerPassProducts;
    }

    /**
     * 保存此次卡到数据库
     *
     * @param customerPassProduct 次卡
     */
    public void save(SyncCustomerPassProduct customerPassProduct) {
        List<SyncCustomerPassProduct> customerPassProducts = queryPassProducts("uid=?", new String[]{customerPassProduct.getUid() + ""});
        if (customerPassProducts.size() == 0) {
            insert(customerPassProduct);
        } else {
            update(customerPassProduct);
        }
    }

    /**
     * Matches on getCustomerPassProductUid and writes only uid and availableTimes, so every other
     * column keeps its stored value. For example, a pass with 5 uses left that is set to 4 changes
     * just that count. An unknown uid writes nothing.
     */
    public synchronized void updateAvailableTimes(CustomerPassProduct customerPassProduct){
        List<SyncCustomerPassProduct> customerPassProducts = queryPassProducts("uid=?", new String[]{customerPassProduct.getCustomerPassProductUid() + ""});
        if (customerPassProducts.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", customerPassProduct.getCustomerPassProductUid());
        values.put("availableTimes", customerPassProduct.getAvailableTimes());
        database.update("customerPassProduct", values, "uid=?", new String[]{customerPassProduct.getCustomerPassProductUid() + ""});
    }
}
