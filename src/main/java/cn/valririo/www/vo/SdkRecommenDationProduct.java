/*
 * Associates a product uid with a rule uid and carries its own uid and a user id. Only productUid
 * can be read or changed after construction.
 */
package cn.valririo.www.vo;

public class SdkRecommenDationProduct {
    private long productUid;
    private long uid;
    private int userId;
    private long ruleUid;

    public SdkRecommenDationProduct(long uid, int userId, long ruleUid, long productUid) {
        this.uid = uid;
        this.userId = userId;
        this.ruleUid = ruleUid;
        this.productUid = productUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
