/*
 * Holds one DiscountContext fixed at construction; filters read the customer, user, date and
 * credentials through it.
 */
package cn.garravan.valririo.checkout.discount.rule.context;

import cn.garravan.valririo.checkout.vo.DiscountContext;

public class DiscountContextHolder {

	private DiscountContext discountContext;

	public DiscountContextHolder(DiscountContext discountContext) {
		super();
		this.discountContext = discountContext;
	}

	public DiscountContext getDiscountContext() {
		return discountContext;
	}

}
