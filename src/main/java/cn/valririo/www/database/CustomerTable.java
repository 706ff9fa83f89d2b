/*
 * Keeps customers in the customer table of the encrypted database, keyed in practice by the sn
 * that a TicketCustomer carries, and converts rows to and from SdkCustomer objects. insert writes
 * only when no row has that sn, while update and delete act only when one does. Before writing,
 * insert and update choose one effective discount: the category's when a category with a non-zero
 * uid is attached, otherwise the customer's own. The category object is also kept as JSON.
 * queryCustomers reads columns by position and rebuilds each customer with its sn.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class CustomerTable {

    private static CustomerTable instance;
    /**
     * Replaced by createTable with a fresh handle from EncryptedDbHelper, and shared by every
     * method below.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    public static synchronized CustomerTable getInstance() {
        if (instance == null) {
            instance = new CustomerTable();
        }
        return instance;
    }

    private CustomerTable() {
    }

    /**
     * 创建表
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // point, discount and money are TEXT columns written through
        // NumberUtil.bigDecimalToString, and queryCustomers parses them with new BigDecimal.
        // sdkCustomerCategory holds the category as JSON. The table has no UNIQUE constraint, so
        // the sn lookups in insert are what keep one row per sn. queryCustomers reads columns 1 to
        // 22 by position.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS customer (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userId INTEGER," +
                        "number TEXT," +
                        "name TEXT," +
                        "point TEXT," +
                        "discount TEXT," +
                        "money TEXT," +
                        "tel TEXT," +
                        "birthday TEXT," +
                        "qq TEXT," +
                        "email TEXT," +
                        "remarks TEXT," +
                        "createdDate TEXT," +
                        "credit INTEGER," +
                        "enable IINTEGER," +
                        "account TEXT," +
                        "password TEXT," +
                        "active INTEGER DEFAULT 0," +
                        "uid INTEGER," +
                        "customerCategoryUid INTEGER," +
                        "sn TEXT," +
                        "expiryDate TEXT DEFAULT ''," +
                        "sdkCustomerCategory TEXT DEFAULT NULL" +
                        ");");

        return false;
    }

    /**
     * 插入
     */
    public synchronized void insert(TicketCustomer ticketCustomer) {
        LogUtil2.printLong("KKKKKK TableCustomer insertData = " + ticketCustomer.getSn());
        // Returns when a row with this sn already exists, so a repeated insert leaves the stored
        // customer unchanged. update is the way to change it.
        List<TicketCustomer> customers = queryCustomers("sn=?", new String[]{ticketCustomer.getSn()});
        if (customers.size() > 0) {
            return;
        }
        SdkCustomer sdkCustomer = ticketCustomer.getSdkCustomer();
        // The discount starts at 100 and is replaced when a customer is present. With a category
        // of uid 3 and discount 90, the row stores 90. With no category, or one with uid 0, it
        // stores the customer's own discount.
        BigDecimal discount = new BigDecimal(100);
        if (sdkCustomer != null) {
            SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) {
                discount = sdkCustomerCategory.getDiscount();
            } else {
                discount = sdkCustomer.getDiscount();
            }
        }
        ContentValues values = new ContentValues();
        // userId is always written as 0 and is ignored when read back.
        values.put("userId", 0);
        values.put("number", sdkCustomer.getNumber());
        values.put("name", sdkCustomer.getName());
        values.put("point", NumberUtil.bigDecimalToString(sdkCustomer.getPoint()));
        values.put("discount", NumberUtil.bigDecimalToString(discount));
        values.put("money", NumberUtil.bigDecimalToString(sdkCustomer.getMoney()));
        values.put("tel", sdkCustomer.getTel());
        values.put("birthday", sdkCustomer.getBirthday());
        values.put("qq", sdkCustomer.getQq());
        values.put("email", sdkCustomer.getEmail());
        values.put("remarks", sdkCustomer.getRemarks());
        values.put("createdDate", sdkCustomer.getCreatedDate());
        values.put("credit", sdkCustomer.getCredit());
        values.put("enable", sdkCustomer.getEnable());
        values.put("account", sdkCustomer.getAccount());
        values.put("password", sdkCustomer.getPassword());
        values.put("active", sdkCustomer.getActive());
        values.put("uid", sdkCustomer.getUid());
        SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
        // A customer without a category is stored with customerCategoryUid 0 and a NULL
        // sdkCustomerCategory.
        values.put("customerCategoryUid", sdkCustomerCategory != null ? sdkCustomerCategory.getUid() : 0);
        values.put("sn", ticketCustomer.getSn());
        values.put("expiryDate", sdkCustomer.getExpiryDate());
        // The whole category is saved as JSON, so queryCustomers can rebuild it without a separate
        // category lookup.
        values.put("sdkCustomerCategory", sdkCustomerCategory != null ? JsonUtil.getInstance().toJson(sdkCustomerCategory) : null);
        database.insert("customer", null, values);
    }

    /**
     * 删除
     */
    public synchronized void delete(TicketCustomer ticketCustomer) {
        // Deletes every row whose sn matches, and only after checking that at least one exists.
        List<TicketCustomer> customers = queryCustomers("sn=?", new String[]{ticketCustomer.getSn() + ""});
        if (customers.size() == 0) {
            return;
        }
        database.delete("customer", "sn=?", new String[]{ticketCustomer.getSn() + ""});
    }

    /**
     * 更新
     */
    public synchronized void update(TicketCustomer ticketCustomer) {
        LogUtil2.printLong("KKKKKK TableCustomer editData = " + ticketCustomer.getSn());
        // Returns when no row has this sn, so update never adds a customer.
        List<TicketCustomer> customers = queryCustomers("sn=?", new String[]{ticketCustomer.getSn() + ""});
        if (customers.size() == 0) {
            return;
        }
        SdkCustomer sdkCustomer = ticketCustomer.getSdkCustomer();
        // The effective discount is chosen by the same rule as insert. The stored discount is
        // therefore the category's value whenever a category with a non-zero uid is attached.
        BigDecimal discount = new BigDecimal(100);
        if (sdkCustomer != null) {
            SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) {
                discount = sdkCustomerCategory.getDiscount();
            } else {
                discount = sdkCustomer.getDiscount();
            }
        }
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("number", sdkCustomer.getNumber());
        values.put("name", sdkCustomer.getName());
        values.put("point", NumberUtil.bigDecimalToString(sdkCustomer.getPoint()));
        values.put("discount", NumberUtil.bigDecimalToString(discount));
        values.put("money", NumberUtil.bigDecimalToString(sdkCustomer.getMoney()));
        values.put("tel", sdkCustomer.getTel());
        values.put("birthday", sdkCustomer.getBirthday());
        values.put("qq", sdkCustomer.getQq());
        values.put("email", sdkCustomer.getEmail());
        values.put("remarks", sdkCustomer.getRemarks());
        values.put("createdDate", sdkCustomer.getCreatedDate());
        values.put("credit", sdkCustomer.getCredit());
        values.put("enable", sdkCustomer.getEnable());
        values.put("account", sdkCustomer.getAccount());
        values.put("password", sdkCustomer.getPassword());
        values.put("active", sdkCustomer.getActive());
        values.put("uid", sdkCustomer.getUid());
        SdkCustomerCategory sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();
        values.put("customerCategoryUid", sdkCustomerCategory != null ? sdkCustomerCategory.getUid() : 0);
        values.put("sn", ticketCustomer.getSn());
        values.put("expiryDate", sdkCustomer.getExpiryDate());
        values.put("sdkCustomerCategory", sdkCustomerCategory != null ? JsonUtil.getInstance().toJson(sdkCustomerCategory) : null);
        // Matches on sn and overwrites every listed column, including a category JSON set back to
        // NULL when the customer has none.
        database.update("customer", values, "sn=?", new String[]{ticketCustomer.getSn() + ""});
    }

    /**
     * 查询顾客
     *
     * @param selection     where后的查询条件，例如name =? AND password= ?
     * @param selectionArgs where后的查询条件中需要替换的字符，按先后顺序填充
     * @return 顾客列表
     */
    public List<TicketCustomer> queryCustomers(String selection, String[] selectionArgs) {
        LogUtil2.printLong("KKKKKK TableCustomer searchKeywords = " + selection);
        List<TicketCustomer> members = new LinkedList<TicketCustomer>();
        // With a null column list, columns come back in table order, from 1 userId to 22
        // sdkCustomerCategory. The indices below depend on that order.
        Cursor cursor = database.query("customer", null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            LogUtil2.printLong("KKKKK TableCustomer cursor != null");
            LogUtil2.printLong("KKKKK TableCustomer cursor.cnt = " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cursor.getLong(1);// userId
                    String number = cursor.getString(2);
                    String name = cursor.getString(3);
                    // These three columns must hold numeric text. new BigDecimal throws
                    // NumberFormatException for other text and NullPointerException for NULL,
                    // which ends the whole query.
                    BigDecimal point = new BigDecimal(cursor.getString(4));
                    // This is the effective discount chosen at write time, so a customer in a
                    // discounted category reads back with the category's rate, not their own.
                    BigDecimal discount = new BigDecimal(cursor.getString(5));
                    BigDecimal money = new BigDecimal(cursor.getString(6));
                    String tel = cursor.getString(7);
                    String birthday = cursor.getString(8);
                    String qq = cursor.getString(9);
                    String email = cursor.getString(10);
                    String remarks = cursor.getString(11);
                    String createdDate = cursor.getString(12);
                    int credit = cursor.getInt(13);
                    int enable = cursor.getInt(14);
                    String account = cursor.getString(15);
                    String password = cursor.getString(16);
                    int active = cursor.getInt(17);
                    long uid = cursor.getLong(18);
                    long customerCategoryUid = cursor.getLong(19);
                    String sn = cursor.getString(20);
                    String expiryDate = cursor.getString(21);
                    String sdkCustomerCategoryJson = cursor.getString(22);
                    // The customer is built with 0L. Its uid is set separately from column 18.
                    SdkCustomer sdkCustomer = new SdkCustomer(0L);
                    sdkCustomer.setNumber(number);
                    sdkCustomer.setName(name);
                    sdkCustomer.setPoint(point);
                    sdkCustomer.setDiscount(discount);
                    sdkCustomer.setMoney(money);
                    sdkCustomer.setTel(tel);
                    sdkCustomer.setBirthday(birthday);
                    sdkCustomer.setQq(qq);
                    sdkCustomer.setEmail(email);
                    sdkCustomer.setRemarks(remarks);
                    sdkCustomer.setCreatedDate(createdDate);
                    sdkCustomer.setCredit(credit);
                    sdkCustomer.setEnable(enable);
                    sdkCustomer.setAccount(account);
                    sdkCustomer.setPassword(password);
                    // active is narrowed to a byte, so only its low 8 bits are kept.
                    sdkCustomer.setActive((byte) active);
                    sdkCustomer.setUid(uid);
                    sdkCustomer.setCustomerCategoryUid(customerCategoryUid);
                    sdkCustomer.setExpiryDate(expiryDate);
                    // The category object is restored only when JSON was stored. Otherwise only
                    // customerCategoryUid is set, which is 0 for customers saved without a
                    // category.
                    if (!StringUtils.isBlank(sdkCustomerCategoryJson)) {
                        SdkCustomerCategory sdkCustomerCategory = JsonUtil.getInstance().fromJson(sdkCustomerCategoryJson, SdkCustomerCategory.class);
                        sdkCustomer.setSdkCustomerCategory(sdkCustomerCategory);
                    }
                    // The sn is carried on the TicketCustomer, not on the SdkCustomer, so it goes
                    // back into the wrapper here.
                    members.add(new TicketCustomer(sdkCustomer, sn));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        LogUtil2.printLong("DDDDD TableCustomer getMembers.size = " + members.size());
        return members;
    }
}
