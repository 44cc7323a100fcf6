/*
 * Pairs one page of channels with its ad. getListChannel hands out the stored list itself, so
 * caller edits land here, and either setter can replace a default with null.
 */
package com.allavik.model;

import java.util.ArrayList;

/**
 * One page of channels and its ad. Fields start non-null, as in ListPost.
 */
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
