/*
 * Labelled list of NameValuePair items. getItems returns the live list, so callers add pairs
 * through it.
 */
package cn.garravan.valririo.checkout.table;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个名称值对组, 每个组需要一个名称
 */
public class ValueGroup {
    private List<NameValuePair> items = new ArrayList<>();
    private String label;
    public ValueGroup(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public List<NameValuePair> getItems() {
        return items;
    }
}
