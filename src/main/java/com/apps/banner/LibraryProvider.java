/*
 * Entry point that stores credentials and banner gravity in AppConfig and starts ad work. initSDK
 * saves the id and secret to preferences, requests config, and fetches the ad list when the stored
 * data is stale. showBanner resolves credentials from memory, then preferences, then manifest
 * metadata, before launching the ad flow. closeBanner dismisses the current banner activity if one
 * is registered.
 */
package com.apps.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.Toast;

import com.apps.banner.task.AdStarter;
import com.apps.banner.task.AdTasks;
import com.appsbanner.LibraryInterface;

public class LibraryProvider implements LibraryInterface {

	@Override
    public void showBanner(Context context) {
        // A null context ends the call at once, leaving AppConfig untouched.
        if(context != null) {
            AppConfig.context = context;
        } else {
            return;
        }
        
    	// Credentials fall back in order: in-memory values, then preferences, then manifest
    	// metadata. Each later step runs only when the earlier one left the id as "0" or the
    	// secret empty.
    	if(AppConfig.appId.equals("0") || AppConfig.appSecret.length() == 0){
			SharedPreferences pref = AppConfig.getPreferences();
    		AppConfig.appId = pref.getString(AppConfig.appIdPrefKey, "0");
    		AppConfig.appSecret = pref.getString(AppConfig.appSecretPrefKey, "");
    		if(AppConfig.appId.equals("0") || AppConfig.appSecret.length() == 0){
		    	//try to get app id from app manifest
				try {
					ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					Bundle metaData = applicationInfo.metaData;
					if(metaData != null) {
						AppConfig.appId = metaData.getString(AppConfig.appIdMetaKey);
						AppConfig.appSecret = metaData.getString(AppConfig.appSecretMetaKey);
						// Metadata values are persisted so the next call finds them in
						// preferences. Bundle.getString can return null here, which the check
						// below catches and reports with a toast.
						pref.edit().putString(AppConfig.appIdPrefKey, AppConfig.appId).commit();
						pref.edit().putString(AppConfig.appSecretPrefKey, AppConfig.appSecret).commit();
					}			    
					if(AppConfig.appId==null || AppConfig.appSecret==null || AppConfig.appId.equals("0") || AppConfig.appSecret.length()==0){
						Toast.makeText(context, "sdk init error", Toast.LENGTH_LONG).show();
				    	return;
					}
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
    		}
    	}        
	    AdStarter.launch(AppConfig.context);
    }

    @Override
	public void initSDK(Context context, String appId, String appSecret, int gravity) {
        try{
			// Loads the AsyncTask class so its static initialization happens on the thread calling
			// initSDK.
			Class.forName("android.os.AsyncTask");
		   } catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        AppConfig.context = context;
        AppConfig.bannerGravity = gravity;
        SharedPreferences pref = AppConfig.getPreferences();
        pref.edit().putString(AppConfig.appIdPrefKey, appId).commit();
        pref.edit().putString(AppConfig.appSecretPrefKey, appSecret).commit();
    	AppConfig.appId = appId;
        AppConfig.appSecret = appSecret;

        AdTasks.fetchConfig();

		// The ad list is fetched only when AdTasks reports the cached data as not fresh.
		if(!AdTasks.isDataFresh()){
			AdTasks.fetchAdList("ad");
		}
	}

	@Override
	public void closePop(Context context) {

	}

	@Override
	public void closeBanner(Context context) {
		if (AppConfig.bannerActivity != null) {
			AppConfig.bannerActivity.dismissBanner();
		}

	}
	
}
