/*
 * Three coupon conversion modes, each holding a fixed integer code in typeValue.
 */
package cn.garravan.valririo.checkout.discount;

public enum CouponConversionMode {
    NONE(0),
    CONVERT_COUPON_TO_EXPECTED_PROMOTION_RULE(1),
    NORMAL(2);

    int typeValue;

    CouponConversionMode(int typeValue) {
        this.typeValue = typeValue;
    }
}
