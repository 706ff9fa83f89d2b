/*
 * Describes a restaurant table with its uid, an int enable flag, a name, a number, the uid of its
 * area, and created and updated times as strings. The area is linked only by restaurantAreaUId,
 * not by holding a SelfHangRestaurantArea object.
 */
package cn.valririo.www.mo;

public class SelfHangRestaurantTable {
    private long uId;
    /**
     * enable is an int, not a boolean, and defaults to 0 when never set.
     */
    private int enable;
    private String name;
    /**
     * number is a String, so values such as "01" and "1" stay distinct.
     */
    private String number;
    private long restaurantAreaUId;
    private String createdDatetime;
    private String updatedDatetime;

    public SelfHangRestaurantTable() {
    }

    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getRestaurantAreaUId() {
        return restaurantAreaUId;
    }

    public void setRestaurantAreaUId(long restaurantAreaUId) {
        this.restaurantAreaUId = restaurantAreaUId;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
