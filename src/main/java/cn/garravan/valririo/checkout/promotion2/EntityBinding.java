/*
 * Holds one binding record: its own uid and anchor key, plus the type, key and include flag of the
 * entity it points at, all set through plain setters with no checks.
 */
package cn.garravan.valririo.checkout.promotion2;

public class EntityBinding {
	private long uid;
	private long anchorKey;
	
	private String entityType;
	private long entityKey;
	/**
	 * Primitive fields default to zero until set.
	 */
	private int includeType;
	
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setAnchorKey(long anchorKey) {
		this.anchorKey = anchorKey;
	}
	public String getEntityType() {
		return entityType;
	}
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	public long getEntityKey() {
		return entityKey;
	}
	public void setEntityKey(long entityKey) {
		this.entityKey = entityKey;
	}
	
	public int getIncludeType() {
		return includeType;
	}
	public void setIncludeType(int includeType) {
		this.includeType = includeType;
	}
	
}
