/*
 * Carries a single nullable confirmed value.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体：库存调拨单，服务器返回的确认状态，本地不建表。
 */
public class SyncStockFlow extends Entity {

    /**
     * An Integer rather than an int, so null means no value was sent; unboxing it into an int
     * while it is null throws NullPointerException.
     */
    private Integer confirmed;

    public Integer getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(Integer confirmed) {
        this.confirmed = confirmed;
    }
}
