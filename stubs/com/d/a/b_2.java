// Stand-in for an obfuscated analytics/crash-reporting SDK class (com.d.a.b_2) that no registry
// serves and whose real name is unknown: only the two members the app calls. eJ is its debug
// switch and hg records the signed-in account; both do nothing here (Bugly, which the app also
// uses, keeps reporting).
package com.d.a;

public final class b_2 {

    private b_2() {
    }

    public static void eJ(boolean debug) {
    }

    public static void hg(String account) {
    }
}
