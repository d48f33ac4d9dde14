/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls.
 */
package com.baidu.appx.error;

public class AdError {

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
