/*
 * Why a rule was expected to match, each reason with a fixed int code.
 */
package cn.garravan.valririo.checkout.vo;

public enum ExpectedMatchingRuleItemReason {
	NONE(0),
	COUPON(1),
	FORCE(2);

	int typeValue;

	ExpectedMatchingRuleItemReason(int typeValue){
		this.typeValue =  typeValue;
	}
	public int getTypeValue(){
		return typeValue;
	}
}
