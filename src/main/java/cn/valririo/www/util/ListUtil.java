/*
 * Null-tolerant emptiness checks for collections, maps and object arrays. Each isNotEmpty overload
 * treats null and size zero alike as empty, and every other method negates or forwards to one of
 * them.
 */
package cn.valririo.www.util;

import java.util.Collection;
import java.util.Map;

/**
 * 集合判空
 */
public class ListUtil {

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && list.size() > 0;
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && map.size() > 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return !isNotEmpty(list);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return !isNotEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return !isNotEmpty(array);
    }

    public static boolean isNullOrEmpty(Collection<?> list) {
        return isEmpty(list);
    }

    public static boolean isNotNullOrEmpty(Collection<?> list) {
        return isNotEmpty(list);
    }

    public static boolean hasItems(Collection<?> list) {
        return isNotEmpty(list);
    }

    /**
     * Forwards to isNotEmpty, so an empty collection returns false as well as null.
     */
    public static boolean isNotNull(Collection<?> list) {
        return isNotEmpty(list);
    }
}
