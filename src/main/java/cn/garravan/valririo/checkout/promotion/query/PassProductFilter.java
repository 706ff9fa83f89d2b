/*
 * Lets callers replace the customer pass product list that PassProductDao returns with a narrowed
 * or changed one.
 */
package cn.garravan.valririo.checkout.promotion.query;

import java.util.List;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;

public interface PassProductFilter {

    List<CustomerPassProduct> filter(List<CustomerPassProduct> items);

}
