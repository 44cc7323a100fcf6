/*
 * Screen for writing a post with an optional image or video and uploading it as multipart form
 * data. The intent extras decide whether it opens from the post list or for a given activity;
 * opened from the list, it asks the server for an always-on activity and, if one comes back,
 * switches into activity mode and rebuilds the widgets. The activity's post type decides whether
 * the media picker offers images or videos. Picker results arrive in onActivityResult and set the
 * media URIs that sendPost attaches. Each request sets a persistent cookie store on one shared
 * HTTP client, and replies with "error" equal to 0 count as success.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zalsalin.model.Ads;
import com.zalsalin.model.Post;
import com.zalsalin.model.Tv;
import com.zalsalin.service.ServiceUser;
import com.allavik.util.UriHelper;
import com.zalsalin.webservice.WebServiceActivity;
import com.zalsalin.webservice.WebServiceAds;
import com.zalsalin.webservice.WebServicePost;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePostActivity extends Activity
{
    /**
     * Intent extra key for where the screen was opened from; the value is one of the two
     * SOURCE_FROM constants below.
     */
    public static final String SOURCE_ACTIVITY_KEY = "source_activity_key";
    public static final int SOURCE_FROM_LIST_POST = 0;
    public static final int SOURCE_FROM_ACTIVITY = 1;
    /**
     * Public key that is not read anywhere in this class; on success from the post list, the
     * result intent carries no extras.
     */
    public static final String RESULT_POST_KEY = "result_post_key";

    /**
     * Request codes that onActivityResult uses to tell camera, image gallery and video gallery
     * results apart.
     */
    private static final int REQUEST_CODE_CAPTURE_IMAGE_ = 101;
    private static final int REQUEST_CODE_GET_GALLERY_FOTO = 102;
    private static final int REQUEST_CODE_GET_GALLERY_VIDEO = 103;

    private TextView textViewHeaderTitle;
    private ImageView imageViewButtonBack;
    private ImageView imageViewHeaderLogo;
    private ImageView imageViewButtonStreaming;

    private EditText editTextPost;
    private Button buttonSavePost;
    private ImageView imageViewChoosePhoto;
    private ImageView imageViewContainer;
    /**
     * Uri.EMPTY means nothing is picked. The later != checks compare identity, which works because
     * these fields hold the Uri.EMPTY constant itself until a pick or a removal replaces it.
     */
    private Uri uriImagePost = Uri.EMPTY;
    private Uri uriVideoPost = Uri.EMPTY;
    /**
     * Shared by the image and video pickers; while true, each picker dialog adds a remove option.
     */
    private boolean isMediaChoosed = false;

    private ProgressDialog progressDialog;
    private Post post;
    private WebServicePost webServicePost;
    private Boolean IS_WEB_SERVICE_RUNNING = false;
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private TextView textViewActivityTitle;
    private TextView textViewActivityDetail;

    public int tvId = 0;

    public String rmtpServer = "http://media.example/cdn/iptv/Tvod/001/channel2000042/index.m3u8";

    private LinearLayout linearLayoutImageAdsContainer;
    private ImageView imageViewAds;

    /**
     * Becomes SOURCE_FROM_ACTIVITY either from the intent or after the always-on activity lookup
     * finds an activity.
     */
    private int sourceActivity = SOURCE_FROM_LIST_POST;
    private com.zalsalin.model.Activity activity;

    private WebServiceAds webServiceAds = new WebServiceAds();
    private WebServiceActivity webServiceActivity = new WebServiceActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_post);

        // Get data from intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 for a missing key, so a bundle without this key means the post-list
            // flow.
            sourceActivity = bundle.getInt(SOURCE_ACTIVITY_KEY);
            tvId = bundle.getInt("tv_id_key");
            activity = (com.zalsalin.model.Activity)bundle.getSerializable("activity_key");
        }

        // Runs after the extras are read because the ads request sends tvId.
        initAdsWidget();
        // Runs before setHeaderLogo because initWidget assigns imageViewHeaderLogo.
        initWidget();

        // Only the post-list flow looks for an always-on activity; the activity flow already has
        // one from the intent.
        if (sourceActivity == SOURCE_FROM_LIST_POST)
            loadDataAlwaysOnActivity(tvId);

        Tv.setHeaderLogo(imageViewHeaderLogo, tvId);

        // Replaces the field's initial value with the stream address for this tvId; the streaming
        // button passes it on when clicked.
        rmtpServer = Tv.getRMTPServer(tvId);
    }

    private void initAdsWidget() {
        linearLayoutImageAdsContainer = (LinearLayout) findViewById(R.id.activityCreatePost_linearLayout_imagesAdsContainer);
        imageViewAds = (ImageView) findViewById(R.id.activityCreatePost_imageView_imageViewAds);

        loadDataAds();
    }

    /**
     * Can run twice: once from onCreate and again after an always-on activity loads. Each run
     * looks the views up again, resets the listeners and the header text, and creates a new
     * progress dialog.
     */
    private void initWidget() {

        textViewHeaderTitle = (TextView) findViewById(R.id.activityCreatePost_textView_headerTitle);
        if (sourceActivity == SOURCE_FROM_LIST_POST)
            textViewHeaderTitle.setText("Share");
        else
            textViewHeaderTitle.setText("Activity");

        imageViewButtonStreaming = (ImageView) findViewById(R.id.includeHeader_imageView_buttonStreaming);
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
                // With no activity only images can be picked. Post type 2 also means images, and
                // any other activity post type opens the video picker.
                if (activity == null) {
                    showChooseImageDialog();
                } else {
                    if (activity.getPostType().intValue() == 2) {
                        showChooseImageDialog();
                    } else {
                        showChooseVideoDialog();
                    }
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
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Cancelling the progress dialog closes the whole screen, not just the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        textViewActivityTitle = (TextView) findViewById(R.id.activityCreatePost_textView_activityTitle);
        textViewActivityDetail = (TextView) findViewById(R.id.activityCreatePost_textView_activityDetail);
        // Shows the activity's title, detail and hint only in activity mode, so a rebuild after
        // loading the always-on activity reveals these fields.
        if (activity != null && sourceActivity == SOURCE_FROM_ACTIVITY) {
            editTextPost.setHint(activity.getPostHintForm());
            textViewActivityTitle.setText(activity.getPostTitle());
            textViewActivityTitle.setVisibility(View.VISIBLE);
            textViewActivityDetail.setText(activity.getPostDetail());
            textViewActivityDetail.setVisibility(View.VISIBLE);
        }
    }

    private boolean validate() {
        boolean valid = false;

        // TextUtils.isEmpty only checks length, so text made only of spaces passes.
        if (!TextUtils.isEmpty(editTextPost.getText().toString()))
            valid = true;

        if (valid == Boolean.FALSE) {
            showDialog("Warning", "Post belum diisi");
        }

        return valid;
    }

    /**
     * Builds the form fields from the activity or from the picked media, attaches the file, then
     * posts. Validation or file errors return before any request is sent.
     */
    private void sendPost() {
        if (validate() == Boolean.FALSE)
            return;

        post = new Post();

        if (activity != null) {
            post.setCategoryId(activity.getCategoryId());
            post.setType(activity.getPostType());
            post.setTitling(activity.getPostTitle());
            // Activity posts take their category, type and title from the activity, whatever media
            // was picked.
            post.setIsActivity("1");
        } else {
            post.setIsActivity("0");
            post.setTitling("0");
            post.setCategoryId(0);
            // Without an activity the type is 1 by default, or 2 when an image URI is set;
            // example: a text post with a gallery image is sent with type 2 and category 0.
            post.setType(1);
            if (uriImagePost != Uri.EMPTY)
                post.setType(2);
        }

        post.setText(editTextPost.getText().toString());
        PersistentCookieStore cookieStore = new PersistentCookieStore(getApplicationContext());
        RequestParams params = new RequestParams();
        params.put("tvId", Integer.valueOf(tvId).toString());
        params.put("text", post.getText());
        params.put("titling", post.getTitling());
        params.put("categoryId", post.getCategoryId().toString());
        params.put("isActivity", post.getIsActivity());
        params.put("type", post.getType().toString());
        // Every form value is sent as a string, hence the toString calls on the numeric fields.
        params.put("userId", ServiceUser.getUserId(this));

        Log.d("LOG USER ID", ServiceUser.getUserId(this));

        // Type 2 attaches the image; with no image picked the request goes out without a media
        // field and the dialog keeps its default spinner style.
        if (post.getType().intValue() == 2) {
            if (uriImagePost != Uri.EMPTY) {
                try {
                    params.put("media", UriHelper.uriToFile(this, uriImagePost));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showDialog("Warning", "Gambar tidak dapat dibuka");
                    return;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    showDialog("Warning", "Gambar tidak dapat dibuka");
                    return;
                }

                // Switching to the horizontal style with a maximum of 100 lets onProgress show
                // percentages.
                progressDialog.setMessage("Uploading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
            }
        }

        // Type 8 attaches the video instead, with the same failure handling and upload progress.
        if (post.getType().intValue() == 8) {
            if (uriVideoPost != Uri.EMPTY) {
                try {
                    params.put("media", UriHelper.uriToFile(this, uriVideoPost));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    showDialog("Warning", "Video tidak dapat dibuka");
                    return;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    showDialog("Warning", "Video tidak dapat dibuka");
                    return;
                }

                progressDialog.setMessage("Uploading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
            }
        }

        String url = "https://api.example/mobileapi/api/add_content";
        Log.d("Final Url", url);

        // Shown before posting; both reply handlers dismiss it.
        progressDialog.show();
        // Set before each request, so cookies saved by earlier requests go with this one.
        asyncHttpClient.setCookieStore(cookieStore);
        asyncHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Calculating the percentage on uploading

                int progressPercentage = (int) (bytesWritten * 100L / totalSize);
                progressDialog.setProgress(progressPercentage);
            }

            @Override
            protected void sendFailureMessage(Throwable e, String responseServer) {
                super.sendFailureMessage(e, responseServer);
                Log.d("Response server", String.valueOf(responseServer));
                progressDialog.dismiss();
                showDialog("Something wrong", "Koneksi gagal, silahkan coba lagi");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d("Response server", response.toString());

                progressDialog.dismiss();

                try {
                    // Success needs an "error" key equal to 0; a missing key counts as failure.
                    if (response.has("error") && response.getInt("error") == 0) {
                        // Only video posts show this delay notice.
                        if (post.getType().intValue() == 8) {
                            if (uriVideoPost != Uri.EMPTY) {
                                Toast.makeText(CreatePostActivity.this, "Post anda akan tampil dalam 10 menit", Toast.LENGTH_LONG).show();
                            }
                        }
                        // From the post list the screen returns RESULT_OK to its caller. In
                        // activity mode it opens that activity's post list instead, passing the tv
                        // id, category id and title.
                        if (sourceActivity == SOURCE_FROM_LIST_POST) {
                            Intent data = new Intent();
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            Intent intent = new Intent(CreatePostActivity.this, ListPostByIdActivity.class);
                            intent.putExtra("tv_id_key", tvId);
                            intent.putExtra("activity_id_key", activity.getCategoryId());
                            intent.putExtra("activity_title_key", activity.getPostTitle());
                            startActivity(intent);
                            finish();
                        }

                    } else {

                        // A nonzero error shows a dialog only in the post-list flow; in activity
                        // mode the screen stays open without a message.
                        if (sourceActivity == SOURCE_FROM_LIST_POST) {
                            showDialog("Something wrong", "Please try again");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                progressDialog.dismiss();
            }
        });
    }

    /**
     * Starts the camera only if some app can handle the capture intent, so devices with no camera
     * app get a toast and no crash.
     */
    private void showCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);       //Hook up the camera

        intent.putExtra("return-data", true);          //Return the image in extras

        //Check for camera.
        if(intent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE_);
        else
            Toast.makeText(CreatePostActivity.this, "No camera detected", Toast.LENGTH_SHORT).show();
    }

    private void showImageGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_GET_GALLERY_FOTO);
    }

    private void showVideoGallery() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_CODE_GET_GALLERY_VIDEO);
    }

    private void showChooseImageDialog() {
        ArrayList<String> listMenu = new ArrayList<>();
        listMenu.add("Camera");
        listMenu.add("Gallery");
        // The remove option is appended last, so its index is 2 here and 1 in the video dialog;
        // the click handlers depend on this order.
        if (isMediaChoosed)
            listMenu.add("Remove Image");

        String[] arrayMenu = listMenu.toArray(new String[listMenu.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Picture")
                .setItems(arrayMenu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showCamera();
                        } else if (which == 1) {
                            showImageGallery();
                        } else if (which == 2) {
                            // Removing clears the flag, hides the preview and resets the URI, so
                            // sendPost no longer sees an image.
                            isMediaChoosed = false;
                            imageViewContainer.setVisibility(View.GONE);
                            uriImagePost = Uri.EMPTY;
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    private void showChooseVideoDialog() {
        ArrayList<String> listMenu = new ArrayList<>();
        listMenu.add("Gallery");
        if (isMediaChoosed)
            listMenu.add("Remove Video");

        String[] arrayMenu = listMenu.toArray(new String[listMenu.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Video")
                .setItems(arrayMenu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showVideoGallery();
                        } else if (which == 1) {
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
        // Cancelled or failed picks are ignored and leave any earlier choice in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_IMAGE_) {
                // data may be null for a camera result, so it is checked before getData.
                Uri uri  = data == null ? null : data.getData();
                // without an output location the camera returns the picture in the "data" extra
                if (uri == null)
                    uri = UriHelper.cameraPictureToUri(this, data);
                // If neither the data URI nor the extras give a picture, the earlier choice stays.
                if (uri == null)
                    return;
                // Picasso loads the preview into the container before the URI is stored for
                // sendPost.
                Picasso.with(this).load(uri).into(imageViewContainer);
                imageViewContainer.setVisibility(View.VISIBLE);
                isMediaChoosed = true;
                uriImagePost = uri;
            } else if (requestCode == REQUEST_CODE_GET_GALLERY_FOTO) {

                // Picking an image does not clear uriVideoPost, and sendPost uses only the URI
                // that matches the post type.
                Uri uri  = data.getData();
                Picasso.with(this).load(uri).into(imageViewContainer);
                imageViewContainer.setVisibility(View.VISIBLE);
                isMediaChoosed = true;

                uriImagePost = uri;
            } else if (requestCode == REQUEST_CODE_GET_GALLERY_VIDEO) {
                Uri uri  = data.getData();

                File file = null;
                try {
                    // Converts the content URI to a file so ThumbnailUtils can read it by path;
                    // the small MICRO_KIND thumbnail serves as the preview.
                    file = UriHelper.uriToFile(this, uri);
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    imageViewContainer.setImageBitmap(thumb);
                    imageViewContainer.setVisibility(View.VISIBLE);
                    isMediaChoosed = true;
                    uriVideoPost = uri;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a one-button dialog that only closes itself; sendPost and the reply handlers reuse it
     * for warnings.
     */
    public void showDialog(String title, String message) {
        final MaterialDialog materialDialog = new MaterialDialog(this);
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
     * Sends tvId and, on success, shows the ad container and loads its image if the ad has one.
     * Failures and parse errors leave the container as it is.
     */
    private void loadDataAds() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(getApplicationContext());
        RequestParams params = new RequestParams();
        params.put("tvId", Integer.valueOf(tvId).toString());
        String url = "https://api.example/mobileapi/api/get_ads";

        asyncHttpClient.setCookieStore(cookieStore);
        asyncHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            protected void sendFailureMessage(Throwable e, String responseServer) {
                super.sendFailureMessage(e, responseServer);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d("Response server", response.toString());

                try {
                    if (response.has("error") && response.getInt("error") == 0) {

                        // An ad is shown only when arr_data has an "ads" object; any other reply
                        // leaves the screen unchanged.
                        if (response.getJSONObject("arr_data").has("ads")) {

                            JSONObject obj = response.getJSONObject("arr_data").getJSONObject("ads");
                            Ads ads = webServiceAds.jsonToObject(obj.toString());

                            linearLayoutImageAdsContainer.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(ads.getContentImage()))
                                Picasso.with(CreatePostActivity.this).load(ads.getContentImage()).into(imageViewAds);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Has its own spinner, separate from the upload dialog, and dismisses it on failure or after a
     * reply. Only the first entry of the returned activity list is used.
     */
    private void loadDataAlwaysOnActivity(Integer tvId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        PersistentCookieStore cookieStore = new PersistentCookieStore(getApplicationContext());
        RequestParams params = new RequestParams();
        params.put("tvId", tvId.toString());
        String url = "https://api.example/mobileapi/api/get_always_on_activity";

        asyncHttpClient.setCookieStore(cookieStore);
        asyncHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            protected void sendFailureMessage(Throwable e, String responseServer) {
                super.sendFailureMessage(e, responseServer);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d("Response server", response.toString());

                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        // Needs a non-empty "activity" array, so get(0) below always has an
                        // element.
                        if (response.getJSONObject("arr_data").has("activity") && response.getJSONObject("arr_data").getJSONArray("activity").length() > 0) {
                            JSONArray obj = response.getJSONObject("arr_data").getJSONArray("activity");
                            com.zalsalin.model.Activity activity = webServiceActivity.jsonToList(obj.toString()).get(0);

                            // Both fields change before initWidget runs, so the rebuild shows the
                            // activity views and the picker follows the activity's post type.
                            sourceActivity = SOURCE_FROM_ACTIVITY;
                            CreatePostActivity.this.activity = activity;

                            initWidget();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        });
    }
}
