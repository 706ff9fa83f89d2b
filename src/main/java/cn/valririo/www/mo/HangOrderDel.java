/*
 * HangJob subclass that carries a list of receipt uids to delete and a kitchen-print flag. The
 * flag reads false and the list reads null until they are set.
 */
package cn.valririo.www.mo;

import java.util.List;

public class HangOrderDel extends HangJob {
    private boolean isNotKitchenPrint;
    private List<Long> deleteReceiptUids;

    public HangOrderDel() {
    }

    public boolean getIsNotKitchenPrint() {
        return isNotKitchenPrint;
    }

    public void setIsNotKitchenPrint(boolean isNotKitchenPrint) {
        this.isNotKitchenPrint = isNotKitchenPrint;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    /**
     * Returns the same field as getIsNotKitchenPrint, so both method names read one value.
     */
    public boolean isNotKitchenPrint() {
        return isNotKitchenPrint;
    }
}
