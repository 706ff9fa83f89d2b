/*
 * Pairs a text type with an int type id in a serializable holder.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private int typeId;

    /**
     * Declaring this constructor removes Java's default no-arg one, so every instance must be
     * built with both values up front.
     */
    public DeliverBean(String type, int typeId) {
        this.type = type;
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
