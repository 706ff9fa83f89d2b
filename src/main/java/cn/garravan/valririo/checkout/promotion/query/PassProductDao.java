/*
 * Reads pass products into CustomerPassProduct objects: either the ones a given customer still
 * holds, or all pass products tied to an existing promotion rule. The per-customer list can be
 * passed through an optional PassProductFilter installed beforehand with setFilter. That filter
 * stays in effect for later calls on the same instance.
 */
package cn.garravan.valririo.checkout.promotion.query;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.table.Row;
import cn.garravan.valririo.checkout.table.Table;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;

public class PassProductDao extends BaseQuery {

    /**
     * Null until setFilter is called. While it is null, the customer query returns its list
     * unfiltered.
     */
    private PassProductFilter filter;

    /**
     * Only holdings with availableTimes above zero are returned, oldest buyDate first. When
     * nothing matches, an empty list is returned or handed to the filter.
     */
    public List<CustomerPassProduct> getPassProductsByCustomer(long customerUid){

        List<CustomerPassProduct> items = new ArrayList<>();

        String[] params = new String[]{
                customerUid+"",
        };

        Cursor cursor = getDatabase().rawQuery("select pp.*,cpp.uid,cpp.availableTimes from " +
                "passproduct pp inner join customerPassProduct cpp on pp.uid = cpp.passProductUid and cpp.availableTimes > 0 where cpp.customerUid = ? order by cpp.buyDate asc",params);

        if(cursor!=null){

            if(cursor.getCount()>0){
                cursor.moveToFirst();

                while (!cursor.isAfterLast()){

                    CustomerPassProduct passProduct = new CustomerPassProduct();
                    // The passproduct fields are read by position, which works because pp.* comes
                    // first in the select list. These indexes depend on the column order of the
                    // passproduct table.
                    passProduct.setUid(cursor.getLong(1));
                    passProduct.setDescription(cursor.getString(3));
                    if(!isNullColumn(cursor,"productUid"))
                    {
                        passProduct.setProductUid(getLongColumn(cursor,"productUid"));
                    }
                    passProduct.setProductUsageCount(cursor.getInt(5));
                    passProduct.setPrice(new BigDecimal(cursor.getString(6)));
                    passProduct.setEnable(cursor.getInt(7));
                    passProduct.setPromotionRuleUid(cursor.getLong(9));
                    passProduct.setUsageLimitType(cursor.getInt(10));
                    // The customer holding's own uid and remaining times are looked up by name,
                    // after the passproduct columns.
                    passProduct.setCustomerPassProductUid(cursor.getLong(cursor.getColumnIndex("cpp.uid")));
                    passProduct.setAvailableTimes(cursor.getInt(cursor.getColumnIndex("cpp.availableTimes")));

                    // When promotionRuleUid is not null, the value read by name replaces the one
                    // taken from position 9.
                    if(!isNullColumn(cursor,"promotionRuleUid")) {
                        passProduct.setPromotionRuleUid(getLongColumn(cursor, "promotionRuleUid"));
                    }

                    items.add(passProduct);

                    cursor.moveToNext();
                }
            }

            cursor.close();

        }

        // The filter receives the full list, and its result is returned in place of that list.
        if(filter!=null)
            return filter.filter(items);

        return items;
    }

    public void setFilter(PassProductFilter filter) {
        this.filter = filter;
    }

    /**
     * The inner join keeps only pass products whose promotionRuleUid matches a promotionrule row.
     * The result is not limited to any customer and no filter is applied. The times column becomes
     * the product usage count.
     */
    public List<CustomerPassProduct> getPassProductsWithPromotion() {

        Table table = getHelper().queryBySql("select pp.* from passproduct pp inner join promotionrule pr on pp.promotionRuleUid = pr.uid");

        List<CustomerPassProduct> passProducts = new ArrayList<>();

        for (Row row : table.getRows()) {
            CustomerPassProduct passProduct = new CustomerPassProduct();
            passProduct.setProductUsageCount(row.getValueByName("times").asInteger());
            passProduct.setPrice(row.getValueByName("price").asDecimal());
            passProduct.setEnable(row.getValueByName("Enable").asInteger());
            passProduct.setPromotionRuleUid(row.getValueByName("PromotionRuleUid").asLong());
            passProduct.setUsageLimitType(row.getValueByName("UsageLimitType").asInteger());
            passProduct.setUid(row.getValueByName("uid").asLong());

            passProducts.add(passProduct);
        }

        return passProducts;
    }
}
