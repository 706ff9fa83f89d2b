/*
 * Carries one user's customer settings as plain fields with pass-through getters and setters: a
 * card image path, coupon uids, reward points, category uids and customer-day options. Only userId
 * is a primitive, so it reads 0 when unset. Every other field reads null until assigned, and no
 * setter validates or normalises its input.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCustomerManagement extends Entity {

    /**
     * The only primitive field, so a record built without calling setUserId still reports user 0
     * rather than signalling absence.
     */
    private int userId;

    private String membershipCardImagePath;

    /**
     * Coupons and categories are referenced only by nullable Long uids, not by objects, so this
     * class cannot tell whether a uid points at anything.
     */
    private Long promotionCouponUidForFresher;

    private Long promotionCouponUidForTicketComment;

    private Integer rewardPointForFresher;

    private Long defaultCategoryUidForFresher;

    private Integer rewardPointForReferrer;

    private Long rewardCouponUidForReferrer;

    /**
     * customerDay, customerDayType and customerDayPointMultiple are separate fields, and no setter
     * keeps them consistent with one another.
     */
    private Integer customerDay;

    /**
     * A BigDecimal rather than a double, so a multiple such as 1.5 is held exactly. Applying it,
     * for example 200 points times 1.5 giving 300.0, is left to callers.
     */
    private BigDecimal customerDayPointMultiple;

    private Long defaultCategoryUidForClient;

    private Integer customerDayType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMembershipCardImagePath() {
        return membershipCardImagePath;
    }

    public void setMembershipCardImagePath(String membershipCardImagePath) {
        this.membershipCardImagePath = membershipCardImagePath;
    }

    public Long getPromotionCouponUidForFresher() {
        return promotionCouponUidForFresher;
    }

    public void setPromotionCouponUidForFresher(Long promotionCouponUidForFresher) {
        this.promotionCouponUidForFresher = promotionCouponUidForFresher;
    }

    public Long getPromotionCouponUidForTicketComment() {
        return promotionCouponUidForTicketComment;
    }

    public void setPromotionCouponUidForTicketComment(Long promotionCouponUidForTicketComment) {
        this.promotionCouponUidForTicketComment = promotionCouponUidForTicketComment;
    }

    public Integer getRewardPointForFresher() {
        return rewardPointForFresher;
    }

    public void setRewardPointForFresher(Integer rewardPointForFresher) {
        this.rewardPointForFresher = rewardPointForFresher;
    }

    public Long getDefaultCategoryUidForFresher() {
        return defaultCategoryUidForFresher;
    }

    public void setDefaultCategoryUidForFresher(Long defaultCategoryUidForFresher) {
        this.defaultCategoryUidForFresher = defaultCategoryUidForFresher;
    }

    public Integer getRewardPointForReferrer() {
        return rewardPointForReferrer;
    }

    public void setRewardPointForReferrer(Integer rewardPointForReferrer) {
        this.rewardPointForReferrer = rewardPointForReferrer;
    }

    public Long getRewardCouponUidForReferrer() {
        return rewardCouponUidForReferrer;
    }

    public void setRewardCouponUidForReferrer(Long rewardCouponUidForReferrer) {
        this.rewardCouponUidForReferrer = rewardCouponUidForReferrer;
    }

    public Integer getCustomerDay() {
        return customerDay;
    }

    public void setCustomerDay(Integer customerDay) {
        this.customerDay = customerDay;
    }

    public BigDecimal getCustomerDayPointMultiple() {
        return customerDayPointMultiple;
    }

    public void setCustomerDayPointMultiple(BigDecimal customerDayPointMultiple) {
        this.customerDayPointMultiple = customerDayPointMultiple;
    }

    public Long getDefaultCategoryUidForClient() {
        return defaultCategoryUidForClient;
    }

    public void setDefaultCategoryUidForClient(Long defaultCategoryUidForClient) {
        this.defaultCategoryUidForClient = defaultCategoryUidForClient;
    }

    public Integer getCustomerDayType() {
        return customerDayType;
    }

    public void setCustomerDayType(Integer customerDayType) {
        this.customerDayType = customerDayType;
    }
}
