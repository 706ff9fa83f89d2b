/*
 * Holds the name of a logistics platform for a takeout delivery order.
 */
package cn.valririo.www.vo;

public class TakeoutDeliverOrder {
    private String logisticsPlatform;

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public void setLogisticsPlatform(String logisticsPlatform) {
        this.logisticsPlatform = logisticsPlatform;
    }
}
