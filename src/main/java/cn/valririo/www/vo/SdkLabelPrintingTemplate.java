/*
 * Serializable label template record holding both an int id and a long uid, an owner userId, a
 * title, the template body as one string, and int fields for spec type, label type and default
 * status. Values are stored as given. The class does not parse the template, and it does not check
 * that only one template is the default.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkLabelPrintingTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    private int specType;
    private long uid;
    /**
     * Int, so default status reads 0 when it is not set.
     */
    private int isDefault;
    private String title;
    private String template;
    private int id;
    private int userId;
    private int labelType;

    public SdkLabelPrintingTemplate() {
    }

    public int getSpecType() {
        return specType;
    }

    public void setSpecType(int specType) {
        this.specType = specType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }
}
