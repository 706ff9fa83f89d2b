/*
 * Persists label layout modes in the packageLabelMode table, each identified by its unique index_
 * value, and seeds two default layouts. query loads each mode row and then asks
 * PackageLabelTextDao for the text rows whose modeIndex equals that index. The synchronized
 * insert, update and delete methods are all keyed on index_, and save chooses between insert and
 * update by querying first. Text rows are written separately through PackageLabelTextDao, which
 * links them to a mode only by its index, so the mode table and the text table must agree on index
 * values.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.PackageLabelText;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class PackageLabelModeDao {

    /**
     * Shared handle; set by the constructor and refreshed by createTable.
     */
    private SQLiteDatabase db;

    private PackageLabelModeDao() {
        db = EncryptedDbHelper.getDatabase();
    }

    private static PackageLabelModeDao instance;

    synchronized public static PackageLabelModeDao getInstance() {
        if (instance == null) {
            instance = new PackageLabelModeDao();
        }

        return instance;
    }

    public boolean createTable() {
        db = EncryptedDbHelper.getDatabase();

        // id autoincrements but nothing here reads it back; UNIQUE(index_) is what lets insert,
        // update, delete and query address a mode by its index.
        db.execSQL("CREATE TABLE IF NOT EXISTS packageLabelMode (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "index_ INT NOT NULL," +
                "name VARCHAR(32) NOT NULL," +
                "width INT NOT NULL," +
                "height INT NOT NULL," +
                "gap INT NOT NULL," +
                "margin INT NOT NULL," +
                "reverse TINYINT(4) NOT NULL," +
                "UNIQUE(index_)" +
                ");");

        return true;
    }

    public synchronized void insert(PackageLabelMode packageLabelMode) {
        ContentValues cv = new ContentValues();
        cv.put("index_", packageLabelMode.getIndex());
        cv.put("name", packageLabelMode.getName());
        cv.put("width", packageLabelMode.getWidth());
        cv.put("height", packageLabelMode.getHeight());
        cv.put("gap", packageLabelMode.getGap());
        cv.put("margin", packageLabelMode.getMargin());
        // Booleans are stored as 1 or 0 and read back in query with reverse == 1.
        cv.put("reverse", packageLabelMode.getReverse() ? 1: 0);

        db.insert("packageLabelMode", null, cv);
    }

    /**
     * Removes only the mode row; its text rows in packageLabelText are left untouched by this
     * method.
     */
    public synchronized void delete(PackageLabelMode packageLabelMode) {
        String where = "index_=?";
        String[] args = {
                String.valueOf(packageLabelMode.getIndex())
        };

        db.delete("packageLabelMode", where, args);
    }

    /**
     * Writes every column including index_, matched on that same index, so the index itself cannot
     * be changed through this method; with no matching row nothing is written.
     */
    public synchronized void update(PackageLabelMode packageLabelMode) {
        ContentValues cv = new ContentValues();
        cv.put("index_", packageLabelMode.getIndex());
        cv.put("name", packageLabelMode.getName());
        cv.put("width", packageLabelMode.getWidth());
        cv.put("height", packageLabelMode.getHeight());
        cv.put("gap", packageLabelMode.getGap());
        cv.put("margin", packageLabelMode.getMargin());
        cv.put("reverse", packageLabelMode.getReverse() ? 1: 0);

        String where = "index_=?";
        String[] args = {
                String.valueOf(packageLabelMode.getIndex())
        };

        db.update("packageLabelMode", cv, where, args);
    }

    public ArrayList<PackageLabelMode> query(String searchKeywords, String[] values) {
        ArrayList<PackageLabelMode> result = new ArrayList<PackageLabelMode>();

        LogUtil2.printLong("GGG database = " + db + ", tbname = packageLabelMode, searchKeywords = " + searchKeywords + ", values = " + values);
        // Fetches all columns; the reads below use positions 1 to 7, skipping the id at 0, so they
        // depend on the column order in createTable.
        Cursor cu = db.query("packageLabelMode", null, searchKeywords, values, null, null, null);
        if (cu != null) {
            if (cu.getCount() > 0) {
                cu.moveToFirst();
                while (!cu.isAfterLast()) {
                    int index = cu.getInt(1);
                    String name = cu.getString(2);
                    int width = cu.getInt(3);
                    int height = cu.getInt(4);
                    int gap = cu.getInt(5);
                    int margin = cu.getInt(6);
                    int reverse = cu.getInt(7);

                    PackageLabelMode packageLabelMode = new PackageLabelMode();
                    packageLabelMode.setIndex(index);
                    packageLabelMode.setName(name);
                    packageLabelMode.setWidth(width);
                    packageLabelMode.setHeight(height);
                    packageLabelMode.setGap(gap);
                    packageLabelMode.setMargin(margin);
                    packageLabelMode.setReverse(reverse == 1);

                    // Each mode triggers one extra query against packageLabelText, e.g. a mode
                    // with index 1 loads the texts with modeIndex "1"; a mode with no text rows
                    // gets an empty list.
                    PackageLabelTextDao packageLabelTextDao = PackageLabelTextDao.getInstance();
                    String querySQL = "modeIndex=?";
                    String[] args = {
                            String.valueOf(packageLabelMode.getIndex())
                    };
                    ArrayList<PackageLabelText> packageLabelTexts = packageLabelTextDao.query(querySQL, args);
                    packageLabelMode.setPackageLabelTexts(packageLabelTexts);

                    result.add(packageLabelMode);

                    cu.moveToNext();
                }

            }

            cu.close();
        }

        return result;
    }

    public synchronized void save(PackageLabelMode packageLabelMode) {
        // Uses the index as the identity: a mode whose index has no row is inserted, otherwise the
        // stored row is overwritten. Text rows are not saved by this method.
        ArrayList<PackageLabelMode> packageLabelModes = query("index_=?", new String[]{"" + packageLabelMode.getIndex()});
        if(packageLabelModes.size() == 0) {
            insert(packageLabelMode);

        } else{
            update(packageLabelMode);
        }
    }

    /**
     * Writes two fixed layouts, index 0 and index 1, each followed by its text rows. One
     * PackageLabelMode and one PackageLabelText object are reused throughout, so every field
     * changed for a single row (double size, enable, prefix, height) is set back right after that
     * insert; otherwise it would carry into every later row. Because index_ is unique, a later
     * call cannot add a second mode row with index 0 or 1.
     */
    public void insertDefaultModes() {
        PackageLabelTextDao packageLabelTextDao = PackageLabelTextDao.getInstance();
        PackageLabelMode packageLabelMode;
        PackageLabelText packageLabelText;
        int modeIndex;

        // 第1组
        packageLabelMode = new PackageLabelMode();
        packageLabelMode.setName("系统推荐模板1");
        modeIndex = 0;
        packageLabelMode.setIndex(modeIndex);
        packageLabelMode.setWidth(70);
        packageLabelMode.setHeight(38);
        packageLabelMode.setGap(6);
        packageLabelMode.setMargin(2);
        packageLabelMode.setReverse(true);
        // The mode row is stored here with width 70, height 38, gap 6, margin 2 and reverse on;
        // the gap and reverse changes that follow only alter the object, since the text inserts
        // read nothing from the mode but its index.
        insert(packageLabelMode);

        packageLabelMode.setGap(0);
        packageLabelMode.setReverse(false);

        packageLabelText = new PackageLabelText();
        packageLabelText.setParameter("#{店名}");
        packageLabelText.setX(256);
        packageLabelText.setY(24);
        packageLabelText.setWidth(280);
        // Each text insert stores the parameter placeholder with its x, y and width, tagged with
        // modeIndex 0 taken from the mode object.
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);

        packageLabelText.setParameter("#{品名}");
        packageLabelText.setX(104);
        packageLabelText.setY(78);
        packageLabelText.setWidth(432);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);

        packageLabelText.setParameter("#{总额}");
        packageLabelText.setX(336);
        packageLabelText.setY(164);
        packageLabelText.setWidth(200);
        // In the first layout only this placeholder is stored at double width and height; both
        // flags are cleared after the insert.
        packageLabelText.setDoubleWidth(true);
        packageLabelText.setDoubleHeight(true);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setDoubleWidth(false);
        packageLabelText.setDoubleHeight(false);

        packageLabelText.setParameter("#{自定义1}");
        packageLabelText.setX(72);
        packageLabelText.setY(128);
        packageLabelText.setWidth(84);
        // Stored with enable false, so the row exists in the layout but is switched off; enable is
        // restored to true for the next row.
        packageLabelText.setEnable(false);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setEnable(true);
        packageLabelText.setParameter("#{单位}");
        packageLabelText.setX(208);
        packageLabelText.setY(128);
        packageLabelText.setWidth(84);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);

        packageLabelText.setParameter("#{规格}");
        packageLabelText.setX(72);
        packageLabelText.setY(160);
        packageLabelText.setWidth(84);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setParameter("#{自定义2}");
        packageLabelText.setX(208);
        packageLabelText.setY(160);
        packageLabelText.setWidth(84);
        packageLabelText.setEnable(false);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setEnable(true);

        packageLabelText.setParameter("#{电子秤条码}");
        packageLabelText.setX(72);
        packageLabelText.setY(200);
        packageLabelText.setWidth(240);
        // Height is set to 56 for this row only and reset to 0 afterwards, so the rows of the
        // second layout start from 0.
        packageLabelText.setHeight(56);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setHeight(0);

        // 第2组
        packageLabelMode.setName("系统推荐模板2");
        modeIndex = 1;
        packageLabelMode.setIndex(modeIndex);
        packageLabelMode.setWidth(40);
        packageLabelMode.setHeight(30);
        packageLabelMode.setGap(2);
        packageLabelMode.setMargin(1);
        packageLabelMode.setReverse(false);
        // Second mode row: index 1, 40 by 30, gap 2, margin 1, no reverse. The gap and margin
        // cleared afterwards again change only the object.
        insert(packageLabelMode);

        packageLabelMode.setGap(0);
        packageLabelMode.setMargin(0);

        packageLabelText.setParameter("#{店名}");
        packageLabelText.setX(80);
        packageLabelText.setY(8);
        packageLabelText.setWidth(136);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);

        packageLabelText.setParameter("#{品名}");
        // In this layout each text is stored with a prefix, and the prefix is reset to an empty
        // string after each insert.
        packageLabelText.setPrefix("品名 ");
        packageLabelText.setX(16);
        packageLabelText.setY(38);
        packageLabelText.setWidth(288);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setPrefix("");

        packageLabelText.setParameter("#{总额}");
        packageLabelText.setPrefix("总额 ");
        packageLabelText.setX(16);
        packageLabelText.setY(68);
        packageLabelText.setWidth(288);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setPrefix("");

        packageLabelText.setParameter("#{规格}");
        packageLabelText.setPrefix("规格 ");
        packageLabelText.setX(16);
        packageLabelText.setY(98);
        packageLabelText.setWidth(160);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setPrefix("");

        packageLabelText.setParameter("#{单位}");
        packageLabelText.setPrefix("单位 ");
        packageLabelText.setX(160);
        packageLabelText.setY(98);
        packageLabelText.setWidth(160);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setPrefix("");

        packageLabelText.setParameter("#{自定义1}");
        packageLabelText.setPrefix("产地 ");
        packageLabelText.setX(16);
        packageLabelText.setY(128);
        packageLabelText.setWidth(160);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setPrefix("");

        packageLabelText.setParameter("#{自定义2}");
        packageLabelText.setPrefix("等级 ");
        packageLabelText.setX(160);
        packageLabelText.setY(128);
        packageLabelText.setWidth(160);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setPrefix("");

        // Last row of the second layout: the barcode at 24, 158 with height 56, after which height
        // returns to 0.
        packageLabelText.setParameter("#{电子秤条码}");
        packageLabelText.setX(24);
        packageLabelText.setY(158);
        packageLabelText.setWidth(244);
        packageLabelText.setHeight(56);
        packageLabelTextDao.insert(packageLabelMode, packageLabelText);
        packageLabelText.setHeight(0);
    }

}
