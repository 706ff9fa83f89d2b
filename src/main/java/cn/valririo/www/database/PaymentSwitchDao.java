/*
 * Holds on/off switches for customer payment methods in the paymentswitch table and maps each row
 * to an SdkCustomerPayMethod. query attaches a display string resource to the three codes it
 * recognises. One lazily created instance keeps the database handle, and createTable refreshes it
 * before creating the table.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.resource.R;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 用来存储支付方式开关配置
 *
 */
public class PaymentSwitchDao {
    private static PaymentSwitchDao instance;
    private SQLiteDatabase database;

    private PaymentSwitchDao() {
        this.database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized PaymentSwitchDao getInstance() {
        if (instance == null) {
            instance = new PaymentSwitchDao();
        }
        return instance;
    }

    /**
     * UNIQUE(payMethodCode) allows a single switch row per code. enable defaults to 1, so a row
     * inserted without it counts as switched on.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS paymentswitch (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
        sb.append(",payMethod TEXT");
        sb.append(",payMethodCode INTEGER DEFAULT 0");
        sb.append(",enable INTEGER DEFAULT 1");
        sb.append(",UNIQUE(payMethodCode)");
        sb.append(");");

        database.execSQL(sb.toString());

        return true;
    }

    public ArrayList<SdkCustomerPayMethod> query(String searchKeywords, String[] values) {
        ArrayList<SdkCustomerPayMethod> customerPayMethods = new ArrayList<>();
        // Rows are grouped by payMethodCode and sorted by id descending; because the code is
        // unique, each group is a single row. The list is reversed at the end, so for ids 1, 2, 3
        // the cursor yields 3, 2, 1 and the caller receives 1, 2, 3.
        Cursor cursor = database.query("paymentswitch", null, searchKeywords, values, "payMethodCode", null, "id DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    String payMethod = cursor.getString(1);
                    int payMethodCode = cursor.getInt(2);
                    int enable = cursor.getInt(3);

                    SdkCustomerPayMethod customerPayMethod = new SdkCustomerPayMethod();
                    customerPayMethod.setName(payMethod);
                    customerPayMethod.setCode(payMethodCode);
                    customerPayMethod.setEnable(enable);
                    // Only these three codes get a display name id; any other code is returned
                    // without one being set here.
                    if (payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY) {
                        customerPayMethod.setDisplayNameId(R.string.alipay);
                    } else if (payMethodCode == SdkCustomerPayMethod.CODE_WXPAY) {
                        customerPayMethod.setDisplayNameId(R.string.wxpay);
                    } else if (payMethodCode == SdkCustomerPayMethod.CODE_JDPAY) {
                        customerPayMethod.setDisplayNameId(R.string.jdpay);
                    }

                    customerPayMethods.add(customerPayMethod);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        Collections.reverse(customerPayMethods);
        return customerPayMethods;
    }
}
