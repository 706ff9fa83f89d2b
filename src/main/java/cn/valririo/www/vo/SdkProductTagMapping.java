/*
 * Links a product uid to a product tag uid for an int user id, with a creation datetime string,
 * all given at construction.
 */
package cn.valririo.www.vo;

public class SdkProductTagMapping {
    private long productTagUid;
    private int userId;
    private long productUid;
    private String createdDateTime;

    /**
     * Only productTagUid has accessors, so the other three fields keep their constructor values.
     */
    public SdkProductTagMapping(int userId, long productUid, long productTagUid, String createdDateTime) {
        this.userId = userId;
        this.productUid = productUid;
        this.productTagUid = productTagUid;
        this.createdDateTime = createdDateTime;
    }

    public long getProductTagUid() {
        return productTagUid;
    }

    public void setProductTagUid(long productTagUid) {
        this.productTagUid = productTagUid;
    }
}
