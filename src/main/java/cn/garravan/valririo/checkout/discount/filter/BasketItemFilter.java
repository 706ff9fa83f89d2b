/*
 * Static helper that narrows a list of basket items by promotion targets keyed on product uid,
 * category uid or product tag uid. Targets with includeType 2 are applied first and strip matching
 * items from a copy. The remaining targets then pick the matching survivors into the result.
 * Entity type names are compared case-insensitively, and targets with any other entity type are
 * ignored.
 */
package cn.garravan.valririo.checkout.discount.filter;

import cn.garravan.valririo.checkout.promotion2.PromotionTarget;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 提供在购物篮中的商品中查找特定商品或者同类商品的静态工具方法
 * </p>
 */
public class BasketItemFilter {

	/**
	 * 过滤购物篮商品。目标（商品、商品分类或者商品标签）中 includeType 为 2 的，先从购物篮商品中移除与之匹配的商品；
	 * 如果还有其余目标，则返回剩余商品中与这些目标相匹配的商品，没有任何匹配时返回一个空的列表。
	 * 目标列表为null时返回空列表，目标列表为空时原样返回购物篮商品。
	 * 
	 * @param basketItems
	 *            待过滤的商品列表
	 * @param includeOrExcludeTargets
	 *            指定的商品目标列表
	 * @return 过滤后的商品列表。
	 */
	public static List<BasketItem> filterBasketItems(List<BasketItem> basketItems, List<PromotionTarget> includeOrExcludeTargets) {

		if (includeOrExcludeTargets == null) {
			return new ArrayList<BasketItem>();
		}

		if (includeOrExcludeTargets.size() == 0) {
			// Returns the caller's own list, not a copy.
			return basketItems;
		}

		// Removals below act on this copy, so the caller's list is left unchanged.
		List<BasketItem> copyBasketItems = new ArrayList<BasketItem>(basketItems);

		// includeType 为 2 的目标：从候选商品中移除与之匹配的商品
		List<PromotionTarget> includeTargets = new ArrayList<PromotionTarget>();
		// 其余目标：从剩余商品中收集与之匹配的商品作为结果
		List<PromotionTarget> excludeTargets = new ArrayList<PromotionTarget>();
		for (PromotionTarget target : includeOrExcludeTargets) {
			if (target.getIncludeType() == 2) {
				includeTargets.add(target);
			} else {
				excludeTargets.add(target);
			}
		}

		for (PromotionTarget target : includeTargets) {
			if ("product".equalsIgnoreCase(target.getEntityType())) {
				long includeProductUid = target.getEntityKey();
				// Iterates backward so that removing index i keeps the indices still to be visited
				// valid.
				for (int i = copyBasketItems.size() - 1; i >= 0; i--) {
					BasketItem basketItem = copyBasketItems.get(i);
					if (basketItem.getProductUid() == includeProductUid) {
						copyBasketItems.remove(i);
					}
				}
			} else if ("category".equalsIgnoreCase(target.getEntityType())) {
				long categoryUid = target.getEntityKey();
				for (int i = copyBasketItems.size() - 1; i >= 0; i--) {
					BasketItem basketItem = copyBasketItems.get(i);
					if (basketItem.getCategoryUid() == categoryUid) {
						copyBasketItems.remove(i);
					}
				}
			} else if ("productTag".equalsIgnoreCase(target.getEntityType())) {
				long productTagUid = target.getEntityKey();
				for (int i = copyBasketItems.size() - 1; i >= 0; i--) {
					BasketItem basketItem = copyBasketItems.get(i);
					// The break ends the tag scan once the item is removed, so an item carrying
					// several matching tags is removed only once.
					for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; j--) {
						if (basketItem.getProductTagUids().get(j) == productTagUid) {
							copyBasketItems.remove(i);
							break;
						}
					}
				}
			}
		}

		// With only includeType-2 targets, the surviving items are the result.
		if (excludeTargets.size() == 0) {
			return copyBasketItems;
		}

		List<BasketItem> newBasketItemList = new ArrayList<BasketItem>();
		for (PromotionTarget target : excludeTargets) {

			if ("product".equalsIgnoreCase(target.getEntityType())) {
				long excludeProductUid = target.getEntityKey();
				for (int i = copyBasketItems.size() - 1; i >= 0; i--) {
					BasketItem basketItem = copyBasketItems.get(i);
					if (basketItem.getProductUid() == excludeProductUid) {
						newBasketItemList.add(basketItem);
						// The matched item is also taken out of the copy, so a later target that
						// matches the same item cannot add it twice. Each target appends its
						// matches in reverse basket order.
						copyBasketItems.remove(i);
					}
				}
			} else if ("category".equalsIgnoreCase(target.getEntityType())) {
				long excludeCategoryUid = target.getEntityKey();
				for (int i = copyBasketItems.size() - 1; i >= 0; i--) {
					BasketItem basketItem = copyBasketItems.get(i);
					if (basketItem.getCategoryUid() == excludeCategoryUid) {
						newBasketItemList.add(basketItem);
						copyBasketItems.remove(i);
					}
				}
			} else if ("productTag".equalsIgnoreCase(target.getEntityType())) {
				long excludeproductTagUid = target.getEntityKey();
				for (int i = copyBasketItems.size() - 1; i >= 0; i--) {
					BasketItem basketItem = copyBasketItems.get(i);
					for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; j--) {
						if (basketItem.getProductTagUids().get(j) == excludeproductTagUid) {
							newBasketItemList.add(basketItem);
							copyBasketItems.remove(i);
							break;
						}
					}
				}
			}
		}

		return newBasketItemList;
	}
}
