/*
 * Shows one post and its comments in a single list: the post body, media, ad banner, counter and
 * comment box live in a header view above the comment rows. onCreate reads the tv, post and
 * list-position ids from the intent. It then starts two independent POST requests through one
 * shared AsyncHttpClient, one for the post detail and one for the first comment page, and either
 * reply can hide the progress bar and reveal the container. Paging of later comment pages starts
 * only once the post detail has arrived and an EndlessScrollListener is attached. A sent comment
 * is added to the list and counters at once and taken back if the server reports failure, and
 * leaving the screen returns the net number of added comments and the caller's list position.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zalsalin.model.Ads;
import com.zalsalin.model.Comment;
import com.zalsalin.model.IItem;
import com.zalsalin.model.IItem.RowType;
import com.zalsalin.model.ListPost;
import com.zalsalin.model.Post;
import com.zalsalin.model.ScroolCode;
import com.zalsalin.model.ScroolCode.Scrool;
import com.zalsalin.model.Tv;
import com.zalsalin.service.ServiceUser;
import com.allavik.util.UriHelper;
import com.zalsalin.webservice.WebServiceAds;
import com.zalsalin.webservice.WebServiceComment;
import com.zalsalin.webservice.WebServicePost;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends Activity {
	
	/**
	 * Result extra holding commentCounter, the comments added minus those taken back while this
	 * screen was open.
	 */
	public static final String RESULT_COUNTER_COMMENT_KEY="result_counter_comment_key";
	/**
	 * Result extra echoing postPosition back, so the caller knows which row's count to change.
	 */
	public static final String RESULT_POST_POSITION_KEY="result_post_position_key";
	public static final String YOUTUBE_VIDEO_ID_KEY="youtube_video_id_key";
	
	
	private LinearLayout linearLayoutContainer;
	private ImageView imageViewButtonBack;
	private ImageView imageViewButtonStreaming;
	private ImageView imageViewHeaderLogo;
	private ListView listViewComment;
	private CommentListAdapter listAdapter;
	
	private ProgressBar progressBar;
	
	private View linearLayoutHeader;
	private TextView textViewUserName;
	private TextView textViewDate;
	private TextView textViewActivityName;
	private TextView textViewPost;
	private ImageView imageViewUserProfile;
	private ImageView imageViewMedia;
	private ImageView imageViewButtonPlay;
	
	private TextView textViewCounter;
	private EditText editTextComment;
	private Button buttonSendComment;
	
	
	/**
	 * Read from the intent and used for every request and for the comment paging callback; it
	 * stays 0 when the intent has no extras.
	 */
	private int postId;
	
	private WebServiceComment webServiceComment=new WebServiceComment();
	private WebServicePost webServicePost=new WebServicePost();
	private WebServiceAds webServiceAds=new WebServiceAds();
	/**
	 * One client shared by the post, comment and send requests; each call sets the same persistent
	 * cookie store on it before posting.
	 */
	private AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
	private ImageView imageViewAds;
	
	private Comment comment;
	
	/**
	 * Selects the header logo and the streaming server; left at 0 when the intent carries no
	 * extras.
	 */
	public int tvId=0;
	/**
	 * Always replaced in onCreate by Tv.getRMTPServer(tvId) before any click can read it, then
	 * passed to StreamingActivity under "rmtp_tv_key".
	 */
	public String rmtpServer="http://livemedia.streamhost.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";
	
	/**
	 * Set only by fillWidgetPostData; stays null until the detail reply arrives, so saveComment
	 * and takeBackComment change the displayed counts only after that.
	 */
	private Post post;
	/**
	 * Stays -1 only when the intent has no extras; with extras but no position key, Bundle.getInt
	 * gives 0.
	 */
	public int postPosition=-1;
	/**
	 * Net count of comments added here: plus one per send, minus one per take-back. For example,
	 * two sends with one failure return 1.
	 */
	public int commentCounter=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		Bundle extras=getIntent().getExtras();
		// Without extras, postId stays 0, and both requests are still sent with that id.
		if (extras!=null) {
			tvId=extras.getInt("tv_id_key");
			postId=extras.getInt("post_id_key");
			postPosition=extras.getInt("position_post_list_key");
			
		}
		// Must run before setHeaderLogo and the loads, because they write into views that
		// initWidget looks up.
		initWidget();
		Tv.setHeaderLogo(imageViewHeaderLogo, tvId);
		rmtpServer=Tv.getRMTPServer(tvId);
		// The two loads run in parallel with no set order of replies; the comment reply can come
		// back first.
		loadPostData(postId);
		// Page 0 with NEW clears any existing rows before adding, so this call always starts the
		// list fresh.
		loadCommentData(postId, 0,ScroolCode.Scrool.NEW);
		
		
		
	}
	
	/**
	 * Finds the screen views, inflates the post header and wires the click handlers. All post
	 * widgets are looked up in the inflated header, not in the activity layout.
	 */
	private void initWidget() {
		
		progressBar=(ProgressBar)findViewById(R.id.activityPostDetail_progressBar_loading);
		
		linearLayoutContainer=(LinearLayout)findViewById(R.id.activityPostDetail_linearLayout_container);
		
		imageViewButtonStreaming=(ImageView)findViewById(R.id.includeHeader_imageView_buttonStreaming);
		imageViewButtonStreaming.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent streamingIntent=new Intent(PostDetailActivity.this,StreamingActivity.class);
				streamingIntent.putExtra("rmtp_tv_key", rmtpServer);
				startActivity(streamingIntent);
				
			}
		});
		
		imageViewHeaderLogo=(ImageView)findViewById(R.id.includeHeader_imageView_logo);
		
		listViewComment=(ListView)findViewById(R.id.activityPostDetail_listView_listComment);
		
		// Starts empty; rows arrive from loadCommentData and from optimistic sends through
		// getListComment().
		listAdapter=new CommentListAdapter<>(this, new ArrayList<Comment>());
		
		linearLayoutHeader=getLayoutInflater().inflate(R.layout.header_activity_post_detail, null);
		
		imageViewAds=(ImageView)linearLayoutHeader.findViewById(R.id.activityPostDetail_imageView_ads);
		
		textViewUserName=(TextView)linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_userName);
		textViewDate=(TextView)linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_date);
		textViewActivityName=(TextView)linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_activityName);
		textViewPost=(TextView)linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_post);
		
		imageViewUserProfile=(ImageView)linearLayoutHeader.findViewById(R.id.activityPostDetail_imageView_userProfilePicture);
		imageViewMedia=(ImageView)linearLayoutHeader.findViewById(R.id.activityPostDetail_imageView_media);
		
		textViewCounter=(TextView)linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_counter);
		
		imageViewButtonPlay=(ImageView)linearLayoutHeader.findViewById(R.id.activityPostDetail_imageView_buttonPlay);
		
		editTextComment=(EditText)linearLayoutHeader.findViewById(R.id.activityPostDetail_editText_post);
		buttonSendComment=(Button)linearLayoutHeader.findViewById(R.id.activityPostDetail_button_sendComment);
		
		buttonSendComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveComment();
				
			}
		});
		
		
		
		// The header is added before setAdapter, which older ListView versions require. It makes
		// the header position 0 of the list and adds one to every count the scroll listener sees.
		listViewComment.addHeaderView(linearLayoutHeader);
		
		listViewComment.setAdapter(listAdapter);
		
		

		imageViewButtonBack=(ImageView)findViewById(R.id.includeHeader_imageView_backButton);
		imageViewButtonBack.setOnClickListener(new OnClickListener () {
			
			@Override
			public void onClick(View view) {
				
				setResultAndFinish();
			}
		});
		
	}
	/**
	 * Back, like the header back button, returns the result instead of finishing without one.
	 */
	@Override
	public void onBackPressed() {
		setResultAndFinish();
		
	}
	
	/**
	 * Always reports RESULT_OK with both extras, even when no comment was added.
	 */
	private void setResultAndFinish(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra(RESULT_COUNTER_COMMENT_KEY,commentCounter);
		returnIntent.putExtra(RESULT_POST_POSITION_KEY,postPosition);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	/**
	 * Only emptiness is rejected; a comment of spaces passes. When it fails, the user sees a
	 * warning dialog and nothing is sent.
	 */
	private boolean validate(){
		boolean valid=false;
		if (!TextUtils.isEmpty(editTextComment.getText().toString())){
			valid=true;
		}
		
		if (valid==Boolean.FALSE){
			showDialog("Warning", "Komentar belum diisi");
		}
		return valid;
	}
	
	/**
	 * Builds the comment from the box text and the stored user's name and picture, stamped with
	 * the device's current time, then hands it to the overload that shows it and sends it.
	 */
	private void saveComment(){
		//validate
		if (validate()!=Boolean.FALSE){
			comment=new Comment();
			comment.setPostId(postId);
			comment.setUserName(ServiceUser.getUserName(this));
			comment.setCreatedDate(new Date());
			comment.setImageUrl(ServiceUser.getUserProfileImageUrl(this));
			comment.setComment(editTextComment.getText().toString());
			saveComment(postId, comment);			
			
		}
		
	}
	
	/**
	 * One-button dialog that just dismisses itself; it is used for validation and connection
	 * errors.
	 */
	public void showDialog(String title,String message) {
		final MaterialDialog materialDialog=new MaterialDialog(this);
		materialDialog.setTitle(title);
		materialDialog.setMessage(message);
		materialDialog.setPositiveButton("OK", new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				materialDialog.dismiss();
				
			}
		});
		
		materialDialog.show();
	}
	
	
	/**
	 * Renders the post from a parsed reply. When several post rows are present, the last one in
	 * the list wins, and every row that is not a LIST_ITEM is cast to Ads and ignored.
	 */
	private void fillWidgetPostData(ListPost list){
		post=null;
		for (IItem item:list.getListPost()) {
			if (item.getViewType()==RowType.LIST_ITEM.ordinal()) {
				
				post=(Post)item;
				
			}
			else {
				
				Ads ads=(Ads)item;
				
				
			}
		}
		
		// The banner comes from the list's own ad field, filled from the nested "ads" object, not
		// from ad rows in the post array.
		Ads ads=list.getAds();
		
		if (post!=null) {
			// Titling is blanked when the post turns it off, but the type rules below can still
			// set a label.
			if (post.getIsTitlingOn()==Boolean.FALSE) {
				post.setTitling("");
				
			}
			
			// Types 4 and 8 always get the official label; types 9 and 10 get the sponsored label
			// and no date, except for one user id, whose label is blanked.
			if (post.getType()==4 || post.getType()==8) {
				post.setTitling("OFFICIAL ACCOUNT");
			}
			else if (post.getType()==9 || post.getType()==10 ) {
				post.setTitling("SPONSORED");
				post.setCreatedAt("");
				if (post.getUserId()==163117) {
					post.setTitling("");
					
					
				}
				
			}
			
			textViewUserName.setText(post.getUserName());
			textViewDate.setText(post.getCreatedAt());
			textViewActivityName.setText(post.getTitling());
			textViewPost.setText(post.getText());
			textViewCounter.setText(post.getCountComment()+" Comment | " + post.getCountLike()+ " Likes");
			if (!TextUtils.isEmpty(post.getProfilePicture())) {
				Picasso.with(this).load(post.getProfilePicture()).into(imageViewUserProfile);
		        		
		        			
		        		
			}	
			// Types 3 and 8 are video posts. They show a video thumbnail and the play overlay, and
			// a tap opens VideoPlayerActivity with the video id taken from the content file.
			if (post.getType()==3 || post.getType()==8) {
				
				imageViewMedia.setVisibility(View.VISIBLE);
				imageViewButtonPlay.setVisibility(View.VISIBLE);
				
				// Final so the click listener below can capture it.
				final String youtubeId=UriHelper.getYoutubeVideId(post.getContentFile());
				// The thumbnail URL is built from the extracted id, so a content file with no
				// parsable id gives a bad thumbnail request.
				Picasso.with(this).load("http://img.youtube.com/vi/"+ youtubeId + "/0.jpg").into(imageViewMedia);
				
				
				imageViewMedia.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent youtubePlayerIntent=new Intent(PostDetailActivity.this,VideoPlayerActivity.class);
						youtubePlayerIntent.putExtra(YOUTUBE_VIDEO_ID_KEY, youtubeId);
						startActivity(youtubePlayerIntent);
						
					}
				});
				
			}
			else if (post.getType()==2|| 
					post.getType()==7 || 
					post.getType()==9 || 
					post.getType()==10
					 ) {
				// Image posts show the media view but leave the play overlay as the layout set it.
				// Type 2 stores only a file name, added to a fixed photo base path, while the
				// others store a full image URL.
				imageViewMedia.setVisibility(View.VISIBLE);
		        if (post.getType()==2) {
		        	
		        	if (!TextUtils.isEmpty(post.getContentImage())) {
		        		
		        		Picasso.with(this).load("http://cdn3.tvportal.example/photo/"+post.getContentImage()).into(imageViewMedia);
					}
					
				}
		        else {
		        	if (!TextUtils.isEmpty(post.getContentImage())) {
		        		Picasso.with(this).load(post.getContentImage()).into(imageViewMedia);
					}
		        	// For type 9, a tap plays the content file only when it is a YouTube watch
		        	// link that is not an upload-page link; any other file makes the tap do
		        	// nothing.
		        	if (post.getType()==9) {
		        		imageViewMedia.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(post.getContentFile()) && 
										!post.getContentFile().contains("tvportal.example/m/upload.php")) {
									if (post.getContentFile().contains("www.youtube.com/watch?v")) {
										Intent youtubePlayerIntent=new Intent(PostDetailActivity.this,VideoPlayerActivity.class);
										youtubePlayerIntent.putExtra(YOUTUBE_VIDEO_ID_KEY, UriHelper.getYoutubeVideId(post.getContentFile()));
										youtubePlayerIntent.putExtra("tv_id_key", tvId);
										startActivity(youtubePlayerIntent);
									}
								}
								
							}
						});
					} 
		        	else if (post.getType()==10) {
		        		// For type 10, a tap does the opposite: any non-empty, non-upload,
		        		// non-YouTube link opens in an outside viewer through ACTION_VIEW.
		        		imageViewMedia.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(post.getContentFile()) && 
										!post.getContentFile().contains("tvportal.example/m/upload.php")) {
									if (!post.getContentFile().contains("www.youtube.com/watch?v")) {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getContentFile()));
										// When no app can handle the link, the error is only
										// printed, so the tap does nothing visible.
										try {
											startActivity(browserIntent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
								
							}
						});
					}
		        	
		        }
				
			}
			else {
				// Every other type hides both the media and the play overlay.
				imageViewMedia.setVisibility(View.GONE);
				imageViewButtonPlay.setVisibility(View.GONE);
			}
			
			
			// The banner is shown only when a post was found and an ad came back. It is made
			// visible even when the ad has no image URL.
			if (ads!=null) {
				
				if (!TextUtils.isEmpty(ads.getContentImage())) {
					Picasso.with(this).load(ads.getContentImage()).into(imageViewAds);
					
				}
				imageViewAds.setVisibility(View.VISIBLE);
			
			}
			
			
			
		}
		
		
		
	}

	/**
	 * Fetches the post detail. The header is filled, paging is enabled and the screen is revealed
	 * only when the reply has "error" equal to 0.
	 */
	private void loadPostData(Integer postId){
		PersistentCookieStore myCookieStore=new PersistentCookieStore(getApplicationContext());
		
		
		RequestParams params = new RequestParams();
		 
		params.put("postId", postId.toString());
		params.put("userId", ServiceUser.getUserId(this));
		
		asyncHttpClient.setCookieStore(myCookieStore);
		
		asyncHttpClient.post("https://www.tvportal.example/mobileapi/api/get_detail_feed" , params,new JsonHttpResponseHandler(){

				// Transport failures only log and hide the progress bar. The container stays
				// hidden unless the comment reply reveals it.
				protected void sendFailureMessage(Throwable e, String rawJsonData) {
					super.sendFailureMessage(e, rawJsonData);
					Log.d("Response server",String.valueOf(rawJsonData));
					progressBar.setVisibility(View.GONE); 
				
				};
				
				@Override
				public void onSuccess(int statusCode, Header[] headerArray,
						JSONObject response) {
					
					super.onSuccess(statusCode, headerArray, response);
					Log.d("Response server",response.toString());
					try {
						if (response.has("error")) {
							int error=response.getInt("error");
							
							if (error==0) { //no error
								
								
								ListPost listPost=new ListPost();
								
								// Both sections are optional. A missing "post" array leaves the
								// list without posts, so fillWidgetPostData renders nothing but
								// the screen still opens.
								if (response.getJSONObject("arr_data").has("post")) {
									JSONArray postArray=response.getJSONObject("arr_data").getJSONArray("post");
									listPost.setListPost(webServicePost.jsonToList(postArray.toString()));
									
								}
								
								if (response.getJSONObject("arr_data").has("ads")) {
									JSONObject ads=response.getJSONObject("arr_data").getJSONObject("ads");
									// The ad sits one level deeper, under arr_data.ads.ads.
									listPost.setAds(webServiceAds.jsonToObject(ads.getJSONObject("ads").toString()));
									
								}
								
								
								
								
								
								fillWidgetPostData(listPost);
								// Paging is attached here and not in onCreate, so later comment
								// pages load only once the post detail exists.
								listViewComment.setOnScrollListener(new EndlessScrollListener());
								
								
								progressBar.setVisibility(View.GONE); 
								linearLayoutContainer.setVisibility(View.VISIBLE);	
								
								
								
								
								
							}
							
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						// Only JSON errors show the retry dialog; a ParseException from the
						// parsers is just printed.
						progressBar.setVisibility(View.GONE);
						showDialog("Error", "Koneksi gagal, silahkan coba lagi");
					}

				}
				
			
			
		});
	}
	
	/**
	 * Fetches one page of comments. NEW replaces the rows and ADD appends them, and an empty page
	 * removes the scroll listener, which stops all further paging.
	 */
	private void loadCommentData(Integer postId,Integer page, final Scrool scroolCode){
		PersistentCookieStore myCookieStore=new PersistentCookieStore(getApplicationContext());
		
		
		RequestParams params = new RequestParams();
		params.put("page", page.toString());
		params.put("postId", postId.toString());
		params.put("userId", ServiceUser.getUserId(this));
		
		
		
		asyncHttpClient.setCookieStore(myCookieStore);
		
		asyncHttpClient.post("https://www.tvportal.example/mobileapi/api/get_list_comment" , params,new JsonHttpResponseHandler(){

				protected void sendFailureMessage(Throwable e, String rawJsonData) {
					super.sendFailureMessage(e, rawJsonData);
					Log.d("Response server",String.valueOf(rawJsonData));
					progressBar.setVisibility(View.GONE); 
				
				};
				
				@Override
				public void onSuccess(int statusCode, Header[] headerArray,
						JSONObject response) {
					
					super.onSuccess(statusCode, headerArray, response);
					Log.d("Response server",response.toString());
					try {
						if (response.has("error")) {
							int error=response.getInt("error");
							
							if (error==0) { //no error
								
								List<Comment> commentList=new ArrayList<Comment>();
								
								if (response.getJSONObject("arr_data").has("listComment")) {
									JSONArray commentArray=response.getJSONObject("arr_data").getJSONArray("listComment");
									commentList.addAll(webServiceComment.jsonToList(commentArray.toString()));
									
								}
								
								
								// An empty page always ends paging, even for page 0. An empty
								// first page also leaves any rows already shown in place,
								// including optimistic ones.
								if (commentList==null || commentList.size() <=0) {
									listViewComment.setOnScrollListener((null));
									
								}
								else {
									if (scroolCode==Scrool.NEW) {
										listAdapter.getListComment().clear();
									}
									listAdapter.getListComment().addAll(commentList);
									listAdapter.notifyDataSetChanged();
								}
								
							
								
								
							}
							
						}
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after every successful transport reply, even with a non-zero error or a
					// JSON error, so the comment reply alone can reveal the screen.
					progressBar.setVisibility(View.GONE); 
					linearLayoutContainer.setVisibility(View.VISIBLE);	

				}
				
			
			
		});
	}


	
	/**
	 * Optimistic send: the comment is shown at the top and counted before the request, and the
	 * anonymous handler undoes both through takeBackComment when the call fails.
	 */
	private void saveComment(Integer postId,Comment comment){
		PersistentCookieStore myCookieStore=new PersistentCookieStore(getApplicationContext());
		
		
		RequestParams params = new RequestParams();
		params.put("postId", postId.toString());
		params.put("userId", ServiceUser.getUserId(this));
		params.put("text", comment.getComment());
		
		
		// Index 0 puts the new comment right under the header, ahead of the newest loaded
		// comments.
		listAdapter.getListComment().add(0,comment);
		listAdapter.notifyDataSetChanged();
		
		
		
		// The handler keeps this exact object, so the take-back can remove the same row even after
		// more comments are added.
		final Comment sentComment=comment;
		comment=new Comment();
		editTextComment.setText("");
		
		// Before the detail reply, post is null, so only commentCounter and the list change; the
		// header counter text stays as it was.
		if (post!=null) {
			post.setCountComment(post.getCountComment() + 1);
			
			String counter=post.getCountComment()+" Comment | " + post.getCountLike()+ " Likes";
			textViewCounter.setText(counter);
		}
		InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
		
		// Posted to the list's queue so the selection runs after the adapter change is applied.
		// Position 0 is the header, so the box and the new top comment come into view.
		listViewComment.post(new Runnable() {
		    public void run() {
		        listViewComment.setSelection(0);
		    }
		});
		
		// Counted before the reply; a failure brings it back down through takeBackComment.
		commentCounter=commentCounter+1;
			
		asyncHttpClient.setCookieStore(myCookieStore);
		
		asyncHttpClient.post("https://www.tvportal.example/mobileapi/api/add_comment" , params,new JsonHttpResponseHandler(){

				protected void sendFailureMessage(Throwable e, String rawJsonData) {
					super.sendFailureMessage(e, rawJsonData);
					Log.d("Response server",String.valueOf(rawJsonData));
					progressBar.setVisibility(View.GONE); 
					// A transport failure undoes the send in the same way as an error code from
					// the server.
					takeBackComment(sentComment);
				
				};
				
				@Override
				public void onSuccess(int statusCode, Header[] headerArray,
						JSONObject response) {
					
					super.onSuccess(statusCode, headerArray, response);
					Log.d("Response server",response.toString());
					
					try {
						if (response.has("error")) {
							int error=response.getInt("error");
							
							// Only a present, non-zero "error" undoes the comment. A reply without
							// "error", or one that fails to parse, leaves it shown as sent.
							if (error!=0) { //error
								takeBackComment(sentComment);
								
								
								
								
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
			
			
		});
	}
	
	/** Takes back a comment the server did not save: its row and the counts added for it. */
	private void takeBackComment(Comment sentComment){
		listAdapter.remove(sentComment);
		commentCounter=commentCounter-1;
		if (post!=null) {
			post.setCountComment(post.getCountComment() - 1);
			textViewCounter.setText(post.getCountComment()+" Comment | " + post.getCountLike()+ " Likes");
		}
	}
	
	/**
	 * Asks for the next comment page when the user scrolls within visibleThreshold rows of the
	 * bottom. Only one request is in flight at a time, and a page counts as done when the list's
	 * item count grows.
	 */
	public class EndlessScrollListener implements OnScrollListener {

		private int visibleThreshold = 3;
		/**
		 * Starts at 0, but the first growth seen moves it to 1 before any request, so the first
		 * page this listener asks for is 1; page 0 comes from onCreate.
		 */
		private int currentPage = 0;
		/**
		 * Counts include the header row.
		 */
		private int previousTotal = 0;
		/**
		 * Starts true so the first onScroll only records the current count. For example, with the
		 * header and 10 comments it sees 11, sets previousTotal to 11 and sets currentPage to 1.
		 */
		private boolean loading = true;


		public EndlessScrollListener() {
		}
		
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					
					currentPage++;
				}
			}
			// With 11 items, 5 visible and the first visible at 3, 11-5=6 <= 3+3, so page 1 is
			// requested. After that, loading stays true until the total goes past 11.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				
				loadCommentData(postId, currentPage,Scrool.ADD);
				
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
	

}
