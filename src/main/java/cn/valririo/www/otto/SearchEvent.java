/*
 * Event carrying an int type, a Product and a keyWord string; both payloads stay null until set,
 * and nothing here ties either one to a particular type value.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;

public class SearchEvent {
    private int type;
    private Product product;
    private String keyWord;

    public SearchEvent() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
