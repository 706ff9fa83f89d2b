// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: argument checks.
package com.landicorp.android.eptapi.utils;

public class Precondition {
    public static void checkNotEmpty(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("value must not be empty");
        }
    }
}
