/*
 * Keeps appointments in the appointment table, keyed by a unique uid. save copies every field of
 * an Appointment into ContentValues and then calls queryByUid to choose between updating the
 * existing row and inserting a new one, so the same appointment can be saved many times without
 * duplicates. queryByUid reads rows back by column position and rebuilds the two money amounts
 * from their stored text. The column list in createTable, the puts in save and the reads in
 * queryByUid must stay in the same set and order: adding a field means editing all three.
 * createTable must run first and refreshes the shared handle.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.Appointment;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 预约数据库访问对象
 */

public class AppointmentDao {
    /**
     * Captured at construction and swapped for the helper's current database by createTable; save
     * and queryByUid both use it.
     */
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    private static AppointmentDao dao;

    private AppointmentDao() {
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls still
     * yield one object.
     */
    public synchronized static AppointmentDao getInstance() {
        if (dao == null) {
            dao = new AppointmentDao();
        }
        return dao;
    }

    /**
     * prepayAount and appointAmount are declared decimal(10,5), but save writes them as strings
     * and queryByUid parses them back from text. IF NOT EXISTS leaves an already existing table
     * unchanged.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS appointment ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "uid INTEGER,"
                        + "status INTEGER,"
                        + "beReservedorUid INTEGER,"
                        + "beginDateTime TEXT,"
                        + "endDateTime TEXT,"
                        + "customerUid INTEGER,"
                        + "customerName TEXT,"
                        + "customerTel TEXT,"
                        + "remarks TEXT,"
                        + "createdDatetime TEXT,"
                        + "updateDateTime TEXT,"
                        + "prepayAount decimal(10,5),"
                        + "appointAmount decimal(10,5),"
                        + "payMethodCode INTEGER,"
                        + "payMethod TEXT,"
                        + "pickupType INTEGER,"
                        + "appointmentType INTEGER,"
                        + "areaNumber INTEGER,"
                        + "markNumber INTEGER,"
                        + "serviceObjectName TEXT,"
                        + "serviceObjectSex INTEGER,"
                        + "serviceObjectTypeName TEXT,"
                        + "serviceObjectEntityKey INTEGER,"
                        + "UNIQUE(uid)"
                        + ");");

        return true;
    }

    /**
     * A null argument is ignored without any write. The lookup and the write run under this
     * object's lock, so two save calls here cannot both decide to insert the same uid; UNIQUE(uid)
     * also rejects a second row at the database level.
     */
    public synchronized void save(Appointment appointment) {

        if (appointment != null) {

            ContentValues values = new ContentValues();
            values.put("uid", appointment.getUid());
            values.put("status", appointment.getStatus());
            values.put("beReservedorUid", appointment.getBeReservedorUid());
            values.put("beginDateTime", appointment.getBeginDateTime());
            values.put("endDateTime", appointment.getEndDateTime());
            values.put("customerUid", appointment.getCustomerUid());
            values.put("customerName", appointment.getCustomerName());
            values.put("customerTel", appointment.getCustomerTel());
            values.put("remarks", appointment.getRemarks());
            values.put("createdDatetime", appointment.getCreatedDatetime());
            values.put("updateDateTime", appointment.getUpdateDateTime());
            // Amounts are turned into decimal text by NumberUtil.toDecimalString so that
            // queryByUid can hand the stored value straight to new BigDecimal.
            values.put("prepayAount", NumberUtil.toDecimalString(appointment.getPrepayAount()));
            values.put("appointAmount", NumberUtil.toDecimalString(appointment.getAppointAmount()));
            values.put("payMethodCode", appointment.getPayMethodCode());
            values.put("payMethod", appointment.getPayMethod());
            values.put("pickupType", appointment.getPickupType());

            values.put("appointmentType", appointment.getAppointmentType());
            values.put("areaNumber", appointment.getAreaNumber());
            values.put("markNumber", appointment.getMarkNumber());
            values.put("serviceObjectName", appointment.getServiceObjectName());
            values.put("serviceObjectSex", appointment.getServiceObjectSex());
            values.put("serviceObjectTypeName", appointment.getServiceObjectTypeName());
            values.put("serviceObjectEntityKey", appointment.getServiceObjectEntityKey());

            // The values are built before the check because both branches write the same set of
            // columns.
            List<Appointment> queryBack = queryByUid(appointment.getUid());
            if (ListUtil.isNotEmpty(queryBack)) {
                // The update is matched on uid, the same key queryByUid uses, so the row keeps its
                // id and only its data columns change.
                database.update("appointment", values, "uid=?", new String[]{appointment.getUid() + ""});
            } else {
                database.insert("appointment", null, values);
            }
        }
    }

    /**
     * Returns an empty list when no row matches; with UNIQUE(uid) the list holds at most one
     * appointment.
     */
    public List<Appointment> queryByUid(long uid) {
        List<Appointment> appointments = new ArrayList<Appointment>();
        String tableName = "appointment";
        String where = "uid=?";
        String[] whereArgs = {uid + ""};
        String[] columns = null;
        Cursor c = database.query(tableName, columns, where, whereArgs, null,
                null, null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                for (; !c.isAfterLast(); c.moveToNext()) {
                    Appointment appointment = new Appointment();
                    // Index 1 skips id. Each read below must follow createTable order: for
                    // example, index 12 is prepayAount, 13 is appointAmount and 23 is
                    // serviceObjectEntityKey.
                    int index = 1;
                    long appointmentUid = c.getLong(index++);
                    int status = c.getInt(index++);
                    long beReservedorUid = c.getLong(index++);
                    String beginDateTime = c.getString(index++);
                    String endDateTime = c.getString(index++);
                    long customerUid = c.getLong(index++);
                    String customerName = c.getString(index++);
                    String customerTel = c.getString(index++);
                    String remarks = c.getString(index++);
                    String createdDatetime = c.getString(index++);
                    String updateDateTime = c.getString(index++);
                    // The stored text must parse as a decimal; otherwise the BigDecimal
                    // constructor throws NumberFormatException and the whole query fails.
                    BigDecimal prepayAount = new BigDecimal(c.getString(index++));
                    BigDecimal appointAmount = new BigDecimal(c.getString(index++));
                    int payMethodCode = c.getInt(index++);
                    String payMethod = c.getString(index++);
                    int pickupType = c.getInt(index++);

                    int appointmentType = c.getInt(index++);
                    long areaNumber = c.getLong(index++);
                    long markNumber = c.getLong(index++);
                    String serviceObjectName = c.getString(index++);
                    int serviceObjectSex = c.getInt(index++);
                    String serviceObjectTypeName = c.getString(index++);
                    long serviceObjectEntityKey = c.getLong(index++);

                    appointment.setUid(appointmentUid);
                    appointment.setStatus(status);
                    appointment.setBeReservedorUid(beReservedorUid);
                    appointment.setBeginDateTime(beginDateTime);
                    appointment.setEndDateTime(endDateTime);
                    appointment.setCustomerUid(customerUid);
                    appointment.setCustomerName(customerName);
                    appointment.setCustomerTel(customerTel);
                    appointment.setRemarks(remarks);
                    appointment.setCreatedDatetime(createdDatetime);
                    appointment.setUpdateDateTime(updateDateTime);
                    appointment.setPrepayAount(prepayAount);
                    appointment.setAppointAmount(appointAmount);
                    appointment.setPayMethodCode(payMethodCode);
                    appointment.setPayMethod(payMethod);
                    appointment.setPickupType(pickupType);

                    appointment.setAppointmentType(appointmentType);
                    appointment.setAreaNumber(areaNumber);
                    appointment.setMarkNumber(markNumber);
                    appointment.setServiceObjectName(serviceObjectName);
                    appointment.setServiceObjectSex(serviceObjectSex);
                    appointment.setServiceObjectTypeName(serviceObjectTypeName);
                    appointment.setServiceObjectEntityKey(serviceObjectEntityKey);

                    appointments.add(appointment);
                }
            }
            // Closed after the loop whether or not any row matched, so the cursor is released on
            // both paths.
            c.close();
        }

        return appointments;
    }

}
