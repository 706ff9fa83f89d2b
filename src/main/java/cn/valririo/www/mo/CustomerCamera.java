/*
 * Wraps one camera URI string. urlCopy builds a new instance with that URI, so calling
 * setCameraUri on the copy leaves the original unchanged.
 */
package cn.valririo.www.mo;

public class CustomerCamera {
    private String cameraUri;

    public CustomerCamera() {
    }

    public CustomerCamera(String cameraUri) {
        this.cameraUri = cameraUri;
    }

    public String getCameraUri() {
        return cameraUri;
    }

    public void setCameraUri(String cameraUri) {
        this.cameraUri = cameraUri;
    }

    /**
     * 复制一份同地址的摄像头。
     */
    public CustomerCamera urlCopy() {
        return new CustomerCamera(cameraUri);
    }
}
