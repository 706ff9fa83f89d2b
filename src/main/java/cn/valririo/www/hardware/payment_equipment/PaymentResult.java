/*
 * Holds a payment outcome as an int result code, an error message and a list of third-party
 * payment records, all filled in through setters with no checks on their values.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.mo.SdkThirdPartyPayment;
import java.io.Serializable;
import java.util.List;

public class PaymentResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String errorMsg;
    private int resultCode;
    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show through the getter; the field is null until set.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    /**
     * The explicit no-arg constructor leaves resultCode at 0 and both references null.
     */
    public PaymentResult() {
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return thirdPartyPayments;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }
}
