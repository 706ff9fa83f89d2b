/*
 * Reads the customer-day point settings from the customermanagement table into a
 * CustomerDayPointRule, taking only the first row.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import java.math.BigDecimal;

import cn.garravan.valririo.checkout.promotion2.CustomerDayPointRule;

public class CustomerManagementDao extends BaseQuery {

    /**
     * Returns null for a null cursor or an empty table. Otherwise the loop returns on its first
     * pass, so any later rows are ignored.
     */
    public CustomerDayPointRule getCustomerManagement() {

        Cursor cursor = getDatabase().rawQuery("select * from customermanagement", null);

        if (cursor != null) {

            // Closing in finally covers both the empty-table return and the normal return.
            try {

                if (cursor.getCount() <= 0)
                    return null;

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    CustomerDayPointRule customerDayPointRule = new CustomerDayPointRule();

                    if (!isNullColumn(cursor, "customerDay")) {
                        customerDayPointRule.setCustomerDay(getIntColumn(cursor, "customerDay"));
                    }

                    // The multiple is read as text into BigDecimal. Each column is skipped when
                    // null, so the rule keeps its default value for it.
                    if(!isNullColumn(cursor,"customerDayPointMultiple")){
                        customerDayPointRule.setCustomerDayPointMultiple(new BigDecimal(getStringColumn(cursor, "customerDayPointMultiple")));
                    }

                    if(!isNullColumn(cursor,"customerDayType")){
                        customerDayPointRule.setCustomerDayType(getIntColumn(cursor,"customerDayType"));
                    }

                    return customerDayPointRule;
                }

            } finally {
                cursor.close();
            }
        }
        return null;

    }
}
