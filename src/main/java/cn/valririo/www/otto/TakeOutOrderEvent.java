/*
 * Carries one list of product orders with their items; the list is null until set and is stored
 * and returned by reference, not copied.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.List;

/**
 * 外卖订单事件
 */
public class TakeOutOrderEvent {
    private List<ProductOrderAndItems> productOrderAndItemsList;

    public List<ProductOrderAndItems> getProductOrderAndItemsList() {
        return productOrderAndItemsList;
    }

    public void setProductOrderAndItemsList(List<ProductOrderAndItems> productOrderAndItemsList) {
        this.productOrderAndItemsList = productOrderAndItemsList;
    }
}
