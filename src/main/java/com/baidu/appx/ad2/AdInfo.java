/*
 * Wraps one ad's JSON object and exposes its fields under the interfaces that the ad views, click
 * handling, tracking and app info read. Each getter reads one fixed key through the JsonEntity
 * helpers. The same object is handed back as cover, splash, native and banner data. loadImage
 * picks the background, content or icon URL by tag and passes it to the shared ImageDownloader.
 * When the download reports back, it stores the local file path in the matching path field and
 * then tells the caller's AdCallback. isAvailable uses the click type to decide whether the ad has
 * the URLs it needs.
 */
package com.baidu.appx.ad2;

import com.baidu.appx.image.ImageDownloader;
import com.baidu.appx.model.AdAppInfo;
import com.baidu.appx.model.AdClickInfo;
import com.baidu.appx.model.AdMaterial;
import com.baidu.appx.model.AdTrackingInfo;
import com.baidu.appx.model.AdViews;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfo extends JsonEntity implements AdMaterial, AdViews.Provider, AdClickInfo, AdTrackingInfo, AdAppInfo,
        Serializable {

    public AdInfo(JSONObject json) {
        super(json);
    }

    @Override
    public int getAdMaterialType() {
        return getInt("admt");
    }

    @Override
    public String getAdMaterial() {
        return getString("adm");
    }

    @Override
    public String getAdImageUrl() {
        return getString("adi");
    }

    @Override
    public String getAdIconUrl() {
        return getString("adicon");
    }

    @Override
    public String getAdType() {
        return getString("adt");
    }

    @Override
    public String getAdSize() {
        return getString("ads");
    }

    public String getBgImageUrl() {
        return getString("bgimage");
    }

    @Override
    public String getTextColor() {
        return getString("textcolor");
    }

    @Override
    public String getBgColor() {
        return getString("bgcolor");
    }

    @Override
    public long getRefreshInterval() {
        return getLong("rm");
    }

    public long getOpenAdCacheSeconds() {
        return getLong("openadcachesec");
    }

    @Override
    public int getAdDirection() {
        return getInt("ad_direction");
    }

    @Override
    public JSONArray getImageUrls() {
        // optJSONArray returns null instead of throwing when the key is missing or not an array,
        // so callers of the three URL-list getters must handle null.
        return json.optJSONArray("iurl");
    }

    @Override
    public JSONArray getClickUrls() {
        return json.optJSONArray("curl");
    }

    @Override
    public JSONArray getDownloadUrls() {
        return json.optJSONArray("durl");
    }

    @Override
    public String getAdClickUrl() {
        return getString("adcurl");
    }

    @Override
    public int getAdClickType() {
        return getInt("adct");
    }

    @Override
    public String getRequestId() {
        return getString("requestid");
    }

    public String getMd5() {
        return getString("MD5");
    }

    @Override
    public String getAppIdentifier() {
        return getString("appidentifier");
    }

    @Override
    public boolean isTracked() {
        return getBoolean("ft");
    }

    @Override
    public int getAttr() {
        return getInt("attr");
    }

    public String getRating() {
        return getString("rating");
    }

    @Override
    public String getDownloadNum() {
        return getString("downloadnum");
    }

    @Override
    public String getFileSize() {
        return getString("filesize");
    }

    public String getAdId() {
        return getString("adid");
    }

    public int getCategory() {
        return getInt("cat");
    }

    public boolean isShowRating() {
        return getBoolean("isshowrs");
    }

    public boolean isShowSkip() {
        return getBoolean("isshowskip");
    }

    public int getAdIconHeight() {
        return getInt("adiconh");
    }

    public int getAdIconWidth() {
        return getInt("adiconw");
    }

    public int getAdImageHeight() {
        return getInt("adih");
    }

    public int getAdImageWidth() {
        return getInt("adiw");
    }

    /**
     * The three path getters return the empty string until loadImage's download callback has
     * filled the matching field.
     */
    @Override
    public String getBgImagePath() {
        return bgImagePath;
    }

    @Override
    public String getAdImagePath() {
        return adImagePath;
    }

    @Override
    public String getAdIconPath() {
        return adIconPath;
    }

    /**
     * AdInfo implements every view-data type itself, so each as*View method returns this rather
     * than building a copy.
     */
    @Override
    public AdViews.CoverData asCoverView() {
        return this;
    }

    @Override
    public AdViews.SplashData asSplashView() {
        return this;
    }

    @Override
    public AdViews.NativeData asNativeView() {
        return this;
    }

    @Override
    public AdViews.BannerData asBannerView() {
        return this;
    }

    /**
     * Starts the download of one of the three images and records where it landed on disk. The
     * delegate may be called before this method returns, because the downloader answers at once
     * for a cached file or a rejected URL. Otherwise the delegate is called later on the
     * downloader's delivering thread.
     */
    public void loadImage(final int urlTag, String imgPrefix, final AdCallback delegate,
                          final Object extendedObj) {
        // A tag other than the three IMG_TAG constants matches no case, so the empty string is
        // passed to the downloader.
        String stringUrl = "";
        switch (urlTag) {
            case IMG_TAG_BG:
                stringUrl = this.getBgImageUrl();
                break;
            case IMG_TAG_CONTENT:
                stringUrl = this.getAdImageUrl();
                break;
            case IMG_TAG_ICON:
                stringUrl = this.getAdIconUrl();
                break;
        }

        ImageDownloader.getInstance().load(stringUrl, imgPrefix,
                new ImageDownloader.DownloadCallback() {

                    @Override
                    public void onLoaded(Error err, String url, String filePath) {
                        // The path is stored whatever the outcome, so after a failed download the
                        // field holds whatever path the downloader reported.
                        switch (urlTag) {
                            case IMG_TAG_BG:
                                bgImagePath = filePath;
                                break;
                            case IMG_TAG_CONTENT:
                                adImagePath = filePath;
                                break;
                            case IMG_TAG_ICON:
                                adIconPath = filePath;
                                break;
                        }

                        // The delegate is invoked for success and failure alike, and err is not
                        // passed on, so the receiver learns of a failure only from the path field.
                        // A null delegate would throw here.
                        delegate.onImageReady(urlTag, AdInfo.this, extendedObj);

                    }
                });
    }

    @Override
    public boolean isAvailable() {
        boolean available = true;

        // Click type 0 needs both a click URL and an app identifier, and type 1 needs only the
        // click URL. Any other type counts as available.
        switch (getAdClickType()) {
            case 0:
                available = !getAdClickUrl().isEmpty()
                        && !getAppIdentifier().isEmpty();
                break;

            case 1:
                available = !getAdClickUrl().isEmpty();
                break;
        }

        return available;
    }

    /**
     * Written by the download callback in loadImage and read through the path getters.
     */
    public String bgImagePath = "";
    public String adImagePath = "";
    public String adIconPath = "";

    /**
     * These tag values drive both switches in loadImage and come back as urlTag in
     * AdCallback.onImageReady, so each must stay distinct.
     */
    public static final int IMG_TAG_BG = 2;
    public static final int IMG_TAG_CONTENT = 1;

    public static final int IMG_TAG_ICON = 3;

    public int status = 0;


    /**
     * Receives the tag of the finished image together with the extendedObj that was passed to
     * loadImage, unchanged.
     */
    public interface AdCallback {

        void onImageReady(int urlTag, AdInfo adInfo, Object obj);
    }
}
