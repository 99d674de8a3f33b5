/*
 * A lazily created singleton that opens GdprActivity and answers consent questions from the
 * player's stored choice and the device locale. setActivity must be called first. Every method
 * checks the static activity, and when it is null it only logs an error and returns its default.
 * Because the activity is held in a static field, all callers share it and it stays referenced
 * until it is replaced.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;

public class GdprHelper {
	
	private static final String TAG = GdprHelper.class.getSimpleName();
	private static GdprHelper instance = null;
	private static Activity activity = null;
	
	private GdprHelper(){
		
	}
	
	public void setActivity(Activity activity){
		GdprHelper.activity = activity;
	}
	
	public static GdprHelper getInstance(){
		if(instance == null){
			instance = new GdprHelper();
		}
		return instance;
	}
	
	public void OpenVeldanixGdprWindow(){
		if(GdprHelper.activity == null){
			Log.e(TAG, "Activity is not set.. Please set the activity");
		}else{
			// Starts the consent screen from the stored activity and replaces the default opening
			// animation with a fade-in.
			Intent intent = new Intent(GdprHelper.activity.getApplicationContext(), GdprActivity.class);
	    	GdprHelper.activity.startActivity(intent);
	    	GdprHelper.activity.overridePendingTransition(R.anim.fade_in, 0);
		}
	}
	
	public boolean isGdprAlreadyDisplayed(){
		boolean result = false;
		if(GdprHelper.activity == null){
			Log.e(TAG, "activity is not set.. Please set the activity");
		}else{
			SharedPreferences app_preferences = GdprHelper.activity.getSharedPreferences(GdprHelper.activity.getPackageName() + ".promotion", Activity.MODE_PRIVATE);
			// Either stored value, "true" or "false", counts as displayed, because GdprActivity
			// writes one only when the player taps play. A missing key means the screen has not
			// been completed.
			String storedOptin = app_preferences.getString("playerOptin", null);
			showToast("DGPR already displayed " + (storedOptin != null));
			result = storedOptin != null;
		}
		return result;
	}
	
	public boolean IsVeldanixGdprOptin(){
		// The result starts as true, so without an activity the player is treated as opted in.
		// With an activity, only a stored "true" counts, and a missing value gives false.
		boolean result = true;
		if(GdprHelper.activity == null){
			Log.e(TAG, "activity is not set.. Please set the activity");
		}else{
			SharedPreferences app_preferences = GdprHelper.activity.getSharedPreferences(GdprHelper.activity.getPackageName() + ".promotion", Activity.MODE_PRIVATE);
			String storedOptin = app_preferences.getString("playerOptin", null);
			result = "true".equals(storedOptin);
			showToast("Sam is player optout " + storedOptin);
		}
		return result;
	}
	private static void showToast(String message){
    }
	public boolean IsVeldanixCountryGdpr(){
		boolean result = false;
		if(GdprHelper.activity == null){
			Log.e(TAG, "activity is not set.. Please set the activity");
		}else{
			// Uses the country of the configuration locale, which is empty when the locale has no
			// country; an empty code matches nothing and gives false.
			Locale locale = GdprHelper.activity.getApplicationContext().getResources().getConfiguration().locale;
            String iso2 = locale.getCountry();
			// The comparison is case-sensitive against a fixed list, so "FR" matches but "fr"
			// would not.
			if(iso2.equals("FR")|| 
			    iso2.equals("AT")||
			    iso2.equals("BE")||
			    iso2.equals("BG")||
			    iso2.equals("HR")||
			    iso2.equals("CY")||
			    iso2.equals("CZ")||
			    iso2.equals("DK")||
			    iso2.equals("EE")||
			    iso2.equals("FI")||
			    iso2.equals("DE")||
			    iso2.equals("LU")||
			    iso2.equals("GR")||
			    iso2.equals("HU")||
			    iso2.equals("IE")||
			    iso2.equals("IT")||
			    iso2.equals("LV")||
			    iso2.equals("LT")||
			    iso2.equals("MT")||
			    iso2.equals("NL")||
			    iso2.equals("PL")||
			    iso2.equals("PT")||
			    iso2.equals("RO")||
			    iso2.equals("SK")||
			    iso2.equals("SI")||
			    iso2.equals("ES")||
			    iso2.equals("GB")||
			    iso2.equals("SE")
			    ){
				result = true;
			}
		}
		
		return result;
	}
}
