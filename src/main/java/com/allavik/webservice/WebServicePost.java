/*
 * Wraps the post endpoints of the mobile API: it sends create, like, unlike and delete requests
 * and fetches paged post lists, turning JSON replies into Post and ListPost models. Each call
 * builds a query string from an action constant plus encoded parameters and sends it through
 * HttpHelper, except savePost, which streams a multipart/form-data body itself via
 * httpPostWithFilesSavePost. Replies share one envelope: a "status" string of "success" or
 * "error", a "data" object and optional "error_messages". The list readers all hand their arrays
 * to jsonToList and any "ads" object to the shared WebServiceAds instance. listToJson and
 * objectToJson go the other way, serialising posts with their own key names.
 */
package com.allavik.webservice;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import com.allavik.mobile.CreatePostActivity;
import com.allavik.model.AdsOnAirActivity;
import com.allavik.model.ListPost;
import com.allavik.model.Post;
import com.allavik.util.DateHelper;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state; the only field is the ads parser, so one instance can serve calls
 * one after another, while httpPostWithFilesSavePost is static and also changes process-wide
 * networking settings.
 */
public class WebServicePost {
	/**
	 * Parses the "ads" object that getListPost, getListChannelById, getListActivityById and
	 * getListPostById may find inside "data".
	 */
	private WebServiceAds webServiceAds;
	//url parameter to get Post List
	private static final String CONTROLLER_NAME = "ApiPost";
	/**
	 * Each action string is appended after the "?" of the API address, so the server picks the
	 * operation from the query and the other parameters follow it as "&name=value" pairs.
	 */
	private static final String ACTION_URL_GET_LIST_POST = "action=getListPost";
	private static final String ACTION_URL_GET_LIST_CHANNEL_BY_ID = "action=getListChannelById";
	private static final String ACTION_URL_GET_LIST_ACTIVITY_BY_ID = "action=getListActivityById";
	private static final String ACTION_URL_GET_DETAIL_POST = "action=getDetailPost";
	/**
	 * Compared exactly, case included, with the reply's "status" value; any other status value
	 * leaves a method on its default result.
	 */
	private static final String RESULT_SUCCESS = "success";
	private static final String RESULT_FAILED = "error";
	private static final String ACTION_URL_USER_ADD_POST = "action=userAddPost";
	private static final String ACTION_URL_USER_LIKE_POST = "action=userLikePost";
	private static final String ACTION_URL_USER_UNLIKE_POST = "action=userUnlikePost";
	private static final String ACTION_URL_USER_DELETE_POST = "action=userDeletePost";
	
	/**
	 * Creates the ads parser once so every list call on this instance reuses it.
	 */
	public WebServicePost(){
		webServiceAds = new WebServiceAds();
	}
	
