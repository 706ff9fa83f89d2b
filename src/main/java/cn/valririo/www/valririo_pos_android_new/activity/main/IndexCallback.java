/*
 * Callback interface that reports a new index value through onIndexChanged.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

/**
 * @Description: 指针回调
 */
public interface IndexCallback {
    void onIndexChanged(int index);
}
