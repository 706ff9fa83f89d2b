/*
 * Holds one child row of an order card, and the constructor used decides which fields are set:
 * type only for the header, the whole order for the footer, and a product item plus its order's
 * source for product lines, leaving the rest null.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import cn.valririo.www.vo.ProductOrderItem;
import cn.valririo.www.vo.ProductOrderAndItems;

public class OrderChildItem {
    private int type;
    private ProductOrderAndItems order;
    private ProductOrderItem item;
    /**
     * Kept on each product line so the holder can format the name without reaching the parent
     * order.
     */
    private String orderSource;

    public OrderChildItem(int type) {
        this.type = type;
    }

    public OrderChildItem(int type, ProductOrderAndItems order) {
        this.type = type;
        this.order = order;
    }

    public OrderChildItem(int type, ProductOrderItem item, String orderSource) {
        this.type = type;
        this.item = item;
        this.orderSource = orderSource;
    }

    public int getType() {
        return type;
    }

    public ProductOrderAndItems getOrder() {
        return order;
    }

    public ProductOrderItem getItem() {
        return item;
    }

    public String getOrderSource() {
        return orderSource;
    }
}
