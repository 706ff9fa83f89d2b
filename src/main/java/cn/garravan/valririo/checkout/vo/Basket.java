/*
 * Container for the basket lines of one calculation.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物篮：本次计算的全部商品行
 */
public class Basket {
    /**
     * Starts empty, not null; the getter returns this list itself, so lines added through it land
     * in the basket.
     */
    private List<BasketItem> basketItems = new ArrayList<BasketItem>();

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }
}
