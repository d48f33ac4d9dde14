/*
 * Keeps three UI icons (download, close, corner) in an "ImageCache" folder on the SD card,
 * together with a "ResourceVersion" file. The constructor reads the local version, which falls
 * back to "0". checkUpdate sends that version to the server. The reply supplies a version and
 * three icon URLs, and when the remote version is numerically higher the folder is cleared and all
 * three icons are downloaded again. The new version is written only after the third icon is saved.
 * The path getters return the cached file, or a fallback name when no matching file exists.
 */
package com.baidu.appx.ad;

import com.baidu.appx.error.AdError;
import com.baidu.appx.http.HttpConnection;
import com.baidu.appx.net.AdNetwork;
import com.baidu.appx.net.AdRequestCallback;
import com.baidu.appx.image.FileUtil;
import com.baidu.appx.image.ImageDownloader;
import com.baidu.appx.image.JsonUtils;
import com.baidu.appx.image.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class ResourceCache {
	private final String versionFileName = "ResourceVersion";
	private final String downloadIconName = "DownloadIcon";
	private final String closeIconName = "CloseIcon";
	private final String cornerIconName = "CornerIcon";

	private final String gifExt = ".gif";
	private final String jpgExt = ".jpg";
	private final String pngExt = ".png";
	private String localVersion;
	private String remoteVersion;
	
	/**
	 * Counts icons saved since the last version write. It is static, and writeLocalVersion resets
	 * it.
	 */
	private static int pendingDownloads = 0;
	
	/**
	 * Holder idiom: the instance is created on the first getInstance call, under the JVM's
	 * class-initialization lock.
	 */
	private static class InstanceHolder {
		static final ResourceCache instance = new ResourceCache();
	}
	
	public static ResourceCache getInstance(){
		return InstanceHolder.instance;
	}
	
	private ResourceCache(){
		localVersion = readLocalVersion();
		Logger.log("local resouce version:" + localVersion);
	}
	
	public void checkUpdate(){
		AdNetwork.checkResourceVersion(localVersion,  new AdRequestCallback() {
			
			@Override
			public void onResponse(HttpConnection conn, AdError error, JSONObject result) {
				// Only a non-null error with a non-zero code stops processing. A null error or
				// code 0 goes on to parsing.
				if(error != null && error.code != 0){
					Logger.log(error);
					return;
				}
				try {
					// If any key is missing, getString throws and the catch skips both the version
					// update and the GI step.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Version", result.getString("resourceVersion"));
					map.put("downIconUrl", result.getString("downIcon"));
					map.put("closeIconUrl", result.getString("closeIcon"));
					map.put("cornerIconUrl", result.getString("cornerIcon"));
					applyRemoteVersion(map);
					
					// GI should be turned on
					boolean isGI = JsonUtils.getBoolean(result, "IsGI");
					if(isGI) AdNetwork.connectGI();
					
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Deletes every file in the folder, the version file included, so the re-read version falls
	 * back to "0".
	 */
	public void clearLocalResources() {
		File dir = new File(getCacheDirectory());
		if(dir.exists() && dir.isDirectory()){
			File[] files = dir.listFiles();
			for(int i = 0; i < files.length; i++){
				files[i].delete();
			}
		}
		localVersion = readLocalVersion();
		Logger.log("clean local resource");
	}
	
	/**
	 * Returns the cached icon's full path, or the bare name "appx_download" when the folder or the
	 * file is missing.
	 */
	public String getDownloadIconPath() {
		String path = "appx_download";
		String dir = getCacheDirectory();
		if(dir != null){
			String name = findFileByPrefix(dir, downloadIconName);
			if(name != null) path = dir + File.separator + name;
		}
		return path;
	}
	
	public String getCloseIconPath() {
		String path = "appx_close";
		String dir = getCacheDirectory();
		if(dir != null){
			String name = findFileByPrefix(dir, closeIconName);
			if(name != null) path = dir + File.separator + name; 
		}
		return path;
	}
	
	public String getCornerIconPath() {
		String path = "appx_logo";
		String dir = getCacheDirectory();
		if(dir != null){
			String name = findFileByPrefix(dir, cornerIconName);
			if(name != null) path = dir + File.separator + name; 
		}
		return path;
	}
	
	// do not take file extension into account
	private String findFileByPrefix(String parentDir, String prefix){
		String ret = null;
		File dir = new File(parentDir);
		if(dir.exists() && dir.isDirectory()){
			String[] names = dir.list();
			int pos = -1;
			for(int i = 0; i < names.length; i++){
				pos = names[i].indexOf(prefix);
				if(pos >= 0) ret = names[i];
			}
		}
		return ret;
	}
	
	/**
	 * remoteVersion is stored before the comparison so that saveStream can write it later.
	 * Versions are compared as floats, so local "1.2" against remote "1.10" gives 1.2 > 1.1 and no
	 * update. A non-numeric version throws, and checkUpdate's catch handles it.
	 */
	private void applyRemoteVersion(HashMap<String, String> map){
		remoteVersion = map.get("Version");
		
		float localVer = Float.parseFloat(localVersion);
		float remoteVer = Float.parseFloat(remoteVersion);
		
		if(localVer < remoteVer){
			clearLocalResources();
			downloadIcons(map);
		}
	}
	
	private void downloadIcons(HashMap<String, String> info){
		downloadIcon(info.get("downIconUrl"), downloadIconName);
		downloadIcon(info.get("closeIconUrl"), closeIconName);
		downloadIcon(info.get("cornerIconUrl"), cornerIconName);
	}
	
	/**
	 * Stores the file as storedName plus the URL's extension. The callback ignores error and
	 * relies only on filePath being non-null.
	 */
	private void downloadIcon(String iconUrl, final String storedName){
		ImageDownloader.getInstance().load(iconUrl, new ImageDownloader.DownloadCallback() {
			
			@Override
			public void onLoaded(Error error, String url, String filePath) {
				InputStream iconStream = null;
				if(filePath != null) {
					try {
						iconStream = new FileInputStream(new File(filePath));
					} catch (FileNotFoundException e) {
						Logger.log(e);
					}
				}
				if(iconStream != null) {
					String storeFullName = getCacheDirectory() + File.separator + storedName 
							+ getImageExtension(url);
					saveStream(iconStream, storeFullName);
				}
			}
		});
	}
	
	/**
	 * Example: "a/b.png" gives ".png", while "a/b.png?v=2" gives "", so that file is saved without
	 * an extension. findFileByPrefix still finds it.
	 */
	private String getImageExtension(String url){
		String ext = "";
		if(url.endsWith(gifExt)) ext = gifExt;
		else if(url.endsWith(jpgExt)) ext = jpgExt;
		else if(url.endsWith(pngExt)) ext = pngExt;
		return ext;
	}
	
	/**
	 * Overwrites any existing file. On an exception the streams are closed quietly and the counter
	 * is not incremented, so the version file is not written in that round.
	 */
	private void saveStream(InputStream iconStream, String fullName){
		BufferedOutputStream bos = null;
		try{
			File dstFile = new File(fullName);
			if(!dstFile.exists()) {
				File dir = new File(dstFile.getParent());
				dir.mkdirs();
				dstFile.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(dstFile));
			byte[] buff = new byte[1024];
			while(true) {
				int len = iconStream.read(buff);
				if(len == -1) break;
				bos.write(buff, 0, len);
			}
			bos.flush();
			bos.close();
			iconStream.close();
			
			// once all three icons are stored, save the new version
			pendingDownloads++;
			// 3 matches the three downloadIcon calls made by downloadIcons.
			if(pendingDownloads == 3){
				writeLocalVersion(remoteVersion);
			}
		}catch(Exception e){
			FileUtil.closeQuietly(bos);
			FileUtil.closeQuietly(iconStream);
		}
	}
	
	/**
	 * Returns the whole file content, decoded with the platform default charset, or "0" if the
	 * file is missing or reading fails.
	 */
	private String readLocalVersion(){
		String path = getCacheDirectory() + File.separator + versionFileName;
		String version = "0";
		FileInputStream fin = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				fin = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();  
				byte[] buffer = new byte[1024];    
				int len;    
				while ((len = fin.read(buffer)) != -1) {  
					bos.write(buffer, 0, len);      
				}  
				version = bos.toString();
				bos.close(); 
				fin.close();
			}
		} catch (Exception e) {
			FileUtil.closeQuietly(fin);
		}
		return version;
	}
	
	/**
	 * The counter is reset first. localVersion changes only after the write succeeds.
	 */
	private void writeLocalVersion(String version){
		pendingDownloads = 0;
		String path = getCacheDirectory() + File.separator + versionFileName;
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				File fileNew = new File(file.getParent());
				fileNew.mkdirs();

				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			fos.write(version.getBytes());
			fos.close();
			
			localVersion = version;
			Logger.log("local resouce version update to:" + localVersion);
		} catch (Exception e) {
			FileUtil.closeQuietly(fos);
		}
	}

	/**
	 * Returns null when no SD card path is available.
	 */
	private String getCacheDirectory() {
		String sdcardPath = FileUtil.getSdCardPath();
		if (sdcardPath == null) {
			return null;
		}
		return sdcardPath + File.separator + "ImageCache";
	}
}
