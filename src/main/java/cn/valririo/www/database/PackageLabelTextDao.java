/*
 * Stores the text elements placed on a label layout in the packageLabelText table, each tied to a
 * mode through modeIndex, which holds the mode's index rather than its row id. The synchronized
 * insert, update and deleteByMode methods take the owning PackageLabelMode only for its index.
 * query turns matching rows back into PackageLabelText objects without the mode link.
 * PackageLabelModeDao calls query with "modeIndex=?" to attach texts to each mode it loads.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.PackageLabelText;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class PackageLabelTextDao {
    /**
     * Shared handle; set by the constructor and refreshed by createTable.
     */
    private SQLiteDatabase db;

    private PackageLabelTextDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    private static PackageLabelTextDao instance;

    synchronized public static PackageLabelTextDao getInstance() {
        if (instance == null) {
            instance = new PackageLabelTextDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();

        // No uniqueness constraint beyond the id, so repeated inserts for the same mode and
        // parameter create separate rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS packageLabelText (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "modeIndex INT NOT NULL," +
                "parameter VARCHAR(32) NOT NULL," +
                "prefix VARCHAR(8) DEFAULT NULL," +
                "suffix VARCHAR(8) DEFAULT NULL," +
                "extText VARCHAR(32) DEFAULT NULL," +
                "x INT NOT NULL," +
                "y INT NOT NULL," +
                "isDoubleWidth TINYINT(4) NOT NULL," +
                "isDoubleHeight TINYINT(4) NOT NULL," +
                "width INT NOT NULL," +
                "height INT DEFAULT NULL," +
                "enable TINY(2) DEFAULT 1" +
                ");");

        return true;
    }

    /**
     * The mode index comes from the mode argument, not from the text, so one text object can be
     * inserted under several modes, as insertDefaultModes does.
     */
    public synchronized void insert(PackageLabelMode packageLabelMode, PackageLabelText packageLabelText) {
        ContentValues cv = new ContentValues();
        cv.put("modeIndex", packageLabelMode.getIndex());
        cv.put("parameter", packageLabelText.getParameter());
        cv.put("prefix", packageLabelText.getPrefix());
        cv.put("suffix", packageLabelText.getSuffix());
        cv.put("extText", packageLabelText.getExtText());
        cv.put("x", packageLabelText.getX());
        cv.put("y", packageLabelText.getY());
        // Flags are stored as 1 or 0; query converts them back with == 1.
        cv.put("isDoubleWidth", packageLabelText.isDoubleWidth() ? 1: 0);
        cv.put("isDoubleHeight", packageLabelText.isDoubleHeight() ? 1: 0);
        cv.put("width", packageLabelText.getWidth());
        cv.put("height", packageLabelText.getHeight());
        cv.put("enable", packageLabelText.getEnable() ? 1: 0);

        db.insert("packageLabelText", null, cv);
    }

    /**
     * Removes every text row of the given mode in one statement; the mode row itself is not
     * touched.
     */
    public synchronized void deleteByMode(PackageLabelMode packageLabelMode) {
        String where = "modeIndex=?";
        String[] args = {
                String.valueOf(packageLabelMode.getIndex())
        };

        db.delete("packageLabelText", where, args);
    }

    public synchronized void update(PackageLabelMode packageLabelMode, PackageLabelText packageLabelText) {
        ContentValues cv = new ContentValues();
        cv.put("modeIndex", packageLabelMode.getIndex());
        cv.put("parameter", packageLabelText.getParameter());
        cv.put("prefix", packageLabelText.getPrefix());
        cv.put("suffix", packageLabelText.getSuffix());
        cv.put("extText", packageLabelText.getExtText());
        cv.put("x", packageLabelText.getX());
        cv.put("y", packageLabelText.getY());
        cv.put("isDoubleWidth", packageLabelText.isDoubleWidth() ? 1: 0);
        cv.put("isDoubleHeight", packageLabelText.isDoubleHeight() ? 1: 0);
        cv.put("width", packageLabelText.getWidth());
        cv.put("height", packageLabelText.getHeight());
        cv.put("enable", packageLabelText.getEnable() ? 1: 0);

        // Rows are matched by mode index and parameter together, so if a mode holds two rows with
        // the same parameter, both receive the new values; when none matches nothing is written.
        // Both keys are also written in cv with the same values, so neither can be changed by this
        // call.
        String where = "modeIndex=? AND parameter=?";
        String[] args = {
                String.valueOf(packageLabelMode.getIndex()),
                packageLabelText.getParameter()
        };

        db.update("packageLabelText", cv, where, args);
    }

    public ArrayList<PackageLabelText> query(String searchKeywords, String[] values) {
        ArrayList<PackageLabelText> result = new ArrayList<PackageLabelText>();

        LogUtil2.printLong("GGG database = " + db + ", tbname = packageLabelText, searchKeywords = " + searchKeywords + ", values = " + values);
        // Requests all columns; the reads start at position 2, skipping id and modeIndex, so the
        // returned objects do not record which mode they belong to, and the positions must follow
        // the column order in createTable.
        Cursor cu = db.query("packageLabelText", null, searchKeywords, values, null, null, null);
        if (cu != null) {
            if (cu.getCount() > 0) {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    String parameter = cu.getString(2);
                    String prefix = cu.getString(3);
                    String suffix = cu.getString(4);
                    String extText = cu.getString(5);
                    int x = cu.getInt(6);
                    int y = cu.getInt(7);
                    boolean isDoubleWidth = cu.getInt(8) == 1;
                    boolean isDoubleHeight = cu.getInt(9) == 1;
                    int width = cu.getInt(10);
                    int height = cu.getInt(11);
                    // enable is read as an int, and only the value 1 counts as enabled.
                    int enable = cu.getInt(12);

                    PackageLabelText packageLabelText = new PackageLabelText();
                    packageLabelText.setParameter(parameter);
                    packageLabelText.setPrefix(prefix);
                    packageLabelText.setSuffix(suffix);
                    packageLabelText.setExtText(extText);
                    packageLabelText.setX(x);
                    packageLabelText.setY(y);
                    packageLabelText.setDoubleWidth(isDoubleWidth);
                    packageLabelText.setDoubleHeight(isDoubleHeight);
                    packageLabelText.setWidth(width);
                    packageLabelText.setHeight(height);
                    packageLabelText.setEnable(enable == 1);

                    result.add(packageLabelText);

                    cu.moveToNext();
                }
            }

            cu.close();
        }

        return result;
    }
}
