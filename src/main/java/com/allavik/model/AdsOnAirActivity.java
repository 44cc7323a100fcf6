/*
 * Collects an on-air banner's fields through setters, and only text can be read back, so callers
 * get the banner's text and nothing else from this class. isEvent is a primitive boolean and reads
 * false until setIsEvent runs, while the boxed id starts null.
 */
package com.allavik.model;

/**
 * The on-air activity banner of a post list page.
 */
public class AdsOnAirActivity {

	private Integer id;
	private String activityName;
	private String text;
	private String redirectTo;
	private String imageUrl;
	private boolean isEvent;
	private String wordingJoin;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setRedirectTo(String redirectTo) {
		this.redirectTo = redirectTo;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIsEvent(boolean isEvent) {
		this.isEvent = isEvent;
	}

	public void setWordingJoin(String wordingJoin) {
		this.wordingJoin = wordingJoin;
	}

}
