/*
 * Static helpers that work on lists of BasketItemDiscount, where a discount is a percentage and
 * 100 means full price. They filter discounts by promotion rule or discount type, sum prices and
 * fees, and split entries into single units or merge them back into larger ones. They also reorder
 * entries to follow the basket's order, stack or unwind discount composites, and build the
 * per-rule item sets a group must match. Several methods change their arguments: mergeInto edits
 * both the list and the item being merged, sortDiscountsByBasket rewrites the caller's list, and
 * takeUncomposedBasketItems removes entries from its input. cloneDiscount copies the basket items
 * and the composite list, so callers can change a copy without touching the source.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.promotion2.RuleCredential;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountCollection;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.FeeFactor;
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各种折扣运算等辅助类
 */
public class DiscountUtils {
    /**
     * 过滤出使用某特定促销规则的折扣结果
     *
     * @param basketItemDiscounts1 折扣结果集
     * @param promotionRuleUid     特定的促销规则Uid
     * @return 返回过滤后的折扣结果集
     */
    public static List<BasketItemDiscount> findByPromotionRuleUid(Collection<BasketItemDiscount> basketItemDiscounts1, long promotionRuleUid) {
        // Returns a new list and leaves the input unchanged; entries whose rule uid is null never
        // match.
        List<BasketItemDiscount> basketItemDiscounts = new ArrayList<>();
        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts1) {
            // The null check must come first, because comparing the Long with a primitive long
            // unboxes it and would throw NullPointerException on null.
            if (basketItemDiscount.getPromotionRuleUid() != null && basketItemDiscount.getPromotionRuleUid() == promotionRuleUid) {
                basketItemDiscounts.add(basketItemDiscount);
            }
        }
        return basketItemDiscounts;
    }

    /**
     * 计算金额与按取整方式处理后金额之差；注意ROUNDING_YUAN做的是四舍五入，而WIPE_ZERO_JIAO做的是去零；金额不大于0时返回0，结果保留四位小数
     *
     * @param cheapTickets 金额
     * @param roundingType 取整方式
     * @return 差额
     */
    public static BigDecimal roundDiscountAmount(BigDecimal cheapTickets, RoundingType roundingType) {
        BigDecimal cheapTicketsNotRounding;
        //四舍五入
        BigDecimal zero = BigDecimal.ZERO;
        // Gives amount minus rounded amount, so the sign depends on the direction of rounding.
        // ROUNDING_FEN on 12.347 gives 12.347 − 12.35 = −0.003, and WIPE_ZERO_JIAO on 12.347 gives
        // 12.347 − 12 = 0.347. WIPE_ZERO_FEN floors to one decimal, so 12.347 gives 0.047. A type
        // matched by none of these branches, null included, subtracts the amount from itself and
        // yields 0. An amount of zero or less skips rounding entirely.
        cheapTicketsNotRounding = cheapTickets.compareTo(BigDecimal.ZERO) > 0 ? cheapTickets.subtract(roundingType == RoundingType.ROUNDING_FEN ? cheapTickets.setScale(2, RoundingMode.HALF_UP) : (roundingType == RoundingType.ROUNDING_JIAO ? cheapTickets.setScale(1, RoundingMode.HALF_UP) : (roundingType == RoundingType.WIPE_ZERO_FEN ? cheapTickets.setScale(1, RoundingMode.FLOOR) : (roundingType == RoundingType.WIPE_ZERO_JIAO ? cheapTickets.setScale(0, RoundingMode.FLOOR) : (roundingType == RoundingType.ROUNDING_YUAN ? cheapTickets.setScale(0, RoundingMode.HALF_UP) : cheapTickets))))) : zero;

        //再四舍五入成四位小数
        cheapTicketsNotRounding = cheapTicketsNotRounding.setScale(4, RoundingMode.HALF_EVEN);

        // The result always has scale 4, so the examples above come back as −0.0030 and 0.3470.
        return cheapTicketsNotRounding;
    }

    /**
     * 交易明细价格，即让利后实际价格合计
     */
    public static BigDecimal sumBasketItemsPriceAfterDiscount(List<BasketItemDiscount> discounts) {
        // Adds each entry's total price after discount, then passes the sum through round. An
        // empty list gives the adjusted form of zero.
        BigDecimal result = BigDecimal.ZERO;
        for (BasketItemDiscount e : discounts) {
            result = result.add(e.getTotalBasketItemsPriceAfterDiscount());
        }
        result = round(result);
        return result;
    }

    /**
     * Both price sums in this class delegate their final scale to BasketHelper.adjustScale through
     * this method, so a change of scale policy belongs in one place.
     */
    private static BigDecimal round(BigDecimal result) {
        return BasketHelper.adjustScale(result);
    }

    /**
     * 交易明细价格，即让利后实际价格合计，去掉税金
     */
    public static BigDecimal sumPriceAfterDiscountWithoutTax(List<BasketItemDiscount> discounts) {
        // Same as sumBasketItemsPriceAfterDiscount, but adds the tax-free totals before the same
        // final scale step.
        BigDecimal result = BigDecimal.ZERO;
        for (BasketItemDiscount e : discounts) {
            result = result.add(e.getTotalBasketItemsPriceAfterDiscountWithoutTax());
        }
        result = round(result);
        return result;
    }

    /**
     * 拆分为最小单元，即价格无法再拆分为一个或多个完全相同价格的商品或项
     *
     * @param basketItemDiscounts
     */
    public static List<BasketItemDiscount> splitIntoSingleUnits(List<BasketItemDiscount> basketItemDiscounts) {
        // Produces one output entry per basket item of each input discount, and each entry holds
        // exactly one copied item. A splittable item with quantity 3 yields three entries, each
        // with quantity 1 and one item of quantity 1. An unsplittable item yields a single entry
        // carrying its whole quantity. The entry's quantity is taken from the item, not from the
        // source discount.
        List<BasketItemDiscount> singleUnitlist = new ArrayList<>();

        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
            for (BasketItem busketItem : basketItemDiscount.getBasketItems()) {
                // basketItemDiscountOne is a working template reused across loop passes. Each
                // result is cloned from it again before being added, so later setBasketItems calls
                // cannot reach entries already in the list.
                BasketItemDiscount basketItemDiscountOne = cloneDiscount(basketItemDiscount);
                BigDecimal q = busketItem.getQuantity();
                //先看对应的basketItem是否可以拆分
                if (BasketHelper.canMergeOrSplit(busketItem, basketItemDiscount.getDiscountResult().getBasket())) {
                    // Runs once per whole unit while at least one unit remains; for example, a
                    // quantity of 3 runs three times.
                    while (q.compareTo(BigDecimal.ONE) >= 0) {
                        basketItemDiscountOne.setQuantity(BigDecimal.ONE);
                        q = q.subtract(BigDecimal.ONE);

                        // A fresh list on each pass keeps the template from collecting the items
                        // of earlier units.
                        basketItemDiscountOne.setBasketItems(new ArrayList<>());
                        BasketItem basketItemOne = BasketHelper.copyItem(busketItem);
                        basketItemOne.setQuantity(BigDecimal.ONE);
                        basketItemDiscountOne.getBasketItems().add(basketItemOne);

                        singleUnitlist.add(cloneDiscount(basketItemDiscountOne));
                    }
                } else {
                    // An item that cannot be split keeps its full quantity in one entry, for both
                    // the discount and its copied item.
                    basketItemDiscountOne.setQuantity(q);
                    basketItemDiscountOne.setBasketItems(new ArrayList<>());
                    BasketItem basketItemOne = BasketHelper.copyItem(busketItem);
                    basketItemOne.setQuantity(q);
                    basketItemDiscountOne.getBasketItems().add(basketItemOne);

                    singleUnitlist.add(cloneDiscount(basketItemDiscountOne));
                }
            }
        }
        return singleUnitlist;
    }

    /**
     * 把basketItemDiscounts中的各项自动合并成尽可能大的项
     *
     * @param basketItemDiscounts
     * @return
     */
    public static List<BasketItemDiscount> mergeDiscounts(List<BasketItemDiscount> basketItemDiscounts) {
        // Starts from an empty list and folds the entries in with doNotKeepDiff set to true, so
        // group pages are ignored. The input objects themselves end up in the result or are folded
        // into it. Earlier entries keep their place and take on the quantities of later compatible
        // ones.
        List<BasketItemDiscount> mergedList = new ArrayList<>();
        for (BasketItemDiscount e : basketItemDiscounts) {
            mergeInto(mergedList, e, true);
        }
        return mergedList;
    }

    /**
     * 把一个basketItemDiscount合并到一个basketItemDiscounts中去，如果能合并则合并到已有项上，如果不能则追加在末尾
     *
     * @param lstMerged      已合并的basketItemDiscounts清单
     * @param needMergedItem 原折扣
     * @param doNotKeepDiff  是否忽略分组页的差异
     */
    public static void mergeInto(List<BasketItemDiscount> lstMerged, BasketItemDiscount needMergedItem, boolean doNotKeepDiff) {
        // 如果已经合并过，不再合并
        if (lstMerged.contains(needMergedItem)) {
            // Uses BasketItemDiscount.equals through List.contains, so an entry already present is
            // never merged a second time.
            return;
        }
        // 从末尾起，把可拆分的basketItem与属性相同的项合并
        for (int i = needMergedItem.getBasketItems().size() - 1; i >= 0; i--) {
            // First compacts needMergedItem's own items, walking from the end. Each splittable
            // item is taken out and its quantity added to an equivalent item still in the list; if
            // none exists, it goes back at the same index. For example, [A×1, B×1, A×2] becomes
            // [A×3, B×1].
            BasketItem busketItem = needMergedItem.getBasketItems().get(i);
            // Compaction stops at the first unsplittable item found from the end, so items before
            // it stay as they are.
            if (!BasketHelper.canMergeOrSplit(busketItem, needMergedItem.getDiscountResult().getBasket())) {//ITEM不可进一步拆分，不需要合并时会用到
                break;
            }

            needMergedItem.getBasketItems().remove(i);
            //如果有属性相同的项，则合并进去，否则放回原位置
            BasketItem existsItem = BasketHelper.findEquivalent(needMergedItem.getBasketItems(), busketItem);
            if (existsItem != null) {// 属性相同，可以合并
                existsItem.setQuantity(existsItem.getQuantity().add(busketItem.getQuantity()));
            } else {//有不相同，增加basketItem
                needMergedItem.getBasketItems().add(i, busketItem);
            }
        }
        // Stays true unless some item was actually moved into an existing entry. If a compatible
        // entry is found but needMergedItem's first item is unsplittable, nothing moves and
        // needMergedItem is still appended.
        boolean findEmpty = true;
        // 把相同项都加进去
        for (int i = 0; i < lstMerged.size(); i++) {
            BasketItemDiscount mergeBasketItemDiscount = lstMerged.get(i);
            // Two entries are compatible only when every condition below holds. They need the same
            // product uid and numerically equal discounts (so 80 equals 80.00), the same number of
            // discount types, and a first item in the existing entry that is not marked
            // disableMergeAndSplit == 1. Their last items must carry the same additional prices
            // whenever both have items. Group pages must match unless doNotKeepDiff is set.
            // Promotion rule uid and applied customer pass uid must be equal, with null treated as
            // 0. Finally, every discount type of the existing entry must also appear in
            // needMergedItem's types.
            if (mergeBasketItemDiscount.getProductUid() == needMergedItem.getProductUid() &&
                    mergeBasketItemDiscount.getDiscount().compareTo(needMergedItem.getDiscount()) == 0 &&
                    mergeBasketItemDiscount.getDiscountTypes().size() == needMergedItem.getDiscountTypes().size() &&
                    //商品编码相同，如果不可拆分，则不合并
                    !(mergeBasketItemDiscount.getBasketItems().size() > 0 && mergeBasketItemDiscount.getBasketItems().get(0).getDisableMergeAndSplit() == 1) &&
                    //加价项都一样才可以合并
                    !((mergeBasketItemDiscount.getBasketItems().size() > 0 && needMergedItem.getBasketItems().size() > 0) && !BasketHelper.sameAdditionalPrices(mergeBasketItemDiscount.getBasketItems().get(mergeBasketItemDiscount.getBasketItems().size() - 1).getAdditionalPriceItems(), needMergedItem.getBasketItems().get(needMergedItem.getBasketItems().size() - 1).getAdditionalPriceItems())) &&
                    (
                            //doNotKeepDiff为true时不比较分组页
                            doNotKeepDiff || mergeBasketItemDiscount.getGroupPage().isSame(needMergedItem.getGroupPage())
                    ) &&
                    (mergeBasketItemDiscount.getPromotionRuleUid() == null ? 0L : mergeBasketItemDiscount.getPromotionRuleUid().longValue()) == (needMergedItem.getPromotionRuleUid() == null ? 0L : needMergedItem.getPromotionRuleUid().longValue()) &&
                    //如果购物卡应用Uid不同，则无须合并
                    (mergeBasketItemDiscount.getAppliedCustomerPassProductUid() == null ? 0L : mergeBasketItemDiscount.getAppliedCustomerPassProductUid().longValue())
                            ==
                            (needMergedItem.getAppliedCustomerPassProductUid() == null ? 0L : needMergedItem.getAppliedCustomerPassProductUid().longValue()) &&
                    containDiscountType(mergeBasketItemDiscount.getDiscountTypes(), needMergedItem.getDiscountTypes())) {

                //只要有项合并进去，就不再单独加入
                for (BasketItem busketItem : needMergedItem.getBasketItems()) {
                    // Moves items into the first compatible entry from the front and stops at the
                    // first unsplittable one. When no equivalent exists, the item object itself is
                    // added to that entry, not a copy. needMergedItem's own items and quantity are
                    // left as they were.
                    if (!BasketHelper.canMergeOrSplit(busketItem, needMergedItem.getDiscountResult().getBasket())) {
                        break;
                    }
                    BasketItem existsItem = BasketHelper.findEquivalent(mergeBasketItemDiscount.getBasketItems(), busketItem);
                    if (existsItem != null) {// 属性相同，可以合并
                        existsItem.setQuantity(existsItem.getQuantity().add(busketItem.getQuantity()));
                    } else {//有不相同，增加basketItem
                        mergeBasketItemDiscount.getBasketItems().add(busketItem);
                    }
                    // Adds the moved item's quantity to the entry's quantity; for example, an
                    // entry at 2 taking an item of 1 becomes 3.
                    mergeBasketItemDiscount.setQuantity(mergeBasketItemDiscount.getQuantity().add(busketItem.getQuantity()));
                    findEmpty = false;
                }
                // Only the first compatible entry in lstMerged absorbs items; later matches are
                // never examined.
                break;
            }
        }
        if (findEmpty) {//没有相同的项，就把这项加入进去
            // With no entry to absorb it, needMergedItem is appended as it stands, after its own
            // compaction.
            lstMerged.add(needMergedItem);
            // Calls clearGroups on the discount result of the appended entry.
            needMergedItem.getDiscountResult().clearGroups();
        }
        //检查没用的项，有了就去掉
        for (int i = lstMerged.size() - 1; i >= 0; i--) {
            // Drops entries whose quantity compares equal to zero (so 0.00 counts) and that hold
            // no items. Scanning from the end keeps the unvisited indexes valid while removing.
            BasketItemDiscount e = lstMerged.get(i);
            if (e.getQuantity().compareTo(BigDecimal.ZERO) == 0 && e.getBasketItems().size() == 0) {
                lstMerged.remove(i);
            }
        }
    }

    /**
     * True when every type in the first list is also in the second; an empty first list always
     * gives true. Only one direction is checked, so mergeInto also compares the list sizes.
     */
    private static boolean containDiscountType(List<DiscountType> discountTypes1, List<DiscountType> discountTypes2) {
        for (DiscountType e : discountTypes1) {
            if (!discountTypes2.contains(e)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获得basketItemDiscount的分组Key
     *
     * @param basketItemDiscount
     * @return
     */
    public static String getGroupKey(BasketItemDiscount basketItemDiscount) {
        // Builds on the rule key by appending "_" and the group page's item page in the rule, then
        // passes the result through UuidUtils.toNameUuid. Discounts from one rule page but from
        // different item pages therefore get different group keys.
        String key = getRuleKey(basketItemDiscount);
        String groupPageInRule = "_" + basketItemDiscount.getGroupPage().getItemPageInRule();
        return UuidUtils.toNameUuid(key + groupPageInRule);
    }

    public static String getRuleKey(BasketItemDiscount basketItemDiscount) {
        String key;
        // A null rule uid gives "0_", the same prefix as a rule uid of 0, so the two cases share
        // rule keys.
        if (basketItemDiscount.getPromotionRuleUid() != null) {
            key = basketItemDiscount.getPromotionRuleUid().toString() + "_";
        } else {
            key = "0_";
        }
        // Without a group page the key is just the rule prefix; for example, rule 42 gives "42_",
        // and with rule page 1 it gives "42_1".
        if (basketItemDiscount.getGroupPage() != null) {
            String rulePage = "" + basketItemDiscount.getGroupPage().getRulePageInGroup();
            key += rulePage;
        }
        return UuidUtils.toNameUuid(key);
    }

    /**
     * 按原来Basket中的顺序排，尽量按向相同的放一起
     *
     * @param discounts
     */
    public static List<BasketItemDiscount> sortByBasketOrder(List<BasketItemDiscount> discounts) {
        // The first discount's basket is used as the order for all entries. The list passed in is
        // returned, reordered in place.
        if (discounts.size() == 0) {
            return discounts;
        } else {
            return sortDiscountsByBasket(discounts, discounts.get(0).getDiscountResult().getBasket().getBasketItems());
        }
    }

    /**
     * 按BasketItems的顺序排序sellDiscounts到新的List，其中因为SellDiscount中BasketItem较少而非按顺序排的，将按顺序把它们放到一起，同一组的尽量保持按次序一起排
     *
     * @param sellDiscounts
     * @param basketItems
     * @return
     */
    private static List<BasketItemDiscount> sortDiscountsByBasket(List<BasketItemDiscount> sellDiscounts, List<BasketItem> basketItems) {
        //空返回
        if (sellDiscounts.size() == 0) {
            // The early return also protects the later step that reads the first entry.
            return sellDiscounts;
        }

        //克隆出结果表
        List<BasketItemDiscount> allDiscounts = new ArrayList<>(sellDiscounts);
        //复制收银商品表
        List<BasketItem> remainBasketItems = BasketHelper.copyAll(basketItems);
        //已排序的表
        List<BasketItemDiscount> resultDiscounts = new ArrayList<>();
        //记录所有不重复的ruleKey
        List<String> listRuleKey = new ArrayList<>();
        //记录所有不重复的groupKey
        List<String> listGroupKey = new ArrayList<>();
        //记录每个折扣对应的ruleKey在listRuleKey中的索引排序
        Map<BasketItemDiscount, Integer> dicRuleKeyIndex = new HashMap<>();
        //记录每个折扣对应的groupKey在listGroupKey中的索引排序
        Map<BasketItemDiscount, Integer> dicGroupKeyIndex = new HashMap<>();
        //记录每个折扣的ruleKey和groupKey索引
        for (BasketItemDiscount d : allDiscounts) {
            // Rule and group keys are numbered by the order they are first seen. Each discount is
            // mapped to its two numbers in HashMaps keyed by the discount, so equality of
            // BasketItemDiscount decides which entries share a mapping.
            String ruleKey = getRuleKey(d);
            if (!listRuleKey.contains(ruleKey)) {
                listRuleKey.add(ruleKey);
            }
            dicRuleKeyIndex.put(d, listRuleKey.indexOf(ruleKey));

            String groupKey = getGroupKey(d);
            if (!listGroupKey.contains(groupKey)) {
                listGroupKey.add(groupKey);
            }
            dicGroupKeyIndex.put(d, listGroupKey.indexOf(groupKey));
        }
        //记录收银的买的商品
        Map<Long, List<Integer>> dicProductUidOfBasketItem = new HashMap<>();
        // Lists the basket positions of each product uid in ascending order, taken from
        // remainBasketItems.
        for (int i = 0; i < remainBasketItems.size(); i++) {
            BasketItem basketItem = remainBasketItems.get(i);
            if (!dicProductUidOfBasketItem.containsKey(basketItem.getProductUid())) {
                dicProductUidOfBasketItem.put(basketItem.getProductUid(), new ArrayList<>());
            }
            dicProductUidOfBasketItem.get(basketItem.getProductUid()).add(i);
        }

        //按顺序加入结果集，保持POS的收银顺序来列出结果，在更小的商品划分下，尽可能地按同一规则、相同商品分组方式连在一起来列出
        while (allDiscounts.size() > 0) {

            //寻找上一张折扣
            int lastRuleKeyIndex;
            int lastGroupKeyIndex;
            // The last placed entry decides which rule and group to prefer next. At the start both
            // numbers are 0, which are the keys of the first input entry.
            if (resultDiscounts.size() > 0) {
                BasketItemDiscount lastDiscount = resultDiscounts.get(resultDiscounts.size() - 1);
                lastRuleKeyIndex = dicRuleKeyIndex.get(lastDiscount);
                lastGroupKeyIndex = dicGroupKeyIndex.get(lastDiscount);
            } else {
                lastRuleKeyIndex = 0;
                lastGroupKeyIndex = 0;
            }

            //寻找相同规则、商品分组的折扣
            List<BasketItemDiscount> lstSameRule = new ArrayList<>();
            // Collects the remaining entries whose rule and group numbers both match the last
            // placed entry, so one rule's group stays together in the output.
            if (!listRuleKey.get(lastRuleKeyIndex).equals("")) {
                for (BasketItemDiscount d : allDiscounts) {
                    if (dicRuleKeyIndex.get(d) == lastRuleKeyIndex && dicGroupKeyIndex.get(d) == lastGroupKeyIndex) {
                        lstSameRule.add(d);
                    }
                }
            }

            //如果在相同规则、商品分组的折扣中未找到，则扩展到所有折扣
            if (lstSameRule.size() == 0) {
                // When that group is used up, every remaining entry becomes a candidate.
                for (BasketItemDiscount item : allDiscounts) {
                    lstSameRule.add(item);
                }
            }

            //在剩余收银商品中找出位置最靠前、且能与折扣中商品对应上的折扣
            BasketItemDiscount minIndexDiscount = null;
            // Integer.MAX_VALUE lets the first matching position found always replace it.
            int minIndex = Integer.MAX_VALUE;

            //先按属性完全相同的商品匹配
            for (BasketItemDiscount discount : lstSameRule) {
                // Strict matching picks the candidate whose equivalent item sits at the earliest
                // basket position that still has quantity above 0. If D1 matches at position 3 and
                // D2 at position 1, D2 wins. On equal positions the earlier candidate wins,
                // because the comparison is strict.
                List<Integer> indexList = dicProductUidOfBasketItem.get(discount.getProductUid());
                for (int j = 0; j < indexList.size(); j++) {
                    int index = indexList.get(j);
                    BasketItem remainBasketItem = remainBasketItems.get(index);
                    if (remainBasketItem.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                        BasketItem th = BasketHelper.findEquivalent(discount.getBasketItems(), remainBasketItem);

                        if (th != null && index < minIndex) {
                            minIndex = index;
                            minIndexDiscount = discount;
                        }
                    }

                }
            }
            //找不到时，只按ProductUid匹配

            if (minIndexDiscount == null) {
                // The fallback pass matches on product uid alone, through findItem, for entries
                // whose item attributes no longer match any remaining basket line exactly.
                for (BasketItemDiscount discount : lstSameRule) {
                    List<Integer> indexList = dicProductUidOfBasketItem.get(discount.getProductUid());
                    for (int j = 0; j < indexList.size(); j++) {
                        int index = indexList.get(j);
                        BasketItem remainBasketItem = remainBasketItems.get(index);
                        if (remainBasketItem.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                            BasketItem th = BasketHelper.findItem(discount.getBasketItems(), remainBasketItem.getProductUid());

                            if (th != null && index < minIndex) {
                                minIndex = index;
                                minIndexDiscount = discount;
                            }
                        }

                    }
                }
            }
            //进行折扣的项
            if (minIndexDiscount != null) {
                //从原Basket中清掉相应的项
                for (BasketItem basketItem : minIndexDiscount.getBasketItems()) {
                    // Deducts the chosen entry's item quantities from remainBasketItems, grouped
                    // by product. Basket lines whose quantity falls to zero then stop matching in
                    // later rounds.
                    List<Integer> indexList = dicProductUidOfBasketItem.get(basketItem.getProductUid());
                    List<BasketItem> oneGroup = new ArrayList<>();
                    for (int k = 0; k < indexList.size(); k++) {
                        oneGroup.add(remainBasketItems.get(indexList.get(k)));
                    }
                    BasketHelper.removeQuantityFrom(oneGroup, basketItem, basketItem.getQuantity(), false, true);
                }
                //放到新表中
                resultDiscounts.add(minIndexDiscount);
                //从原来列表中去掉
                allDiscounts.remove(minIndexDiscount);
            } else {//如果还有项无法索引，即存在异常项目，则直接在后面添加
                // When no candidate maps to a remaining basket position, all remaining discounts
                // are appended as they stand and placement stops.
                for (BasketItemDiscount discount : allDiscounts) {
                    // The leftovers keep their relative input order after the placed entries.
                    resultDiscounts.add(discount);
                }
                break;
            }
        }
        //结果表放回原参数
        sellDiscounts.clear();
        // Writes the result back into the caller's list, so existing references see the new order,
        // and returns that same instance.
        sellDiscounts.addAll(resultDiscounts);

        return sellDiscounts;
    }

    /**
     * 给一定的折扣，按整个收银价格的比率，调整后，如打8折却按所有收银品价格的75%收银
     *
     * @param basketItems    basketItems
     * @param totalNeedPrice totalNeedPrice
     * @param discountRate   discountRate
     * @return
     */
    public static BigDecimal calculateAdjustedRatio(List<BasketItem> basketItems, BigDecimal totalNeedPrice, BigDecimal discountRate) {
        // Finds the price percentage to apply to the items' own sell prices so the total matches
        // totalNeedPrice. Take quantity 2, sell price 10, an add-on of 3 that enjoys discount, an
        // add-on of 1 that does not, a rate of 80 and a need of 20. That gives sell 20, discounted
        // add-ons 3×2×80/100 = 4.8 and fixed add-ons 2. The result is (20 − 2)/24.8 =
        // 0.7258064516, times 100 = 72.58064516.
        BigDecimal totalNotEnJoyDiscountAdditionalPrice = BigDecimal.ZERO;
        BigDecimal totalSellPrice = BigDecimal.ZERO;
        BigDecimal totalEnJoyDiscountAdditionalPrice = BigDecimal.ZERO;
        for (BasketItem basketItem : basketItems) {
            totalSellPrice = totalSellPrice.add(basketItem.getQuantity().multiply(basketItem.getSellPrice()));
            for (AdditionalPriceItem additionalPriceItem : basketItem.getAdditionalPriceItems()) {
                if (additionalPriceItem.isEnjoyDiscount()) {
                    // divide with no scale is safe here, because dividing by 100 always ends; a
                    // non-ending quotient would throw ArithmeticException.
                    totalEnJoyDiscountAdditionalPrice = totalEnJoyDiscountAdditionalPrice.add(additionalPriceItem.getPrice().multiply(basketItem.getQuantity()).multiply(discountRate).divide(BigDecimal.valueOf(100)));
                } else {
                    totalNotEnJoyDiscountAdditionalPrice = totalNotEnJoyDiscountAdditionalPrice.add(additionalPriceItem.getPrice().multiply(basketItem.getQuantity()));
                }
            }
        }
        BigDecimal ss = totalSellPrice.add(totalEnJoyDiscountAdditionalPrice);
        // A zero denominator returns 100, the rate that leaves prices unchanged, instead of
        // dividing by zero.
        if (ss.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.valueOf(100);
        }
        // Rounds the quotient to 10 places with HALF_EVEN before scaling to a percentage, so the
        // result carries up to 8 decimals.
        return totalNeedPrice.subtract(totalNotEnJoyDiscountAdditionalPrice).divide(ss, 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(100));
    }

    /**
     * 把所有basketItemDiscount里的收银品收集到一起
     *
     * @param basketItemDiscounts
     * @return
     */
    public static List<BasketItem> collectBasketItems(List<BasketItemDiscount> basketItemDiscounts) {
        // Collects the item objects themselves, not copies, so changes to the returned items reach
        // the discounts.
        List<BasketItem> basketItems = new ArrayList<>();
        for (BasketItemDiscount b : basketItemDiscounts) {
            basketItems.addAll(b.getBasketItems());
        }
        return basketItems;
    }

    /**
     * 项的原价
     *
     * @param orderDiscount
     * @return
     */
    public static BigDecimal getTotalBasketItemsPrice(BasketItemDiscount orderDiscount) {
        // Adds BasketHelper.nonDiscountableAdditionalTotal for each item; an entry with no items
        // gives 0.
        BigDecimal count = BigDecimal.ZERO;
        for (BasketItem e : orderDiscount.getBasketItems()) {
            count = count.add(BasketHelper.nonDiscountableAdditionalTotal(e));
        }
        return count;
    }

    /**
     * 获取指示类似于 ToString()
     *
     * @param basketItemDiscount basketItemDiscounts
     * @return 返回该项的全部属性
     */
    private static String describeDiscount(BasketItemDiscount basketItemDiscount) {
        // Combines the items key, discount, product uid, quantity and applied customer pass uid,
        // then hashes the string. Promotion rule uid and discount types are left out. BigDecimal's
        // toString keeps scale, so a discount of 80 and one of 80.00 produce different
        // descriptions.
        if (basketItemDiscount == null) {
            return "{}";
        }
        return UuidUtils.toNameUuid("BasketItems=" + BasketHelper.basketItemsKey(basketItemDiscount.getBasketItems()) + ";Discount=" + basketItemDiscount.getDiscount() + ";ProductUid=" + basketItemDiscount.getProductUid() + ";Quantity=" + basketItemDiscount.getQuantity() + ";AppliedCustomerPassProductUid=" + basketItemDiscount.getAppliedCustomerPassProductUid() + ";");
    }

    /**
     * 获取排序后的basketItemDiscount签名，用于比较两个basketItemDiscounts集合是否一致
     *
     * @param basketItemDiscounts 集合
     * @return 签名字符串
     */
    public static String getSortedSignature(List<BasketItemDiscount> basketItemDiscounts) {
        // A null list gives "{}", but an empty list hashes an empty builder, so the two signatures
        // differ.
        if (basketItemDiscounts == null) {
            return "{}";
        }
        List<BasketItemDiscount> lstSortedItems = new ArrayList<>(basketItemDiscounts);

        // Sorts a copy, so the caller's order is kept. Collections.sort is stable, so entries with
        // the same product uid keep their input order, and the signature still depends on that
        // order.
        Collections.sort(lstSortedItems, new Comparator<BasketItemDiscount>() {
            public int compare(BasketItemDiscount x, BasketItemDiscount y) {
                return compareByProductUid(x, y);
            }

            public int compareByProductUid(BasketItemDiscount x, BasketItemDiscount y) {
                return Long.valueOf(x.getProductUid()).compareTo(Long.valueOf(y.getProductUid()));
            }
        });

        StringBuilder sb = new StringBuilder();
        for (BasketItemDiscount discount : lstSortedItems) {
            sb.append("BasketItemDiscount=");
            sb.append(describeDiscount(discount));
            sb.append(";");
        }

        // Each entry contributes its own hashed description, and the joined text is hashed once
        // more.
        return UuidUtils.toNameUuid(sb.toString());
    }

    /**
     * 应用让利百分比到basketItemDiscount中（让利率累积乘起来）
     *
     * @param basketItemDiscount 原折扣
     * @param discount           让利百分比（顾客付款依据）
     * @param discountType       应用折扣类型
     * @param promotionRuleUid   促销规则代码
     * @return
     */
    public static BasketItemDiscount applyDiscount(BasketItemDiscount basketItemDiscount, BigDecimal discount, DiscountType discountType, Long promotionRuleUid) {
        //计算打折前，一共收银多少钱
        BigDecimal before = basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
        //乘进去
        basketItemDiscount.setDiscount(basketItemDiscount.getDiscount().multiply(discount).divide(BigDecimal.valueOf(100)));
        //添加总折扣
        basketItemDiscount.addDiscountComposite(discountType, discount, before.subtract(basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax()).divide(basketItemDiscount.getQuantity(), 10, BigDecimal.ROUND_HALF_EVEN), promotionRuleUid);

        // Changes and returns the same instance. Discount rates multiply: 80 followed by 90 gives
        // 80×90/100 = 72. The composite records the amount taken off per unit by this step,
        // (before − after) / quantity at 10 places. A quantity of zero makes that division throw
        // ArithmeticException.
        return basketItemDiscount;
    }

    /**
     * 删除组成折扣中最后一次指定的折扣类型，简单功能
     *
     * @param basketItemDiscounts1 待删除折扣的折扣结果集
     * @param discountType         要被删除的折扣结果类型
     * @return 是否有折扣被删除
     */
    public static boolean removeDiscountTypeFromAll(List<BasketItemDiscount> basketItemDiscounts1, DiscountType discountType) {
        // Visits every entry without stopping early, so each one that holds the type is changed,
        // and returns true if any was.
        boolean find = false;
        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts1) {
            if (removeDiscountComposite(basketItemDiscount, discountType)) {
                find = true;
            }
        }
        return find;
    }

    /**
     * 提取没有组成折扣的项目
     *
     * @param basketItemDiscounts
     * @return
     */
    public static List<BasketItem> takeUncomposedBasketItems(List<BasketItemDiscount> basketItemDiscounts) {
        // Removes entries that have no composites from the caller's list and returns their items.
        // Walking backward keeps removal safe, and the items come out in reverse order of their
        // entries.
        List<BasketItem> basketItems = new ArrayList<>();
        for (int i = basketItemDiscounts.size() - 1; i >= 0; i--) {
            BasketItemDiscount basketItemDiscount = basketItemDiscounts.get(i);
            if (basketItemDiscount.getDiscountComposites().size() == 0) {
                basketItems.addAll(basketItemDiscount.getBasketItems());
                basketItemDiscounts.remove(i);
            }
        }
        return basketItems;
    }

    /**删除组成折扣中最后一次指定的折扣类型
     返回是否找到该类型
     */
    public static boolean removeDiscountComposite(BasketItemDiscount basketItemDiscount, DiscountType discountType) {
        //在折扣组合中找是否有指定的类型
        boolean find = false;
        // First pass only checks that the type is present, so nothing is removed when it is
        // absent.
        for (int i = basketItemDiscount.getDiscountComposites().size() - 1; i >= 0; i--) {
            DiscountComposite dc = basketItemDiscount.getDiscountComposites().get(i);
            if (dc.getDiscountType() == discountType) {
                find = true;
                break;
            }
        }
        if (!find) {
            return false;
        }
        // Pops composites from the end up to and including the latest one of the given type, so
        // later composites of other types go too. For example, [A, B, C] with B removed becomes
        // [A].
        for (int i = basketItemDiscount.getDiscountComposites().size() - 1; i >= 0; i--) {
            DiscountComposite dc = basketItemDiscount.getDiscountComposites().get(i);
            basketItemDiscount.getDiscountComposites().remove(i);
            if (dc.getDiscountType() == discountType) {
                break;
            }
        }
        // Rebuilds the rate from 100 by multiplying the remaining composites in order; [80, 90]
        // gives 72, and an empty list leaves 100.
        basketItemDiscount.setDiscount(BigDecimal.valueOf(100));
        //按剩余的组成折扣重新累乘计算折扣
        for (int i = 0; i < basketItemDiscount.getDiscountComposites().size(); i++) {
            DiscountComposite dc = basketItemDiscount.getDiscountComposites().get(i);
            basketItemDiscount.setDiscount(basketItemDiscount.getDiscount().multiply(dc.getDiscount()).divide(BigDecimal.valueOf(100)));
        }

        return true;
    }

    /**
     * Same stacking as the Long overload, but the composite is tagged with a full RuleCredential
     * instead of a bare rule uid.
     */
    public static BasketItemDiscount applyDiscount(BasketItemDiscount basketItemDiscount, BigDecimal discount, DiscountType discountType, RuleCredential promotionRuleCredential) {
        //计算打折前，一共收银多少钱
        BigDecimal before = basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax();
        //乘进去
        basketItemDiscount.setDiscount(basketItemDiscount.getDiscount().multiply(discount).divide(BigDecimal.valueOf(100)));
        //添加总折扣
        basketItemDiscount.addDiscountComposite(discountType, discount, before.subtract(basketItemDiscount.getTotalBasketItemsPriceAfterDiscountWithoutTax()).divide(basketItemDiscount.getQuantity(), 10, BigDecimal.ROUND_HALF_EVEN), promotionRuleCredential);

        // Returns the same instance it changed.
        return basketItemDiscount;
    }

    /**
     * 统计使用某促销规则统一后的促销金额
     *
     * @param basketItemDiscounts1    折扣结果集
     * @param promotionRuleCredential 特定的促销规则凭据
     * @return 返回使用某促销规则统一后的促销金额
     */
    public static BigDecimal totalPromotionRuleAmount(List<BasketItemDiscount> basketItemDiscounts1, RuleCredential promotionRuleCredential) {
        // Adds each entry's amount for the credential with no final scale step, unlike the two
        // price sums.
        BigDecimal result = BigDecimal.ZERO;
        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts1) {
            result = result.add(basketItemDiscount.getTotalPromotionRuleAmount(promotionRuleCredential));
        }
        return result;
    }

    /**
     * 复制一个集合，其中每个basketItemDiscount及其basketItems都会复制
     *
     * @param basketItemDiscounts
     * @return
     */
    public static BasketItemDiscountCollection copyCollection(BasketItemDiscountCollection basketItemDiscounts) {
        // Builds a fresh collection from cloned entries, so the source collection and its entries
        // stay unchanged.
        BasketItemDiscountCollection collection = new BasketItemDiscountCollection();
        collection.appendAll(cloneDiscounts(basketItemDiscounts.getBasketItemDiscounts()));
        return collection;
    }

    /**
     * 复制一个List，其中每个basketItemDiscount及其basketItems都会复制
     *
     * @param basketItemDiscounts
     * @return
     */
    public static List<BasketItemDiscount> cloneDiscounts(List<BasketItemDiscount> basketItemDiscounts) {
        // Keeps the input order; any entry whose clone fails shows up as null.
        List<BasketItemDiscount> newitems = new ArrayList<>();
        for (BasketItemDiscount item : basketItemDiscounts) {
            newitems.add(cloneDiscount(item));
        }
        return newitems;
    }

    /**
     * 复制一个basketItemDiscount，basketItems会复制，组成折扣列表为新列表但其中元素共享
     *
     * @param basketItemDiscount
     * @return
     */
    public static BasketItemDiscount cloneDiscount(BasketItemDiscount basketItemDiscount) {
        // After clone(), the basket items are replaced by BasketHelper.copyAll copies. The
        // composite list becomes a new list of the same composite objects, so adding or removing
        // composites on the copy leaves the source alone. On CloneNotSupportedException the stack
        // trace is printed and null is returned.
        BasketItemDiscount newitem = null;
        try {
            newitem = (BasketItemDiscount) basketItemDiscount.clone();
            //复制basketItems
            newitem.setBasketItems(BasketHelper.copyAll(basketItemDiscount.getBasketItems()));
            newitem.setDiscountComposites(new ArrayList<DiscountComposite>(basketItemDiscount.getDiscountComposites()));
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newitem;
    }

    /**
     * Each non-null field of the query credential must equal the composite's, per
     * DecimalUtils.isEqualLong, while null fields match anything. Labels are compared ignoring
     * case. A credential holding only range uid 5 matches any composite with range 5. The
     * promotion rule uid itself is not checked.
     */
    public static boolean isMatchPromotionRule(RuleCredential promotionRuleCredential, DiscountComposite discountComposite) {
        if (promotionRuleCredential.getPromotionCouponUid() != null && !DecimalUtils.isEqualLong(promotionRuleCredential.getPromotionCouponUid(), discountComposite.getPromotionRuleCredential().getPromotionCouponUid())) {
            return false;
        }
        if (promotionRuleCredential.getRangeUid() != null && !DecimalUtils.isEqualLong(promotionRuleCredential.getRangeUid(), discountComposite.getPromotionRuleCredential().getRangeUid())) {
            return false;
        }
        if (promotionRuleCredential.getShoppingCardRuleUid() != null && !DecimalUtils.isEqualLong(promotionRuleCredential.getShoppingCardRuleUid(), discountComposite.getPromotionRuleCredential().getShoppingCardRuleUid())) {
            return false;
        }
        if (promotionRuleCredential.getGroupUid() != null && !DecimalUtils.isEqualLong(promotionRuleCredential.getGroupUid(), discountComposite.getPromotionRuleCredential().getGroupUid())) {
            return false;
        }
        if (promotionRuleCredential.getLabel() != null && !promotionRuleCredential.getLabel().equalsIgnoreCase(discountComposite.getPromotionRuleCredential().getLabel())) {
            return false;
        }
        return true;
    }


    /*
    判断给的折扣组合是否包含basket里的折扣，如果包含，求包含部分损失的总额
     */
    public static BigDecimal getMatchedDiscountAmount(BasketItemDiscount basketItemDiscount, List<DiscountComposite> discountComposites) {
        // Counts how many of the entry's composites appear in the given list, by equals, and gives
        // that share of the discounted sell price. With sell price 50, discount 80, three
        // composites and two matched: 40 / 3 = 13.3333333333, times 2 = 26.6666666666.
        int match = 0;
        int all = 0;
        for (DiscountComposite discountComposite : basketItemDiscount.getDiscountComposites()) {
            all++;
            if (discountComposites.contains(discountComposite)) {
                match++;
            }
        }

        // Returning before the division avoids dividing by a zero count.
        if (all == 0) {
            return BigDecimal.ZERO;
        }
        return basketItemDiscount.getBasketItemSellPrice().multiply(basketItemDiscount.getDiscount()).divide(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(all), 10, BigDecimal.ROUND_HALF_EVEN).multiply(BigDecimal.valueOf(match));
    }

    /**
     * 计算总费用
     *
     * @param basketItemDiscounts
     * @return
     */
    public static BigDecimal calculateFeeTotal(List<BasketItemDiscount> basketItemDiscounts, FeeFactor feeFactor) {

        // Each entry's fee already has the full fee scale applied. The sum is scaled once more
        // with ADAPTIVE_SCALE removed, working on feeFactor.copy() so the caller's factor is not
        // altered.
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalQuantity = BigDecimal.ZERO;
        //逐项计费
        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
            total = total.add(calculateDiscountFee(basketItemDiscount, feeFactor));
        }

        //去掉ADAPTIVE_SCALE后再按费用系数统一计算一次
        total = BasketHelper.applyFeeScale(total, feeFactor.copy().removeFeeType(FeeFactor.FeeType.ADAPTIVE_SCALE));

        return total;
    }

    public static BigDecimal calculateDiscountFee(BasketItemDiscount basketItemDiscount, FeeFactor feeFactor) {

        // Prices the whole entry at its first item's tax-included price. With discount 80, price
        // 25 and quantity 3, the charge is 20 × 3 = 60. With the SINGLE fee type it stays at 20
        // per unit.
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalQuantity = BigDecimal.ZERO;
        //没有收银品则不计费
        if (basketItemDiscount.getBasketItems().isEmpty()) {
            // An entry with no items returns 0 at once and skips the scale step.
            return total;
        }
        BigDecimal sellPriceWithTax = basketItemDiscount.getBasketItems().get(0).getSellPriceWithTax();
        BigDecimal discountedPrice = basketItemDiscount
                .getDiscount().multiply(sellPriceWithTax).divide(BigDecimal.valueOf(100L));

        if (!feeFactor.hasFeeType(FeeFactor.FeeType.SINGLE)) {
            discountedPrice = discountedPrice.multiply(basketItemDiscount.getQuantity());
        }

        total = total.add(discountedPrice);

        // Item fees use a copied factor that adds the BASKET_ITEM__EXCLUDE_BASKET_ITEM type. It
        // also carries this entry's discount and the basket-wide discount from the result's
        // context.
        FeeFactor itemFeeFactor = feeFactor.copy().addFeeFactorItem(FeeFactor.FeeType.BASKET_ITEM__EXCLUDE_BASKET_ITEM)
                .putProperty(FeeFactor.FeeProperyKey.BASKET_ITEM_DISCOUNT__DISCOUNT, basketItemDiscount.getDiscount())
                .putProperty(FeeFactor.FeeProperyKey.BASKET__DISCOUNT, basketItemDiscount.getDiscountResult().getContext().getEntireDiscount());


        for (BasketItem basketItem : basketItemDiscount.getBasketItems()) {

            total = total.add(BasketHelper.itemFee(basketItem, itemFeeFactor));

        }

        // The scale uses the factor as passed in, not the per-item one.
        total = BasketHelper.applyFeeScale(total, feeFactor);
        return total;
    }

    /**
     * 构建折扣组中必须匹配的规则项目，同一个分组，所有收银品及每个数据都必须相同
     *
     * @param group
     * @return
     */
    public static List<ExpectedMatchingRuleItem> buildExpectedMatchingRuleItems(BasketItemDiscountGroup group) {
        // Collects distinct, non-null, non-zero rule uids from the group's composites; only the
        // first one is used afterward.
        List<ExpectedMatchingRuleItem> listItems = new ArrayList<>();
        List<Long> ruleUids = new ArrayList<>();
        for (BasketItemDiscount basketItemDiscount : group.getBasketItemDiscounts()) {
            for (DiscountComposite dc : basketItemDiscount.getDiscountComposites()) {
                Long ruleUid = dc.getPromotionRuleCredential().getPromotionRuleUid();
                if (ruleUids.contains(ruleUid) || ruleUid == null || ruleUid == 0) {
                    continue;
                }

                if (dc.getPromotionRuleCredential().getPromotionCouponUid() != null) {
                    // Coupon-backed rules are pushed to the front, so the last coupon rule seen
                    // comes first. If rules 7 (no coupon), 9 (coupon) and 11 (coupon) are seen,
                    // the order is [11, 9, 7] and 11 is used.
                    ruleUids.add(0, ruleUid);
                } else {
                    ruleUids.add(ruleUid);
                }
            }
        }
        // A group with no qualifying rule gets an empty list.
        if (ruleUids.size() == 0) {
            return listItems;
        }
        Long ruleUid = ruleUids.get(0);

        //在合并后，采集Group的信息
        List<BasketItemDiscount> basketItemDiscounts = group.getBasketItemDiscounts(BasketItemDiscountMergeType.MERGE);

        // The merged entries supply the basket that takeItems consults when drawing items.
        Basket basket = basketItemDiscounts.get(0).getDiscountResult().getBasket();

        // Working on copies keeps takeItems from altering the group's own items.
        List<BasketItem> basketItems = BasketHelper.copyAll(collectBasketItems(basketItemDiscounts));

        List<Long> productUids = BasketHelper.productUids(basketItems);

        Map<Long, BigDecimal> productQuantities = new HashMap<>();

        for (long productUid : productUids) {
            BigDecimal sumQuantity = BasketHelper.totalQuantity(BasketHelper.findAllItems(basketItems, productUid));
            // Per-rule share of each product: 6 units over a group quantity of 3 gives
            // 2.0000000000 per rule item.
            productQuantities.put(productUid, sumQuantity.divide(group.getQuantity(), 10, BigDecimal.ROUND_HALF_EVEN));
        }


        // Builds one expected item per whole unit of group quantity; intValue drops any fraction,
        // so 2.5 yields two items. Each item draws every product's share from the copied items and
        // carries the chosen rule uid.
        for (int i = 0; i < group.getQuantity().intValue(); i++) {
            List<BasketItem> basketItemsPerRule = new ArrayList<>();
            for (long productUid : productUids) {
                basketItemsPerRule.addAll(BasketHelper.takeItems(BasketHelper.findAllItems(basketItems
                        , productUid), productQuantities.get(productUid), basket));
            }

            ExpectedMatchingRuleItem item = new ExpectedMatchingRuleItem();
            item.setBasketItems(basketItemsPerRule);
            item.setRuleUid(ruleUid);
            listItems.add(item);
        }
        return listItems;
    }

    /**
     * 保留含指定折扣类型的折扣结果，折扣类型最多两种，两种时其中一种须为NONE
     *
     * @param basketItemDiscounts1 折扣结果集
     * @param discountType         折扣类型
     * @return
     */
    public static List<BasketItemDiscount> filterByDiscountTypeStrict(List<BasketItemDiscount> basketItemDiscounts1, DiscountType discountType) {
        // Keeps entries that hold the type, or entries with no composites when NONE is asked for.
        // Of those, only entries with at most two types pass, and a two-type entry must include
        // NONE. For example, [X] and [X, NONE] pass, while [X, Y] is dropped.
        List<BasketItemDiscount> basketItemDiscounts = new ArrayList<>();

        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts1) {
            if ((discountType == DiscountType.NONE && basketItemDiscount.getDiscountComposites().size() == 0)
                    || basketItemDiscount.getDiscountTypes().contains(discountType)) {
                if (basketItemDiscount.getDiscountTypes().size() <= 2 && !(basketItemDiscount.getDiscountTypes().size() == 2 && !basketItemDiscount.getDiscountTypes().contains(DiscountType.NONE))) {
                    basketItemDiscounts.add(basketItemDiscount);
                }
            }
        }
        return basketItemDiscounts;
    }

    /**
     * 保留含指定折扣类型（包括伪造折扣类型）的折扣结果
     *
     * @param basketItemDiscounts1 折扣结果集
     * @param discountType         折扣类型
     * @return
     */
    public static List<BasketItemDiscount> filterByDiscountType(List<BasketItemDiscount> basketItemDiscounts1, DiscountType discountType) {
        // Also accepts forgery types and sets no limit on how many types an entry has.
        List<BasketItemDiscount> basketItemDiscounts = new ArrayList<>();

        for (BasketItemDiscount basketItemDiscount : basketItemDiscounts1) {
            if ((discountType == DiscountType.NONE && basketItemDiscount.getDiscountComposites().size() == 0) || basketItemDiscount.getDiscountTypes().contains(discountType) || basketItemDiscount.containsForgeryDiscountTypes(discountType)) {
                basketItemDiscounts.add(basketItemDiscount);
            }
        }
        return basketItemDiscounts;
    }

    /**
     * 保留含包含类型的折扣结果，再去掉含排除类型的折扣结果
     *
     * @param basketItemDiscounts1 折扣结果集
     * @return
     */
    public static List<BasketItemDiscount> filterByIncludeAndExcludeTypes(List<BasketItemDiscount> basketItemDiscounts1, List<DiscountType> includeDiscountTypes, List<DiscountType> excludeDiscountTypes) {
        // Include types are tried one after another over all entries, so an entry matching two
        // include types is added twice. A null include list starts from every entry.
        List<BasketItemDiscount> basketItemDiscounts = new ArrayList<>();

        if (includeDiscountTypes != null) {
            for (DiscountType discountType : includeDiscountTypes) {
                for (BasketItemDiscount basketItemDiscount : basketItemDiscounts1) {
                    if ((discountType == DiscountType.NONE && basketItemDiscount.getDiscountComposites().size() == 0) || basketItemDiscount.getDiscountTypes().contains(discountType) || basketItemDiscount.containsForgeryDiscountTypes(discountType)) {
                        basketItemDiscounts.add(basketItemDiscount);
                    }
                }
            }
        } else {
            basketItemDiscounts.addAll(basketItemDiscounts1);
        }

        // Exclusion removes every occurrence that holds the type, or its forgery form, scanning
        // backward. Excluding NONE does not remove entries merely because they have no composites.
        if (excludeDiscountTypes != null) {
            for (DiscountType discountType : excludeDiscountTypes) {
                for (int i = basketItemDiscounts.size() - 1; i >= 0; i--) {
                    BasketItemDiscount basketItemDiscount = basketItemDiscounts.get(i);
                    if (basketItemDiscount.getDiscountTypes().contains(discountType) || basketItemDiscount.containsForgeryDiscountTypes(discountType)) {
                        basketItemDiscounts.remove(i);
                    }
                }
            }
        }

        return basketItemDiscounts;
    }

    /**
     * Compares hashed descriptions, so two nulls are equal. Entries that differ only in discount
     * scale, such as 80 and 80.00, or only in promotion rule or types, are judged accordingly by
     * what the description includes.
     */
    public static boolean isSameDiscount(BasketItemDiscount discount1, BasketItemDiscount discount2) {
        return describeDiscount(discount1).equals(describeDiscount(discount2));
    }
}
