/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls.
 */
package com.baidu.appx.model;

import org.json.JSONArray;

public interface AdTrackingInfo {
    JSONArray getImageUrls();

    JSONArray getClickUrls();

    JSONArray getDownloadUrls();

    String getRequestId();

    boolean isTracked();
}
