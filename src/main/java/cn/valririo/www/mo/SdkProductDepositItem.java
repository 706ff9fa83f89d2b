/*
 * Describes one product line within a deposit order: the product, the quantity, an optional unit
 * and a remark, through plain getters and setters.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkProductDepositItem {
    private long productUid;            //商品uid
    private BigDecimal depositQuantity; //存取酒量
    /**
     * Boxed so that null can stand for no unit; quantity and remark are also null until set.
     */
    private Long productUnitUid;        //商品单位uid
    private String remark;      //备注

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
