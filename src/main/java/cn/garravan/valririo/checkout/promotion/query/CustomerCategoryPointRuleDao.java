/*
 * Looks up the point multiplier rule for one customer category and returns it as a
 * PointMultipleRule, or null when there is none.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import java.math.BigDecimal;

import cn.garravan.valririo.checkout.promotion2.PointMultipleRule;

public class CustomerCategoryPointRuleDao extends BaseQuery {

    /**
     * The code sits in a loop but returns on the first row, so when several rows match only the
     * first is used. A null cursor or zero rows gives null.
     */
    public PointMultipleRule getByCategoryUid(long categoryUid){

        String sql = "select * from customercategorypointrule where categoryUid = ?";

        String[] name = new String[]{String.valueOf(categoryUid)};

        Cursor cursor = getDatabase().rawQuery(sql, name);

        if(cursor!=null){

            // The finally block closes the cursor on every exit, including the early returns
            // inside the try.
            try{

                if(cursor.getCount()<=0)
                    return null;

                cursor.moveToFirst();

                while (!cursor.isAfterLast()){

                    PointMultipleRule rule = new PointMultipleRule();

                    // Nullable multipliers are parsed from text into BigDecimal only when present,
                    // so a null column leaves the property unset.
                    if(!isNullColumn(cursor,"birthdayMultiple")){
                        rule.setBirthdayMultiple(new BigDecimal(getStringColumn(cursor,"birthdayMultiple")));
                    }

                    if(!isNullColumn(cursor,"CategoryUid")){
                        rule.setCategoryUid(getLongColumn(cursor,"CategoryUid"));
                    }

                    if (!isNullColumn(cursor, "NomalMultiple")) {
                        rule.setNomalMultiple(new BigDecimal(getStringColumn(cursor,"NomalMultiple")));
                    }

                    return rule;
                }


            }finally {
                cursor.close();
            }
        }

        return null;
    }
}
