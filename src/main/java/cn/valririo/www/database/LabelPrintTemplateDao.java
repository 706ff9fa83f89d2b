/*
 * Keeps label printing templates in the labelPrintTemplate table, one row per template uid, and
 * reads them back as SdkLabelPrintingTemplate objects. A lazily created singleton holds the
 * database handle, and createTable fetches that handle again before creating the table.
 * updateDefault first looks the uid up through queryTemplates and only then changes that row's
 * isDefault flag.
 */
package cn.valririo.www.database;

import android.content.ContentValues;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LabelPrintTemplateDao {
    private static LabelPrintTemplateDao instance;
    private SQLiteDatabase database;

    private LabelPrintTemplateDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    public static LabelPrintTemplateDao getInstance() {
        if (null == instance) {
            instance = new LabelPrintTemplateDao();
        }

        return instance;
    }

    /**
     * queryTemplates reads columns by index in this order. UNIQUE(uid) allows one row per template
     * uid.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS labelPrintTemplate" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userId INTEGER," +
                "uid INTEGER," +
                "labelType INTEGER," +
                "specType INTEGER," +
                "title TEXT," +
                "template TEXT," +
                "isDefault INTEGER DEFAULT 0," +
                "UNIQUE(uid)" +
                ");";

        database.execSQL(sql);
        return true;
    }


    /**
     * Returns without writing when no row has the template's uid. Only this row's isDefault column
     * is changed; the flags of other templates are not touched.
     */
    public synchronized void updateDefault(SdkLabelPrintingTemplate template) {
        String sql = "uid=?";
        String[] kws = new String[]{"" + template.getUid()};
        List<SdkLabelPrintingTemplate> list = queryTemplates(sql, kws);
        if(list.size() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("isDefault", template.getIsDefault() );

        sql = "uid=?";
        kws = new String[]{""+template.getUid()};
        database.update("labelPrintTemplate", values, sql, kws);
    }

    /**
     * otherSql is a WHERE clause with ? placeholders filled from kws, and null returns every row.
     * Rows come back in ascending id order, which for an AUTOINCREMENT key is insertion order.
     */
    public ArrayList<SdkLabelPrintingTemplate> queryTemplates(String otherSql, String[] kws) {
        ArrayList<SdkLabelPrintingTemplate> templates = new ArrayList<>();

        Cursor cursor = database.query("labelPrintTemplate", null, otherSql, kws, null, null, "id ASC");
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    int labelType = cursor.getInt(3);
                    int specType = cursor.getInt(4);
                    String title = cursor.getString(5);
                    String template = cursor.getString(6);
                    int isDefault = cursor.getInt(7);

                    SdkLabelPrintingTemplate labelPrintingTemplate = new SdkLabelPrintingTemplate();
                    labelPrintingTemplate.setId(id);
                    labelPrintingTemplate.setUserId(userId);
                    labelPrintingTemplate.setUid(uid);
                    labelPrintingTemplate.setLabelType(labelType);
                    labelPrintingTemplate.setSpecType(specType);
                    labelPrintingTemplate.setTitle(title);
                    labelPrintingTemplate.setTemplate(template);
                    labelPrintingTemplate.setIsDefault(isDefault);

                    templates.add(labelPrintingTemplate);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return templates;
    }
}
