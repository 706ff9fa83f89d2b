/*
 * Holds one line of print content with a print type, and derives its size from the content's width
 * as measured by StringUtils.getDisplayWidth, using a larger scale when the type is 2.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.util.StringUtils;

public class PrintLine {
    /**
     * 打印内容
     */
    private String content;

    private int printType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    public int contentWidth() {
        return StringUtils.getDisplayWidth(content);
    }

    // print type 2 doubles the size
    public int displayWidth() {
        if (printType == 2) {
            return contentWidth() * 2;
        } else {
            return contentWidth();
        }
    }

    /**
     * The height is the content width times 24 for type 2 and times 12 for any other type, so
     * content of width 5 gives 120 or 60.
     */
    public int displayHeight() {
        if (printType == 2) {
            return contentWidth() * 24;
        } else {
            return contentWidth() * 12;
        }
    }
}
