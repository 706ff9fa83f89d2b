/*
 * Holds a restaurant area with its tables and gives it identity by uid alone. Equality, hash code
 * and natural ordering all use uid, so sorted or hashed collections treat two area objects with
 * the same uid as one area.
 */
package cn.valririo.www.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SdkRestaurantArea implements Serializable, Comparable<SdkRestaurantArea> {

    private static final long serialVersionUID = 3953245548668188084L;

    private long uid;

    private String name;
    private long userId;
    private int areaType;
    /**
     * Gson reads and writes this list under the JSON key "tables" instead of the field name.
     */
    @SerializedName("tables")
    private List<SdkRestaurantTable> sdkRestaurantTables;

    public SdkRestaurantArea() {
    }

    public SdkRestaurantArea(long uid) {
        this.uid = uid;
    }

    public SdkRestaurantArea(long uid, String name, long userId, int areaType, List<SdkRestaurantTable> sdkRestaurantTables) {
        this.uid = uid;
        this.name = name;
        this.userId = userId;
        this.areaType = areaType;
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    @Override
    public int compareTo(SdkRestaurantArea another) {
        // Compares uids without subtraction, which could overflow when cast to int; e.g. uid 5
        // against 9 gives -1, 9 against 5 gives 1, equal uids give 0.
        return uid > another.uid ? 1 : (uid < another.uid ? -1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // The exact class check means an instance of any subclass never equals an
        // SdkRestaurantArea, even with the same uid.
        if (obj == null || obj.getClass() != SdkRestaurantArea.class) {
            return false;
        }

        SdkRestaurantArea area2 = (SdkRestaurantArea) obj;
        return this.uid == area2.uid;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 as Long.hashCode does, so equal uids give equal
        // hashes, matching equals.
        return (int) (uid ^ (uid >>> 32));
    }
}
