/*
 * Chooses how an order's labels are rendered and returns the lines for the printer driver. Each
 * constructor fixes the mode: one carries a product list, the other carries order items plus the
 * order's remark, day sequence and notes. toPrintStrings checks whether AppSettings holds a goods
 * label template. With none, it hands the data to TicketPrintStrings on a fixed 40 by 30 label
 * size. Otherwise it hands the data to ReceiptTextBuilder2, with the size taken from the template.
 */
package cn.valririo.www.hardware.receipt;

import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ProductSpecFormatter;
import cn.valririo.www.vo.ProductOrderItem;

import java.util.List;

public class TemplateTicketPrintStrings extends PrintFormatter {
    private boolean socketMode;
    private Ticket ticket;
    private List<Product> products;
    private List<ProductOrderItem> sdkSocketOrderItems;
    private String socketRemark;
    private String daySeq;
    private String deliveryNote;
    private String orderNote;
    private String seatNote;
    private String reservationTime;
    private String cashierName;
    /**
     * Passed to ReceiptTextBuilder2 as its receipt type on the template path only; it stays 0
     * unless setCopies is called before toPrintStrings.
     */
    private int copies = 0;
    private long index;

    public TemplateTicketPrintStrings(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        // 传统的条码打印方式
        socketMode = false;

        cashierName = GlobalState.cashierData.getLoginCashier().getName();

        this.index = index;
    }

    public TemplateTicketPrintStrings(Ticket ticket, List<ProductOrderItem> sdkSocketOrderItems, String socketRemark, String daySeq, String deliveryNote, String orderNote, String seatNote, String reservationTime, long index) {
        this.ticket = ticket;
        this.sdkSocketOrderItems = sdkSocketOrderItems;
        socketMode = true;
        this.socketRemark = socketRemark;
        // daySeq, orderNote, seatNote and reservationTime become "" when null, while deliveryNote
        // and socketRemark are kept exactly as given.
        this.daySeq = daySeq == null ? "" : daySeq;
        this.deliveryNote = deliveryNote;
        this.orderNote = orderNote == null ? "" : orderNote;
        this.seatNote = seatNote == null ? "" : seatNote;
        this.reservationTime = reservationTime == null ? "" : reservationTime;

        // With no logged-in cashier, cashierName stays null.
        if (GlobalState.cashierData.getLoginCashier() != null) {
            cashierName = GlobalState.cashierData.getLoginCashier().getName();
        }

        this.index = index;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    @Override
    public List<String> toPrintStrings(PrinterDriver printer) {
        // 不使用模板
        if (TextUtils.isEmpty(AppSettings.goodsLabelTemplate != null ? AppSettings.goodsLabelTemplate.getTemplate() : null)) {
            // These writes change the shared AppSettings label size for any code that reads it
            // later, not just for this call.
            AppSettings.labelWidth = 40;
            AppSettings.labelHeight = 30;

            TicketPrintStrings ticketPrintStrings;

            if (socketMode) {
                ticketPrintStrings = new TicketPrintStrings(ticket, sdkSocketOrderItems, socketRemark, daySeq);
            } else {
                ticketPrintStrings = new TicketPrintStrings(ticket, products);
            }

            ticketPrintStrings.setHaveToTrace(true);

            return ticketPrintStrings.render(printer);
        } else {//使用模板
            // parseLabelSize yields the width at index 0 and the height at index 1, and both
            // replace the shared label size before the builder runs.
            int[] size = ProductSpecFormatter.parseLabelSize(AppSettings.goodsLabelTemplate.getSpecType());
            AppSettings.labelWidth = size[0];
            AppSettings.labelHeight = size[1];
            ReceiptTextBuilder2 receiptTextBuilder2;
            if (socketMode) {
                // The delivery, order, seat and reservation notes reach only this builder; the
                // plain path passes just the remark and day sequence.
                receiptTextBuilder2 = new ReceiptTextBuilder2(ticket, sdkSocketOrderItems, socketRemark, daySeq, deliveryNote, orderNote, reservationTime, seatNote, cashierName, index);
            } else {
                receiptTextBuilder2 = new ReceiptTextBuilder2(ticket, products, cashierName, index);
            }
            receiptTextBuilder2.setReceiptType(copies);
            receiptTextBuilder2.setHaveToTrace(true);
            return receiptTextBuilder2.toPrintStrings(printer);
        }
    }
}
