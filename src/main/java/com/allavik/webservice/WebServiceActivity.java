/*
 * Fetches one page of activities for a tvId from the mobile API and turns the JSON reply into
 * model objects. getListActivity checks the reply's status envelope, hands the listActivity array
 * to jsonToList and the ads object to WebServiceAds. It returns an empty ListActivity whenever an
 * argument or a part of the reply is missing, and throws ServerErrorException only for an error
 * status with messages.
 */
package com.allavik.webservice;

import android.text.TextUtils;
import android.util.Log;

import com.allavik.model.Activity;
import com.allavik.model.ListActivity;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceActivity {


    private static final String ACTION_URL_GET_LIST_ACTIVITY = "action=getListActivity";

    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAILED = "error";

    /**
     * One parser per instance, used for the ads block of each reply.
     */
    private WebServiceAds webServiceAds = new WebServiceAds();

    /**
     * With tvId 3 and page 1 the request URL ends in "action=getListActivity&tvId=3&page=1"; a
     * null argument skips the request and returns an empty result.
     */
    public ListActivity getListActivity(Integer tvId, Integer page) throws ServerErrorException, JSONException, ParseException, MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException, IOException {
        ListActivity listActivity = new ListActivity();
        if(tvId != null && page != null) {
            String parameter = "&tvId=" + URLEncoder.encode(tvId.toString(), "UTF-8") + "&page=" + URLEncoder.encode(page.toString(), "UTF-8");
            String strResult = HttpHelper.httpGet("http://api.example/mobile_api/mobile.php?" + ACTION_URL_GET_LIST_ACTIVITY, parameter);
            // A null or empty body, which httpGet gives for a non-200 status, also yields the
            // empty result.
            if(!TextUtils.isEmpty(strResult)) {
                JSONObject obj1 = new JSONObject(strResult);
                if(obj1.has("status") && !obj1.isNull("status")) {
                    // Expects {"status":"success","data":{"listActivity":[...],"ads":{...}}};
                    // either key of data may be absent or null and is then left unset.
                    if(obj1.getString("status").equals(RESULT_SUCCESS) && obj1.has("data") && !obj1.isNull("data")) {
                        JSONObject obj2 = obj1.getJSONObject("data");
                        if(obj2.has("listActivity") && !obj2.isNull("listActivity")) {
                            listActivity.setListActivity(jsonToList(obj2.getJSONArray("listActivity").toString()));
                        }
                        if(obj2.has("ads") && !obj2.isNull("ads")) {
                            listActivity.setAds(webServiceAds.jsonToObject(obj2.getJSONObject("ads").toString()));
                        }
                    } else if(obj1.getString("status").equals(RESULT_FAILED) && obj1.has("error_messages") && !obj1.isNull("error_messages")) {
                        Log.e(this.getClass().toString() + " get all ", obj1.getString("error_messages"));
                        throw new ServerErrorException();
                    }
                }
            }
        }
        return listActivity;
    }

    /**
     * Parses a JSON array and returns its first activity; an empty array gives a new Activity with
     * nothing set.
     */
    public Activity jsonToObject(String strResult) throws JSONException, ParseException {
        ArrayList<Activity> arr = new ArrayList<Activity>();

        arr = jsonToList(strResult);

        Activity obj = new Activity();
        if(arr != null && arr.size() > 0)
            obj = arr.get(0);
        return obj;
    }

    /**
     * Maps each array element to an Activity, calling a setter only for keys that are present and
     * not null.
     */
    public ArrayList<Activity> jsonToList(String strResult) throws JSONException, ParseException {
        ArrayList<Activity> arr = new ArrayList<Activity>();

        JSONArray objs2 = new JSONArray(strResult);

        for(int y = 0; y < objs2.length(); y++) {
            JSONObject obj2 = objs2.getJSONObject(y);
            Activity m = new Activity();
            if(obj2.has("id") && !obj2.isNull("id")) {
                m.setId(obj2.getInt("id"));
            }
            if(obj2.has("name") && !obj2.isNull("name")) {
                m.setName(obj2.getString("name"));
            }
            if(obj2.has("imageUrl") && !obj2.isNull("imageUrl")) {
                m.setImagePath(obj2.getString("imageUrl"));
            }
            if(obj2.has("shortDescription") && !obj2.isNull("shortDescription")) {
                m.setShortDescription(obj2.getString("shortDescription"));
            }
            if(obj2.has("longDescription") && !obj2.isNull("longDescription")) {
                m.setLongDescription(obj2.getString("longDescription"));
            }
            if(obj2.has("categoryId") && !obj2.isNull("categoryId")) {
                // getString accepts both 5 and "5" and yields "5"; text that is not an integer
                // makes Integer.valueOf throw NumberFormatException.
                m.setCategoryId(Integer.valueOf(obj2.getString("categoryId")));
            }
            if(obj2.has("postFormHint") && !obj2.isNull("postFormHint")) {
                m.setPostHintForm(obj2.getString("postFormHint"));
            }
            if(obj2.has("postTitle") && !obj2.isNull("postTitle")) {
                m.setPostTitle(obj2.getString("postTitle"));
            }
            if(obj2.has("postDetail") && !obj2.isNull("postDetail")) {
                m.setPostDetail(obj2.getString("postDetail"));
            }
            if(obj2.has("postType") && !obj2.isNull("postType")) {
                m.setPostType(Integer.valueOf(obj2.getString("postType")));
            }
            arr.add(m);
        }
        return arr;
    }
}
