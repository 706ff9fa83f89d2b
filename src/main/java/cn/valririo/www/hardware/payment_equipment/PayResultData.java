/*
 * Serializable holder for a result code and an error message; a fresh instance has code 0 and a
 * null message until the setters run.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.io.Serializable;

public class PayResultData implements Serializable {
    /**
     * A fixed version id keeps serialized instances compatible as long as the field set stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private int resultCode;
    private String errorMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
