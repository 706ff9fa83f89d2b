/*
 * Sync entity for a festival point rule of a customer category, resolved to table
 * "CustomerCategoryFestivalPointRule"; it carries the same category, multiple and period as
 * checkout's CategoryInfo.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 customercategoryfestivalpointrule。
 */
public class SyncCustomerCategoryFestivalPointRule extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long categoryUid;
    private BigDecimal multiple;
    /**
     * The period is held as strings here, while CategoryInfo holds Date values, so the text has to
     * be parsed to move between them; nothing here checks that begin comes before end.
     */
    private String beginDate;
    private String endDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getMultiple() {
        return multiple;
    }

    public void setMultiple(BigDecimal multiple) {
        this.multiple = multiple;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
