/*
 * Ordered name-to-value store for extra data; puts and merges return the bag so calls can be
 * chained, and reads come in plain, defaulted and typed forms.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按名称存放的附加属性，名称按放入的先后排列
 */
public class PropertyBag {
    /**
     * A LinkedHashMap keeps first-insertion order: putting an existing name again changes its
     * value but not its place, so after put a, put b, put a the names are still a, b.
     */
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public PropertyBag putProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * 没有该属性时返回 defaultValue；属性存在但值为 null 时返回 null
     */
    public Object getProperty(String name, Object defaultValue) {
        return properties.containsKey(name) ? properties.get(name) : defaultValue;
    }

    /**
     * 按类型取属性，没有该属性时返回 null
     */
    public <T> T getProperty(String name, Class<T> type) {
        // A null value or a missing name gives null; a value of another type makes Class.cast
        // throw ClassCastException.
        return type.cast(properties.get(name));
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public Object removeProperty(String name) {
        return properties.remove(name);
    }

    public String[] getAllPropertyNames() {
        // Returns a new array, so changing it does not touch the bag.
        return properties.keySet().toArray(new String[0]);
    }

    /**
     * 把另一个属性包的全部属性放入本包，同名的被覆盖
     */
    public PropertyBag merge(PropertyBag other) {
        if (other != null) {
            // Values come over in the other bag's order; names already here keep their place and
            // take the new value.
            properties.putAll(other.properties);
        }
        return this;
    }

    public Map<String, Object> toMap() {
        // A copy: changes to the returned map leave the bag as it is.
        return new LinkedHashMap<String, Object>(properties);
    }
}
