/*
 * Stores per-category settings in the categoryOption table, keyed by sdkCategoryUid: the discount
 * as text, an e-shop display name, hide flags and a sort order. insertOption writes only when no
 * row exists, updateOption only when one does, and saveOption chooses between them. queryOptions
 * resolves each row's category through CategoryDao, one extra query per row.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class CategoryOptionDao {

    private SQLiteDatabase database;

    private static CategoryOptionDao instance;

    private CategoryOptionDao() {
        super();
        database = EncryptedDbHelper.getDatabase();
    }

    public static synchronized CategoryOptionDao getInstance() {
        if (instance == null) {
            instance = new CategoryOptionDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();
        // UNIQUE(sdkCategoryUid) gives one option row per category. hideFromClient defaults to 0,
        // which the CategoryDao filters treat like NULL, as visible.
        String sql = "CREATE TABLE IF NOT EXISTS categoryOption (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sdkCategoryUid INTEGER," +
                "discount TEXT," +
                "eShopDisplayName TEXT," +
                "hideFromEShop INTEGER," +
                "categoryOrder INTEGER DEFAULT 0," +
                "hideFromClient INTEGER DEFAULT 0," +
                "UNIQUE(sdkCategoryUid));";

        database.execSQL(sql);
        return true;
    }


    /**
     * Needs a non-null getSdkCategory, since the key comes from it. An existing row makes this
     * return with nothing changed.
     */
    public synchronized void insertOption(SdkCategoryOption sdkCategoryOption) {
        List<SdkCategoryOption> searchData = queryOptions("sdkCategoryUid=?", new String[]{sdkCategoryOption.getSdkCategory().getUid() + ""});
        if (searchData.size() > 0) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("sdkCategoryUid", sdkCategoryOption.getSdkCategory().getUid());
        // The discount is formatted to text, and NumberUtil.formatOrDefault falls back to "100".
        contentValues.put("discount", NumberUtil.formatOrDefault(sdkCategoryOption.getDiscount(), "100"));
        contentValues.put("eShopDisplayName", sdkCategoryOption.geteShopDisplayName());
        contentValues.put("hideFromEShop", sdkCategoryOption.getHideFromEShop());
        contentValues.put("categoryOrder", sdkCategoryOption.getCategoryOrder());
        contentValues.put("hideFromClient", sdkCategoryOption.getHideFromClient());

        database.insert("categoryOption", null, contentValues);
    }

    /**
     * 更新分类选项信息
     * 靠 sdkCategoryUid 来更新，只更新数据库中存在的选项
     *
     * @param editData 分类选项信息
     */
    public synchronized void updateOption(SdkCategoryOption editData) {
        // When no row exists, this returns quietly and inserts nothing.
        List<SdkCategoryOption> searchData = queryOptions("sdkCategoryUid=?", new String[]{editData.getSdkCategory().getUid() + ""});
        if (searchData.size() == 0) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("sdkCategoryUid", editData.getSdkCategory().getUid());
        contentValues.put("discount", NumberUtil.formatOrDefault(editData.getDiscount(), "100"));
        contentValues.put("eShopDisplayName", editData.geteShopDisplayName());
        contentValues.put("hideFromEShop", editData.getHideFromEShop());
        contentValues.put("categoryOrder", editData.getCategoryOrder());
        contentValues.put("hideFromClient", editData.getHideFromClient());

        database.update("categoryOption", contentValues, "sdkCategoryUid=?", new String[]{editData.getSdkCategory().getUid() + ""});
    }

    public List<SdkCategoryOption> queryOptions(String searchKeywords, String[] values) {
        List<SdkCategoryOption> saveData = new LinkedList<>();

        // Columns are read by position 1 to 6, in the order createTable declares.
        Cursor cursor = database.query("categoryOption", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                CategoryDao categoryDao = CategoryDao.getInstance();
                while (!cursor.isAfterLast()) {
                    long sdkCategoryUid = cursor.getLong(1);
                    String discount = cursor.getString(2);
                    String eShopDisplayName = cursor.getString(3);
                    int hideFromEShopI = cursor.getInt(4);
                    int categoryOrder = cursor.getInt(5);
                    int hideFromClientI = cursor.getInt(6);

                    // A null or empty discount becomes "100"; any other text goes to new
                    // BigDecimal, which throws if it is not a number.
                    if (discount == null || discount.equals("")) {
                        discount = "100";
                    }

                    // A category missing from the category table leaves sdkCategory null and sets
                    // categoryUid to 0.
                    List<SdkCategory> sdkCategories = categoryDao.queryCategories("uid=?", new String[]{sdkCategoryUid + ""});

                    SdkCategoryOption sdkCategoryOption = new SdkCategoryOption();
                    SdkCategory sdkCategory = null;
                    if (sdkCategories.size() > 0) {
                        sdkCategory = sdkCategories.get(0);
                    }

                    sdkCategoryOption.setSdkCategory(sdkCategory);
                    sdkCategoryOption.setDiscount(new BigDecimal(discount));
                    sdkCategoryOption.seteShopDisplayName(eShopDisplayName);
                    // Only a stored 1 reads as true; any other value, 0 included, reads as false.
                    sdkCategoryOption.setHideFromEShop(hideFromEShopI == 1);
                    sdkCategoryOption.setCategoryOrder(categoryOrder);
                    sdkCategoryOption.setHideFromClient(hideFromClientI == 1);
                    if (sdkCategory != null) {
                        sdkCategoryOption.setCategoryUid(sdkCategory.getUid());
                    } else {
                        sdkCategoryOption.setCategoryUid(0L);
                    }
                    saveData.add(sdkCategoryOption);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return saveData;
    }

    /**
     * The lookup is repeated inside insertOption and updateOption. Both are synchronized on the
     * same instance and entered reentrantly, so the check and the write do not interleave with
     * other writes through this object.
     */
    public synchronized void saveOption(SdkCategoryOption sdkCategoryOption) {
        List<SdkCategoryOption> sdkCategoryOptions = queryOptions("sdkCategoryUid=?", new String[]{sdkCategoryOption.getSdkCategory().getUid() + ""});
        if (sdkCategoryOptions.size() == 0) {
            insertOption(sdkCategoryOption);
        } else {
            updateOption(sdkCategoryOption);
        }
    }
}
