/*
 * A serializable feed entry whose view type marks it as a LIST_ITEM row. Plain accessors hold its
 * fields, except the image path and text content. Those two are stored as given and URL-decoded on
 * every read. The integer constants give the values that belong in type (1 to 4) and
 * postContentType (101 to 103).
 */
package com.allavik.model;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

public class Post implements IItem, Serializable {
    private Integer id;

    public static final String POST_ID_KEY = "post_id_key";

    /**
     * Fields are boxed types, so each reads as null until set. Unboxing such a getter result, e.g.
     * getCountLike() into an int, then throws NullPointerException.
     */
    private String title;
    /**
     * These are local File objects, separate from imagePath; java.io.File is Serializable, so they
     * are serialized with the post.
     */
    private File imageFile;
    private File videoFile;
    private String imagePath;
    private Date createdDate;
    private String textContent;
    private String mediaContent;
    private Boolean isHasVideo;
    private Integer countComment;
    private Integer countLike;
    private Boolean isLikeClicked;
    /**
     * Holds a POST_TYPE_* value by the constants' grouping; the setter accepts any Integer.
     */
    private Integer type;
    /**
     * Holds a POST_CONTENT_TYPE_* value; the setter accepts any Integer.
     */
    private Integer postContentType;
    private Integer userId;
    private Integer activityId;

    // POST TYPE
    public static final int POST_TYPE_CHANNEL = 1;
    public static final int POST_TYPE_ACTIVITY = 2;
    public static final int POST_TYPE_USER = 3;
    public static final int POST_TYPE_SELEB = 4;

    // Content Type
    public static final int POST_CONTENT_TYPE_TEXT = 101;
    public static final int POST_CONTENT_TYPE_IMAGE = 102;
    public static final int POST_CONTENT_TYPE_VIDEO = 103;

    public Post() {

    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        // Decodes percent escapes and turns '+' into a space, e.g. stored "a%20b+c" reads as "a b
        // c". Null reads as "". A malformed escape such as "%zz" throws IllegalArgumentException
        // to the caller.
        try {
            return imagePath != null ? URLDecoder.decode(imagePath, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        try {
            // Decodes the same way as getImagePath(). Because the raw value is kept and decoded on
            // each call, setting plain text that contains '%' or '+' changes it on read.
            return textContent != null ? URLDecoder.decode(textContent, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }

    public void setMediaContent(String mediaContent) {
        this.mediaContent = mediaContent;
    }

    public String getMediaContent() {
        return mediaContent;
    }

    public void setIsHasVideo(Boolean isHasVideo) {
        this.isHasVideo = isHasVideo;
    }

    public Boolean getIsHasVideo() {
        return isHasVideo;
    }

    public void setCountComment(Integer countComment) {
        this.countComment = countComment;
    }

    public Integer getCountComment() {
        return countComment;
    }

    public void setCountLike(Integer countLike) {
        this.countLike = countLike;
    }

    public Integer getCountLike() {
        return countLike;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    @Override
    public int getViewType() {
        // LIST_ITEM is declared first in RowType, so this returns 0; reordering the enum changes
        // the value.
        return IItem.RowType.LIST_ITEM.ordinal();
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
}
