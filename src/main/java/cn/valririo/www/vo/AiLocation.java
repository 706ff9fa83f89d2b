/*
 * Serializable box given by an x, y origin and a width and height as ints; the only constructor
 * needs all four, and the setters change each one later without any range check.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AiLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    private int x;
    private int y;
    private int width;
    private int height;

    public AiLocation(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
