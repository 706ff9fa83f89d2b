/*
 * Plain holder for a promotion activity record: identity, name and description, two date pairs
 * (start/end and validFrom/validTo), a cash amount, an enable flag, a stackable quantity and an
 * optional selection-rule uid. Nothing here checks or relates the fields.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;
import java.util.Date;

public class PromotionActivity {
    private long uid;
    /**
     * name and description have setters only, and nothing in this class reads them back.
     */
    private String name;
    private Date startDatetime;
    private Date endDatetime;
    private Date validFrom;
    private Date validTo;
    private BigDecimal cashAmount;
    private String description;
    /**
     * enable is a primitive int, so an unset record reads 0, and this class gives its values no
     * meaning.
     */
    private int enable;
    /**
     * stackableQuantity and promotionProductSelectionRuleUid are boxed and stay null when unset,
     * unlike the primitive uid, which defaults to 0.
     */
    private Integer stackableQuantity;
    private Long promotionProductSelectionRuleUid;

    public PromotionActivity() {
    }

    public long getUid() {
        return this.uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDatetime() {
        return this.startDatetime;
    }

    public void setStartDatetime(Date startDatetime) {
        this.startDatetime = startDatetime;
    }

    public Date getEndDatetime() {
        return this.endDatetime;
    }

    public void setEndDatetime(Date endDatetime) {
        this.endDatetime = endDatetime;
    }

    public Date getValidFrom() {
        return this.validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return this.validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getStackableQuantity() {
        return this.stackableQuantity;
    }

    public void setStackableQuantity(Integer stackableQuantity) {
        this.stackableQuantity = stackableQuantity;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return this.promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public int getEnable() {
        return this.enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public BigDecimal getCashAmount() {
        return this.cashAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }
}
