/*
 * Holds one user-options row as a mutable bean in which every getter and setter stores and returns
 * values as given, with no checks or conversion, so unset numbers read as 0 and unset text as
 * null. The fields form two groups, pre-ticket and delivery, each with one int selector next to
 * several template strings. Nothing in this class ties a selector value to one of the strings, so
 * callers must keep them consistent.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 UserOptionExt。
 */
public class SyncUserOptionExt extends Entity {

    /**
     * The row key is a long while userId is an int, so the two are not interchangeable without a
     * narrowing cast.
     */
    private long id;
    private int userId;
    /**
     * An int selector, not a template; a value that was never set reads as 0, which cannot be told
     * apart from an explicit 0.
     */
    private int selectedPreTicketPrinterTemplate;
    private String preTicketPrinterTemplate;
    private String preTicketPrinterTemplate80;
    private int selectedDeliveryPrinterTemplate;
    private String deliveryPrinterTemplate;
    private String deliveryPrinterTemplate80;
    private String deliveryPrinterTemplate110;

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

    public int getSelectedPreTicketPrinterTemplate() {
        return selectedPreTicketPrinterTemplate;
    }

    public void setSelectedPreTicketPrinterTemplate(int selectedPreTicketPrinterTemplate) {
        this.selectedPreTicketPrinterTemplate = selectedPreTicketPrinterTemplate;
    }

    public String getPreTicketPrinterTemplate() {
        return preTicketPrinterTemplate;
    }

    public void setPreTicketPrinterTemplate(String preTicketPrinterTemplate) {
        this.preTicketPrinterTemplate = preTicketPrinterTemplate;
    }

    public String getPreTicketPrinterTemplate80() {
        return preTicketPrinterTemplate80;
    }

    public void setPreTicketPrinterTemplate80(String preTicketPrinterTemplate80) {
        this.preTicketPrinterTemplate80 = preTicketPrinterTemplate80;
    }

    public int getSelectedDeliveryPrinterTemplate() {
        return selectedDeliveryPrinterTemplate;
    }

    public void setSelectedDeliveryPrinterTemplate(int selectedDeliveryPrinterTemplate) {
        this.selectedDeliveryPrinterTemplate = selectedDeliveryPrinterTemplate;
    }

    public String getDeliveryPrinterTemplate() {
        return deliveryPrinterTemplate;
    }

    public void setDeliveryPrinterTemplate(String deliveryPrinterTemplate) {
        this.deliveryPrinterTemplate = deliveryPrinterTemplate;
    }

    public String getDeliveryPrinterTemplate80() {
        return deliveryPrinterTemplate80;
    }

    public void setDeliveryPrinterTemplate80(String deliveryPrinterTemplate80) {
        this.deliveryPrinterTemplate80 = deliveryPrinterTemplate80;
    }

    public String getDeliveryPrinterTemplate110() {
        return deliveryPrinterTemplate110;
    }

    public void setDeliveryPrinterTemplate110(String deliveryPrinterTemplate110) {
        this.deliveryPrinterTemplate110 = deliveryPrinterTemplate110;
    }
}
