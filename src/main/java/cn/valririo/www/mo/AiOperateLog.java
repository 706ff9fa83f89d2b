/*
 * Holds one set of operation records: click fields for detect, redetect, quick cash, all products,
 * overlay and checkout, plus a replaced product, a total time and an auto-cash flag. Every field
 * except the flag is a String, so this class enforces no format or unit on any of them.
 */
package cn.valririo.www.mo;

public class AiOperateLog {
    private String detectClick;
    private String quickCashClick;
    private String allProductsClick;
    /**
     * An int rather than a boolean; it stays 0 until set.
     */
    private int isAutoCash;
    private String redetectClick;
    private String checkoutClick;
    /**
     * Kept as text, so nothing here checks that it is a number.
     */
    private String totalTime;
    private String replaceProduct;
    private String overlayClick;

    /**
     * Every field starts as null or 0 and is filled through the setters.
     */
    public AiOperateLog() {
    }

    public String getDetectClick() {
        return detectClick;
    }

    public void setDetectClick(String detectClick) {
        this.detectClick = detectClick;
    }

    public String getQuickCashClick() {
        return quickCashClick;
    }

    public void setQuickCashClick(String quickCashClick) {
        this.quickCashClick = quickCashClick;
    }

    public String getAllProductsClick() {
        return allProductsClick;
    }

    public void setAllProductsClick(String allProductsClick) {
        this.allProductsClick = allProductsClick;
    }

    public int getIsAutoCash() {
        return isAutoCash;
    }

    public void setIsAutoCash(int isAutoCash) {
        this.isAutoCash = isAutoCash;
    }

    public String getRedetectClick() {
        return redetectClick;
    }

    public void setRedetectClick(String redetectClick) {
        this.redetectClick = redetectClick;
    }

    public String getCheckoutClick() {
        return checkoutClick;
    }

    public void setCheckoutClick(String checkoutClick) {
        this.checkoutClick = checkoutClick;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getReplaceProduct() {
        return replaceProduct;
    }

    public void setReplaceProduct(String replaceProduct) {
        this.replaceProduct = replaceProduct;
    }

    public String getOverlayClick() {
        return overlayClick;
    }

    public void setOverlayClick(String overlayClick) {
        this.overlayClick = overlayClick;
    }
}
