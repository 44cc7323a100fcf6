/*
 * Talks to the mobile API for comments. saveComment and deleteComment POST form parameters, and
 * getListComment GETs one page of comments, each through HttpHelper; the JSON reply's "status" is
 * then compared with RESULT_SUCCESS or RESULT_FAILED. A successful list reply has its "data" array
 * handed to jsonToList, which builds Comment objects. jsonToObject and objectToJson reuse the list
 * converters on one-element lists. There is no instance state, so calls can come in any order, and
 * I/O and JSON exceptions pass straight to the caller.
 */
package com.allavik.webservice;

import android.text.TextUtils;
import android.util.Log;

import com.allavik.model.Comment;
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

public class WebServiceComment {

	private final static String CONTROLLER_NAME = "ApiComment";
	private final static String ACTION_URL_GET_LIST_COMMENT ="action=getListComment";
	private final static String ACTION_URL_SAVE_COMMENT ="action=userAddComment";
	private final static String ACTION_URL_DELETE_COMMENT ="action=userDeleteComment";
	private final static String URL_GET = "get";
	private final static String URL_INSERT = "insert";
	private final static String URL_UPDATE = "update";
	private final static String URL_DELETE = "delete";
	/**
	 * The server's "status" field is compared with these two values; any other value ends up in
	 * each caller's fallback branch.
	 */
	private final static String RESULT_FAILED ="error";
	private final static String RESULT_SUCCESS ="success";
	
