/*
 * Creates the queuenumberrecord table. Each row is one queue-number record with its number,
 * prefix, call status, party size, table assignment, contact, channel and call history. A single,
 * lazily created instance keeps the handle from EncryptedDbHelper, and the class offers table
 * creation only.
 */
package cn.valririo.www.database;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 排号记录表数据库类
 */
public class QueueNumberRecordDao {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static QueueNumberRecordDao inst;
    private SQLiteDatabase database;

    private QueueNumberRecordDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public synchronized static QueueNumberRecordDao getInstance() {
        if (inst == null) {
            inst = new QueueNumberRecordDao();
        }
        return inst;
    }

    /**
     * 创建表
     *
     * @return 创建是否成功
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(uid) makes uid the record's identity, so a second row with the same uid is
        // rejected. Both time columns are TEXT, so their format is whatever the writer stores.
        String sql = "CREATE TABLE IF NOT EXISTS queuenumberrecord "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT," // 用户ID,
                + "uid INT," // 记录ID,
                + "queueNumber INT," // 排号数字,
                + "queueNumberPrefix TEXT," // 排号前缀,
                + "dateTime TEXT," // 排号时间
                + "numberStatus INT," // 叫号状态
                + "currentPeopleNumber INT," // 当前人数
                + "tableNumber INT," // 台号
                + "tablePrefix TEXT," // 台区域前缀
                + "tableId INT," // 台ID
                + "tel TEXT," // 电话
                + "waitingCount INT," // 等待人数
                + "projectName TEXT," // 排号项目名称
                + "type INT," // 叫号记录类型
                + "customerUid INT," // 联系人ID
                + "customerName TEXT," // 联系人姓名
                + "channel INT," // 叫号渠道
                + "lastCallNumberTime TEXT," // 最后叫号时间
                + "callTimes INT," // 叫号次数
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        return true;
    }
}
