/*
 * Holds one page of activities and its ad, both non-null at construction. The getter returns the
 * stored list itself, so caller edits change it, and the setters may store null.
 */
package com.zalsalin.model;

import java.util.ArrayList;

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
