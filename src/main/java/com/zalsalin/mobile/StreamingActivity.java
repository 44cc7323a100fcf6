/*
 * Plays a video stream in a VideoView with media controls, covering it with a spinner dialog and a
 * background image until the stream reports a video size. The stream address comes from the
 * rmtp_tv_key extra whenever any extras are present, otherwise from the default held in
 * rmtpServer. onCreate runs initWidget before setUpVideoStreamingView, because the latter uses the
 * dialog and views the former finds. Cancelling the dialog closes the activity.
 */
package com.zalsalin.mobile;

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

public class StreamingActivity extends Activity {

    private ProgressDialog progressDialog;
    private ImageView      imageViewBg;
    /**
     * Default stream address, replaced in onCreate when extras are present.
     */
    private String         rmtpServer = "http://live.media.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";

    private VideoView      videoViewStreaming;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            rmtpServer = bundle.getString("rmtp_tv_key");
        }

        initWidget();
        setUpVideoStreamingView();
    }

    private void initWidget() {
        videoViewStreaming = (VideoView) findViewById(R.id.activityStreaming_videoView_streamingTv);
        imageViewBg = (ImageView) findViewById(R.id.activityStreaming_imageView_bg);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Touches outside do not close the dialog; a back press still cancels it, and the listener
        // below then finishes the activity.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    private void setUpVideoStreamingView() {
        mediaController = new MediaController(this);
        // The controller anchors its bar to the video view and drives that view as its media
        // player control.
        mediaController.setAnchorView(videoViewStreaming);
        mediaController.setMediaPlayer(videoViewStreaming);

        Uri uriVideoSource = Uri.parse(rmtpServer);

        // Repeats the lookup from initWidget in case it found nothing.
        if (videoViewStreaming == null) {
            videoViewStreaming = (VideoView) findViewById(R.id.activityStreaming_videoView_streamingTv);
        }

        videoViewStreaming.setMediaController(mediaController);
        videoViewStreaming.setVideoURI(uriVideoSource);
        videoViewStreaming.requestFocus();
        // Calling start before preparation only records that playback is wanted; VideoView begins
        // once the stream is prepared.
        videoViewStreaming.start();

        // Shown after the stream is requested; the size or error callback below hides it.
        progressDialog.show();

        videoViewStreaming.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                // The first video size report means frames are arriving; hide the loading UI then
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
        // A failed stream takes the loading UI down too; the VideoView shows its own error.
        videoViewStreaming.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                return false;
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoViewStreaming.getLayoutParams();
        int screenOrientation = getResources().getConfiguration().orientation;

        videoViewStreaming.setLayoutParams(layoutParams);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // Display.getSize is absent on older platform levels, so the NoSuchMethodError falls back
        // to the older getWidth and getHeight pair.
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }

        Integer width;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            width = point.x;
        } else {
            width = point.y;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity when it closes while
        // the stream is still loading.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
