// Stand-in for the UVC camera library (com.serenegiant.usb, saki4510t UVCCamera), which is not served: a preview size a camera supports.
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
