/*
 * Loads the marketing rules active at a given moment from the local database through Android
 * cursors, together with the product-selection items that belong to each rule. The first query
 * keeps enabled rules whose start/end window covers the moment. It then drops rows whose schedule
 * expression and exclusion string do not match via TimeRuleMatcher. Every selection item is then
 * read and attached to the rule with the same uid. Items whose rule was not kept are discarded.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import cn.garravan.valririo.checkout.discount.filter.TimeRuleMatcher;
import cn.garravan.valririo.checkout.promotion2.PromotionSchedule;
import cn.garravan.valririo.checkout.promotion2.PromotionTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MarketingRuleLoader extends BaseQuery {
    public MarketingRuleLoader() {
    }

    public List<PromotionSchedule> loadActiveRules(Date eventDate) {
        List<PromotionSchedule> configs = new ArrayList();
        // Times are compared as text, so the pattern must match the stored format. In this
        // year-first, zero-padded layout, text order equals time order. The fixed locale keeps the
        // digits stable, and the device's default time zone is used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String dateString = sdf.format(eventDate);
        // The start time is inclusive and the end time exclusive; rows come back ordered by
        // marketingType, highest first, and that order is kept in the result.
        String sql = "select * from scenemarketingrule r where r.enable = 1 and r.startdatetime <= ? and r.enddatetime > ? ORDER BY marketingType DESC";
        String[] selectionArgs = new String[]{dateString, dateString};
        Cursor cursor = this.getDatabase().rawQuery(sql, selectionArgs);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while(!cursor.isAfterLast()) {
                        PromotionSchedule itemValue = new PromotionSchedule();
                        itemValue.setUid(getLongColumn(cursor, "uid"));
                        itemValue.setExcludeDateTime(getStringColumn(cursor, "ExcludeDateTime"));
                        itemValue.setCronExpression(getStringColumn(cursor, "CronExpression"));
                        itemValue.setUserId(getIntColumn(cursor, "userId"));
                        // Rows are kept only when the event date also satisfies the rule's
                        // schedule expression and is not excluded.
                        if (TimeRuleMatcher.matchesTimeRule(eventDate, itemValue.getCronExpression(), itemValue.getExcludeDateTime())) {
                            configs.add(itemValue);
                        }

                        cursor.moveToNext();
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading a column throws.
                cursor.close();
            }
        }
        // Every selection item is loaded regardless of the date, and the matching happens in
        // memory.
        List<PromotionTarget> targets = this.loadProductRules(eventDate);
        Iterator targetIterator = targets.iterator();
        while (targetIterator.hasNext()) {
            PromotionTarget target = (PromotionTarget) targetIterator.next();
            Iterator configIterator = configs.iterator();
            while (configIterator.hasNext()) {
                PromotionSchedule config = (PromotionSchedule) configIterator.next();
                // An item is appended to each kept rule whose uid equals the item's rule uid; the
                // nested loops cost targets × rules comparisons.
                if (target.getPromotionRuleUid() == config.getUid()) {
                    config.getTargets().add(target);
                }
            }
        }

        return configs;
    }

    private List<PromotionTarget> loadProductRules(Date eventDate) {
        List<PromotionTarget> itemValues = new ArrayList();
        // No WHERE clause, so the whole selection-item table is read on every call.
        String sql1 = "select * from scenemarketingproductselectionruleitem";
        Cursor cursor = this.getDatabase().rawQuery(sql1, (String[])null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // The outer loop runs once: all rows are read, then the list is returned, and
                    // the finally block still closes the cursor.
                    while(true) {
                        while(!cursor.isAfterLast()) {
                            PromotionTarget itemValue = new PromotionTarget();
                            itemValue.setEntityKey(getLongColumn(cursor, "EntityKey"));
                            itemValue.setEntityType(getStringColumn(cursor, "EntityType"));
                            itemValue.setIncludeType(getIntColumn(cursor, "IncludeType"));
                            itemValue.setPromotionRuleUid(getLongColumn(cursor, "ruleUid"));
                            itemValue.setUid(getLongColumn(cursor, "uid"));
                            itemValues.add(itemValue);
                            cursor.moveToNext();
                        }

                        return itemValues;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return itemValues;
    }
}
