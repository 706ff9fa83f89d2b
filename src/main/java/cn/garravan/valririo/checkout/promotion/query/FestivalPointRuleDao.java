/*
 * Loads every festival point rule from customercategoryfestivalpointrule into CategoryInfo
 * objects, one per row, each holding a category uid, a date range and a point multiple. Dates are
 * stored as text and parsed with DateUtils.parseDate. The cursor is closed in a finally block on
 * every exit.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.discount3.DateUtils;
import cn.garravan.valririo.checkout.promotion2.CategoryInfo;

public class FestivalPointRuleDao extends BaseQuery {

    /**
     * Returns an empty list when the cursor is null or the table is empty.
     */
    public List<CategoryInfo> getFestivalPointRules() {

        List<CategoryInfo> rules = new ArrayList<>();

        Cursor cursor = getDatabase().rawQuery("select * from customercategoryfestivalpointrule", null);
        if (cursor != null) {

            try{
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {

                        CategoryInfo festivalPointRule = new CategoryInfo();

                        if (!isNullColumn(cursor, "CategoryUid")) {
                           festivalPointRule.setCategoryUid(getLongColumn(cursor, "CategoryUid"));
                        }

                        if(!isNullColumn(cursor,"BeginDate")){
                            // A ParseException is swallowed, so a row with an unreadable date is
                            // still added with that date left unset.
                            try {
                                festivalPointRule.setBeginDate(DateUtils.parseDate(getStringColumn(cursor, "BeginDate")));
                            }catch (ParseException ex){

                            }
                        }

                        if(!isNullColumn(cursor,"EndDate")){
                            try {
                                festivalPointRule.setEndDate(DateUtils.parseDate(getStringColumn(cursor,"EndDate")));
                            }catch (ParseException ex){

                            }
                        }

                        // The multiple is parsed from its text form into BigDecimal only when the
                        // column is not null.
                        if (!isNullColumn(cursor, "Multiple")) {
                            festivalPointRule.setMultiple(new BigDecimal(getStringColumn(cursor, "Multiple")));
                        }

                        rules.add(festivalPointRule);
                        cursor.moveToNext();
                    }
                }
            }
            finally {
                cursor.close();
            }
        }

        return rules;

    }
}
