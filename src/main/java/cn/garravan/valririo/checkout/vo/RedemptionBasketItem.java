/*
 * Basket item that also carries a promotion rule uid, a primitive long that stays 0 until set.
 */
package cn.garravan.valririo.checkout.vo;

public class RedemptionBasketItem extends BasketItem {


    private long promotionRuleUid;


    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }


}
