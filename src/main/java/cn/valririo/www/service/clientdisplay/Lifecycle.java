package cn.valririo.www.service.clientdisplay;

/**
 * 后台工作对象的生命周期：start 启动自己的线程，stop 让它退出
 */
public interface Lifecycle {
    void start();

    void stop();
}
