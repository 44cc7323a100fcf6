/*
 * Builds Channel models from a JSON array, setting id, name and image URL only for keys that are
 * present and not null. jsonToObject runs the same parse and returns the first channel, or an
 * empty Channel when the array is empty.
 */
package com.zalsalin.webservice;

import com.zalsalin.model.Channel;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceChannel {
        public Channel jsonToObject(String rawJson) throws JSONException, ParseException {
            ArrayList<Channel> result = new ArrayList<>();
            result = jsonToList(rawJson);

            Channel data = new Channel();
            if (result != null && result.size() > 0) {
                data = result.get(0);
            }

            return data;
        }

    public ArrayList<Channel> jsonToList(String rawJson) throws JSONException, ParseException {
        ArrayList<Channel> result = new ArrayList<>();
        JSONArray arr = new JSONArray(rawJson);
        for (int x = 0; x < arr.length(); x++) {
            JSONObject obj = arr.getJSONObject(x);
            Channel model = new Channel();

            // The channel's id comes from the "userId" key, not "id"; getInt accepts a number or a
            // numeric string and throws JSONException otherwise.
            if (obj.has("userId") && !obj.isNull("userId"))
                model.setId(obj.getInt("userId"));
            if (obj.has("name") && !obj.isNull("name"))
                model.setName(obj.getString("name"));
            if (obj.has("imageUrl") && !obj.isNull("imageUrl"))
                model.setImageUrl(obj.getString("imageUrl"));

            result.add(model);
        }

        return result;
    }

}
