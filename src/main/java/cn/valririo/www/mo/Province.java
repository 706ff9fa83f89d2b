/*
 * Top Area level, holding a list of City objects that each hold their own County list.
 */
package cn.valririo.www.mo;

import java.util.ArrayList;

public class Province extends Area {
    private ArrayList<City> cities;

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
