/*
 * Keeps a user's last buy price for one product. userId and productUid are primitives that default
 * to 0, while lastBuyPrice is a BigDecimal that reads null until set and keeps the scale it was
 * given.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductPrice extends Entity {

    private int userId;

    private long productUid;

    private BigDecimal lastBuyPrice;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getLastBuyPrice() {
        return lastBuyPrice;
    }

    public void setLastBuyPrice(BigDecimal lastBuyPrice) {
        this.lastBuyPrice = lastBuyPrice;
    }
}
