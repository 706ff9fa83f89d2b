/*
 * Mutable pair of a barcode string and an int order. It is built empty and filled through setters,
 * and order defaults to 0.
 */
package cn.valririo.www.vo;

public class SdkQuickCashProduct {
    private String barcode;
    private int order;

    public SdkQuickCashProduct() {
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
