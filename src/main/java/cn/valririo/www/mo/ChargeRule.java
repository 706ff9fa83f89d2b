/*
 * Serializable description of one recharge rule for a customer category: how much must be paid in,
 * how the charge is applied and which stored-value card type it credits, and what is given in
 * return as extra amount, a gift card type, points or a coupon rule. It also holds an expiry date,
 * an enable flag and two display flags for the two shop kinds. Only getters and setters are here,
 * so the meaning of the Integer type and flag codes is decided by the code that reads them. The
 * boxed Integer and Long fields can be null, while the primitive uid, customerCategoryUid and
 * giftCouponUid read as 0 when never set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 充值规则
 */
public class ChargeRule implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it stops earlier serialized rules from
     * deserializing.
     */
    private static final long serialVersionUID = 666055052114004921L;

    //规则uid
    private long uid;

    //某条规则所属的会员分类uid
    private long customerCategoryUid;

    //充值金额
    private BigDecimal requireAmount;

    //充值类型
    private Integer chargeType;
    //需要充值的储值卡类型
    private Long chargeShoppingCardRuleUid;
    /**
     * The card rule name is stored apart from chargeShoppingCardRuleUid; the setters do not keep
     * the two in step.
     */
    private String chargeShoppingCardRuleName;

    //赠送贵宾金
    private BigDecimal giftAmount;
    /**
     * Boxed, so an unset gift type stays null rather than 0; no codes for it are defined in this
     * class.
     */
    private Integer giftType;
    //需要赠送的储值卡类型
    private Long giftShoppingCardRuleUid;
    /**
     * Held separately from giftShoppingCardRuleUid, like the charge card name above.
     */
    private String giftShoppingCardRuleName;
    //赠送积分
    private BigDecimal giftPoint;
    //赠送的优惠券规则
    private long giftCouponUid;

    //过期时间
    private Date expiredDate;
    /**
     * Enable and both show flags are Integer, so null means the value was never supplied, distinct
     * from 0.
     */
    private Integer enable;
    //R店是否显示
    private Integer showInRShop;
    //E店是否显示
    private Integer showInEShop;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public Integer getChargeType() {
        return chargeType;
    }

    public void setChargeType(Integer chargeType) {
        this.chargeType = chargeType;
    }

    public Long getChargeShoppingCardRuleUid() {
        return chargeShoppingCardRuleUid;
    }

    public void setChargeShoppingCardRuleUid(Long chargeShoppingCardRuleUid) {
        this.chargeShoppingCardRuleUid = chargeShoppingCardRuleUid;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public Integer getGiftType() {
        return giftType;
    }

    public void setGiftType(Integer giftType) {
        this.giftType = giftType;
    }

    public Long getGiftShoppingCardRuleUid() {
        return giftShoppingCardRuleUid;
    }

    public void setGiftShoppingCardRuleUid(Long giftShoppingCardRuleUid) {
        this.giftShoppingCardRuleUid = giftShoppingCardRuleUid;
    }

    /**
     * Returns the stored Date itself; since Date is mutable, changing the returned object also
     * changes this rule's expiry.
     */
    public Date getExpiredDate() {
        return expiredDate;
    }

    /**
     * Keeps the caller's Date reference rather than a copy.
     */
    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getChargeShoppingCardRuleName() {
        return chargeShoppingCardRuleName;
    }

    public void setChargeShoppingCardRuleName(String chargeShoppingCardRuleName) {
        this.chargeShoppingCardRuleName = chargeShoppingCardRuleName;
    }

    public String getGiftShoppingCardRuleName() {
        return giftShoppingCardRuleName;
    }

    public void setGiftShoppingCardRuleName(String giftShoppingCardRuleName) {
        this.giftShoppingCardRuleName = giftShoppingCardRuleName;
    }

    public BigDecimal getGiftPoint() {
        return giftPoint;
    }

    public void setGiftPoint(BigDecimal giftPoint) {
        this.giftPoint = giftPoint;
    }

    /**
     * Primitive long, so a rule with no coupon reads as 0 here, not null.
     */
    public long getGiftCouponUid() {
        return giftCouponUid;
    }

    public void setGiftCouponUid(long giftCouponUid) {
        this.giftCouponUid = giftCouponUid;
    }

    public Integer getShowInEShop() {
        return showInEShop;
    }

    public void setShowInEShop(Integer showInEShop) {
        this.showInEShop = showInEShop;
    }

    public Integer getShowInRShop() {
        return showInRShop;
    }

    public void setShowInRShop(Integer showInRShop) {
        this.showInRShop = showInRShop;
    }
}
