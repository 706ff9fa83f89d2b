/*
 * Plain serializable holder: the rule uid reads 0 and the item list is null until set, and the
 * setter keeps the passed list reference without copying it.
 */
package cn.valririo.www.cart;

import java.io.Serializable;
import java.util.List;

import cn.garravan.valririo.checkout.vo.BasketItem;

/**
 * 指定要按某条促销规则（如组合套餐）计算的一组商品，交给优惠计算作期望匹配；随挂单保存
 */
public class PromotionGroup implements Serializable {

    /**
     * Fixed serialVersionUID keeps stored groups readable across compatible class changes;
     * serializing a group also requires every BasketItem in the list to be serializable.
     */
    private static final long serialVersionUID = 1L;

    private long promotionRuleUid;
    private List<BasketItem> basketItems;

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }
}
