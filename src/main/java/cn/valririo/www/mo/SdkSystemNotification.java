/*
 * Carries one system notification: a uid, an integer type number, a title, content, and a
 * date-time kept as a String, so this class does no parsing or time-zone handling.
 */
package cn.valririo.www.mo;

public class SdkSystemNotification {
    /**
     * uid and typeNumber default to 0 when unset, which cannot be told apart from a real 0.
     */
    private long uid;
    private int typeNumber;
    private String title;
    private String content;
    private String dateTime;

    public SdkSystemNotification() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
