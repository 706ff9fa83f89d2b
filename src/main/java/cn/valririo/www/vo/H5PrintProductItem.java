/*
 * Holds one product line for printing, with every value, including price, quantity, totals,
 * discount and tax figures, stored as pre-formatted text. Nothing here parses, checks or derives a
 * value, so the printed text is exactly what the caller set, and unset fields stay null.
 */
package cn.valririo.www.vo;

public class H5PrintProductItem {
    private String attributeName;
    private String barcode;
    /**
     * price, dstPrice and discount are independent. A price of "10.00" with discount "0.8" does
     * not make dstPrice "8.00" unless the caller sets it.
     */
    private String price;
    private String num;
    /**
     * totalAmount is not computed from price and num here. A num of "2" at "10.00" yields "20.00"
     * only if the caller sets it that way.
     */
    private String totalAmount;
    private String dstPrice;
    private String discount;
    private String colorSizes;
    private String guider;
    private String productUnit;
    /**
     * taxFee and priceWithoutTax are separate strings, so their sum need not match price.
     */
    private String taxFee;
    private String priceWithoutTax;
    /**
     * originalItemAmount is a second amount held beside totalAmount, and no relation between the
     * two is checked.
     */
    private String originalItemAmount;
    private String productName;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDstPrice() {
        return dstPrice;
    }

    public void setDstPrice(String dstPrice) {
        this.dstPrice = dstPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getColorSizes() {
        return colorSizes;
    }

    public void setColorSizes(String colorSizes) {
        this.colorSizes = colorSizes;
    }

    public String getGuider() {
        return guider;
    }

    public void setGuider(String guider) {
        this.guider = guider;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(String taxFee) {
        this.taxFee = taxFee;
    }

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public void setPriceWithoutTax(String priceWithoutTax) {
        this.priceWithoutTax = priceWithoutTax;
    }

    public String getOriginalItemAmount() {
        return originalItemAmount;
    }

    public void setOriginalItemAmount(String originalItemAmount) {
        this.originalItemAmount = originalItemAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
