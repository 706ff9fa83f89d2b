/*
 * Lists the kinds of discount, each with a fixed int code. The codes run from 0 to 13, then jump
 * to 100 and 101. The main method prints one constant's name and its code, looked up both directly
 * and by name.
 */
package cn.garravan.valririo.checkout.vo;

public enum DiscountType {
	NONE(0),//默认值
	PROMOTION_GIFT(1),//赠品
	PROMOTION_PRODUCT_REDEMPTION(2),//商品换购
	PROMOTION_PRODUCT_DISCOUNT(3),//折扣
	PROMOTION_PRODUCT_HALF_PRICE(4),//第二件x折
	CUSTOMER_DISCOUNT(5),//会员打折(这里所说的会员打折是指只适用于该会员等级定义的商品打折)
	ITEM_MANUAL_DISCOUNT(6),//折让
	PROMOTION_COMBO(7),//商品组合
	PROMOTION_CASH_BACK(8),//返现
	CUSTOMER_PASS_PRODUCT_DISCOUNT(9),//会员通行证专享商品,该类型的商品折扣除了这个折扣，还包含会员等级打折，所以这个不一定是表面上的折扣力度
	CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT(10),//积分兑购抵减金额
	CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT(11),//积分兑购商品自己
	ENTIRE_DISCOUNT(12),// 整单折扣
	PROMOTION_GRADIENT_DISCOUNT(13),// 满N件满M件等，级差折扣
	ENJOY_CUSTOMER_DISCOUNT(100),
	ENJOY_CASH_BACK_DISCOUNT(101);
	int typeValue;

	DiscountType(int typeValue){
		this.typeValue =  typeValue;
	}
	/**
	 * Returns the number given in the declaration, not the ordinal. For example,
	 * ENJOY_CUSTOMER_DISCOUNT returns 100 while its ordinal is 14.
	 */
	public int getTypeValue(){
		return typeValue;
	}
	public static void main(String[] args){
		System.out.println(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
		System.out.println(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.getTypeValue());
		System.out.println(DiscountType.valueOf("CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT").getTypeValue());
	}
}
