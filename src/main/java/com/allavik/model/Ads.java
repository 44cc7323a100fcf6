/*
 * Holds a banner's image URL and redirect target, filled by setters; getViewType reports the
 * HEADER_ITEM ordinal so a mixed-row adapter picks the header layout for it.
 */
package com.allavik.model;

/**
 * An ad banner; in lists it is the HEADER_ITEM row.
 */
public class Ads implements IItem {

	private Integer id;
	private String imageUrl;
	private String redirectTo;

	public void setId(Integer id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getRedirectTo() {
		return redirectTo;
	}

	public void setRedirectTo(String redirectTo) {
		this.redirectTo = redirectTo;
	}

	@Override
	public int getViewType() {
		return IItem.RowType.HEADER_ITEM.ordinal();
	}

}
