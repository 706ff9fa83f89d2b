/*
 * Carries a product option record as private fields on an Entity subclass, behind getters and
 * setters that only read or assign the field. No accessor validates, converts or defaults a value,
 * so values come back exactly as callers stored them.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 productoption。
 */
public class SyncProductOption extends Entity {

    private long id;
    private int userId;
    /**
     * The accessors for this field and eShopSellPrice keep a lowercase e after get or set; with
     * the JavaBeans Introspector, geteShopDisplayName yields the property name eShopDisplayName,
     * while a rename to getEShopDisplayName would yield EShopDisplayName instead.
     */
    private String eShopDisplayName;
    private int productOrder;
    /**
     * hideFromEShop and hideFromSelfService are ints rather than booleans, so their setters accept
     * any int value without a range check.
     */
    private int hideFromEShop;
    /**
     * eShopSellPrice reads null until set and is stored with no rounding or scale change.
     */
    private BigDecimal eShopSellPrice;
    private long productUid;
    private int hideFromSelfService;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String geteShopDisplayName() {
        return eShopDisplayName;
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }

    public int getProductOrder() {
        return productOrder;
    }

    public void setProductOrder(int productOrder) {
        this.productOrder = productOrder;
    }

    public int getHideFromEShop() {
        return hideFromEShop;
    }

    public void setHideFromEShop(int hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public BigDecimal geteShopSellPrice() {
        return eShopSellPrice;
    }

    public void seteShopSellPrice(BigDecimal eShopSellPrice) {
        this.eShopSellPrice = eShopSellPrice;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getHideFromSelfService() {
        return hideFromSelfService;
    }

    public void setHideFromSelfService(int hideFromSelfService) {
        this.hideFromSelfService = hideFromSelfService;
    }
}
