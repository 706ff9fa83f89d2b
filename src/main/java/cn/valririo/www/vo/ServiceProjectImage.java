/*
 * A serializable holder for one image attached to a service project. It records the image's uid,
 * its full url and its path, a size, a remark, and the uid of the project it belongs to.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ServiceProjectImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private long imgUid;
    /**
     * The full url and the path are independent strings. Neither one is built from the other here.
     */
    private String imgFullUrl;
    private String imgPath;
    /**
     * A raw long that nothing in this class validates or links to any ServiceProject instance.
     */
    private long serviceProjectUid;
    /**
     * A long, so large sizes fit. It reads 0 until set, and the unit is not fixed by this code.
     */
    private long imgSize;
    private String imgRemark;

    public long getImgUid() {
        return imgUid;
    }

    public void setImgUid(long imgUid) {
        this.imgUid = imgUid;
    }

    public String getImgFullUrl() {
        return imgFullUrl;
    }

    public void setImgFullUrl(String imgFullUrl) {
        this.imgFullUrl = imgFullUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public long getServiceProjectUid() {
        return serviceProjectUid;
    }

    public void setServiceProjectUid(long serviceProjectUid) {
        this.serviceProjectUid = serviceProjectUid;
    }

    public long getImgSize() {
        return imgSize;
    }

    public void setImgSize(long imgSize) {
        this.imgSize = imgSize;
    }

    public String getImgRemark() {
        return imgRemark;
    }

    public void setImgRemark(String imgRemark) {
        this.imgRemark = imgRemark;
    }
}
