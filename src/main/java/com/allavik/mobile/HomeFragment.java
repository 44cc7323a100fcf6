/*
 * An empty support-library Fragment with only the public no-argument constructor that fragment
 * restoration requires.
 */
package com.allavik.mobile;

import android.support.v4.app.Fragment;

/**
 * Page that MainFragmentPagerAdapter shows past the third title; it has no content of its own.
 */
public class HomeFragment extends Fragment {

	public HomeFragment() {
	}

}
