/*
 * Defines the common state and helpers shared by print jobs: subclasses implement toPrintStrings
 * and read localized text through the resource helpers, while the getters and setters carry uid,
 * line width, copy count and the tracing flag between the code that creates a job and the printer
 * that runs it.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.log.LogUtil2;

import java.util.List;

/**
 * 打印任务基类：每个小票、厨单、标签任务把自己排成打印行，由打印机驱动逐行写出。
 * 打印机收到任务时先 clone 一份并设好行宽（见 PrinterDriver.enqueueIfAllowed），所以同一任务可以同时发给多台打印机。
 * 字段都不参与序列化：KitchenOrder 整个对象转成 JSON 发给厨显。
 */
public abstract class PrintJob implements Cloneable {
    /**
     * 当前正在打印本任务的打印机，toPrintStrings 开始时设置
     */
    protected transient PrinterDriver printer;
    /**
     * 任务对应的单据/商品 uid，打印事件按它回报进度
     */
    protected transient long uid;
    /**
     * 每行最多字符数（半角计）
     */
    protected transient int maxLineLen = 32;
    /**
     * 打印份数
     */
    protected transient int cnt = 1;
    /**
     * 是否需要回报打印进度（PrintEvent）
     */
    protected transient boolean haveToTrace = false;

    /**
     * 生成要发给打印机的字符串，命令字节（字体、换行、切纸）用打印机的 *Str 字段
     */
    public abstract List<String> toPrintStrings(PrinterDriver printer);

    protected String getResourceString(int resId) {
        // Looks strings up through the PosApplication singleton, so a job needs no Context of its
        // own; the formatArgs variant fills placeholders the way String.format does.
        return PosApplication.getInstance().getString(resId);
    }

    protected String getResourceString(int resId, Object... formatArgs) {
        return PosApplication.getInstance().getString(resId, formatArgs);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getMaxLineLen() {
        return maxLineLen;
    }

    public void setMaxLineLen(int maxLineLen) {
        this.maxLineLen = maxLineLen;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public boolean isHaveToTrace() {
        return haveToTrace;
    }

    public void setHaveToTrace(boolean haveToTrace) {
        this.haveToTrace = haveToTrace;
    }

    /**
     * 浅拷贝；失败时返回 null，调用方跳过该任务
     */
    @Override
    public Object clone() {
        try {
            // Object.clone copies field values only, so a subclass's lists or other referenced
            // objects stay shared between copies, while primitive fields such as maxLineLen and
            // cnt become independent per copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil2.logException(e);
            return null;
        }
    }
}
