/*
 * Data holder for a product group: one main CDProduct, a list of member CDProducts and group-level
 * name, type, uid, quantity, subtotal, original price, image path and index. Every value is stored
 * exactly as set; nothing derives groupSubtotal or groupQty from the members, so a caller that
 * changes cdProducts has to update those totals itself.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;
import java.util.List;

public class CDGroupProduct {
    private CDProduct mainCDProduct;
    private String groupName;
    private BigDecimal groupSubtotal;
    private String defaultImagePath;
    /**
     * The member list is kept by reference, so edits made to the caller's list after setCdProducts
     * are visible here; it stays null until set.
     */
    private List<CDProduct> cdProducts;
    private long groupUid;
    private String groupType;
    private BigDecimal groupQty;
    /**
     * A plain int that defaults to 0 and is never checked against the size of cdProducts.
     */
    private int index;
    private BigDecimal groupOriginalPrice;

    public CDGroupProduct() {
    }

    public CDProduct getMainCDProduct() {
        return mainCDProduct;
    }

    public void setMainCDProduct(CDProduct mainCDProduct) {
        this.mainCDProduct = mainCDProduct;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    public List<CDProduct> getCdProducts() {
        return cdProducts;
    }

    public void setCdProducts(List<CDProduct> cdProducts) {
        this.cdProducts = cdProducts;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }
}
