/*
 * Sends HTTP GET requests to tracking URLs on a dedicated HandlerThread, so callers never wait on
 * the network. notifyUrls posts the array as a tagged message, and handleMessage requests each URL
 * in turn and only logs the outcome. After stop, the handler is null and later notifyUrls calls
 * are dropped.
 */
package com.baidu.appx.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.appx.image.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

//a urls notifier, called by AdManager to notify
//which event has occurred on which ad
//
public class UrlNotifier implements Handler.Callback {
	private HandlerThread notifyThread = null;
	private Handler notifyHandler = null;
	
	public UrlNotifier(){
		notifyThread = new HandlerThread("UrlNotify", 9);
		notifyThread.start();
		notifyHandler = new Handler(notifyThread.getLooper(), this);
	}
	
	public void notifyUrls(JSONArray arrayUrls) {
		if(notifyHandler != null && arrayUrls != null && arrayUrls.length() > 0) {
			Message msg = new Message();
			msg.obj = arrayUrls;
			// handleMessage acts only on messages carrying this tag and a JSONArray, and returns
			// false for anything else.
			msg.what = 15091;
			notifyHandler.sendMessage(msg);
		}
	}
	
	/**
	 * quit ends the looper, so URL batches still queued are never sent.
	 */
	public void stop() {
		if(notifyThread != null){
			notifyThread.quit();
		}
		notifyThread = null;
		notifyHandler = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what != 15091 
				|| !(msg.obj instanceof JSONArray)) return false;
		
		
		JSONArray strArray = (JSONArray)msg.obj;
		for(int i = 0; i < strArray.length(); i++) {
			String strUrl = strArray.optString(i, "");
			if(strUrl.isEmpty()) continue;
			
			HttpURLConnection httpUrlConnection = null;
			InputStream inputStream = null;
			try {
				URL url = new URL(strUrl);
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setConnectTimeout(10000);//millis
				httpUrlConnection.setReadTimeout(5000);//millis;
				httpUrlConnection.setRequestMethod("GET");// default is GET
				
				//receive server response
				int rsp_code = httpUrlConnection.getResponseCode();
				// HttpURLConnection throws here for error response codes, so such responses are
				// logged by the catch.
				inputStream = httpUrlConnection.getInputStream();
				
				Logger.log("UrlNotify ---- with: " + strUrl 
						+ " ,\n\t and response code: " + rsp_code);
				httpUrlConnection.disconnect();
				httpUrlConnection = null;
			}catch (Exception e) {
				Logger.log("UrlNotify ---- with: " + strUrl 
						+ " ,\n\t exception : " + Logger.getStackTraceString(e));
			}
			
			// Cleanup runs on both paths. On success the connection was already disconnected and
			// nulled, so the disconnect below only acts after a failure.
			try{
				if(inputStream != null) inputStream.close();
			}catch(Exception e) { }
			if(httpUrlConnection != null) httpUrlConnection.disconnect();
		}
		
		return true;
	}
}
