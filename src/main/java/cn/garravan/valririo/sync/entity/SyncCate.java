/*
 * Sync record of per-product settings keyed by userId and productUid: self-help, weighing, sell
 * state and sale-quantity flags as Integers, plus printer and label-printer uids each kept in one
 * string.
 */
package cn.garravan.valririo.sync.entity;

public class SyncCate  extends Entity{
    /**
     * userId and productUid are primitives and default to 0; the Integer flags stay null until
     * set.
     */
    private int userId;
    private long productUid;
    private Integer canSelfHelp;
    private String printerUids;
    private Integer isWeighing;
    private String labelPrinterUids;
    private Integer sellState;
    private Integer isAllowUpdateSaleQuantity;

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

    public Integer getCanSelfHelp() {
        return canSelfHelp;
    }

    public void setCanSelfHelp(Integer canSelfHelp) {
        this.canSelfHelp = canSelfHelp;
    }

    public String getPrinterUids() {
        return printerUids;
    }

    public void setPrinterUids(String printerUids) {
        this.printerUids = printerUids;
    }

    public int getIsWeighing() {
        return isWeighing;
    }

    /**
     * setIsWeighing has int and Integer overloads; an int argument picks this one, a null or
     * Integer argument picks the other, and both store into the same field.
     */
    public void setIsWeighing(int isWeighing) {
        this.isWeighing = isWeighing;
    }

    public String getLabelPrinterUids() {
        return labelPrinterUids;
    }

    public void setLabelPrinterUids(String labelPrinterUids) {
        this.labelPrinterUids = labelPrinterUids;
    }

    /**
     * Integer overload, the only way to store null in this field.
     */
    public void setIsWeighing(Integer isWeighing) {
        this.isWeighing = isWeighing;
    }

    public Integer getSellState() {
        return sellState;
    }

    public void setSellState(Integer sellState) {
        this.sellState = sellState;
    }

    public Integer getIsAllowUpdateSaleQuantity() {
        return isAllowUpdateSaleQuantity;
    }

    public void setIsAllowUpdateSaleQuantity(Integer isAllowUpdateSaleQuantity) {
        this.isAllowUpdateSaleQuantity = isAllowUpdateSaleQuantity;
    }
}
