/*
 * Records which promotion rules a caller wants matched, in two forms: a map from rule uid to
 * count, and a list of items that each hold a rule uid, basket items and a reason. isExpected and
 * getMatchCount read only the map, and matchExpectedMatchingRuleItem reads only the list.
 * getExpectedMatchingRuleUids reads the map whenever it has any entry and ignores the list in that
 * case.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.discount3.BasketHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpectedMatchingRule {
	
	private Map<Long, Integer> matches = new HashMap<>();
	private List<ExpectedMatchingRuleItem> expectedRuleItems = new ArrayList<ExpectedMatchingRuleItem>();
	
	
	public List<ExpectedMatchingRuleItem> getExpectedMatchingRuleItems() {
		return expectedRuleItems;
	}

	@Deprecated
	public void addExpectMatch(long ruleUid, int count){
		// Seeds the total with 0, so the get on the next line never unboxes a missing value.
		if (!matches.containsKey(ruleUid)) {
			matches.put(ruleUid, 0);
		}
		matches.put(ruleUid, matches.get(ruleUid) + count);
		if(matches.get(ruleUid)<=0){
			matches.remove(ruleUid);
		}
	}
	
	/**
	 * Records the rule with null basket items and the reason NONE.
	 */
	public void addExpectMatch(long ruleUid){
		addExpectMatch(ruleUid,null);
	}
	
	public void addExpectMatch(long ruleUid, List<BasketItem> basketItems){
		addExpectMatch(ruleUid,basketItems,ExpectedMatchingRuleItemReason.NONE);
	}
	public void addExpectMatch(long ruleUid, List<BasketItem> basketItems,ExpectedMatchingRuleItemReason reason){
		ExpectedMatchingRuleItem expectedMatchingRuleItem = new ExpectedMatchingRuleItem();
		expectedMatchingRuleItem.setBasketItems(basketItems);
		expectedMatchingRuleItem.setRuleUid(ruleUid);
		expectedMatchingRuleItem.setExpectedMatchingRuleItemReason(reason);
		addExpectMatch(expectedMatchingRuleItem);
	}
	
	
	public void addExpectMatch(ExpectedMatchingRuleItem expectedMatchingRuleItem){
		expectedRuleItems.add(expectedMatchingRuleItem);
	}
	
	/**
	 * Removes only the first item with this rule uid. The break right after the removal stops the
	 * loop from going on over a list that has just changed.
	 */
	public void removeExpectMatch(long ruleUid){
		for (ExpectedMatchingRuleItem expectedRuleItem :expectedRuleItems){
			if(expectedRuleItem.getRuleUid() == ruleUid){
				expectedRuleItems.remove(expectedRuleItem);
				break;
			}
		}
	}

	public boolean isExpected(long ruleUid){
		return matches.containsKey(ruleUid);
	}
	
	/**
	 * Returns the first unused expected item for the rule if the given basket items hold, for
	 * every product in that item, at least the expected total quantity; otherwise it returns null.
	 */
	public ExpectedMatchingRuleItem matchExpectedMatchingRuleItem(long ruleUid, List<BasketItem> basketItems,List<ExpectedMatchingRuleItem> matchedItems){
		for (ExpectedMatchingRuleItem expectedRuleItem : expectedRuleItems){
			// Items already in matchedItems are skipped, so each expected item is handed out at
			// most once across calls that share that list.
			if(expectedRuleItem.getRuleUid() == ruleUid && !matchedItems.contains(expectedRuleItem)){
				for (BasketItem expectedItem :expectedRuleItem.getBasketItems()) {
					// Both totals add up every line of the product. For example, if product 9 is
					// expected at quantity 2 and the basket has it on lines of 1 and 2, then 3 is
					// at least 2 and the check passes.
					BigDecimal expectQ = BasketHelper.totalQuantity(BasketHelper.findAllItems(expectedRuleItem.getBasketItems(), expectedItem.getProductUid()));
					BigDecimal currentQ = BasketHelper.totalQuantity(BasketHelper.findAllItems(basketItems, expectedItem.getProductUid()));
					// the first expected item for this rule decides: too few of any product means no match
					if(currentQ.compareTo(expectQ)<0){
						return null;
					}
				}
				return expectedRuleItem;
			}
		}
		return null;
	}
	
	public int getMatchCount(long ruleUid){
		if (!matches.containsKey(ruleUid)) {
			return 0;
		}
		return matches.get(ruleUid);
	}
	public List<Long> getExpectedMatchingRuleUids(){
		return getExpectedMatchingRuleUids(null);
	}
	/**
	 * A null reasons list accepts every reason. Uids come back distinct and in the order they were
	 * added. On the map path the reasons are ignored and the order follows the HashMap.
	 */
	public List<Long> getExpectedMatchingRuleUids(List<ExpectedMatchingRuleItemReason> reasons){
		List<Long> ruleUids = new ArrayList<Long>();
		if(isLegacyVersion()){
			ruleUids.addAll(matches.keySet());
		}else{
			for (ExpectedMatchingRuleItem expectedRuleItem :expectedRuleItems){
				if(!ruleUids.contains(expectedRuleItem.getRuleUid())){
					if(reasons == null || reasons.contains(expectedRuleItem.getExpectedMatchingRuleItemReason())){
						ruleUids.add(expectedRuleItem.getRuleUid());
					}
				}
			}
		}
		return ruleUids;
	}
	public void clear(){
		matches.clear();
		expectedRuleItems.clear();
	}
	public Map<Long, Integer> getMatches() {
		return matches;
	}

	public void setMatches(Map<Long, Integer> matches) {
		this.matches = matches;
	}
	/**
	 * True as soon as the map holds any entry, which switches getExpectedMatchingRuleUids to the
	 * map-based path.
	 */
	public boolean isLegacyVersion(){
		return getMatches().size()>0;
	}
}
