/*
 * A serializable holder for a product order refund request. It holds an int state, the request's
 * uid, the order's id and user id, a comment, and creation and update times kept as strings.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SyncProductOrderRefundRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The meaning of each state value is not defined in this class, and any int is accepted.
     */
    private int state;
    private long uid;
    /**
     * The order id and the order's user id are separate longs. Both default to 0 when not set.
     */
    private long productOrderId;
    private long productOrderUserId;
    private String comment;
    /**
     * Both timestamps are unparsed strings, so comparing or ordering them is left to callers.
     */
    private String createDateTime;
    private String updateDateTime;

    public SyncProductOrderRefundRequest() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public long getProductOrderUserId() {
        return productOrderUserId;
    }

    public void setProductOrderUserId(long productOrderUserId) {
        this.productOrderUserId = productOrderUserId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
