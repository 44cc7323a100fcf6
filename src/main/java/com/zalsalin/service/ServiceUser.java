/*
 * Keeps the signed-in user's id, name and profile image URL in one private SharedPreferences file
 * and works out login state from them. Each setter writes one key synchronously with commit, and
 * each getter reads it back with a sentinel default: "0" for the id, NO_DATA for the strings.
 * isUserLoggedIn treats any sentinel as signed out. setUserLogout signs out of the Facebook SDK
 * and writes the sentinels back rather than removing the keys, so getters and isUserLoggedIn see
 * the same state whether a key was never set or was cleared.
 */
package com.zalsalin.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

public class ServiceUser {
    /**
     * Sentinel meaning "not set"; a stored value and a missing key both read as this, so a real
     * name or URL equal to it would count as absent.
     */
    public static final String NO_DATA = "no_data";

    /**
     * Name of the preference file shared by every accessor here and by the OAuth keys cleared on
     * logout.
     */
    public static final String SHARED_PREFERENCE_USER_APP_DATA = "*yhjh4jhj5mn7j88hjhjUkjk";
    public static final String USER_ID = "user_id_key";
    public static final String USER_NAME_KEY = "user_name_key";
    public static final String USER_PROFILE_IMAGE_URL_KEY = "user_profile_image_url_key";

    public static String getUserId(final Context context) {
        // Returns "0" when no id was ever stored, the same value setUserLogout writes.
        return context.getSharedPreferences(ServiceUser.SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE).getString(ServiceUser.USER_ID, "0");
    }

    public static void setUserId(final Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ServiceUser.SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ServiceUser.USER_ID, userId);
        // commit writes synchronously, so an isUserLoggedIn call right after this sees the new id.
        editor.commit();
    }

    public static boolean isUserLoggedIn(final Context context) {
        // All three values must be set; e.g. an id of "42" with a name but no profile image URL
        // still yields false.
        return !getUserId(context).equals("0") && !getUserProfileImageUrl(context).equals(NO_DATA) && !getUserName(context).equals(NO_DATA);
    }

    public static void setUserLogout(final Context context) {
        // Initialises the SDK before LoginManager is used, so logout does not depend on earlier
        // setup.
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();

        // Sentinels are written rather than keys removed, matching the getter defaults.
        setUserId(context, "0");
        setUserProfileImageUrl(context, NO_DATA);
        setUserName(context, NO_DATA);

        // Drop the stored Twitter session
        SharedPreferences sharedPreferences =  context.getSharedPreferences(ServiceUser.SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("oauth_token");
        editor.remove("oauth_token_secret");
        editor.remove("isTwitterLogedIn");
        editor.commit();
    }

    public static String getUserName(final Context context) {
        return context.getSharedPreferences(ServiceUser.SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE).getString(ServiceUser.USER_NAME_KEY, NO_DATA);
    }

    public static void setUserName(final Context context, String userName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ServiceUser.SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ServiceUser.USER_NAME_KEY, userName);
        editor.commit();
    }

    public static String getUserProfileImageUrl(final Context context) {
        return context.getSharedPreferences(ServiceUser.SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE).getString(ServiceUser.USER_PROFILE_IMAGE_URL_KEY, NO_DATA);
    }

    public static void setUserProfileImageUrl(final Context context, String userProfileImageUrl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ServiceUser.SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ServiceUser.USER_PROFILE_IMAGE_URL_KEY, userProfileImageUrl);
        editor.commit();
    }

}
