package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.math.BigDecimal;
import java.util.List;

public class BasketItemProcessor {
	protected List<BasketItem> basketItems;
	protected Basket basket;
	
	public BasketItemProcessor(Basket basket, List<BasketItem> basketItems) {
		super();
		this.basket = basket;
		this.basketItems = BasketHelper.copyAll(basketItems);
	}
	
	public boolean isPositive(BasketItem basketItem) {
		return basketItem != null && basketItem.getQuantity().compareTo(BigDecimal.ZERO) > 0;
	}
	
	/**
	 * One unit per pass for lines that can be merged or split; otherwise the whole line in one
	 * pass.
	 */
	protected BigDecimal computeQuantity(BasketItem basketItem) {
		if (BasketHelper.canMergeOrSplit(basketItem, basket)) {
			return BigDecimal.ONE;
		}
		return basketItem.getQuantity();
	}

	public void start() {
		init();
		int i = 0;
		// Each pass applies a copy and takes its final quantity off the source line. For example,
		// 3 units taken one at a time leave 2, 1 and then 0. Only at 0, or on a line that starts
		// non-positive (which is skipped), does the index advance.
		while (i < basketItems.size()) {
			BasketItem merge_item = basketItems.get(i);
			if (!isPositive(merge_item)) {
				i++;
				continue;
			}
			
			BigDecimal mergeQuantity = merge_item.getQuantity();
			BigDecimal quantity = computeQuantity(merge_item);
			BasketItem basketItem = BasketHelper.copyItem(merge_item);
			basketItem.setQuantity(quantity);
			
			try {
				// A non-positive amount ends the whole loop, not just this line. The finally block
				// still runs first.
				if (!isPositive(basketItem))
					break;
				applyItem(basketItem);
			} finally {
				merge_item.setQuantity(mergeQuantity.subtract(basketItem.getQuantity()));
				// move on to the next item once this one's quantity is used up
				if (merge_item.getQuantity().compareTo(BigDecimal.ZERO) == 0)
				{
					i++;
				}
			}
		}
	}

	public void applyItem(BasketItem basketItem) {}

	public void init() {}
}
