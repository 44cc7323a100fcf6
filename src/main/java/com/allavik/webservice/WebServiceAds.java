/*
 * Turns the ads JSON of an API reply into Ads objects, reading id, imageUrl and redirectTo and
 * leaving absent or null keys unset.
 */
package com.allavik.webservice;

import com.allavik.model.Ads;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceAds {
	
	public Ads jsonToObject(String strResult) throws JSONException, ParseException {

        JSONObject obj1 = new JSONObject(strResult);
		Ads ads = new Ads();

		if(obj1.has("id") && !obj1.isNull("id")) {
			ads.setId(obj1.getInt("id"));
		}
		if(obj1.has("imageUrl") && !obj1.isNull("imageUrl")) {
			ads.setImageUrl(obj1.getString("imageUrl"));
		}
		if(obj1.has("redirectTo") && !obj1.isNull("redirectTo")) {
			ads.setRedirectTo(obj1.getString("redirectTo"));
		}

		return ads;
	}
	
	/**
	 * Each array element is converted back to text and handed to jsonToObject, so a single element
	 * and a list are parsed the same way.
	 */
	public ArrayList<Ads> jsonToList(String strResult) throws JSONException, ParseException {
        ArrayList<Ads> arr = new ArrayList<Ads>();
        JSONArray objs1 = new JSONArray(strResult);

        for (int x = 0; x < objs1.length(); x++) {
            JSONObject obj1 = objs1.getJSONObject(x);
			arr.add(jsonToObject(obj1.toString()));
		}
		return arr;
    }
}
