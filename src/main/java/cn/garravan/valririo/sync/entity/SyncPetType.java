/*
 * Holds one pet-type row as plain fields with pass-through accessors.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 petType。
 */
public class SyncPetType extends Entity {

    /**
     * Separate from id below: _id is an int and id is a long, each with its own getter and setter,
     * so setting one never changes the other.
     */
    private int _id;
    private long id;
    private int parentId;
    private String typeName;
    /**
     * Stored as given; no pinyin is computed from typeName here.
     */
    private String pinyin;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
