/*
 * Reads combo group rows and attaches to each one its promotion rule, fetched through
 * PromotionRuleDao by the stored rule uid. A single lazily created instance holds the database
 * handle, which createTable takes again before creating the table. Rows are unique by uid.
 * queryComboGroups builds full SdkPromotionComboGroup objects, while getPromotionRuleUid returns
 * only the rule uid of one combo.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PromotionComboGroupTable {
    private static PromotionComboGroupTable instance;

    public static synchronized PromotionComboGroupTable getInstance() {
        if (instance == null) {
            instance = new PromotionComboGroupTable();
        }

        return instance;
    }

    private SQLiteDatabase database;

    private PromotionComboGroupTable() {
        database = EncryptedDbHelper.getDatabase();
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // comboPrice is declared DECIMAL but is read back as a string and parsed into a BigDecimal
        // in queryComboGroups.
        database.execSQL("CREATE TABLE IF NOT EXISTS promotioncombogroup ("
                + "id INTEGER primary key autoincrement,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "promotionRuleUid INTEGER,"
                + "comboName TEXT,"
                + "comboPrice DECIMAL(10,5),"
                + "showInCategory TINYINT(1),"
                + "defaultImagePath TEXT,"
                + "UNIQUE(uid)"
                + ");");
        return true;
    }

    /**
     * 查询套餐信息
     *
     * @param searchKeywords 查询套餐的条件
     * @return 套餐信息列表
     */
    public ArrayList<SdkPromotionComboGroup> queryComboGroups(String searchKeywords, String[] values) {
        ArrayList<SdkPromotionComboGroup> groups = new ArrayList<>();
        Cursor cursor = null;
        // A null selection returns every combo group row.
        cursor = database.query("promotioncombogroup", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
                while (!cursor.isAfterLast()) {
                    // Columns are read by position in CREATE order: 0 id, 1 uid, 2 userId, 3 rule
                    // uid, 4 to 7 the combo fields.
                    long id = cursor.getLong(0);
                    long uid = cursor.getLong(1);
                    long userId = cursor.getLong(2);
                    long uid_promotionRule = cursor.getLong(3);

                    String comboName = cursor.getString(4);
                    String comboPrice = cursor.getString(5);
                    int showInCategory = cursor.getInt(6);
                    String defaultImagePath = cursor.getString(7);

                    // Runs one extra rule query per row; the rule stays null when no rule has that
                    // uid, and the first match is used if there are several.
                    ArrayList<SdkPromotionRule> rules = promotionRuleDao.query("uid=?", new String[]{uid_promotionRule + ""});
                    SdkPromotionRule rule = null;
                    if (rules.size() > 0) {
                        rule = rules.get(0);
                    }

                    SdkPromotionComboGroup group = new SdkPromotionComboGroup();
                    group.setUid(uid);
                    group.setSdkPromotionRule(rule);
                    group.setComboName(comboName);
                    // The stored price text must parse as a number, because new BigDecimal throws
                    // on null or non-numeric text.
                    group.setComboPrice(new BigDecimal(comboPrice));
                    group.setShowInCategory(showInCategory);
                    group.setDefaultImagePath(defaultImagePath);
                    groups.add(group);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return groups;
    }


    /**
     * Returns the rule uid for the combo with the given uid, or -1 when the lookup does not find
     * exactly one row. Because uid is UNIQUE, that means -1 is returned when there is no row.
     */
    public long getPromotionRuleUid(long comboGroupUid) {
        Cursor cursor = database.query("promotioncombogroup", null, "uid=?", new String[]{"" + comboGroupUid}, null, null, null);
        long promotionRuleUid = -1;
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                promotionRuleUid = cursor.getLong(3);
            }
            cursor.close();
        }
        return promotionRuleUid;
    }
}
