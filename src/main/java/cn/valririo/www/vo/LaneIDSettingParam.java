/*
 * Carries one lane id string, which stays null until setLaneId is called.
 */
package cn.valririo.www.vo;

public class LaneIDSettingParam {
    private String laneId;

    public String getLaneId() {
        return laneId;
    }

    public void setLaneId(String laneId) {
        this.laneId = laneId;
    }
}
