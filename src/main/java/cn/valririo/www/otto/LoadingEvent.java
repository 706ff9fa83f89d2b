/*
 * Mutable record for a loading or prompt state: a tag, status, display type, message, action and
 * callback codes, an int argument and an untyped attachment. Four constant groups supply the
 * values for status, type, actionCode and callBackCode. Each group uses 0 for its NONE entry, so a
 * new instance reads as none in all four. toString lists every field.
 */
package cn.valririo.www.otto;

/**
 * Loading MSG
 */
public class LoadingEvent {
    public final static int STATUS_NONE = 0;
    public final static int STATUS_SUCCESS = 1;
    public final static int STATUS_FAIL = 2;
    public final static int STATUS_WARNING = 3;
    public final static int STATUS_DISMISS = 4;

    public final static int TYPE_NONE = 0;
    public final static int TYPE_DOUBLE = 1;
    public final static int TYPE_SINGLE = 2;
    public final static int TYPE_HANG_SAME = 3;
    public final static int TYPE_EX_FUN = 4;

    public final static int ACTION_NONE = 0;
    public final static int ACTION_CANCEL = 1;
    public final static int ACTION_OK = 2;
    public final static int ACTION_RETRY = 3;
    public final static int ACTION_HANG_SPLIT = 4;
    public final static int ACTION_FORCE_CHECKOUT = 5;
    public final static int ACTION_EX_FUN_1 = 6;
    public final static int ACTION_EX_FUN_2 = 7;
    public final static int ACTION_EX_FUN_3 = 8;

    public final static int CALL_BACK_NONE = 0;
    public final static int CALL_BACK_SUCCESS = 1;
    public final static int CALL_BACK_FAIL = 2;
    /**
     * Callback codes are 0, 1, 2 and 4, skipping 3; each non-zero value is a single distinct bit.
     */
    public final static int CALL_BACK_WARNING = 4;

    private String tag;
    private int status;
    private int type;
    private String msg;
    private int actionCode;
    private int callBackCode;
    /**
     * Plain int with no constants of its own in this class; it starts at 0.
     */
    private int customerArgs;
    /**
     * Untyped; a reader must cast it back to the type the sender stored.
     */
    private Object attachTag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getCallBackCode() {
        return callBackCode;
    }

    public void setCallBackCode(int callBackCode) {
        this.callBackCode = callBackCode;
    }

    public int getCustomerArgs() {
        return customerArgs;
    }

    public void setCustomerArgs(int customerArgs) {
        this.customerArgs = customerArgs;
    }

    public Object getAttachTag() {
        return attachTag;
    }

    public void setAttachTag(Object attachTag) {
        this.attachTag = attachTag;
    }

    @Override
    public String toString() {
        // Starts with hashCode, which this class does not override, so two events with equal
        // fields still print different numbers; null fields print as null, for example
        // LoadingEvent = 1234, tag=null, status=0, and so on through attachTag=null.
        return "LoadingEvent = " + hashCode() +
                ", tag=" + tag +
                ", status=" + status +
                ", type=" + type +
                ", msg=" + msg +
                ", actionCode=" + actionCode +
                ", callBackCode=" + callBackCode +
                ", customerArgs=" + customerArgs +
                ", attachTag=" + attachTag;
    }
}
