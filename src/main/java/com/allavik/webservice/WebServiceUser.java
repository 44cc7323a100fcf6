/*
 * Registers and logs in users against the mobile API and converts User objects to and from JSON.
 * register and login POST URL-encoded form parameters through HttpHelper and check the reply's
 * "status". On success they copy userName, userImageUrl and userId from data.userData into
 * ServiceUser under the given Context, and later code reads the signed-in user from there. login
 * returns the integer the server reports under data.loginStatus, to be compared with
 * LoginActivity's constants. The JSON converters map snake_case keys to User fields; the
 * single-object forms go through one-element lists.
 */
package com.allavik.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allavik.mobile.LoginActivity;
import com.allavik.model.User;
import com.allavik.service.ServiceUser;
import com.allavik.util.DateHelper;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants, so each call stands alone apart from what it writes through ServiceUser.
 */
public class WebServiceUser {

	
	private final static String ACTION_URL_REGISTER ="action=userRegister";
	private final static String ACTION_URL_LOGIN ="action=userLogin";
	private final static String RESULT_FAILED ="error";
	private final static String RESULT_SUCCESS ="success";

	/**
	 * Returns true only when a "success" reply carries data.userData, which also stores any of
	 * userName, userImageUrl and userId that are present. A null user, an empty reply, a missing
	 * status or any other status returns false, and no ServerErrorException is raised here.
	 */
	public Boolean register(Context context, User user) throws ServerErrorException, JSONException, ParseException, 
	MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException, IOException {
		Boolean result = false;
		if (user != null) {
			// Every value except oAuthTokenSecret is required: a null type or id fails on toString
			// and a null string fails in URLEncoder.encode, both with NullPointerException, before
			// any request is sent.
			String socialMediaType = URLEncoder.encode(user.getSocialMediaType().toString(), "UTF-8");
			String socialMediaId = URLEncoder.encode(user.getSocialMediaId().toString(), "UTF-8");
			String userName = URLEncoder.encode(user.getUserName(), "UTF-8");
			String name = URLEncoder.encode(user.getName(), "UTF-8");
			String noHandphone = URLEncoder.encode(user.getNoHandphone(), "UTF-8");
			String email = URLEncoder.encode(user.getEmail(), "UTF-8");
			String sex = URLEncoder.encode(user.getSex(), "UTF-8");
			// The date is formatted by DateHelper first and then URL-encoded, so any reserved
			// characters in its text are escaped like the other values.
			String dateOfBirth = DateHelper.dateToString(user.getDateOfBirth());
			dateOfBirth = URLEncoder.encode(dateOfBirth, "UTF-8");
			String location = URLEncoder.encode(user.getLocation(), "UTF-8");
			String oAuthToken = URLEncoder.encode(user.getoAuthToken(), "UTF-8");
			String profileImageUrlSmall = URLEncoder.encode(user.getProfileImageUrlSmall(), "UTF-8");
			String profileImageUrlReal = URLEncoder.encode(user.getProfileImageUrlReal(), "UTF-8");
			
			String parameters = "&"+ "socialMediaType=" + socialMediaType + "&socialMediaId=" + socialMediaId
					+ "&userName=" + userName + "&name=" + name + "&noHandphone=" + noHandphone + "&email=" + email
					+ "&sex=" + sex + "&dateOfBirth=" + dateOfBirth + "&location=" + location + "&oAuthToken=" + oAuthToken
					+ "&profileImageUrlSmall=" + profileImageUrlSmall + "&profileImageUrlReal=" + profileImageUrlReal;
			// The secret is optional and appended only when non-empty; without it the request
			// carries the same parameters minus this pair.
			String oAuthTokenSecret = "";
			if (!TextUtils.isEmpty(user.getoAuthTokenSecret())) {
				oAuthTokenSecret = URLEncoder.encode(user.getoAuthTokenSecret(), "UTF-8");
				parameters += "&oAuthTokenSecret=" + oAuthTokenSecret;
			}
			String url = "https://api.example/mobile_api/mobile.php?";
			String actionURL = ACTION_URL_REGISTER;
			String response = HttpHelper.httpPost(url + actionURL, parameters);
			if (!TextUtils.isEmpty(response)) {
				JSONObject jResult = new JSONObject(response);
				if (jResult.has("status") && !jResult.isNull("status")) {
					if (jResult.getString("status").equals(RESULT_SUCCESS)) {
						
						if (jResult.has("data") && !jResult.isNull("data")) {
							JSONObject jData = jResult.getJSONObject("data");
							// userData is checked with has() only, so a JSON null there makes
							// getJSONObject throw JSONException.
							if (jData.has("userData")) {
								JSONObject jUserData = jData.getJSONObject("userData");
								if (jUserData.has("userName")) {
									ServiceUser.setUserName(context, jUserData.getString("userName"));
								}
								if (jUserData.has("userImageUrl")) {
									ServiceUser.setUserProfileImageUrl(context, jUserData.getString("userImageUrl"));
								}
								if (jUserData.has("userId")) {
									ServiceUser.setUserId(context, jUserData.getInt("userId"));
								}
								// True is set even when userData has none of the three keys, so
								// success means the server accepted the registration, not that
								// anything was stored.
								result = true;
							}
							
						}
						
					} else {
						if (jResult.getString("status").equals(RESULT_FAILED)) {
							if (jResult.has("error_messages") && !jResult.isNull("error_messages")) {
								result = false;
							}
						} else {
							result = false;
						}
					}
				} else {
					result = false;
				}
			} 
		}
		return result;
	}
	
