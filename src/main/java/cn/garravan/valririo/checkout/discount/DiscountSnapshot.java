/*
 * Holds one saved state of a discount calculation: the discount collection, basket items, extra
 * rule credentials and two group lists. DiscountTreeBuilder fills these fields when capturing a
 * state and writes them back when restoring one. basketItems and extras start as empty lists,
 * while the collection and both group lists stay null until set.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountCollection;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;

import java.util.ArrayList;
import java.util.List;

public class DiscountSnapshot {
    private BasketItemDiscountCollection collection;
    private List<BasketItemDiscountGroup> primaryGroups;
    private List<BasketItemDiscountGroup> secondaryGroups;

    public BasketItemDiscountCollection getCollection() {
        return collection;
    }

    public void setCollection(BasketItemDiscountCollection collection) {
        this.collection = collection;
    }

    /**
     * The empty default keeps getBasketItems non-null on a fresh snapshot, though the setter
     * accepts any list, including null.
     */
    private List<BasketItem> basketItems = new ArrayList<>();

    public List<RuleCredential> getExtras() {
        return extras;
    }

    public void setExtras(List<RuleCredential> extras) {
        this.extras = extras;
    }

    /**
     * Holds the promotion coupons of the captured calculation; DiscountTreeBuilder stores a new
     * list built from them.
     */
    private List<RuleCredential> extras = new ArrayList<>();

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public List<BasketItemDiscountGroup> getPrimaryGroups() {
        return primaryGroups;
    }

    public void setPrimaryGroups(List<BasketItemDiscountGroup> primaryGroups) {
        this.primaryGroups = primaryGroups;
    }

    public List<BasketItemDiscountGroup> getSecondaryGroups() {
        return secondaryGroups;
    }

    public void setSecondaryGroups(List<BasketItemDiscountGroup> secondaryGroups) {
        this.secondaryGroups = secondaryGroups;
    }
}
