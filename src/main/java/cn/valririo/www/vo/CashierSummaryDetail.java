/*
 * Mutable summary bean holding money totals as BigDecimal, ticket and people counts as int, a date
 * range as strings, one cashier's id and name, and three lists of per-pay-method amounts. Each
 * list element is one of the static nested classes, each pairing an Integer pay-method code with a
 * BigDecimal total. Every value is filled through setters after the implicit no-arg constructor,
 * and nothing derives one field from another, so totals and their parts are only as consistent as
 * whatever set them.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

public class CashierSummaryDetail {
    /**
     * All BigDecimal fields start null, not zero, so calling add or compareTo on an unset total
     * throws NullPointerException; callers must check or default them.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalAmountCash;
    private BigDecimal totalAmountCard;
    private BigDecimal totalAmountSavingCard;
    /**
     * Counts are primitive ints and read 0 when never set, so an unset count cannot be told apart
     * from a real zero.
     */
    private int inStoreTicketCount;
    private int outStoreTicketCount;
    private BigDecimal inStoreSpendTotalAmount;
    private int inStorePeopleCount;
    /**
     * The average is stored, not computed from inStoreSpendTotalAmount and inStorePeopleCount, so
     * it can disagree with them; for example, 300 spent by 4 people reads as 75 only if the setter
     * was given 75.
     */
    private BigDecimal inStoreAverageSpend;
    private String startDate;
    private String endDate;
    /**
     * Integer, not int, so null means no pay method was set; unboxing it into an int while it is
     * null throws.
     */
    private Integer payMethodCode;
    /**
     * Quantity is a BigDecimal, which allows fractional amounts.
     */
    private BigDecimal totalQuantity;
    private BigDecimal totalProfit;
    private BigDecimal totalAmountPassProduct;
    private BigDecimal totalRechargeMoney;
    private BigDecimal totalGiftMoney;
    /**
     * The three lists are held by reference and returned as they are, so changes made through a
     * getter's result show up in this object.
     */
    private List<CustomPaymethodTotalAmount> customPaymethodTotalAmounts;
    /**
     * cashierUid is a primitive long that defaults to 0, while cashierName stays null until set.
     */
    private long cashierUid;
    private String cashierName;
    private List<RechargeAmount> rechargeAmountList;
    private List<DailyPaymethodSummary> paymethodSummary;
    /**
     * Held separately from totalAmount; nothing here relates the two.
     */
    private BigDecimal sellTotalAmount;

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalAmountCash() {
        return totalAmountCash;
    }

    public void setTotalAmountCash(BigDecimal totalAmountCash) {
        this.totalAmountCash = totalAmountCash;
    }

    public BigDecimal getTotalAmountCard() {
        return totalAmountCard;
    }

    public void setTotalAmountCard(BigDecimal totalAmountCard) {
        this.totalAmountCard = totalAmountCard;
    }

    public BigDecimal getTotalAmountSavingCard() {
        return totalAmountSavingCard;
    }

    public void setTotalAmountSavingCard(BigDecimal totalAmountSavingCard) {
        this.totalAmountSavingCard = totalAmountSavingCard;
    }

    public int getInStoreTicketCount() {
        return inStoreTicketCount;
    }

    public void setInStoreTicketCount(int inStoreTicketCount) {
        this.inStoreTicketCount = inStoreTicketCount;
    }

    public int getOutStoreTicketCount() {
        return outStoreTicketCount;
    }

    public void setOutStoreTicketCount(int outStoreTicketCount) {
        this.outStoreTicketCount = outStoreTicketCount;
    }

    public BigDecimal getInStoreSpendTotalAmount() {
        return inStoreSpendTotalAmount;
    }

    public void setInStoreSpendTotalAmount(BigDecimal inStoreSpendTotalAmount) {
        this.inStoreSpendTotalAmount = inStoreSpendTotalAmount;
    }

    public int getInStorePeopleCount() {
        return inStorePeopleCount;
    }

    public void setInStorePeopleCount(int inStorePeopleCount) {
        this.inStorePeopleCount = inStorePeopleCount;
    }

    public BigDecimal getInStoreAverageSpend() {
        return inStoreAverageSpend;
    }

    public void setInStoreAverageSpend(BigDecimal inStoreAverageSpend) {
        this.inStoreAverageSpend = inStoreAverageSpend;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(BigDecimal totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getTotalAmountPassProduct() {
        return totalAmountPassProduct;
    }

    public void setTotalAmountPassProduct(BigDecimal totalAmountPassProduct) {
        this.totalAmountPassProduct = totalAmountPassProduct;
    }

    public BigDecimal getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public void setTotalRechargeMoney(BigDecimal totalRechargeMoney) {
        this.totalRechargeMoney = totalRechargeMoney;
    }

    public BigDecimal getTotalGiftMoney() {
        return totalGiftMoney;
    }

    public void setTotalGiftMoney(BigDecimal totalGiftMoney) {
        this.totalGiftMoney = totalGiftMoney;
    }

    public List<CustomPaymethodTotalAmount> getCustomPaymethodTotalAmounts() {
        return customPaymethodTotalAmounts;
    }

    public void setCustomPaymethodTotalAmounts(List<CustomPaymethodTotalAmount> customPaymethodTotalAmounts) {
        this.customPaymethodTotalAmounts = customPaymethodTotalAmounts;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public List<RechargeAmount> getRechargeAmountList() {
        return rechargeAmountList;
    }

    public void setRechargeAmountList(List<RechargeAmount> rechargeAmountList) {
        this.rechargeAmountList = rechargeAmountList;
    }

    public List<DailyPaymethodSummary> getPaymethodSummary() {
        return paymethodSummary;
    }

    public void setPaymethodSummary(List<DailyPaymethodSummary> paymethodSummary) {
        this.paymethodSummary = paymethodSummary;
    }

    public BigDecimal getSellTotalAmount() {
        return sellTotalAmount;
    }

    public void setSellTotalAmount(BigDecimal sellTotalAmount) {
        this.sellTotalAmount = sellTotalAmount;
    }

    /**
     * Element type of customPaymethodTotalAmounts: a total for one pay-method code, both nullable.
     */
    public static class CustomPaymethodTotalAmount {
        private BigDecimal totalAmount;
        private Integer payMethodCode;

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

        public Integer getPayMethodCode() {
            return payMethodCode;
        }

        public void setPayMethodCode(Integer payMethodCode) {
            this.payMethodCode = payMethodCode;
        }

    }

    /**
     * Element type of rechargeAmountList; it has the same two fields as the class above, declared
     * in the other order, and the two types are not interchangeable.
     */
    public static class RechargeAmount {
        private Integer payMethodCode;
        private BigDecimal totalAmount;

        public Integer getPayMethodCode() {
            return payMethodCode;
        }

        public void setPayMethodCode(Integer payMethodCode) {
            this.payMethodCode = payMethodCode;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

    }

    /**
     * Element type of paymethodSummary; its amount is named sellTotalAmount, matching the outer
     * field of that name rather than totalAmount.
     */
    public static class DailyPaymethodSummary {
        private BigDecimal sellTotalAmount;
        private Integer payMethodCode;

        public BigDecimal getSellTotalAmount() {
            return sellTotalAmount;
        }

        public void setSellTotalAmount(BigDecimal sellTotalAmount) {
            this.sellTotalAmount = sellTotalAmount;
        }

        public Integer getPayMethodCode() {
            return payMethodCode;
        }

        public void setPayMethodCode(Integer payMethodCode) {
            this.payMethodCode = payMethodCode;
        }

    }
}
