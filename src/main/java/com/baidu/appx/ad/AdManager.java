/*
 * Tracks one ad slot, identified by slotId and adType, and answers callbacks from its AdRefresher,
 * AdClicker and the AdInfo image loader. reportRequest starts a fetch and passes the refresher as
 * the network callback. parseAdList keeps only the ad entries the listener accepts, and
 * toAdInfoList wraps the JSONArray that parseAdList returns. loadImages then starts image
 * downloads, and the refresher hears the result through onImagesLoaded. Ad events go two ways:
 * tracking URLs are pinged through UrlNotifier, and the event is uploaded through AdNetwork. The
 * listener must be set before parsing and event reporting, because those paths call it without a
 * null check.
 */
package com.baidu.appx.ad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.appx.ad2.AdInfo;
import com.baidu.appx.base.BaseAdInfo;
import com.baidu.appx.net.AdNetwork;

public class AdManager implements AdClicker.ClickHost, AdRefresher.RefreshListener, AdInfo.AdCallback {
	public String slotId;
	public int adType;
	public Activity activity;
	public AdListener listener;
	/**
	 * Replaced only when onAdListLoaded receives ret true, so a failed load keeps the previous
	 * list.
	 */
	public ArrayList<AdInfo> adList = null;
	
	private AdRefresher refresher;
	private AdClicker clicker;

	/**
	 * One shared wrapper whose json field is overwritten for each candidate entry, so
	 * isValidAdInfo can check raw JSON without building a new AdInfo.
	 */
	private AdInfo tempAdInfo = new AdInfo(null);	// the ad info parsing from JSon
	private UrlNotifier eventUploader;
	
	public AdManager(){
		refresher = new AdRefresher(this);
		clicker = new AdClicker(this);
		eventUploader = new UrlNotifier();
	}
	
	public void stopRefresh(){
		refresher.stop();
	}
	
	/**
	 * Seconds are converted to milliseconds, for example 30 becomes 30000. Zero or negative values
	 * are ignored, and so is every call after release nulls the refresher.
	 */
	public void setRefreshInterval(long interval_in_seconds){
		if(interval_in_seconds > 0 && refresher != null){
			refresher.setInterval(1000L * interval_in_seconds);
		}
	}
	
	public boolean hasLoadedAds(){
		return (adList != null && adList.size() > 0);
	}
	
	@Override
	public Activity getActivity(AdClicker who) {
		return activity;
	}
	
	public void onAdClicked(BaseAdInfo data, boolean uploadClickEvent){
		clicker.click(data, uploadClickEvent);
	}
	
	@Override
	public void onAdEvent(BaseAdInfo data, int eventId) {
		reportAdEvent((AdInfo) data, eventId);
	}
	
	/**
	 * Shared as extraObj by every ad in one loadImages call, so onImageReady can count callbacks
	 * and act only on the one that completes the batch.
	 */
	private static class AdBatch {
		public ArrayList<AdInfo> ads = null;
		public int completedCount = 0;
		
		public AdBatch(ArrayList<AdInfo> obj){
			ads = obj;
		}
	}
	
	@Override
	public void onImageReady(int urlTag, AdInfo plfmAd, Object extraObj) {
		AdBatch obj = (AdBatch)extraObj;
		
		obj.completedCount++;
		if(obj.completedCount >= obj.ads.size() && listener != null && refresher != null) {
			ArrayList<AdInfo> ads = obj.ads;
			
			//mark ads those are valid
			int validCount = 0;
			for(int i = 0; i < ads.size(); i++){
				AdInfo ad = ads.get(i);
				int validate = listener.isValidAdInfo(ad, true) ? 1 : 0;
				ad.validMark = validate;
				validCount += validate;
			}
			
			// if some images loaded failed and some others success
			// eliminate those ads whose image load failed
			if(validCount > 0 && validCount < ads.size()){
				// j advances only when an ad is kept, because remove shifts the later ads down
				// into slot j.
				int j = 0;
				while(j < ads.size()){
					AdInfo ad = ads.get(j);
					if(ad.validMark <= 0){
						ads.remove(j);		// image load failed
					}else{
						j++;
					}
				}
			}
			
			boolean loaded = (validCount > 0);		// only return loaded true, when we have valid ads
			refresher.onImagesLoaded(ads, loaded);
		}
	}
	
	@Override
	public void reportRequest() {
		AdNetwork.requestAds(slotId, adType, refresher);
	}
	
	@Override
	public Object parseAdList(JSONObject pJson) {
		JSONArray adsJson = null;
		
		if(pJson != null){
			JSONArray allAdsJson = pJson.optJSONArray("adlist");
			
			do{
				if(allAdsJson == null || allAdsJson.length() <= 0) break;
				
				// "adlist" is removed first so it is not copied into every ad. Top-level keys
				// overwrite any keys of the same name in each ad.
				if(7 == adType){	// splash: copy the top-level fields into every ad
					pJson.remove("adlist");
					for(int i = 0; i < allAdsJson.length(); i++){
						JSONObject obj = allAdsJson.optJSONObject(i);
						copyJsonFields(pJson, obj);
					}	
				}
				
				// make sure that all ads are valid
				adsJson = new JSONArray();
				for(int i = 0; i < allAdsJson.length(); i++){
					JSONObject ad = allAdsJson.optJSONObject(i);
					tempAdInfo.json = ad;
					
					if(listener.isValidAdInfo(tempAdInfo, false)) {
						adsJson.put(ad);
					}
				}
				if(adsJson.length() <= 0) adsJson = null;
			}while(false);
		}
		
		return adsJson;
	}
	
