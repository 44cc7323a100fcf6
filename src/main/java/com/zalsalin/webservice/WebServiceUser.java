/*
 * Converts users between JSON and User models in both directions, using the same snake_case keys
 * each way. Reading goes through jsonToList, which copies each present, non-null key into a new
 * User and parses date_of_birth with DateHelper.stringToDateTime; jsonToObject keeps only the
 * first user, or returns an empty User. Writing goes through listToJson, which emits one object
 * per user and skips absent fields, while objectToJson wraps one user in a list, calls listToJson
 * and takes the first object.
 */
package com.zalsalin.webservice;

import android.text.TextUtils;

import com.allavik.model.User;
import com.zalsalin.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceUser {

    /**
     * When the response is an empty array, this returns a new empty User rather than null.
     */
    public User jsonToObject(String json) throws JSONException, ParseException{
        ArrayList<User> list = new ArrayList<>();
        list = jsonToList(json);

        User user = new User();
        if(list != null && list.size() > 0){
            user = list.get(0);
        }
        return user;
    }

    public ArrayList<User> jsonToList(String response) throws JSONException, ParseException{
        ArrayList<User> list = new ArrayList<>();
        // Throws JSONException unless the text is a JSON array.
        JSONArray jsonArray = new JSONArray(response);

        for(int x = 0; x < jsonArray.length(); x++){
            JSONObject json = jsonArray.getJSONObject(x);
            User user = new User();

            if(json.has("id") && !json.isNull("id")){
                user.setId(json.getInt("id"));
            }

            if(json.has("social_media_type") && !json.isNull("social_media_type")){
                user.setSocialMediaType(json.getInt("social_media_type"));
            }

            if(json.has("social_media_id") && !json.isNull("social_media_id")){
                user.setSocialMediaId(json.getString("social_media_id"));
            }

            if(json.has("user_name") && !json.isNull("user_name")){
                user.setUserName(json.getString("user_name"));
            }

            if(json.has("no_handphone") && !json.isNull("no_handphone")){
                user.setNoHandphone(json.getString("no_handphone"));
            }

            if(json.has("email") && !json.isNull("email")){
                user.setEmail(json.getString("email"));
            }

            if(json.has("date_of_birth") && !json.isNull("date_of_birth")){
                // Parsing is left to DateHelper.stringToDateTime; any ParseException it throws
                // passes out of jsonToList and ends the whole list.
                user.setDateOfBirth(DateHelper.stringToDateTime(json.getString("date_of_birth")));
            }

            if(json.has("location") && !json.isNull("location")){
                user.setLocation(json.getString("location"));
            }

            list.add(user);
        }

        return list;
    }


    public JSONObject objectToJson(User modelObject) throws JSONException{
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();

        // A null user gives an empty JSON object, not null.
        if(modelObject == null){
            return json;
        }

        List<User> models = new ArrayList<>();
        models.add(modelObject);
        // Reuses listToJson so that single-user output and list output follow the same key rules.
        jsonArray = listToJson(models);

        if(jsonArray != null && jsonArray.length() > 0){
            json = jsonArray.getJSONObject(0);
        }

        return json;
    }


    public JSONArray listToJson(List<User> models) throws JSONException{
        JSONArray jsonArray = new JSONArray();

        // Null or empty input gives an empty array.
        if(models == null || models.size() == 0)
            return jsonArray;

        int n = 0;

        for(User model : models){

            JSONObject json = new JSONObject();

            // id, social_media_type and social_media_id are written whenever they are non-null, so
            // an empty social_media_id is still sent; the other text fields use TextUtils.isEmpty
            // and are left out when empty.
            if(model.getId() != null){
                json.put("id", model.getId());
            }

            if(model.getSocialMediaType() != null){
                json.put("social_media_type", model.getSocialMediaType());
            }

            if(model.getSocialMediaId() != null){
                json.put("social_media_id", model.getSocialMediaId());
            }

            if(!TextUtils.isEmpty(model.getUserName())){
                json.put("user_name", model.getUserName());
            }

            if(!TextUtils.isEmpty(model.getNoHandphone())){
                json.put("no_handphone", model.getNoHandphone());
            }

            if(!TextUtils.isEmpty(model.getEmail())){
                json.put("email", model.getEmail());
            }

            if(model.getDateOfBirth() != null){
                // Formatted by DateHelper.dateTimeToString, so the date format is decided there.
                json.put("date_of_birth", DateHelper.dateTimeToString(model.getDateOfBirth()));
            }

            if(!TextUtils.isEmpty(model.getLocation())){
                json.put("location", model.getLocation());
            }

            // n counts up from 0, so each object lands at the next index, the same as appending.
            jsonArray.put(n++, json);
        }

        return jsonArray;
    }
}
