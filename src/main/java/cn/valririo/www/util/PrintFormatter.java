/*
 * Builds sale-line Product objects from an SdkProduct for weighed or unit-converted goods, and
 * computes a barcode check digit. createScaleProduct picks a quantity or discount rule from
 * AppSettings.scaleBaudRate, and createUnitProduct rescales quantity by the base unit's name when
 * AppSettings.enableSpecialPrice is on. Both read AppSettings at call time and mark the result as
 * scale-weighed, with merge and split disabled (1) unless the touch display setting is on.
 */
package cn.valririo.www.util;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PrintFormatter {
    /**
     * Returns a new five-slot array with the app's null_str resource text first and empty strings
     * in the other four slots.
     */
    public static String[] getDefaultStrings() {
        return new String[]{
                PosApplication.getInstance().getString(R.string.null_str),
                "",
                "",
                "",
                ""
        };
    }

    public static Product createScaleProduct(SdkProduct sdkProduct, BigDecimal weight, BigDecimal num) {
        BigDecimal sellPrice = sdkProduct.getSellPrice();
        String scaleType = AppSettings.scaleBaudRate;
        // 根据配置的类型选择创建方式
        int scaleCase;
        // The hash switch plus the equals check map the configured string to case 0 to 3; a hash
        // hit with a different string, or any other value, gives -1, which leaves product null and
        // returns null.
        switch (scaleType.hashCode()) {
            case 365325941:
                scaleCase = scaleType.equals("") ? 0 : -1;
                break;
            case 631577036:
                scaleCase = scaleType.equals("") ? 1 : -1;
                break;
            case -1508534795:
                scaleCase = scaleType.equals("") ? 2 : -1;
                break;
            case 703229507:
                scaleCase = scaleType.equals("") ? 3 : -1;
                break;
            default:
                scaleCase = -1;
                break;
        }
        Product product = null;
        switch (scaleCase) {
            case 0:
                // A non-positive sell price would divide by zero or give a negative quantity
                // below, so no product is built.
                if (sellPrice.compareTo(BigDecimal.ZERO) <= 0) {
                    return null;
                }
                // Quantity is weight divided by sell price at 5 decimals, so weight 12.50 at price
                // 5.00 gives 2.50000.
                product = new Product(sdkProduct, weight.divide(sellPrice, 5, RoundingMode.HALF_UP));
                product.setScaleWeighing(true);
                product.setDisableMergeAndSplit(!AppSettings.enableTouchDisplay ? 1 : 0);
                break;
            case 1:
                product = new Product(sdkProduct, num);
                product.setDisableMergeAndSplit(!AppSettings.enableTouchDisplay ? 1 : 0);
                product.setScaleWeighing(true);
                break;
            case 2:
            case 3:
                if (sellPrice.compareTo(BigDecimal.ZERO) <= 0) {
                    return null;
                }
                product = new Product(sdkProduct, num);
                // The discount percent is weight over price times num, at 10 decimals, times 100:
                // weight 9, price 5 and num 2 give 0.9, then 90. num must be non-zero, or divide
                // throws ArithmeticException.
                product.setManualDiscount(weight.divide(sdkProduct.getSellPrice().multiply(num), 10, RoundingMode.HALF_UP).multiply(new BigDecimal(100)));
                product.setScaleWeighing(true);
                product.setDisableMergeAndSplit(!AppSettings.enableTouchDisplay ? 1 : 0);
                break;
        }
        return product;
    }


    /**
     * If special pricing is off, the base unit or its name is missing, or the name is unknown, num
     * is kept unchanged, the unit name stays null and the uid stays 0.
     */
    public static Product createUnitProduct(SdkProduct sdkProduct, BigDecimal num) {
        BigDecimal tmpNum = num;
        String unitName = null;
        long unitUid = 0;
        if (AppSettings.enableSpecialPrice) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();

            if (baseUnit != null && baseUnit.getSyncProductUnit() != null && StringUtils.isValidString(baseUnit.getSyncProductUnit().getName())) {
                String unitKey = baseUnit.getSyncProductUnit().getName().toLowerCase();
                // 按单位名称确定换算的除数
                int divisor = -1;
                // The lowercased unit name selects a divisor of 1, 50, 500 or 1000; any other name
                // gives -1 and skips conversion.
                switch (unitKey.hashCode()) {
                    case 103:
                        divisor = unitKey.equals("") ? 1 : -1;
                        break;
                    case 20811:
                        divisor = unitKey.equals("") ? 1 : -1;
                        break;
                    case 1626642:
                        divisor = unitKey.equals("") ? 500 : -1;
                        break;
                    case 26020:
                        divisor = unitKey.equals("") ? 500 : -1;
                        break;
                    case 52524:
                        divisor = unitKey.equals("") ? 50 : -1;
                        break;
                    case 20004:
                        divisor = unitKey.equals("") ? 50 : -1;
                        break;
                    case 3420:
                        divisor = unitKey.equals("") ? 1000 : -1;
                        break;
                    case 672184:
                        divisor = unitKey.equals("") ? 1000 : -1;
                        break;
                    case 681576:
                        divisor = unitKey.equals("") ? 1000 : -1;
                        break;
                    default:
                        divisor = -1;
                        break;
                }

                if (divisor > -1) {
                    unitName = baseUnit.getSyncProductUnit().getName();
                    unitUid = baseUnit.getSyncProductUnit().getUid();

                    // maxOrderItems picks the conversion factor, and any value other than 0 or 1
                    // records the unit but keeps the quantity. The result is num times the factor
                    // over the divisor at 3 decimals, so a product of 1500 with divisor 1000 gives
                    // 1.500.
                    if (AppSettings.maxOrderItems == 0) {
                        tmpNum = tmpNum.multiply(NumberUtil.conversionFactor).divide(new BigDecimal(divisor), 3, RoundingMode.HALF_UP);
                    } else if (AppSettings.maxOrderItems == 1) {
                        tmpNum = tmpNum.multiply(NumberUtil.alternateConversionFactor).divide(new BigDecimal(divisor), 3, RoundingMode.HALF_UP);
                    }


                }
            }
        }

        Product itemProduct = new Product(sdkProduct, tmpNum);
        // The amount is the sell price times the possibly converted quantity, without rounding.
        itemProduct.setAmount(sdkProduct.getSellPrice().multiply(tmpNum));
        itemProduct.setScaleWeighing(true);
        itemProduct.setDisableMergeAndSplit(!AppSettings.enableTouchDisplay ? 1 : 0);
        itemProduct.setProductUnitName(unitName);
        itemProduct.setProductUnitUid(unitUid);
        return itemProduct;
    }

    /**
     * 计算校验码
     */
    public static int calcCheckDigit(StringBuilder rx) {
        int even = 0;
        int odd = 0;
        // Weights 3 and 1 alternate from the last digit backwards, as in EAN-13 and EAN-8.
        for (int i = 0; i < rx.length(); i++) {
            // Positions at an odd distance from the end, counting the last as 1, go into the
            // weight-3 sum; subtracting 48 turns an ASCII digit into its value.
            if ((rx.length() - i) % 2 == 1)
                even += rx.charAt(i) - 48;
            else
                odd += rx.charAt(i) - 48;
        }
        // For "123", the weight-3 sum is 1+3=4 and the other sum is 2, so the total is 14, and
        // 10-4 gives check digit 6.
        int sum = even * 3 + odd;
        sum = 10 - sum % 10;
        // The final modulo turns 10, reached when the total is a multiple of 10, into 0.
        return sum % 10;
    }
}
