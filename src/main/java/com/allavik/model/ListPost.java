/*
 * Bundles a feed's posts with an Ads and an AdsOnAirActivity object. Every field starts as a fresh
 * instance, so the getters return non-null values until a setter passes null.
 */
package com.allavik.model;

import java.util.ArrayList;

public class ListPost {

	private ArrayList<Post> listPost = new ArrayList<Post>();
	private Ads ads = new Ads();
	private AdsOnAirActivity adsOnAirActivity = new AdsOnAirActivity();

	public Ads getAds() {
		return ads;
	}

	public void setAds(Ads ads) {
		this.ads = ads;
	}

	public ArrayList<Post> getListPost() {
		return listPost;
	}

	public void setListPost(ArrayList<Post> listPost) {
		this.listPost = listPost;
	}

	public AdsOnAirActivity getAdsOnAirActivity() {
		return adsOnAirActivity;
	}

	public void setAdsOnAirActivity(AdsOnAirActivity adsOnAirActivity) {
		this.adsOnAirActivity = adsOnAirActivity;
	}

}
