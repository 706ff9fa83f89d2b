/*
 * Carries a change to one hang order item, identified by hangOrderUid and hangOrderItemUid, with a
 * new quantity, price and discount as BigDecimal. The fields are independent; nothing here
 * recomputes one from another.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SocketHangItemChange {
    /**
     * Any of the three amounts can be null if not set, so readers must handle null before doing
     * arithmetic.
     */
    private BigDecimal quantity;
    private long hangOrderUid;
    private BigDecimal price;
    private long hangOrderItemUid;
    private BigDecimal discount;

    public SocketHangItemChange() {
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getHangOrderItemUid() {
        return hangOrderItemUid;
    }

    public void setHangOrderItemUid(long hangOrderItemUid) {
        this.hangOrderItemUid = hangOrderItemUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }
}
