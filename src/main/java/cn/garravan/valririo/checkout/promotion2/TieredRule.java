/*
 * Holds a tiered rule: the required product and quantity, a gift quantity, the member-discount
 * flag and a list of tier steps. Only accessors are defined, and nothing checks whether the steps
 * agree with the required quantity.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.util.List;

/**
 * <p>
 * 阶梯规则
 * </p>
 *
 */
public class TieredRule extends PromotionRule2 {
    private long uid;
    /**
     * 赠送数量
     */
    private int giftQuantity;

    /**
     * 要求商品
     */
    private long requireProductUid;

    /**
     * 要求商品数量
     */
    private int requireQuantity;

    // 享受会员折扣
    private boolean enjoyCustomerDiscount;

    /**
     * Has no initializer, unlike the combo lists, so getTierSteps returns null until setTierSteps
     * runs. The steps keep whatever order the caller's list has, since nothing here sorts them.
     */
    private List<TierStep> tierSteps;


    public boolean isEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    public List<TierStep> getTierSteps() {
        return tierSteps;
    }

    public void setTierSteps(List<TierStep> tierSteps) {
        this.tierSteps = tierSteps;
    }

    public long getRequireProductUid() {
        return requireProductUid;
    }

    public void setRequireProductUid(long requireProductUid) {
        this.requireProductUid = requireProductUid;
    }

    /**
     * Primitive int, so both quantities read 0 when never set.
     */
    public int getRequireQuantity() {
        return requireQuantity;
    }

    public void setRequireQuantity(int requireQuantity) {
        this.requireQuantity = requireQuantity;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getGiftQuantity() {
        return giftQuantity;
    }

    public void setGiftQuantity(int giftQuantity) {
        this.giftQuantity = giftQuantity;
    }
}
