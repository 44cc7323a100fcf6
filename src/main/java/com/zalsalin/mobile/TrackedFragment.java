/*
 * Subclasses inherit the hit sent in onResume, so each one's simple class name becomes its screen
 * name. The host activity's Application must be MncMobileApp, or the cast fails.
 */
package com.zalsalin.mobile;

import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A fragment that sends a screen view, named after its class, each time it is shown.
 */
public class TrackedFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();

        Tracker t = ((MncMobileApp) getActivity().getApplication()).getTracker();
        // With no tracker, the hit is skipped and the fragment still resumes normally.
        if (t != null) {
            // The screen name is set on the shared Tracker, so later hits sent through it carry
            // this name until another screen sets its own.
            t.setScreenName(getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
