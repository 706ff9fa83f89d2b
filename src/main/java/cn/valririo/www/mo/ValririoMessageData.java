/*
 * Counts unread notifications per category. getTotalCount sums eight of the ten counters and
 * leaves out the two Inner ones, while clear zeroes all ten; the setters store any int without
 * checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * 新消息通知，类似新消息红点
 * 表示：条数
 */

public class ValririoMessageData implements Serializable {
    private static final long serialVersionUID = -399827659718956027L;
    private int mMsgBirthdayCount;              //会员生日
    private int mMsgShelfLifeCount;             //会员商品临期
    private int mMsgPeriodicConsumptionCount;   //会员周期消耗
    private int mMsgStockCount;                 //库存预警
    private int mMsgSystemCount;                //系统通知
    private int mMsgWebOrderCount;              //网络订单


    /**
     * Included in getTotalCount, unlike the Inner counters below.
     */
    private int mMsgFlowSyncCount;              //数据流通知

    /**
     * The two Inner counters are stored and cleared like the rest but are not part of
     * getTotalCount.
     */
    private int mMsgShelfLifeCountInner;        //会员商品临期
    private int mMsgBirthdayCountInner;         //生辰商品提醒

    /**
     * Also counted by getTotalCount and reset by clear.
     */
    private int mMsgSelfServiceOrderCount;      //自助订单


    public int getMsgBirthdayCount() {
        return mMsgBirthdayCount;
    }

    public void setMsgBirthdayCount(int mMsgBirthdayCount) {
        this.mMsgBirthdayCount = mMsgBirthdayCount;
    }

    public int getMsgShelfLifeCount() {
        return mMsgShelfLifeCount;
    }

    public void setMsgShelfLifeCount(int mMsgShelfLifeCount) {
        this.mMsgShelfLifeCount = mMsgShelfLifeCount;
    }

    public int getMsgPeriodicConsumptionCount() {
        return mMsgPeriodicConsumptionCount;
    }

    public void setMsgPeriodicConsumptionCount(int mMsgPeriodicConsumptionCount) {
        this.mMsgPeriodicConsumptionCount = mMsgPeriodicConsumptionCount;
    }

    public int getMsgStockCount() {
        return mMsgStockCount;
    }

    public void setMsgStockCount(int mMsgStockCount) {
        this.mMsgStockCount = mMsgStockCount;
    }

    public int getMsgSystemCount() {
        return mMsgSystemCount;
    }

    public void setMsgSystemCount(int mMsgSystemCount) {
        this.mMsgSystemCount = mMsgSystemCount;
    }

    public int getMsgWebOrderCount() {
        return mMsgWebOrderCount;
    }

    /**
     * Callers must use this exact name; it does not mirror getMsgWebOrderCount.
     */
    public void setmMsgWebOrderCount(int mMsgWebOrderCount) {
        this.mMsgWebOrderCount = mMsgWebOrderCount;
    }

    public int getMsgFlowSyncCount() {
        return mMsgFlowSyncCount;
    }

    public void setMsgFlowSyncCount(int mMsgFlowSyncCount) {
        this.mMsgFlowSyncCount = mMsgFlowSyncCount;
    }

    public int getMsgShelfLifeCountInner() {
        return mMsgShelfLifeCountInner;
    }

    public void setMsgShelfLifeCountInner(int mMsgShelfLifeCountInner) {
        this.mMsgShelfLifeCountInner = mMsgShelfLifeCountInner;
    }

    public int getMsgBirthdayCountInner() {
        return mMsgBirthdayCountInner;
    }

    public void setMsgBirthdayCountInner(int mMsgBirthdayCountInner) {
        this.mMsgBirthdayCountInner = mMsgBirthdayCountInner;
    }

    /**
     * Uses the m-prefixed name for both getter and setter, unlike most counters here.
     */
    public int getmMsgSelfServiceOrderCount() {
        return mMsgSelfServiceOrderCount;
    }

    public void setmMsgSelfServiceOrderCount(int mMsgSelfServiceOrderCount) {
        this.mMsgSelfServiceOrderCount = mMsgSelfServiceOrderCount;
    }

    public int getTotalCount() {
        // Sums eight counters and leaves out mMsgShelfLifeCountInner and mMsgBirthdayCountInner;
        // with 2 birthday, 3 stock and 5 inner-birthday messages, the total is 5. This is plain
        // int addition, so a very large sum would wrap around.
        return mMsgBirthdayCount + mMsgShelfLifeCount + mMsgPeriodicConsumptionCount + mMsgStockCount + mMsgSystemCount + mMsgWebOrderCount + mMsgFlowSyncCount + mMsgSelfServiceOrderCount;
    }

    public void clear() {
        // Resets all ten counters, including the two Inner ones that getTotalCount ignores, so
        // after clear the total is 0.
        mMsgBirthdayCount = 0;
        mMsgShelfLifeCount = 0;
        mMsgPeriodicConsumptionCount = 0;
        mMsgStockCount = 0;
        mMsgSystemCount = 0;
        mMsgWebOrderCount = 0;
        mMsgFlowSyncCount = 0;

        mMsgBirthdayCountInner = 0;
        mMsgShelfLifeCountInner = 0;

        mMsgSelfServiceOrderCount = 0;
    }


}
