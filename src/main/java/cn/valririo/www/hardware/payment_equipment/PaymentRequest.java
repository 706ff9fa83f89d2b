/*
 * Serializable holder for one payment's method, amount, auth code, order number and order info,
 * filled through setters before it is handed to a processor. Only the amount can be read back
 * through this class.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentRequest implements Serializable {
    /**
     * Fixed serial version so serialized requests stay compatible while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 3695757784625648511L;
    private SdkCustomerPayMethod payMethod;
    private BigDecimal amount;
    private String authCode;
    private String orderNo;
    private String orderInfo;

    public PaymentRequest() {

    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPayMethod(SdkCustomerPayMethod payMethod) {
        this.payMethod = payMethod;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
