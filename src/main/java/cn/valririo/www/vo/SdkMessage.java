/*
 * Serializable message record with a uid, a title, body text and a creation timestamp string, plus
 * a no-argument constructor and plain accessors.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private String title;
    /**
     * Kept as a string; nothing here parses messages by it or orders them by it.
     */
    private String createdDatetime;
    private String message;

    public SdkMessage() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
