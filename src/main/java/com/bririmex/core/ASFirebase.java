/*
 * Feeds app analytics to Firebase Analytics. Each public method hands its work to
 * ASActivity.runAsync through post, and the matching method ending in Int does the work there.
 * init creates the analytics instance once, tags it with the app type and country, then starts
 * ASCore's remote config load. Until that instance exists, event and screen logging return without
 * doing anything.
 */
package com.bririmex.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ASFirebase {
	
	static final String TAG = "ASFirebase";
	/**
	 * Null until initInt obtains the instance; the logging methods test it before each use.
	 */
	FirebaseAnalytics m_firebaseAnalytics = null;
		
	public void init(final Activity activity, final String appType) {
		 post(() -> {			
			initInt(activity, appType);
		});		
	}
	
	@SuppressLint("MissingPermission")
	 public void initInt(final Activity activity, final String appType) {
		
		// Init calls after the first success do nothing, so the remote config load starts only
		// once per object.
		if (m_firebaseAnalytics != null) return;
		
		m_firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
		
		if (m_firebaseAnalytics == null) return;	
		
		m_firebaseAnalytics.b(true);
		
		m_firebaseAnalytics.c("app_type", appType); 		
		
		// setCountry uses the instance without a null check, so it must run after the check above.
		setCountry();
		
		ASCore.log(TAG, "Init");
					
		ASCore.core.loadRemoteConfig();
	}
	
	public void logEvent(final String key, final String item_category, final String item_action, final long value) {
		post(() -> {
			logEventInt(key, item_category, item_action, value);
		});		
	}
	
	public void logEventInt(final String key, final String item_category, final String item_action, final long value) {
		
		if (m_firebaseAnalytics == null) return;	

	   Bundle params = new Bundle();
	   // Action and category are added only when longer than one character, and value only when
	   // nonzero, where it is stored as a double.
	   if (item_action.length() > 1) params.putString("item_action",  item_action);
	   if (item_category.length() > 1) params.putString("item_category",  item_category);
	   if (value != 0) params.putDouble("item_value",  value);

	   String corKey = key;
	   // Key length must be less than 40 characters
	   if(key.length() >= 40)
	   {
		   // Keeps the first 39 characters; for example, a 45-character key is cut to 39, and the
		   // whole key goes in "full_text".
		   corKey = key.substring(0, 39);
		   params.putString("full_text", key);
	   }
	   
	   // Dots become underscores after truncation; for example, "menu.play" is sent as
	   // "menu_play".
	   corKey = corKey.replace('.', '_');	   
	   
	   m_firebaseAnalytics.a(corKey, params); 
	   
	   try
       {
		   String logKey = key;
		   // The debug line uses "NA" under the same one-character rule that left the parameters
		   // out.
		   if (logKey.length() <= 1) logKey="NA";
		   
		   String action = item_action;
		   if (action.length() <= 1) action="NA";
       
		   String cat = item_category;
		   if (cat.length() <= 1) cat="NA";
		   
           ASCore.log(TAG, "Log event: Key=" + logKey + ", Category=" + cat +  ", Action=" + action + ", Value=" + value);		   
       }
       catch (Exception e) 
       {    	
    	   ASCore.logE(TAG, "Error while printing debug info.");
       }		
	}
	
	void post(final Runnable runnable) 
	{
		ASActivity.runAsync(runnable);
	}
	
	public void setAppType(final String appType) {
		post(() -> {
			setAppTypeInt(appType);
		});		
	}
	
	public void setAppTypeInt(final String appType) { 
		
		 try
		 {
			 // No null check here: if called before init, the call throws and is only logged.
			 m_firebaseAnalytics.c("app_type", appType); 
		 }catch (Exception e) {		
			 ASCore.log(TAG, "Can't change app type");
		}
	}
	
	void setCountry() 
	{
		try {
			// The country comes from the locale in the core context's current configuration.
			java.util.Locale locale =  ASCore.core.context().getResources().getConfiguration().locale;
			String country =  locale.getCountry();
			
			m_firebaseAnalytics.c("app_country", country);
		} catch (Exception e) {			
			ASCore.log(TAG, "Can't get the country code");
			m_firebaseAnalytics.c("app_country", "NA"); 
		}
		
		
		
	}
	
	 public void setCurrentScreen(final String screenName) {
		
		 post(() -> {
				setCurrentScreenInt(screenName);
			});		 
	}
	
	 public void setCurrentScreenInt(final String screenName) {
			
			if (m_firebaseAnalytics == null) return;
			
			Bundle params = new Bundle();
			params.putString("screen_name", screenName);
			
			m_firebaseAnalytics.a("screen_view", params); 	
			
			ASCore.log(TAG, "Set screen to " + screenName);
			
	 }
	
}