	/**
	 * Starts at STATUS_LOGIN_ERROR and keeps it unless a "success" reply has
	 * data.loginStatus.status, whose integer is returned as is. A null token or secret, an empty
	 * reply, a missing status or an "error" status all return STATUS_LOGIN_ERROR.
	 */
	public int login(Context context, String oAuthToken, String oAuthTokenSecret) throws ServerErrorException, JSONException, ParseException, 
	MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException, IOException {
		
		int result = LoginActivity.STATUS_LOGIN_ERROR;
		if (oAuthToken != null && oAuthTokenSecret != null) {

			String socialMediaAccessToken = URLEncoder.encode(oAuthToken, "UTF-8");
			String socialMediaAccessTokenSecret = URLEncoder.encode(oAuthTokenSecret, "UTF-8");
			
			// Example: token "ab c" and secret "x/y" become
			// "&socialMediaAccessToken=ab+c&socialMediaAccessTokenSecret=x%2Fy".
			String parameters = "&"+ "socialMediaAccessToken=" + socialMediaAccessToken 
								+ "&socialMediaAccessTokenSecret=" + socialMediaAccessTokenSecret;
		
			
			String url = "https://api.example/mobile_api/mobile.php?";
			String actionURL = ACTION_URL_LOGIN;
			String response = HttpHelper.httpPost(url + actionURL, parameters);
			if (!TextUtils.isEmpty(response)) {
				JSONObject jResult = new JSONObject(response);
				if (jResult.has("status") && !jResult.isNull("status")) {
					if (jResult.getString("status").equals(RESULT_SUCCESS)) {
						
						if (jResult.has("data") && !jResult.isNull("data")) {
							JSONObject jData = jResult.getJSONObject("data");
							
							if (jData.has("loginStatus")) {
								
								JSONObject jLoginStatus = jData.getJSONObject("loginStatus");
								
								if (jLoginStatus.has("status")) {
									// getInt accepts a number or a numeric string and throws
									// JSONException otherwise, which ends the whole login call.
									result  = jLoginStatus.getInt("status");
									Log.d("LOGIN STATUS", Integer.valueOf(result).toString());
								}
								Log.d("LOGIN STATUS", Integer.valueOf(result).toString());
							} 

							// STATUS_USER_VALID marks a successful login that carries the user's data
							if (result == LoginActivity.STATUS_USER_VALID && jData.has("userData")) {
								// For any other status ServiceUser keeps whatever it stored
								// before, even when userData is present.
								JSONObject jUserData = jData.getJSONObject("userData");
								if (jUserData.has("userName")) {
									ServiceUser.setUserName(context, jUserData.getString("userName"));
								}
								if (jUserData.has("userImageUrl")) {
									ServiceUser.setUserProfileImageUrl(context, jUserData.getString("userImageUrl"));
								}
								if (jUserData.has("userId")) {
									ServiceUser.setUserId(context, jUserData.getInt("userId"));
								}
							}
							
						}
						
					} else {
						if (jResult.getString("status").equals(RESULT_FAILED)) {
							if (jResult.has("error_messages") && !jResult.isNull("error_messages")) {
							}
						}
					}
				} 
			} 
		}
		return result;
	}
	
