/*
 * Process-wide constants and mutable globals: a currency symbol, a few locales, boxed short values
 * and a lookup from promotion type codes to string resource IDs.
 */
package cn.valririo.www.config;

import cn.valririo.www.core.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Constants {

    /**
     * Default value only; PosApplication.onConfigurationChanged overwrites it from settings, so
     * callers should read it each time rather than keep a copy.
     */
    public static String currencySymbol = "\uffe5";

    /**
     * 俄罗斯、香港、巴西区域
     */
    public static final Locale russianLocale = new Locale("RU", "ru", "");
    public static final Locale hongKongLocale = new Locale("zh", "HK");
    public static final Locale brazilLocale = new Locale("pt", "BR", "");

    public static final Short SHORT_ZERO = 0;
    public static final Short SHORT_ONE = 1;

    /**
     * Null until initPromotionTypeMap runs; each call swaps in a new map, so a reference taken
     * earlier keeps the old one.
     */
    public static Map<String, Integer> promotionTypeMap;

    public static void initPromotionTypeMap() {
        // Fills 13 entries through an anonymous HashMap subclass initializer; values are R.string
        // IDs, so callers still resolve the text with getString.
        promotionTypeMap = new HashMap<String, Integer>(14) {{
            put("NONE", R.string.promotion_none);
            put("PROMOTION_GIFT", R.string.promotion_gift);
            put("PROMOTION_PRODUCT_REDEMPTION", R.string.promotion_product_redemption);
            put("PROMOTION_PRODUCT_DISCOUNT", R.string.promotion_product_discount);
            put("PROMOTION_PRODUCT_HALF_PRICE", R.string.promotion_product_half_price);
            put("CUSTOMER_DISCOUNT", R.string.customer_discount);
            put("ITEM_MANUAL_DISCOUNT", R.string.item_manual_discount);
            put("PROMOTION_COMBO", R.string.promotion_combo);
            put("PROMOTION_CASH_BACK", R.string.promotion_cash_back);
            put("CUSTOMER_PASS_PRODUCT_DISCOUNT", R.string.customer_pass_product_discount);
            put("CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT", R.string.customer_point_exchange_money_discount);
            put("CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT", R.string.customer_point_exchange_product_discount);
            put("ENTIRE_DISCOUNT", R.string.entire_discount);
        }};
    }
}
