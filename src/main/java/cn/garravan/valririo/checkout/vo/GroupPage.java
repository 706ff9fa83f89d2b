/*
 * Identifies a position within a group promotion rule by its uid, a rule page and an item page.
 * isSame compares two positions.
 */
package cn.garravan.valririo.checkout.vo;

public class GroupPage {
	private Long groupPromotionRuleUid;
	private String rulePageInGroup = "";
	private String itemPageInRule = "";

	public String getRulePageInGroup() {
		return rulePageInGroup;
	}

	public void setRulePageInGroup(String rulePageInGroup) {
		this.rulePageInGroup = rulePageInGroup;
	}

	public String getItemPageInRule() {
		return itemPageInRule;
	}

	public void setItemPageInRule(String itemPageInRule) {
		this.itemPageInRule = itemPageInRule;
	}

	public Long getGroupPromotionRuleUid() {
		return groupPromotionRuleUid;
	}

	public void setGroupPromotionRuleUid(Long groupPromotionRuleUid) {
		this.groupPromotionRuleUid = groupPromotionRuleUid;
	}
	
	/**
	 * A null uid counts as 0, so a null uid and uid 0 are the same. Both page strings are compared
	 * ignoring case, so "A1" matches "a1". A null page on the other object never matches.
	 */
	public boolean isSame(GroupPage groupPage){
		if((groupPromotionRuleUid == null?0l:groupPromotionRuleUid)!=(groupPage.getGroupPromotionRuleUid()==null?0l:groupPage.getGroupPromotionRuleUid())){
			return false;
		}
		if(!rulePageInGroup.equalsIgnoreCase(groupPage.getRulePageInGroup())){
			return false;
		}
		if(!itemPageInRule.equalsIgnoreCase(groupPage.getItemPageInRule())){
			return false;
		}
		return true;
		
	}
}
