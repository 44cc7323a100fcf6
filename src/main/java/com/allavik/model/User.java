/*
 * A user profile holder filled from a social-media sign-in and read back field by field, with no
 * logic beyond storing values. The id and socialMediaType setters take primitive ints while their
 * getters return Integer, so each reads null until set and cannot be reset to null afterwards. The
 * OAuth token and its secret are kept as plain Strings next to the profile fields.
 */
package com.allavik.model;

import java.util.Date;

public class User {

	private Integer id;
	private Integer socialMediaType;
	private String socialMediaId;
	private String userName;
	private String name;
	private String noHandphone;
	private String email;
	private String sex;
	/**
	 * dateOfBirth keeps the caller's Date object itself, so later changes to that object show
	 * through getDateOfBirth.
	 */
	private Date dateOfBirth;
	private String location;
	private String oAuthToken;
	private String oAuthTokenSecret;
	/**
	 * The small and full-size profile image URLs are set independently; either may be null while
	 * the other is filled.
	 */
	private String profileImageUrlSmall;
	private String profileImageUrlReal;

	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getSocialMediaType() {
		return socialMediaType;
	}

	public void setSocialMediaType(int socialMediaType) {
		this.socialMediaType = socialMediaType;
	}

	public String getSocialMediaId() {
		return socialMediaId;
	}

	public void setSocialMediaId(String socialMediaId) {
		this.socialMediaId = socialMediaId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNoHandphone() {
		return noHandphone;
	}

	public void setNoHandphone(String noHandphone) {
		this.noHandphone = noHandphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * The OAuth accessors keep the field's lowercase o after get and set, as in getoAuthToken, so
	 * callers must use exactly that spelling.
	 */
	public String getoAuthToken() {
		return oAuthToken;
	}

	public void setoAuthToken(String oAuthToken) {
		this.oAuthToken = oAuthToken;
	}

	public String getoAuthTokenSecret() {
		return oAuthTokenSecret;
	}

	public void setoAuthTokenSecret(String oAuthTokenSecret) {
		this.oAuthTokenSecret = oAuthTokenSecret;
	}

	public String getProfileImageUrlSmall() {
		return profileImageUrlSmall;
	}

	public void setProfileImageUrlSmall(String profileImageUrlSmall) {
		this.profileImageUrlSmall = profileImageUrlSmall;
	}

	public String getProfileImageUrlReal() {
		return profileImageUrlReal;
	}

	public void setProfileImageUrlReal(String profileImageUrlReal) {
		this.profileImageUrlReal = profileImageUrlReal;
	}

}
