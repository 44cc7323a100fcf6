package com.loopj.android.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project's stand-in for the android-async-http library, written from the app's calls:
 * hands a 2xx reply over as a JSONObject, or to sendFailureMessage when it is not one.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    /**
     * A JSON array reply fails here and goes to sendFailureMessage, whereas the library hands it
     * to an onSuccess taking JSONArray.
     */
    @Override
    protected void handleSuccess(int statusCode, Header[] headers, String responseBody) {
        JSONObject response;
        try {
            response = new JSONObject(responseBody == null ? "" : responseBody);
        } catch (JSONException e) {
            sendFailureMessage(e, responseBody);
            return;
        }
        onSuccess(statusCode, headers, response);
    }
}
