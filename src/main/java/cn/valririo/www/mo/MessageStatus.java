/*
 * Pairs a message uid with its read state, an int meant to be one of the two constants below; a
 * new instance starts unread, and the setter accepts any int.
 */
package cn.valririo.www.mo;

/**
 * 消息已读或未读状态
 */
public class MessageStatus extends MyEntiy {

    public static final int STATUS_READ = 1;       //消息已读
    public static final int STATUS_UNREAD = 0;     //消息未读

    private static final long serialVersionUID = 8016804271089413002L;
    private long msgUid;        //消息uid
    private int status = STATUS_UNREAD;     //消息的已读状态

    public long getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(long msgUid) {
        this.msgUid = msgUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
