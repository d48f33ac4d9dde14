/*
 * Fetches an image URL into a cache file whose name comes from an optional prefix, a hex hash of
 * the URL and the URL's extension, and reports the local path through a DownloadCallback. A file
 * that already exists is reported at once on the caller's thread. Otherwise the request travels as
 * a HashMap message to a background HandlerThread, which performs an HTTP GET and writes the file.
 * A second message then carries the same map to a handler on the constructing thread's Looper,
 * which invokes the callback. A single lazily built instance owns both handlers and the cache
 * directory.
 */
package com.baidu.appx.image;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.appx.codec.HashUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ImageDownloader implements Handler.Callback{

	private HandlerThread workThread;
	private Handler workHandler;
	private Handler mainHandler;
	
	/**
	 * The work handler runs on the new background thread. The main handler binds to the Looper of
	 * the thread calling this, so the first getInstance must happen on a thread that has a Looper,
	 * or the Handler constructor throws. Both handlers dispatch to handleMessage.
	 */
	private void initHandlers(){
		workThread = new HandlerThread("AppxLoadImg");
		workThread.start();
		workHandler = new Handler(workThread.getLooper(), this);
		mainHandler = new Handler(this);
	}
	
    /**
     * Evaluated once, when the class is initialized, so AppContext must already hold a context by
     * the first use.
     */
    private static final String cacheDir= FileUtil.getStorageDir(AppContext.getContext())
    		+"/com.baidu.appx.images.downloads/";
    
    private void ensureCacheDir(){
    	File dirFile= new File(cacheDir);
    	if(!dirFile.exists()){
    		// mkdir creates only the last directory, so the storage directory returned by FileUtil
    		// must already exist.
    		dirFile.mkdir();
    	}
    }
    
    private ImageDownloader(){
    	initHandlers();
    	ensureCacheDir();
    }
    
    /**
     * The holder class is initialized only on the first getInstance call, which builds the
     * singleton exactly once.
     */
    private static class InstanceHolder{
    	private static ImageDownloader instance= new ImageDownloader();
    }
    public static ImageDownloader getInstance(){
    	return InstanceHolder.instance;
    }
    
	public void load(String url, DownloadCallback callback){
		load(url, "", callback);
	}
    
	/**
	 * A null callback is skipped. The path is passed through nullToEmpty, which is how a path
	 * removed after a failed download reaches the callback.
	 */
	private void notifyCallback(DownloadCallback callback, Error error,
			String url, String filePath){
		if(callback!= null){
			callback.onLoaded(error, url, 
					UrlUtil.nullToEmpty(filePath));
		}
	}
	
	public void load(String url, String fileNamePrefix, DownloadCallback callback){
		if(UrlUtil.isEmpty(url)){
			notifyCallback(callback, 
					new Error("DownloadImageMng: url cannot be empty!"), 
					url, "");
			return;
		}
		
		String filePath= getCachePath(url, fileNamePrefix);
		File file= new File(filePath);
		if(file.exists()){//has been downloaded.
			notifyCallback(callback, 
					null, 
					url, filePath);
		}else{
			// The map carries the URL, callback and target path through both messages, so the
			// callback is never held anywhere else.
			HashMap<String, Object> hashMap= new HashMap<String, Object>();
			hashMap.put(KEY_URL, url);
			hashMap.put(KEY_CALLBACK, callback);
			hashMap.put(KEY_FILE_PATH, filePath);
	        Message msg= new Message();
	        msg.obj= hashMap;
			msg.what= MSG_DOWNLOAD;
			workHandler.sendMessage(msg);
		}
	}

	/**
	 * For example, the prefix "bg_" gives cacheDir + "bg_" + the hex digest of the URL bytes + the
	 * extension, so one URL with different prefixes is cached as separate files.
	 */
	private String getCachePath(String url, String fileNamePrefix){
		fileNamePrefix= UrlUtil.nullToEmpty(fileNamePrefix);
		String fileName= HashUtil.digestHex(url.getBytes());
		String ext= UrlUtil.getExtension(url, true);
	
		StringBuilder result= new StringBuilder(cacheDir);
		result.append(fileNamePrefix).append(fileName).append(ext);
		return result.toString();
	}
	
	/**
	 * Returns null on any non-200 status or exception, and then disconnects the connection.
	 */
	private InputStream openStream(String stringUrl){
        HttpURLConnection conn= null;
        InputStream inputStream= null;
        try{
        	URL url = new URL(stringUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Ten seconds to connect and twenty seconds per read, in milliseconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            int code =conn.getResponseCode();
            if(HttpURLConnection.HTTP_OK == code){
            	// On success the connection stays open, because the returned stream still reads
            	// from it.
            	InputStream orgStream= conn.getInputStream();
                if(orgStream!= null){
                    inputStream= new WrappedInputStream(orgStream);
                }
            }else{
            	conn.disconnect();
            }
        }catch(Exception ex){
            if(conn!= null){
            	conn.disconnect();
            }
        }
        return inputStream;
    }
	
	/**
	 * Runs on the work thread. Any failure to open or write marks the request as not cached.
	 */
	private void downloadImage(Message msg, HashMap<String, Object> hashMap){
		String stringUrl= (String)hashMap.get(KEY_URL);
        String path= (String)hashMap.get(KEY_FILE_PATH);
        InputStream stream= openStream(stringUrl);
        boolean failToCache= (stream== null);
		try {
			FileUtil.writeToFile(path, stream);
		} catch (Exception e) {
        	failToCache= true;
        }
        
        if(failToCache){
        	// Removing the path makes the callback receive no file path, which is the only failure
        	// signal the caller gets.
        	hashMap.remove(KEY_FILE_PATH);
        }
        
        Message msg2= new Message();
        msg2.what= MSG_DID_DOWNLOAD;
        msg2.obj= hashMap;
        // Sends the same map back so that the callback runs on the main handler's thread, not on
        // the work thread.
        mainHandler.sendMessage(msg2);
	}
	
	/**
	 * Runs on the main handler's thread. The error argument is always null here, even when the
	 * download failed.
	 */
	private void deliverCached(Message msg, HashMap<String, Object> hashMap){
		String stringUrl= (String)hashMap.get(KEY_URL);
        String path= (String)hashMap.get(KEY_FILE_PATH);
        DownloadCallback callback= 
        		(DownloadCallback)hashMap.get(KEY_CALLBACK);
        notifyCallback(callback, 
				null, 
				stringUrl, path);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean result= false;
		// Messages without a HashMap, or with an unknown what code, return false and are left
		// unhandled.
		if(msg.obj instanceof HashMap<?, ?>){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hashMap=  
	        		(HashMap<String, Object>)msg.obj;
	        
	        switch(msg.what){
	        case MSG_DOWNLOAD:
	        	downloadImage(msg, hashMap);
	        	result= true;
	        	break;
	        case MSG_DID_DOWNLOAD:
	        	deliverCached(msg, hashMap);
	        	result= true;
	        	break;
	        }
		}
    	return result;
	}
	
	public static interface DownloadCallback{
		void onLoaded(Error error, String url, String filePath);
	}
	
	static final String KEY_URL= "KEY_URL";
	static final String KEY_CALLBACK= "KEY_CALLBACK";
	static final String KEY_FILE_PATH= "KEY_FILE_PATH";
	
	/**
	 * The two codes tell the download step on the work thread apart from the delivery step on the
	 * main thread.
	 */
	static final int MSG_DOWNLOAD= 0x3b5a;
	static final int MSG_DID_DOWNLOAD= 0x3a5b;
}
