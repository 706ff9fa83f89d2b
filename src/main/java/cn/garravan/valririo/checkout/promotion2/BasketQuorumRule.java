/*
 * Holds a quorum rule: a required quantity drawn from one set of products and a gift quantity
 * drawn from another set. Each set arrives as an encoded product-and-count string. On first read,
 * each string is parsed through BasketHelper.parseItems and the resulting list is cached. The
 * combined map is then built from both cached lists through BasketHelper.mergeItems. Because each
 * list is parsed only once, both strings must be set before any getter or initBasketItemMap runs;
 * calling a setter afterwards leaves the cached lists unchanged.
 */
package cn.garravan.valririo.checkout.promotion2;

import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 集满数量规则
 * </p>
 *
 */
public class BasketQuorumRule extends PromotionRule2 {
    /**
     * 要求项目数量
     */
    private BigDecimal requireItemsQuorumQuantity;

    /**
     * 赠送项目数量
     */
    private BigDecimal giftItemsQuorumQuantity;

    /**
     * 要求商品的购物篮集合
     */
    private List<BasketItem> basketItems;

    /**
     * 赠送商品的购物篮集合
     */
    private List<BasketItem> giftItems;

    /**
     * 所有的商品集合
     */
    private Map<Long, BasketItem> basketItemMap;

    /**
     * 要求商品的商品和数量组合
     */
    private String basketProductsAndCount;

    /**
     * 赠送商品的商品和数量组合
     */
    private String giftProductsAndCount;

    /**
     * 是否享受会员折扣
     */
    private boolean enjoyCustomerDiscount;

    /**
     * 设置要求商品的商品和数量组合
     */
    public void setBasketProductsAndCount(String basketProductsAndCount) {
        this.basketProductsAndCount = basketProductsAndCount;
    }

    /**
     * 设置赠送商品的商品和数量组合
     */
    public void setGiftProductsAndCount(String giftProductsAndCount) {
        this.giftProductsAndCount = giftProductsAndCount;
    }


    /**
     * 获取要求商品的购物篮中物品集合
     */
    public List<BasketItem> getBasketItems() {
        // Parses only while the field is null, then returns that same list instance on every later
        // call.
        if (basketItems == null) {
            basketItems = BasketHelper.parseItems(basketProductsAndCount);
        }
        return basketItems;
    }

    /**
     * 获取赠送商品的购物篮中物品集合
     */
    public List<BasketItem> getGiftItems() {
        if (giftItems == null) {
            giftItems = BasketHelper.parseItems(giftProductsAndCount);
        }
        return giftItems;
    }

    /**
     * 获取所有的商品集合
     */
    public Map<Long, BasketItem> getBasketItemMap() {
        if (basketItemMap == null) {
            // The map is built on first access only; later reads return the cached map until
            // initBasketItemMap is called again.
            initBasketItemMap();
        }
        return basketItemMap;
    }

    /**
     * 由要求商品和赠送商品生成商品集合
     */
    public void initBasketItemMap() {
        // Rebuilds the map on every call but reads the cached lists, so the result reflects the
        // strings that were present when those lists were first parsed.
        basketItemMap = BasketHelper.mergeItems(getBasketItems(), getGiftItems());
    }



    public boolean isEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    public BigDecimal getRequireItemsQuorumQuantity() {
        return requireItemsQuorumQuantity;
    }

    public void setRequireItemsQuorumQuantity(BigDecimal requireItemsQuorumQuantity) {
        this.requireItemsQuorumQuantity = requireItemsQuorumQuantity;
    }

    public BigDecimal getGiftItemsQuorumQuantity() {
        return giftItemsQuorumQuantity;
    }

    public void setGiftItemsQuorumQuantity(BigDecimal giftItemsQuorumQuantity) {
        this.giftItemsQuorumQuantity = giftItemsQuorumQuantity;
    }
}
