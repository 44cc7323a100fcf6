/*
 * Application subclass that offers an analytics tracker configured from the analytic_config XML
 * resource.
 */
package com.zalsalin.mobile;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MncMobileApp extends Application {
    
    /**
     * Builds a new tracker on every call and returns null if setup throws, so callers must check
     * for null.
     */
    public synchronized Tracker getTracker() {
        Tracker analyticTracker;
        
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analyticTracker = analytics.newTracker(R.xml.analytic_config);
        } catch (Exception e) {
            Log.e("Analytics", "Failed to initialize Google Analytics V4");
            analyticTracker = null;
        }
        return analyticTracker;
    }
}
