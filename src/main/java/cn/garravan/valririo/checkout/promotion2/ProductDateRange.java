/*
 * Plain holder for a product discount bounded by a begin and an end date: a rate, a fixed discount
 * and an amount, plus the product or products and the promotion group it belongs to. Nothing here
 * checks the dates or chooses among the three discount values.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductDateRange {
    private BigDecimal discountRate;
    private BigDecimal fixedDiscount;
    private BigDecimal discountAmount;
    private Date beginDateTime;
    private Date endDateTime;
    /**
     * productUid and fixedDiscount have setters only, and nothing in this class reads them back.
     */
    private long productUid;
    private long promotionGroupUid;
    /**
     * Starts as an empty list and has no setter, so callers fill the list returned by
     * getProductUids.
     */
    private List<Long> productUids = new ArrayList();

    public ProductDateRange() {
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setFixedDiscount(BigDecimal fixedDiscount) {
        this.fixedDiscount = fixedDiscount;
    }

    public BigDecimal getDiscountAmount() {
        return this.discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDiscountRate() {
        return this.discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public Date getBeginDateTime() {
        return this.beginDateTime;
    }

    public void setBeginDateTime(Date beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public Date getEndDateTime() {
        return this.endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public long getPromotionGroupUid() {
        return this.promotionGroupUid;
    }

    public void setPromotionGroupUid(long promotionGroupUid) {
        this.promotionGroupUid = promotionGroupUid;
    }

    public List<Long> getProductUids() {
        return this.productUids;
    }
}
