/*
 * Single-method contract mapping a key code to a boolean result.
 */
package cn.valririo.www.valririo_pos_android_new.view;

public interface KeyHandler {
    boolean handleKey(int keyCode);
}
