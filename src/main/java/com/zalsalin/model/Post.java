/*
 * Holds one feed post as a plain bean of boxed fields, so every value stays null until its setter
 * runs. It implements IItem as a list row, and Serializable, so all fields, including the two File
 * references, are part of its serialized form. Three getters decode their stored text with
 * URLDecoder on every call, while the setters store the raw value. The stored form is therefore
 * expected to be URL-encoded.
 */
package com.zalsalin.model;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Post implements IItem, Serializable {

    /**
     * The ordinal of LIST_ITEM is 0, so adapters that compare view types see 0 for every post.
     */
    @Override
    public int getViewType() {
        // WARNING this method always return LIST_ITEM type
        return RowType.LIST_ITEM.ordinal();
    }

    public static final String POST_ID_KEY = "post_id_key";

    private Integer id, categoryId, type;
    private Integer countComment;
    private String createdAt;
    private String text;
    private String isActivity;

    private String contentFile;
    private Integer postContentType;
    private String contentImage;
    private String profilePicture;
    private String userName;
    private Integer userId;
    private Integer userType;

    /**
     * Boxed Booleans are null until set, so callers must check for null before unboxing them in a
     * condition.
     */
    private Boolean isLikeClicked;
    private Boolean isOwner;
    private Boolean isTitlingOn;
    private String titling;
    private Integer activityId;

    private Integer countLike;
    private File imageFile;
    private File videoFile;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCountComment() {
        return countComment;
    }

    public void setCountComment(Integer countComment) {
        this.countComment = countComment;
    }

    public Integer getCountLike() {
        return countLike;
    }

    public void setCountLike(Integer countLike) {
        this.countLike = countLike;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Boolean getIsLikeClicked() {
        return isLikeClicked;
    }

    public void setIsLikeClicked(Boolean isLikeClicked) {
        this.isLikeClicked = isLikeClicked;
    }

    public Integer getPostContentType() {
        return postContentType;
    }

    public void setPostContentType(Integer postContentType) {
        this.postContentType = postContentType;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public String getTitling() {
        return titling;
    }

    public void setTitling(String titling) {
        this.titling = titling;
    }

    public Boolean getIsTitlingOn() {
        return isTitlingOn;
    }

    public void setIsTitlingOn(Boolean isTitlingOn) {
        this.isTitlingOn = isTitlingOn;
    }

    /**
     * Decodes on every call: a stored "Hello+world%21" reads as "Hello world!". A malformed escape
     * such as "%zz" makes URLDecoder throw IllegalArgumentException, which is not caught here.
     */
    public String getText() {
        String textMessage = "";
        // UTF-8 is supported on every Java platform, so the catch and its empty-string result are
        // not reached in practice.
        try {
            textMessage = URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return textMessage;
    }

    /**
     * Stores the value as given. Plain text that contains '+' or '%' changes when read back; for
     * example, "1+1" becomes "1 1".
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getContentImage() {
        // The local shadows the field. this.contentImage is the stored encoded value, and the
        // decode never overwrites it.
        String contentImage = "";
        try {
            contentImage = URLDecoder.decode(this.contentImage, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return contentImage;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    /**
     * The same decode-on-read rule as getText applies; the stored field keeps its encoded form.
     */
    public String getContentFile() {
        String contentFile = "";
        try {
            contentFile = URLDecoder.decode(this.contentFile, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return contentFile;
    }

    public void setContentFile(String contentFile) {
        this.contentFile = contentFile;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public void setIsActivity(String isActivity) {
        this.isActivity = isActivity;
    }

    public Boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(Boolean isOwner) {
        this.isOwner = isOwner;
    }
}
