/*
 * Picks at most one coupon to hand out after a discount calculation and stores it on that
 * calculation. awardCoupon first checks whether a coupon may be given when the order already used
 * coupons. It then asks the customer service for printable templates that match the post-discount
 * total, and puts them in random or priority order. The first template that is enabled, printable
 * and whose customer requirement is met becomes a new coupon with a generated numeric code.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount3.ListShuffler;
import cn.garravan.valririo.checkout.discount3.RandomStringGenerator;
import cn.garravan.valririo.checkout.promotion2.CouponTemplate;
import cn.garravan.valririo.checkout.vo.Coupon;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class CouponAwarder {
    private DiscountCalculation discountResult;
    /**
     * Built over the ten digit characters only, so every generated coupon code is purely numeric.
     */
    private RandomStringGenerator codeGenerator = new RandomStringGenerator("0123456789");

    public CouponAwarder(DiscountCalculation discountResult) {
        this.discountResult = discountResult;
    }


    public void awardCoupon() {


        if (!this.canAwardCoupon()) {
            return;
        }


        BigDecimal totalAmount = discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();


        // The lookup key is the discount date, the total after discounts including additional
        // price, the customer uid (null when the sale has no customer) and the user id.
        List<CouponTemplate> couponTemplates = DiscountEngine.getInstance().getCustomerService().findPrintableRulesByAmount(this.discountResult.getContext().getDiscountDate(), totalAmount, this.getCustomerUid(), this.discountResult.getContext().getUserId());
        if (couponTemplates == null || couponTemplates.isEmpty()) {
            return;
        }


        // Both branches reorder the list returned by the service in place, so the loop below sees
        // templates in the chosen order.
        if (this.discountResult.getContext().isRewardRandomCoupon()) {
            ListShuffler.shuffle(couponTemplates);
        } else {

            this.sortByPriority(couponTemplates);
        }


        CouponTemplate template;
        for (Iterator iterator = couponTemplates.iterator(); iterator.hasNext(); ) {
            template = (CouponTemplate) iterator.next();


            if (template.getEnable() == 1 && template.getPrintable() != null && template.getPrintable() == 1) {


                // Because && binds tighter than ||, a template that needs no customer always
                // passes; one that does needs a customer uid above zero.
                if (template.getPrintingRequireCustomer() == 0 || this.getCustomerUid() != null && this.getCustomerUid() > 0L) {

                    Coupon coupon = this.buildCoupon(template);


                    this.discountResult.setCoupon(coupon);

                    // Returning on the first match keeps the number of coupons awarded to one.
                    return;
                }
            }
        }

    }

    private void sortByPriority(List<CouponTemplate> couponTemplates) {
        Collections.sort(couponTemplates, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareTemplates((CouponTemplate) o1, (CouponTemplate) o2);
            }


            public int compareTemplates(CouponTemplate t1, CouponTemplate t2) {
                // Templates with a nonzero printing-require-amount flag sort ahead of those with
                // zero. This branch returns whenever the two flags differ.
                if (t1.getPrintingRequireAmount() != t2.getPrintingRequireAmount()) {
                    if (t1.getPrintingRequireAmount() != 0) {
                        return -1;
                    }

                    if (t2.getPrintingRequireAmount() != 0) {
                        return 1;
                    }
                }

                // Both flags are equal here. Amount-based templates sort by required amount,
                // highest first: 100 comes before 50 because the compareTo result is negated.
                // Others sort by end date, earliest first.
                if (t1.getPrintingRequireAmount() != 0) {
                    return t1.getRequiredAmount().compareTo(t2.getRequiredAmount()) * -1;
                } else {
                    return t1.getEndDate().compareTo(t2.getEndDate());
                }
            }
        });
    }

    private Long getCustomerUid() {
        return this.discountResult.getContext().getCustomer() != null ? Long.valueOf(this.discountResult.getContext().getCustomer().getUid()) : null;
    }

    private boolean hasExistingCoupons() {
        return this.discountResult.getContext().getDiscountCredential().getCoupons().size() > 0;
    }

    /**
     * With no existing coupons an award is always allowed; otherwise the context's
     * reward-when-coupon-applied flag decides.
     */
    private boolean canAwardCoupon() {
        if (this.hasExistingCoupons()) {
            return this.discountResult.getContext().isRewardCouponWhenCouponApplied();
        } else {
            return true;
        }
    }

    private Coupon buildCoupon(CouponTemplate couponTemplate) {
        Coupon coupon = new Coupon();
        coupon.setPromotionCoupon(couponTemplate);
        coupon.setCode(this.codeGenerator.randomString(couponTemplate.getCodeLength()));
        return coupon;
    }
}
