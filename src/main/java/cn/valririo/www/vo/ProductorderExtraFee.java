/*
 * Holds one extra fee: a BigDecimal amount and a text description, both null until set. It is
 * Serializable with a fixed version.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductorderExtraFee implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal fee;
    private String desc;

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
