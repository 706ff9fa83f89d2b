/*
 * Supplies label geometry to label print jobs: width, height and gap are read from AppSettings on
 * every call, so a settings change affects the next job, while margin 0 and no reverse printing
 * are fixed defaults that subclasses may override.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.config.AppSettings;

/**
 * 小票/标签格式化任务的基类，就是 PrintJob；标签类任务另外给出标签纸的尺寸（毫米）、间隙、边距和是否反向打印，
 * 标签打印机按这些值发 SIZE/GAP/DIRECTION 指令。默认取设置里的标签尺寸。
 */
public abstract class PrintFormatter extends PrintJob {

    public int getLabelWidth() {
        return AppSettings.labelWidth;
    }

    public int getLabelHeight() {
        return AppSettings.labelHeight;
    }

    public int getLabelGap() {
        return AppSettings.labelGap;
    }

    public int getLabelMargin() {
        return 0;
    }

    public boolean getReversePrint() {
        return false;
    }
}
