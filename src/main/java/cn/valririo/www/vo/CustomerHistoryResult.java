/*
 * Serializable page of history tickets for a customer: the outer object carries its own sn,
 * date-time, total and user id, a list of CustomerHistoryTicket entries, a PostBackParameter and a
 * page size. Each entry repeats the sn, date-time, total and user id fields and adds an int refund
 * value. Everything is set through setters after the implicit no-arg constructors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CustomerHistoryResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sn;
    /**
     * Held by reference and null until set; an empty list and a missing list are different states.
     */
    private List<CustomerHistoryTicket> customerHistoryTickets;
    /**
     * Serializing this object also serializes this value, so whenever it is non-null its type must
     * be serializable as well.
     */
    private PostBackParameter postBackParameter;
    private String datetime;
    private BigDecimal totalAmount;
    private long userId;
    private int pageSize;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public List<CustomerHistoryTicket> getCustomerHistoryTickets() {
        return customerHistoryTickets;
    }

    public void setCustomerHistoryTickets(List<CustomerHistoryTicket> customerHistoryTickets) {
        this.customerHistoryTickets = customerHistoryTickets;
    }

    public PostBackParameter getPostBackParameter() {
        return postBackParameter;
    }

    public void setPostBackParameter(PostBackParameter postBackParameter) {
        this.postBackParameter = postBackParameter;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Declares no serialVersionUID, so Java computes one from the class shape, and adding or
     * removing fields changes it.
     */
    public static class CustomerHistoryTicket implements Serializable {
        private String sn;
        private String datetime;
        private BigDecimal totalAmount;
        private long userId;
        /**
         * refund is an int, not a boolean, and reads 0 when never set.
         */
        private int refund;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public int getRefund() {
            return refund;
        }

        public void setRefund(int refund) {
            this.refund = refund;
        }

    }
}
