/*
 * Holds one payment line of a ticket: a pay-method label, its amount, an optional numeric code and
 * a name. sameType compares it with an SdkCustomerPayMethod by label and code, while
 * isGeneralOpenPay and isWxOrAliPay sort it by name prefix and by code. equals treats two payments
 * as the same when they share a code or a name. clone and deepCopy both return a new instance
 * holding the same field values, which are immutable BigDecimal, String and Integer objects.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketPayment implements Serializable, Cloneable {

    private static final long serialVersionUID = -5279648437785749973L;
    /**
     * 支付方式
     */
    private String payMethod;

    /**
     * 金额
     */
    private BigDecimal amount;

    /**
     * 支付方式代码
     */
    private Integer payMethodCode;

    private String name;

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Matches when the label equals the other method's name and the codes agree; two null codes
     * count as a match, but one null and one set do not, e.g. code 5 against a null code gives
     * false.
     */
    public boolean sameType(SdkCustomerPayMethod payMethod) {
        if (this.payMethod.equals(payMethod.getName())) {
            if (payMethodCode == null && payMethod.getCode() == null) {
                return true;
            } else if (payMethodCode != null && payMethod.getCode() != null) {
                return payMethodCode.equals(payMethod.getCode());
            }
        }

        return false;
    }

    /**
     * Only a non-null name beginning with the given prefix counts; a null name gives false.
     */
    public boolean isGeneralOpenPay() {
        if (name != null) {
            return name.startsWith("pospalopenpay");
        } else {
            return false;
        }
    }

    /**
     * A null code gives false before any comparison; otherwise the code must equal one of the five
     * listed SdkCustomerPayMethod codes.
     */
    public boolean isWxOrAliPay() {
        return payMethodCode != null && (payMethodCode == SdkCustomerPayMethod.CODE_WXPAY || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY_SCAN || payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY || payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY_SCAN || payMethodCode == SdkCustomerPayMethod.CODE_ALIPAY_BRUSH_FACE);
    }

    @Override
    public String toString() {
        // The name field is left out of this text.
        return "SdkTicketPayment [payMethod=" + payMethod + ", amount=" + amount
                + ", payMethodCode=" + payMethodCode + "]";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // A shared non-null code or a shared non-null name is enough; amount and payMethod are not
        // compared, so two lines with the same code but different amounts are equal.
        if (obj instanceof SdkTicketPayment) {
            SdkTicketPayment payment = (SdkTicketPayment) obj;
            if ((payment.payMethodCode != null && payment.payMethodCode.equals(payMethodCode))
                    || (payment.name != null && payment.name.equals(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equality can rest on either the code or the name alone, so every instance shares one hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Builds the copy through setters instead of clone, so no CloneNotSupportedException has to be
     * handled.
     */
    public SdkTicketPayment deepCopy() {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setName(name);
        payment.setPayMethod(payMethod);
        payment.setAmount(amount);
        payment.setPayMethodCode(payMethodCode);
        return payment;
    }
}
