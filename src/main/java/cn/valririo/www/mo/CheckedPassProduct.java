/*
 * Pairs a customer pass product with the result of checking it: a canUse code, the time from which
 * usage is counted, and how many times it has been used since then. Equality and hashing both come
 * from the wrapped product's customer pass product uid, so a set holds at most one entry per uid
 * whatever the other fields say.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;

import java.io.Serializable;
import java.util.Objects;

public class CheckedPassProduct implements Serializable{

    private static final long serialVersionUID = 3037956744822551613L;


    private CustomerPassProduct passProduct;
    private int canUse;
    private String countStartTime;
    private int useTimesFromCountStartTime;

    public CustomerPassProduct getPassProduct() {
        return passProduct;
    }

    public void setPassProduct(CustomerPassProduct passProduct) {
        this.passProduct = passProduct;
    }

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public void setCountStartTime(String countStartTime) {
        this.countStartTime = countStartTime;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }

    public void setUseTimesFromCountStartTime(int useTimesFromCountStartTime) {
        this.useTimesFromCountStartTime = useTimesFromCountStartTime;
    }

    @Override
    public boolean equals(Object obj) {
        // The argument must be a non-null CheckedPassProduct, and both sides need a non-null
        // passProduct; otherwise the cast or the getter call throws instead of returning false.
        CheckedPassProduct other = (CheckedPassProduct) obj;
        return getPassProduct().getCustomerPassProductUid() == other.getPassProduct().getCustomerPassProductUid();
    }

    @Override
    public int hashCode() {
        // Hashes the same uid that equals compares, so equal entries land in the same hash bucket.
        return Objects.hashCode(getPassProduct().getCustomerPassProductUid());
    }
}
