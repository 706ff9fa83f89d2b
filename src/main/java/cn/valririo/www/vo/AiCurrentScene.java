/*
 * Serializable holder pairing one AiResult with touch coordinates and two flags. All five values
 * come in through the constructor; userDetect and replace have getters only and stay fixed
 * afterwards, while the result and both coordinates can be changed.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AiCurrentScene implements Serializable {
    private static final long serialVersionUID = 1L;

    private AiResult aiResult;
    private boolean userDetect;
    private boolean replace;
    private int touchX;
    private int touchY;

    /**
     * The argument order puts replace last, after the coordinates, unlike the field order.
     */
    public AiCurrentScene(AiResult aiResult, boolean userDetect, int touchX, int touchY, boolean replace) {
        this.aiResult = aiResult;
        this.userDetect = userDetect;
        this.touchX = touchX;
        this.touchY = touchY;
        this.replace = replace;
    }

    public AiResult getAiResult() {
        return aiResult;
    }

    public void setAiResult(AiResult aiResult) {
        this.aiResult = aiResult;
    }

    public boolean isUserDetect() {
        return userDetect;
    }

    public boolean isReplace() {
        return replace;
    }

    public int getTouchX() {
        return touchX;
    }

    public void setTouchX(int touchX) {
        this.touchX = touchX;
    }

    public int getTouchY() {
        return touchY;
    }

    public void setTouchY(int touchY) {
        this.touchY = touchY;
    }
}
