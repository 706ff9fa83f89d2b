package cn.garravan.valririo.checkout.vo;

/**
 * 随赠品包赠送的商品行
 */
public class GiftBundleBasketItem extends BasketItem {
}
