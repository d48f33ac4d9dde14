/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls. The ad network
 * answers that it has no ads, so a request ends in onAdListLoaded(null, false).
 */
package com.baidu.appx.ad;

import com.baidu.appx.error.AdError;
import com.baidu.appx.http.HttpConnection;
import com.baidu.appx.net.AdRequestCallback;

import org.json.JSONObject;

public class AdRefresher implements AdRequestCallback {

    private RefreshListener mListener;
    private long mIntervalMillis;

    public AdRefresher(RefreshListener listener) {
        mListener = listener;
    }

    public void setInterval(long intervalMillis) {
        mIntervalMillis = intervalMillis;
    }

    public void stop() {
        mIntervalMillis = 0;
    }

    @Override
    public void onResponse(HttpConnection conn, AdError error, JSONObject result) {
        if (mListener == null) {
            return;
        }
        Object adList = error == null ? mListener.parseAdList(result) : null;
        if (adList == null) {
            mListener.onAdListLoaded(null, false);
        } else {
            mListener.loadImages(mListener.toAdInfoList(adList));
        }
    }

    public void onImagesLoaded(Object ads, boolean loaded) {
        if (mListener != null) {
            mListener.onAdListLoaded(ads, loaded);
        }
    }

    public void release() {
        mListener = null;
    }

    public interface RefreshListener {
        void reportRequest();

        Object parseAdList(JSONObject json);

        Object toAdInfoList(Object adList);

        void loadImages(Object adsInfo);

        void onAdListLoaded(Object ads, boolean ret);

        long getRetryDelay(int retriedTimes);
    }
}
