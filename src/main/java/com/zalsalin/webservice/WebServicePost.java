/*
 * Turns a JSON array of post objects into Post models. jsonToObject runs jsonToList and returns
 * its first Post, or a new empty Post when the array is empty. Each field is copied only when its
 * key is present and not JSON null, so a missing key leaves that field at the Post's default.
 * Integer fields are read with getInt, text fields with getString, and the three flag fields by
 * comparing a string with "0".
 */
package com.zalsalin.webservice;

import com.zalsalin.model.Post;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServicePost {
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAILED = "error";

    private static final String CONTROLLER_NAME = "ApiPost";
    private static final String ACTION_URL_GET_LIST_POST = "action=getListPost";
    private static final String ACTION_URL_GET_LIST_CHANNEL_BY_ID = "action=getListChannelById";
    private static final String ACTION_URL_USER_LIKE_POST = "action=userLikePost";
    private static final String ACTION_URL_USER_UNLIKE_POST = "action=userUnlikePost";
    private static final String ACTION_URL_USER_ADD_POST = "action=userAddPost";
    private static final String ACTION_URL_USER_DELETE_POST = "action=userDeletePost";
    private static final String ACTION_URL_GET_LIST_ACTIVITY_BY_ID = "action=getListActivityById";
    private static final String ACTION_URL_GET_DETAIL_POST = "action=getDetailPost";

    private WebServiceAds webServiceAds;

    public WebServicePost(){
        webServiceAds = new WebServiceAds();
    }

    /**
     * Expects an array even for a single post; text holding a bare JSON object makes JSONArray
     * throw JSONException.
     */
    public Post jsonToObject(String json) throws JSONException, ParseException{
        ArrayList<Post> listPost = new ArrayList<Post>();
        listPost = jsonToList(json);

        Post post = new Post();
        if(listPost != null && listPost.size() > 0){
            post = listPost.get(0);
        }
        return post;
    }

    public ArrayList<Post> jsonToList(String response) throws JSONException, ParseException{
        ArrayList<Post> listPost = new ArrayList<Post>();
        // Throws JSONException unless the text is a JSON array; "[]" gives an empty list.
        JSONArray jsonArray = new JSONArray(response);

        for(int x = 0; x < jsonArray.length(); x++){
            // getJSONObject throws JSONException when an element is not an object, which aborts
            // the whole list.
            JSONObject json = jsonArray.getJSONObject(x);
            Post post = new Post();

            if(json.has("id") && !json.isNull("id")){
                // getInt also accepts a numeric string such as "12" and throws JSONException for a
                // value it cannot read as a number.
                post.setId(json.getInt("id"));
            }

            if(json.has("countComment") && !json.isNull("countComment")){
                post.setCountComment(json.getInt("countComment"));
            }

            if(json.has("countLike") && !json.isNull("countLike")){
                post.setCountLike(json.getInt("countLike"));
            }

            if(json.has("type") && !json.isNull("type")){
                post.setType(json.getInt("type"));
            }

            if(json.has("titling") && !json.isNull("titling")){
                post.setTitling(json.getString("titling"));
            }

            // The author's display name arrives under "name" and is stored as userName.
            if(json.has("name") && !json.isNull("name")){
                post.setUserName(json.getString("name"));
            }

            if(json.has("text") && !json.isNull("text")){
                post.setText(json.getString("text"));
            }

            if(json.has("createdAt") && !json.isNull("createdAt")){
                post.setCreatedAt(json.getString("createdAt"));
            }

            if(json.has("contentImage") && !json.isNull("contentImage")){
                post.setContentImage(json.getString("contentImage"));
            }

            if(json.has("contentFile") && !json.isNull("contentFile")){
                post.setContentFile(json.getString("contentFile"));
            }

            if(json.has("profilePicture") && !json.isNull("profilePicture")){
                post.setProfilePicture(json.getString("profilePicture"));
            }

            // The server's categoryId fills both activityId and categoryId.
            if(json.has("categoryId") && !json.isNull("categoryId")){
                post.setActivityId(json.getInt("categoryId"));
            }

            if(json.has("categoryId") && !json.isNull("categoryId")){
                post.setCategoryId(json.getInt("categoryId"));
            }

            if(json.has("userType") && !json.isNull("userType")){
                post.setUserType(json.getInt("userType"));
            }

            if(json.has("userId") && !json.isNull("userId")){
                post.setUserId(json.getInt("userId"));
            }

            if(json.has("isTitlingOn") && !json.isNull("isTitlingOn")){
                // getString turns a number into text, so both 0 and "0" give false, while any
                // other value, such as 1 or "1", gives true.
                String isTitlingOn = json.getString("isTitlingOn");
                if(isTitlingOn.equals("0")){
                    post.setIsTitlingOn(false);
                }
                else{
                    post.setIsTitlingOn(true);
                }
            }

            if(json.has("isLikeClicked") && !json.isNull("isLikeClicked")){
                String isLikeClicked = json.getString("isLikeClicked");
                if(isLikeClicked.equals("0")){
                    post.setIsLikeClicked(false);
                }
                else{
                    post.setIsLikeClicked(true);
                }
            }

            if(json.has("isOwner") && !json.isNull("isOwner")){
                String isOwner = json.getString("isOwner");

                if(isOwner.equals("0")){
                    post.setIsOwner(false);
                }
                else{
                    post.setIsOwner(true);
                }
            }

            // Posts keep the order they have in the array.
            listPost.add(post);
        }

        return listPost;
    }
}
