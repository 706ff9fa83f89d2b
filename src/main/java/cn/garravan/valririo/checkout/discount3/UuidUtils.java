/*
 * Derives a repeatable name-based UUID string from the name's default-charset bytes.
 */
package cn.garravan.valririo.checkout.discount3;

import java.util.UUID;

public class UuidUtils {
    public static String toNameUuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes()).toString();
    }
}
