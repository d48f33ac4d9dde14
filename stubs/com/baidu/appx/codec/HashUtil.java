/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls.
 */
package com.baidu.appx.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {

    private HashUtil() {
    }

    /**
     * The MD5 digest of the bytes, in lower-case hex.
     */
    public static String digestHex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
