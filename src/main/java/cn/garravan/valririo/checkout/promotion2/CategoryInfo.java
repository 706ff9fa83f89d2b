/*
 * Plain holder for one customer-category festival point rule used in checkout promotion; it does
 * no checking, so a null multiple, a missing date or an end before the begin is stored as given.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 会员分类的节日积分规则：在 beginDate 至 endDate 内该分类的会员积分乘以 multiple
 */
public class CategoryInfo {
    /**
     * Boxed Long, so an unset category stays null rather than reading as 0.
     */
    private Long categoryUid;
    /**
     * The setters keep the caller's Date object itself, so later changes to that object show up
     * here.
     */
    private Date beginDate;
    private Date endDate;
    private BigDecimal multiple;

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getMultiple() {
        return multiple;
    }

    public void setMultiple(BigDecimal multiple) {
        this.multiple = multiple;
    }
}
