/*
 * Pairs one page of activities with its ad. getListActivity returns the stored list itself, so
 * callers that add or clear items change this object, and either setter can still replace a
 * default with null.
 */
package com.allavik.model;

import java.util.ArrayList;

/**
 * One page of activities and its ad. Fields start non-null, as in ListPost.
 */
public class ListActivity {

	private ArrayList<Activity> listActivity = new ArrayList<Activity>();
	private Ads ads = new Ads();

	public ArrayList<Activity> getListActivity() {
		return listActivity;
	}

	public void setListActivity(ArrayList<Activity> listActivity) {
		this.listActivity = listActivity;
	}

	public Ads getAds() {
		return ads;
	}

	public void setAds(Ads ads) {
		this.ads = ads;
	}

}
