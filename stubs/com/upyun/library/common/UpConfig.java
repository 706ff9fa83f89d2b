// Stand-in for the UpYun Android SDK (com.upyun.library), which no registry serves: SDK constants.
package com.upyun.library.common;

public class UpConfig {
    /**
     * Default operator name of the bucket.
     */
    public static final String OPERATER = "operator";
}
