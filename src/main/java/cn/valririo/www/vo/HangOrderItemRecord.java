/*
 * Serializable record of one line in a held order, built either empty for property-by-property
 * filling or straight from a cart Product. The Product constructor copies identifiers, price,
 * quantity and remarks, joins guider uids into one text field, and starts flag and lastOperate at
 * 0. It leaves id, userId, the update fields and attrs for callers to set. HangOrderRecord holds
 * these records in its items list.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class HangOrderItemRecord implements Serializable {

    /**
     * Fixed version id, so serialized records stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1041973475236282775L;

    public HangOrderItemRecord() {
    }

    /**
     * Requires product and its SdkProduct to be non-null, since both are dereferenced without
     * checks.
     */
    public HangOrderItemRecord(Product product, int sort, String datetime) {
        // uid and originItemUid start as the same hang item uid; originItemUid is boxed and can
        // later be changed on its own through its setter.
        this.uid = product.getHangItemUid();
        this.originItemUid = product.getHangItemUid();
        this.hangOrderUid = product.getHangReceiptUid();
        this.manualDiscount = product.getManualDiscount();

        SdkProduct sdkProduct = product.getSdkProduct();
        this.productUid = sdkProduct.getUid();
        this.barcode = sdkProduct.getBarcode();
        // The unit price comes from the catalog sell price while totalAmount comes from the
        // product's own amount, so the two are not recomputed against quantity here.
        this.currPrice = sdkProduct.getSellPrice();
        this.quantity = product.getQty();
        this.sort = sort;
        this.remarks = product.getRemarks();
        this.totalAmount = product.getAmount();

        List<SdkGuider> sdkGuiders = product.getSdkGuiders();
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            // Joins guider uids with commas, e.g. guiders 11 and 12 give "11,12"; the trailing
            // comma the loop leaves is dropped below.
            StringBuilder sb = new StringBuilder(32);
            for (SdkGuider guider : sdkGuiders) {
                sb.append(guider.getUid());
                sb.append(",");
            }

            // Guards deleteCharAt against an empty builder, where index -1 would throw
            // StringIndexOutOfBoundsException.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            // When ListUtil.isNotEmpty rejects the guider list, this assignment is skipped and
            // guiderUidList stays null.
            this.guiderUidList = sb.toString();
        }

        this.groupUid = product.getPromotionUid();
        // flag and lastOperate both start at 0 for a line built from a product.
        this.flag = 0;
        String servingTime = product.getServingTime();
        // Only a serving time accepted by StringUtils.isValidString is kept; otherwise the field
        // stays null rather than holding the rejected text.
        if (StringUtils.isValidString(servingTime)) {
            this.servingTime = servingTime;
        }
        this.datetime = datetime;

        this.lastOperate = 0;
    }

    /**
     * The Integer id stays null until assigned, unlike the primitive uid and hangOrderUid, which
     * default to 0.
     */
    private Integer id;
    private long uid;
    private Long originItemUid;
    private Integer userId;
    private long hangOrderUid;
    private BigDecimal manualDiscount;
    private Long productUid;
    private String barcode;
    private BigDecimal currPrice;
    private BigDecimal quantity;
    private Integer sort;
    private String remarks;
    private BigDecimal totalAmount;
    /**
     * Comma-separated uid text rather than a list; see the Product constructor for how it is
     * built.
     */
    private String guiderUidList;
    private Long groupUid;
    private int flag;
    private String servingTime;
    private String datetime;
    private int lastOperate = 0;
    private String updateDateTime;
    private Long updateCashierUid;
    private String operateRemark;

    /**
     * Neither constructor fills this, so it is null until setAttrs is called.
     */
    private List<HangOrderItemAttributeRecord> attrs;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getOriginItemUid() {
        return originItemUid;
    }

    public void setOriginItemUid(Long originItemUid) {
        this.originItemUid = originItemUid;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public long getHangOrderUid() {
        return hangOrderUid;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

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

    public BigDecimal getCurrPrice() {
        return currPrice;
    }

    public void setCurrPrice(BigDecimal currPrice) {
        this.currPrice = currPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getGuiderUidList() {
        return guiderUidList;
    }

    public void setGuiderUidList(String guiderUidList) {
        this.guiderUidList = guiderUidList;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getLastOperate() {
        return lastOperate;
    }

    public void setLastOperate(int lastOperate) {
        this.lastOperate = lastOperate;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public Long getUpdateCashierUid() {
        return updateCashierUid;
    }

    public void setUpdateCashierUid(Long updateCashierUid) {
        this.updateCashierUid = updateCashierUid;
    }

    public String getOperateRemark() {
        return operateRemark;
    }

    public void setOperateRemark(String operateRemark) {
        this.operateRemark = operateRemark;
    }

    public List<HangOrderItemAttributeRecord> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<HangOrderItemAttributeRecord> attrs) {
        this.attrs = attrs;
    }
}
