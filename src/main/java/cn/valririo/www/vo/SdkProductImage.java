/*
 * Describes one image attached to a product: its uid, the owning product both as an object and as
 * a uid, the product name and barcode, a path string, two int flags, and created and updated
 * timestamps kept as strings. It only stores and returns values. The full constructor sets the
 * product object but not productUid, which stays 0 until setProductUid is called, so callers that
 * need the uid set it separately.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductImage implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 6918591897566984386L;

    private long uid;

    private SdkProduct sdkProduct;

    private long productUid;

    private String productName;

    private String barcode;

    private String path;

    /**
     * isCover and isReview are ints rather than booleans; they hold whatever the caller passes,
     * with no range check.
     */
    private int isCover;

    private int isReview;

    private String createdDatetime;

    private String updatedDatetime;

    /**
     * Sets only the uid; every reference field starts null and the int flags start at 0.
     */
    public SdkProductImage(long uid) {
        this.uid = uid;
    }

    /**
     * Fills every field except productUid, which keeps its default 0 even when sdkProduct is
     * given.
     */
    public SdkProductImage(long uid, SdkProduct sdkProduct, String productName, String barcode, String path, int isCover, int isReview, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkProduct = sdkProduct;
        this.productName = productName;
        this.barcode = barcode;
        this.path = path;
        this.isCover = isCover;
        this.isReview = isReview;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public int getIsReview() {
        return isReview;
    }

    public void setIsReview(int isReview) {
        this.isReview = isReview;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
