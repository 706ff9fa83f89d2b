// Stand-in for the Getui push SDK (com.igexin.sdk), which is not served by any public Maven registry.
// Only the members the app calls. No push service is registered here, so there is no client id:
// like the real SDK before it has registered, getClientid returns null.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        return null;
    }
}
