/*
 * Two-value flag with no fields or methods.
 */
package cn.garravan.valririo.checkout.vo;

// 销售类型：销售或退货
public enum SalesType {
    SALE,
    REFUND
}
