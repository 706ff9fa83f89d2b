/*
 * Manages the category table, a two-level tree in which parentUid 0 marks a top category. Writes
 * are keyed by uid: saveCategory inserts or updates, and deleteCategory toggles the enable flag
 * instead of removing the row. The option queries join categoryOption for hiding and ordering,
 * turn rows into SdkCategory through parseCategories, and wrap each one with toCategoryOption, so
 * the options they return carry default values, not the stored option rows. queryAllOptions
 * flattens the tree into a top, then its children, list.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncCategory;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 分类DAO
 *
 */
public class CategoryDao {
    /**
     * Set by the constructor and replaced each time createTable runs.
     */
    private SQLiteDatabase database;

    private static CategoryDao instance;

    private CategoryDao() {
        super();
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CategoryDao getInstance() {
        if (instance == null) {
            instance = new CategoryDao();
        }

        return instance;
    }

    /**
     * UNIQUE(uid) gives one row per category. parseCategories reads by position 1 to 9, so the
     * joined queries select ctg.* to keep this column order.
     */
    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS category (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "parentUid INTEGER," +
                "categoryImageId INTEGER," +
                "name TEXT," +
                "enable INTEGER," +
                "categoryOrder INTEGER DEFAULT 0," +
                "createdDatetime TEXT," +
                "updatedDatetime TEXT," +
                "UNIQUE(uid));";

        database.execSQL(sql);
        return true;
    }

    /**
     * userId, categoryImageId and categoryOrder are always written as 0 whatever the object holds.
     * Returns the result of insert, the new row id.
     */
    public synchronized long insertCategory(SdkCategory sdkCategory) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", 0);
        contentValues.put("uid", sdkCategory.getUid());
        contentValues.put("parentUid", sdkCategory.getParentUid());
        contentValues.put("categoryImageId", 0);
        contentValues.put("name", sdkCategory.getName());
        contentValues.put("enable", sdkCategory.getEnable());
        contentValues.put("categoryOrder", 0);
        contentValues.put("createdDatetime", sdkCategory.getCreatedDatetime());
        contentValues.put("updatedDatetime", sdkCategory.getUpdatedDatetime());

        return database.insert("category", null, contentValues);
    }

    /**
     * 删除变成无效状态，已是无效状态的则恢复为有效
     *
     * @param syncCategory 同步原始数据分类
     */
    public synchronized void deleteCategory(SyncCategory syncCategory) {
        // A uid with no row makes this a no-op.
        List<SdkCategory> delSdkCategories = queryCategories("uid=?", new String[]{syncCategory.getUid() + ""});
        LogUtil2.printLong("XXXXXX delSdkCategories = " + delSdkCategories);

        if (delSdkCategories.size() == 0) {
            return;
        }
        SdkCategory delData = delSdkCategories.get(0);
        // Any enable value other than -1 becomes -1, and -1 becomes 1; for example 1 gives -1, 0
        // gives -1, and -1 gives 1.
        delData.setEnable(delData.getEnable() != -1 ? -1 : 1);

        updateCategory(delData);
    }

    /**
     * 更新分类信息
     *
     * @param editData 分类信息
     */
    public synchronized void updateCategory(SdkCategory editData) {
        LogUtil2.printLong("XXXXXX editData = " + editData.getEnable());

        // Updates only a row that already exists; a missing uid returns quietly and inserts
        // nothing.
        List<SdkCategory> searchData = queryCategories("uid=?", new String[]{editData.getUid() + ""});
        if (searchData.size() == 0) {
            return;
        }
        LogUtil2.printLong("XXXXXX 2222 editData = " + editData);

        // Every column is overwritten, so userId, categoryImageId and categoryOrder are reset to 0
        // on each update.
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", 0);
        contentValues.put("uid", editData.getUid());
        contentValues.put("parentUid", editData.getParentUid());
        contentValues.put("categoryImageId", 0);
        contentValues.put("name", editData.getName());
        contentValues.put("enable", editData.getEnable());
        contentValues.put("categoryOrder", 0);
        contentValues.put("createdDatetime", editData.getCreatedDatetime());
        contentValues.put("updatedDatetime", editData.getUpdatedDatetime());

        database.update("category", contentValues, "uid=?", new String[]{editData.getUid() + ""});
    }

