/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls. A click is
 * reported to the host as event 3; no ad page is opened, since no ad is served.
 */
package com.baidu.appx.ad;

import android.app.Activity;

import com.baidu.appx.base.BaseAdInfo;

public class AdClicker {

    private static final int EVENT_CLICK = 3;

    private ClickHost mHost;

    public AdClicker(ClickHost host) {
        mHost = host;
    }

    public void click(BaseAdInfo ad, boolean uploadClickEvent) {
        if (mHost != null && uploadClickEvent) {
            mHost.onAdEvent(ad, EVENT_CLICK);
        }
    }

    public void release() {
        mHost = null;
    }

    public interface ClickHost {
        Activity getActivity(AdClicker who);

        void onAdEvent(BaseAdInfo data, int eventId);
    }
}
