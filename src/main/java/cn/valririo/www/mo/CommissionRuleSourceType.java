/*
 * Fixed set of four source kinds that a commission rule can be tied to.
 */
package cn.valririo.www.mo;

public enum CommissionRuleSourceType {
    CUSTOMER_RECHARGE,
    PRODUCT_SELL,
    SERVICE_WORK,
    SHOPPINGCARD_RECHARGE
}
