/*
 * Enum with a single constant, RANDOM, and no fields or methods.
 */
package cn.valririo.www.mo;

public enum SaleGuiderType {
    RANDOM
}