	/**
	 * Returns true only when the reply parses as a JSON object whose "status" equals "success". A
	 * null comment, an empty reply, a missing or null status, "error" or any other status all
	 * yield false, so server errors show up as false here rather than as ServerErrorException.
	 */
	public Boolean saveComment(Comment comment) throws ServerErrorException, JSONException, ParseException, 
	MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException, IOException {
		Boolean result = false;
		if (comment != null) {
			String response = null;
			
			//saving data to the server
			String url = "https://api.example/mobile_api/mobile.php?";
			String actionURL = ACTION_URL_SAVE_COMMENT;
			// Ids are encoded through toString and the text is passed straight to URLEncoder, so a
			// comment lacking any of them throws NullPointerException before a request is sent.
			String postId = URLEncoder.encode(comment.getPostId().toString(), "UTF-8");
			String userId = URLEncoder.encode(comment.getUserId().toString(), "UTF-8");
			String userComment = URLEncoder.encode(comment.getComment(), "UTF-8");
			// Example: postId 5, userId 9 and text "hi there" give
			// "&postId=5&userId=9&userComment=hi+there"; encoding keeps a "&" in the text from
			// splitting the form.
			String parameters = "&" + "postId="+postId+"&userId="+userId+"&userComment="+userComment+"";
			response = HttpHelper.httpPost(url + actionURL, parameters);
			if (!TextUtils.isEmpty(response)) {
				// A non-empty reply that is not a JSON object throws JSONException instead of
				// returning false.
				JSONObject jResult = new JSONObject(response);
				if (jResult.has("status") && !jResult.isNull("status")) {
					if (jResult.getString("status").equals(RESULT_SUCCESS)) {
						result = true;
					} else {
						if (jResult.getString("status").equals(RESULT_FAILED)) {
							if (jResult.has("error_messages") && !jResult.isNull("error_messages")) {
								result = false;
							} else {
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
	 * Returns an empty list when either argument is null, the reply is empty, the status is
	 * missing, or a success reply has no "data". Only an "error" status that also carries
	 * "error_messages" is logged and thrown as ServerErrorException; "error" without messages, or
	 * any other status, still returns the empty list.
	 */
	public ArrayList<Comment> getListComment(Integer posId, Integer page) throws ServerErrorException, JSONException, ParseException, 
    MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException, IOException {
		ArrayList<Comment> result = new ArrayList<Comment>();
		if (posId != null && page != null) {
			String response = null;
			//getting data from the server 
			String url = "https://api.example/mobile_api/mobile.php?";
			String actionURL = ACTION_URL_GET_LIST_COMMENT;
			String postId = URLEncoder.encode(posId.toString(), "UTF-8");
			String currentPage = URLEncoder.encode(page.toString(), "UTF-8");
			// Example: posId 12 and page 2 give "&postId=12&page=2".
			String parameters = "&" + "postId="+postId+"&page="+currentPage+"";

	        response = HttpHelper.httpGet(url + actionURL, parameters);

			if (!TextUtils.isEmpty(response)) {
				JSONObject jResult = new JSONObject(response);
				if (jResult.has("status") && !jResult.isNull("status")) {
					if (jResult.getString("status").equals(RESULT_SUCCESS)) {
						if (jResult.has("data") && !jResult.isNull("data")) {
							// The array is turned back into text because jsonToList takes a string
							// and parses it again.
							result = jsonToList(jResult.getJSONArray("data").toString());
						}
					} else {
						if (jResult.getString("status").equals(RESULT_FAILED)) {
							if (jResult.has("error_messages") && !jResult.isNull("error_messages")) {
								Log.e(this.getClass().toString() + " get all ", jResult.getString("error_messages"));
								throw new ServerErrorException();
							}
						}
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Returns true on "success" and false for a null id, an empty reply, a missing status, an
	 * unknown status, or "error" without messages. Only "error" with "error_messages" is logged
	 * and thrown as ServerErrorException.
	 */
	public Boolean deleteComment(Integer id) throws ServerErrorException, JSONException, ParseException, 
	MalformedURLException, ProtocolException, ConnectException, SocketTimeoutException, IOException {
		Boolean result = false;
		if (id != null) {
			String response = null;
			
			//deleting data on the server 
			String url = "https://api.example/mobile_api/mobile.php?";
			String actionURL = ACTION_URL_DELETE_COMMENT;
			String itemId = URLEncoder.encode(id.toString(), "UTF-8");
			// Example: id 7 gives "id=7".
			String parameters = "id="+itemId;
			
			response = HttpHelper.httpPost(url + actionURL, parameters);
			if (TextUtils.isEmpty(response)) {
				return result;
			}
			JSONObject jResult = new JSONObject(response);
			if (jResult.has("status") && !jResult.isNull("status")) {
				if (jResult.getString("status").equals(RESULT_SUCCESS)) {
					result = true;
				} else {
					if (jResult.getString("status").equals(RESULT_FAILED)) {
						if (jResult.has("error_messages") && !jResult.isNull("error_messages")) {
							Log.e(this.getClass().toString() + " delete ", jResult.getString("error_messages"));
							throw new ServerErrorException();
						}
					} else {
						result = false;
					}
				}
			}

		}
		return result;
	}

	/**
	 * Returns the first element of the parsed array. An empty array yields a new Comment with no
	 * fields set, and text that is not a JSON array throws JSONException.
	 */
	public Comment jsonToObject(String json) throws JSONException, ParseException {
		ArrayList<Comment> result = new ArrayList<Comment>();
		result = jsonToList(json);
		Comment comment = new Comment();

		if (result != null && result.size() > 0) {
			comment = result.get(0);
		}
		return comment;
	}
	
	/**
	 * Builds one Comment per array element, in order, setting only the fields whose keys are
	 * present and non-null. An element that is not an object throws JSONException, and
	 * ParseException can only come from DateHelper.stringToDateTime.
	 */
	public ArrayList<Comment> jsonToList(String json) throws JSONException, ParseException {
		ArrayList<Comment> result = new ArrayList<Comment>(); 
		JSONArray arr = new JSONArray(json);
		
		for (int x=0; x<arr.length(); x++) {
			JSONObject str = arr.getJSONObject(x);
			Comment comment = new Comment();
			
			if (str.has("id") && !str.isNull("id")) {
				comment.setId(str.getInt("id"));
			}

			if (str.has("userName") && !str.isNull("userName")) {
					comment.setUserName(str.getString("userName"));
			}
			
			if (str.has("createdDate") && !str.isNull("createdDate")) {
				comment.setCreatedDate(DateHelper.stringToDateTime(str.getString("createdDate")));
			}
			
			if (str.has("imageUrl") && !str.isNull("imageUrl")) {
				comment.setImageUrl(str.getString("imageUrl"));
			}
			
			if (str.has("comment") && !str.isNull("comment")) {
				comment.setComment(str.getString("comment"));
			}
			
			result.add(comment);
		}
		return result;
	}
	
	/**
	 * Wraps the comment in a one-element list so listToJson's field rules apply, then returns the
	 * single object; a null comment gives an empty JSONObject.
	 */
	public JSONObject objectToJson(Comment comment) throws JSONException {
		JSONObject result = new JSONObject();
		
		if (comment != null) {
			JSONArray arr = new JSONArray();
			List<Comment> listComment = new ArrayList<Comment>();
			listComment.add(comment);
			arr = listToJson(listComment);
			if (arr != null && arr.length() > 0) {
				result = arr.getJSONObject(0);
			}
		}
		
		return result;
	}
	
	/**
	 * Writes each comment as an object at consecutive indices, skipping null ids and dates and
	 * empty strings; a comment holding only text becomes {"comment": ...}. A null or empty list
	 * gives an empty array, and a null element throws NullPointerException.
	 */
	public JSONArray listToJson(List<Comment> listComment) throws JSONException {
		JSONArray result = new JSONArray();
		if (listComment != null) {
			if (listComment.size() != 0) {
				int index = 0;
				for (Comment comment : listComment) {
					JSONObject str = new JSONObject();
					
					if (comment.getId() != null) {
						str.put("id", comment.getId());
					}
					
					if (!TextUtils.isEmpty(comment.getUserName())) {
						str.put("user_name", comment.getUserName());
					}

					
					if (comment.getCreatedDate() != null) {
						str.put("created_date", DateHelper.dateTimeToString(comment.getCreatedDate()));
					}
					
					if (!TextUtils.isEmpty(comment.getImageUrl())) {
						str.put("image_url", comment.getImageUrl());
					}
					
					if (!TextUtils.isEmpty(comment.getComment())) {
						str.put("comment", comment.getComment());
					}
					
					result.put(index++, str);
				}
			}
		}
		return result;
	}
	
}
