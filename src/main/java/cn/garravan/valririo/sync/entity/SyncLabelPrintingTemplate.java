/*
 * Holds one label-print template row; setters copy each argument into its field and getters return
 * it, so the object only carries values between callers.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 labelPrintTemplate。
 */
public class SyncLabelPrintingTemplate extends Entity {

    private long id;
    private int userId;
    private long uid;
    /**
     * labelType and specType are separate ints; neither is checked against a range, so any int,
     * negatives included, is stored.
     */
    private int labelType;
    private int specType;
    private String title;
    /**
     * The template body as one String reference; the getter returns the same instance, which
     * callers cannot alter since Strings are immutable.
     */
    private String template;
    /**
     * An int flag, so nothing here stops several templates from holding the same value.
     */
    private int isDefault;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public int getSpecType() {
        return specType;
    }

    public void setSpecType(int specType) {
        this.specType = specType;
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

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
