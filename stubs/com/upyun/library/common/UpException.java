// Stand-in for the UpYun Android SDK (com.upyun.library), which no registry serves: an UpYun request that failed.
package com.upyun.library.common;

public class UpException extends Exception {
    public UpException(String message) {
        super(message);
    }
}
