/*
 * A comment on a post, built by setters and read by getters, with no behaviour of its own. The id
 * and postId setters take primitive ints while their getters return Integer, so both read null
 * until set and can never be cleared back to null; userId, by contrast, accepts null.
 */
package com.allavik.model;

import java.util.Date;

public class Comment {

	private Integer id;
	private Integer postId;
	private Integer userId;
	private String userName;
	private Date createdDate;
	private String imageUrl;
	private String comment;

	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * The Date is stored as passed, not copied, so a caller that later changes that Date object
	 * changes this comment's date too.
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
