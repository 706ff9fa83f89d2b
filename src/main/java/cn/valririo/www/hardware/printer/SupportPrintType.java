/*
 * Pairs a PrintJob subclass with a numeric index, where the index can be changed after
 * construction. Two instances are equal only when both hold the identical class object and the
 * same index.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.receipt.PrintJob;

/**
 * 打印任务类型与索引的对应
 */
public class SupportPrintType {
    /**
     * 打印任务类型
     */
    public Class<? extends PrintJob> clazz;
    public long index;

    public SupportPrintType() {
    }


    public SupportPrintType(Class<? extends PrintJob> clazz, long index) {
        this.clazz = clazz;
        this.index = index;
    }


    public void setIndex(long index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact-class check means that an instance of any subclass is never equal to a
        // SupportPrintType, or to another subclass instance.
        if (obj == null || obj.getClass() != SupportPrintType.class) {
            return false;
        }
        SupportPrintType another = (SupportPrintType) obj;
        return clazz == another.clazz && (index == another.index);
    }

    @Override
    public String toString() {
        return "SupportPrintType:" + clazz + "-" + index;
    }
}
