/*
 * Holds one page of channels and its ad, both non-null at construction. getListChannel returns the
 * stored list itself, so caller edits change it, and the setters may store null.
 */
package com.zalsalin.model;

import java.util.ArrayList;

public class ListChannel {

    private ArrayList<Channel> listChannel = new ArrayList<Channel>();
    private Ads ads = new Ads();

    public ArrayList<Channel> getListChannel() {
        return listChannel;
    }

    public void setListChannel(ArrayList<Channel> listChannel) {
        this.listChannel = listChannel;
    }

    public Ads getAds() {
        return ads;
    }

    public void setAds(Ads ads) {
        this.ads = ads;
    }
}
