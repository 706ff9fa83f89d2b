/*
 * Pairs a product's uid with the image path stored for it, as a plain two-field holder.
 */
package cn.valririo.www.vo;

public class EditProductImageResponse {
    private long uid;
    private String imagePath;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
