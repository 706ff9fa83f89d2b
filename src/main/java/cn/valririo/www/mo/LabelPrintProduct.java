/*
 * One row of a label printing list, holding a Product, how many labels to print, a status and a
 * row uid. The class declares only one constructor, which takes the Product and stamps a uid from
 * NumberUtil.nextUid. isPrinted reads the status.
 */
package cn.valririo.www.mo;

import cn.valririo.www.util.NumberUtil;

public class LabelPrintProduct {
    private int printNum;
    /**
     * status starts at 0, so a newly built row reports isPrinted false until its status is set.
     */
    private int status;
    private long uid;
    private Product product;

    public int getPrintNum() {
        return printNum;
    }

    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * 每个待打印行有自己的 uid，打印事件按它找回这一行。
     */
    public LabelPrintProduct(Product product) {
        this.product = product;
        this.uid = NumberUtil.nextUid();
    }

    /**
     * 状态 3 表示这一行已打印完成。
     */
    public boolean isPrinted() {
        return status == 3;
    }
}
