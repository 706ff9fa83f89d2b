/*
 * Holds a restaurant area record on an Entity subclass, made up of its uid, name, owning userId
 * and an areaType code, through direct accessors.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 restaurantArea。
 */
public class SyncRestaurantArea extends Entity {

    private long id;
    private long uid;
    private String name;
    private int userId;
    /**
     * areaType is a plain int code, and setAreaType stores any value without checking it against a
     * known set.
     */
    private int areaType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }
}
