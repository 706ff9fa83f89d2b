/*
 * Wraps an array of LogisticsOrderDistributionInfo entries for a takeout delivery order.
 */
package cn.valririo.www.vo;

public class TakeoutDeliverOrderDetail {
    private LogisticsOrderDistributionInfo[] distributionInfos;

    /**
     * Returns the stored array itself, so changes made to the returned array change this object's
     * state.
     */
    public LogisticsOrderDistributionInfo[] getDistributionInfos() {
        return distributionInfos;
    }

    public void setDistributionInfos(LogisticsOrderDistributionInfo[] distributionInfos) {
        this.distributionInfos = distributionInfos;
    }
}
