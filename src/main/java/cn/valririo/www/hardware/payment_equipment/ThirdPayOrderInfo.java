/*
 * Carries one order's total, rounding, discount, payment lines and product lines as plain mutable
 * fields with getters and setters, with no validation or derived values. Payment and product lines
 * are inner classes, so each ThirdPayment or ThirdProductItem is created through an existing
 * ThirdPayOrderInfo, as in order.new ThirdPayment(), and each ProductAttribute through an existing
 * ThirdProductItem. A caller fills the fields and attaches the lists; nothing here computes
 * totalAmount from the lines or checks that the lines add up to it.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.math.BigDecimal;
import java.util.List;

/**
 * 交给第三方支付设备的订单信息（转成 JSON 发送）：订单、支付和商品明细。
 */
public class ThirdPayOrderInfo {
    private String ticketStoreAppIdOrAccount;
    /**
     * Kept as a plain string, so no date format is enforced here.
     */
    private String dateTime;
    /**
     * Money values use BigDecimal so decimal amounts stay exact; like every reference field here,
     * they stay null until set.
     */
    private BigDecimal totalAmount;
    private String externalOrderNo;
    private BigDecimal rounding;
    private String ticketType;
    private BigDecimal discount;
    /**
     * Both lists start null, and the setters store the caller's list reference, so changes made to
     * that list later show through the getters.
     */
    private List<ThirdPayment> thirdPayments;
    private List<ThirdProductItem> thirdProductItems;

    public String getTicketStoreAppIdOrAccount() {
        return ticketStoreAppIdOrAccount;
    }

    public void setTicketStoreAppIdOrAccount(String ticketStoreAppIdOrAccount) {
        this.ticketStoreAppIdOrAccount = ticketStoreAppIdOrAccount;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public List<ThirdPayment> getThirdPayments() {
        return thirdPayments;
    }

    public void setThirdPayments(List<ThirdPayment> thirdPayments) {
        this.thirdPayments = thirdPayments;
    }

    public List<ThirdProductItem> getThirdProductItems() {
        return thirdProductItems;
    }

    public void setThirdProductItems(List<ThirdProductItem> thirdProductItems) {
        this.thirdProductItems = thirdProductItems;
    }

    /**
     * Non-static inner class: each instance is bound to an enclosing ThirdPayOrderInfo and is
     * created with outerInstance.new ThirdPayment().
     */
    public class ThirdPayment {
        private BigDecimal amount;
        private String name;

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Also bound to an enclosing ThirdPayOrderInfo; none of its amounts are derived from one
     * another, so totalAmount need not equal sellPrice times quantity minus discount unless the
     * caller makes it so.
     */
    public class ThirdProductItem {
        private String name;
        private BigDecimal sellPrice;
        private BigDecimal quantity;
        private BigDecimal customerDiscount;
        /**
         * Typed as BigDecimal rather than boolean, so the caller decides which values it holds.
         */
        private BigDecimal customerDiscountFlag;
        private BigDecimal discount;
        private BigDecimal totalAmount;
        /**
         * A primitive long, so it reads 0 rather than null when never set.
         */
        private long productUid;
        /**
         * Null until set; the setter keeps the given list reference.
         */
        private List<ProductAttribute> attributes;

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

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public BigDecimal getCustomerDiscount() {
            return customerDiscount;
        }

        public void setCustomerDiscount(BigDecimal customerDiscount) {
            this.customerDiscount = customerDiscount;
        }

        public BigDecimal getCustomerDiscountFlag() {
            return customerDiscountFlag;
        }

        public void setCustomerDiscountFlag(BigDecimal customerDiscountFlag) {
            this.customerDiscountFlag = customerDiscountFlag;
        }

        public BigDecimal getDiscount() {
            return discount;
        }

        public void setDiscount(BigDecimal discount) {
            this.discount = discount;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

        public long getProductUid() {
            return productUid;
        }

        public void setProductUid(long productUid) {
            this.productUid = productUid;
        }

        public List<ProductAttribute> getAttributes() {
            return attributes;
        }

        public void setAttributes(List<ProductAttribute> attributes) {
            this.attributes = attributes;
        }

        /**
         * Nested two levels deep as inner classes: creating one needs a ThirdProductItem instance,
         * which in turn needs a ThirdPayOrderInfo.
         */
        public class ProductAttribute {
            private String attributeName;
            private String attributeValue;

            public String getAttributeName() {
                return attributeName;
            }

            public void setAttributeName(String attributeName) {
                this.attributeName = attributeName;
            }

            public String getAttributeValue() {
                return attributeValue;
            }

            public void setAttributeValue(String attributeValue) {
                this.attributeValue = attributeValue;
            }
        }
    }
}
