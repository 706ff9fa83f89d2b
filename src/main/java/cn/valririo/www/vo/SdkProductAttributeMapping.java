/*
 * Pairs a product attribute uid with a product uid as one serializable record, with no equality or
 * validation of its own; both fields stay 0 until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductAttributeMapping implements Serializable {
    private static final long serialVersionUID = -582199982402427043L;

    private long productAttributeUid;
    private long productUid;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