	/**
	 * Returns the first User parsed from the JSON array, or a new empty User when the array is
	 * empty.
	 */
	public User jsonToObject(String json) throws JSONException, ParseException {
		ArrayList<User> result = new ArrayList<User>();
		result = jsonToList(json);
		User user = new User();
		

		if (result != null && result.size() > 0) {
			user = result.get(0);
		}
		return user;
	}
	
	/**
	 * Sets only the keys present and non-null, so absent fields keep User's defaults.
	 * social_media_type must be numeric for getInt, and the declared ParseException can only come
	 * from DateHelper.stringToDateTime on date_of_birth.
	 */
	public ArrayList<User> jsonToList(String json) throws JSONException, ParseException {
		ArrayList<User> result = new ArrayList<User>(); 
		JSONArray arr = new JSONArray(json);
		
		for (int x=0; x<arr.length(); x++) {
			JSONObject str = arr.getJSONObject(x);
			User model = new User();
			
			if (str.has("id") && !str.isNull("id")) {
				model.setId(str.getInt("id"));
			}
			
			if (str.has("social_media_type") && !str.isNull("social_media_type")) {
				model.setSocialMediaType(str.getInt("social_media_type"));
			}
			
			if (str.has("social_media_id") && !str.isNull("social_media_id")) {
				model.setSocialMediaId(str.getString("social_media_id"));
			}
			
			if (str.has("user_name") && !str.isNull("user_name")) {
				model.setUserName(str.getString("user_name"));
			}
			
			if (str.has("no_handphone") && !str.isNull("no_handphone")) {
				model.setNoHandphone(str.getString("no_handphone"));
			}
			
			if (str.has("email") && !str.isNull("email")) {
				model.setEmail(str.getString("email"));
			}
			
			if (str.has("date_of_birth") && !str.isNull("date_of_birth")) {
				model.setDateOfBirth(DateHelper.stringToDateTime(str.getString("date_of_birth")));
			}
			
			if (str.has("location") && !str.isNull("location")) {
				model.setLocation(str.getString("location"));
			}
			
			result.add(model);
		}
		return result;
	}
	
	/**
	 * Converts one user through listToJson on a one-element list and returns that object; a null
	 * user gives an empty JSONObject.
	 */
	public JSONObject objectToJson(User user) throws JSONException {
		JSONObject result = new JSONObject();
		
		if (user != null) {
			JSONArray arr = new JSONArray();
			List<User> listUser = new ArrayList<User>();
			listUser.add(user);
			arr = listToJson(listUser);
			if (arr != null && arr.length() > 0) {
				result = arr.getJSONObject(0);
			}
		}
		
		return result;
	}
	
	/**
	 * Emits one object per user at consecutive indices, using the keys jsonToList reads, with null
	 * checks on ids, social-media fields and the date and emptiness checks on strings. A null or
	 * empty list yields an empty array.
	 */
	public JSONArray listToJson(List<User> listUser) throws JSONException {
		JSONArray result = new JSONArray();
		if (listUser != null) {
			if (listUser.size() != 0) {
				int index = 0;
				for (User user: listUser) {
					JSONObject str = new JSONObject();
					
					if (user.getId() != null) {
						str.put("id", user.getId());
					}
					
					if (user.getSocialMediaType() != null) {
						str.put("social_media_type", user.getSocialMediaType());
					}
					
					if(user.getSocialMediaId() != null) {
						str.put("social_media_id", user.getSocialMediaId());
					}
					
					if (!TextUtils.isEmpty(user.getUserName())) {
						str.put("user_name", user.getUserName());
					}
					
					if (!TextUtils.isEmpty(user.getNoHandphone())) {
						str.put("no_handphone", user.getNoHandphone());
					}
					
					if (!TextUtils.isEmpty(user.getEmail())) {
						str.put("email", user.getEmail());
					}
					
					if (user.getDateOfBirth() != null) {
						str.put("date_of_birth", DateHelper.dateTimeToString(user.getDateOfBirth()));
					}
					
					if (!TextUtils.isEmpty(user.getLocation())) {
						str.put("location", user.getLocation());
					}
					
					result.put(index++, str);
				}
			}
		}
		return result;
	}
}
