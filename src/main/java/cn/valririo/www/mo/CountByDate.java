/*
 * Pairs an int count with a date kept as a String, so no date parsing or ordering happens here.
 */
package cn.valririo.www.mo;

public class CountByDate {
    private int count;
    private String date;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
