/*
 * Holds one ticket-tag-group row for a user as a mutable bean whose setters store values as given,
 * with no checks on ranges or flag values.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 userTicketTagGroup。
 */
public class SyncUserTicketTagGroup extends Entity {

    private long id;
    private int userId;
    private long uid;
    private String name;
    private int groupType;
    /**
     * An int rather than a boolean, so any int is accepted here and callers decide which values
     * count as set.
     */
    private int isRequired;
    /**
     * Only stored; nothing here sorts by it or keeps it unique.
     */
    private int orderIndex;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(int isRequired) {
        this.isRequired = isRequired;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }
}
