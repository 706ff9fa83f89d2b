/*
 * Describes one unit-exchange entry for a product: a product uid, a unit uid, an exchange
 * quantity, and int flags for base, request and enable. All fields are primitives except the
 * BigDecimal quantity, and the accessors read and write them directly.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductUnitExchange extends Entity {

    private int userId;

    private long productUid;

    private long productUnitUid;

    /**
     * The only nullable field; a new instance reports null here, while every int flag below reads
     * 0 until set.
     */
    private BigDecimal exchangeQuantity;

    /**
     * isBase, isRequest and enable are ints, so they accept any number, and nothing here limits
     * them to 0 or 1.
     */
    private int isBase;

    private int isRequest;

    private int enable;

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

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public int getIsBase() {
        return isBase;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }

    public int getIsRequest() {
        return isRequest;
    }

    public void setIsRequest(int isRequest) {
        this.isRequest = isRequest;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
