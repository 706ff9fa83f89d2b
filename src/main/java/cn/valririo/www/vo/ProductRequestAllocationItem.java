/*
 * Holds one allocation line: a BigDecimal quantity and a product unit uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductRequestAllocationItem implements Serializable {
    /**
     * The version is fixed at 1L, so streams written before a compatible field change still load.
     */
    private static final long serialVersionUID = 1L;

    private BigDecimal allocationQuantity;
    /**
     * This is a primitive long, so an unset unit uid reads as 0 and cannot be told apart from a
     * real uid of 0.
     */
    private long allocationProductUnitUid;

    public BigDecimal getAllocationQuantity() {
        return allocationQuantity;
    }

    public void setAllocationQuantity(BigDecimal allocationQuantity) {
        this.allocationQuantity = allocationQuantity;
    }

    public long getAllocationProductUnitUid() {
        return allocationProductUnitUid;
    }

    public void setAllocationProductUnitUid(long allocationProductUnitUid) {
        this.allocationProductUnitUid = allocationProductUnitUid;
    }
}
