/*
 * Single-method contract for a cell whose highlight is switched on or off.
 */
package hardware.secondary_display;

/**
 * 抽奖转盘上可以被“选中”高亮的格子
 */
public interface Focusable {
    void setFocus(boolean isFocused);
}
