/*
 * Describes one hang order item: product identity and name, quantity, prices, discounts, net
 * amount, tax, remarks, guider uids, grouping ids and a package string. The constructor fills
 * nineteen fields. groupUId, specifiedPrice, taxFee, groupBatchUId and disableMergeAndSplit stay
 * at 0, null or false until a setter or a deserializer fills them. Accessors read and write fields
 * without checks, and lists are kept by reference.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkProductAttribute4Hang;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SocketHangOrderItem implements Serializable {
    /**
     * Fixed so Java serialization accepts streams written before compatible field changes. The
     * list fields must hold serializable lists and elements at runtime, or serialization fails.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The annotation applies to package_ even though a Javadoc sits between them. Gson reads and
     * writes the JSON key "package", which Java cannot use as a field name.
     */
    @SerializedName("package")
    /** 套餐信息，TicketItemPackage 的 JSON */
    private String package_;
    private long productUid;
    /**
     * discount, customerDiscount and customerPrice are stored separately, and none is derived from
     * the others here. isCustomerDiscount is an int, not a boolean.
     */
    private BigDecimal discount;
    private long groupUId;
    private BigDecimal specifiedPrice;
    private BigDecimal taxFee;
    private BigDecimal quantity;
    /**
     * Taken as given by the constructor, not computed. For example, quantity 2 and
     * productSellingPrice 5 do not force netAmount to 10.
     */
    private BigDecimal netAmount;
    private String productName;
    private String remark;
    private List<SdkProductAttribute4Hang> existingRemarks;
    private long groupBatchUId;
    private long uid;
    /**
     * Stored by reference, so the caller's list and this item share changes; null is accepted.
     */
    private List<Long> guiderUids;
    private BigDecimal productSellingPrice;
    private int flag;
    /**
     * A plain String; no time parsing happens here.
     */
    private String servingtime;
    private long orderUid;
    /**
     * Not a constructor parameter, so every constructed item starts with false.
     */
    private boolean disableMergeAndSplit;
    private BigDecimal productBuyingPrice;
    private BigDecimal customerDiscount;
    private int isCustomerDiscount;
    private BigDecimal customerPrice;
    private long promotionRuleUid;

    /**
     * Assigns each parameter straight to its field, with no null checks or copies. Parameter order
     * differs from field order, so match arguments by position with care. For example, discount
     * comes first and customerDiscount second, both BigDecimal, so swapping them still compiles.
     */
    public SocketHangOrderItem(BigDecimal discount, BigDecimal customerDiscount, BigDecimal netAmount, String servingtime, long orderUid, BigDecimal productBuyingPrice, int isCustomerDiscount, BigDecimal customerPrice, String productName, BigDecimal productSellingPrice, long productUid, long promotionRuleUid, BigDecimal quantity, long uid, String remark, List<SdkProductAttribute4Hang> existingRemarks, int flag, String package_, List<Long> guiderUids) {
        this.discount = discount;
        this.customerDiscount = customerDiscount;
        this.netAmount = netAmount;
        this.servingtime = servingtime;
        this.orderUid = orderUid;
        this.productBuyingPrice = productBuyingPrice;
        this.isCustomerDiscount = isCustomerDiscount;
        this.customerPrice = customerPrice;
        this.productName = productName;
        this.productSellingPrice = productSellingPrice;
        this.productUid = productUid;
        this.promotionRuleUid = promotionRuleUid;
        this.quantity = quantity;
        this.uid = uid;
        this.remark = remark;
        this.existingRemarks = existingRemarks;
        this.flag = flag;
        this.package_ = package_;
        this.guiderUids = guiderUids;
    }

    /**
     * Returns the string exactly as stored, or null if never set; no parsing happens here.
     */
    public String getPackage() {
        return package_;
    }

    public void setPackage(String package_) {
        this.package_ = package_;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public BigDecimal getSpecifiedPrice() {
        return specifiedPrice;
    }

    public void setSpecifiedPrice(BigDecimal specifiedPrice) {
        this.specifiedPrice = specifiedPrice;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SdkProductAttribute4Hang> getExistingRemarks() {
        return existingRemarks;
    }

    public void setExistingRemarks(List<SdkProductAttribute4Hang> existingRemarks) {
        this.existingRemarks = existingRemarks;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<Long> getGuiderUids() {
        return guiderUids;
    }

    public void setGuiderUids(List<Long> guiderUids) {
        this.guiderUids = guiderUids;
    }

    public BigDecimal getProductSellingPrice() {
        return productSellingPrice;
    }

    public void setProductSellingPrice(BigDecimal productSellingPrice) {
        this.productSellingPrice = productSellingPrice;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getServingtime() {
        return servingtime;
    }

    public void setServingtime(String servingtime) {
        this.servingtime = servingtime;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public boolean isDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public BigDecimal getProductBuyingPrice() {
        return productBuyingPrice;
    }

    public void setProductBuyingPrice(BigDecimal productBuyingPrice) {
        this.productBuyingPrice = productBuyingPrice;
    }
}
