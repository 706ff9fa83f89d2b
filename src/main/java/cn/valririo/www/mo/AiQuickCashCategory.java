/*
 * One quick-cash category, made of a numeric uid, a display name and a sort order.
 */
package cn.valririo.www.mo;

public class AiQuickCashCategory {
    private long uid;
    private String name;
    /**
     * Defaults to 0; this class does no sorting itself.
     */
    private int categoryOrder;

    public AiQuickCashCategory() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
    }
}
