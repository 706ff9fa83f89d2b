/*
 * Carries one read-only flag; the class never assigns payed, so it reads false.
 */
package cn.valririo.www.vo;

public class SdkOnlinePayCancelResult {
    private boolean payed;

    public boolean isPayed() {
        return payed;
    }
}
