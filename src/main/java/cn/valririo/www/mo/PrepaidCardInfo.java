/*
 * Holds a uid, a prepaid card uid and a sell price, all set once in the constructor; the class has
 * no setters or getters.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class PrepaidCardInfo {
    private long uid;
    private long prepaidCardUid;
    private BigDecimal sellPrice;

    public PrepaidCardInfo(long uid, long prepaidCardUid, BigDecimal sellPrice) {
        this.uid = uid;
        this.prepaidCardUid = prepaidCardUid;
        this.sellPrice = sellPrice;
    }
}