	/**
	 * Save post as url encoded parameters, without media files
	 * */
	public Post savePostBak(Post savePost)
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException {
		// Stays null unless the reply is a success that carries a non-null "data.listPost" array.
		Post result = null;
		
		if(savePost !=null){
			// Every value goes through URLEncoder with UTF-8, so spaces become "+" and "&" becomes
			// "%26", keeping user text from splitting into extra parameters; getUserId and
			// getTextContent must be non-null or toString and encode throw.
			String urlParameters = "&userId=" + URLEncoder.encode(savePost.getUserId().toString(), "UTF-8")
								+ "&userPostTextContent=" + URLEncoder.encode(savePost.getTextContent(), "UTF-8")
								+ "&userPostMediaImage=" + URLEncoder.encode("", "UTF-8")
								+ "&type=" + URLEncoder.encode("0", "UTF-8")
								+ "&userPostMediaVideo =" + URLEncoder.encode("", "UTF-8");
			String rawJson = HttpHelper.httpPost("http://api.example/mobile_api/mobile.php?" + ACTION_URL_USER_ADD_POST, urlParameters);
			
			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					// Success and the presence of "data" are tested together here, so a success
					// without "data" is treated the same as an unknown status and null is
					// returned.
					if(resultJson.getString("status").equals(RESULT_SUCCESS) && resultJson.has("data") && !resultJson.isNull("data")){
						JSONObject jsonData = resultJson.getJSONObject("data");
						
						//Get List Post
						if(jsonData.has("listPost") && !jsonData.isNull("listPost")){
							JSONArray listPostJson = jsonData.getJSONArray("listPost");
							// Only the first parsed post is kept; an empty "listPost" array makes
							// get(0) throw IndexOutOfBoundsException instead of returning null.
							result = jsonToList(listPostJson.toString()).get(0);
						}
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Sends the post, including any image or video file, as multipart form data and returns the
	 * first post echoed back in "data.listPost", or null when the reply is empty, not 200, lacks
	 * "status", or is not a success with a listPost array.
	 */
	public Post savePost(Post savePost, ProgressDialog progressDialog, CreatePostActivity.WebServicePostAsynTask webServicePostAsynTask)
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException {
		Post result = null;
		
		if(savePost !=null){
			// The task is passed down so HttpHelper.fileToOutputStream can use it while copying
			// media bytes; a null reply from the upload leaves the result null.
			String rawJson = WebServicePost.httpPostWithFilesSavePost("http://api.example/mobile_api/mobile.php?" + ACTION_URL_USER_ADD_POST, savePost, webServicePostAsynTask);
			
			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					if(resultJson.getString("status").equals(RESULT_SUCCESS)){
						if(resultJson.has("data") && !resultJson.isNull("data")){
							JSONObject jsonData = resultJson.getJSONObject("data");
							
							//Get List Post
							if(jsonData.has("listPost") && !jsonData.isNull("listPost")){
								JSONArray listPostJson = jsonData.getJSONArray("listPost");
								// As in savePostBak, the server is expected to echo at least one
								// post; an empty array throws rather than returning null.
								result = jsonToList(listPostJson.toString()).get(0);
							}
						}
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
						if(resultJson.has("error_messages") && !resultJson.isNull("error_messages")){
						}
					}
				}
			}
		}
		return result;
	}
	
	//Post File 
	public static String httpPostWithFilesSavePost(String url, Post savePost, CreatePostActivity.WebServicePostAsynTask webServicePostAsynTask) throws EOFException, OutOfMemoryError, MalformedURLException ,ProtocolException, ConnectException, SocketTimeoutException, SocketException, IOException{
		// The boundary is the current millisecond clock in lowercase hex, so a clock value of 4096
		// would give "1000"; it is unique per call in practice and must not occur inside any part
		// body.
		String boundary = Long.toHexString(System.currentTimeMillis()); 
        String CRLF = "\r\n"; // Line separator required by multipart/form-data.
        // Installs HttpHelper's cookie manager as the process-wide default, so cookies already
        // held there are sent with this upload too.
        CookieHandler.setDefault(HttpHelper.getCookieManager());
        // This is a system-wide property, so after this call keep-alive stays off for every later
        // HttpURLConnection in the process, not just this one.
        System.setProperty("http.keepAlive", "false");
        // The cast holds because the address is http; openConnection does not connect yet, so the
        // settings below must come before getOutputStream.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(HttpHelper.CONNECTION_TIME_OUT);
        connection.setDoOutput(true); // This sets request method to POST.
        // Chunked mode sends the body in 1024-byte chunks without a Content-Length, so large media
        // files are streamed rather than buffered whole in memory to measure them.
        connection.setChunkedStreamingMode(1024);
        // The same boundary must appear here and before every part, otherwise the server cannot
        // split the body.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("Connection", "close");
        
        // Output stream for the POST data in the url (write here to upload data).
        OutputStream outputStream = connection.getOutputStream();
        // Autoflush on PrintWriter only reacts to println, printf and format, not append, which is
        // why every part ends with an explicit flush().
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, HttpHelper.CHARSET_UTF8), true);
        
        
        //Add user id post 
        writer.append("--" + boundary).append(CRLF);
        // Each text part is laid out as boundary line, headers, blank line, value, CRLF; for a
        // user id of 42 and boundary B the bytes are "--B",
        // "Content-Disposition:form-data;name=\"userId\"", the Content-Type line, an empty line,
        // then "42", each ended by CRLF.
        writer.append("Content-Disposition:form-data;name=\"userId\"").append(CRLF);
        writer.append("Content-Type: text/plain; charset=" + HttpHelper.CHARSET_UTF8).append(CRLF);
        // getUserId must be non-null; toString on null throws NullPointerException before anything
        // is sent.
        writer.append(CRLF).append(savePost.getUserId().toString()).append(CRLF).flush();
        
