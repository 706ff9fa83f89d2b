/*
 * Collects every value a receipt print may need: order and cashier details, store and delivery
 * info, customer and points figures, fees and savings, the product lines in printLists and the
 * prepaid cards in prepaidCardCosts. Nearly all money and count fields are already text, so they
 * are passed on exactly as the sender formatted them. Only balance and amount, at top level and in
 * PrepaidCard, are BigDecimal. Nothing is computed, validated or defaulted, so any field left
 * unset stays null.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

public class H5PrintContent {
    /**
     * couponCode and balance are independent of the order fields. balance is numeric, so callers
     * must format it before printing, unlike the text fields around it.
     */
    private String couponCode;
    private BigDecimal balance;
    private String orderNum;
    /**
     * takeMoney is held as sent and is not derived from payment or changeMoney here.
     */
    private String takeMoney;
    private String markNo;
    private String datetime;
    /**
     * allCnt is a count kept as text, such as "3", so any arithmetic on it needs parsing first.
     */
    private String allCnt;
    /**
     * originalAmount, discountAmount, discount and payment are separate strings. Nothing enforces
     * that payment equals originalAmount minus discountAmount; for example, 100.00 - 20.00 = 80.00
     * holds only if the sender sent consistent values.
     */
    private String originalAmount;
    private String discountAmount;
    private String discount;
    private String payment;
    private String address;
    private String deliveryType;
    private String storeTel;
    private String serialNumber;
    private String cashierName;
    private String cashierNumber;
    private String warehouseName;
    private String dangkou;
    /**
     * Three separate time strings follow, each in whatever format the sender used, and no order
     * between them is checked.
     */
    private String reservationTime;
    private String printTime;
    private String checkoutTime;
    private String peopleNum;
    private String sn;
    /**
     * fuzzyPhoneNumber and customerTel are set independently, and neither is derived from the
     * other.
     */
    private String fuzzyPhoneNumber;
    /**
     * changeMoney, hasPayMoney, finalPayment and changeSave are independent strings. A payment of
     * 80 settled with 100 shows change of 20 only if the caller fills both fields that way.
     */
    private String changeMoney;
    private String hasPayMoney;
    private String finalPayment;
    private String changeSave;
    private String customerName;
    private String customerNum;
    /**
     * customerName and customerName2 are two separate slots, and setting one leaves the other
     * unchanged.
     */
    private String customerName2;
    private String customerTel;
    private String arrearAmount;
    private String customerRewardPoint;
    private String customerBalance;
    private String customerMoney;
    /**
     * The field and its accessors share this exact spelling. Renaming either changes the bean
     * property name that getter-based readers see.
     */
    private String reamindPoint;
    private String customerAddress;
    private String articleNumber;
    private String guider;
    /**
     * Tax, service, surcharge, saving and rounding figures are text and are not added into payment
     * here.
     */
    private String taxFee;
    private String serviceFee;
    private String surchargeAmount;
    private String saveAmount;
    private String rounding;
    private String productNutrient;
    /**
     * Product lines to print, kept in list order. It is null until set, and the getter returns the
     * list itself, not a copy.
     */
    private List<H5PrintProductItem> printLists;
    /**
     * Prepaid cards applied to the order, each with its own number, balance and amount.
     */
    private List<PrepaidCard> prepaidCardCosts;
    /**
     * The top-level cardNumber and amount share names with PrepaidCard fields but are separate
     * values. Changing one never updates the list entries, and the reverse holds too.
     */
    private String cardNumber;
    private BigDecimal amount;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(String takeMoney) {
        this.takeMoney = takeMoney;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAllCnt() {
        return allCnt;
    }

    public void setAllCnt(String allCnt) {
        this.allCnt = allCnt;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getCashierNumber() {
        return cashierNumber;
    }

    public void setCashierNumber(String cashierNumber) {
        this.cashierNumber = cashierNumber;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

    public String getDangkou() {
        return dangkou;
    }

    public void setDangkou(String dangkou) {
        this.dangkou = dangkou;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getPrintTime() {
        return printTime;
    }

    public void setPrintTime(String printTime) {
        this.printTime = printTime;
    }

    public String getCheckoutTime() {
        return checkoutTime;
    }

    public void setCheckoutTime(String checkoutTime) {
        this.checkoutTime = checkoutTime;
    }

    public String getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(String peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getFuzzyPhoneNumber() {
        return fuzzyPhoneNumber;
    }

    public void setFuzzyPhoneNumber(String fuzzyPhoneNumber) {
        this.fuzzyPhoneNumber = fuzzyPhoneNumber;
    }

    public String getChangeMoney() {
        return changeMoney;
    }

    public void setChangeMoney(String changeMoney) {
        this.changeMoney = changeMoney;
    }

    public String getHasPayMoney() {
        return hasPayMoney;
    }

    public void setHasPayMoney(String hasPayMoney) {
        this.hasPayMoney = hasPayMoney;
    }

    public String getFinalPayment() {
        return finalPayment;
    }

    public void setFinalPayment(String finalPayment) {
        this.finalPayment = finalPayment;
    }

    public String getChangeSave() {
        return changeSave;
    }

    public void setChangeSave(String changeSave) {
        this.changeSave = changeSave;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(String customerNum) {
        this.customerNum = customerNum;
    }

    public String getCustomerName2() {
        return customerName2;
    }

    public void setCustomerName2(String customerName2) {
        this.customerName2 = customerName2;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getArrearAmount() {
        return arrearAmount;
    }

    public void setArrearAmount(String arrearAmount) {
        this.arrearAmount = arrearAmount;
    }

    public String getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(String customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public String getCustomerBalance() {
        return customerBalance;
    }

    public void setCustomerBalance(String customerBalance) {
        this.customerBalance = customerBalance;
    }

    public String getCustomerMoney() {
        return customerMoney;
    }

    public void setCustomerMoney(String customerMoney) {
        this.customerMoney = customerMoney;
    }

    public String getReamindPoint() {
        return reamindPoint;
    }

    public void setReamindPoint(String reamindPoint) {
        this.reamindPoint = reamindPoint;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getGuider() {
        return guider;
    }

    public void setGuider(String guider) {
        this.guider = guider;
    }

    public String getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(String taxFee) {
        this.taxFee = taxFee;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(String surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public String getSaveAmount() {
        return saveAmount;
    }

    public void setSaveAmount(String saveAmount) {
        this.saveAmount = saveAmount;
    }

    public String getRounding() {
        return rounding;
    }

    public void setRounding(String rounding) {
        this.rounding = rounding;
    }

    public String getProductNutrient() {
        return productNutrient;
    }

    public void setProductNutrient(String productNutrient) {
        this.productNutrient = productNutrient;
    }

    public List<H5PrintProductItem> getPrintLists() {
        return printLists;
    }

    public void setPrintLists(List<H5PrintProductItem> printLists) {
        this.printLists = printLists;
    }

    public List<PrepaidCard> getPrepaidCardCosts() {
        return prepaidCardCosts;
    }

    public void setPrepaidCardCosts(List<PrepaidCard> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * As a static nested class, entries can be built without an outer H5PrintContent. balance and
     * amount are BigDecimal, so compare them with compareTo, since equals also checks scale: 5.0
     * and 5.00 are not equal.
     */
    public static class PrepaidCard {
        private String cardNumber;
        private BigDecimal balance;
        private BigDecimal amount;

        public String getCardNumber() {
            return cardNumber;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public BigDecimal getBalance() {
            return balance;
        }

        public void setBalance(BigDecimal balance) {
            this.balance = balance;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

    }
}
