/*
 * Stand-in for the Baidu banner ad SDK, which cannot be reached here and is not rebuilt: an empty
 * banner view that serves no ad, so once it is shown it tells its listener that loading failed.
 */
package com.baidu.appx;

import android.app.Activity;
import android.widget.FrameLayout;

public class BDBannerAd extends FrameLayout {

    private BannerAdListener mAdListener;

    public BDBannerAd(Activity activity, String appKey, String adPlaceId) {
        super(activity);
    }

    public void setAdSize(int adSize) {
    }

    public void setAdListener(BannerAdListener listener) {
        mAdListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdListener != null) {
            mAdListener.onAdvertisementDataDidLoadFailure();
        }
    }

    public interface BannerAdListener {
        void onAdvertisementDataDidLoadSuccess();

        void onAdvertisementDataDidLoadFailure();

        void onAdvertisementViewDidShow();

        void onAdvertisementViewDidClick();

        void onAdvertisementViewWillStartNewIntent();
    }
}