        //Add text content post 
        writer.append("--" + boundary).append(CRLF);
        writer.append("Content-Disposition:form-data;name=\"userPostTextContent\"").append(CRLF);
        writer.append("Content-Type: text/plain; charset=" + HttpHelper.CHARSET_UTF8).append(CRLF);
        writer.append(CRLF).append(savePost.getTextContent()).append(CRLF).flush();
        
        //Add content type post
        writer.append("--" + boundary).append(CRLF);
        writer.append("Content-Disposition:form-data;name=\"contentType\"").append(CRLF);
        writer.append("Content-Type: text/plain; charset=" + HttpHelper.CHARSET_UTF8).append(CRLF);
        // getPostContentType and, on the next part, getActivityId are also dereferenced
        // unconditionally, so both must be set before calling.
        writer.append(CRLF).append(savePost.getPostContentType().toString()).append(CRLF).flush();
        
        //Add activity id post 
        writer.append("--" + boundary).append(CRLF);
        writer.append("Content-Disposition:form-data;name=\"activityId\"").append(CRLF);
        writer.append("Content-Type: text/plain; charset=" + HttpHelper.CHARSET_UTF8).append(CRLF);
        writer.append(CRLF).append(savePost.getActivityId().toString()).append(CRLF).flush();
        
        //Add image post
        if(savePost.getImageFile() != null){
        	//Part image
            writer.append("--" + boundary).append(CRLF);
            // A file part adds a filename attribute, so the server treats the following bytes as
            // an uploaded file rather than a plain field.
            writer.append("Content-Disposition: form-data; name=\"userPostMediaImage\"; filename=\""+ savePost.getImageFile().getName() + "\"").append(CRLF);
            // The MIME type is guessed from the file extension alone, for example "photo.png"
            // gives "image/png"; an extension the platform does not know yields null and the
            // header reads "Content-Type: null".
            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(savePost.getImageFile().getName())).append(CRLF);
            writer.append("Content-Transfer-Encoding: binary").append(CRLF);
            
