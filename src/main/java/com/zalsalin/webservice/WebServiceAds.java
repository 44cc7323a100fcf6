/*
 * Parses ad objects from JSON. Unlike the other parsers here, jsonToObject takes a single JSON
 * object, and jsonToList re-serialises each array element and passes it to jsonToObject. Missing
 * or null keys leave the Ads defaults.
 */
package com.zalsalin.webservice;

import com.zalsalin.model.Ads;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceAds {

    public Ads jsonToObject(String rawJson) throws JSONException, ParseException {
        JSONObject obj = new JSONObject(rawJson);
        Ads ads = new Ads();

        // id and type go through getString and Integer.valueOf, so 3 and "3" both parse; a
        // non-numeric string throws NumberFormatException.
        if (obj.has("id") && !obj.isNull("id")) ads.setId(Integer.valueOf(obj.getString("id")));
        if (obj.has("contentImage") && !obj.isNull("contentImage")) ads.setContentImage(obj.getString("contentImage"));
        if (obj.has("contentFile") && !obj.isNull("contentFile")) ads.setContentFile(obj.getString("contentFile"));
        if (obj.has("type") && !obj.isNull("type")) ads.setType(Integer.valueOf(obj.getString("type")));

        return ads;
    }

    public ArrayList<Ads> jsonToList(String rawJson) throws JSONException, ParseException {
        ArrayList<Ads> result = new ArrayList<>();
        JSONArray arr = new JSONArray(rawJson);
        for (int x = 0; x < arr.length(); x++) {
            JSONObject obj = arr.getJSONObject(x);

            result.add(jsonToObject(obj.toString()));
        }

        return result;
    }
}
