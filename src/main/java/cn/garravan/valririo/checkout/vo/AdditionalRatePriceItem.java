/*
 * Name-and-rate pair for a surcharge taken as a share of an amount; it only holds the values and
 * does no arithmetic.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * 按比例收取的附加费（如 surcharge），rate 为百分比
 */
public class AdditionalRatePriceItem {
    private String name;
    private BigDecimal rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
