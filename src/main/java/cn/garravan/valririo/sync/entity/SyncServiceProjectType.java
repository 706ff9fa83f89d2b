/*
 * Holds one service project type row: a name, an enable value and a sort value, with id, userId
 * and uid.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 serviceProjectType。
 */
public class SyncServiceProjectType extends Entity {

    private long id;
    private int userId;
    private long uid;
    /**
     * enable and order are ints, not booleans, and read 0 until set; this class maps them to no
     * true or false meaning.
     */
    private int enable;
    private String typeName;
    private int order;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
