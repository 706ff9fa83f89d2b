/*
 * Links a synced product unit to its exchange quantity and to two flags that mark whether it is
 * the base unit and whether it is the request unit. It only stores values; the flags default to
 * false and the quantity to null until set.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductUnit;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductUnit implements Serializable {
    private static final long serialVersionUID = 8566036808439981036L;
    private SyncProductUnit syncProductUnit;
    /**
     * No relation to isBase is enforced; any quantity may be set, including null.
     */
    private BigDecimal exchangeQuantity;
    private boolean isBase;
    private boolean isRequest;

    public SyncProductUnit getSyncProductUnit() {
        return syncProductUnit;
    }

    public void setSyncProductUnit(SyncProductUnit syncProductUnit) {
        this.syncProductUnit = syncProductUnit;
    }

    public boolean isRequest() {
        return isRequest;
    }

    public void setIsRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public boolean isBase() {
        return isBase;
    }

    public void setIsBase(boolean isBase) {
        this.isBase = isBase;
    }
}
