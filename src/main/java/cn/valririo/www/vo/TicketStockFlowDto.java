/*
 * A serializable holder for a ticket's stock flow: an int flow type and the int user id of a
 * warehouse.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketStockFlowDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Flow type values are not defined in this class, and any int is stored as given.
     */
    private int stockFlowType;
    private int warehouseUserId;

    public TicketStockFlowDto() {
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public int getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(int warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }
}
