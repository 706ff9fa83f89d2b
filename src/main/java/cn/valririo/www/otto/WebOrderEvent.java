/*
 * Event carrying an int type and two lists, one of ProductOrderAndItems and one of
 * SyncProductOrderRefundRequest. Both lists start null and are stored by reference, so the sender
 * and every receiver share the same list objects; nothing here requires either list to be set or
 * checks it against type.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;
import java.util.List;

public class WebOrderEvent {
    private int type;
    private List<ProductOrderAndItems> productOrderAndItems;
    private List<SyncProductOrderRefundRequest> productOrderRefundRequests;

    public WebOrderEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ProductOrderAndItems> getProductOrderAndItems() {
        return productOrderAndItems;
    }

    public void setProductOrderAndItems(List<ProductOrderAndItems> productOrderAndItems) {
        this.productOrderAndItems = productOrderAndItems;
    }

    public List<SyncProductOrderRefundRequest> getProductOrderRefundRequests() {
        return productOrderRefundRequests;
    }

    public void setProductOrderRefundRequests(List<SyncProductOrderRefundRequest> productOrderRefundRequests) {
        this.productOrderRefundRequests = productOrderRefundRequests;
    }
}
