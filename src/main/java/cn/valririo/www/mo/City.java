/*
 * Area that holds a list of County children; Province holds City objects in turn, which gives
 * three levels.
 */
package cn.valririo.www.mo;

import java.util.ArrayList;

public class City extends Area {
    private ArrayList<County> counties;

    public ArrayList<County> getCounties() {
        return counties;
    }

    public void setCounties(ArrayList<County> counties) {
        this.counties = counties;
    }
}
