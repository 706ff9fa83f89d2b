// Stand-in for LeakCanary (com.squareup.leakcanary), a debug-only memory-leak analyser that the
// build does not carry: only the two members PosApplication calls. No analyser process exists, and
// install watches nothing.
package com.squareup.leakcanary;

import android.app.Application;

public final class LeakCanary {

    private LeakCanary() {
    }

    public static boolean isInAnalyzerProcess(Application application) {
        return false;
    }

    public static void install(Application application) {
    }
}
