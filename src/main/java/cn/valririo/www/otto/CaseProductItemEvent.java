/*
 * Carries one Product, set through the setter after the empty constructor and null until then.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;

public class CaseProductItemEvent {
    private Product product;

    public CaseProductItemEvent() {
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
