/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls. No request
 * leaves the machine: the ad network answers that it has no ads and no resources.
 */
package com.baidu.appx.net;

import com.baidu.appx.error.AdError;

import org.json.JSONObject;

public final class AdNetwork {

    private static final int NO_AD = 1;

    private AdNetwork() {
    }

    public static void requestAds(String slotId, int adType, AdRequestCallback callback) {
        callback.onResponse(null, null, new JSONObject());
    }

    public static void uploadAdEvent(String requestId, String adIds, int eventId,
                                     AdRequestCallback callback) {
        if (callback != null) {
            callback.onResponse(null, null, new JSONObject());
        }
    }

    public static void checkResourceVersion(String localVersion, AdRequestCallback callback) {
        callback.onResponse(null, new AdError(NO_AD, "no resources"), null);
    }

    public static void connectGI() {
    }
}
