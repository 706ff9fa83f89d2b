/*
 * Holds the same single cameraUri field as CustomerCamera, in its own type with an empty
 * constructor and a one-argument constructor.
 */
package cn.valririo.www.mo;

public class CustomerCameraSaveEntity {
    private String cameraUri;

    public CustomerCameraSaveEntity() {
    }

    public CustomerCameraSaveEntity(String cameraUri) {
        this.cameraUri = cameraUri;
    }

    public String getCameraUri() {
        return cameraUri;
    }

    public void setCameraUri(String cameraUri) {
        this.cameraUri = cameraUri;
    }
}
