/*
 * Narrows a basket to the items a set of entity bindings applies to. Bindings with include type 2
 * remove matching items first, then the remaining bindings select from what is left. A binding can
 * match by product uid, category uid or any of an item's product tag uids, and the entity type is
 * compared case-insensitively. Bindings with any other entity type are ignored.
 */
package cn.garravan.valririo.checkout.discount.filter;

import cn.garravan.valririo.checkout.promotion2.EntityBinding;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class BasketItemMatcher {
    /**
     * A null or empty binding list returns the caller's list object unchanged. Otherwise the
     * result is a new list, and the input list is never modified.
     */
    public static List<BasketItem> filterBasketItems(List<BasketItem> basketItems, List<EntityBinding> entityBindings) {
        if (entityBindings == null) {
            return basketItems;
        }
        if (entityBindings.size() == 0) {
            return basketItems;
        }

        // Works on a copy. Every loop below walks backward, so removing index i never shifts an
        // item that has not been visited yet.
        List<BasketItem> leftItems = new ArrayList<>(basketItems);
        List<EntityBinding> excludeBindings = new ArrayList<>();
        List<EntityBinding> includeBindings = new ArrayList<>();

        // Include type 2 marks an exclusion binding
        for (EntityBinding entityBinding : entityBindings) {
            if (entityBinding.getIncludeType() == 2) {
                excludeBindings.add(entityBinding);
            } else {
                includeBindings.add(entityBinding);
            }
        }

        for (EntityBinding entityBinding : excludeBindings) {
            if ("product".equalsIgnoreCase(entityBinding.getEntityType())) {
                long uid = entityBinding.getEntityKey();
                // Drops every remaining item of the excluded product, not just the first one.
                for (int i = leftItems.size() - 1; i >= 0; --i) {
                    if (leftItems.get(i).getProductUid() == uid) {
                        leftItems.remove(i);
                    }
                }
                continue;
            }

            if ("category".equalsIgnoreCase(entityBinding.getEntityType())) {
                long categoryUid = entityBinding.getEntityKey();
                for (int i = leftItems.size() - 1; i >= 0; --i) {
                    if (leftItems.get(i).getCategoryUid() == categoryUid) {
                        leftItems.remove(i);
                    }
                }
                continue;
            }

            if ("productTag".equalsIgnoreCase(entityBinding.getEntityType())) {
                long productTagUid = entityBinding.getEntityKey();
                for (int i = leftItems.size() - 1; i >= 0; --i) {
                    BasketItem basketItem = leftItems.get(i);
                    // The break after a removal ensures an item that carries the excluded tag
                    // twice is removed once and index i stays valid.
                    for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; --j) {
                        if (basketItem.getProductTagUids().get(j).longValue() == productTagUid) {
                            leftItems.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        // With only exclusions, everything that survived them is the answer.
        if (includeBindings.size() == 0) {
            return leftItems;
        }

        // Each matched item is moved out of leftItems, so an item matching several include
        // bindings appears once. The order follows binding order, and within one binding it is
        // reverse basket order. For example, with items A(product 1), B(product 2) and C(category
        // 5), and include bindings product 2 then category 5, the result is [B, C].
        List<BasketItem> filteredItems = new ArrayList<>();
        for (EntityBinding entityBinding : includeBindings) {
            if ("product".equalsIgnoreCase(entityBinding.getEntityType())) {
                long uid = entityBinding.getEntityKey();
                for (int i = leftItems.size() - 1; i >= 0; --i) {
                    BasketItem basketItem = leftItems.get(i);
                    if (basketItem.getProductUid() == uid) {
                        filteredItems.add(basketItem);
                        leftItems.remove(i);
                    }
                }
                continue;
            }

            if ("category".equalsIgnoreCase(entityBinding.getEntityType())) {
                long categoryUid = entityBinding.getEntityKey();
                for (int i = leftItems.size() - 1; i >= 0; --i) {
                    BasketItem basketItem = leftItems.get(i);
                    if (basketItem.getCategoryUid() == categoryUid) {
                        filteredItems.add(basketItem);
                        leftItems.remove(i);
                    }
                }
                continue;
            }

            if ("productTag".equalsIgnoreCase(entityBinding.getEntityType())) {
                long productTagUid = entityBinding.getEntityKey();
                for (int i = leftItems.size() - 1; i >= 0; --i) {
                    BasketItem basketItem = leftItems.get(i);
                    for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; --j) {
                        if (basketItem.getProductTagUids().get(j).longValue() == productTagUid) {
                            filteredItems.add(basketItem);
                            leftItems.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        // If no include binding matches anything, this list is empty even though items remained
        // after the exclusions.
        return filteredItems;
    }
}
