/*
 * Describes one basket line: product, quantity, sell price, customer and manual discounts, tax
 * settings and extra price entries. It is serializable except for its transient property bag and
 * extra price list. The tax getters derive the net price, the tax and the gross price from
 * sellPrice, taxFeeRate and sellPriceContainsTaxFee. setCustomerDiscountByPrice turns a target
 * price into a percentage of sellPrice.
 */
package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BasketItem implements Serializable {

    private static final long serialVersionUID = 9149622186476777376L;
    private long productUid;
    private BigDecimal quantity;
    /**
     * Starts at zero for the no-arg constructor; the five-argument constructor may overwrite it
     * with null.
     */
    private BigDecimal sellPrice = BigDecimal.ZERO;
    private BigDecimal customerDiscount;
    private BigDecimal manualDiscount;
    private BigDecimal rewardPoint;
    private String barcode;
    private Integer isPoint;
    private int disableMergeAndSplit;
    private boolean isGift;
    private boolean disableEntireDiscount;
    private List<Long> productTagUids = new ArrayList<Long>();
    private String name;
    /**
     * Transient fields are skipped on serialization, and field initializers do not run on
     * deserialization, so this field and additionalPriceItems come back null.
     */
    private transient PropertyBag propertyBag = new PropertyBag();
    private long categoryUid;
    private transient List<AdditionalPriceItem> additionalPriceItems = new ArrayList<AdditionalPriceItem>();
    /**
     * The field is boxed, but the tax getters unbox it once taxFeeRate is set, and a null there
     * throws NullPointerException.
     */
    private Boolean sellPriceContainsTaxFee = false;
    /**
     * A percentage: 13 means 13% because the tax formulas divide it by 100; null means no tax.
     */
    private BigDecimal taxFeeRate;
    private BigDecimal retailPrice;
    private BigDecimal rewardPointType;
    private boolean isScaleWeighing = false;
    private boolean disableDiscount = false;

    public BasketItem() {
        super();
    }

    /**
     * Other fields keep their declared defaults, such as sellPriceContainsTaxFee false and empty
     * tag and extra-price lists.
     */
    public BasketItem(long productUid, BigDecimal quantity, BigDecimal sellPrice, BigDecimal customerDiscount, BigDecimal manualDiscount) {
        this.productUid = productUid;
        this.quantity = quantity;
        this.sellPrice = sellPrice;
        this.customerDiscount = customerDiscount;
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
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

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    public void setPropertyBag(PropertyBag propertyBag) {
        this.propertyBag = propertyBag;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public boolean isDisableEntireDiscount() {
        return disableEntireDiscount;
    }

    public void setDisableEntireDiscount(boolean disableEntireDiscount) {
        this.disableEntireDiscount = disableEntireDiscount;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public boolean isGift() {
        return isGift;
    }

    public void setGift(boolean isGift) {
        this.isGift = isGift;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    /**
     * Appends a new entry without checking for an existing key, and returns this so calls can be
     * chained.
     */
    public BasketItem addAdditionalPriceItems(String key, BigDecimal price, boolean enjoyDiscount) {
        AdditionalPriceItem additionalPriceItem = new AdditionalPriceItem();
        additionalPriceItem.setPrice(price);
        additionalPriceItem.setEnjoyDiscount(enjoyDiscount);
        additionalPriceItem.setKey(key);
        additionalPriceItems.add(additionalPriceItem);
        return this;
    }

    /**
     * Returns the live list, so entries added through it belong to this item.
     */
    public List<AdditionalPriceItem> getAdditionalPriceItems() {
        return additionalPriceItems;
    }

    public void setAdditionalPriceItems(List<AdditionalPriceItem> additionalPriceItems) {
        this.additionalPriceItems = additionalPriceItems;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getProductTagUids() {
        return productTagUids;
    }

    public void setProductTagUids(List<Long> productTagUids) {
        this.productTagUids = productTagUids;
    }

    public Boolean getSellPriceContainsTaxFee() {
        return sellPriceContainsTaxFee;
    }

    public void setSellPriceContainsTaxFee(Boolean sellPriceContainsTaxFee) {
        this.sellPriceContainsTaxFee = sellPriceContainsTaxFee;
    }

    /**
     * Removes included tax by dividing by 1 + rate/100 to 10 places, half-even: a sellPrice of 113
     * at rate 13 gives 113 / 1.13 = 100.0000000000. With no rate, or with a price that excludes
     * tax, sellPrice is returned unchanged.
     */
    public BigDecimal getSellPriceWithoutTax() {
        if (taxFeeRate == null) {
            return sellPrice;
        }
        if (!sellPriceContainsTaxFee) {
            return sellPrice;
        }


        return sellPrice.divide(taxFeeRate.divide(BigDecimal.valueOf(100)).add(BigDecimal.ONE), 10, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Adds the tax to the net price, so both modes agree: 100 excluding tax at rate 13 gives 113,
     * and 113 including tax also gives 113.
     */
    public BigDecimal getSellPriceWithTax() {
        return getSellPriceWithoutTax().add(getTaxFee());
    }

    /**
     * Tax is charged on the net price: a net price of 100 at rate 13 gives 100 × 13 / 100 = 13.
     * Dividing by 100 always terminates, so the unscaled divide has an exact result; the tax is
     * zero when there is no rate.
     */
    public BigDecimal getTaxFee() {
        if (taxFeeRate == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal price = sellPrice;
        if (sellPriceContainsTaxFee) {
            price = getSellPriceWithoutTax();
        }

        return price.multiply(taxFeeRate).divide(BigDecimal.valueOf(100));
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    /**
     * Stores price as a percentage of sellPrice to 9 places, half-up: a price of 80 on a sellPrice
     * of 100 gives 80.000000000. A zero sellPrice leaves customerDiscount as it was, so there is
     * no division by zero.
     */
    public void setCustomerDiscountByPrice(BigDecimal price) {
        if (BigDecimal.ZERO.compareTo(sellPrice) != 0) {
            this.customerDiscount = price.multiply(BigDecimal.valueOf(100)).divide(sellPrice, 9, BigDecimal.ROUND_HALF_UP);
        }
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public BigDecimal getRewardPointType() {
        return rewardPointType;
    }

    public void setRewardPointType(BigDecimal rewardPointType) {
        this.rewardPointType = rewardPointType;
    }

    public boolean isScaleWeighing() {
        return isScaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        isScaleWeighing = scaleWeighing;
    }

    public boolean isDisableDiscount() {
        return disableDiscount;
    }

    public void setDisableDiscount(boolean disableDiscount) {
        this.disableDiscount = disableDiscount;
    }
}
