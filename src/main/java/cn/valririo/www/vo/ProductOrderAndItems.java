/*
 * Extends Productorder with the order's item lines, extra fees, a refund request, a total quantity
 * and a Date timestamp, so one object carries an order and its parts. Equality is redefined so
 * that two instances count as the same order when either their ids or their order numbers match.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ProductOrderAndItems extends Productorder implements Serializable {
    private static final long serialVersionUID = -6616196384959246617L;
    private BigDecimal totalQuantity;
    private List<ProductOrderItem> orderItems;
    private List<ProductorderExtraFee> extraFees;
    private SyncProductOrderRefundRequest productOrderRefundRequest;
    /**
     * Kept as java.util.Date, unlike the string date fields used by the held-order records.
     */
    private Date datetime;

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public List<ProductOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<ProductOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public List<ProductorderExtraFee> getExtraFees() {
        return extraFees;
    }

    public void setExtraFees(List<ProductorderExtraFee> extraFees) {
        this.extraFees = extraFees;
    }

    public SyncProductOrderRefundRequest getProductOrderRefundRequest() {
        return productOrderRefundRequest;
    }

    public void setProductOrderRefundRequest(SyncProductOrderRefundRequest productOrderRefundRequest) {
        this.productOrderRefundRequest = productOrderRefundRequest;
    }

    @Override
    public boolean equals(Object obj) {
        // Null and self checks run first, and any object that is not a ProductOrderAndItems is
        // unequal, even a plain Productorder.
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (!(obj instanceof ProductOrderAndItems)) {
            return false;
        } else {
            // Either match is enough: orders with ids 7 and 9 but the same order number are equal,
            // and so are two orders with id 7 and different order numbers.
            ProductOrderAndItems productorder = (ProductOrderAndItems) obj;
            // id 或订单号相同即视为同一订单
            return getId().equals(productorder.getId()) || getOrderNo().equals(productorder.getOrderNo());
        }
    }
}
