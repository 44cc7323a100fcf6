/*
 * Shows one post with its comments and lets the user add a comment. onCreate reads the tv id, post
 * id and list position from the intent, builds the list header, and starts the post request. When
 * the post arrives, the header is filled, the first comment page is requested, and an
 * EndlessScrollListener fetches later pages as the user nears the end of the list. A sent comment
 * is put at the top of the list and raises the header counter. Leaving returns to the caller the
 * number of comments added here and the post's list position. The three AsyncTasks share the
 * IS_WEB_SERVICE_RUNNING flag and the activity's post, comment and adapter fields.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allavik.model.Ads;
import com.allavik.model.Comment;
import com.allavik.model.IItem;
import com.allavik.model.ListPost;
import com.allavik.model.Post;
import com.allavik.model.Tv;
import com.allavik.service.ServiceUser;
import com.allavik.util.DateHelper;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
import com.allavik.webservice.WebServiceComment;
import com.allavik.webservice.WebServicePost;
import com.squareup.picasso.Picasso;
import com.zalsalin.mobile.VideoPlayerActivity;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;

public class PostDetailActivity extends Activity {
	/**
	 * Result keys read by the caller from the intent that setResultAndFinish returns.
	 */
	public static final String RESULT_COUNTER_COMMENT_KEY = "result_counter_comment_key";
	public static final String RESULT_POST_POSITION_KEY= "result_post_position_key";
	public static final String YOUTUBE_VIDEO_ID_KEY = "youtube_video_id_key";
	/**
	 * Scroll codes passed as the third task argument: ADD appends a page to the adapter's list,
	 * NEW replaces its contents.
	 */
	private static final int CODE_SCROOL_ADD = 1;
	private static final int CODE_SCROOL_NEW = 2;
	/**
	 * Set true in each task's onPreExecute and false in onPostExecute or onCancelled. It is
	 * checked only by loadCommentData and loadPostData, which skip starting a task while it is
	 * true.
	 */
	private Boolean IS_WEB_SERVICE_RUNNING = false;

	private LinearLayout linearLayoutContainer;
	private ProgressBar progressBar;
	private ImageView imageViewHeaderLogo;
	private View linearLayoutHeader;
	private ListView listViewComment;
	private CommentListAdapter listAdapter;
	private ImageView imageViewButtonStreaming;
	private ImageView imageViewButtonBack;
	/**
	 * Set by fillWidgetPostData. The add-comment task later reads and updates its comment count,
	 * so a comment can only be counted after a post has loaded.
	 */
	private Post post;
	/**
	 * Built by saveComment and read by the add-comment task on its background thread, then put
	 * into the list once the save succeeds.
	 */
	private Comment comment;
	private Button buttonSendComment;
	private EditText editTextComment;
	private ImageView imageViewUserProfile;
	private ImageView imageViewMedia;
	private ImageView imageViewAds;
	private TextView textViewUserName;
	private TextView textViewDate;
	private TextView textViewActivityName;
	private TextView textViewPost;
	private TextView textViewCounter;

	private WebServicePost webServicePost;
	private WebServiceComment webServiceComment;
	private WebServicePostAsynTask webServicePostAsynTask;
	private WebServiceCommentAsynTask webServiceCommentAsynTask;
	private WebServiceAddCommentAsynTask webServiceAddCommentAsynTask;
	private EndlessScrollListener endlessScrollListener;
	
	private int postId;
	public int tvId = 0;
	/**
	 * Replaced in onCreate by Tv.getRMTPServer(tvId). The streaming button reads it when clicked,
	 * so it always sends the replaced value.
	 */
	public String rmtpServer = "http://stream.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8"; 
	/**
	 * Stays -1 only when the intent has no extras; with extras but no position key, Bundle.getInt
	 * gives 0.
	 */
	public int postPosition = -1;
	/**
	 * Counts comments saved successfully on this screen; for example, two sends return 2 to the
	 * caller.
	 */
	public int commentCounter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		Bundle extras = getIntent().getExtras();
		if(extras!=null) {
			tvId = extras.getInt("tv_id_key");
			postId = extras.getInt("post_id_key");
			postPosition = extras.getInt("position_post_list_key");
		}
		// initWidget must run first, because it assigns imageViewHeaderLogo, which setHeaderLogo
		// then uses.
		initWidget();
		Tv.setHeaderLogo(imageViewHeaderLogo, tvId);
		rmtpServer = Tv.getRMTPServer(tvId);
		// Only the post is requested here; comments are requested after the post has arrived.
		loadPostData();
	}

	/**
	 * Finds the views, wires the buttons, and attaches the inflated header to the comment list, so
	 * the post, the comment box and the send button scroll together with the comments.
	 */
	private void initWidget() {
		
		progressBar = (ProgressBar) findViewById(R.id.activityPostDetail_progressBar_loading);
		linearLayoutContainer = (LinearLayout) findViewById(R.id.activityPostDetail_linearLayout_container);
		
		imageViewButtonStreaming = (ImageView) findViewById(R.id.includeHeader_imageView_buttonStreaming);
		imageViewButtonStreaming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostDetailActivity.this, StreamingActivity.class);
				intent.putExtra("rmtp_tv_key", rmtpServer);
				startActivity(intent);
			}
		});
		imageViewHeaderLogo = (ImageView) findViewById(R.id.includeHeader_imageView_logo);
		
		listViewComment = (ListView) findViewById(R.id.activityPostDetail_listView_listComment);
		// Starts with an empty list; the comment task clears it or appends to it through
		// getListComment.
		listAdapter = new CommentListAdapter(this, new ArrayList<Comment>());
		
		// Inflated with no parent, because the ListView takes it as a header view rather than as
		// part of the activity layout.
		linearLayoutHeader = getLayoutInflater().inflate(R.layout.header_activity_post_detail, null);
		imageViewAds = (ImageView) linearLayoutHeader.findViewById(R.id.activityPostDetail_imageView_ads);
		textViewUserName = (TextView) linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_userName);
		textViewDate = (TextView) linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_date);
		textViewActivityName = (TextView) linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_activityName);
		textViewPost = (TextView) linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_post);
		imageViewUserProfile = (ImageView) linearLayoutHeader.findViewById(R.id.activityPostDetail_imageView_userProfilePicture);
		imageViewMedia = (ImageView) linearLayoutHeader.findViewById(R.id.activityPostDetail_imageView_media);
		textViewCounter = (TextView) linearLayoutHeader.findViewById(R.id.activityPostDetail_textView_counter);

		editTextComment = (EditText) linearLayoutHeader.findViewById(R.id.activityPostDetail_editText_post);
		buttonSendComment = (Button) linearLayoutHeader.findViewById(R.id.activityPostDetail_button_sendComment);
		buttonSendComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveComment();
			}
		});
		// The header is attached before the adapter is set, the order ListView has long required
		// for header views. List counts from here on include this header.
		listViewComment.addHeaderView(linearLayoutHeader);
		listViewComment.setAdapter(listAdapter);

		imageViewButtonBack = (ImageView) findViewById(R.id.includeHeader_imageView_backButton);
		imageViewButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setResultAndFinish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResultAndFinish();
	}
	
	/**
	 * Both back paths end here, so the caller always gets RESULT_OK with the comment counter and
	 * position.
	 */
	private void setResultAndFinish() {
		Intent intent = new Intent();
		intent.putExtra(RESULT_COUNTER_COMMENT_KEY, commentCounter);
		intent.putExtra(RESULT_POST_POSITION_KEY, postPosition);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Always asks for page 0 with CODE_SCROOL_NEW, which replaces any comments already in the
	 * adapter.
	 */
	private void loadCommentData() {
		if(IS_WEB_SERVICE_RUNNING != true) {
			webServiceCommentAsynTask = new WebServiceCommentAsynTask();
			webServiceCommentAsynTask.execute(postId, 0, CODE_SCROOL_NEW);
		}
	}

	/**
	 * Sends the post id and the stored user id. The task reads them in that order as arg[0] and
	 * arg[1].
	 */
	private void loadPostData() {
		if(IS_WEB_SERVICE_RUNNING != true) {
			webServicePostAsynTask = new WebServicePostAsynTask();
			webServicePostAsynTask.execute(postId, ServiceUser.getUserId(this));
		}
	}
	
	/**
	 * Returns false and shows a warning dialog when the comment box is empty.
	 */
	private boolean validate() { 
		boolean validate = false; 

		// TextUtils.isEmpty only rejects "" (or null), so text made only of spaces passes.
		if(!TextUtils.isEmpty(editTextComment.getText().toString())) { 
			validate = true; 
		} 

		if(validate == false) {
			showDialog("Warning", "Komentar belum diisi");
		}
		
		return validate; 
	}
	
	/**
	 * Copies the user details from ServiceUser and the box text into a new Comment. createdDate is
	 * the device's current time, which the list shows until the comments are reloaded.
	 */
	private void saveComment() {
		if(validate() != false) {
			comment = new Comment();
			comment.setPostId(postId);
			comment.setUserId(ServiceUser.getUserId(this));
			comment.setUserName(ServiceUser.getUserName(this));
			comment.setCreatedDate(new Date());
			comment.setImageUrl(ServiceUser.getUserProfileImageUrl(this));
			comment.setComment(editTextComment.getText().toString());
			webServiceAddCommentAsynTask = new WebServiceAddCommentAsynTask();
			webServiceAddCommentAsynTask.execute();
		}
	}

	public void showDialog(String title, String text){
		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setTitle(title);
		materialDialog.setMessage(text);
		materialDialog.setPositiveButton("OK", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				materialDialog.dismiss();
			}
		});
		materialDialog.show();
	}

	/**
	 * Shows the post found in listPost in the header views. The post field stays null when no item
	 * has the LIST_ITEM row type, and then nothing is filled in.
	 */
	private void fillWidgetPostData(ListPost listPost) {
		post = null;
		// If several items have the LIST_ITEM row type, the last one wins, since each match
		// overwrites post.
		for (IItem iitem : listPost.getListPost()) {
			if (iitem.getViewType() == IItem.RowType.LIST_ITEM.ordinal()) {
				post = (Post) iitem;
			} else {
				Ads ads = (Ads) iitem;
			}
		}

		// The ad banner comes from listPost.getAds(), not from the loop above.
		Ads ads = listPost.getAds();

		if(post != null) {
			textViewUserName.setText(post.getTitle());
			textViewDate.setText(DateHelper.dateTimeToString(post.getCreatedDate()));
			textViewPost.setText(post.getTextContent());
			Picasso.with(this).load(post.getImagePath()).into(imageViewUserProfile);
			
			// For example, 5 comments and 12 likes give "5 Comment | 12 Likes". The add-comment
			// task rebuilds the same text after raising the count.
			String counter = post.getCountComment()+" Comment | "+post.getCountLike()+" Likes";
			textViewCounter.setText(counter);

			// Any non-null media makes the image view visible. An image is loaded and a click
			// handler set only when getIsHasVideo is true, with the media content used as the
			// video id.
			if(post.getMediaContent()!=null) {
				imageViewMedia.setVisibility(View.VISIBLE);
				if(post.getIsHasVideo()) {
					Picasso.with(this).load("http://img.youtube.com/vi/"+post.getMediaContent()+"/0.jpg").into(imageViewMedia);
					// The click handler keeps its own final copy of the post for the video id it
					// sends.
					final Post finalPost = post;
					imageViewMedia.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PostDetailActivity.this, VideoPlayerActivity.class);
							intent.putExtra(YOUTUBE_VIDEO_ID_KEY, finalPost.getMediaContent());
							startActivity(intent);
						}
					});
				}
			}
			
			if(ads!=null) {
				Picasso.with(this).load(ads.getImageUrl()).into(imageViewAds);
				imageViewAds.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Saves the Comment in the comment field and, on success, updates the list, counter and
	 * keyboard. It takes no arguments and ignores its scroll code.
	 */
	private class WebServiceAddCommentAsynTask extends AsyncTask<Integer, Integer, Boolean> {

		private int errorCode = 0;
		private int scroolCode = CODE_SCROOL_NEW;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			IS_WEB_SERVICE_RUNNING = false;
			Log.d("Web Service", "Canceled");
		}

		@Override
		protected void onPreExecute() {
			IS_WEB_SERVICE_RUNNING = true;
		}

		@Override
		protected Boolean doInBackground(Integer... arg) {
			Boolean result = false;

			try {
				webServiceComment = new WebServiceComment();
				// Any exception leaves result false, so onPostExecute changes nothing but may show
				// the error dialog.
				result = webServiceComment.saveComment(comment);
			} catch (ConnectException e) {
				errorCode = HttpHelper.ERROR_CODE_CONNECTON_EXCP;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_TIMEOUT_EXCP;
				e.printStackTrace();
			} catch (MalformedURLException e) {
				errorCode = HttpHelper.ERROR_CODE_MALFORMED_URL_EXCP;
				e.printStackTrace();
			} catch (ProtocolException e) {
				errorCode = HttpHelper.ERROR_CODE_PROTOCOL_EXCP;
				e.printStackTrace();
			} catch (ServerErrorException e) {
				errorCode = HttpHelper.ERROR_CODE_SERVER_ERROR_EXCP;
				e.printStackTrace();
			} catch (JSONException e) {
				errorCode = HttpHelper.ERROR_CODE_JSON_EXCP;
				e.printStackTrace();
			} catch (ParseException e) {
				errorCode = HttpHelper.ERROR_CODE_PARSE_EXCP;
				e.printStackTrace();
			} catch (SocketException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_EXCP;
				e.printStackTrace();
			} catch (IOException e) {
				errorCode = HttpHelper.ERROR_CODE_IO_EXCP;
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The flag is cleared before anything else, so any load started after this is not
			// skipped.
			IS_WEB_SERVICE_RUNNING = false;
			if(errorCode>0) {
				showDialog("Error", "Koneksi gagal, silahkan coba lagi");
			}
			
			if(result==true) {
				// Inserted at index 0, so the newest comment sits directly under the header.
				// Adding happens before the field is replaced at the next step, since the list
				// keeps this same object.
				listAdapter.getListComment().add(0, comment);
				listAdapter.notifyDataSetChanged();
				// Replaced with a new Comment, so later edits cannot reach the one now shown in
				// the list.
				comment = new Comment(); 
				editTextComment.setText("");
				// Updates the loaded post and redraws the counter with the same format
				// fillWidgetPostData uses.
				post.setCountComment(post.getCountComment() + 1);
				String counter = post.getCountComment()+" Comment | "+post.getCountLike()+" Likes";
				textViewCounter.setText(counter);
				
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
				
				// Posted to the list's message queue so the selection is applied after
				// notifyDataSetChanged has been processed; position 0 is the header, so the list
				// jumps to the top.
				listViewComment.post(new Runnable() {
		            @Override
		            public void run() {
		                listViewComment.setSelection(0);
		            }
		        });
				commentCounter++;
			}
		}
	}

	/**
	 * Fetches one page of comments, given as (postId, page, scrollCode), and merges it into the
	 * adapter according to the scroll code.
	 */
	private class WebServiceCommentAsynTask extends AsyncTask<Integer, Integer, ArrayList<Comment>> {

		private int errorCode = 0;
		private int scroolCode = CODE_SCROOL_NEW;
		/**
		 * Starts empty, so a failed request returns an empty list, and onPostExecute tells it from
		 * the end of paging by errorCode.
		 */
		private ArrayList<Comment> listComment = new ArrayList<Comment>();
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			IS_WEB_SERVICE_RUNNING = false;
			Log.d("Web Service", "Canceled");
		}

		@Override
		protected void onPreExecute() {
			IS_WEB_SERVICE_RUNNING = true;
		}

		@Override
		protected ArrayList<Comment> doInBackground(Integer... arg) {
			int postId = arg[0];
			int page = arg[1];
			// Kept in a field because onPostExecute decides between clearing and appending by it.
			scroolCode = arg[2];

			try {
				webServiceComment = new WebServiceComment();
				listComment = webServiceComment.getListComment(postId, page);
			} catch (ConnectException e) {
				errorCode = HttpHelper.ERROR_CODE_CONNECTON_EXCP;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_TIMEOUT_EXCP;
				e.printStackTrace();
			} catch (MalformedURLException e) {
				errorCode = HttpHelper.ERROR_CODE_MALFORMED_URL_EXCP;
				e.printStackTrace();
			} catch (ProtocolException e) {
				errorCode = HttpHelper.ERROR_CODE_PROTOCOL_EXCP;
				e.printStackTrace();
			} catch (ServerErrorException e) {
				errorCode = HttpHelper.ERROR_CODE_SERVER_ERROR_EXCP;
				e.printStackTrace();
			} catch (JSONException e) {
				errorCode = HttpHelper.ERROR_CODE_JSON_EXCP;
				e.printStackTrace();
			} catch (ParseException e) {
				errorCode = HttpHelper.ERROR_CODE_PARSE_EXCP;
				e.printStackTrace();
			} catch (SocketException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_EXCP;
				e.printStackTrace();
			} catch (IOException e) {
				errorCode = HttpHelper.ERROR_CODE_IO_EXCP;
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			return listComment;
		}

		@Override
		protected void onPostExecute(ArrayList<Comment> listComment) {
			IS_WEB_SERVICE_RUNNING = false;
			// A failed page keeps the scroll listener, and the next scroll asks for the same page again.
			if(errorCode>0) {
				showDialog("Error", "Koneksi gagal, silahkan coba lagi");
				if(endlessScrollListener != null)
					endlessScrollListener.loading = false;
			}
			
			// An empty or null page that arrived removes the scroll listener, so no further pages
			// are requested.
			if(listComment == null || listComment.size() <= 0) {
				if(errorCode == 0)
					listViewComment.setOnScrollListener(null);
			} else {
				// Page 0 from loadCommentData clears the list; pages started by the scroll
				// listener append to it.
				if(scroolCode == CODE_SCROOL_NEW) {
					listAdapter.getListComment().clear();
				}
				listAdapter.getListComment().addAll(listComment);
				listAdapter.notifyDataSetChanged();
			}
			
			// Once a post has loaded, the spinner is hidden here, so the screen stays on it until a
			// comment request completes.
			progressBar.setVisibility(View.GONE);
			linearLayoutContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the post for (postId, userId) and, if an item came back, starts the comment paging.
	 * Otherwise it just hides the spinner.
	 */
	private class WebServicePostAsynTask extends AsyncTask<Integer, Integer, ListPost> {

		private int errorCode = 0;
		/**
		 * Starts as an empty ListPost, so a failed request returns it and onPostExecute takes the
		 * else branch.
		 */
		private ListPost listPost = new ListPost();
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			IS_WEB_SERVICE_RUNNING = false;
			Log.d("Web Service", "Canceled");
		}

		@Override
		protected void onPreExecute() {
			IS_WEB_SERVICE_RUNNING = true;
		}

		@Override
		protected ListPost doInBackground(Integer... arg) {
			int postId = arg[0];
			int userId = arg[1];

			try {
				webServicePost = new WebServicePost();
				listPost = webServicePost.getListPostById(postId, userId);
			} catch (ConnectException e) {
				errorCode = HttpHelper.ERROR_CODE_CONNECTON_EXCP;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_TIMEOUT_EXCP;
				e.printStackTrace();
			} catch (MalformedURLException e) {
				errorCode = HttpHelper.ERROR_CODE_MALFORMED_URL_EXCP;
				e.printStackTrace();
			} catch (ProtocolException e) {
				errorCode = HttpHelper.ERROR_CODE_PROTOCOL_EXCP;
				e.printStackTrace();
			} catch (ServerErrorException e) {
				errorCode = HttpHelper.ERROR_CODE_SERVER_ERROR_EXCP;
				e.printStackTrace();
			} catch (JSONException e) {
				errorCode = HttpHelper.ERROR_CODE_JSON_EXCP;
				e.printStackTrace();
			} catch (ParseException e) {
				errorCode = HttpHelper.ERROR_CODE_PARSE_EXCP;
				e.printStackTrace();
			} catch (SocketException e) {
				errorCode = HttpHelper.ERROR_CODE_SOCKET_EXCP;
				e.printStackTrace();
			} catch (IOException e) {
				errorCode = HttpHelper.ERROR_CODE_IO_EXCP;
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			return listPost;
		}

		@Override
		protected void onPostExecute(ListPost listPost) {
			// Must come before loadCommentData below, which would otherwise see the flag still set
			// and skip the comment request.
			IS_WEB_SERVICE_RUNNING = false;
			if(errorCode>0) {
				showDialog("Error", "Koneksi gagal, silahkan coba lagi");
			}
			
			// Checked in this order because a null ListPost, or a null inner list, reaches this
			// point as well as an empty one.
			if(listPost != null && listPost.getListPost() != null && listPost.getListPost().size() > 0) {
				fillWidgetPostData(listPost);
				loadCommentData();
				// A new listener is built for each loaded post, so its page count and previous
				// total start from zero. The comment task reaches it through this field to reset
				// its loading flag after an error.
				endlessScrollListener = new EndlessScrollListener();
				listViewComment.setOnScrollListener(endlessScrollListener);
			} else {
				// no post to show: the spinner goes (a failure has shown its message above)
				progressBar.setVisibility(View.GONE);
			}
			
		}
	}


	/**
	 * Requests the next comment page when the user scrolls near the end. Its loading flag stops
	 * further requests until the item count grows or the comment task resets it after a failure.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		// The total number of items in the dataset after the last load
		private int previousTotal = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;
		/**
		 * For example, with 20 items and 8 visible, a request starts once the first visible index
		 * reaches 9, because 20 - 8 = 12 <= 9 + 3.
		 */
		private int visibleThreshold = 3;
		/**
		 * Page 0 is fetched by loadCommentData; each growth of the count seen here moves this to
		 * the next page to request with CODE_SCROOL_ADD.
		 */
		private int currentPage = 0;
		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// A grown item count means the previous page has arrived
			if (loading) {
				// An empty page adds no items, so loading stays true. The comment task also
				// removes this listener in that case.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}

			// The distance from the end is compared against the threshold, and loading must be
			// false, so only one page request runs at a time.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				webServiceCommentAsynTask = new WebServiceCommentAsynTask();
				webServiceCommentAsynTask.execute(postId, currentPage, CODE_SCROOL_ADD);
				// Set after starting the request, so the next onScroll calls wait until the count
				// grows or an error resets this flag.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
}
