/*
 * Holds an option package's uid, owner, package name and how many options may be chosen, as plain
 * getters and setters with no checks.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 选购套餐
 */
public class SyncPromotionOptionPackage extends Entity {

	private long uid;
	private int userId;
	/**
	 * Null when unset; a non-null value is not validated as positive.
	 */
	private Integer optionQuantity; // 可选个数
	private String packageName; // 选购组名

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public Integer getOptionQuantity() {
		return optionQuantity;
	}

	public void setOptionQuantity(Integer optionQuantity) {
		this.optionQuantity = optionQuantity;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
