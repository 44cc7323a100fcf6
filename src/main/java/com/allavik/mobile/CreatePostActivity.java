/*
 * Lets the user write a text post, optionally attach a photo or a video, and upload it. onCreate
 * reads the source mode, TV id and an optional activity from the intent extras, and initWidget
 * then wires the header, the media picker and the send button. Picked media arrive through
 * onActivityResult, which stores their URIs in uriImagePost or uriVideoPost and shows a preview.
 * sendPost validates the text, builds a Post from the user data and those URIs, and starts
 * WebServicePostAsynTask. That task uploads the post in the background while updating
 * progressDialog, then either returns the saved post to the caller or opens the channel list.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allavik.model.Post;
import com.allavik.model.Tv;
import com.allavik.service.ServiceUser;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
import com.allavik.util.UriHelper;
import com.allavik.webservice.WebServicePost;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;

public class CreatePostActivity extends Activity {

	/**
	 * Request codes tell onActivityResult which picker returned, so each must stay distinct.
	 */
	private static final int REQUEST_CODE_CAPTURE_IMAGE_ = 101;
	private static final int REQUEST_CODE_GET_GALLERY_FOTO = 102;
	private static final int REQUEST_CODE_GET_GALLERY_VIDEO = 103;

	/**
	 * Intent extra keys shared with callers: SOURCE_ACTIVITY_KEY picks the mode on the way in, and
	 * RESULT_POST_KEY carries the saved Post back.
	 */
	public static final String SOURCE_ACTIVITY_KEY = "source_activity_key";
	public static final String RESULT_POST_KEY = "result_post_key";

	/**
	 * Values for SOURCE_ACTIVITY_KEY. A missing extra reads as 0, so list-post mode is the
	 * default.
	 */
	public static final int SOURCE_FROM_LIST_POST = 0;
	public static final int SOURCE_FROM_ACTIVITY = 1;

	private EditText editTextPost;

	private ImageView imageViewButtonBack;
	private ImageView imageViewChoosePhoto;
	private ImageView imageViewContainer;

	private TextView textViewActivityTitle;
	private TextView textViewActivityDetail;

	private ProgressDialog progressDialog;

	private Button buttonSavePost;

	/**
	 * Built fresh by sendPost and read by the background task through
	 * CreatePostActivity.this.post.
	 */
	private Post post;
	/**
	 * Optional model object from the "activity_key" extra. When it is null the screen acts as a
	 * plain share and the media picker offers images.
	 */
	private com.allavik.model.Activity activity;

	private WebServicePost webServicePost;

	private WebServicePostAsynTask webServicePostAsynTask;
	
	private ImageView imageViewHeaderLogo;
	private ImageView imageViewButtonStreaming;
	private TextView textViewHeaderTitle;

	/**
	 * Uri.EMPTY marks that nothing is picked. sendPost compares these with != against that same
	 * constant, so clearing a selection must assign Uri.EMPTY itself.
	 */
	private Uri uriImagePost = Uri.EMPTY;
	private Uri uriVideoPost = Uri.EMPTY;

	/**
	 * True once an image or video preview is showing. Both picker dialogs share it, and it adds
	 * the remove entry to whichever dialog opens next.
	 */
	private boolean isMediaChoosed = false;

	/**
	 * Set true in onPreExecute and set false in onCancelled and onPostExecute.
	 */
	private Boolean IS_WEB_SERVICE_RUNNING = false;
	
	/**
	 * TV id from the "tv_id_key" extra. It selects the header logo and the streaming server, and
	 * it is passed on to the channel list after a save from an activity.
	 */
	public int tvId = 0;
	/**
	 * Replaced in onCreate by Tv.getRMTPServer(tvId). The streaming button sends whatever value
	 * this holds at the moment it is tapped.
	 */
	public String rmtpServer = "http://live.tvstream.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";

	private int sourceActivity = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_post);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 for a missing key, so absent extras leave list-post mode and
			// TV id 0.
			sourceActivity = extras.getInt(SOURCE_ACTIVITY_KEY);
			tvId = extras.getInt("tv_id_key");
			activity = (com.allavik.model.Activity) extras.getSerializable("activity_key");
		}

		// Must come after the extras are read, because initWidget uses sourceActivity and activity
		// to choose the title, the dialog style and the picker.
		initWidget();
		
		// Runs after initWidget because imageViewHeaderLogo is only assigned there.
		Tv.setHeaderLogo(imageViewHeaderLogo, tvId);
		rmtpServer = Tv.getRMTPServer(tvId);
	}

	private void initWidget() {

		textViewHeaderTitle = (TextView) findViewById(R.id.activityCreatePost_textView_headerTitle);
		if (sourceActivity == SOURCE_FROM_LIST_POST)
			textViewHeaderTitle.setText("Share");
		else
			textViewHeaderTitle.setText("Activity");
		
		imageViewButtonStreaming = (ImageView) findViewById(R.id.includeHeader_imageView_buttonStreaming);
		// The listener reads rmtpServer at click time, so it sees the server that onCreate sets
		// after initWidget returns.
		imageViewButtonStreaming.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreatePostActivity.this, StreamingActivity.class);
				intent.putExtra("rmtp_tv_key", rmtpServer);
				startActivity(intent);
			}
		});
		
		imageViewHeaderLogo = (ImageView) findViewById(R.id.includeHeader_imageView_logo);

		editTextPost = (EditText) findViewById(R.id.activityCreatePost_editText_post);

		imageViewChoosePhoto = (ImageView) findViewById(R.id.activityCreatePost_imageView_buttonAddPhoto);
		imageViewChoosePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No activity, or post type 2, gives the camera/gallery image dialog. Any other
				// post type gives the video gallery dialog.
				if (activity == null)
					showChooseImageDialog();
				else {
					if (activity.getPostType().intValue() == 2)
						showChooseImageDialog();
					else
						showChooseVideoDialog();
				}
			}
		});

		imageViewContainer = (ImageView) findViewById(R.id.activityCreatePost_imageView_imageContainer);

		buttonSavePost = (Button) findViewById(R.id.activityCreatePost_button_post);
		buttonSavePost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPost();
			}
		});

		imageViewButtonBack = (ImageView) findViewById(R.id.includeHeader_imageView_backButton);
		imageViewButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		progressDialog = new ProgressDialog(this);
		
		// Post types 2 and 8 get a horizontal bar for the upload, while other types keep the
		// default spinner. The style and maximum must be set before the dialog is first shown.
		if(activity != null){
			if(activity.getPostType().intValue() == 2
					|| activity.getPostType().intValue() == 8){
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(100000);
			}
		}
		
		progressDialog.setMessage("Sending...");

		textViewActivityTitle = (TextView) findViewById(R.id.activityCreatePost_textView_activityTitle);
		textViewActivityDetail = (TextView) findViewById(R.id.activityCreatePost_textView_activityDetail);

		// The activity's hint, title and detail are filled in and made visible only when the
		// caller came from an activity.
		if (activity != null && sourceActivity == SOURCE_FROM_ACTIVITY) {
			editTextPost.setHint(activity.getPostHintForm());
			textViewActivityTitle.setText(activity.getPostTitle());
			textViewActivityTitle.setVisibility(View.VISIBLE);

			textViewActivityDetail.setText(activity.getPostDetail());
			textViewActivityDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fails only when the text has length zero, so text made only of spaces passes. On failure it
	 * shows a warning and sendPost sends nothing.
	 */
	private boolean validate() {
		boolean result = true;

		if (TextUtils.isEmpty(editTextPost.getText().toString()))
			result = false;

		if (result == false)
			showDialog("Warning", "Post belum diisi");
		return result;
	}

	/**
	 * Nothing is sent when validation fails or a chosen URI cannot be turned into a file. In both
	 * cases a dialog explains why.
	 */
	private void sendPost() {
		boolean validate = validate();
		if (validate != false) {
			post = new Post();

			post.setId(0);
			post.setUserId(ServiceUser.getUserId(CreatePostActivity.this));
			post.setTextContent(editTextPost.getText().toString());
			post.setIsLikeClicked(false);

			post.setCountLike(0);
			post.setCountComment(0);

			// The base content type comes from the activity: none gives text, post type 8 gives
			// video with the video flag set, and any other type gives image. The media checks
			// below can override it.
			if (activity == null) {
				post.setIsHasVideo(false);
				post.setPostContentType(Post.POST_CONTENT_TYPE_TEXT);

				if (uriImagePost.toString() != null)
					post.setMediaContent(uriImagePost.toString());

			} else if (activity.getPostType().intValue() == 8) {
				post.setIsHasVideo(true);
				post.setPostContentType(Post.POST_CONTENT_TYPE_VIDEO);

				if (uriVideoPost.toString() != null)
					post.setMediaContent(uriVideoPost.toString());

			} else {
				post.setPostContentType(Post.POST_CONTENT_TYPE_IMAGE);

				if (uriImagePost.toString() != null)
					post.setMediaContent(uriImagePost.toString());
			}

			post.setTitle(ServiceUser.getUserName(CreatePostActivity.this));
			post.setImagePath(ServiceUser.getUserProfileImageUrl(CreatePostActivity.this));

			// A missing activity or a missing activity id sends activity id 0.
			if (activity != null && activity.getId() != null)
				post.setActivityId(activity.getId());
			else
				post.setActivityId(0);

			// Whichever media was picked decides the final content type, replacing the value set
			// above. For example, with no activity (text) and an image chosen, the post goes out
			// as an image. The video check runs last, so it wins if both URIs are set.
			if (uriImagePost != Uri.EMPTY) {
				post.setPostContentType(Post.POST_CONTENT_TYPE_IMAGE);
				try {
					File imageFile = null;
					// UriHelper resolves the picked URI to a File for the upload. A
					// URISyntaxException stops the send here with a warning, before any task
					// starts.
					imageFile = UriHelper.uriToFile(CreatePostActivity.this, uriImagePost);
					post.setImageFile(imageFile);
					post.setPostContentType(Post.POST_CONTENT_TYPE_IMAGE);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					showDialog("Warning", "File tidak dapat dibaca");
					return;
				}

			}

			if (uriVideoPost != Uri.EMPTY) {
				post.setPostContentType(Post.POST_CONTENT_TYPE_VIDEO);
				try {
					File videoFile = null;
					videoFile = UriHelper.uriToFile(CreatePostActivity.this, uriVideoPost);
					post.setVideoFile(videoFile);
					post.setPostContentType(Post.POST_CONTENT_TYPE_VIDEO);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					showDialog("Warning", "File tidak dapat dibaca");
					return;
				}
			}

			// A new task is created on each send because an AsyncTask instance can execute only
			// once.
			webServicePostAsynTask = new WebServicePostAsynTask();
			webServicePostAsynTask.execute();
		}
	}

	private void showCamera() {
		Intent intentCamera = new Intent();
		intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intentCamera.putExtra("return-data", true);
		// resolveActivity returns null when no installed app handles image capture. In that case a
		// toast appears instead of starting an activity that cannot be found.
		if (intentCamera.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intentCamera, REQUEST_CODE_CAPTURE_IMAGE_);
		} else {
			Toast.makeText(CreatePostActivity.this, "No camera detected", Toast.LENGTH_SHORT).show();
		}
	}

	private void showImageGallery() {
		Intent intentImageGallery = new Intent();
		intentImageGallery.setType("image/*");
		// ACTION_GET_CONTENT with an image MIME filter, wrapped in a chooser so the user picks the
		// source app.
		intentImageGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intentImageGallery, "Select Picture"),
				REQUEST_CODE_GET_GALLERY_FOTO);
	}

	private void showVideoGallery() {
		Intent videoIntent = new Intent();
		videoIntent.setType("video/*");
		videoIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(videoIntent, "Select Video"), REQUEST_CODE_GET_GALLERY_VIDEO);
	}

	/**
	 * Menu positions match the which values in the listener: 0 is camera, 1 is gallery, and 2 is
	 * remove, which exists only while isMediaChoosed is true.
	 */
	private void showChooseImageDialog() {
		final ArrayList<String> listMenu = new ArrayList<String>();
		listMenu.add("Camera");
		listMenu.add("Gallery");
		if (isMediaChoosed)
			listMenu.add("Remove Image");

		final String[] arrayMenu = listMenu.toArray(new String[listMenu.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(CreatePostActivity.this);
		builder.setTitle("Choose Picture").setItems(arrayMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) // camera
					showCamera();

				else if (which == 1) // gallery
					showImageGallery();

				else if (which == 2) // remove
				{
					// Resetting to the Uri.EMPTY constant makes sendPost skip the image file.
					isMediaChoosed = false;
					imageViewContainer.setVisibility(View.GONE);
					uriImagePost = Uri.EMPTY;
				}

			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Here 0 is gallery and 1 is remove, and remove is present only while isMediaChoosed is true.
	 */
	private void showChooseVideoDialog() {
		final ArrayList<String> listMenu = new ArrayList<String>();
		listMenu.add("Gallery");
		if (isMediaChoosed)
			listMenu.add("Remove Video");

		final String[] arrayMenu = listMenu.toArray(new String[listMenu.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(CreatePostActivity.this);
		builder.setTitle("Choose Video").setItems(arrayMenu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) // gallery
					showVideoGallery();

				else if (which == 1) // remove video
				{
					isMediaChoosed = false;
					imageViewContainer.setVisibility(View.GONE);
					uriVideoPost = Uri.EMPTY;
				}

			}
		});
		builder.create();
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed picker leaves the earlier selection untouched.
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_CODE_CAPTURE_IMAGE_) {
				Uri uri = data.getData();
				// Without an output location the camera hands back only the small picture that
				// "return-data" asks for.
				if (uri == null)
					uri = UriHelper.cameraPictureToUri(this, data);
				// Picasso loads the URI into the preview, and the URI is kept for sendPost.
				Picasso.with(CreatePostActivity.this).load(uri).into(imageViewContainer);
				imageViewContainer.setVisibility(View.VISIBLE);
				isMediaChoosed = true;
				uriImagePost = uri;

			} else if (requestCode == REQUEST_CODE_GET_GALLERY_FOTO) {
				Uri uri = data.getData();
				Picasso.with(CreatePostActivity.this).load(uri).into(imageViewContainer);
				imageViewContainer.setVisibility(View.VISIBLE);
				isMediaChoosed = true;
				uriImagePost = uri;

			} else if (requestCode == REQUEST_CODE_GET_GALLERY_VIDEO) {
				Uri uri = data.getData();

				// The URI becomes a file here only to build a micro thumbnail for the preview. If
				// the conversion throws, the video is not stored and the previous state stays.
				try {
					File file = UriHelper.uriToFile(CreatePostActivity.this, uri);

					Bitmap ThumbImage = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
							MediaStore.Images.Thumbnails.MICRO_KIND);

					imageViewContainer.setImageBitmap(ThumbImage);
					imageViewContainer.setVisibility(View.VISIBLE);
					isMediaChoosed = true;
					uriVideoPost = uri;

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void showDialog(String title, String message) {
		final MaterialDialog materialDialog = new MaterialDialog(CreatePostActivity.this);
		materialDialog.setTitle(title);
		materialDialog.setMessage(message);
		materialDialog.setPositiveButton("OK", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				materialDialog.dismiss();
			}
		});

		materialDialog.show();
	}

	/**
	 * Runs the upload off the UI thread. errorCode records which failure happened, with 0 meaning
	 * none, and onPostExecute reads it back on the UI thread.
	 */
	public class WebServicePostAsynTask extends AsyncTask<Integer, Integer, Post> {

		private int errorCode = 0;
		/**
		 * Counter behind the progress bar, raised by one on each update.
		 */
		int prog = 0;

		@Override
		protected void onCancelled() {
			super.onCancelled();

			IS_WEB_SERVICE_RUNNING = false;
			Log.d("Web Service", "Canceled");
		}

		@Override
		protected void onPreExecute() {
			IS_WEB_SERVICE_RUNNING = true;
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread for each publishProgress call and moves the bar one step,
			// whatever value was published.
			progressDialog.setProgress(prog++);
		}

		/**
		 * Public so that savePost, which receives this task, can report progress. publishProgress
		 * itself is protected.
		 */
		public void doProgress(int value) {
			publishProgress(value);
		}

		@Override
		protected Post doInBackground(Integer... params) {
			Post post = null;
			try {
				webServicePost = new WebServicePost();
				// Qualified with CreatePostActivity.this because the local post shadows the field
				// that sendPost built. The dialog and the task are handed over so the upload can
				// report progress.
				post = webServicePost.savePost(CreatePostActivity.this.post, progressDialog, this);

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
			return post;
		}

		@Override
		protected void onPostExecute(Post postResult) {
			IS_WEB_SERVICE_RUNNING = false;
			// Any code above zero shows the connection message. For example, a ConnectException
			// leaves the post null with a code set, so the message appears and the screen stays
			// open.
			if (errorCode > 0) {
				showDialog("Error", "Koneksi gagal, silahkan coba lagi");
			}
			progressDialog.dismiss();

			// Success needs a returned post with a non-null id.
			if (postResult != null && postResult.getId() != null) {
				// From the post list, the saved post goes back as the result under
				// RESULT_POST_KEY. Otherwise the channel list opens for this TV and activity. That
				// branch reads activity, so the activity-source mode needs the activity extra.
				if (sourceActivity == SOURCE_FROM_LIST_POST) {
					Intent intentResult = new Intent();
					intentResult.putExtra(RESULT_POST_KEY, postResult);
					setResult(RESULT_OK, intentResult);
					finish();

				} else {
					Intent intent = new Intent(CreatePostActivity.this, ListChannelByIdActivity.class);
					intent.putExtra("tv_id_key", tvId);
					intent.putExtra("activity_id_key", activity.getId());
					
					startActivity(intent);
					finish();
				}

			} else {
				// A post the server refuses from any other source closes the progress dialog
				// without a message, and the screen stays open.
				if (sourceActivity == SOURCE_FROM_LIST_POST && errorCode == 0) {
					showDialog("Something wrong", "Please try again");
				}
			}
		}
	}
}
