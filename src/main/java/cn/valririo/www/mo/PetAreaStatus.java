/*
 * Pairs a long area number with an int count; both read 0 when unset.
 */
package cn.valririo.www.mo;

public class PetAreaStatus {
    private long areaNumber;
    private int count;

    public long getAreaNumber() {
        return areaNumber;
    }

    public void setAreaNumber(long areaNumber) {
        this.areaNumber = areaNumber;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
