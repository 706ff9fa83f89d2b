/*
 * Serializable holder for payment details: a total pay amount, up to two named payment parts, a
 * charge amount, quantity, saved, taken and change money, a points flag with its text, a light
 * type string, and sn. All members are plain fields behind getters and setters with no validation
 * or arithmetic. Nothing keeps the first and second part amounts adding up to the pay amount, or
 * keeps the money fields consistent with each other; whoever fills the object decides that. Object
 * fields start as null and the flag starts as false.
 */
package cn.valririo.www.otto.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class CDPaymentData implements Serializable {

    /**
     * The version id is fixed, so serialized instances stay compatible while fields are only added
     * or kept.
     */
    private static final long serialVersionUID = -1818283651898412271L;

    private BigDecimal payAmount;
    /**
     * The name and amount of each payment part are separate fields that are set independently. A
     * name can be present without an amount, and the second pair may stay null when only one part
     * is used.
     */
    private String firstPayName;
    private BigDecimal firstPayAmount;
    private String secondPayName;
    private BigDecimal secondPayAmount;
    /**
     * The charge amount is stored as given and not computed from the other amounts.
     */
    private BigDecimal chargePayAmount;

    private BigDecimal quantity;
    private BigDecimal saveMoney;
    private BigDecimal takeMoney;
    /**
     * changMoney is spelled as it stands; its getter and setter follow the same spelling, so any
     * code reading the field by name must match it.
     */
    private BigDecimal changMoney;
    /**
     * Because this is a primitive boolean it can never be null, unlike every other field; an unset
     * object reports false.
     */
    private boolean pointExChecked;
    private String pointExStr;
    private String lightType;
    private String sn;

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getFirstPayName() {
        return firstPayName;
    }

    public void setFirstPayName(String firstPayName) {
        this.firstPayName = firstPayName;
    }

    public BigDecimal getFirstPayAmount() {
        return firstPayAmount;
    }

    public void setFirstPayAmount(BigDecimal firstPayAmount) {
        this.firstPayAmount = firstPayAmount;
    }

    public String getSecondPayName() {
        return secondPayName;
    }

    public void setSecondPayName(String secondPayName) {
        this.secondPayName = secondPayName;
    }

    public BigDecimal getSecondPayAmount() {
        return secondPayAmount;
    }

    public void setSecondPayAmount(BigDecimal secondPayAmount) {
        this.secondPayAmount = secondPayAmount;
    }

    public BigDecimal getChargePayAmount() {
        return chargePayAmount;
    }

    public void setChargePayAmount(BigDecimal chargePayAmount) {
        this.chargePayAmount = chargePayAmount;
    }

    public String getPointExStr() {
        return pointExStr;
    }

    public void setPointExStr(String pointExStr) {
        this.pointExStr = pointExStr;
    }

    public boolean isPointExChecked() {
        return pointExChecked;
    }

    public void setPointExChecked(boolean pointExChecked) {
        this.pointExChecked = pointExChecked;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSaveMoney() {
        return saveMoney;
    }

    public void setSaveMoney(BigDecimal saveMoney) {
        this.saveMoney = saveMoney;
    }

    public BigDecimal getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public BigDecimal getChangMoney() {
        return changMoney;
    }

    public void setChangMoney(BigDecimal changMoney) {
        this.changMoney = changMoney;
    }

    public String getLightType() {
        return lightType;
    }

    public void setLightType(String lightType) {
        this.lightType = lightType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
