/*
 * Keeps one latitude and longitude pair in static fields and fills it from the network location
 * provider. ensureLocation reports whether a fix is stored. If none is stored and the
 * coarse-location permission is held, it posts requestNetworkLocation to the main looper. That
 * registers a listener which stores the first location it receives and then unregisters itself.
 * Callers read the pair through the getters once a later ensureLocation call returns true.
 */
package com.baidu.appx.image;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationUtil{

	private static double latitude= 0.0;
	private static double longitude= 0.0;

	public static boolean ensureLocation(){
		boolean has= true;
		// A pair within 0.000001 of zero on both axes is treated as "no fix yet". A true fix at
		// exactly 0,0 would therefore also count as missing.
		if(Math.abs(latitude)< 0.000001 && 
				Math.abs(longitude)< 0.000001){
			has= false;
			//if has permission, do request
			if(AppContext.hasPermission("android.permission.ACCESS_COARSE_LOCATION")){
				// Posted to the main looper because requestLocationUpdates without a Looper
				// argument delivers to the calling thread's Looper. Each call made while no fix is
				// stored posts another request.
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
						requestNetworkLocation();
					}
				});
			}
		}
		// Returns false on the call that starts a request, and the values arrive only later.
		return has;
	}
	
	public static double getLatitude(){
		return latitude;
	}
	
	public static double getLongitude(){
		return longitude;
	}
	
	public static void requestNetworkLocation(){
		try{
			final LocationManager locationManager = 
					(LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
     
	        LocationProvider provider =
	        		locationManager.getProvider(
	        				LocationManager.NETWORK_PROVIDER);
	        boolean networkEnabled= (provider!= null);
	        // Returns quietly when the device offers no network provider, leaving the coordinates
	        // at zero.
	        if(!networkEnabled){
	        	return;
	        }
      
			LocationListener locationListener = new LocationListener(){
				
				@Override
				public void onLocationChanged(Location location){
					Logger.debug( "on location changed");
					if (location != null){
						longitude= location.getLongitude();
						latitude= location.getLatitude();
					}
					// The listener removes itself after the first callback, even for a null
					// location, so each request yields at most one update.
					locationManager.removeUpdates(this);
				}
     
				@Override
				public void onProviderDisabled(String provider){
					Logger.debug("onProviderDisable" );
				}
     
				@Override
				public void onProviderEnabled(String provider){
					Logger.debug("onProviderEnable");
				}

				@Override
				public void onStatusChanged(String provider, int status,
					Bundle extras){
					Logger.debug( "on status changed");
				}
			};


			// Minimum time 0 and minimum distance 0 mean the first available update is delivered.
			// Exceptions here, including a missing permission, are only logged.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
					0, 0, locationListener);
		}catch(Exception ex){
			Logger.error(ex);
		}
    }
}
