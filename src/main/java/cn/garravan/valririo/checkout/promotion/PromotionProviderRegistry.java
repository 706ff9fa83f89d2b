/*
 * Installs the given PromotionRepository on the DiscountEngine singleton through
 * setCustomerService, with a single static call.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.discount.DiscountEngine;

/**
 * 提供注册 PromotionRepository 的方法
 */
public class PromotionProviderRegistry {

    /**
     * 注册一个 PromotionRepository
     */
    public static void register(PromotionRepository providerService) {
        DiscountEngine.getInstance().setCustomerService(providerService);
    }
}
