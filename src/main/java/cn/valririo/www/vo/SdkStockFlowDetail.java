/*
 * Describes one stock movement: an id, the operator's company, a numeric type code, a creation
 * time kept as text, and per-product lines held in the nested Item class. The outer class and Item
 * both implement Serializable without declaring serialVersionUID. The runtime therefore computes
 * one from each class's shape, so adding or removing a field changes it and stops earlier
 * serialized objects from being read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkStockFlowDetail implements Serializable {
    private long id;
    private String operatorUserCompany;
    /**
     * Boxed, so null marks a missing type code; this class does not interpret its values.
     */
    private Integer stockflowTypeNumber;
    private String createdDateTime;
    /**
     * Stored and returned by reference. For the detail to serialize, the List implementation used
     * must itself be serializable, as Item is.
     */
    private List<Item> items;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOperatorUserCompany() {
        return operatorUserCompany;
    }

    public void setOperatorUserCompany(String operatorUserCompany) {
        this.operatorUserCompany = operatorUserCompany;
    }

    public Integer getStockflowTypeNumber() {
        return stockflowTypeNumber;
    }

    public void setStockflowTypeNumber(Integer stockflowTypeNumber) {
        this.stockflowTypeNumber = stockflowTypeNumber;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * Static nested, so an Item can be created and serialized without an enclosing
     * SdkStockFlowDetail instance.
     */
    public static class Item implements Serializable {
        /**
         * Every Item field is a boxed or object type, so each reads null until set; updateStock is
         * a BigDecimal and can hold a fractional value.
         */
        private Long productUid;
        private String barcode;
        private BigDecimal buyPrice;
        private Long categoryUid;
        private String productName;
        private BigDecimal sellPrice;
        private BigDecimal updateStock;
        private String remarks;

        public Long getProductUid() {
            return productUid;
        }

        public void setProductUid(Long productUid) {
            this.productUid = productUid;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public BigDecimal getBuyPrice() {
            return buyPrice;
        }

        public void setBuyPrice(BigDecimal buyPrice) {
            this.buyPrice = buyPrice;
        }

        public Long getCategoryUid() {
            return categoryUid;
        }

        public void setCategoryUid(Long categoryUid) {
            this.categoryUid = categoryUid;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public BigDecimal getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(BigDecimal sellPrice) {
            this.sellPrice = sellPrice;
        }

        public BigDecimal getUpdateStock() {
            return updateStock;
        }

        public void setUpdateStock(BigDecimal updateStock) {
            this.updateStock = updateStock;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

    }
}
