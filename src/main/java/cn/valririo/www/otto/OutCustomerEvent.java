/*
 * Carries one OuterCustomer, set by setter after the empty constructor and null until then.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.OuterCustomer;

public class OutCustomerEvent {
    private OuterCustomer outerCustomer;

    public OutCustomerEvent() {
    }

    public OuterCustomer getOuterCustomer() {
        return outerCustomer;
    }

    public void setOuterCustomer(OuterCustomer outerCustomer) {
        this.outerCustomer = outerCustomer;
    }
}