	        //Write binary file of image
	        writer.append(CRLF).flush();
	        // The preceding flush is what keeps the order right: headers buffered in the writer
	        // must reach outputStream before the raw file bytes are written to it directly.
	        HttpHelper.fileToOutputStream(savePost.getImageFile(), outputStream, webServicePostAsynTask);
	        outputStream.flush(); 
	        // The CRLF after the binary data ends the part so the next "--boundary" line starts on
	        // its own line.
	        writer.append(CRLF).flush(); 
        }
        
        //Add video post
        if(savePost.getVideoFile() != null){  
	        //Part video of post
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"userPostMediaVideo\"; filename=\""+ savePost.getVideoFile().getName() + "\"").append(CRLF);
            writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(savePost.getVideoFile().getName())).append(CRLF);
            writer.append("Content-Transfer-Encoding: binary").append(CRLF); 
            
	        //Write binary file of video
	        writer.append(CRLF).flush();
	        // Video is written the same way as the image and after it, so when both files are set
	        // the body holds two file parts in that order.
	        HttpHelper.fileToOutputStream(savePost.getVideoFile(), outputStream, webServicePostAsynTask);
	        outputStream.flush(); 
	        writer.append(CRLF).flush(); 
        }
		
        // End of multipart/form-data.
        writer.append("--" + boundary + "--").append(CRLF).flush();
        
        // Read server response
        InputStream inputStream = connection.getInputStream();
        // getInputStream has already sent the body and read the status line; for error statuses it
        // throws IOException, so those reach the caller as exceptions rather than as the null
        // below.
        int responseStatusCode = connection.getResponseCode();
        Log.d("Http Helper", String.format("Status : %d",responseStatusCode));
        

        // Only 200 yields a body string; any other status that got this far, such as 201 or 204,
        // returns null.
        if(responseStatusCode == HttpURLConnection.HTTP_OK){
        	// Fetch and append each line of the response
			StringBuilder stringBuilder = null;
			
			//Read response string
			if(HttpHelper.CHARSET_UTF8 != null){
				// Reads the reply in the same UTF-8 charset that the parts were declared with.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream, HttpHelper.CHARSET_UTF8));
				String line = "";
				stringBuilder = new StringBuilder();
				// readLine strips line endings, so a multi-line JSON reply is joined into one
				// line, which JSONObject still parses.
				while((line = reader.readLine()) != null){
					stringBuilder.append(line);
				}
			}
			//Get entire response as a String
			if(stringBuilder == null){
				// Reached only when the charset constant is null and no reader was built.
				Log.d("Http Helper", "String builder null");
				return null;
			}
			Log.d("Http Helper", stringBuilder.toString());
			//Close streams
			outputStream.close();
			// Streams are closed only on the 200 path; the connection itself is never disconnected
			// here.
			inputStream.close();
			return stringBuilder.toString();
        } else {
        	// Callers check the result with TextUtils.isEmpty, so null here becomes a null Post in
        	// savePost.
        	return null;
        }
        
	}
	
	/**
	 * Send like request for the post
	 * */
	public Boolean likePostById(Post savePost)
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException {
		// Returns true only for status "success"; every other outcome, including a null post, an
		// empty reply, a missing status or an "error", gives false, while network and JSON
		// failures are thrown.
		Boolean result = false;
		
		if(savePost !=null){
			// getId and getUserId must both be non-null since they are converted with toString
			// before encoding.
			String urlParameters = "&postId=" + URLEncoder.encode(savePost.getId().toString(), "UTF-8")
								+ "&userId=" + URLEncoder.encode(savePost.getUserId().toString(), "UTF-8");
			String rawJson = HttpHelper.httpPost("http://api.example/mobile_api/mobile.php?" + ACTION_URL_USER_LIKE_POST, urlParameters);

			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					// The reply body beyond "status" is ignored; the like count is not read back.
					if(resultJson.getString("status").equals(RESULT_SUCCESS)){
						return true;
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
						if(resultJson.has("error_messages") && !resultJson.isNull("error_messages")){
							return false;
						}
					}
				}
				// Reached for a missing status, an unknown status, or "error" without
				// "error_messages"; all end as false.
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Send unlike request for the post
	 * */
	public Boolean unlikePostById(Post savePost)
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException {
		// Mirrors likePostById against the unlike action: the same two parameters, and true only
		// on "success".
		Boolean result = false;
		
		if(savePost !=null){
			String urlParameters = "&postId=" + URLEncoder.encode(savePost.getId().toString(), "UTF-8")
								+ "&userId=" + URLEncoder.encode(savePost.getUserId().toString(), "UTF-8");
			String rawJson = HttpHelper.httpPost("http://api.example/mobile_api/mobile.php?" + ACTION_URL_USER_UNLIKE_POST, urlParameters);

			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					if(resultJson.getString("status").equals(RESULT_SUCCESS)){
						return true;
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
						if(resultJson.has("error_messages") && !resultJson.isNull("error_messages")){
							return false;
						}
					}
				}
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Send delete request for the post
	 * */
	public Boolean deletePostById(Post savePost)
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException {
		// Same request shape and result rules as likePostById, sent to the delete action; false
		// does not tell a refused delete from an empty reply.
		Boolean result = false;
		
		if(savePost !=null){
			String urlParameters = "&postId=" + URLEncoder.encode(savePost.getId().toString(), "UTF-8")
								+ "&userId=" + URLEncoder.encode(savePost.getUserId().toString(), "UTF-8");
			String rawJson = HttpHelper.httpPost("http://api.example/mobile_api/mobile.php?" + ACTION_URL_USER_DELETE_POST, urlParameters);

			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					if(resultJson.getString("status").equals(RESULT_SUCCESS)){
						return true;
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
						if(resultJson.has("error_messages") && !resultJson.isNull("error_messages")){
							return false;
						}
					}
				}
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Call service api http get List PostItem for List Post Screen
	 * */
	public ListPost getListPost(Integer tvId, Integer postSrc, Integer pageIndex, Integer userId)				
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException{
		// Always returns a ListPost object, never null; on a missing or failed reply it simply
		// stays empty, and only an "error" status with messages throws.
		ListPost resultList = new ListPost();
		
		if(tvId != null && postSrc != null && pageIndex != null){
			// userId is not among the checked arguments yet is unboxed by the (int) cast, so it
			// must be non-null; postSrc is sent under the name "postType".
			String urlParameters = "&tvId=" + URLEncoder.encode(tvId.toString(), "UTF-8")
								+ "&postType=" + URLEncoder.encode(postSrc.toString(), "UTF-8")
								+ "&userId=" + URLEncoder.encode(String.valueOf((int)userId), "UTF-8")
								+ "&page=" + URLEncoder.encode(pageIndex.toString(), "UTF-8");
			// Unlike the write methods, the list calls go through httpGet, passing the encoded
			// parameters separately from the action address.
			String rawJson = HttpHelper.httpGet("http://api.example/mobile_api/mobile.php?" + ACTION_URL_GET_LIST_POST, urlParameters);
			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					if(resultJson.getString("status").equals(RESULT_SUCCESS)){
						if(resultJson.has("data") && !resultJson.isNull("data")){
							JSONObject jsonData = resultJson.getJSONObject("data");
							//Get List PostItem
							if(jsonData.has("listPost") && !jsonData.isNull("listPost")){
								JSONArray listPostJson = jsonData.getJSONArray("listPost");
								// The array is re-serialised to a string because jsonToList takes
								// raw JSON text.
								resultList.setListPost(jsonToList(listPostJson.toString()));
							}
							//Get ads
							if(jsonData.has("ads") && !jsonData.isNull("ads")){
								JSONObject adsJson = jsonData.getJSONObject("ads");
								// The ads object is parsed by WebServiceAds, which owns that
								// model's field mapping.
								resultList.setAds(webServiceAds.jsonToObject(adsJson.toString()));
							}
							//Get ads on air activity
							if(jsonData.has("onAirActivity") && !TextUtils.isEmpty(jsonData.getString("onAirActivity"))){
								// The emptiness check above skips an empty string, but any
								// non-empty value that is not a JSON object makes getJSONObject
								// throw JSONException.
								JSONObject adsOnAirJson = jsonData.getJSONObject("onAirActivity");
								// Fields are copied one by one and each is set only when present
								// and non-empty, so absent keys leave the AdsOnAirActivity
								// defaults untouched.
								AdsOnAirActivity ads = new AdsOnAirActivity();
					    		if(adsOnAirJson.has("id") && !TextUtils.isEmpty(adsOnAirJson.getString("id"))){
					    			// The id is read as text and parsed, so both 7 and "7" work,
					    			// while a non-numeric value throws NumberFormatException.
					    			ads.setId(Integer.valueOf(adsOnAirJson.getString("id").toString()));      
					    		}
					    		if(adsOnAirJson.has("activityName") && !TextUtils.isEmpty(adsOnAirJson.getString("activityName"))){
					    			ads.setActivityName(adsOnAirJson.getString("activityName"));      
					    		}
					    		if(adsOnAirJson.has("text") && !TextUtils.isEmpty(adsOnAirJson.getString("text"))){
					    			ads.setText(adsOnAirJson.getString("text"));      
					    		}
					    		if(adsOnAirJson.has("redirectTo") && !TextUtils.isEmpty(adsOnAirJson.getString("redirectTo"))){
					    			ads.setRedirectTo(adsOnAirJson.getString("redirectTo"));      
					    		}
					    		if(adsOnAirJson.has("thumb") && !TextUtils.isEmpty(adsOnAirJson.getString("thumb"))){
					    			ads.setImageUrl(adsOnAirJson.getString("thumb"));      
					    		}
					    		// Only the exact string "0" means false; any other non-empty
					    		// value, such as "1" or "true", sets the flag to true.
					    		if(adsOnAirJson.has("isEvent") && !TextUtils.isEmpty(adsOnAirJson.getString("isEvent"))){
					    			if(adsOnAirJson.getString("isEvent").equals("0"))
					    				ads.setIsEvent(false);
					    			else ads.setIsEvent(true);
					    		}
					    		if(adsOnAirJson.has("wordingJoin") && !TextUtils.isEmpty(adsOnAirJson.getString("wordingJoin"))){
					    			ads.setWordingJoin(adsOnAirJson.getString("wordingJoin"));      
					    		}
								// Set only when "onAirActivity" held data, so callers must allow a
								// null on-air entry.
								resultList.setAdsOnAirActivity(ads);
							}
						}
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
						// The exception is raised only when "error_messages" is present; an
						// "error" status without messages falls through and returns the empty
						// list.
						if(resultJson.has("error_messages") && !resultJson.isNull("error_messages")){
							Log.e(this.getClass().toString() + " get all ", resultJson.getString("error_messages"));
							// The server's message is only logged; the thrown ServerErrorException
							// carries no text.
							throw new ServerErrorException();
						}
					}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Call service api http get List PostItem for List PostItem channel Screen
	 * */
	public ListPost getListChannelById(Integer channelId, Integer pageIndex, Integer userId)				
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException{
		// Same envelope handling as getListPost, but here all three arguments are null-checked and
		// no on-air block is read.
		ListPost resultList = new ListPost();
		
		if(channelId != null && userId != null && pageIndex != null){
			String urlParameters = "&channelId=" + URLEncoder.encode(channelId.toString(), "UTF-8")
								+ "&userId=" + URLEncoder.encode(userId.toString(), "UTF-8")
								+ "&page=" + URLEncoder.encode(pageIndex.toString(), "UTF-8");
			String rawJson = HttpHelper.httpGet("http://api.example/mobile_api/mobile.php?" + ACTION_URL_GET_LIST_CHANNEL_BY_ID, urlParameters);
			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					if(resultJson.getString("status").equals(RESULT_SUCCESS)){
						if(resultJson.has("data") && !resultJson.isNull("data")){
							JSONObject jsonData = resultJson.getJSONObject("data");
							
							//Get List PostItem
							if(jsonData.has("listChannel") && !jsonData.isNull("listChannel")){
								// The channel feed arrives under "listChannel" but uses the same
								// item layout, so it is parsed into Post objects by jsonToList.
								JSONArray listPostJson = jsonData.getJSONArray("listChannel");
								resultList.setListPost(jsonToList(listPostJson.toString()));
							}
							//Get ads
							if(jsonData.has("ads") && !jsonData.isNull("ads")){
								JSONObject adsJson = jsonData.getJSONObject("ads");
								resultList.setAds(webServiceAds.jsonToObject(adsJson.toString()));
							}
						}
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
						if(resultJson.has("error_messages") && !resultJson.isNull("error_messages")){
							Log.e(this.getClass().toString() + " get all ", resultJson.getString("error_messages"));
							// Same rule as in getListPost: throwing needs both the "error" status
							// and a non-null "error_messages".
							throw new ServerErrorException();
						}
					}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Call service api http get List PostItem for List PostItem activity Screen
	 * */
	public ListPost getListActivityById(Integer activityId, Integer pageIndex, Integer userId)				
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException{
		// Activity counterpart of getListChannelById; only the parameter name and the array key
		// differ.
		ListPost resultList = new ListPost();
		
		if(activityId != null && userId != null && pageIndex != null){
			String urlParameters = "&activityId=" + URLEncoder.encode(activityId.toString(), "UTF-8")
								+ "&userId=" + URLEncoder.encode(userId.toString(), "UTF-8")
								+ "&page=" + URLEncoder.encode(pageIndex.toString(), "UTF-8");
			String rawJson = HttpHelper.httpGet("http://api.example/mobile_api/mobile.php?" + ACTION_URL_GET_LIST_ACTIVITY_BY_ID, urlParameters);
			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					if(resultJson.getString("status").equals(RESULT_SUCCESS)){
						if(resultJson.has("data") && !resultJson.isNull("data")){
							JSONObject jsonData = resultJson.getJSONObject("data");
							
							//Get List PostItem
							if(jsonData.has("listActivity") && !jsonData.isNull("listActivity")){
								// Items arrive under "listActivity" and are parsed as posts.
								JSONArray listPostJson = jsonData.getJSONArray("listActivity");
								resultList.setListPost(jsonToList(listPostJson.toString()));
							}
							//Get ads
							if(jsonData.has("ads") && !jsonData.isNull("ads")){
								JSONObject adsJson = jsonData.getJSONObject("ads");
								resultList.setAds(webServiceAds.jsonToObject(adsJson.toString()));
							}
						}
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
						if(resultJson.has("error_messages") && !resultJson.isNull("error_messages")){
							Log.e(this.getClass().toString() + " get all ", resultJson.getString("error_messages"));
							throw new ServerErrorException();
						}
					}
				}
			}
		}
		return resultList;
	}

	
	/**
	 * Call service api http get detail of a post
	 * */
	public ListPost getListPostById(Integer postId, Integer userId)				
    				throws ServerErrorException, JSONException, ParseException, MalformedURLException,ProtocolException,
    				ConnectException, SocketTimeoutException, IOException{
		// Returns a ListPost whose list normally holds the single requested post, plus any ads, so
		// the detail screen can reuse list rendering.
		ListPost resultList = new ListPost();
		
		if(postId != null && userId != null){
			String urlParameters = "&postId=" + URLEncoder.encode(postId.toString(), "UTF-8")
								+ "&userId=" + URLEncoder.encode(userId.toString(), "UTF-8");
			// Uses the detail action, whose reply uses the same "data.listPost" key as the main
			// list.
			String rawJson = HttpHelper.httpGet("http://api.example/mobile_api/mobile.php?" + ACTION_URL_GET_DETAIL_POST, urlParameters);
			if(!TextUtils.isEmpty(rawJson)){
				JSONObject resultJson = new JSONObject(rawJson); 
				//Get Status of result
				if(resultJson.has("status") && !resultJson.isNull("status")){
					if(resultJson.getString("status").equals(RESULT_SUCCESS)){
						if(resultJson.has("data") && !resultJson.isNull("data")){
							JSONObject jsonData = resultJson.getJSONObject("data");
							
							//Get List PostItem
							if(jsonData.has("listPost") && !jsonData.isNull("listPost")){
								JSONArray listPostJson = jsonData.getJSONArray("listPost");
								resultList.setListPost(jsonToList(listPostJson.toString()));
							}
							//Get ads
							if(jsonData.has("ads") && !jsonData.isNull("ads")){
								JSONObject adsJson = jsonData.getJSONObject("ads");
								resultList.setAds(webServiceAds.jsonToObject(adsJson.toString()));
							}
						}
					}
					else if(resultJson.getString("status").equals(RESULT_FAILED)){
						if(resultJson.has("error_messages") && !resultJson.isNull("error_messages")){
							Log.e(this.getClass().toString() + " get all ", resultJson.getString("error_messages"));
							throw new ServerErrorException();
						}
					}
				}
			}
		}
		return resultList;
	}

	
	
	
	/**
	 * Convert String of json data to a post
	 * @param rawJson json string need to convert
	 * 
	 * @return first post of the list, or an empty post
	 * 
	 * @throws JSONException
	 * @throws ParseException
	 * */
	public Post jsonToObject(String rawJson) throws JSONException, ParseException {
		// The empty list built here is replaced straight away by the parse result, so only the
		// Post default matters when nothing is parsed.
		List<Post> resultList = new ArrayList<Post>();
		Post result = new Post();
		
		// The text must be a JSON array, not a single object; for "[]" the new empty Post is
		// returned rather than null.
		resultList = jsonToList(rawJson);
		if(resultList != null && resultList.size() > 0)
			result = resultList.get(0);
		return result;
	}
	/**
	 * Convert String of json data to list post
	 * @param rawJson json string need to convert
	 * 
	 * @return list post 
	 * 
	 * @throws JSONException
	 * @throws ParseException
	 * */
	public ArrayList<Post> jsonToList(String rawJson) throws JSONException, ParseException {
		// Builds one Post per array element in order; fields absent or null in the JSON are left
		// unset on that Post.
		ArrayList<Post> result = new ArrayList<Post>();
		
        // Throws JSONException if the text is not a JSON array or if any element is not an object.
        JSONArray arr = new JSONArray(rawJson);
        for (int x = 0; x < arr.length(); x++) {
        	JSONObject obj = arr.getJSONObject(x);
        	Post model = new Post();
            if(obj.has("id") && !obj.isNull("id")){
            	model.setId(obj.getInt("id"));      
            }
            if(obj.has("userName") && !obj.isNull("userName")){
            	// The author's user name is stored as the post title; there is no separate user
            	// name field on the model.
            	model.setTitle(obj.getString("userName"));      
            }
            if(obj.has("userId") && !obj.isNull("userId")){
            	// The user id is parsed from its text form, so a non-numeric value throws
            	// NumberFormatException and stops the whole list.
            	model.setUserId(Integer.valueOf(obj.getString("userId")));      
            }
            if(obj.has("imageUrl") && !obj.isNull("imageUrl")){
            	model.setImagePath(obj.getString("imageUrl"));   
            }
            if(obj.has("createdDate") && !obj.isNull("createdDate")){
            	// A date the DateHelper cannot parse throws ParseException, which also aborts the
            	// whole list rather than skipping one item.
            	model.setCreatedDate(DateHelper.stringToDateTime(obj.getString("createdDate")));
            }
            if(obj.has("textContent") && !obj.isNull("textContent")){
            	model.setTextContent(obj.getString("textContent"));        
            }
            if(obj.has("mediaContent") && !obj.isNull("mediaContent")){
            	model.setMediaContent(obj.getString("mediaContent"));        
            }
            if(obj.has("isHasVideo") && !obj.isNull("isHasVideo")){
            	// As with isEvent, only "0" means false, so "1" and any other value mean the post
            	// has a video.
            	if(obj.getString("isHasVideo").equals("0"))
            		model.setIsHasVideo(false); 
            	else 
            		model.setIsHasVideo(true); 
            }
            if(obj.has("countComment") && !obj.isNull("countComment")){
            	// getInt accepts numbers and numeric strings, so "5" and 5 both give 5; other text
            	// throws JSONException.
            	model.setCountComment(obj.getInt("countComment"));   
            }
            if(obj.has("countLike") && !obj.isNull("countLike")){
            	model.setCountLike(obj.getInt("countLike"));  
            }
            if(obj.has("type") && !obj.isNull("type")){
            	model.setType(obj.getInt("type"));
            }
            if(obj.has("isLikeClicked") && !obj.isNull("isLikeClicked")){
            	if(obj.getString("isLikeClicked").equals("0"))
            		model.setIsLikeClicked(false); 
            	else 
            		model.setIsLikeClicked(true); 
            }
            // Every element is added, even one with no recognised keys, so the output size always
            // matches the input array length.
            result.add(model);
        }
		return result;
	}
	
	/**
	 * Convert post to json
	 * @param post post need to convert
	 * @return json data 
	 * 
	 * @throws JSONException
	 * */
	public JSONObject objectToJson(Post post) throws JSONException {
		// Reuses listToJson on a one-element list and returns its single object, or an empty
		// object for a null post.
		JSONObject result = new JSONObject();
		
		if(post == null)return result;
		JSONArray resultArray = new JSONArray();
		List<Post> resultList = new ArrayList<Post>();
		resultList.add(post);
		// listToJson returns an empty array only for an empty list, so with one post the array has
		// one entry.
		resultArray = listToJson(resultList);
		if(resultArray != null && resultArray.length() > 0)
			result = resultArray.getJSONObject(0);
		return result;
	}
	
	/**
	 * Convert list Post to json
	 * @param listPost List Post need to convert
	 * @return json array data 
	 * 
	 * @throws JSONException
	 * */
	public JSONArray listToJson(List<Post> listPost) throws JSONException {
		// Output keys are snake_case ("image_path", "created_date") and differ from the keys
		// jsonToList reads, so its output cannot be fed back into jsonToList; userId and
		// isLikeClicked are never written.
		JSONArray result = new JSONArray();
		
		if(listPost == null || listPost.size() == 0)return result;

        int index = 0;
        for (Post item : listPost) {
        	JSONObject json = new JSONObject();
            // Null fields and empty strings are left out rather than written as JSON null, so
            // consumers must treat a missing key as unset.
            if(item.getId() != null)
            	json.put("id", item.getId());
            if(!TextUtils.isEmpty(item.getTitle()))
            	json.put("title", item.getTitle());
            if(!TextUtils.isEmpty(item.getImagePath()))
            	json.put("image_path", item.getImagePath());
            if(item.getCreatedDate() != null)
            	json.put("created_date", DateHelper.dateTimeToString(item.getCreatedDate()));
            if(!TextUtils.isEmpty(item.getTextContent()))
            	json.put("text_content", item.getTextContent());
            if(!TextUtils.isEmpty(item.getMediaContent()))
            	json.put("media_content", item.getMediaContent());
            // Booleans are written as JSON true or false, not the "0" or "1" strings jsonToList
            // reads.
            if(item.getIsHasVideo() != null)
            	json.put("is_has_video", item.getIsHasVideo());
            if(item.getCountComment() != null)
            	json.put("count_comment", item.getCountComment());
            if(item.getCountLike() != null)
            	json.put("count_like", item.getCountLike());
            if(item.getType() != null)
            	json.put("type", item.getType());       
            // The running index keeps the array positions matching the list order, giving the same
            // result as appending.
            result.put(index++, json);
        }
		
		return result;
	}
}
