/*
 * Integer codes for order progress, delivery and refund states, grouped as top-level constants
 * plus two nested sets of refund codes.
 */
package cn.valririo.www.vo;

public class OrderStateConstant {

    public static final int NULL = 0;
    public static final int SYNCED = 1;
    public static final int SHIPPED = 2;
    public static final int CANCELED = 3;
    public static final int COMPLETED = 4;
    public static final int NEW_ORDER_CONFIRMED = 5;
    public static final int LOGISTICS_PUSH = 8;
    public static final int USER_RECEIVED = 9;
    public static final int START_DELIVER = 101;
    /**
     * The only negative code, so a range test such as state > 0 leaves it out.
     */
    public static final int CANCEL_DELIVER = -1;
    //自动配送的状态
    public static final int AUTO_DELIVER = 102;

    public static final int AUTO_DELIVER_COMM = 103;

    public static final int LOCAL_KDS_COMPLETE = 100;

    public static class RefundStatusConstant {
        public static final int DEFAULT_REFUND = 0;
        public static final int APPLY_REFUND = 11;
        public static final int AGREE_REFUND = 12;
        public static final int REFUSE_REFUND = 13;
    }

    /**
     * Reuses 0 to 2 with new meanings: 0 is APPLY_REFUND here but DEFAULT_REFUND in
     * RefundStatusConstant, so a stored refund code must be read with the set it was written with.
     */
    public static class RefundStatusNewConstant{
        public static final int APPLY_REFUND = 0;
        public static final int AGREE_REFUND = 1;
        public static final int REFUSE_REFUND = 2;
    }
}
