/*
 * Event carrying a weight and a tare as BigDecimal plus an int status; the decimals stay null and
 * status stays 0 until set, and nothing here subtracts tare from weight.
 */
package cn.valririo.www.otto;

import java.math.BigDecimal;

public class ScaleEvent {
    private BigDecimal weight;
    private BigDecimal tare;
    private int status;

    public ScaleEvent() {
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public BigDecimal getTare() {
        return tare;
    }

    public void setTare(BigDecimal tare) {
        this.tare = tare;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
