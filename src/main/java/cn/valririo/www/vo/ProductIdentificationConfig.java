/*
 * Serializable holder for product identification settings: an on flag, model name, identification
 * type, cloud engine name, picture collection flag and threshold. Each setter stores its argument
 * without checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the derived id changes whenever the fields change.
 */
public class ProductIdentificationConfig implements Serializable {

    /**
     * isOpen and isCollectPicture are int flags, so an instance that was never configured reads 0
     * for each.
     */
    private int isOpen;
    private String modelName;
    private int identificationType;
    private String cloudEngine;
    private int isCollectPicture;
    /**
     * Whole-number threshold, defaulting to 0; no range is enforced here.
     */
    private int threshold;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public int getIdentificationType() {
        return identificationType;
    }

    public void setIdentificationType(int identificationType) {
        this.identificationType = identificationType;
    }

    public String getCloudEngine() {
        return cloudEngine;
    }

    public void setCloudEngine(String cloudEngine) {
        this.cloudEngine = cloudEngine;
    }

    public int getIsCollectPicture() {
        return isCollectPicture;
    }

    public void setIsCollectPicture(int isCollectPicture) {
        this.isCollectPicture = isCollectPicture;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
