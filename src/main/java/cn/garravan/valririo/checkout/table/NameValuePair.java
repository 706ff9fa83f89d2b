/*
 * Read-only holder of a name and a raw value, exposed only through getters.
 */
package cn.garravan.valririo.checkout.table;

public class NameValuePair {
    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
