/*
 * Holds a list of fee type entries, each with its own property bag, plus one property bag for the
 * whole factor. addFeeFactorItem appends without checking for duplicates. Lookups and
 * removeFeeType act on the first entry of a type. copy builds a new factor that shares the entry
 * objects but has its own list and bag.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.List;

public class FeeFactor {

	private List<FeeFactorItem> feeFactorItems = new ArrayList<FeeFactorItem>();
	private PropertyBag propertyBag = new PropertyBag();

	public enum FeeType {
		BASKET_ITEM__EXCLUDE_BASKET_ITEM, // 该费率指定使用该商品计价，忽略其它商品的费率
		BASKET_ITEM__EXCLUDE_UN_DISCOUNTABLE_ADDITIONAL_PRICE_ITEM, // 该费率指定使用该商品计价，并且在计算金额时会自动排除附加价格（如费率、赠品等）
		SINGLE, // 全部一个费率
		ADAPTIVE_SCALE, // 全部一个费率，但动态适应金额范围
	}
	/**
	 * Property names used as keys in the property bags.
	 */
	public static class FeeProperyKey {
		public static String BASKET_ITEM_DISCOUNT__DISCOUNT = "additionalPriceDiscountOfBasketItem";
		public static String BASKET_ITEM__ADDITIONAL_PRICE_KEY = "additionalPriceKey";
		public static String BASKET__DISCOUNT = "additionalPriceDiscountOfBasket";
	}
	public class FeeFactorItem {
		private FeeType feeType;
		private PropertyBag propertyBag = new PropertyBag();

		public FeeType getFeeType() {
			return feeType;
		}

		public void setFeeType(FeeType feeType) {
			this.feeType = feeType;
		}

		public PropertyBag getPropertyBag() {
			return propertyBag;
		}

		public void setPropertyBag(PropertyBag propertyBag) {
			this.propertyBag = propertyBag;
		}
	}

	public PropertyBag getPropertyBag() {
		return propertyBag;
	}

	/**
	 * Stores the given bag itself in the new entry, so later changes to that bag show in the
	 * entry. Returns this so calls can be chained.
	 */
	public FeeFactor addFeeFactorItem(FeeType feeType, PropertyBag propertyBag) {
		FeeFactorItem feeFactorItem = new FeeFactorItem();
		feeFactorItem.feeType = feeType;
		feeFactorItem.propertyBag = propertyBag;
		feeFactorItems.add(feeFactorItem);
		return this;
	}

	public FeeFactor addFeeFactorItem(FeeType feeType) {
		return addFeeFactorItem(feeType, new PropertyBag());
	}

	public boolean hasFeeType(FeeType feeType) {
		return getFeeFactorItem(feeType) != null;
	}

	/**
	 * Removes only the first entry of the type, so a type that was added twice is still reported
	 * by hasFeeType afterwards.
	 */
	public FeeFactor removeFeeType(FeeType feeType) {
		if (hasFeeType(feeType)) {
			feeFactorItems.remove(getFeeFactorItem(feeType));
		}
		return this;
	}

	public FeeFactorItem getFeeFactorItem(FeeType feeType) {
		for (FeeFactorItem item : feeFactorItems) {
			if (item.feeType == feeType) {
				return item;
			}
		}
		return null;
	}


	/**
	 * The new factor gets its own list, so adding or removing entries does not affect the
	 * original. The entries themselves are the same objects, though, so changing one entry's bag
	 * shows in both factors.
	 */
	public FeeFactor copy() {
		FeeFactor copy = new FeeFactor();
		for (FeeFactorItem item : feeFactorItems) {
			copy.feeFactorItems.add(item);
		}
		// Copies the factor-level bag key by key into the copy's own bag.
		for (String key : propertyBag.getAllPropertyNames()) {
			copy.propertyBag.putProperty(key, propertyBag.getProperty(key));
		}
		return copy;
	}

	public FeeFactor putProperty(String key, Object property) {
		propertyBag.putProperty(key, property);
		return this;
	}
}