    /**
     * Closes the cursor it is given, so callers must not reuse it. A null or empty cursor gives an
     * empty list.
     */
    private List<SdkCategory> parseCategories(Cursor cursor) {
        List<SdkCategory> saveData = new LinkedList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    long parentUid = cursor.getLong(3);
                    long categoryImageId = cursor.getLong(4);

                    String name = cursor.getString(5);
                    int enable = cursor.getInt(6);
                    int categoryOrder = cursor.getInt(7);
                    String createdDatetime = cursor.getString(8);
                    String updatedDatetime = cursor.getString(9);

                    // The uid goes both to the constructor and to setUid. categoryImageId is read
                    // but not put on the object.
                    SdkCategory sdkCategory = new SdkCategory(uid);
                    sdkCategory.setUserId(userId);
                    sdkCategory.setUid(uid);
                    sdkCategory.setParentUid(parentUid);
                    sdkCategory.setName(name);
                    sdkCategory.setEnable(enable);
                    sdkCategory.setCategoryOrder(categoryOrder);
                    sdkCategory.setCreatedDatetime(createdDatetime);
                    sdkCategory.setUpdatedDatetime(updatedDatetime);
                    saveData.add(sdkCategory);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return saveData;
    }

    public List<SdkCategory> queryCategories(String searchKeywords, String[] values) {
        Cursor cursor = database.query("category", null, searchKeywords, values, null, null, null);
        return parseCategories(cursor);
    }

    public List<SdkCategoryOption> queryDisplayTopOptions(boolean hideFromClient, boolean showEmptyCategory) {
        // Only enabled top categories pass.
        String where = "ctg.enable=1 AND ctg.parentUid=0";

        // With hideFromClient, a category whose option row hides it is dropped. A category with no
        // option row gets NULL from the LEFT JOIN and stays.
        if (hideFromClient) {
            where += " AND (co.hideFromClient IS NULL OR co.hideFromClient=0) ";
        } else {
            where += " ";
        }

        where += " AND (" + (showEmptyCategory ? 1 : 0) + "=1 OR product.uid IS NOT NULL OR ctg2.uid IS NOT NULL)";

        // The table string carries the alias and joins, so query builds the FROM clause from it.
        // Joining products and children repeats a category once per match.
        String sql = "ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid " +
                "LEFT JOIN product ON (product.categoryUid=ctg.uid AND product.enable=1) " +
                "LEFT JOIN category ctg2 ON (ctg2.parentUid=ctg.uid " +
                "AND ctg2.enable=1)"

                ;
        // "distinct ctg.*" folds those repeats back to one row per category. The order is by
        // co.categoryOrder, and SQLite sorts NULL first in ascending order, so categories with no
        // option row come first.
        List<SdkCategory> sdkCategoryList = parseCategories(database.query("category " + sql,
                new String[]{"distinct ctg.*"}, where, new String[0], null, null, "co.categoryOrder", null));

        int size = sdkCategoryList.size();
        List<SdkCategoryOption> result = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            SdkCategory sdkCategory = sdkCategoryList.get(i);
            LogUtil2.printLong("XXXXXX category 888 = " + sdkCategory.getName());
            if (sdkCategory != null) {
                // Each row is wrapped with the defaults of toCategoryOption, not with the stored
                // categoryOption values.
                result.add(toCategoryOption(sdkCategory));
            }
        }

