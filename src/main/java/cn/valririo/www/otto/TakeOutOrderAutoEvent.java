/*
 * Immutable order event whose fields are fixed at construction: an order number and state, plus an
 * optional logistics order uid and platform; there are no setters.
 */
package cn.valririo.www.otto;

/**
 * 外卖订单自动处理事件
 */
public class TakeOutOrderAutoEvent {
    private String orderNo;
    private int state;
    private long logisticsOrderUid;
    private String platform;

    /**
     * Leaves logisticsOrderUid at 0 and platform null.
     */
    public TakeOutOrderAutoEvent(String orderNo, int state) {
        this.orderNo = orderNo;
        this.state = state;
    }

    /**
     * Sets all four fields at once.
     */
    public TakeOutOrderAutoEvent(String orderNo, int state, long logisticsOrderUid, String platform) {
        this.orderNo = orderNo;
        this.state = state;
        this.logisticsOrderUid = logisticsOrderUid;
        this.platform = platform;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getState() {
        return state;
    }

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public String getPlatform() {
        return platform;
    }
}
