/*
 * Non-final static fields shared by every reader, so one write changes the value everywhere.
 */
package cn.valririo.www.hardware.camera;

/**
 * AI 识别摄像头的目标分辨率；ResolutionUtil 按摄像头支持的尺寸选定后改写并保存到设置
 */
public class CameraSettings {
    public static int TARGET_WIDTH = 1280;
    public static int TARGET_HEIGHT = 720;
}
