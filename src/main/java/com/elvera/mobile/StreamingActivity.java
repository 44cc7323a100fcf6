/*
 * Plays one live channel stream in a VideoView, taking the URL from the launching intent or
 * defaulting to RCTI. A spinner dialog covers the screen until the player reports a video size or
 * an error, and cancelling it closes the activity. On each resume the URL is matched back to a
 * channel label for an analytics screen view.
 */
package com.elvera.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvera.model.RMTPServer;
import com.zalsalin.mobile.MncMobileApp;

public class StreamingActivity extends Activity {

	// Key rmtp link
	private String rmtpServer = RMTPServer.RMTP_SERVER_RCTI;
	private MediaController mediaController;
	private VideoView videoViewStreaming;
	private ImageView imageViewBg;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_streaming);
		
		Bundle extras = getIntent().getExtras();
		// The default stream is kept only when the intent carries no extras at all.
		if (extras != null) {
			rmtpServer = extras.getString(RMTPServer.RMTP_SERVER_KEY);
		}		
		
		// initWidget must run first, because the setup code and its listeners use the view, dialog
		// and background image that it assigns.
		initWidget();
		setUpVideoStreamingView();
	}
	
	private void initWidget() {
		videoViewStreaming = (VideoView) findViewById(R.id.activityStreaming_videoView_streamingTv);
		imageViewBg = (ImageView) findViewById(R.id.activityStreaming_imageView_bg);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		// Touching outside cannot dismiss the spinner, but cancelling it, for example with the
		// back button, reaches the listener below and finishes the activity.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void setUpVideoStreamingView() {

		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoViewStreaming);		
		mediaController.setMediaPlayer(videoViewStreaming);
		Uri uriVideoSource = Uri.parse(rmtpServer);
		// Guard that looks the VideoView up again if initWidget left it null.
		if (videoViewStreaming == null)
			videoViewStreaming = (VideoView) findViewById(R.id.activityStreaming_videoView_streamingTv);
		videoViewStreaming.setMediaController(mediaController);
		videoViewStreaming.setVideoURI(uriVideoSource);
		videoViewStreaming.requestFocus();
        videoViewStreaming.start();
        // The dialog stays up until the first video size report, not just until the player is
        // prepared, or until playback fails.
        progressDialog.show();  
        
        videoViewStreaming.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// The size listener goes on the underlying MediaPlayer, which only exists once
				// preparation completes, so it is registered inside onPrepared.
				mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {
						// The first size report means frames are arriving, so the spinner and the
						// placeholder background are removed.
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
				// The spinner is dismissed on error, and returning false leaves VideoView to apply
				// its own error handling.
				progressDialog.dismiss();
				return false;
			}
		});

        // The layout params are read and written back unchanged; the orientation read here feeds
        // the width choice below.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoViewStreaming.getLayoutParams();
        int screenOrientation = getResources().getConfiguration().orientation;
        videoViewStreaming.setLayoutParams(lp);
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize is missing on older platform levels, so NoSuchMethodError falls back to
        // the deprecated getWidth and getHeight.
        try {
            display.getSize(size);
        } catch (java.lang.NoSuchMethodError ignore) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        Integer width;
        // Picks the screen's short side: 1080x1920 in portrait gives 1080, and 1920x1080 in
        // landscape also gives 1080.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            width = size.x;
        } else {
            width = size.y;
        }
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		String chanelName = "";
		
		// The label comes from plain string equality against the five known URLs; any other URL
		// leaves it empty, giving the screen name "MNC Mobile - Streaming ".
		if (rmtpServer.equals(RMTPServer.RMTP_SERVER_GLOBALTV)) {
			chanelName = "Global Tv";
		}
		else if (rmtpServer.equals(RMTPServer.RMTP_SERVER_INEWS)) {
			chanelName = "Inews Tv";
		}
		else if (rmtpServer.equals(RMTPServer.RMTP_SERVER_MNC_SHOPS)) {
			chanelName = "MNC Shops";
		}
		else if (rmtpServer.equals(RMTPServer.RMTP_SERVER_MNC_TV)) {
			chanelName = "MNC Tv";
		}
		else if (rmtpServer.equals(RMTPServer.RMTP_SERVER_RCTI)) {
			chanelName = "RCTI";
		}
		
		// Analytics
		Tracker t = ((MncMobileApp)getApplication()).getTracker();
	    if(t != null) {
	        t.setScreenName("MNC Mobile - Streaming " + chanelName);
	        t.send(new HitBuilders.ScreenViewBuilder().build());
	    }		
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, so it does not outlive the
		// activity.
		progressDialog.dismiss();
		super.onDestroy();
	}
}
