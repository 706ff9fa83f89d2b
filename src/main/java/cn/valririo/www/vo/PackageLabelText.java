/*
 * Describes one text item on a package label: a parameter string, x and y position, width and
 * height, prefix, suffix and extra text, an enable flag and double-width and double-height flags.
 * It is Serializable, so PackageLabelMode.clone can copy its texts through SerializeUtils.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelText implements Serializable {
    /**
     * This stays at 1L, so Java serialization accepts a stream written with an older set of fields
     * and leaves any field the stream lacks at 0, false or null.
     */
    private static final long serialVersionUID = 1L;

    private String parameter;
    private int x;
    private int y;
    private int width;
    private String prefix;
    // 新建的项默认启用（PackageLabelModeDao.insertDefaultModes 只把停用的项设为 false），与表的 enable 列默认 1 一致
    private boolean enable = true;
    private int height;
    private String extText;
    /**
     * doubleWidth and doubleHeight start false and are read with is-getters, while enable is read
     * with getEnable.
     */
    private boolean doubleWidth;
    private boolean doubleHeight;
    private String suffix;

    /**
     * The no-argument constructor leaves the ints at 0, the strings null, the double flags false
     * and enable true.
     */
    public PackageLabelText() {
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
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

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getExtText() {
        return extText;
    }

    public void setExtText(String extText) {
        this.extText = extText;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
