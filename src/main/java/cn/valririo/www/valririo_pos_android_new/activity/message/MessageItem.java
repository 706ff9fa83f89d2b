/*
 * Row model for the message center list. The type given to the constructor is fixed for the row
 * and decides which fields matter. A category row uses icon, count and categoryType. A message row
 * carries an SdkMessage and its read status.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import cn.valririo.www.vo.SdkMessage;

/**
 * 消息中心列表的一行。type 1 为分类行(生日、保质期、库存预警，categoryType 区分，count 为条数)，
 * type 2 为一条系统消息(status 1 为已读)。
 */
public class MessageItem {

    /**
     * Only the constructor sets this field, and there is no setter, so a row never changes kind.
     */
    private int type;

    private SdkMessage sdkMessage;

    private int icon;

    private int count;

    private int categoryType;

    private int status;

    public MessageItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public SdkMessage getSdkMessage() {
        return sdkMessage;
    }

    /**
     * Returns the same field as getSdkMessage; both getters give back whatever setMessage stored.
     */
    public SdkMessage getMessage() {
        return sdkMessage;
    }

    public void setMessage(SdkMessage sdkMessage) {
        this.sdkMessage = sdkMessage;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
