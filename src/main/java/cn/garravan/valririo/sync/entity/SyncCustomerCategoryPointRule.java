/*
 * Sync entity for the point multiples of a customer category, resolved to table
 * "CustomerCategoryPointRule".
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 customercategorypointrule。
 */
public class SyncCustomerCategoryPointRule extends Entity {

    /**
     * id and uid are separate primitive longs, each 0 until set.
     */
    private long id;
    private long uid;
    private int userId;
    private long categoryUid;
    /**
     * Two BigDecimal multiples kept side by side, both nullable; the class applies neither.
     */
    private BigDecimal nomalMultiple;
    private BigDecimal birthdayMultiple;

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

    public BigDecimal getNomalMultiple() {
        return nomalMultiple;
    }

    public void setNomalMultiple(BigDecimal nomalMultiple) {
        this.nomalMultiple = nomalMultiple;
    }

    public BigDecimal getBirthdayMultiple() {
        return birthdayMultiple;
    }

    public void setBirthdayMultiple(BigDecimal birthdayMultiple) {
        this.birthdayMultiple = birthdayMultiple;
    }
}
