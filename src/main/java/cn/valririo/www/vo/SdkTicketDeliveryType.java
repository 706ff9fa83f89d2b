/*
 * A serializable holder for a delivery type, made of a long id, a name and an int resource id.
 * Equality and hashing depend on the id alone, so the name and resource id never affect
 * comparisons, set membership or map lookups.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketDeliveryType implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int nameResId;

    public SdkTicketDeliveryType() {
    }

    /**
     * Fills all three fields at once. The no-arg constructor leaves id at 0, name null and
     * nameResId 0.
     */
    public SdkTicketDeliveryType(long id, String name, int nameResId) {
        this.id = id;
        this.name = name;
        this.nameResId = nameResId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    /**
     * 同一个 id 就是同一种点送方式（序列化传来的对象也能和枚举里的比较）。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SdkTicketDeliveryType)) {
            return false;
        }
        return id == ((SdkTicketDeliveryType) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does. For example, id
        // 0x1_00000005 gives 0x00000005 XOR 0x1 = 4. It reads only id, so objects that are equal
        // always hash alike.
        return (int) (id ^ (id >>> 32));
    }
}
