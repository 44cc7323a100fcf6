/*
 * Constants for a web API: a base server address and path, key strings for JSON responses, and
 * endpoint names. SERVER_ADDRRESS and APP_NAME_URL both end with a slash, so joining them with an
 * endpoint name gives a path with single separators, e.g. the base, then "api/", then "login".
 */
package com.zalsalin.webservice;

public class Api {

    public static final String SERVER_ADDRRESS = "http://www.broadcast-app.example/mobileapi/"; // SERVER ADDRESS
    public static final String APP_NAME_URL = "api/"; // APP NAME/API NAME
    /**
     * Key strings for reading a JSON response, kept apart from the endpoint names below.
     */
    public static final String KEY_ERROR = "error";
    public static final String KEY_ERROR_MESSAGE = "error_message";
    public static final String KEY_ARR_DATA = "arr_data";

    /**
     * Endpoint names, each a single path segment with no leading or trailing slash.
     */
    public static final String URL_REGISTER = "register";
    public static final String URL_LOGIN = "login";
    public static final String URL_GET_DETAIL_FEED = "get_detail_feed";
    public static final String URL_GET_LIST_COMMENT = "get_list_comment";
    public static final String URL_LIKE_POST = "like_post";
    public static final String URL_UNLIKE_POST = "unlike_post";
    public static final String URL_GET_PREROLL = "get_preroll";
    public static final String URL_GET_ADS = "get_ads";
    public static final String URL_ADD_COMMENT = "add_comment";
    public static final String URL_GET_ALL_FEED = "get_all_feed";
    public static final String URL_GET_FEED = "get_feed";
    public static final String URL_DELETE_CONTENT = "delete_content";
    public static final String URL_ADD_CONTENT = "add_content";
    public static final String URL_GET_LIST_ACTIVITY = "get_list_activity";
    public static final String URL_GET_LIST_CHANNEL = "get_list_channel";
    public static final String URL_GET_ALWAYS_ON_ACTIVITY = "get_always_on_activity";
}