        return result;
    }

    /**
     * Returns enabled top categories with no hiding or emptiness filter, ordered by
     * co.categoryOrder.
     */
    public List<SdkCategoryOption> queryTopOptions() {
        String where = "ctg.enable=1 AND ctg.parentUid=0";
        String sql = "ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid";
        List<SdkCategory> sdkCategoryList = parseCategories(database.query("category " + sql,
                new String[]{"ctg.*"}, where, new String[0], null, null, "co.categoryOrder"));

        int size = sdkCategoryList.size();
        List<SdkCategoryOption> result = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            SdkCategory sdkCategory = sdkCategoryList.get(i);
            if (sdkCategory != null) {
                result.add(toCategoryOption(sdkCategory));
            }
        }

        return result;
    }

    /**
     * Returns the enabled direct children of uid; grandchildren are not included.
     */
    public List<SdkCategoryOption> queryChildOptions(long uid, boolean hideFromClient) {
        String add = "";

        if (hideFromClient) {
            add = " AND (co.hideFromClient is null OR co.hideFromClient=0) ";
        }

        String where = "ctg.enable=1 AND ctg.parentUid=?" + add;
        String sql = "ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid";
        List<SdkCategory> sdkCategoryList = parseCategories(database.query("category " + sql,
                new String[]{"ctg.*"}, where, new String[]{uid + ""}, null, null, "co.categoryOrder"));

        int size = sdkCategoryList.size();
        List<SdkCategoryOption> result = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            SdkCategory sdkCategory = sdkCategoryList.get(i);
            if (sdkCategory != null) {
                result.add(toCategoryOption(sdkCategory));
            }
        }

        return result;
    }

    public List<SdkCategoryOption> queryChildOptionsForClient(long uid) {
        String add;
        // The hide filter depends on the global sellMode: it applies below 3 or at exactly 6. For
        // example, sellMode 2 or 6 hides, and 4 shows everything.
        if ((GlobalState.checkoutContext.sellMode < 3 || GlobalState.checkoutContext.sellMode == 6)) {
            add = " AND (co.hideFromClient is null OR co.hideFromClient=0) ";
        } else {
            add = "";
        }

        String where = "ctg.enable=1 AND ctg.parentUid=?" + add;
        String sql = "ctg LEFT JOIN categoryOption co ON ctg.uid=co.sdkCategoryUid";
        List<SdkCategory> sdkCategoryList = parseCategories(database.query("category " + sql,
                new String[]{"ctg.*"}, where, new String[]{uid + ""}, null, null, "co.categoryOrder"));

        int size = sdkCategoryList.size();
        List<SdkCategoryOption> result = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            SdkCategory sdkCategory = sdkCategoryList.get(i);
            LogUtil2.printLong("XXXXXX category 999 = " + sdkCategory.getName());
            if (sdkCategory != null) {
                result.add(toCategoryOption(sdkCategory));
            }
        }

        return result;
    }

    /**
     * 将分类数据对象转换为分类选项对象
     *
     * @param sdkCategory 分类数据对象
     * @return 分类选项对象
     */
    public static SdkCategoryOption toCategoryOption(SdkCategory sdkCategory) {
        SdkCategoryOption sdkCategoryOption = new SdkCategoryOption();
        sdkCategoryOption.setSdkCategory(sdkCategory);
        sdkCategoryOption.setDiscount(NumberUtil.DEFAULT_DISCOUNT);
        sdkCategoryOption.seteShopDisplayName(sdkCategory.getName());
        sdkCategoryOption.setHideFromClient(false);
        sdkCategoryOption.setCategoryOrder(-1);
        sdkCategoryOption.setHideFromEShop(false);
        sdkCategoryOption.setCategoryUid(sdkCategory.getUid());
        return sdkCategoryOption;
    }

    /**
     * 查询分类是否存在
     *
     * @param categoryUid 分类Uid
     * @return 是否存在
     */
    public boolean categoryExists(long categoryUid) {
        // Checks only that the uid exists, whatever its enable state, so a toggled-off category
        // still counts.
        List<SdkCategory> sdkCategoryList = queryCategories("uid=?", new String[]{categoryUid + ""});
        return sdkCategoryList.size() != 0;
    }


    /**
     * Puts each top option right before its children. Children come from
     * queryChildOptionsForClient, so the sellMode hide rule applies to them but not to the top
     * level.
     */
    public List<SdkCategoryOption> queryAllOptions() {
        List<SdkCategoryOption> relatedOptionList = new ArrayList<>();
        for (SdkCategoryOption topOption : queryTopOptions()) {
            relatedOptionList.add(topOption);

            List<SdkCategoryOption> cOptionList = queryChildOptionsForClient(topOption.getCategoryUid());
            relatedOptionList.addAll(cOptionList);
        }

        return relatedOptionList;
    }

    /**
     * Chooses insert or update by uid. insertCategory and updateCategory lock the same monitor,
     * and Java monitors are reentrant, so the nested calls do not block.
     */
    public synchronized void saveCategory(SdkCategory sdkCategory) {
        List<SdkCategory> sdkCategoryList = queryCategories("uid=?", new String[]{sdkCategory.getUid() + ""});
        if (sdkCategoryList.size() == 0) {
            insertCategory(sdkCategory);
        } else {
            updateCategory(sdkCategory);
        }
    }

    public SdkCategoryOption queryParentOption(long categoryUid) {
        String where = "ctg.uid=?";
        // The self join makes ctg2 the parent of ctg. A top category, whose parentUid is 0 with no
        // matching row, or an unknown uid yields no row, and the method returns null.
        String sql = "ctg inner join category ctg2 on ctg.parentUid=ctg2.uid";
        List<SdkCategory> sdkCategoryList = parseCategories(database.query("category " + sql,
                new String[]{"ctg2.*"}, where, new String[]{categoryUid + ""}, null, null, null));
        if (sdkCategoryList.size() > 0) {
            SdkCategory sdkCategory = sdkCategoryList.get(0);
            // Builds the same defaults as toCategoryOption.
            SdkCategoryOption sdkCategoryOption = new SdkCategoryOption();
            sdkCategoryOption.setSdkCategory(sdkCategory);
            sdkCategoryOption.setDiscount(NumberUtil.DEFAULT_DISCOUNT);
            sdkCategoryOption.seteShopDisplayName(sdkCategory.getName());
            sdkCategoryOption.setHideFromClient(false);
            sdkCategoryOption.setCategoryOrder(-1);
            sdkCategoryOption.setHideFromEShop(false);
            sdkCategoryOption.setCategoryUid(sdkCategory.getUid());
            return sdkCategoryOption;
        }
        return null;
    }
}
