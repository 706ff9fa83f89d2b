/*
 * Pairs an area uid with a name, both set by the constructor; setUId can replace the uid later.
 */
package cn.valririo.www.mo;

public class SelfHangRestaurantArea {
    private long uId;
    private String name;

    public SelfHangRestaurantArea(long uId, String name) {
        this.uId = uId;
        this.name = name;
    }

    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }
}
