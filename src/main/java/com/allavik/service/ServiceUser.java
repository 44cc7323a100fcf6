/*
 * Keeps the signed-in user's id, name and profile image URL in a private SharedPreferences file.
 * Login state comes from a Facebook access token or, failing that, from those stored values.
 * Logout ends the Facebook session and writes the sentinels -1 and NO_DATA back, which makes the
 * stored-value check fail afterwards.
 */
package com.allavik.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

public class ServiceUser {

    public final static String SHARED_PREFERENCE_USER_APP_DATA = "*yhjh4jhj5mn7j88hjhjUkjk";
    public static final String USER_PROFILE_IMAGE_URL_KEY = "user_profile_image_url_key";
    public final static String USER_NAME_KEY = "user_name_key";
    public static final String NO_DATA = "no_data";
    public static final String USER_ID = "user_id_key";

    public static final int LOGIN_WITH_FACEBOOK = 0;
    public static final int LOGIN_WITH_TWITTER = 1;

    /**
     * Only isUserLoggedIn sets this, and only to LOGIN_WITH_FACEBOOK. Nothing in this class sets
     * it back to -1, including logout.
     */
    public static int loginWith = -1;

    public static Integer getUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        // -1 means no user; it is also the value logout stores.
        return pref.getInt(USER_ID, -1);
    }

    public static void setUserId(Context context, Integer userId) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null userId throws NullPointerException when unboxed here; commit() writes
        // synchronously and returns whether it succeeded.
        editor.putInt(USER_ID, userId);
        editor.commit();
    }

    public static boolean isUserLoggedIn(Context context) {

        // Initializes the SDK before reading its cached current token.
        FacebookSdk.sdkInitialize(context);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            loginWith = LOGIN_WITH_FACEBOOK;
            return true;
        }

        // Without a token, all three stored values must differ from their sentinels. For example,
        // a saved id of 12 with the name still NO_DATA counts as logged out. loginWith is left
        // unchanged on this path.
        if (ServiceUser.getUserId(context) != -1 && !ServiceUser.getUserProfileImageUrl(context).equals(NO_DATA) && !getUserName(context).equals(NO_DATA)){
            return true;
        }
        return false;
    }

    public static void setUserLogout(Context context){
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();

        ServiceUser.setUserId(context, -1);
        ServiceUser.setUserProfileImageUrl(context, NO_DATA);
        ServiceUser.setUserName(context, NO_DATA);
    }

    public static String getUserName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        return pref.getString(USER_NAME_KEY, NO_DATA);
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USER_NAME_KEY, userName);
        editor.commit();
    }

    public static String getUserProfileImageUrl(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        return pref.getString(USER_PROFILE_IMAGE_URL_KEY, NO_DATA);
    }

    public static void setUserProfileImageUrl(Context context, String userProfileImageUrl) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_USER_APP_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USER_PROFILE_IMAGE_URL_KEY, userProfileImageUrl);
        editor.commit();
    }
}
