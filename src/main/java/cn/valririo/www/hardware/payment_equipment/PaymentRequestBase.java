/*
 * Serializable base for the scan, ticket and external payment requests, carrying the fields they
 * share: payer uid, package name, amount, order number, two reserve strings and a list of
 * third-party payments. The fields are only written through setters in this class, so subclasses
 * and callers fill them before the request is passed on.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.mo.SdkThirdPartyPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PaymentRequestBase implements Serializable {
    /**
     * Fixed serial version so serialized subclasses stay compatible while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 3467981992990341427L;
    private String payUid;
    private String packageName;
    private BigDecimal amount;
    private String reserve1;
    private String reserve2;
    private String orderNo;
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    public PaymentRequestBase() {

    }

    public void setPayUid(String payUid) {
        this.payUid = payUid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }


    /**
     * Stores the caller's list reference, so later changes to that list show through in this
     * request.
     */
    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
