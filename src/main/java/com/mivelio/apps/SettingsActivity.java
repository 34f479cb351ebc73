/*
 * Preference screen built from R.xml.preferences, whose title shows the app version. While the
 * activity is resumed it listens for shared-preference changes and passes each changed key to the
 * main activity's OptionsSharedChanged.
 */
package com.mivelio.apps;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String LOG_TAG = "SettingsActivity";
	/**
	 * Static, so every instance shares the value; it is copied from the main activity in onCreate.
	 */
	private static boolean bCompileForDebugApp = false;
	
	private NFCappsActivity hMainActivity = null;

	//-----------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//
		hMainActivity = NFCappsActivity.getMainActivityPtr();
		// The main activity pointer must be set before this screen opens, because it is
		// dereferenced here.
		bCompileForDebugApp = hMainActivity.getIsCompileForDebugApp();
		if(bCompileForDebugApp) {
			Log.i(LOG_TAG,"onCreate()");
		}
		//
		String versionNam = "";
		int versionNum = 0;
		try {
		    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    versionNam = pinfo.versionName;
		    versionNum = pinfo.versionCode; 
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}		
		String sTitle = this.getTitle().toString();
		// Name and code are joined with no separator: versionName "1.2" and versionCode 5 give
		// "1.25". If the package lookup fails, the suffix is just "0".
		sTitle = sTitle+"            "+versionNam+versionNum;
		setTitle(sTitle);
		
		addPreferencesFromResource(R.xml.preferences);		
	}
	

	//-----------------------------------------------------------------------------
	@Override
	protected void onResume() {
	    // Registering here and unregistering in onPause pairs the calls, so changes made while
	    // paused never reach the main activity.
	    super.onResume();
	    // Listen for preference changes while resumed
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	
	//-----------------------------------------------------------------------------
	@Override
	protected void onPause() {
	    super.onPause();
	    // Stop listening for preference changes while paused
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	
	//-----------------------------------------------------------------------------
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The main activity receives both the preferences and the changed key, and it decides what
		// to do with each change.
		hMainActivity.OptionsSharedChanged(sharedPreferences, key);
	}	

}
