/*
 * Holds a batch of orders with their items, plus a start time string for the next query. That
 * string is stored as given, with no format check.
 */
package cn.valririo.www.vo;

import java.util.List;

public class QueryUnCompleteOrdersResult {
    private String nextQueryStartTime;
    private List<ProductOrderAndItems> orders;

    public String getNextQueryStartTime() {
        return nextQueryStartTime;
    }

    public void setNextQueryStartTime(String nextQueryStartTime) {
        this.nextQueryStartTime = nextQueryStartTime;
    }

    public List<ProductOrderAndItems> getOrders() {
        return orders;
    }

    public void setOrders(List<ProductOrderAndItems> orders) {
        this.orders = orders;
    }
}
