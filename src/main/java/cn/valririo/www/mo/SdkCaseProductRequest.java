/*
 * Serializable bean that ties a case product uid and a rule uid to a minimum required case stock
 * and a creation time kept as text; each field has a bare getter and setter with no checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductRequest implements Serializable {
    private static final long serialVersionUID = 678795453691297780L;
    /**
     * Primitive long like the other uids, so an unset value reads as 0, never null.
     */
    private long unPackUid;
    //要求至少箱子数量
    private BigDecimal atLeastNeedCaseItemProductStock;
    //箱子商品的唯一id
    private long caseItemProductUid;
    //拆箱商品的唯一id
    private long caseProductItemRuleUId;
    //创建时间
    private String createTime;

    public long getUnPackUid() {
        return unPackUid;
    }

    public void setUnPackUid(long unPackUid) {
        this.unPackUid = unPackUid;
    }

    /**
     * Returns null until set, so callers doing BigDecimal arithmetic on it must check first.
     */
    public BigDecimal getAtLeastNeedCaseItemProductStock() {
        return atLeastNeedCaseItemProductStock;
    }

    public void setAtLeastNeedCaseItemProductStock(BigDecimal atLeastNeedCaseItemProductStock) {
        this.atLeastNeedCaseItemProductStock = atLeastNeedCaseItemProductStock;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public long getCaseProductItemRuleUId() {
        return caseProductItemRuleUId;
    }

    public void setCaseProductItemRuleUId(long caseProductItemRuleUId) {
        this.caseProductItemRuleUId = caseProductItemRuleUId;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Stored as given; no date format is parsed or checked.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
