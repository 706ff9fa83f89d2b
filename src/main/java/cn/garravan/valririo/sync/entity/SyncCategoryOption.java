/*
 * Sync entity for per-category options; it resolves to table "CategoryOption", which has a
 * COLUMN_NAMES entry.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 categoryOption。
 */
public class SyncCategoryOption extends Entity {

    private long id;
    /**
     * Matches column sdkCategoryUid through the COLUMN_NAMES alias when the table has that column;
     * a column named categoryUid would also match by itself.
     */
    private long categoryUid;
    private BigDecimal discount;
    private String eShopDisplayName;
    private boolean hideFromEShop;
    /**
     * Boxed so it can be null, while the two boolean flags default to false.
     */
    private Integer categoryOrder;
    private boolean hideFromClient;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String geteShopDisplayName() {
        return eShopDisplayName;
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }

    public boolean getHideFromEShop() {
        return hideFromEShop;
    }

    public void setHideFromEShop(boolean hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public Integer getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(Integer categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public boolean getHideFromClient() {
        return hideFromClient;
    }

    public void setHideFromClient(boolean hideFromClient) {
        this.hideFromClient = hideFromClient;
    }
}
