/*
 * Bundles one set of feed data: a list of posts, an Ads object and an Activity. All three are
 * created non-null at construction and can be replaced through the setters. The getters hand back
 * the held objects themselves rather than copies, so changes made through them show in this
 * holder.
 */
package com.zalsalin.model;

import java.util.ArrayList;

public class ListPost {

    private ArrayList<Post> listPost = new ArrayList<Post>();
    private Ads ads = new Ads();
    private Activity adsOnAirActivity = new Activity();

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

    public Activity getAdsOnAirActivity() {
        return adsOnAirActivity;
    }

    public void setAdsOnAirActivity(Activity adsOnAirActivity) {
        this.adsOnAirActivity = adsOnAirActivity;
    }
}
