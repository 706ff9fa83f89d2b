/*
 * Describes one package label layout: its index, gap, margin, reverse flag, width, height, name
 * and the list of text items placed on it. clone gives a layout that shares neither the text list
 * nor the text objects with its source.
 */
package cn.valririo.www.vo;

import cn.valririo.www.util.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageLabelMode implements Cloneable {
    private int index;
    private int gap;
    private int margin;
    private boolean reverse;
    private int width;
    private int height;
    private String name;
    /**
     * The list is held by reference: the getter returns this same list and the setter keeps the
     * caller's list, so edits made outside show up here, and only clone breaks that link.
     */
    private List<PackageLabelText> packageLabelTexts;

    public PackageLabelMode() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public boolean getReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PackageLabelText> getPackageLabelTexts() {
        return packageLabelTexts;
    }

    public void setPackageLabelTexts(List<PackageLabelText> packageLabelTexts) {
        this.packageLabelTexts = packageLabelTexts;
    }

    /**
     * super.clone copies the ints, the boolean and the name reference, and String is immutable.
     * CloneNotSupportedException is declared, but super.clone does not raise it here because the
     * class implements Cloneable.
     */
    @Override
    public PackageLabelMode clone() throws CloneNotSupportedException {
        // PackageLabelProtocol writes the filled-in values into the texts, so the copy gets texts of its own
        PackageLabelMode copy = (PackageLabelMode) super.clone();
        // new ArrayList<>(...) throws NullPointerException when no text list was set, so clone
        // needs packageLabelTexts to be non-null first.
        copy.packageLabelTexts = SerializeUtils.deepCopy(new ArrayList<>(packageLabelTexts));
        return copy;
    }
}
