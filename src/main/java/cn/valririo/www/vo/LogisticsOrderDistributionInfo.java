/*
 * Holds a logistics order's update time, an int status code and a deliverer's name and phone
 * number. It extends Entity from the sync package, so it also carries whatever that base class
 * defines.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.Entity;

public class LogisticsOrderDistributionInfo extends Entity {
    /**
     * The update time is kept as a String, so nothing here parses it or checks its format; callers
     * parse or compare it themselves.
     */
    private String updateTime;
    /**
     * This is a primitive int, so an unset status reads as 0.
     */
    private int currentStatus;
    private String deliverName;
    private String deliverTel;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
    }

    public String getDeliverTel() {
        return deliverTel;
    }

    public void setDeliverTel(String deliverTel) {
        this.deliverTel = deliverTel;
    }
}
