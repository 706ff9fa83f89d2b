/*
 * Pairs a rule uid with the basket lines expected to take part in it and the reason recorded for
 * that expectation.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.List;

/**
 * 期望命中的一条规则及期望参与的商品行
 */
public class ExpectedMatchingRuleItem {
    private long ruleUid;
    /**
     * Starts null, unlike the list in Basket, until a setter call fills it.
     */
    private List<BasketItem> basketItems;
    /**
     * Defaults to NONE, so a new item has a reason even when none is set.
     */
    private ExpectedMatchingRuleItemReason expectedMatchingRuleItemReason = ExpectedMatchingRuleItemReason.NONE;

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public ExpectedMatchingRuleItemReason getExpectedMatchingRuleItemReason() {
        return expectedMatchingRuleItemReason;
    }

    public void setExpectedMatchingRuleItemReason(ExpectedMatchingRuleItemReason expectedMatchingRuleItemReason) {
        this.expectedMatchingRuleItemReason = expectedMatchingRuleItemReason;
    }
}
