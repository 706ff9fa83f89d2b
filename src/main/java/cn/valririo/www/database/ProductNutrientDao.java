/*
 * Reads a product's nutrients by joining the productNutrient table with the nutrient table and
 * scales each stored quantity by a weight the caller passes in. Each result combines the link row
 * with the nutrient's name, unit and standard quantity. createTable builds only productNutrient,
 * so the nutrient table must exist for the join to run.
 */
package cn.valririo.www.database;

import cn.valririo.www.mo.SdkProductNutrient;
import cn.valririo.www.util.NumberUtil;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductNutrientDao {
    private static ProductNutrientDao mInstance;

    private SQLiteDatabase database;

    private ProductNutrientDao() {
        database = EncryptedDbHelper.getDatabase();
    }

    /**
     * Lazily creates the shared instance; this getter carries no synchronized modifier.
     */
    public static ProductNutrientDao getInstance() {
        if (mInstance == null) {
            mInstance = new ProductNutrientDao();
        }

        return mInstance;
    }

    public boolean createTable() {
        database = EncryptedDbHelper.getDatabase();

        // quantity is declared decimal(10,5), which SQLite stores with NUMERIC affinity; the
        // reader fetches it as a string and parses it.
        String sql = "CREATE TABLE IF NOT EXISTS productNutrient (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "productUid INTEGER,"
                + "nutrientUid INTEGER,"
                + "quantity decimal(10,5),"
                + "UNIQUE(uid));";
        database.execSQL(sql);
        return true;
    }

    public List<SdkProductNutrient> getNutrientsByProductUid(long productUid, BigDecimal weight) {
        List<SdkProductNutrient> sdkProductNutrients = new ArrayList<>();
        // The inner join drops productNutrient rows whose nutrientUid has no nutrient row. The
        // selection starts with productNutrient.*, so indexes 0 to 5 follow createTable's order
        // and 6 to 8 are name, unitName and standardQuantity.
        Cursor cursor = database.query("productNutrient inner join nutrient on productNutrient.nutrientUid=nutrient.uid",
                new String[]{"productNutrient.*, nutrient.name, nutrient.unitName, nutrient.standardQuantity"},
                "productNutrient.productUid=?", new String[]{productUid + ""}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                long uid = cursor.getLong(1);
                int userId = cursor.getInt(2);
                long productUid2 = cursor.getLong(3);
                long nutrientUid = cursor.getLong(4);
                String quantity = cursor.getString(5);
                BigDecimal quantityDecimal = NumberUtil.parseBigDecimal(quantity);
                // Example: a parsed quantity of 2.5 and a weight of 0.2 give 0.50, because
                // BigDecimal multiply adds the two scales of 1. A null weight makes multiply throw
                // NullPointerException.
                quantityDecimal = quantityDecimal.multiply(weight);
                String nutrientName = cursor.getString(6);
                String nutrientUnitName = cursor.getString(7);
                String standardQuantity = cursor.getString(8);
                // standardQuantity is parsed but, unlike quantity, not scaled by weight.
                BigDecimal standardQuantityDecimal = NumberUtil.parseBigDecimal(standardQuantity);
                SdkProductNutrient sdkProductNutrient = new SdkProductNutrient();
                sdkProductNutrient.setId(id);
                sdkProductNutrient.setUid(uid);
                sdkProductNutrient.setUserId(userId);
                sdkProductNutrient.setProductUid(productUid2);
                sdkProductNutrient.setNutrientUid(nutrientUid);
                sdkProductNutrient.setQuantity(quantityDecimal);
                sdkProductNutrient.setNutrientName(nutrientName);
                sdkProductNutrient.setNutrientUnitName(nutrientUnitName);
                sdkProductNutrient.setStandardQuantity(standardQuantityDecimal);
                sdkProductNutrients.add(sdkProductNutrient);
                cursor.moveToNext();
            }
        }
        // Closing sits outside the row guard, so a cursor with no rows is still closed.
        if (cursor != null) {
            cursor.close();
        }
        return sdkProductNutrients;
    }
}
