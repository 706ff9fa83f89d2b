/*
 * Wraps one order as a top-level list row carrying its header, product and footer children; it
 * always reports itself as not expandable.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import cn.valririo.www.valririo_pos_android_new.view.adapter.ExpandableItem;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.List;

public class OrderGroupItem implements ExpandableItem<OrderChildItem>{

    private int type;
    private ProductOrderAndItems order;
    private List<OrderChildItem> children;

    public OrderGroupItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public List<OrderChildItem> getChildren() {
        return children;
    }

    public ProductOrderAndItems getOrder() {
        return order;
    }

    public void setOrder(ProductOrderAndItems order) {
        this.order = order;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    public void setChildren(List<OrderChildItem> children) {
        this.children = children;
    }

    /**
     * Two rows are equal when both have an order and either their ids or their order numbers
     * match; a row whose order is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrderGroupItem)) return false;
        OrderGroupItem groupItem = (OrderGroupItem) o;
        if (order == null || groupItem.getOrder() == null) return false;
        return order.getId().equals(groupItem.getOrder().getId()) ||
                order.getOrderNo().equals(groupItem.getOrder().getOrderNo());
    }
}
