/*
 * Serializable record combining an SdkProduct, an AiLocation, a category string and an integer
 * confidence, filled through setters after the no-arg constructor; unset references stay null and
 * confidence stays 0. Serializing it also serializes the product and location it holds.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AiResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private SdkProduct sdkProduct;
    private AiLocation location;
    private String category;
    private int confidence;

    public AiResult() {
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public AiLocation getLocation() {
        return location;
    }

    public void setLocation(AiLocation location) {
        this.location = location;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }
}
