/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls.
 */
package com.baidu.appx.model;

public interface AdMaterial extends AdViews.CoverData, AdViews.SplashData, AdViews.NativeData,
        AdViews.BannerData {
    int getAdMaterialType();

    String getAdMaterial();

    String getAdImageUrl();

    String getAdIconUrl();

    String getAdType();

    String getAdSize();

    String getTextColor();

    String getBgColor();

    long getRefreshInterval();

    int getAdDirection();
}
