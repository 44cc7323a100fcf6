/*
 * Converts comments both ways between JSON and Comment models, using different key names in each
 * direction. Parsing reads camelCase keys such as "createdAt" and "profilePicture" from an array.
 * Serialising writes snake_case keys such as "created_date" and "image_url", so listToJson output
 * cannot be fed back to jsonToList. The single-item methods wrap the list methods and take the
 * first element, giving an empty Comment or empty JSONObject when there is nothing to take.
 */
package com.zalsalin.webservice;

import android.text.TextUtils;

import com.zalsalin.model.Comment;
import com.zalsalin.util.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceComment {
            /**
             * Expects a JSON array; returns a blank Comment when the array has no elements.
             */
            public Comment jsonToObject(String rawJson) throws JSONException, ParseException {
                ArrayList<Comment> result = new ArrayList<>();
                result = jsonToList(rawJson);

                Comment data = new Comment();
                if (result != null && result.size() > 0) {
                    data = result.get(0);
                }

                return data;
            }

        public ArrayList<Comment> jsonToList(String rawJson) throws JSONException, ParseException {
            ArrayList<Comment> result = new ArrayList<>();
            JSONArray arr = new JSONArray(rawJson);
            for (int x = 0; x < arr.length(); x++) {
                JSONObject obj = arr.getJSONObject(x);
                Comment model = new Comment();

                if (obj.has("id") && !obj.isNull("id")) model.setId(obj.getInt("id"));
                if (obj.has("name") && !obj.isNull("name")) model.setUserName(obj.getString("name"));
                if (obj.has("createdAt") && !obj.isNull("createdAt"))
                    model.setCreatedDate(DateHelper.stringToDateTime(obj.getString("createdAt")));
                if (obj.has("profilePicture") && !obj.isNull("profilePicture"))
                    model.setImageUrl(obj.getString("profilePicture"));
                if (obj.has("text") && !obj.isNull("text")) model.setComment(obj.getString("text"));

                result.add(model);
            }

            return result;
        }

    /**
     * A null comment gives an empty object rather than an exception.
     */
    public JSONObject objectToJson(Comment comment) throws JSONException {
        JSONObject result = new JSONObject();
        if (comment == null) {
            return result;
        }

        JSONArray resultArray = new JSONArray();
        List<Comment> resultList = new ArrayList<>();
        resultList.add(comment);

        resultArray = listToJson(resultList);
        // listToJson never returns null, and one comment always yields one object, so this branch
        // only guards.
        if (resultArray == null || resultArray.length() <= 0) {
            return result;
        }

        result = resultArray.getJSONObject(0);
        return result;
    }

    /**
     * Convert List Object to Json.
     *
     * @param listComment comments to convert
     * @return JSONArray
     * @throws JSONException if a value cannot be put into the JSON object.
     */
    public JSONArray listToJson(List<Comment> listComment) throws JSONException {
        // Position counter; put(index++, j) stores each object in list order, so the array follows
        // the input list.
        int index = 0;
        JSONArray result = new JSONArray();

        if (listComment == null || listComment.size() == 0) {
            return result;
        }

        JSONObject j;
        for (Comment m : listComment) {
            j = new JSONObject();

            // Null fields and empty strings are left out, since TextUtils.isEmpty treats null and
            // "" alike; a comment with only an id becomes an object with just "id".
            if (m.getId() != null) {
                j.put("id", m.getId());
            }

            if (!TextUtils.isEmpty(m.getUserName())) {
                j.put("user_name", m.getUserName());
            }

            if (m.getCreatedDate() != null) {
                // The date is written as "yyyy-MM-dd HH:mm:ss" in local time, the same form
                // stringToDateTime reads.
                j.put("created_date", DateHelper.dateTimeToString(m.getCreatedDate()));
            }

            if (!TextUtils.isEmpty(m.getImageUrl())) {
                j.put("image_url", m.getImageUrl());
            }

            if (!TextUtils.isEmpty(m.getComment())) {
                j.put("comment", m.getComment());
            }

            result.put(index++, j);
        }

        return result;
    }

}
