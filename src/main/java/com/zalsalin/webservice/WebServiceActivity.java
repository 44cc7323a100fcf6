/*
 * Turns a JSON array into Activity models, copying each known key only when it is present and not
 * JSON null, so absent fields keep the model's defaults. jsonToObject reuses jsonToList and takes
 * the first element, returning an empty Activity when the array is empty. id is read with getInt,
 * while categoryId and postType go through getString and Integer.valueOf. Those two therefore
 * accept both 5 and "5", but a non-numeric string throws NumberFormatException.
 */
package com.zalsalin.webservice;

import com.zalsalin.model.Activity;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceActivity {
    /**
     * Expects a JSON array, not a single object; a raw string that isn't an array throws
     * JSONException.
     */
    public Activity jsonToObject(String rawJson) throws JSONException, ParseException {
        ArrayList<Activity> result = new ArrayList<>();
        // jsonToList never returns null, so the check below matters only for an empty array.
        result = jsonToList(rawJson);

        Activity data = new Activity();
        if (result != null && result.size() > 0) {
            data = result.get(0);
        }

        return data;
    }

    public ArrayList<Activity> jsonToList(String rawJson) throws JSONException, ParseException {
        ArrayList<Activity> result = new ArrayList<>();
        JSONArray arr = new JSONArray(rawJson);
        for (int x = 0; x < arr.length(); x++) {
            JSONObject obj = arr.getJSONObject(x);
            Activity model = new Activity();

            if (obj.has("id") && !obj.isNull("id")) model.setId(obj.getInt("id"));
            if (obj.has("name") && !obj.isNull("name")) model.setName(obj.getString("name"));
            // The JSON key imageUrl is stored through setImagePath.
            if (obj.has("imageUrl") && !obj.isNull("imageUrl")) model.setImagePath(obj.getString("imageUrl"));
            if (obj.has("shortDescription") && !obj.isNull("shortDescription")) model.setShortDescription(obj.getString("shortDescription"));
            if (obj.has("longDescription") && !obj.isNull("longDescription")) model.setLongDescription(obj.getString("longDescription"));

            if (obj.has("categoryId") && !obj.isNull("categoryId")) model.setCategoryId(Integer.valueOf(obj.getString("categoryId")));
            // The key postFormHint maps to setPostHintForm, with the words in a different order.
            if (obj.has("postFormHint") && !obj.isNull("postFormHint")) model.setPostHintForm(obj.getString("postFormHint"));
            if (obj.has("postTitle") && !obj.isNull("postTitle")) model.setPostTitle(obj.getString("postTitle"));
            if (obj.has("postDetail") && !obj.isNull("postDetail")) model.setPostDetail(obj.getString("postDetail"));

            if (obj.has("postType") && !obj.isNull("postType")) model.setPostType(Integer.valueOf(obj.getString("postType")));
            if (obj.has("linkUrl") && !obj.isNull("linkUrl")) model.setLinkUrl(obj.getString("linkUrl"));
            if (obj.has("wordingJoin") && !obj.isNull("wordingJoin")) model.setWordingJoin(obj.getString("wordingJoin"));

            result.add(model);
        }

        return result;
    }
}
