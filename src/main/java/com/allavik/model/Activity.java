/*
 * A plain holder for one activity entry, filled through setters and read back by getters, with
 * getViewType tagging it for adapters that mix row kinds. Its boxed fields start null until set,
 * so a caller that unboxes getId or getPostType before the matching setter has run gets a
 * NullPointerException.
 */
package com.allavik.model;

import java.io.Serializable;

/**
 * An activity row (LIST_ITEM). Serializable because it travels as the "activity_key" extra.
 */
public class Activity implements IItem, Serializable {

	private Integer id;
	private String name;
	private String imagePath;
	private String shortDescription;
	private String longDescription;
	private Integer categoryId;
	private String postHintForm;
	private String postTitle;
	private String postDetail;
	private Integer postType;

	public Integer getId() {
		return id;
	}

	/**
	 * setId takes a primitive int, so once an id is set it can never go back to null.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public String getPostHintForm() {
		return postHintForm;
	}

	public void setPostHintForm(String postHintForm) {
		this.postHintForm = postHintForm;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostDetail() {
		return postDetail;
	}

	public void setPostDetail(String postDetail) {
		this.postDetail = postDetail;
	}

	public Integer getPostType() {
		return postType;
	}

	public void setPostType(Integer postType) {
		this.postType = postType;
	}

	@Override
	public int getViewType() {
		// The ordinal of IItem.RowType is the view type, so reordering those constants changes the
		// value every activity row reports.
		return IItem.RowType.LIST_ITEM.ordinal();
	}

}
