/*
 * Plays a video stream in a VideoView with standard media controls. The URL comes from the
 * "rmtp_tv_key" extra when the launching intent has extras, and otherwise the built-in default is
 * used. A progress dialog shows from the start of playback until the player reports a video size
 * or an error, and the background image is hidden once video appears.
 */
package com.allavik.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class StreamingActivity extends Activity{
	
	private VideoView videoViewStreaming;
	private MediaController mediaController;
	private ProgressDialog progressDialog;
	private ImageView imageViewBg;
	/**
	 * Replaced in onCreate whenever the intent has extras, even if they lack this key.
	 */
	private String rmtpServer = "http://livemedia.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_streaming);	
		
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null){
			rmtpServer = bundle.getString("rmtp_tv_key");
		}
		
		initWidget();
		setUpVideoStreamingView();
	
	}
	
	/**
	 * Init widget
	 */
	private void initWidget(){
		videoViewStreaming = (VideoView)findViewById(R.id.activityStreaming_videoView_streamingTv);
		imageViewBg = (ImageView)findViewById(R.id.activityStreaming_imageView_bg);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/**
	 * Set up video streaming view
	 */
	@SuppressLint("NewApi")
	private void setUpVideoStreamingView(){
		// The controller uses the VideoView both as its anchor for on-screen placement and as the
		// player that its buttons drive.
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoViewStreaming);
		mediaController.setMediaPlayer(videoViewStreaming);
		
		Uri uriVideoSource = Uri.parse(rmtpServer);

		// initWidget has already looked the view up, so the lookup is repeated only if that
		// returned null.
		if(videoViewStreaming==null){
			videoViewStreaming = (VideoView)findViewById(R.id.activityStreaming_videoView_streamingTv);
		}
		
		videoViewStreaming.setMediaController(mediaController);
		videoViewStreaming.setVideoURI(uriVideoSource);
		videoViewStreaming.requestFocus();
		videoViewStreaming.start();
		
		// The progress dialog stays up until the first video size callback shows that frames are
		// arriving, or until playback fails.
		progressDialog.show();
		
		// Prepared means the stream can start. The later video size callback is taken as the sign
		// that frames are decoding, and only then do the dialog and background image go away.
		videoViewStreaming.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(final MediaPlayer mp) {
				
				mp.start();
				mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {

						progressDialog.dismiss();
						imageViewBg.setVisibility(View.GONE);
						mp.start();
					}
				});
			}
		});
		videoViewStreaming.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progressDialog.dismiss();
				// Returning false leaves the error unhandled, so VideoView's own error handling
				// still runs after the progress dialog closes.
				return false;
			}
		});
		
		RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams)videoViewStreaming.getLayoutParams();
	    int screenOrientation = getResources().getConfiguration().orientation;
	    
	    videoViewStreaming.setLayoutParams(videoLayoutParams);
	    
	    // Gets the default display's size in pixels.
	    Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    try { //try to get size (the simple way)
	      display.getSize(size);
	    } catch (NoSuchMethodError ignore) {
	      //Use deprecated methods.
	      size.x = display.getWidth();
	      size.y = display.getHeight();
	    }

	    Integer screenWidth;
	    Integer screenHeight;
	    
	    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	      screenWidth = size.x;
	    }else{
	      screenHeight = size.y;
	    }
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps its window from outliving the activity.
		progressDialog.dismiss();
		super.onDestroy();
	}
	
}
