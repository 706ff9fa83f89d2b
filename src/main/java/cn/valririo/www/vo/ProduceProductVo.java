package cn.valririo.www.vo;

import cn.valririo.www.mo.Product;
import java.math.BigDecimal;

public class ProduceProductVo {
    private Product product;
    private BigDecimal produceQty;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public BigDecimal getProduceQty() {
        return produceQty;
    }

    public void setProduceQty(BigDecimal produceQty) {
        this.produceQty = produceQty;
    }
}
