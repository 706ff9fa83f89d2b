/*
 * One estimate line: a product uid, a takingStock quantity and an optional unit uid, each stored
 * as given.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkEstimateProductItem {
    private long productUid;
    private BigDecimal takingStock;
    /**
     * Boxed Long, so null can mark that no unit is given; a primitive field would read 0 instead.
     */
    private Long takingStockUnitUid;

    public SdkEstimateProductItem() {
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }
}
