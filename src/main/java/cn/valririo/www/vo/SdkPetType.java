/*
 * Serializable pet type entry holding an int id, a type name, a parentId and a pinyin string, with
 * plain accessors. parentId is a bare int that nothing here resolves to another SdkPetType, and an
 * unset value reads 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPetType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String typeName;
    private int parentId;
    private String pinyin;

    public SdkPetType() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
