/*
 * A holder describing a user's label printer: a name, an address and three numeric identifiers,
 * set and read through plain accessors.
 */
package cn.valririo.www.vo;

public class SdkUserLabelPrinter {
    /**
     * uid is a long while userId and id are ints. Nothing in this class relates the three or keeps
     * them consistent.
     */
    private long uid;
    private String address;
    private String name;
    private int userId;
    private int id;

    public SdkUserLabelPrinter() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
