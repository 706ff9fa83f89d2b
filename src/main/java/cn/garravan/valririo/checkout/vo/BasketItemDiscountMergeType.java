/*
 * Two constants only, with no fields or methods.
 */
package cn.garravan.valririo.checkout.vo;

// 优惠明细的合并方式：相同的明细合并为一条，或按数量拆开
public enum BasketItemDiscountMergeType {
    MERGE,
    SPLIT
}
