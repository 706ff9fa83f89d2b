/*
 * Stock-take result line that wraps an SdkProduct with a sync uid, the stock and unit being
 * recorded, remarks, actual and gift quantities, and plan and participant uids. Identity uses
 * syncUid plus the product, ordering follows the product alone, and converToProduct turns the line
 * into a Product carrying the recorded stock. deepCopy makes a separate line that still shares the
 * same SdkProduct object.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 盘点计划结果实体类
 */
public class SdkProductCK implements Serializable, Comparable<SdkProductCK> {
    private static final long serialVersionUID = -9196079025474951874L;

    private SdkProduct sdkProduct;
    private long syncUid;
    private BigDecimal updateStock;
    private String remarks;
    private String updateUnitName;
    private Integer varianceConfirmation;


    private BigDecimal actualQuantity;
    private Long productUnitUid;
    private String productUnitName;
    private Long planUid;
    private Long participantUid;

    private BigDecimal giftQuantity;
    private BigDecimal actualGiftQuantity;

    /**
     * Only the product and the sync uid are set; every other field starts null, which several
     * steps of deepCopy cannot accept.
     */
    public SdkProductCK(SdkProduct sdkProduct, long syncUid) {
        this.sdkProduct = sdkProduct;
        this.syncUid = syncUid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public long getSyncUid() {
        return syncUid;
    }

    public void setSyncUid(long syncUid) {
        this.syncUid = syncUid;
    }

    public SdkProductCK deepCopy() {
        // Shares sdkProduct rather than copying it. updateStock, remarks, actualQuantity and
        // actualGiftQuantity must be non-null, or the add and new String calls throw
        // NullPointerException. varianceConfirmation, productUnitUid, productUnitName and
        // giftQuantity are not copied and stay null in the result.
        SdkProductCK sdkProductCK = new SdkProductCK(sdkProduct, syncUid);
        // Adding zero yields a new BigDecimal equal in value to the original.
        sdkProductCK.setUpdateStock(updateStock.add(BigDecimal.ZERO));
        sdkProductCK.setRemarks(new String(remarks));
        sdkProductCK.setUpdateUnitName(updateUnitName);
        sdkProductCK.setActualQuantity(actualQuantity.add(BigDecimal.ZERO));
        sdkProductCK.setParticipantUid(participantUid);
        sdkProductCK.setPlanUid(planUid);

        sdkProductCK.setActualGiftQuantity(actualGiftQuantity.add(BigDecimal.ZERO));
        sdkProductCK.setActualQuantity(actualQuantity);
        return sdkProductCK;
    }

    @Override
    public int compareTo(SdkProductCK productCK) {
        // Delegates to SdkProduct's natural order, ignoring syncUid and every recorded quantity; a
        // null sdkProduct on either side throws.
        return this.sdkProduct.compareTo(productCK.sdkProduct);
    }


    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getUpdateUnitName() {
        return updateUnitName;
    }

    public void setUpdateUnitName(String updateUnitName) {
        this.updateUnitName = updateUnitName;
    }

    public Integer getVarianceConfirmation() {
        return varianceConfirmation;
    }

    public void setVarianceConfirmation(Integer varianceConfirmation) {
        this.varianceConfirmation = varianceConfirmation;
    }

    public BigDecimal getActualQuantity() {
        return actualQuantity;
    }

    public void setActualQuantity(BigDecimal actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }


    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public Long getPlanUid() {
        return planUid;
    }

    public void setPlanUid(Long planUid) {
        this.planUid = planUid;
    }

    public Long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(Long participantUid) {
        this.participantUid = participantUid;
    }

    public BigDecimal getGiftQuantity() {
        return giftQuantity;
    }

    public void setGiftQuantity(BigDecimal giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public BigDecimal getActualGiftQuantity() {
        return actualGiftQuantity;
    }

    public void setActualGiftQuantity(BigDecimal actualGiftQuantity) {
        this.actualGiftQuantity = actualGiftQuantity;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o.getClass() == SdkProductCK.class) {
            SdkProductCK sdkProductCK = (SdkProductCK) o;
            // Reached only for the exact class, so subclass instances are never equal; both
            // syncUid and the product must match, and a null sdkProduct here throws.
            return syncUid == sdkProductCK.syncUid && sdkProduct.equals(sdkProductCK.getSdkProduct());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes syncUid alone, which stays consistent with equals because equal lines share it.
        return (int) (syncUid ^ (syncUid >>> 32));
    }

    public Product converToProduct() {
        // Passes the product and updateStock to Product's constructor; only remarks and the two
        // unit fields are carried over, so actual and gift quantities and the plan and participant
        // uids are dropped.
        Product product = new Product(sdkProduct, updateStock);
        product.setRemarks(remarks);
        product.setProductUnitUid(productUnitUid);
        product.setProductUnitName(productUnitName);
        return product;
    }
}
