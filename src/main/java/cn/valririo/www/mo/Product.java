/*
 * Wraps one catalogue product (SdkProduct) as a sale line and adds per-line state: quantity,
 * chosen sale unit, tags, remark, manual and promotion discounts, guiders, and the uids of a hung
 * receipt and item. Callers decide whether two lines can merge through a ladder of comparisons,
 * from isSameProduct up to isAllSameProduct, which equals also uses. Price helpers combine
 * sdkProduct's sell price with tag values and qty. Unit helpers scale qty by a unit's exchange
 * quantity, and time helpers turn elapsed minutes into billed units and display text.
 * convert2CDProduct builds a display object, reading image paths from ProductImageDao by barcode,
 * and productConvert2Ck builds a stock-count record.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.data.CDProduct;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Natural ordering and most behaviour delegate to sdkProduct, so nearly every method needs it to
 * be non-null.
 */
public class Product implements Serializable, Comparable<Product> {
    private static final long serialVersionUID = 823945L;
    public static final int FLAG_STOCK_RESET = -993684;
    /**
     * Values for manualDiacountType; both the field default and the constructor pick
     * MANUAL_DISCOUNT_TYPE_DIS.
     */
    public static final int MANUAL_DISCOUNT_TYPE_DIS = 0;
    public static final int MANUAL_DISCOUNT_TYPE_MIN = 1;
    /**
     * Catalogue record shared with other lines and with copies made by deepCopy. Equality,
     * ordering, sell price, units, tag packages and the time attribute are all read from it.
     */
    private SdkProduct sdkProduct;
    //显示用的价格区间最大最小值
    private BigDecimal showMaxPrice;
    private BigDecimal showMinPrice;
    //显示用的barcode
    private String showBarcode;
    /**
     * Quantity in the line's sale unit (productUnitUid), not necessarily the base unit;
     * getBaseUnitQty converts it. Most arithmetic here assumes it is non-null.
     */
    private BigDecimal qty;
    private boolean hasMore;

    //---折扣开始---
    //手动折扣
    private BigDecimal manualDiscount = NumberUtil.HUNDRED;
    /**
     * Line total after discounts, left null by the constructor. convert2CDProduct uses it as the
     * subtotal and subtracts it from the list total to get the discount, so it must be set before
     * that call.
     */
    private BigDecimal amount;
    //促销折扣
    private BigDecimal promotionDiscount = NumberUtil.HUNDRED;
    //促销uid
    private long promotionUid;
    //手动折扣类型
    private int manualDiacountType = MANUAL_DISCOUNT_TYPE_DIS;
    //---折扣结束---

    private List<DiscountType> discountTypes;
    //备注信息
    private String remarks;
    /**
     * Selected attributes whose values add to the price for each unit of qty. They take part in
     * merge equality through isTagEquals.
     */
    private List<SdkProductAttribute> tags;
    //商品标签uid
    private List<Long> productTagUids;

    //是否是临时产品
    private boolean isTemp = false;
    //原始库存
    private BigDecimal oldStock = BigDecimal.ZERO;
    //商品状态 默认为0
    private Integer flag = 0;
    //商品出餐时间点
    private String servingTime;
    //挂单商品uid
    private long hangItemUid;
    //修改之前的数量
    private BigDecimal oldQty = BigDecimal.ZERO;
    //顾客购买该商品的消费计次金额
    private BigDecimal passProductAmount = BigDecimal.ZERO;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    private List<SdkGuider> sdkGuiders;
    //挂单uid
    private long hangReceiptUid;
    //商品实际销售单位Uid
    private Long productUnitUid;
    private String productUnitName;
    //商品报损原因
    private SyncDiscardReason syncDiscardReason;
    //排列顺序
    private int order;
    /**
     * 商品在分组里面的序号
     */
    private int groupIndex;
    private int groupPosition;
    private boolean isNoCode;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    //是否禁止拆分合并 0：不禁止（默认）1：禁止
    private int disableMergeAndSplit;
    private List<SdkDiscountDetail> discountDetails;
    //顾客卡次产品Uid
    private long promotionPassProductUid;
    //最近一次进货价格
    private BigDecimal lastBuyPrice;
    //供应商商品颜色
    private SupplierColor supplierColor;
    //商品套餐uid
    private String packageUid;
    private boolean isScaleWeighing = false;
    //默认使用顾客价格
    private boolean useCustomerPrice = true;
    private int printCnt = 1;

    private TicketItemPackage ticketItemPackage;
    private long groupUid;
    private long groupBatchUId;

    /**
     * 赠送商品数量
     */
    private BigDecimal giftUnitQuantity = BigDecimal.ZERO;

    private SdkNextConsumptionReminder nextConsumptionReminder;

