/*
 * Plays one episode's video. onCreate reads a video id and a channel id from the intent extras,
 * shows a spinner, and posts both ids to the server with the saved cookies. A successful JSON
 * reply fills the preroll and main stream URLs. setUpVideoStreamingView then plays the preroll
 * first and switches to the main stream when the preroll completes. The isComplete flag is shared
 * by the setup code and the completion listener, so that switch happens at most once. The spinner
 * stays up until a failure or until the video reports its size, and cancelling the spinner
 * finishes the activity.
 */
package com.zalsalin.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity {

    /* Member variable */
    private ImageView imageViewBg;
    private VideoView videoViewStreaming;
    private MediaController mediaController;
    /**
     * One client per activity instance; loadDataVideo attaches the cookie store before each
     * request.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * Both are set only from the server reply. urlPreroll stays null when the reply has no
     * prerollVideo, and setUpVideoStreamingView treats that as having no preroll.
     */
    private String urlPreroll, urlMainVideo;
    private ProgressDialog progressDialog;
    private String youtubeVideoId;
    /**
     * Becomes true once the main stream has been loaded. After that the completion listener
     * ignores the end of the main video and reacts only to the end of the preroll.
     */
    private boolean isComplete = false;
    private Integer tvId; /* Indicate the program come from, RCTI [0], GLOBAL TV [1], MNCTV [2], INEWS TV [3], MNC Shop TV [4] */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Get youtube video id when user click episode of the video
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            youtubeVideoId = bundle.getString("youtube_video_id_key");
            // Bundle.getInt returns 0 when the key is absent, and 0 is the RCTI id in Tv.
            tvId = bundle.getInt("tv_id_key");
        }

        // Init widget
        initWidget();

        // Load data video from server
        loadDataVideo(youtubeVideoId, tvId);
    }

    // Init widget
    private void initWidget(){
        videoViewStreaming = (VideoView) findViewById(R.id.activityVideoPlayer_videoView);
        // Progress dialog
        progressDialog = new ProgressDialog(VideoPlayerActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Only the back key can cancel, because touches outside the dialog are disabled above.
        // Cancelling while the request or buffering is pending closes the player.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    private void setUpVideoStreamingView(){
        mediaController = new MediaController(VideoPlayerActivity.this);
        mediaController.setAnchorView(videoViewStreaming);
        mediaController.setMediaPlayer(videoViewStreaming);

        /* Play the preroll stream first; if the preroll stream is not set, play the mainVideo stream directly. */
        final Uri uriVideoSource;
        // Example: a reply with prerollVideo set plays that URL and leaves isComplete false. A
        // null or empty preroll plays mainVideo at once and sets isComplete, so the main video's
        // completion does not reload it.
        if(!TextUtils.isEmpty(urlPreroll)){
            uriVideoSource = Uri.parse(urlPreroll);
        }
        else{
            uriVideoSource = Uri.parse(urlMainVideo);
            isComplete = true;
        }

        if(videoViewStreaming == null){
            videoViewStreaming = (VideoView) findViewById(R.id.activityStreaming_videoView_streamingTv);
        }

        videoViewStreaming.setMediaController(mediaController);
        videoViewStreaming.setVideoURI(uriVideoSource);
        videoViewStreaming.requestFocus();

        // Video callback
        videoViewStreaming.start();
        // Playback starts each time a source is prepared. The size listener dismisses the spinner
        // once the frame dimensions are known, so the dialog also covers the buffering time.
        videoViewStreaming.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        progressDialog.dismiss();
                        mp.start();
                    }
                });
            }
        });

        /* When the preroll stream has finished, load the mainVideo stream */
        videoViewStreaming.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On the first completion with a preroll, the player is reset, the main URL is
                // loaded and started, and the spinner is shown again. The prepared listener above
                // fires again for the new source and dismisses the spinner. The flag is set last,
                // so the main video's own end falls through.
                if(!isComplete){
                    mediaPlayer.reset();
                    Uri uriVideoSource = Uri.parse(urlMainVideo);
                    videoViewStreaming.setVideoURI(uriVideoSource);
                    videoViewStreaming.start();
                    progressDialog.show();
                    isComplete = true;
                }
            }
        });
    }

    // Load data video from server
    private void loadDataVideo(String youtubeVideoId, Integer tvId){

        // Shown before the request; every failure path below and the video size callback dismiss
        // it.
        progressDialog.show();

        // Use the persisted cookies of the logged user
        PersistentCookieStore myCookieStore = new PersistentCookieStore(getApplicationContext());

        // Make params of request
        RequestParams params = new RequestParams();
        params.put("youtubeVideoId", youtubeVideoId);
        params.put("tvId", tvId.toString());

        // Call server and get response
        asyncHttpClient.setCookieStore(myCookieStore);
        asyncHttpClient.post("https://www.channel-zero.example/mobileapi/api/get_preroll", params, new JsonHttpResponseHandler(){

            @Override
            protected void sendFailureMessage(Throwable e, String responseBody) {
                super.sendFailureMessage(e, responseBody);
                progressDialog.dismiss();
                Toast.makeText(VideoPlayerActivity.this, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("Response server", response.toString());

                try {
                    // Only error equal to 0 with arr_data.videos present counts as success. A
                    // missing arr_data throws JSONException and lands in the catch below, and any
                    // other error value shows the same failure toast.
                    if(response.has("error") && response.getInt("error") == 0 && response.getJSONObject("arr_data").has("videos")){
                        JSONObject jsonObjectVideos = response.getJSONObject("arr_data").getJSONObject("videos");
                        if(jsonObjectVideos.has("prerollVideo")){
                            urlPreroll = jsonObjectVideos.getString("prerollVideo");
                        }
                        if(jsonObjectVideos.has("mainVideo")){
                            urlMainVideo = jsonObjectVideos.getString("mainVideo");
                        }
                        setUpVideoStreamingView();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(VideoPlayerActivity.this, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(VideoPlayerActivity.this, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
