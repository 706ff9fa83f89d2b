/*
 * Declares no fields or methods, so instances hold no state.
 */
package cn.valririo.www.vo;

public class SdkPromotionProductDiscount {

}
