/*
 * Tracks which expected matching rule items have been used, in a mode chosen by the rule's
 * isLegacyVersion. In legacy mode, matchItem only wraps the uid in a fresh item, and recordMatch
 * counts matches per uid in matchCounts. isAvailable is then true when the uid is not expected or
 * its count differs from the rule's expected count. Otherwise matchItem asks the rule for an item,
 * excluding those already matched, and recordMatch appends to matchedItems. An item is then
 * available only while it is non-null and not yet recorded.
 */
package cn.garravan.valririo.checkout.discount2;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 预期套餐匹配追踪器
// 记录ExpectedMatchingRuleItem的匹配情况，新版本中每一个ExpectedMatchingRuleItem仅被匹配一次
public class ExpectedMatchingTracker {

    // 用于记录每个ExpectedMatchingRuleItem已经被匹配的次数，ExpectedMatchingRuleItem使用UID来标识
    // 仅旧版本使用
    private Map<Long, Integer> matchCounts;

    // 用于记录已经匹配了的ExpectedMatchingRuleItem
    // 新版本使用
    private List<ExpectedMatchingRuleItem> matchedItems;

    // 持有ExpectedMatchingRule的引用，用于进行匹配
    private ExpectedMatchingRule epRule;

    /**
     * Both stores are created up front; each mode reads and writes only one of them.
     */
    public ExpectedMatchingTracker(ExpectedMatchingRule epRule) {
        matchCounts = new HashMap<>();
        matchedItems = new ArrayList<>();
        this.epRule = epRule;
    }

    // 参数：ruleItemUid 预期商品项UID
    // 判断指定的预期商品项是否与匹配次数不同
    private boolean isMismatched(long ruleItemUid) {
        // A uid the rule does not expect always counts as mismatched, so legacy isAvailable
        // returns true for it.
        if (!epRule.isExpected(ruleItemUid)) {
            return true;
        }

        // For example, with an expected count of 2 and one recorded match, 1 != 2 and the item is
        // available; after the second match, 2 == 2 and it is not.
        return getMatchCount(ruleItemUid) != epRule.getMatchCount(ruleItemUid);
    }

    private boolean isLegacyVersion() {
        return epRule.isLegacyVersion();
    }

    public ExpectedMatchingRuleItem matchItem(long ruleItemUid, List<BasketItem> basketItems) {
        if (isLegacyVersion()) {
            ExpectedMatchingRuleItem result = new ExpectedMatchingRuleItem();
            result.setRuleUid(ruleItemUid);
            return result;
        }
        return epRule.matchExpectedMatchingRuleItem(ruleItemUid, basketItems, matchedItems);
    }

    public boolean isAvailable(ExpectedMatchingRuleItem ruleItem) {
        if (isLegacyVersion()) {
            return isMismatched(ruleItem.getRuleUid());
        }

        // Checked only after the legacy branch, which reads the uid from ruleItem directly.
        if (ruleItem == null) {
            return false;
        }

        return !matchedItems.contains(ruleItem);
    }

    private int getMatchCount(long ruleItemUid) {
        if (matchCounts.containsKey(ruleItemUid)) {
            return matchCounts.get(ruleItemUid);
        }
        return 0;
    }

    public void recordMatch(ExpectedMatchingRuleItem ruleItem) {
        if (isLegacyVersion()) {
            incrementMatchCount(ruleItem.getRuleUid());
        } else {
            matchedItems.add(ruleItem);
        }
    }

    // 增加指定的预期商品项的匹配次数
    private void incrementMatchCount(long ruleItemUid) {
        if (matchCounts.containsKey(ruleItemUid)) {
            matchCounts.put(ruleItemUid, matchCounts.get(ruleItemUid) + 1);
        } else {
            matchCounts.put(ruleItemUid, 1);
        }
    }
}
