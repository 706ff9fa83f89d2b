/*
 * Carries one product line of a stock taking: the product uid, the new stock figure as a
 * BigDecimal, the unit by uid and name, and a remark.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkStockTakingItem {
    /**
     * Primitive and defaulting to 0, while takingStockUnitUid below is a boxed Long that stays
     * null when no unit is given.
     */
    private long productUid;
    /**
     * Stored as given; nothing here compares it with any earlier stock figure.
     */
    private BigDecimal newStock;
    private Long takingStockUnitUid;
    private String productUnitName;
    private String remark;

    public SdkStockTakingItem() {
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
