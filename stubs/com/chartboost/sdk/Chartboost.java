// Stand-in for the Chartboost ad network SDK, which is not rebuilt here: it shows no ad, writes
// each interstitial request to the log, and never holds an open ad, so the back key passes on.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	public static final String TAG = "Chartboost";
	private static final Chartboost shared = new Chartboost();

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
	}

	public void cacheInterstitial() {
		Log.i(TAG, "cacheInterstitial");
	}

	public void showInterstitial() {
		Log.i(TAG, "showInterstitial");
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	/** No ad is ever open, so the key is never consumed. */
	public boolean onBackPressed() {
		return false;
	}
}
