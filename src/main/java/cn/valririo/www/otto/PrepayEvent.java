/*
 * Mutable holder for a prepayment result: a type code, the ticket payment, a ticket uid and a
 * customer uid.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.SdkTicketPayment;

/**
 * 预付事件
 */
public class PrepayEvent {
    /**
     * ERROR (-1) differs from both success codes; a new instance has type 0, which reads as
     * PREPAY_SUCCESS until setType is called.
     */
    public static final int ERROR = -1;

    public static final int PREPAY_SUCCESS = 0;
    public static final int TICKET_ADD_SUCCESS = 1;


    private SdkTicketPayment sdkTicketPayment;
    private long TicketUid;
    private int type;
    private long customerUid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkTicketPayment getSdkTicketPayment() {
        return sdkTicketPayment;
    }

    public void setSdkTicketPayment(SdkTicketPayment sdkTicketPayment) {
        this.sdkTicketPayment = sdkTicketPayment;
    }

    public long getTicketUid() {
        return TicketUid;
    }

    public void setTicketUid(long ticketUid) {
        TicketUid = ticketUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }
}
