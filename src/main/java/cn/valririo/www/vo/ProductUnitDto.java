/*
 * Describes one sales unit of a product: its conversion quantity and int flags for base unit,
 * enabled and request. It can also fill itself in as a product's base unit from a synced unit
 * record.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductUnit;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductUnitDto implements Serializable{
    // 商品的uid
    private long productUid;
    // 单位的uid
    private long productUnitUid;
    // 转换数量
    private BigDecimal exchangeQuantity;
    // 是否基本单位
    private int isBase;
    // 是否可用
    private int enable;
    private int isRequest;
    // 单位名称
    private String unitName;

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public int getIsBase() {
        return isBase;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getIsRequest() {
        return isRequest;
    }

    public void setIsRequest(int isRequest) {
        this.isRequest = isRequest;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
    /**
     * Overwrites every field of this instance with base-unit values and returns a new one-element
     * list that holds this same object, not a copy. For product uid 100 and unit uid 7, the result
     * has productUid 100, productUnitUid 7, exchangeQuantity 1, isBase 1, enable 1 and isRequest
     * 0. Calling it again on the same instance also changes the element of lists returned earlier.
     */
    public ArrayList<ProductUnitDto> getBaseProductUnitDtoList(SdkProduct product, SyncProductUnit pu) {
        ArrayList<ProductUnitDto> list = new ArrayList<>(1);
        enable = 1;
        // A base unit converts to itself, so its exchange quantity is one.
        exchangeQuantity = BigDecimal.ONE;
        isBase = 1;
        isRequest = 0;
        productUid = product.getUid();
        productUnitUid = pu.getUid();
        unitName = pu.getName();
        list.add(this);
        return list;
    }
}
