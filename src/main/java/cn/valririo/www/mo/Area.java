/*
 * Base type holding only a name; Province, City and County extend it to form a region tree.
 */
package cn.valririo.www.mo;

public class Area {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