    /**
     * Starts with an empty remark, an empty tag list and discountTypes holding only
     * DiscountType.NONE, so the non-empty check in getPriceAfterDiscount passes from the start and
     * only promotionDiscount decides. Other fields keep their declaration defaults, such as
     * discounts of 100, zero oldStock and oldQty, and printCnt 1.
     */
    public Product(SdkProduct sdkProduct, BigDecimal qty) {
        this.sdkProduct = sdkProduct;
        this.qty = qty;
        remarks = "";
        tags = new ArrayList<>();
        discountTypes = new ArrayList<>();
        discountTypes.add(DiscountType.NONE);
        manualDiscount = NumberUtil.HUNDRED;
        manualDiacountType = MANUAL_DISCOUNT_TYPE_DIS;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    /**
     * Builds a new line on the same sdkProduct and copies most of the sale state. tags gets a new
     * list holding the same tag objects. discountTypes, sdkGuiders and discountDetails are the
     * very same lists as in the original, so changing their contents shows in both lines. Fields
     * not set here keep the constructor or declaration defaults in the copy; these include isTemp,
     * oldQty, passProductAmount, giftUnitQuantity, order, productTagUids, useCustomerPrice and the
     * show values.
     */
    public Product deepCopy() {
        // qty must be non-null here, as must manualDiscount, promotionDiscount and oldStock below,
        // because add is called on each of them.
        Product result = new Product(sdkProduct, qty.add(new BigDecimal(0)));
        result.setAmount(amount);
        result.setDiscountTypes(discountTypes);
        result.setManualDiscount(manualDiscount.add(BigDecimal.ZERO));
        result.setManualDiacountType(manualDiacountType);
        result.setPromotionDiscount(promotionDiscount.add(BigDecimal.ZERO));
        result.setPromotionUid(promotionUid);
        result.setRemarks(remarks);
        result.setOldStock(oldStock.add(BigDecimal.ZERO));
        result.setFlag(flag);
        result.setServingTime(servingTime);
        result.setHangItemUid(hangItemUid);
        // A null tag list becomes an empty list in the copy.
        List<SdkProductAttribute> tagList = new ArrayList<>();
        if (tags != null) {
            for (SdkProductAttribute tag : tags) {
                tagList.add(tag);
            }
        }
        result.setTags(tagList);
        result.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
        result.setSdkGuiders(sdkGuiders);
        result.setHangReceiptUid(hangReceiptUid);
        result.setProductUnitUid(productUnitUid);
        result.setProductUnitName(productUnitName);
        result.setSyncDiscardReason(syncDiscardReason);
        result.setIsNoCode(isNoCode);
        result.setTaxFee(taxFee);
        result.setServiceFee(serviceFee);
        result.setDisableMergeAndSplit(disableMergeAndSplit);
        result.setDiscountDetails(discountDetails);
        result.setPromotionPassProductUid(promotionPassProductUid);
        result.setLastBuyPrice(lastBuyPrice);
        result.setSupplierColor(supplierColor);
        result.setPackageUid(packageUid);
        result.setScaleWeighing(isScaleWeighing);

        result.setGroupIndex(groupIndex);
        result.setGroupPosition(groupPosition);
        result.setGroupUid(groupUid);
        result.setGroupBatchUId(groupBatchUId);
        result.setTicketItemPackage(ticketItemPackage);
        result.setPrintCnt(printCnt);
        result.setNextConsumptionReminder(nextConsumptionReminder);

        return result;
    }

    public List<Long> getProductTagUids() {
        return productTagUids;
    }

    public void setProductTagUids(List<Long> productTagUids) {
        this.productTagUids = productTagUids;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public List<DiscountType> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<DiscountType> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public int getManualDiacountType() {
        return manualDiacountType;
    }

    public void setManualDiacountType(int manualDiacountType) {
        this.manualDiacountType = manualDiacountType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkProductAttribute> getTags() {
        return tags;
    }

    public void setTags(List<SdkProductAttribute> tags) {
        this.tags = tags;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public BigDecimal getShowMinPrice() {
        return showMinPrice;
    }

    public void setShowMinPrice(BigDecimal showMinPrice) {
        this.showMinPrice = showMinPrice;
    }

    public BigDecimal getShowMaxPrice() {
        return showMaxPrice;
    }

    public void setShowMaxPrice(BigDecimal showMaxPrice) {
        this.showMaxPrice = showMaxPrice;
    }

    public String getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(String showBarcode) {
        this.showBarcode = showBarcode;
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public SdkNextConsumptionReminder getNextConsumptionReminder() {
        return nextConsumptionReminder;
    }

    public void setNextConsumptionReminder(SdkNextConsumptionReminder nextConsumptionReminder) {
        this.nextConsumptionReminder = nextConsumptionReminder;
    }

    /**
     * Null and the empty string count as the same remark, so a line with no remark matches one
     * whose remark was set to "". Otherwise the comparison is exact and case-sensitive.
     */
    public boolean isRemarksEquals(String remarks) {
        if (this.remarks == null || remarks == null) {
            return (this.remarks == null || this.remarks.equals("")) && (remarks == null || remarks.equals(""));
        }

        return this.remarks.equals(remarks);
    }

    /**
     * Null and empty lists count as equal to each other. Otherwise both lists must have the same
     * size, and each tag of this line must equal some tag of the other list, in any order.
     */
    public boolean isTagEquals(List<SdkProductAttribute> tags) {
        if (this.tags == null || this.tags.size() <= 0 || tags == null || tags.size() <= 0) {
            return (this.tags == null || this.tags.size() == 0) && (tags == null || tags.size() == 0);
        }

        if (this.tags.size() != tags.size()) {
            return false;
        }

        for (SdkProductAttribute tag1 : this.tags) {
            boolean isSame = false;
            for (SdkProductAttribute tag2 : tags) {
                if (tag1.equals(tag2)) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                return false;
            }
        }

        return true;
    }

    /**
     * The manual discount takes precedence: when either side has a manual discount other than 100,
     * only the two manual discounts are compared. For example, 90 against 90 with different
     * promotion discounts gives true, and 100 against 90 gives false. When both are 100, the
     * promotion discounts must be numerically equal (compareTo, so 100 and 100.00 match), and
     * discountTypes must hold the same members, ignoring order and repeats.
     */
    public boolean isDiscountsEquals(Product product) {
        if (product == null) {
            return false;
        }

        if (manualDiscount.compareTo(NumberUtil.HUNDRED) == 0 && product.manualDiscount.compareTo(NumberUtil.HUNDRED) == 0) {
            return (promotionDiscount.compareTo(product.promotionDiscount) == 0)
                    && discountTypes.containsAll(product.discountTypes)
                    && product.discountTypes.containsAll(discountTypes);
        }

        return (manualDiscount.compareTo(product.manualDiscount) == 0);
    }

    /**
     * Guider lists match when both are null or empty. They also match when both are non-empty and
     * each contains all of the other's guiders, so order and repeated entries do not matter.
     */
    public boolean isGuidersEquals(Product product) {
        if (product == null) {
            return false;
        }

        List<SdkGuider> guiders = product.getSdkGuiders();
        if (ListUtil.isNotEmpty(this.sdkGuiders) && ListUtil.isNotEmpty(guiders)) {
            return (this.sdkGuiders.containsAll(guiders)) && (guiders.containsAll(this.sdkGuiders));
        }

        return !ListUtil.isNotEmpty(this.sdkGuiders) && !ListUtil.isNotEmpty(guiders);
    }

    /**
     * Loosest comparison: only the catalogue product has to match, while quantity, unit, tags and
     * discounts are ignored.
     */
    public boolean isSameProduct(Product product) {
        if (product == null) {
            return false;
        }

        return sdkProduct.equals(product.sdkProduct);
    }

    /**
     * Strictest merge test and the basis of equals. It requires the same catalogue product,
     * remark, tags, discounts, guiders and temp flag, plus the same hung receipt and item uids.
     * Checks run left to right and stop at the first mismatch. Quantity, unit and amount are not
     * compared, so two lines that differ only in qty are equal.
     */
    public boolean isAllSameProduct(Product product) {
        if (product == null) {
            return false;
        }

        return sdkProduct.equals(product.sdkProduct)
                && isRemarksEquals(product.getRemarks())
                && isTagEquals(product.getTags())
                && isDiscountsEquals(product)
                && isGuidersEquals(product)
                && isTemp == product.isTemp
                && hangReceiptUid == product.hangReceiptUid
                && hangItemUid == product.hangItemUid;
    }

    /**
     * Requires the same catalogue product and the same sale unit. Two null unit uids count as the
     * same unit, while one null and one set uid never match. The Long uids are compared with
     * equals, so distinct boxed objects holding the same uid match.
     */
    public boolean isSameUnitProduct(Product product) {
        if (product == null) {
            return false;
        }

        boolean sameUnit = (productUnitUid != null && product.getProductUnitUid() != null && productUnitUid.equals(product.getProductUnitUid()))
                || (productUnitUid == null && product.getProductUnitUid() == null);

        return sdkProduct.equals(product.sdkProduct) && sameUnit;
    }

    /**
     * Compares only the hung receipt and item uids. The argument must be non-null because its
     * fields are read directly.
     */
    public boolean isHangEquals(Product product) {
        return hangReceiptUid == product.hangReceiptUid && hangItemUid == product.hangItemUid;
    }

    /**
     * Runs the same checks as isAllSameProduct except the hung receipt and item uids, so lines
     * from different hung receipts can still match here.
     */
    public boolean isHangMergeEquals(Product product) {
        if (product == null) {
            return false;
        }

        return sdkProduct.equals(product.sdkProduct)
                && isRemarksEquals(product.getRemarks())
                && isTagEquals(product.getTags())
                && isDiscountsEquals(product)
                && isGuidersEquals(product)
                && isTemp == product.isTemp;
    }

    /**
     * Two lines match when neither has a discard reason, or when both have one with the same uid;
     * a reason on only one side never matches. Both values are logged before the check.
     */
    public boolean isDiscardReasonEquals(Product product) {
        if (product == null) {
            return false;
        }

        LogUtil2.printLong("syncDiscardReason = " + syncDiscardReason + ", csyncDiscardReason = " + product.syncDiscardReason);

        if (syncDiscardReason == null && product.syncDiscardReason == null) {
            return true;
        }

        if (syncDiscardReason == null || product.syncDiscardReason == null) {
            return false;
        }

        LogUtil2.printLong("syncDiscardReason.uid = " + syncDiscardReason.getUid() + ", csyncDiscardReason.uid = " + product.syncDiscardReason.getUid());
        // Compared by uid only, so distinct reason objects with the same uid match.
        return syncDiscardReason.getUid() == product.getSyncDiscardReason().getUid();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || !(object instanceof Product)) {
            return false;
        }

        Product product = (Product) object;
        // Subclasses also pass the instanceof test, so an instance of a subclass can equal a plain
        // Product.
        return isAllSameProduct(product);
    }

    @Override
    public int hashCode() {
        // Only fields that equals compares exactly are hashed, so equal lines hash alike.
        int result = sdkProduct != null ? sdkProduct.hashCode() : 0;
        result = 31 * result + (isTemp ? 1 : 0);
        result = 31 * result + (int) (hangReceiptUid ^ (hangReceiptUid >>> 32));
        result = 31 * result + (int) (hangItemUid ^ (hangItemUid >>> 32));
        return result;
    }

    @Override
    public int compareTo(Product csdkProduct) {
        // Ordering comes from SdkProduct's own compareTo, so lines of the same product sort
        // together whatever their qty or discounts. A result of 0 therefore does not imply equals,
        // which also compares remarks, tags and more.
        return sdkProduct.compareTo(csdkProduct.sdkProduct);
    }

    /**
     * 基本单位 如没有副单位及基本单位信息 返回商品购买数量qty
     *
     * @return 基本单位数量
     */
    public BigDecimal getBaseUnitQty() {
        // Zero qty, or a missing or zero unit uid, skips conversion and returns qty as is.
        // Otherwise qty is multiplied by the exchange quantity of the matching unit; for example,
        // qty 2 in a unit with exchange quantity 12 gives 24 base units.
        if (qty.compareTo(BigDecimal.ZERO) == 0 || productUnitUid == null || productUnitUid == 0) {
            return qty;
        }

        List<SdkProductUnit> sdkProductUnits = sdkProduct.getSdkProductUnits();
        for (SdkProductUnit unit : sdkProductUnits) {
            if (unit.getSyncProductUnit().getUid() == productUnitUid) {
                return qty.multiply(unit.getExchangeQuantity());
            }
        }

        // When no unit of the product has a matching uid, qty is returned unconverted.
        return qty;
    }

    /**
     * 获得基本单位的数量
     */
    public static BigDecimal getBaseUnitQty(SdkProduct sdkProduct, BigDecimal qty, Long productUnitUid) {
        // Does the same conversion as the instance method, for callers that hold only a product, a
        // quantity and a unit uid. For example, qty 0.5 with exchange quantity 4 returns 2.0. The
        // product's unit list must be non-null unless the early return applies.
        if (qty.compareTo(BigDecimal.ZERO) == 0 || productUnitUid == null || productUnitUid == 0) {
            return qty;
        }

        List<SdkProductUnit> sdkProductUnits = sdkProduct.getSdkProductUnits();
        for (SdkProductUnit unit : sdkProductUnits) {
            if (unit.getSyncProductUnit().getUid() == productUnitUid) {
                return qty.multiply(unit.getExchangeQuantity());
            }
        }

        return qty;
    }

    /**
     * Returns the name of the first unit flagged as base, or the empty string when no unit is
     * flagged. The unit list must be non-null.
     */
    public String getBaseUnitName() {
        List<SdkProductUnit> sdkProductUnits = sdkProduct.getSdkProductUnits();
        for (SdkProductUnit unit : sdkProductUnits) {
            if (unit.isBase()) {
                return unit.getSyncProductUnit().getName();
            }
        }

        return "";
    }

    /**
     * 不加优惠 商品金额（商品价格 * 购买数量 + 标签原价 * 购买数量）
     *
     * @return 原始商品金额
     */
    public BigDecimal getOriginalAmount() {
        // Undiscounted total: sell price times qty, plus each tag's original value times qty. For
        // example, price 10, qty 2 and tags with original values 3 and 1 give 20 + 6 + 2 = 28. It
        // uses original tag values, whereas getTagsAmount uses current ones.
        BigDecimal originalAmount = getSdkProduct().getSellPrice().multiply(qty);
        if (ListUtil.isNotEmpty(this.tags)) {
            for (SdkProductAttribute tag : this.tags) {
                BigDecimal tagSellPrice = NumberUtil.parseDecimal(tag.getOriginalAttributeValue());
                BigDecimal taxAmount = tagSellPrice.multiply(qty);
                originalAmount = originalAmount.add(taxAmount);
            }
        }
        return originalAmount;
    }


    /**
     * 是否还有未选过的标签包
     *
     * @return true -- 未选 false -- 已选
     */
    public boolean tagHas2Select() {
        // Returns true as soon as a package of type greater than 2 has no selected tag whose
        // packageUid equals that package's uid. Packages of type 2 or less are never required.
        // With no tags at all, any single such package makes the result true.
        for (SyncProductAttributePackage spap : this.sdkProduct.getAttributePackages()) {
            if (spap.getPackageType() > 2) {
                boolean matchedAttribute = false;
                if (ListUtil.isNotEmpty(tags)) {
                    for (SdkProductAttribute attribute : tags) {
                        if (attribute.getPackageUid() == spap.getUid()) {
                            matchedAttribute = true;
                            break;
                        }
                    }
                }

                if (matchedAttribute) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * 是否包含了标签包
     *
     * @return true：包含标签包 false：不包含
     */
    public boolean tagContain() {
        // True only when the catalogue product has a non-null, non-empty attribute list; the
        // selected tags are not consulted.
        return this.sdkProduct.getAttributes()!=null  && this.sdkProduct.getAttributes().size()>0;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public boolean getIsTemp() {
        return isTemp;
    }

    public void setIsTemp(boolean temp) {
        isTemp = temp;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public long getHangItemUid() {
        return hangItemUid;
    }

    public void setHangItemUid(long hangItemUid) {
        this.hangItemUid = hangItemUid;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public long getHangReceiptUid() {
        return hangReceiptUid;
    }

    public void setHangReceiptUid(long hangReceiptUid) {
        this.hangReceiptUid = hangReceiptUid;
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

    //报损原因
    public SyncDiscardReason getSyncDiscardReason() {
        return syncDiscardReason;
    }

    public void setSyncDiscardReason(SyncDiscardReason syncDiscardReason) {
        this.syncDiscardReason = syncDiscardReason;

    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public BigDecimal getPassProductAmount() {
        return passProductAmount;
    }

    public void setPassProductAmount(BigDecimal passProductAmount) {
        this.passProductAmount = passProductAmount;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public boolean getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(boolean noCode) {
        isNoCode = noCode;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public BigDecimal getLastBuyPrice() {
        return lastBuyPrice;
    }

    public void setLastBuyPrice(BigDecimal lastBuyPrice) {
        this.lastBuyPrice = lastBuyPrice;
    }

    public SupplierColor getSupplierColor() {
        return supplierColor;
    }

    public void setSupplierColor(SupplierColor supplierColor) {
        this.supplierColor = supplierColor;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public boolean isScaleWeighing() {
        return isScaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        isScaleWeighing = scaleWeighing;
    }

    public boolean getUseCustomerPrice() {
        return useCustomerPrice;
    }

    public void setUseCustomerPrice(boolean useCustomerPrice) {
        this.useCustomerPrice = useCustomerPrice;
    }

    /**
     * 把Product 对象转换为CDProduct对象
     *
     * @return 转换后的CDProduct
     */
    public CDProduct convert2CDProduct() {
        // Builds the display object. Name, qty and sell price are copied straight across, and the
        // flavor joins the tags and the remark. The discount is the list total minus amount, and
        // the subtotal is amount rounded to 2 places half up. Image paths come from two
        // ProductImageDao lookups by barcode. tags and amount must be non-null.
        CDProduct cdProduct = new CDProduct();
        cdProduct.setName(this.sdkProduct.getName());
        cdProduct.setQuantity(this.qty);
        BigDecimal price = this.sdkProduct.getSellPrice();
        cdProduct.setPrice(price);

        String tastes = "";
        // Maps each tag name to its parsed original value; when tags share a name, the last one's
        // value is kept.
        HashMap<String, BigDecimal> originalTags = new HashMap<>(this.tags.size());
        StringBuilder tbd = new StringBuilder(16);
        BigDecimal allSellPrice = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(tags)) {
            for (SdkProductAttribute tag : tags) {
                tbd.append(tag.getAttributeName());
                BigDecimal tp = NumberUtil.parseDecimal(tag.getAttributeValue());
                allSellPrice = allSellPrice.add(tp);
                if (tp.compareTo(BigDecimal.ZERO) != 0) {
                    tbd.append('(');
                    tbd.append(NumberUtil.formatDecimal(tp));
                    tbd.append(')');
                }
                // Each tag ends with a comma. With tags Hot (value 2) and Large (value 0), the
                // builder holds "Hot(2),Large,", where the number appears in
                // NumberUtil.formatDecimal's format; zero-valued tags get no bracket.
                tbd.append(',');
                originalTags.put(tag.getAttributeName(), NumberUtil.parseDecimal(tag.getOriginalAttributeValue()));
            }
        }
        // With no remark, the trailing comma is removed, giving "Hot(2),Large". With the remark
        // "no ice", the comma stays as a separator, giving "Hot(2),Large,no ice". With no tags the
        // remark is used alone, and with neither the flavor stays "".
        if (tbd.length() > 0) {
            if (StringUtils.isBlank(this.remarks)) {
                tbd.deleteCharAt(tbd.length() - 1);
            } else {
                tbd.append(this.remarks);
            }

            tastes = tbd.toString();
        } else if (!StringUtils.isBlank(this.remarks)) {
            tastes = this.remarks;
        }

        cdProduct.setFlavor(tastes);
        cdProduct.setOriginalTags(originalTags);

        BigDecimal discount = BigDecimal.ZERO;
        //售价和数量都大于0时才计算折扣
        if (price.compareTo(BigDecimal.ZERO) > 0 && this.qty.compareTo(BigDecimal.ZERO) > 0) {
            // List total at current tag values, minus the line amount. For example, qty 2, price
            // 10, tag values summing to 2 and amount 20 give 2 × 12 − 20 = 4, stored as 4.00 with
            // the discount flag on. A zero price or zero qty leaves the discount at 0 and the flag
            // off, even if amount differs from the list total.
            discount = this.qty.multiply(price.add(allSellPrice)).subtract(this.amount);
        }

        if (discount != null) {
            cdProduct.setDiscount(discount.setScale(2, BigDecimal.ROUND_HALF_UP));
            cdProduct.setDiscount(discount.compareTo(BigDecimal.ZERO) != 0);
        }
        cdProduct.setSubtotal(this.amount.setScale(2, BigDecimal.ROUND_HALF_UP));

        //cloud image path
        String imagePath = null;
        String miniImgPath = null;
        // The first query matches any image for the barcode, and the loop stops at the first
        // non-blank path. If every path is blank, imagePath ends as the last one and the blank
        // check below leaves it unprefixed.
        List<SdkProductImage> productImages = ProductImageDao.getInstance().query(
                "barcode=?"
                , new String[]{sdkProduct.getBarcode()}
        );

        if (productImages.size() > 0) {
            //取第一张路径不为空的图片
            for (SdkProductImage productImage : productImages) {
                imagePath = productImage.getPath();
                if (!StringUtils.isBlank(imagePath)) {
                    break;
                }
            }
        }

        // Non-blank relative paths become full URLs by prefixing the store image base. Blank or
        // null paths pass through as they are, so the display object can receive either.
        if (!StringUtils.isBlank(imagePath)) {
            imagePath = ApiUrlConfig.getStoreImageUrl() + imagePath;
            LogUtil2.printLong("imgPath = " + imagePath);
        }

        cdProduct.setImgPath(imagePath);

        //mini image
        productImages = ProductImageDao.getInstance().query(
                "barcode=? AND isCover=?"
                , new String[]{sdkProduct.getBarcode(), "1"}
        );

        // Same pattern for the thumbnail, but only over images whose isCover column is "1".
        if (productImages.size() > 0) {
            //取第一张路径不为空的封面图片
            for (SdkProductImage productImage : productImages) {
                miniImgPath = productImage.getPath();
                if (!StringUtils.isBlank(miniImgPath)) {
                    break;
                }
            }
        }
        if (!StringUtils.isBlank(miniImgPath)) {
            miniImgPath = ApiUrlConfig.getStoreImageUrl() + miniImgPath;
            LogUtil2.printLong("miniImagePath = " + miniImgPath);
        }

        cdProduct.setMiniImgPath(miniImgPath);

        return cdProduct;
    }

    /**
     * 获取商品标签总价值
     *
     * @return 商品价格
     */
    public BigDecimal getTagsAmount() {
        // Sums each tag's current value times qty. For example, qty 3 with tag values "2" and
        // "0.5" gives 7.5. Values rejected by isValidString are skipped, and so are zero values. A
        // value whose parsing throws is printed and skipped, so one bad tag does not stop the
        // total.
        BigDecimal tagAmount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(tags)) {
            for (SdkProductAttribute tag : tags) {
                String value = tag.getAttributeValue();
                if (StringUtils.isValidString(value)) {
                    try {
                        BigDecimal money = NumberUtil.parseDecimal(value);
                        if (money.compareTo(BigDecimal.ZERO) != 0) {
                            tagAmount = tagAmount.add(money.multiply(qty));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return tagAmount;
    }
    /**
     * Same summation as getTagsAmount, but over the original tag values, which are the ones
     * getOriginalAmount adds to the base price.
     */
    public BigDecimal getOriginalTagsAmount() {
        BigDecimal originalTagAmount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(tags)) {
            for (SdkProductAttribute tag : tags) {
                String originalTagAmountValue = tag.getOriginalAttributeValue();
                if (StringUtils.isValidString(originalTagAmountValue)) {
                    try {
                        BigDecimal money = NumberUtil.parseDecimal(originalTagAmountValue);
                        if (money.compareTo(BigDecimal.ZERO) != 0) {
                            originalTagAmount = originalTagAmount.add(money.multiply(qty));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return originalTagAmount;
    }
    /**
     * 获取单个商品按促销折扣计算后的价格。
     *
     * @return BigDecimal price
     */
    public BigDecimal getPriceAfterDiscount() {
        // Unit price after the promotion discount alone, read as a percentage. For example, sell
        // price 20 with promotionDiscount 85 gives 20 × 85 / 100 = 17. The manual discount and
        // tags are not applied. Dividing by 100 always gives an exact decimal result, so divide
        // without a scale cannot throw here.
        BigDecimal price = sdkProduct.getSellPrice();
        // A discount of exactly 100, or an empty or null discountTypes list, returns the sell
        // price unchanged.
        if (ListUtil.isNotEmpty(discountTypes) && promotionDiscount.compareTo(NumberUtil.HUNDRED) != 0) {
            return price.multiply(promotionDiscount).divide(NumberUtil.HUNDRED);
        }
        return price;
    }

    /**
     * Prodcut 转换为 SdkProductCK
     *
     * @param planUid 盘点计划uid
     * @param participantUid 盘点员uid
     * @return sdkProductCK
     */
    public SdkProductCK productConvert2Ck(Long planUid, Long participantUid) {
        // A product without a category is recorded under category uid 0.
        long categoryUid = sdkProduct.getSdkCategory() != null ? sdkProduct.getSdkCategory().getUid() : 0;
        SdkProductCK sdkProductCK = new SdkProductCK(sdkProduct, categoryUid);
        // The counted qty becomes the update stock. The line's sale unit name is used both as the
        // unit name and as the update unit name.
        sdkProductCK.setUpdateStock(qty);
        sdkProductCK.setProductUnitUid(productUnitUid);
        sdkProductCK.setProductUnitName(productUnitName);
        sdkProductCK.setUpdateUnitName(productUnitName);
        sdkProductCK.setPlanUid(planUid);
        sdkProductCK.setParticipantUid(participantUid);
        return sdkProductCK;
    }

    /**
     * Turns qty time units into text, using the largest unit that divides the minutes per unit
     * evenly. For example, qty 3 at 60 minutes per unit is 180 minutes, which is not a whole day
     * unit but is a whole hour unit, so the text is "3小时". 1440 minutes per unit gives days, and
     * 30 minutes per unit with qty 3 gives "90分钟". Returns null when the product has no time
     * attribute.
     */
    public String covertQty2Time() {
        // 换算成时间 计时收费
        // 单位时间取跟随商品属性
        SyncProductCommonAttribute syncProductCommonAttribute = sdkProduct.getTimeAttribute();
        if (syncProductCommonAttribute != null) {
            BigDecimal keepMinuts = qty.multiply(new BigDecimal(
                    syncProductCommonAttribute.getMinutesForSalePrice()));
            Integer minutesForSalePrice = syncProductCommonAttribute.getMinutesForSalePrice();
            // Day and hour totals are divided with 0 decimals and half-even rounding, so qty 1.5
            // at 1440 minutes per unit shows 2天.
            if (minutesForSalePrice % (60 * 24) == 0) {
                return keepMinuts.divide(NumberUtil.MINUTES_OF_DAY, 0, BigDecimal.ROUND_HALF_EVEN) + "天";
            } else if (minutesForSalePrice % 60 == 0) {
                return keepMinuts.divide(NumberUtil.MINUTES_OF_HOUR, 0, BigDecimal.ROUND_HALF_EVEN) + "小时";
            } else {
                return NumberUtil.formatDecimal(keepMinuts) + "分钟";
            }
        } else {
            return null;
        }
    }

    /**
     * 获取挂单经过的时间
     * @param buyTime 购买时间
     * @return 经过的时间文本
     */
    public String getHangItemPassTime(String buyTime) {
        // Text for the time billed so far on a hung item. Up to the minimum billable time (miniQty
        // units) it shows that minimum. Beyond it, elapsed minutes are rounded up to whole units.
        // Returns null without a time attribute.
        SyncProductCommonAttribute syncProductCommonAttribute = sdkProduct.getTimeAttribute();
        if (syncProductCommonAttribute != null) {
            int passMinute = DateUtils.minutesSince(buyTime);
            BigDecimal miniTime = sdkProduct.getMiniQty().multiply(new BigDecimal(syncProductCommonAttribute.getMinutesForSalePrice()));
            // For example, 60 minutes per unit and miniQty 1 make the minimum 60 minutes, so after
            // 40 elapsed minutes this shows 1小时.
            if (passMinute <= miniTime.intValue()) {
                Integer minutesForSalePrice = syncProductCommonAttribute.getMinutesForSalePrice();
                if (minutesForSalePrice % (60 * 24) == 0) {
                    return miniTime.divide(NumberUtil.MINUTES_OF_DAY, 0, BigDecimal.ROUND_HALF_EVEN) + "天";
                } else if (minutesForSalePrice % 60 == 0) {
                    return miniTime.divide(NumberUtil.MINUTES_OF_HOUR, 0, BigDecimal.ROUND_HALF_EVEN) + "小时";
                } else {
                    return NumberUtil.formatDecimal(miniTime) + "分钟";
                }
            } else {
                Integer minutesForSalePrice = syncProductCommonAttribute.getMinutesForSalePrice();
                // Ceiling division: 125 minutes at 60 per unit is 2 whole units plus a remainder,
                // so 3 units or 180 minutes, shown as 3小时. The total is a whole number of units,
                // so dividing it by a day or an hour below is exact.
                int totalTime = passMinute / minutesForSalePrice + (passMinute % minutesForSalePrice == 0 ? 0 : 1);
                totalTime = totalTime * minutesForSalePrice;
                StringBuffer stringBuffer = new StringBuffer(16);
                if (minutesForSalePrice % (60 * 24) == 0) {
                    stringBuffer.append(totalTime / (60 * 24));
                    stringBuffer.append("天");
                } else if (minutesForSalePrice % 60 == 0) {
                    stringBuffer.append(totalTime / 60);
                    stringBuffer.append("小时");
                } else {
                    stringBuffer.append(totalTime);
                    stringBuffer.append("分钟");
                }
                return stringBuffer.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * Sets qty to the number of time units billed since buyTime, rounded up and never below the
     * product's miniQty. With no time attribute, qty is left unchanged.
     */
    public void updateTimeQty(String buyTime) {
        // 单位时间取跟随商品属性
        SyncProductCommonAttribute syncProductCommonAttribute = sdkProduct.getTimeAttribute();
        if (syncProductCommonAttribute != null) {
            int passMinits = DateUtils.minutesSince(buyTime);
            // A line opened within the current minute still counts as one minute, so it bills at
            // least one unit before the minimum is applied.
            if (passMinits == 0) {
                passMinits = 1;
            }

            Integer minutesForSalePrice = syncProductCommonAttribute.getMinutesForSalePrice();
            // For example, 61 minutes at 30 per unit gives 2 + 1 = 3 units; with miniQty 4, qty
            // becomes 4 instead.
            BigDecimal newQty = new BigDecimal(passMinits / minutesForSalePrice + (passMinits % minutesForSalePrice == 0 ? 0 : 1));
            if (newQty.compareTo(sdkProduct.getMiniQty()) < 0) {
                qty = sdkProduct.getMiniQty();
            } else {
                qty = newQty;
            }
        }

    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public int getPrintCnt() {
        return printCnt;
    }

    public void setPrintCnt(int printCnt) {
        this.printCnt = printCnt;
    }

    public BigDecimal getGiftUnitQuantity() {
        return giftUnitQuantity;
    }

    public void setGiftUnitQuantity(BigDecimal giftUnitQuantity) {
        this.giftUnitQuantity = giftUnitQuantity;
    }

    /**
     * A plain Product returns false; since the method is not final, a subclass can override it.
     */
    public boolean isPromotionProduct(){
        return false;
    }
}
