/*
 * Records unpacking requests in the caseProductItemForOffline table: which product was unpacked,
 * under which rule, into which child product, the child quantity and when. insertIfAbsent and
 * deleteByCaseItemProductUid both look rows up through queryRequests by caseItemProductUid, while
 * the UNIQUE constraint is on unPackUid, so the two keys are checked in different places. Column
 * names live in private constants so that createTable, the insert and the reader share one
 * spelling. createTable must run first and refreshes the shared handle.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CaseProductItemForOfflineDao {
    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static CaseProductItemForOfflineDao dao;
    private SQLiteDatabase database = EncryptedDbHelper.getDatabase();

    private CaseProductItemForOfflineDao() {
    }

    /**
     * Builds the instance on the first call and returns the same one afterwards.
     */
    public static CaseProductItemForOfflineDao getInstance() {
        if (dao == null) {
            dao = new CaseProductItemForOfflineDao();
        }

        return dao;
    }

    /**
     * 商品基本ID
     */
    private static final String COLUMN_LONG_UNPACK_UID = "unPackUid";

    /**
     * 商品拆的规则
     */
    private static final String COLUMN_LONG_CASEPRODUCTITEMRULEUID = "caseProductItemRuleUId";

    /**
     * 拆分后的子商品ID
     */
    private static final String COLUMN_LONG_CASEITEMPRODUCTUID = "caseItemProductUid";

    /**
     * 子商品的数量
     */
    private static final String COLUMN_BIGDESIMAL_ATLEASTNEEDCASEITEMPRODUCTSTOCK = "atLeastNeedCaseItemProductStock";

    /**
     * 拆解产生该子商品的时间
     */
    private static final String COLUMN_STR_CREATETIME = "createTime";

    /**
     * 表名：拆包商品的基本商品表
     */
    private static final String TABLE_CASEPRODUCTITEMFOROFFLINE = "caseProductItemForOffline";

    /**
     * IF NOT EXISTS makes repeat calls harmless; the method returns false after the statement
     * runs.
     */
    public boolean createTable(){
        database = EncryptedDbHelper.getDatabase();
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS " + TABLE_CASEPRODUCTITEMFOROFFLINE + "("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + COLUMN_LONG_UNPACK_UID + " INTEGER,"
                        + COLUMN_LONG_CASEPRODUCTITEMRULEUID + " INTEGER,"
                        + COLUMN_LONG_CASEITEMPRODUCTUID + " INTEGER,"
                        + COLUMN_BIGDESIMAL_ATLEASTNEEDCASEITEMPRODUCTSTOCK + " decimal(10,5),"
                        + COLUMN_STR_CREATETIME + " TEXT,"
                        + "UNIQUE(" + COLUMN_LONG_UNPACK_UID + ")"
                        + ");");
        return false;
    }

    /**
     * Skips the insert when any row already has this child product uid, so this path stores at
     * most one request per child. The quantity is written as text via NumberUtil.toDecimalString,
     * which queryRequests later parses back.
     */
    public synchronized void insertIfAbsent(SdkCaseProductRequest request) {

        String where = COLUMN_LONG_CASEITEMPRODUCTUID + "=?";

        List<SdkCaseProductRequest> queryRequest = queryRequests(where, new String[]{request.getCaseItemProductUid() + ""});
        if (queryRequest.size() > 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_LONG_UNPACK_UID, request.getUnPackUid()); // 商品基本信息的ID
        values.put(COLUMN_LONG_CASEPRODUCTITEMRULEUID, request.getCaseProductItemRuleUId()); // 拆分商品出来的ruleID
        values.put(COLUMN_LONG_CASEITEMPRODUCTUID, request.getCaseItemProductUid()); // 拆分后的子商品ID
        values.put(COLUMN_BIGDESIMAL_ATLEASTNEEDCASEITEMPRODUCTSTOCK, NumberUtil.toDecimalString(request.getAtLeastNeedCaseItemProductStock())); // 子商品拆分的数量
        values.put(COLUMN_STR_CREATETIME, request.getCreateTime()); // 拆分产生的时间

        database.insert(TABLE_CASEPRODUCTITEMFOROFFLINE, null, values);
    }

    /**
     * The existence check only avoids a delete that would match nothing; when rows do match, every
     * row with that child uid is removed.
     */
    public synchronized void deleteByCaseItemProductUid(SdkCaseProductRequest request) {

        String where = COLUMN_LONG_CASEITEMPRODUCTUID + "=?";
        List<SdkCaseProductRequest> queryRequest = queryRequests(where, new String[]{request.getCaseItemProductUid() + ""});
        if (queryRequest.size() == 0) {
            return;
        }

        database.delete(TABLE_CASEPRODUCTITEMFOROFFLINE, where, new String[]{request.getCaseItemProductUid() + ""});
    }

    /**
     * A null where returns every row, in no set order.
     */
    public synchronized List<SdkCaseProductRequest> queryRequests(String where, String[] whereArgs) {
        List<SdkCaseProductRequest> retailList = new ArrayList<>();

        Cursor c = database.query(TABLE_CASEPRODUCTITEMFOROFFLINE, null, where, whereArgs, null,
                null, null);

        if (c != null) {
            int colunm = 0;
            c.moveToFirst();
            for (; !c.isAfterLast(); c.moveToNext()) {
                // Reset to 1 for each row to skip id; the reads then follow createTable order:
                // unPackUid, rule uid, child uid, quantity text, createTime.
                colunm = 1;
                long unPackUid = c.getLong(colunm++);  // 拆解出来的商品基本ID
                long caseProductItemRuleUId = c.getLong(colunm++); // 拆解规则的ID
                long caseItemProductUid = c.getLong(colunm++); // 拆解出来的子商品的ID
                // Quantity comes back as text, so a stored "2.5" becomes BigDecimal 2.5; text that
                // is not a decimal makes the constructor throw NumberFormatException.
                BigDecimal atLeastNeedCaseItemProductStock = new BigDecimal(c.getString(colunm++)); // 拆解子商品的数量
                String createTime = c.getString(colunm++); // 子商品拆分时间

                SdkCaseProductRequest request = new SdkCaseProductRequest();
                request.setUnPackUid(unPackUid);
                request.setCaseProductItemRuleUId(caseProductItemRuleUId);
                request.setCaseItemProductUid(caseItemProductUid);
                request.setAtLeastNeedCaseItemProductStock(atLeastNeedCaseItemProductStock);
                request.setCreateTime(createTime);

                retailList.add(request);
            }
            c.close();
        }
        return retailList;
    }
}
