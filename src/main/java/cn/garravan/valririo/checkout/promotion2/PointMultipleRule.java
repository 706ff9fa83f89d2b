/*
 * Plain holder for a category's normal and birthday point multiples, both nullable with no
 * default; categoryUid can be set but not read back.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

public class PointMultipleRule {
    private long categoryUid;
    private BigDecimal nomalMultiple;
    private BigDecimal birthdayMultiple;

    public PointMultipleRule() {
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getNomalMultiple() {
        return this.nomalMultiple;
    }

    public void setNomalMultiple(BigDecimal nomalMultiple) {
        this.nomalMultiple = nomalMultiple;
    }

    public BigDecimal getBirthdayMultiple() {
        return this.birthdayMultiple;
    }

    public void setBirthdayMultiple(BigDecimal birthdayMultiple) {
        this.birthdayMultiple = birthdayMultiple;
    }
}
