/*
 * Base payment request that also carries a list of ticket payments; the setter keeps the caller's
 * list itself, not a copy.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.vo.SdkTicketPayment;

import java.util.List;

public class TicketPaymentRequest extends PaymentRequestBase {
    private List<SdkTicketPayment> ticketPayments;

    public void setTicketPayments(List<SdkTicketPayment> ticketPayments) {
        this.ticketPayments = ticketPayments;
    }
}
