/*
 * Holds the customer-day points settings: a day value, a point multiple and a type code that is
 * exposed only through two predicates.
 */
package cn.garravan.valririo.checkout.promotion2;

import cn.garravan.valririo.checkout.discount3.DecimalUtils;

import java.math.BigDecimal;

public class CustomerDayPointRule {
    private Integer customerDay;
    private BigDecimal customerDayPointMultiple;
    private Integer customerDayType;

    public CustomerDayPointRule() {
    }

    public Integer getCustomerDay() {
        return this.customerDay;
    }

    public void setCustomerDay(Integer customerDay) {
        this.customerDay = customerDay;
    }

    public BigDecimal getCustomerDayPointMultiple() {
        return this.customerDayPointMultiple;
    }

    public void setCustomerDayType(Integer customerDayType) {
        this.customerDayType = customerDayType;
    }

    public void setCustomerDayPointMultiple(BigDecimal customerDayPointMultiple) {
        this.customerDayPointMultiple = customerDayPointMultiple;
    }

    /**
     * Both predicates are null-safe, so an unset type makes each one false; the type has a setter
     * but no getter, so callers can only test for codes 1 and 2.
     */
    public boolean isCustomerDayTypeOne() {
        return this.customerDayType != null && DecimalUtils.equals(this.customerDayType.intValue(), 1);
    }

    public boolean isCustomerDayTypeTwo() {
        return this.customerDayType != null && DecimalUtils.equals(this.customerDayType.intValue(), 2);
    }
}
