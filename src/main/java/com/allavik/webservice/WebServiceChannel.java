/*
 * Fetches one page of channels for a tvId from the mobile API and turns the JSON reply into model
 * objects. getListChannel checks the reply's status envelope, hands the listChannel array to
 * jsonToList and the ads object to WebServiceAds. An empty ListChannel comes back whenever an
 * argument or a part of the reply is missing, and ServerErrorException is thrown only for an error
 * status with messages.
 */
package com.allavik.webservice;

import android.text.TextUtils;
import android.util.Log;

import com.allavik.model.Channel;
import com.allavik.model.ListChannel;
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

public class WebServiceChannel {


    private static final String ACTION_URL_GET_LIST_CHANNEL = "action=getListChannel";

    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAILED = "error";

    /**
     * One ads parser per instance, used for the ads block of each reply.
     */
    private WebServiceAds webServiceAds = new WebServiceAds();

    /**
     * With tvId 7 and page 2 the request URL ends in "action=getListChannel&tvId=7&page=2"; a null
     * argument skips the request.
     */
    public ListChannel getListChannel(Integer tvId, Integer page) throws ServerErrorException, JSONException, ParseException, MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException, IOException {
        ListChannel listChannel = new ListChannel();
        if(tvId != null && page != null) {
            String parameter = "&tvId=" + URLEncoder.encode(tvId.toString(), "UTF-8") + "&page=" + URLEncoder.encode(page.toString(), "UTF-8");
            String strResult = HttpHelper.httpGet("http://api.example/mobile_api/mobile.php?" + ACTION_URL_GET_LIST_CHANNEL, parameter);
            // httpGet gives null for a non-200 status, which like an empty body leaves the result
            // empty.
            if(!TextUtils.isEmpty(strResult)) {
                JSONObject obj1 = new JSONObject(strResult);
                if(obj1.has("status") && !obj1.isNull("status")) {
                    // Expects {"status":"success","data":{"listChannel":[...],"ads":{...}}}; each
                    // key of data is optional.
                    if(obj1.getString("status").equals(RESULT_SUCCESS) && obj1.has("data") && !obj1.isNull("data")) {
                        JSONObject obj2 = obj1.getJSONObject("data");
                        if(obj2.has("listChannel") && !obj2.isNull("listChannel")) {
                            listChannel.setListChannel(jsonToList(obj2.getJSONArray("listChannel").toString()));
                        }
                        if(obj2.has("ads") && !obj2.isNull("ads")) {
                            listChannel.setAds(webServiceAds.jsonToObject(obj2.getJSONObject("ads").toString()));
                        }
                    } else if(obj1.getString("status").equals(RESULT_FAILED) && obj1.has("error_messages") && !obj1.isNull("error_messages")) {
                        Log.e(this.getClass().toString() + " getListChannel", obj1.getString("error_messages"));
                        throw new ServerErrorException();
                    }
                }
            }
        }
        return listChannel;
    }

    /**
     * Returns the first channel of a JSON array, or a new Channel with nothing set when the array
     * is empty.
     */
    public Channel jsonToObject(String strResult) throws JSONException, ParseException {
        ArrayList<Channel> arr = new ArrayList<Channel>();
        arr = jsonToList(strResult);

        Channel obj = new Channel();
        if(arr != null && arr.size() > 0)
            obj = arr.get(0);
        return obj;
    }

    /**
     * Builds one Channel per element; a missing or null key simply leaves that field unset.
     */
    public ArrayList<Channel> jsonToList(String strResult) throws JSONException, ParseException {
        ArrayList<Channel> arr = new ArrayList<Channel>();

        JSONArray objs2 = new JSONArray(strResult);
        for(int y = 0; y < objs2.length(); y++) {
            JSONObject obj2 = objs2.getJSONObject(y);
            Channel m = new Channel();
            if(obj2.has("id") && !obj2.isNull("id")) {
                m.setId(obj2.getInt("id"));
            }
            if(obj2.has("name") && !obj2.isNull("name")) {
                m.setName(obj2.getString("name"));
            }
            if(obj2.has("description") && !obj2.isNull("description")) {
                m.setDescription(obj2.getString("description"));
            }
            if(obj2.has("imageUrl") && !obj2.isNull("imageUrl")) {
                // The reply's imageUrl is stored through setImagePath.
                m.setImagePath(obj2.getString("imageUrl"));
            }
            arr.add(m);
        }
        return arr;
    }
}
