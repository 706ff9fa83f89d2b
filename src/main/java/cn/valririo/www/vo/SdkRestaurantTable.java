/*
 * Holds one restaurant table: stored fields plus runtime display fields (show state, count,
 * amount, combine message, host flag, hang receipts) and a service state taken from the constants
 * below. Equality and hash code rest on uid alone, while natural ordering is by tableOrder with
 * unset orders last. getPassTime reads shared maps in GlobalState to find the latest hang-receipt
 * time when the table has no datetime of its own, and returns the minutes DateUtils reports since
 * then.
 */
package cn.valririo.www.vo;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkRestaurantTable implements Serializable, Cloneable, Comparable<SdkRestaurantTable> {

    private static final long serialVersionUID = 3707306195686245864L;
    /**
     * Values for showState; the field starts at 0, which equals SHOW_STATE_NONE.
     */
    public static final int SHOW_STATE_NONE = 0;
    public static final int SHOW_STATE_SINGLE = 1;
    public static final int SHOW_STATE_SPLIT = 2;
    public static final int SHOW_STATE_COMBINE = 3;
    public static final int SHOW_STATE_DISABLE = 4;
    public static final int SHOW_STATE_WEB_ORDER = 5;

    /**
     * Values for serviceState; a new table's serviceState is 0, the same as SERVICE_STATE_NONE.
     */
    public static final int SERVICE_STATE_NONE = 0;
    public static final int SERVICE_STATE_BOOK = 1;
    public static final int SERVICE_STATE_ING = 2;
    public static final int SERVICE_STATE_HURRY = 3;
    public static final int SERVICE_STATE_OK = 4;

    private long uid;

    private String number;
    private String name;
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;
    private long restaurantAreaUid;
    private Integer tableOrder;
    @Expose(serialize = false, deserialize = false)
    private int showState = 0;
    @Expose(serialize = false, deserialize = false)
    private int cnt;
    @Expose(serialize = false, deserialize = false)
    private String datetime;
    @Expose(serialize = false, deserialize = false)
    private BigDecimal amount;
    @Expose(serialize = false, deserialize = false)
    private String combineMsg;
    @Expose(serialize = false, deserialize = false)
    private boolean host;
    @Expose(serialize = false, deserialize = false)
    private long sameId;
    @Expose(serialize = false, deserialize = false)
    private List<List<HangReceipt>> hangReceitss;

    private int serviceState;

    @Expose(serialize = false, deserialize = false)
    private Integer hangReceiptIndex;

    private String showName;

    private int payFlag;
    private String paymentInfo;

    private String restaurantAreaName;

    public SdkRestaurantTable() {
    }

    public SdkRestaurantTable(long uid, long restaurantAreaUid, String number, String name, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        // Goes through the setter rather than assigning the field; the setter only assigns, so the
        // result is the same.
        this.setRestaurantAreaUid(restaurantAreaUid);
        this.number = number;
        this.name = name;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public long getRestaurantAreaUid() {
        return restaurantAreaUid;
    }

    public void setRestaurantAreaUid(long restaurantAreaUid) {
        this.restaurantAreaUid = restaurantAreaUid;
    }

    public Integer getTableOrder() {
        return tableOrder;
    }

    public void setTableOrder(Integer tableOrder) {
        this.tableOrder = tableOrder;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCombineMsg() {
        return combineMsg;
    }

    public void setCombineMsg(String combineMsg) {
        this.combineMsg = combineMsg;
    }

    /**
     * Accessors are named getIsHost and setIsHost, so bean-style lookup sees a property named
     * isHost, not host.
     */
    public boolean getIsHost() {
        return host;
    }

    public void setIsHost(boolean host) {
        this.host = host;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public List<List<HangReceipt>> getHangReceitss() {
        return hangReceitss;
    }

    public void setHangReceitss(List<List<HangReceipt>> hangReceitss) {
        this.hangReceitss = hangReceitss;
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        // Every call writes a log line through LogUtil2 before storing the value, even when the
        // state is unchanged.
        LogUtil2.printLong("setServiceState = " + serviceState);
        this.serviceState = serviceState;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the exact class and the uid are compared; name, area and all runtime fields are
        // ignored, so two copies of a table with different display state are equal.
        if (obj == null || obj.getClass() != SdkRestaurantTable.class) {
            return false;
        }

        SdkRestaurantTable table = (SdkRestaurantTable) obj;
        return this.uid == table.uid;
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: primitives and strings are copied, but amount,
        // hangReceitss and other references point to the same objects as the source.
        return super.clone();
    }

    @Override
    public int compareTo(SdkRestaurantTable another) {
        // Orders by tableOrder with null after any number; e.g. orders 3, null, 1 sort as 1, 3,
        // null. Uid plays no part, so two different tables with the same tableOrder compare as 0
        // while equals is false, and a sorted set using this ordering keeps only one of them.
        if (tableOrder == null) {
            return another.tableOrder == null ? 0 : 1;
        } else if (another.tableOrder == null) {
            return -1;
        } else {
            return tableOrder.compareTo(another.tableOrder);
        }
    }

    @Override
    public String toString() {
        // Only name, uid and both states are printed; every other field is left out of the text.
        return "table{" +
                "name:" + name +
                ", uid:" + uid +
                ", showState:" + showState +
                ", serviceState:" + serviceState +
                '}';
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public Integer getHangReceiptIndex() {
        return hangReceiptIndex;
    }

    public void setHangReceiptIndex(Integer hangReceiptIndex) {
        this.hangReceiptIndex = hangReceiptIndex;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Returns what DateUtils.minutesSince gives for the table's own datetime when that is
     * non-blank, otherwise for the greatest datetime among hang receipts reached through
     * GlobalState.
     */
    public int getPassTime() {
        String tmpDt = null;

        if (StringUtils.isBlank(datetime)) {
            // No own datetime: take the latest datetime of the hang receipts linked to this table
            List<Long> sameIds = GlobalState.tableUidMap.get(uid);
            // tableUidMap gives the same-ids for this table uid and sameIdMap gives the receipts
            // for each same-id; a null or empty list at either step is skipped.
            if (ListUtil.isNotEmpty(sameIds)) {
                for (Long sId : sameIds) {
                    List<HangReceipt> hrs = GlobalState.sameIdMap.get(sId);
                    if (ListUtil.isNotEmpty(hrs)) {
                        for (HangReceipt hr : hrs) {
                            String dt = hr.getDatetime();
                            // Keeps the lexicographically greatest datetime string; while tmpDt is
                            // still blank any dt is taken, even null or blank, and a null dt never
                            // replaces a set value. E.g. "10:05" then "10:20" ends with "10:20",
                            // since "10:05".compareTo("10:20") < 0.
                            if (StringUtils.isBlank(tmpDt) || (dt != null && tmpDt.compareTo(dt) < 0)) {
                                tmpDt = dt;
                            }
                        }
                    }
                }
            }
        } else {
            tmpDt = datetime;
        }

        // When neither the table nor any linked receipt has a datetime, tmpDt is still null here
        // and minutesSince receives null.
        return DateUtils.minutesSince(tmpDt);
    }
}
