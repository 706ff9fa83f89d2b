/*
 * Serializable product record that also loads some of its own data on demand. Most fields are
 * plain values stored by setters. Units, attributes, attribute packages and the weighing flag are
 * instead read the first time they are asked for, from static DAOs or GlobalState, and then cached
 * on this object. The base and request unit lookups, the unit conversions and the attribute
 * packages build on those loaders, so calling them can trigger a database query. A setter installs
 * a value directly and skips the lookup. Products sort by uid, and a nested ProductSetting holds
 * weighing and printer settings.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.mo.Product;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdkProduct implements Serializable, Comparable<SdkProduct> {
    private static final long serialVersionUID = 1L;

    private String name;
    private BigDecimal sellPrice;
    private long uid;
    private String barcode;
    private BigDecimal stock;
    /**
     * Category object kept apart from categoryUid; setting one never updates the other.
     */
    private SdkCategory sdkCategory;
    private String attribute2;
    private String attribute1;
    private BigDecimal buyPrice;
    private String attribute4;
    private int shelfLife;
    /**
     * Cache for getBaseUnit. Null means no base unit has been found yet, so the search repeats on
     * each call until one turns up.
     */
    private SdkProductUnit baseUnit;
    private String attribute6;
    private BigDecimal sellPrice2;
    private BigDecimal customerPrice;
    private String attribute5;
    private String description;
    private String productionDate;
    private String attribute3;
    private int isCustomerDiscount;
    private SdkSupplier sdkSupplier;
    // 起售数量：新加的一行从这个数量开始，未下发时为 1
    private BigDecimal sellMiniQty = BigDecimal.ONE;
    private String pinyin;
    private int isCaseProduct;
    /**
     * The entries are Product objects from the mo package, not SdkProduct.
     */
    private List<Product> caseProducts;
    private int noStock;
    private int enable;
    /**
     * Boxed, so null (not given) differs from 0, unlike the int flags around it.
     */
    private Integer isPoint;
    private int isGift;
    private BigDecimal minStock;
    private boolean disableDiscountProduct;
    private long categoryUid;
    /**
     * Null means not loaded, and getSdkProductUnits then fills it from the database on first use.
     * A list given to the constructor or the setter is used as it is.
     */
    private List<SdkProductUnit> sdkProductUnits;
    private SyncProductCommonAttribute timeAttribute;
    /**
     * Boxed cache for isWeighting: null means not yet looked up, so the lookup runs once per
     * object. It is separate from printProductSetting.isWeighing.
     */
    private Boolean weighting;
    private BigDecimal maxStock;
    private String createdDatetime;
    private String updatedDatetime;
    // 最少数量（计时商品的最少计费单位数），未下发时不限
    private BigDecimal miniQty = BigDecimal.ZERO;
    /**
     * Null means not computed; getAttributePackages fills it from GlobalState with the help of
     * getAttributes.
     */
    private List<SyncProductAttributePackage> attributePackages;
    private String attribute7;
    /**
     * Null means not loaded; getAttributes reads it through the mapping and attribute DAOs.
     * allTags is a separate list that only its setter fills.
     */
    private List<SdkProductAttribute> attributes;
    /**
     * Stored as given; sellPriceWithoutTax is a separate field, and nothing here computes it from
     * this rate.
     */
    private BigDecimal taxFeeRate;
    private boolean currentProduct;
    private String attribute8;
    private String attribute9;
    private String attribute10;
    private List<SdkProductImage> sdkProductImages;
    /**
     * When this is null, getFirstPartBarcode derives the value from barcode on each call without
     * storing it.
     */
    private String firstPartBarcode;
    private int quickTick;
    private BigDecimal sellPriceWithoutTax;
    /**
     * Cache for getRequestUnit, with the same rules as baseUnit.
     */
    private SdkProductUnit requestUnit;
    private long brandUid;
    private List<SdkProductAttribute> allTags;
    private ProductSetting printProductSetting;
    /**
     * Separate from sdkProductUnits; only its setter fills it.
     */
    private List<ProductUnitDto> productUnits;
    private int disableMergeAndSplit;

    /**
     * Leaves uid at its default until setUid is called. The lazy loaders query with whatever uid
     * is set when they first run and then keep that result.
     */
    public SdkProduct() {
    }

    public SdkProduct(long uid) {
        this.uid = uid;
    }

    /**
     * Fills the core fields in one call and leaves attribute5 to attribute10, timeAttribute,
     * images, the barcode prefix and the caches unset. Passing null for sdkProductUnits leaves the
     * units to be loaded on demand. A non-null list, even an empty one, is used without any query.
     */
    public SdkProduct(long uid, SdkCategory sdkCategory, SdkSupplier sdkSupplier, List<SdkProductUnit> sdkProductUnits, String name, String barcode, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal stock, BigDecimal maxStock, BigDecimal minStock, String pinyin, BigDecimal sellPrice2, BigDecimal customerPrice, String productionDate, int shelfLife, String attribute1, String attribute2, String attribute3, String attribute4, Integer isPoint, int isCustomerDiscount, int isGift, String description, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkCategory = sdkCategory;
        this.sdkSupplier = sdkSupplier;
        this.sdkProductUnits = sdkProductUnits;
        this.name = name;
        this.barcode = barcode;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.stock = stock;
        this.maxStock = maxStock;
        this.minStock = minStock;
        this.pinyin = pinyin;
        this.sellPrice2 = sellPrice2;
        this.customerPrice = customerPrice;
        this.productionDate = productionDate;
        this.shelfLife = shelfLife;
        this.attribute1 = attribute1;
        this.attribute2 = attribute2;
        this.attribute3 = attribute3;
        this.attribute4 = attribute4;
        this.isPoint = isPoint;
        this.isCustomerDiscount = isCustomerDiscount;
        this.isGift = isGift;
        this.description = description;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        // Changing uid does not clear the unit, attribute or weighing results already cached for
        // the old uid.
        this.uid = uid;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = attribute4;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public SdkProductUnit getBaseUnit() {
        // Scans getSdkProductUnits, which may query the database, and keeps the first unit marked
        // base. If no unit is marked, it returns null and scans again on the next call.
        if (baseUnit == null) {
            for (SdkProductUnit unit : getSdkProductUnits()) {
                if (unit.isBase()) {
                    baseUnit = unit;
                    break;
                }
            }
        }
        return baseUnit;
    }

    public void setBaseUnit(SdkProductUnit baseUnit) {
        this.baseUnit = baseUnit;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = attribute6;
    }

    public BigDecimal getSellPrice2() {
        return sellPrice2;
    }

    public void setSellPrice2(BigDecimal sellPrice2) {
        this.sellPrice2 = sellPrice2;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public String getAttribute5() {
        return attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = attribute5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = attribute3;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public SdkSupplier getSdkSupplier() {
        return sdkSupplier;
    }

    public void setSdkSupplier(SdkSupplier sdkSupplier) {
        this.sdkSupplier = sdkSupplier;
    }

    public BigDecimal getSellMiniQty() {
        return sellMiniQty;
    }

    public void setSellMiniQty(BigDecimal sellMiniQty) {
        this.sellMiniQty = sellMiniQty;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getIsCaseProduct() {
        return isCaseProduct;
    }

    public void setIsCaseProduct(int isCaseProduct) {
        this.isCaseProduct = isCaseProduct;
    }

    public List<Product> getCaseProducts() {
        return caseProducts;
    }

    public void setCaseProducts(List<Product> caseProducts) {
        this.caseProducts = caseProducts;
    }

    public int getNoStock() {
        return noStock;
    }

    public void setNoStock(int noStock) {
        this.noStock = noStock;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public int getIsGift() {
        return isGift;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public BigDecimal getMinStock() {
        return minStock;
    }

    public void setMinStock(BigDecimal minStock) {
        this.minStock = minStock;
    }

    public boolean isDisableDiscountProduct() {
        return disableDiscountProduct;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public List<SdkProductUnit> getSdkProductUnits() {
        // 商品表里没有计量单位：第一次用到时按商品uid从单位换算表和单位表读出（基本单位在前）
        if (sdkProductUnits == null) {
            // The list is assigned before it is filled, so a product with no enabled exchange rows
            // caches an empty list and is not queried again.
            sdkProductUnits = new ArrayList<>();
            // Reads the exchange rows for this uid whose enable is 1, in the order the DAO returns
            // them; each row names one unit and its exchange quantity.
            for (cn.garravan.valririo.sync.entity.SyncProductUnitExchange exchange : cn.valririo.www.database.ProductUnitExchangeDao
                    .getInstance().queryProductUnitExchanges("productUid=? AND enable=?", new String[]{uid + "", "1"})) {
                List<cn.garravan.valririo.sync.entity.SyncProductUnit> units = cn.valririo.www.database.ProductUnitDao.getInstance()
                        .queryProductUnits("uid=?", new String[]{exchange.getProductUnitUid() + ""});
                // An exchange whose unit row is missing is skipped; when several unit rows match,
                // only the first is used.
                if (units.size() > 0) {
                    SdkProductUnit unit = new SdkProductUnit();
                    unit.setSyncProductUnit(units.get(0));
                    unit.setExchangeQuantity(exchange.getExchangeQuantity());
                    // Only the stored value 1 counts as true for the base and request flags; any
                    // other int gives false.
                    unit.setIsBase(exchange.getIsBase() == 1);
                    unit.setIsRequest(exchange.getIsRequest() == 1);
                    sdkProductUnits.add(unit);
                }
            }
        }
        return sdkProductUnits;
    }

    public void setSdkProductUnits(List<SdkProductUnit> sdkProductUnits) {
        this.sdkProductUnits = sdkProductUnits;
    }

    public SyncProductCommonAttribute getTimeAttribute() {
        return timeAttribute;
    }

    public void setTimeAttribute(SyncProductCommonAttribute timeAttribute) {
        this.timeAttribute = timeAttribute;
    }

    public boolean isWeighting() {
        // 称重商品：商品设置（cate 表，按商品uid）里 isWeighing 为 1，第一次用到时读出
        if (weighting == null) {
            // Only the first cate row for this uid is examined, and no row at all gives false;
            // either outcome is cached.
            List<cn.garravan.valririo.sync.entity.SyncCate> cates = cn.valririo.www.database.CateDao.getInstance().queryCates("productUid=?", new String[]{uid + ""});
            weighting = cates.size() > 0 && cates.get(0).getIsWeighing() == 1;
        }
        return weighting;
    }

    public BigDecimal getMaxStock() {
        return maxStock;
    }

    public void setMaxStock(BigDecimal maxStock) {
        this.maxStock = maxStock;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public BigDecimal getMiniQty() {
        return miniQty;
    }

    public void setMiniQty(BigDecimal miniQty) {
        this.miniQty = miniQty;
    }

    public List<SyncProductAttributePackage> getAttributePackages() {
        // 商品的属性包：它的属性所在的包（GlobalState.productAttributePackages 里），第一次用到时找出
        if (attributePackages == null) {
            attributePackages = new ArrayList<>();
            // Walks the global packages in their own order and adds each one that holds at least
            // one of this product's attributes; the break stops after the first match, so a
            // package is added once. Example: attributes in packages 7, 7 and 9, with global order
            // 9, 7, 3, give [9, 7]. If the global list is empty at the first call, an empty result
            // is cached.
            for (SyncProductAttributePackage attributePackage : cn.valririo.www.config.GlobalState.productAttributePackages) {
                // getAttributes may load from the database on the first pass; later passes reuse
                // its cache.
                for (SdkProductAttribute attribute : getAttributes()) {
                    if (attribute.getPackageUid() == attributePackage.getUid()) {
                        attributePackages.add(attributePackage);
                        break;
                    }
                }
            }
        }
        return attributePackages;
    }

    public void setAttributePackages(List<SyncProductAttributePackage> attributePackages) {
        this.attributePackages = attributePackages;
    }

    public String getAttribute7() {
        return attribute7;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = attribute7;
    }

    public List<SdkProductAttribute> getAttributes() {
        // 商品表里没有属性（口味、加料）：第一次用到时按商品uid从属性对应表和属性表读出
        if (attributes == null) {
            attributes = new ArrayList<>();
            // Each mapping row for this uid adds every attribute row with the mapped uid, so a
            // product mapped twice to one attribute lists that attribute twice.
            for (SdkProductAttributeMapping mapping : cn.valririo.www.database.ProductAttributeMappingDao.getInstance()
                    .query("productUid=?", new String[]{uid + ""})) {
                attributes.addAll(cn.valririo.www.database.ProductAttributeDao.getInstance()
                        .query("uid=?", new String[]{mapping.getProductAttributeUid() + ""}));
            }
        }
        return attributes;
    }

    public void setAttributes(List<SdkProductAttribute> attributes) {
        this.attributes = attributes;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public boolean isCurrentProduct() {
        return currentProduct;
    }

    public String getAttribute8() {
        return attribute8;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = attribute8;
    }

    public String getAttribute9() {
        return attribute9;
    }

    public void setAttribute9(String attribute9) {
        this.attribute9 = attribute9;
    }

    public String getAttribute10() {
        return attribute10;
    }

    public void setAttribute10(String attribute10) {
        this.attribute10 = attribute10;
    }

    public List<SdkProductImage> getSdkProductImages() {
        return sdkProductImages;
    }

    public void setSdkProductImages(List<SdkProductImage> sdkProductImages) {
        this.sdkProductImages = sdkProductImages;
    }

    public String getFirstPartBarcode() {
        // 多规格商品的条码是“前段-规格”：前段连同“-”（"123-2" 为 "123-"），没有“-”时为整个条码
        if (firstPartBarcode == null && barcode != null) {
            // The prefix is computed on each call and not stored. An explicitly set
            // firstPartBarcode takes precedence, and when both fields are null the result is null.
            // Only the first "-" splits, so "12-3-4" gives "12-".
            return barcode.contains("-") ? barcode.substring(0, barcode.indexOf("-") + 1) : barcode;
        }
        return firstPartBarcode;
    }

    public void setFirstPartBarcode(String firstPartBarcode) {
        this.firstPartBarcode = firstPartBarcode;
    }

    public int getQuickTick() {
        return quickTick;
    }

    public void setQuickTick(int quickTick) {
        this.quickTick = quickTick;
    }

    public BigDecimal getSellPriceWithoutTax() {
        return sellPriceWithoutTax;
    }

    public void setSellPriceWithoutTax(BigDecimal sellPriceWithoutTax) {
        this.sellPriceWithoutTax = sellPriceWithoutTax;
    }

    public SdkProductUnit getRequestUnit() {
        // Same scan as getBaseUnit, keyed on the request flag. If no unit has that flag, it
        // returns null and the scan repeats on later calls.
        if (requestUnit == null) {
            for (SdkProductUnit unit : getSdkProductUnits()) {
                if (unit.isRequest()) {
                    requestUnit = unit;
                    break;
                }
            }
        }
        return requestUnit;
    }

    public void setRequestUnit(SdkProductUnit requestUnit) {
        this.requestUnit = requestUnit;
    }

    public long getBrandUid() {
        return brandUid;
    }

    public void setBrandUid(long brandUid) {
        this.brandUid = brandUid;
    }

    public List<SdkProductAttribute> getAllTags() {
        return allTags;
    }

    public void setAllTags(List<SdkProductAttribute> allTags) {
        this.allTags = allTags;
    }

    public ProductSetting getPrintProductSetting() {
        return printProductSetting;
    }

    public void setPrintProductSetting(ProductSetting printProductSetting) {
        this.printProductSetting = printProductSetting;
    }

    public List<ProductUnitDto> getProductUnits() {
        return productUnits;
    }

    public void setProductUnits(List<ProductUnitDto> productUnits) {
        this.productUnits = productUnits;
    }

    /**
     * 商品自身是否设置了不合并/不拆分。
     */
    public boolean ignoreMergeOrSplit() {
        // Only the value 1 returns true; 0 or any other value returns false.
        return disableMergeAndSplit == 1;
    }

    /**
     * 自定义属性的真实值：空串和 "null" 视为没有值，返回 null。
     */
    public static String getRealAttribute(String attribute) {
        // Trimming is used only for the test, so " null " and "NULL" count as no value, but a real
        // value comes back untrimmed: " a " stays " a ".
        if (attribute == null || attribute.trim().isEmpty() || "null".equalsIgnoreCase(attribute.trim())) {
            return null;
        }
        return attribute;
    }

    /**
     * 第 index 个自定义属性（1-10）的真实值，没有值时返回空串。
     */
    public String getRealAttributeOrBlank(int index) {
        // Maps the index to one field; any index outside 1 to 10 falls to the default case and
        // yields "", for example index 11.
        String attribute;
        switch (index) {
            case 1: attribute = attribute1; break;
            case 2: attribute = attribute2; break;
            case 3: attribute = attribute3; break;
            case 4: attribute = attribute4; break;
            case 5: attribute = attribute5; break;
            case 6: attribute = attribute6; break;
            case 7: attribute = attribute7; break;
            case 8: attribute = attribute8; break;
            case 9: attribute = attribute9; break;
            case 10: attribute = attribute10; break;
            default: attribute = null; break;
        }
        // Reuses the static check, so the text "null" stored in attribute3 also gives "".
        String real = getRealAttribute(attribute);
        return real == null ? "" : real;
    }

    /**
     * 把本商品的自定义属性复制到 target。
     */
    public void copyAttributes(SdkProduct target) {
        // Copies all ten strings as they are, nulls included, so a target value is overwritten
        // even when this product has none. The attributes list is not copied. A null target throws
        // NullPointerException.
        target.setAttribute1(attribute1);
        target.setAttribute2(attribute2);
        target.setAttribute3(attribute3);
        target.setAttribute4(attribute4);
        target.setAttribute5(attribute5);
        target.setAttribute6(attribute6);
        target.setAttribute7(attribute7);
        target.setAttribute8(attribute8);
        target.setAttribute9(attribute9);
        target.setAttribute10(attribute10);
    }

    /**
     * Finds the exchange quantity of one unit uid among this product's units, loading them if
     * needed. A null or 0 uid returns null, and so does a uid that is not found; when several
     * units match, the first wins.
     */
    private BigDecimal getUnitExchangeQuantity(Long unitUid) {
        if (unitUid == null || unitUid == 0) {
            return null;
        }
        for (SdkProductUnit unit : getSdkProductUnits()) {
            if (unit.getSyncProductUnit() != null && unit.getSyncProductUnit().getUid() == unitUid) {
                return unit.getExchangeQuantity();
            }
        }
        return null;
    }

    /**
     * 把 unitUid 单位下的数量换算成基本单位数量；单位找不到时原样返回。
     */
    public BigDecimal getBaseUnitQty(BigDecimal qty, Long unitUid) {
        // Multiplies by the unit's exchange quantity, so 3 in a unit with quantity 12 gives 36. An
        // unknown unit or a null qty returns qty unchanged, so the result alone does not show
        // whether a conversion happened.
        BigDecimal exchangeQuantity = getUnitExchangeQuantity(unitUid);
        if (qty == null || exchangeQuantity == null) {
            return qty;
        }
        return qty.multiply(exchangeQuantity);
    }

    /**
     * 把 fromUnitUid 单位的进价换算成 toUnitUid 单位的进价；任一单位找不到时原样返回。
     */
    public BigDecimal getConvertUnitBuyPrice(Long fromUnitUid, Long toUnitUid, BigDecimal buyPrice) {
        // Computes the price per from-unit times toQuantity over fromQuantity, to 4 decimals,
        // rounding half up: 30 per unit of 12 converted to a unit of 1 gives 30 * 1 / 12 = 2.5000.
        // A zero fromQuantity returns the price as given, which also keeps the division from
        // dividing by zero.
        BigDecimal fromQuantity = getUnitExchangeQuantity(fromUnitUid);
        BigDecimal toQuantity = getUnitExchangeQuantity(toUnitUid);
        if (buyPrice == null || fromQuantity == null || toQuantity == null || fromQuantity.signum() == 0) {
            return buyPrice;
        }
        return buyPrice.multiply(toQuantity).divide(fromQuantity, 4, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Orders by uid alone, so sorted sets and maps such as TreeSet treat two products with the
     * same uid as one entry. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(SdkProduct other) {
        return Long.compare(uid, other.uid);
    }

    /**
     * 计时商品：通用属性里 isTiming 为 1。
     */
    public boolean isTimeProduct() {
        // Comparing from the constant side means a null isTiming gives false instead of throwing;
        // a product without a timeAttribute is never a time product.
        return timeAttribute != null && Integer.valueOf(1).equals(timeAttribute.getIsTiming());
    }

    /**
     * Serializable nested holder for a weighing flag and two arrays of printer uids. The getters
     * return the stored arrays themselves, so changes made to them show through here. Its
     * isWeighing is independent of the outer isWeighting lookup.
     */
    public static class ProductSetting implements Serializable {
        private int isWeighing;
        /**
         * Boxed Long arrays, so single entries may be null, and each array is null until set.
         */
        private Long[] printerUids;
        private Long[] labelPrinterUids;

        public int getIsWeighing() {
            return isWeighing;
        }

        public void setIsWeighing(int isWeighing) {
            this.isWeighing = isWeighing;
        }

        public Long[] getPrinterUids() {
            return printerUids;
        }

        public void setPrinterUids(Long[] printerUids) {
            this.printerUids = printerUids;
        }

        public Long[] getLabelPrinterUids() {
            return labelPrinterUids;
        }

        public void setLabelPrinterUids(Long[] labelPrinterUids) {
            this.labelPrinterUids = labelPrinterUids;
        }

    }
}
