/*
 * Remembers USB devices, keyed by vendor id and product id, in the printe table. save skips a
 * device already stored under the same pair, delete removes rows by that pair, and query maps rows
 * back to SdkUsbInfo. All three use the handle held by the single lazily created instance, and
 * createTable refreshes that handle.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.SdkUsbInfo;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印机数据库
 *
 */
public class UsbInfoDao {
    private static UsbInfoDao instance;
    private SQLiteDatabase database;

    private UsbInfoDao() {
        this.database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized UsbInfoDao getInstance() {
        if (instance == null) {
            instance = new UsbInfoDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS printe (");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
        sb.append(",vendorId INTEGER");
        sb.append(",productId INTEGER");
        sb.append(",deviceName TEXT");
        sb.append(",protocolType TEXT");
        sb.append(",type TEXT");
        sb.append(",extraType INTEGER");
        // The vendorId and productId pair identifies a device, so each pair can appear only once.
        sb.append(",UNIQUE(vendorId, productId)");
        sb.append(");");

        database.execSQL(sb.toString());

        return true;
    }

    /**
     * The check and the insert both run under the instance lock. If the pair already exists, the
     * stored deviceName, protocolType, type and extraType are kept, so changing them needs delete
     * before save. The ids are bound as strings, and the columns' INTEGER affinity turns them back
     * into numbers before comparing.
     */
    public synchronized void save(SdkUsbInfo usbInfo) {
        List<SdkUsbInfo> usbInfoList = query("vendorId=? AND productId=?",
                new String[]{usbInfo.getVendorId() + "", usbInfo.getProductId() + ""});
        if (usbInfoList.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("vendorId", usbInfo.getVendorId());
        values.put("productId", usbInfo.getProductId());
        values.put("deviceName", usbInfo.getDeviceName());
        values.put("protocolType", usbInfo.getProtocolType());
        values.put("type", usbInfo.getType());
        values.put("extraType", usbInfo.getExtraType());

        database.insert("printe", null, values);

    }

    /**
     * Removes the row with this vendor and product pair, of which there is at most one because of
     * the unique constraint. Deleting a device that is not stored changes nothing.
     */
    public synchronized void delete(SdkUsbInfo usbInfo) {
        database.delete("printe", "vendorId=? AND productId=?",
                new String[]{usbInfo.getVendorId() + "", usbInfo.getProductId() + ""});
    }


    /**
     * searchKeywords uses ? placeholders filled from values, and null selects every device. There
     * is no ORDER BY, and a query with no matches returns an empty list.
     */
    public ArrayList<SdkUsbInfo> query(String searchKeywords, String[] values) {
        ArrayList<SdkUsbInfo> payments = new ArrayList<>();
        Cursor cursor = database.query("printe", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Index 0 (id) is skipped; 1 to 6 follow the CREATE order from vendorId to
                    // extraType.
                    int vendorId = cursor.getInt(1);
                    int productId = cursor.getInt(2);
                    String deviceName = cursor.getString(3);
                    int protocolType = cursor.getInt(4);
                    int type = cursor.getInt(5);
                    int extraType = cursor.getInt(6);

                    SdkUsbInfo usbInfo = new SdkUsbInfo();
                    usbInfo.setVendorId(vendorId);
                    usbInfo.setProductId(productId);
                    usbInfo.setDeviceName(deviceName);
                    usbInfo.setProtocolType(protocolType);
                    usbInfo.setType(type);
                    usbInfo.setExtraType(extraType);

                    payments.add(usbInfo);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        }
        return payments;
    }
}
