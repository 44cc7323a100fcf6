/*
 * Application subclass whose getTracker builds a Google Analytics tracker from the analytic_config
 * XML resource, and returns null if setup throws.
 */
package com.elvera.mobile;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MncMobileApp extends Application {

	public synchronized Tracker getTracker() {
		// Get tracker.
		Tracker t = null;
		// Any failure is only logged, so callers must null-check the result before sending hits.
		try {
			t = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytic_config);	
		}
		catch (Exception e) {
			Log.e("Analytics", "Failed to initialize Google Analytics V4");
		}
	    
	    return t;
	}	
}
