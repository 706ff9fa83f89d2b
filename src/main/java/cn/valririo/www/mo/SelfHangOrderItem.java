/*
 * Describes one line of a hang order: the product and its uid, quantity, prices and discount,
 * grouping ids, remarks, tags and a package string. It links back to its order through
 * hangOrderUId and can hold the full SdkProduct in belongProduct. The class only stores values; no
 * price or total is derived from quantity, price or discount here.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProduct;
import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;

public class SelfHangOrderItem {
    /**
     * package is a Java keyword, so the field is named package_ and Gson maps the JSON key
     * "package" to it. Renaming the field keeps the JSON key, but dropping the annotation would
     * change the key to package_.
     */
    @SerializedName("package")
    private String package_;
    private String tags;
    private long uId;
    private long hangOrderUId;
    private long productUId;
    private BigDecimal quantity;
    private String barcode;
    private String remarks;
    /**
     * sort defaults to 0, so all items never given a value share it.
     */
    private int sort;
    /**
     * groupUId and groupBatchUId are separate long ids that both default to 0; nothing here links
     * them.
     */
    private long groupUId;
    /**
     * Holds the SdkProduct object by reference alongside productUId; the two are not checked
     * against each other.
     */
    private SdkProduct belongProduct;
    /**
     * Defaults to false; only the setter changes it.
     */
    private boolean disableMergeAndSplit;
    private String datetime;
    private long groupBatchUId;
    /**
     * manualDiscount, currPrice and promotionalPrice are independent BigDecimal values, each null
     * until set.
     */
    private BigDecimal manualDiscount;
    private BigDecimal currPrice;
    private BigDecimal promotionalPrice;

    public SelfHangOrderItem() {
    }

    public String getPackage() {
        return package_;
    }

    public void setPackage(String package_) {
        this.package_ = package_;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    public long getHangOrderUId() {
        return hangOrderUId;
    }

    public void setHangOrderUId(long hangOrderUId) {
        this.hangOrderUId = hangOrderUId;
    }

    public long getProductUId() {
        return productUId;
    }

    public void setProductUId(long productUId) {
        this.productUId = productUId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public SdkProduct getBelongProduct() {
        return belongProduct;
    }

    public void setBelongProduct(SdkProduct belongProduct) {
        this.belongProduct = belongProduct;
    }

    public boolean getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(boolean disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getCurrPrice() {
        return currPrice;
    }

    public void setCurrPrice(BigDecimal currPrice) {
        this.currPrice = currPrice;
    }

    public BigDecimal getPromotionalPrice() {
        return promotionalPrice;
    }

    public void setPromotionalPrice(BigDecimal promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }
}
