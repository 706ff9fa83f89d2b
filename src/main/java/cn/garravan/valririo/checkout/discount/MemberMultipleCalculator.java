/*
 * Scales a member's reward points by the largest of four multipliers. These are the normal rate
 * for the customer's category, a customer-day rate, a dated category rate and a birthday rate.
 * Each source falls back to 1 and the running maximum starts at 1, so points are never reduced.
 * Customer-day settings and the category list are fetched once per instance and kept in fields.
 * The normal and birthday rules are looked up on every call.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount3.DateUtils;
import cn.garravan.valririo.checkout.discount3.DecimalUtils;
import cn.garravan.valririo.checkout.promotion2.CategoryInfo;
import cn.garravan.valririo.checkout.promotion2.CustomerDayPointRule;
import cn.garravan.valririo.checkout.promotion2.PointMultipleRule;
import cn.garravan.valririo.checkout.vo.Customer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MemberMultipleCalculator {
    private DiscountCalculation discountResult;
    /**
     * Loaded lazily by getCustomerDayMultiple and reused for later calls on this instance.
     */
    private CustomerDayPointRule customerDayConfig;
    /**
     * Loaded lazily by getCategoryMultiple; holds every category multiple entry for the user id.
     */
    List<CategoryInfo> categoryMultiples;

    public MemberMultipleCalculator(DiscountCalculation discount) {
        this.discountResult = discount;
    }

    private Customer getCustomer() {
        return this.discountResult.getContext().getCustomer();
    }

    /**
     * Null or zero points return zero before any service lookup.
     */
    public BigDecimal calculateMultiple(BigDecimal point) {
        if (point == null) {
            return BigDecimal.ZERO;
        } else if (point.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        } else {
            BigDecimal multiple = BigDecimal.ONE;

            try {

                BigDecimal normalMultiple = this.getNormalMultiple();
                // compareTo returning -1 means the candidate is larger, so it replaces the running
                // maximum. Example: normal 1.5, customer day 2, category 1, birthday 1 gives 2,
                // and 100 points become 200.00.
                if (multiple.compareTo(normalMultiple) == -1) {
                    multiple = normalMultiple;
                }

                BigDecimal customerDayMultiple = this.getCustomerDayMultiple();
                if (multiple.compareTo(customerDayMultiple) == -1) {
                    multiple = customerDayMultiple;
                }

                BigDecimal categoryMultiple = this.getCategoryMultiple();
                if (multiple.compareTo(categoryMultiple) == -1) {
                    multiple = categoryMultiple;
                }

                BigDecimal birthdayMultiple = this.getBirthdayMultiple();
                if (multiple.compareTo(birthdayMultiple) == -1) {
                    multiple = birthdayMultiple;
                }
            } catch (Exception e) {
                DiscountEngine.logCustomerCall("获取会员最大倍率时出错。。" + e);
            }

            point = point.multiply(multiple);
            return DecimalUtils.scaleToTwoPlaces(point);
        }
    }


    private BigDecimal getBirthdayMultiple() {
        // A missing or blank birthday contributes a multiple of 1.
        String birthday = this.getCustomer().getBirthday() == null ? "" : this.getCustomer().getBirthday().trim();
        if (birthday.isEmpty()) {
            return BigDecimal.ONE;
        } else {
            String date = DateUtils.formatDate(this.discountResult.getContext().getDiscountDate());
            BigDecimal multiple = BigDecimal.ONE;
            // Drops the first five characters of both the birthday and the formatted discount date
            // and compares the rest case-insensitively. For a year-first format with a four-digit
            // year and a separator, that leaves month and day.
            if (birthday.substring(5).equalsIgnoreCase(date.substring(5))) {
                Long categoryUid = this.getCustomer().getCustomerCategoryUid();
                if (categoryUid != null && categoryUid > 0L) {
                    // The birthday rate comes from the category's point-multiple rule and applies
                    // only when the customer has a positive category uid.
                    PointMultipleRule multipleConfig = DiscountEngine.getInstance().getCustomerService().findPromotion(this.discountResult.getContext().getUserId(), categoryUid.longValue());
                    if (multipleConfig != null && multipleConfig.getBirthdayMultiple() != null) {
                        multiple = multipleConfig.getBirthdayMultiple();
                    }

                    return multiple;
                } else {
                    return multiple;
                }
            } else {
                return multiple;
            }
        }
    }

    private BigDecimal getCustomerDayMultiple() {
        if (this.customerDayConfig == null) {
            this.customerDayConfig = DiscountEngine.getInstance().getCustomerService().findSettings(this.discountResult.getContext().getUserId());
        }

        if (this.customerDayConfig != null && this.customerDayConfig.getCustomerDay() != null) {
            Integer customerDay = this.customerDayConfig.getCustomerDay();
            Date discountDate = this.discountResult.getContext().getDiscountDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(discountDate);

            int fact;
            if (this.customerDayConfig.isCustomerDayTypeOne()) {
                // Calendar field 7 is DAY_OF_WEEK, with Sunday as 1. Subtracting 1 and mapping 0
                // to 7 numbers Monday as 1 through Sunday as 7.
                fact = calendar.get(7) - 1;
                if (fact == 0) {
                    fact = 7;
                }
            } else if (this.customerDayConfig.isCustomerDayTypeTwo()) {
                // Calendar field 5 is DAY_OF_MONTH, and taking it modulo 10 keeps the last digit,
                // so the 18th gives 8 and the 10th gives 0.
                fact = calendar.get(5) % 10;
            } else {
                fact = calendar.get(5);
            }

            // A matching day yields the configured multiple, or 1 when none is set.
            if (DecimalUtils.equals(customerDay.intValue(), fact)) {
                BigDecimal multiple = this.customerDayConfig.getCustomerDayPointMultiple();
                return multiple == null ? BigDecimal.ONE : multiple;
            } else {
                return BigDecimal.ONE;
            }
        } else {
            return BigDecimal.ONE;
        }
    }

    private BigDecimal getNormalMultiple() {
        Long categoryUid = this.getCustomer().getCustomerCategoryUid();
        // The category uid is unboxed directly, so a null uid throws here and is caught in
        // calculateMultiple.
        PointMultipleRule multipleConfig = DiscountEngine.getInstance().getCustomerService().findPromotion(this.discountResult.getContext().getUserId(), categoryUid.longValue());
        return multipleConfig != null && multipleConfig.getNomalMultiple() != null ? multipleConfig.getNomalMultiple() : BigDecimal.ONE;
    }

    private BigDecimal getCategoryMultiple() {
        BigDecimal multiple = BigDecimal.ONE;
        // Dated category multiples apply only to a present customer with a nonzero uid.
        if (this.getCustomer() != null && this.getCustomer().getUid() != 0L) {
            if (this.categoryMultiples == null) {
                this.categoryMultiples = DiscountEngine.getInstance().getCustomerService().findCategories(this.discountResult.getContext().getUserId());
            }

            if (this.categoryMultiples.isEmpty()) {
                return multiple;
            } else {
                Long categoryUid = this.getCustomer().getCustomerCategoryUid();
                if (categoryUid != null && categoryUid > 0L) {
                    long eventTime = this.discountResult.getContext().getDiscountDate().getTime();

                    for (CategoryInfo categoryInfo : this.categoryMultiples) {
                        // Skips entries for other categories and entries lacking either end of
                        // their date range.
                        if (!DecimalUtils.isEqualLong(categoryInfo.getCategoryUid(), categoryUid) || categoryInfo.getBeginDate() == null || categoryInfo.getEndDate() == null) {
                            continue;
                        }

                        BigDecimal categoryMultiple = categoryInfo.getMultiple();
                        if (categoryMultiple == null) {
                            continue;
                        }

                        long startTime = categoryInfo.getBeginDate().getTime();
                        long endTime = categoryInfo.getEndDate().getTime();
                        // The window is inclusive at both ends, and the highest multiple among
                        // entries active at the event time wins.
                        if (eventTime >= startTime && eventTime <= endTime && multiple.compareTo(categoryMultiple) == -1) {
                            multiple = categoryMultiple;
                        }
                    }
                    return multiple;
                } else {
                    return multiple;
                }
            }
        } else {
            return multiple;
        }
    }
}
