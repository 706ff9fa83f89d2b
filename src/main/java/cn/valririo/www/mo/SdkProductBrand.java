/*
 * Brand record with an int id, an int userId, a long uid and a name, all set through plain
 * setters.
 */
package cn.valririo.www.mo;

public class SdkProductBrand {
    /**
     * id and uid are different fields of different types, and both read 0 until they are set.
     */
    private int id;
    private int userId;
    private long uid;
    private String name;

    public SdkProductBrand() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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
}
