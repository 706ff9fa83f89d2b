/*
 * Holds a redemption rule: a required total, a redemption price and an encoded product-and-count
 * string. getRedemptionItems parses that string once into redemption items and caches the list.
 * The string must therefore be set before the first call to getRedemptionItems.
 */
package cn.garravan.valririo.checkout.promotion2;

import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 *  换购规则
 *
 */
public class RedemptionRule extends PromotionRule2 {

    /**
     * 要求金额
     */
    private BigDecimal requireTotalAmount;

    /**
     * 换购价格
     */
    private BigDecimal redemptionPrice;

    /**
     * 换购商品列表
     */
    private List<RedemptionBasketItem> redemptionItems;

    /**
     * 换购商品和商品数量
     */
    private String redemptionProductsAndCount;

    public BigDecimal getRequireTotalAmount() {
        return requireTotalAmount;
    }

    public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
        this.requireTotalAmount = requireTotalAmount;
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public void setRedemptionProductsAndCount(String redemptionProductsAndCount) {
        this.redemptionProductsAndCount = redemptionProductsAndCount;
    }

    /**
     * On first call, builds the list by parsing the string through BasketHelper.parseItems. Each
     * parsed entry is copied into a new RedemptionBasketItem along with its quantity and product
     * uid. Each item is also tagged with this rule's uid from getPromotionRuleUid. Later calls
     * return the cached list, even if the string has since changed.
     */
    public List<RedemptionBasketItem> getRedemptionItems() {
        if (redemptionItems == null) {
            // The field is assigned before parsing begins. If parsing throws, later calls see this
            // empty list and do not parse again.
            redemptionItems = new ArrayList<>();
            List<BasketItem> basketItems = BasketHelper.parseItems(redemptionProductsAndCount);
            for (BasketItem basketItem : basketItems) {
                RedemptionBasketItem redemptionBasketItem = new RedemptionBasketItem();
                redemptionBasketItem.setQuantity(basketItem.getQuantity());
                redemptionBasketItem.setProductUid(basketItem.getProductUid());
                redemptionBasketItem.setPromotionRuleUid(getPromotionRuleUid());
                redemptionItems.add(redemptionBasketItem);
            }
        }
        return redemptionItems;
    }
}
