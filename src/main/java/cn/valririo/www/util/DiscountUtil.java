/*
 * Forwards a stored discount to KeyboardUtil.convertDiscount, sharing its null and reversal rules.
 */
package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * 折扣显示
 */
public class DiscountUtil {

    /**
     * 存储的折扣（百分比）转成输入框里显示的值，随版本的折扣显示方式
     */
    public static BigDecimal toDisplayDiscount(BigDecimal discount) {
        return KeyboardUtil.convertDiscount(discount);
    }
}
