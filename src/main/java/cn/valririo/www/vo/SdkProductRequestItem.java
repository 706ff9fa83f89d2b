/*
 * Carries one line of a product request: the product, quantity, supplier, name and attributes, buy
 * and sell prices, units, sorting figures and allocation items. Gson maps the JSON keys
 * allocationItems and id onto two fields through their SerializedName annotations. The transient
 * fields (sell price, serial number and store name) are skipped by Java serialization and by
 * Gson's default handling. Equality uses the product uid plus the quantity's numeric value,
 * hashing uses the uid alone, and clone returns a shallow copy that shares the quantity, prices
 * and allocation list.
 */
package cn.valririo.www.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkProductRequestItem implements Serializable, Cloneable {
    private static final long serialVersionUID = -1197712782111590173L;

    private long productUid;
    private BigDecimal quantity;
    private long supplierUid;
    private String productName;
    private String productAttr1;
    private String productAttr2;
    private BigDecimal productBuyPrice;
    private long userId;
    /**
     * Transient, so the sell price is dropped when the item passes through Java serialization or
     * Gson and comes back null.
     */
    private transient BigDecimal productSellPrice;

    /**
     * 分拣数量
     */
    private BigDecimal sortingQty;

    /**
     * 分拣使用的商品单位
     */
    private long sortingProductUnitUid;

    /**
     * Boxed Long, so unlike the primitive uids it can be null when no unit is set.
     */
    private Long productUnitUid;

    private String productUnitName;

    /**
     * Gson reads and writes this list under the JSON key allocationItems instead of the field
     * name.
     */
    @SerializedName("allocationItems")
    private List<ProductRequestAllocationItem> productRequestAllocationItemList;


    private long requestUid;

    /**
     * 调货单号
     */
    private transient String serialNumber;

    /**
     * 分店名字
     */
    private transient String storeName;

    /**
     * Gson maps the JSON key id onto this field.
     */
    @SerializedName(value = "id")
    private long productRequestItemId;

    private long productRequestId;

    /**
     * Leaves userId, the unit and sorting fields, the allocation list, requestUid and both request
     * ids at their defaults of 0 or null.
     */
    public SdkProductRequestItem(long productUid, BigDecimal quantity, long supplierUid, String productName, String productAttr1, String productAttr2, BigDecimal productBuyPrice, BigDecimal productSellPrice) {
        this.productUid = productUid;
        this.quantity = quantity;
        this.supplierUid = supplierUid;
        this.productName = productName;
        this.productAttr1 = productAttr1;
        this.productAttr2 = productAttr2;
        this.productBuyPrice = productBuyPrice;
        this.productSellPrice = productSellPrice;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductAttr1() {
        return productAttr1;
    }

    public void setProductAttr1(String productAttr1) {
        this.productAttr1 = productAttr1;
    }

    public String getProductAttr2() {
        return productAttr2;
    }

    public void setProductAttr2(String productAttr2) {
        this.productAttr2 = productAttr2;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also admits subclasses; a null argument fails this test and returns false.
        if (!(o instanceof SdkProductRequestItem)) {
            return false;
        }
        SdkProductRequestItem item = (SdkProductRequestItem) o;

        // compareTo ignores scale, so quantities of 2 and 2.00 count as equal. A null quantity on
        // either side throws NullPointerException.
        if (item.productUid == productUid && item.quantity.compareTo(quantity) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses only the product uid, so items whose quantities are numerically equal hash alike.
     */
    @Override
    public int hashCode() {
        return (int) (productUid ^ (productUid >>> 32));
    }

    /**
     * Object.clone copies field by field, so the clone shares the same BigDecimal values and the
     * same allocation list; adding to that list through one item shows in the other. Transient
     * fields are copied too, since cloning does not serialize. The class implements Cloneable, so
     * super.clone does not throw here; the catch path would return null.
     */
    @Override
    public SdkProductRequestItem clone() {
        SdkProductRequestItem clone = null;

        try {
            clone = (SdkProductRequestItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * Counts as sorted only when a sorting quantity is present and strictly above zero: null, 0.00
     * and negative values give false, while 0.5 gives true.
     */
    public boolean isSorted() {
        return sortingQty != null && sortingQty.compareTo(BigDecimal.ZERO) > 0;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public long getProductRequestId() {
        return productRequestId;
    }

    public void setProductRequestId(long productRequestId) {
        this.productRequestId = productRequestId;
    }

    public long getProductRequestItemId() {
        return productRequestItemId;
    }

    public void setProductRequestItemId(long productRequestItemId) {
        this.productRequestItemId = productRequestItemId;
    }

    public BigDecimal getSortingQty() {
        return sortingQty;
    }

    public void setSortingQty(BigDecimal sortingQty) {
        this.sortingQty = sortingQty;
    }

    public long getSortingProductUnitUid() {
        return sortingProductUnitUid;
    }

    public void setSortingProductUnitUid(long sortingProductUnitUid) {
        this.sortingProductUnitUid = sortingProductUnitUid;
    }

    public List<ProductRequestAllocationItem> getProductRequestAllocationItemList() {
        return productRequestAllocationItemList;
    }

    public void setProductRequestAllocationItemList(List<ProductRequestAllocationItem> productRequestAllocationItemList) {
        this.productRequestAllocationItemList = productRequestAllocationItemList;
    }

    public long getRequestUid() {
        return requestUid;
    }

    public void setRequestUid(long requestUid) {
        this.requestUid = requestUid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
