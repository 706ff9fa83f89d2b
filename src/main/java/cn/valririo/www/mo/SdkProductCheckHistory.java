/*
 * One history entry for a category uid, holding a datetime String and an int state.
 */
package cn.valririo.www.mo;

public class SdkProductCheckHistory {
    private long categoryUid;
    private String datetime;
    /**
     * state is a bare int that reads 0 by default, and its values are not named in this class.
     */
    private int state;

    public SdkProductCheckHistory() {
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
