package cn.valririo.www.hardware.led;

/**
 * LED灯幕的显示Interface
 *
 */
public interface LedDisplay {

    /**
     * 显示内容
     *
     * @param argsType 状态参数
     * @param argsNum  数字参数
     * @param light    灯光参数
     */
    void show(String argsType, String argsNum, String light);

    /**
     * 释放资源
     */
    void release();
}
