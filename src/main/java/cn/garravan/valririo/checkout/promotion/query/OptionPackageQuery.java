/*
 * Reads every option package as a ComboGroup whose uid is the package uid and whose group price
 * holds the package's option quantity.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion2.ComboGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 选配包查询
 */
public class OptionPackageQuery extends BaseQuery{
    /**
     * 查询选配包
     * @return 选配包
     */
    public List<ComboGroup> queryOptionPackages() {
        String sql = "SELECT uid,optionQuantity FROM promotionoptionpackage pop ";
        List<ComboGroup> result = new ArrayList<ComboGroup>();
        Cursor cursor =
                getDatabase().rawQuery(sql, null);
        if (cursor!=null) {
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    // uid is read by position as the first selected column.
                    long uid = cursor.getLong(0);

                    ComboGroup group = new ComboGroup();
                    group.setUid(uid);
                    // A NULL optionQuantity leaves the group price unset.
                    if (!isNullColumn(cursor, "optionQuantity")) {
                        group.setGroupPrice(
                                new BigDecimal(getStringColumn(cursor, "optionQuantity")));
                    }
                    result.add(group);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }
}
