/*
 * Records one production entry for a semi-finished product: which product, how much, when, and
 * which staff member did it. operationStaffType tells whether that staff member acted as cashier,
 * guide or producer. It is a serializable holder with no logic beyond its getters and setters.
 * Quantity starts at BigDecimal.ONE, so a record made without setting it counts a single unit.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 生产记录
 */
public class SdkProduceItem implements Serializable {
    /**
     * Keeps serialized forms compatible between builds; changing it breaks reading previously
     * stored instances.
     */
    private static final long serialVersionUID = -9134132713735844874L;

    /**
     * 生产记录id
     */
    private Long uid;

    /**
     * 半成品商品uid
     */
    private Long semiFinishedProductUid;

    /**
     * 生产数量
     */
    private BigDecimal quantity = BigDecimal.ONE;

    /**
     * 收银员uid
     */
    private Long cashierUid;

    /**
     * 生产时间
     */
    private String produceTime;

    /**
     * 操作类型，1：收银员；2：导购员；3：生产员；
     */
    private Integer operationStaffType;

    /**
     * 生产人员UID
     */
    private Long producerUid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getSemiFinishedProductUid() {
        return semiFinishedProductUid;
    }

    public void setSemiFinishedProductUid(Long semiFinishedProductUid) {
        this.semiFinishedProductUid = semiFinishedProductUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getProduceTime() {
        return produceTime;
    }

    public void setProduceTime(String produceTime) {
        this.produceTime = produceTime;
    }

    public Integer getOperationStaffType() {
        return operationStaffType;
    }

    public void setOperationStaffType(Integer operationStaffType) {
        this.operationStaffType = operationStaffType;
    }

    public Long getProducerUid() {
        return producerUid;
    }

    public void setProducerUid(Long producerUid) {
        this.producerUid = producerUid;
    }

    /**
     * These values are Integer objects matching the 1, 2 and 3 codes of operationStaffType.
     * Compare them with equals against getOperationStaffType, which also returns an Integer that
     * may be null.
     */
    public static class OperationStaffType {
        public static final Integer CASHIER = 1;
        public static final Integer GUIDER = 2;
        public static final Integer PRODUCER = 3;
    }
}