	@Override
	public Object toAdInfoList(Object pJson) {
		JSONArray adsJson = (JSONArray) pJson;
		ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
		
		for(int i = 0; i < adsJson.length(); i++){
			JSONObject obj = adsJson.optJSONObject(i);
			ads.add(new AdInfo(obj));
		}
		
		return ads;
	}
	
	@Override
	public void loadImages(Object adsInfo) {
		int imgType;
		String imgPrefix;
		
		// 3: interstitial, 6: app wall, 7: splash
		switch(adType) {
		case 3:
			imgType = AdInfo.IMG_TAG_CONTENT;
			imgPrefix = "Intersti";
			break;
		case 6:
			imgType = AdInfo.IMG_TAG_ICON;
			imgPrefix = "Appwall";
			break;
		case 7:
			imgType = AdInfo.IMG_TAG_CONTENT;
			imgPrefix = "Splash";
			break;
		default: // do not load image
			refresher.onImagesLoaded(adsInfo, true);
			return;
		}
		
		ArrayList<AdInfo> ads = (ArrayList<AdInfo>)adsInfo;
		AdBatch obj = new AdBatch(ads);
		for(AdInfo ad : ads){
			// Each ad starts out invalid until onImageReady runs its validation pass over the full
			// batch.
			ad.validMark = 0;
			ad.loadImage(imgType, imgPrefix, this, obj);
		}
	}

	/**
	 * Copies every key of jsSrc into jsAll. Any exception ends the copy for that ad and is not
	 * reported.
	 */
	private void copyJsonFields(JSONObject jsSrc, JSONObject jsAll){
		try {
			Iterator<String> iter = jsSrc.keys();
			while (iter.hasNext()) {
				String key = iter.next();
			
				Object value = jsSrc.get(key);	
				
				jsAll.put(key, value);
			}
		} catch (Exception e) { }
	}
	/**
	 * isValidAdInfo is asked twice per ad: with false on raw JSON while parsing, and with true
	 * once images are ready.
	 */
	public interface AdListener {
		// return whether the ad is valid
		boolean isValidAdInfo(AdInfo plfmAd, boolean isImgCacheReady);
	
		// indicate that event eventId has uploaded to server
		void didUploadAdEventId(String requestId, int eventId);
	
		// notify the cached ads list
		void multipleAdDidLoad(ArrayList<AdInfo> adsArray, boolean ret);
	}
	
	@Override
	public void onAdListLoaded(Object ads, boolean ret) {
		if(ret) adList = (ArrayList<AdInfo>)ads;
		listener.multipleAdDidLoad(adList, ret);
	}
	@Override
	public long getRetryDelay(int retriedTimes) {
		long ret = 0;
		switch(adType) {
		case 0:
		case 6:
			ret = 30 * 1000;
			break;
		}
		return ret;
	}
	
	public void reportAdEvent(AdInfo plfmAdInfo, int adEventId){
		// notify the tracking urls of this event
		recordAdEvent(plfmAdInfo, adEventId);
		
		// report the event to the server
        reportEventToServer(plfmAdInfo.getRequestId(), plfmAdInfo.getAdId(), adEventId);
	}
	
	/**
	 * Consecutive ads that share a request id are joined into one comma-separated id list and
	 * uploaded together. For example, request ids A, A, B, A give (A,"id1,id2"), (B,"id3"),
	 * (A,"id4"). Tracking URLs are still pinged for each ad, and an empty list uploads nothing.
	 */
	public void reportAdEvents(ArrayList<AdInfo> pListEventAds, int adEventId){
        String lastReqId = "";
        StringBuilder strAdIdList = new StringBuilder(32);
        for(AdInfo pEventAd : pListEventAds) {
            recordAdEvent(pEventAd, adEventId);
            if (lastReqId.length() <= 0) {
                    lastReqId = pEventAd.getRequestId();
                    strAdIdList.append(pEventAd.getAdId());
            } else if (lastReqId.compareTo(pEventAd.getRequestId()) == 0) {
                    strAdIdList.append(",").append(pEventAd.getAdId());
            } else {
                    reportEventToServer(lastReqId, strAdIdList.toString(), adEventId);

                    lastReqId = pEventAd.getRequestId();
                    strAdIdList.replace(0, strAdIdList.length(), pEventAd.getAdId());
            }
        }
        if (lastReqId.length() > 0) {
                reportEventToServer(lastReqId, strAdIdList.toString(), adEventId);
        }
	}
	
	/**
	 * No callback is passed to the upload, so the listener is told right after the call returns.
	 */
	public void reportEventToServer(String requestId, String adIdStrList, int adEventId) {
        // upload to server
        AdNetwork.uploadAdEvent(requestId, adIdStrList, adEventId, null);
        
        listener.didUploadAdEventId(requestId, adEventId);
	}
	
	/**
	 * Event ids 2, 3 and 5 ping the image, click and download tracking URLs. Any other id is only
	 * uploaded to the server.
	 */
	private void recordAdEvent(AdInfo plfmAdInfo, int adEventId) {
		switch(adEventId) {
		case 2:
			eventUploader.notifyUrls(plfmAdInfo.getImageUrls());
			break;
		case 3:
			eventUploader.notifyUrls(plfmAdInfo.getClickUrls());
			break;
		case 5:
			eventUploader.notifyUrls(plfmAdInfo.getDownloadUrls());
			break;
		default:	// do not record these events
			break;
		}
	}
	
	/**
	 * After release, requests, clicks and event reports must not be made, because those paths use
	 * the nulled fields. setRefreshInterval and onImageReady check for null and do nothing.
	 */
	public void release(){
		if(refresher != null) {
			refresher.release();
		}
		if(clicker != null) {
			clicker.release();
		}
		if(eventUploader != null){
			eventUploader.stop();
		}
		activity = null;
		listener = null;
		refresher = null;
		clicker = null;
		eventUploader = null;
	}
}
