/*
 * Empty subclass that adds nothing to BaseQuery's shared helpers.
 */
package cn.garravan.valririo.checkout.promotion.query;

public class PromotionQuery extends BaseQuery {
}
