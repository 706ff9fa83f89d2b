package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

/**
 * 已知的人脸识别(AI)摄像头，每行 {产品号, 厂商号}。
 * 本代码里没有这类摄像头的型号，列表为空：FaceScanFragment 找不到已知型号时，
 * 有两个以上 USB 摄像头就照常启动人脸识别，否则取消。
 */
public final class FaceCameraDevices {

    public static final int[][] aiCameraIds = new int[0][];

    private FaceCameraDevices() {
    }
}
