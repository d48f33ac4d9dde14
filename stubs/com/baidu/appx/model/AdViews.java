/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls.
 */
package com.baidu.appx.model;

public interface AdViews {

    interface Provider {
        CoverData asCoverView();

        SplashData asSplashView();

        NativeData asNativeView();

        BannerData asBannerView();
    }

    interface CoverData {
        String getAdImagePath();
    }

    interface SplashData {
        String getBgImagePath();

        String getAdImagePath();
    }

    interface NativeData {
        String getAdIconPath();

        String getAdImagePath();
    }

    interface BannerData {
        String getAdIconPath();
    }
}
