/*
 * Checks how NumberUtil formats, rounds, parses and divides amounts and quantities. Money
 * formatting follows the static AppSettings.decimalPlaces, which the tests set and the @After
 * method resets to 2.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import cn.valririo.www.config.AppSettings;

/**
 * 金额与数量的显示、四舍五入和解析，按 AppSettings.decimalPlaces（2 或 3 位）
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberUtilTest {

    @After
    public void restoreDecimalPlaces() {
        // The setting is static and the first test leaves it at 3, so it is reset after every
        // test.
        AppSettings.decimalPlaces = 2;
    }

    @Test
    public void moneyIsRoundedHalfUpAndKeepsItsPlaces() {
        AppSettings.decimalPlaces = 2;
        // Half-up at 2 places: 12.345 becomes 12.35 and 2.005 becomes 2.01. The negative -2.005
        // rounds away from zero to -2.01, and null formats as 0.00.
        assertEquals("12.35", NumberUtil.formatAmount(new BigDecimal("12.345")));
        assertEquals("2.01", NumberUtil.formatMoney(new BigDecimal("2.005")));
        assertEquals("-2.01", NumberUtil.formatAmount(new BigDecimal("-2.005")));
        assertEquals("3.00", NumberUtil.formatPrice(new BigDecimal("3")));
        assertEquals("0.00", NumberUtil.formatAmount(null));

        AppSettings.decimalPlaces = 3;
        // With 3 places, 12.3454 keeps three digits and drops the fourth, giving 12.345.
        assertEquals("12.345", NumberUtil.formatAmount(new BigDecimal("12.3454")));
    }

    @Test
    public void quantitiesDropTrailingZeros() {
        assertEquals("2.5", NumberUtil.format(new BigDecimal("2.50")));
        assertEquals("3", NumberUtil.formatNumber(new BigDecimal("3.000")));
        assertEquals("100", NumberUtil.formatDiscount(NumberUtil.DEFAULT_DISCOUNT));
        // formatQuantity rounds before dropping zeros, so 0.001 shows as 0 rather than 0.001.
        assertEquals("0", NumberUtil.formatQuantity(new BigDecimal("0.001")));
        assertEquals("100", NumberUtil.formatOrDefault(null, "100"));
    }

    @Test
    public void parsingToleratesBlanksAndGarbage() {
        // Surrounding spaces and the thousands comma are removed before parsing.
        assertEquals(0, new BigDecimal("1234.5").compareTo(NumberUtil.parseDecimal(" 1,234.5 ")));
        assertEquals(BigDecimal.ZERO, NumberUtil.toBigDecimal(""));
        assertEquals(BigDecimal.ZERO, NumberUtil.toBigDecimal("abc"));
        assertEquals(NumberUtil.DEFAULT_DISCOUNT, NumberUtil.parseDecimal(null, NumberUtil.DEFAULT_DISCOUNT));
    }

    @Test
    public void divisionByZeroGivesZeroAndSharesAreRounded() {
        // Dividing by zero returns zero instead of throwing. BigDecimal equals also compares
        // scale, so 10 / 3 must come back as exactly 3.33, and 2.47 × 3 as 7.41 with two places.
        assertEquals(BigDecimal.ZERO, NumberUtil.divideAmount(new BigDecimal("10"), BigDecimal.ZERO));
        assertEquals(new BigDecimal("3.33"), NumberUtil.divideAmount(new BigDecimal("10"), new BigDecimal("3")));
        assertEquals(new BigDecimal("7.41"), NumberUtil.calcSubtotal(new BigDecimal("2.47"), new BigDecimal("3")));
    }
}
