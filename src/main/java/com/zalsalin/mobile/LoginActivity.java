/*
 * Lets the user sign in with Facebook or Twitter, then posts the resulting OAuth token and profile
 * data to the server's login endpoint and acts on the status it returns. The Facebook path runs
 * through the LoginButton callback and a ProfileTracker. The Twitter path fetches a request token
 * on a background thread, opens LoginTwitterWebActivity, and exchanges the returned verifier in
 * onActivityResult. Both paths fill the shared intent field with registration extras before
 * calling validateUser. A valid user is stored through ServiceUser and the activity finishes with
 * RESULT_OK; an unknown user is sent to RegisterActivity with that intent, and its RESULT_OK
 * finishes this activity too.
 */
package com.zalsalin.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zalsalin.model.Ads;
import com.allavik.model.User;
import com.zalsalin.service.ServiceUser;
import com.zalsalin.webservice.WebServiceAds;
import com.squareup.picasso.Picasso;

import java.text.ParseException;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class LoginActivity extends Activity
{
    /**
     * Request code for RegisterActivity; onActivityResult turns a RESULT_OK from it into this
     * activity's own RESULT_OK and finish.
     */
    public static final int REQUEST_CODE_LOGIN = 201;
    /**
     * Values stored under LOGIN_WITH_ID_KEY on the registration intent; the Twitter value is also
     * set as the User's social media type.
     */
    public static final int LOGIN_WITH_FACEBOOK = 0;
    public static final int LOGIN_WITH_TWITTER = 1;
    /**
     * Keys for the extras put on the RegisterActivity intent; the FB_ keys carry Facebook profile
     * data and the TWITTER_ keys carry Twitter profile data.
     */
    public static final String LOGIN_WITH_ID_KEY = "login_with_id_key";
    public static final String FB_USER_ID_KEY = "fb_user_id_key";
    public static final String FB_USER_NAME_KEY = "fb_user_name_key";
    public static final String FB_USER_PROFILE_PICTURE_URI_KEY = "fb_user_profile_uri_key";
    public static final String FB_OAUTH_TOKEN = "fb_user_oauth_token";
    public static final String FB_USER_PROFILE_PICTURE_SMALL = "fb_user_profile_picture_small";
    public static final String FB_USER_PROFILE_PICTURE_REAL = "fb_user_profile_picture_real";
    public static final String TWITTER_USER_ID_KEY = "twitter_user_id_key";
    public static final String TWITTER_USER_NAME_KEY = "twitter_user_name_key";
    public static final String TWITTER_USER_PROFILE_PICTURE_URI_KEY = "twitter_user_profile_uri_key";
    public static final String TWITTER_OAUTH_TOKEN = "twitter_user_oauth_token";
    public static final String TWITTER_OAUTH_TOKEN_SECRET = "twitter_user_oauth_token_secret";
    public static final String TWITTER_USER_PROFILE_PICTURE_SMALL = "twitter_user_profile_picture_small";
    public static final String TWITTER_USER_PROFILE_PICTURE_REAL = "twitter_user_profile_picture_real";
    public static final String TWITTER_NAME_KEY = "twitter_name_key";
    /**
     * Key for the authentication URL sent to LoginTwitterWebActivity, which reads the same literal
     * "twitter_url_key", so the two strings must stay equal.
     */
    public static final String TWITTER_URL_KEY = "twitter_url_key";
    /**
     * Matched in onActivityResult to recognise the return from LoginTwitterWebActivity.
     */
    public static final int TWITTER_REQUEST_CODE = 101;
    public static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    public static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
    /**
     * Status codes read from arr_data.status in the login response; only 109 and 103 have their
     * own branches, and every other value, 101 and 111 included, shows the error dialog and logs
     * the user out.
     */
    public static final int STATUS_TOKEN_NOT_VALID = 101;
    public static final int STATUS_USER_VALID = 109;
    public static final int STATUS_USER_NOT_FOUND = 103;
    public static final int STATUS_LOGIN_ERROR = 111;

    /**
     * Twitter SDK
     */
    private static Twitter twitter;
    /**
     * Static, so they are shared by every instance of this activity; loginTwitter sets both, and
     * onActivityResult needs them to exchange the verifier, so a Twitter click must come before
     * that result.
     */
    private static RequestToken twitterRequestToken;

    /**
     * Facebook SDK
     */
    private CallbackManager facebookCallbackManager;
    private LoginButton facebookLoginButton;
    /**
     * Registration intent built by whichever login path ran last; validateUser's user-not-found
     * branch starts RegisterActivity with it, so it must be filled before validateUser is called.
     */
    private Intent intent;
    private ImageView twitterLoginButton;
    private ProgressDialog progressDialog;

    private static boolean IS_WEB_SERVICE_RUNNING = false;
    /**
     * One client serves both the ads request and the login request; each call sets its cookie
     * store before posting.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private User user;

    // Ads
    private WebServiceAds webServiceAds = new WebServiceAds();
    private LinearLayout linearLayoutImageAdsContainer;
    private ImageView imageViewAds;

    /**
     * Television id from the "tv_id_key" extra, 0 when the activity starts without extras; sent as
     * tvId when loading ads.
     */
    private int tvId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Lifts StrictMode restrictions on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Read before initWidget, because loadDataAds, called from there, sends tvId.
        Bundle b = this.getIntent().getExtras();
        if (b != null)
        {
            tvId = b.getInt("tv_id_key");
        }

        // Runs before setContentView so the SDK is initialised when the layout's LoginButton is
        // inflated.
        initFacebookSDK();

        setContentView(R.layout.activity_login);

        initWidget();
    }

    private void initFacebookSDK()
    {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    private void initWidget()
    {
        // Ads widget
        linearLayoutImageAdsContainer = (LinearLayout) findViewById(R.id.activityLogin_linearLayout_imagesAdsContainer);
        imageViewAds = (ImageView) findViewById(R.id.activityLogin_imageView_imageViewAds);
        // Called after both ad views are found, because the response callback makes the container
        // visible and loads the image into them.
        loadDataAds();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Cancelling the wait dialog, for example with the back key, closes the whole activity
        // rather than only the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finish();
            }
        });

        facebookLoginButton = (LoginButton) findViewById(R.id.activityLogin_button_loginFacebook);
        facebookLoginButton.setReadPermissions("public_profile");
        // Removes the compound drawables set on the button, so it shows no icon.
        facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Facebook login completes only when onActivityResult forwards results to this manager,
        // which then calls the callback below.
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>()
        {
            // Kept as a field so the tracker's own callback can stop it once the profile arrives.
            private ProfileTracker profileTracker;

            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // The login result carries no profile, so a tracker waits for the SDK to publish
                // the current profile before the intent and login request are built.
                profileTracker = new ProfileTracker()
                {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
                    {
                        AccessToken fbToken = AccessToken.getCurrentAccessToken();

                        intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra(LOGIN_WITH_ID_KEY, LOGIN_WITH_FACEBOOK);
                        intent.putExtra(FB_USER_ID_KEY, currentProfile.getId());
                        intent.putExtra(FB_USER_NAME_KEY, currentProfile.getName());
                        // Three picture sizes are sent: 200x200 under the URI key, 40x40 as small
                        // and 600x600 as real.
                        intent.putExtra(FB_USER_PROFILE_PICTURE_URI_KEY, currentProfile.getProfilePictureUri(200, 200).toString());
                        intent.putExtra(FB_OAUTH_TOKEN, fbToken.getToken());
                        intent.putExtra(FB_USER_PROFILE_PICTURE_SMALL, currentProfile.getProfilePictureUri(40, 40).toString());
                        intent.putExtra(FB_USER_PROFILE_PICTURE_REAL, currentProfile.getProfilePictureUri(600, 600).toString());

                        // Sends the Facebook token with "0" as the token secret, the profile name
                        // in both userName and name, and the 40x40 and 600x600 picture URLs.
                        validateUser(
                                fbToken.getToken().toString(),
                                "0",
                                currentProfile.getName(),
                                currentProfile.getName(),
                                currentProfile.getProfilePictureUri(40, 40).toString(),
                                currentProfile.getProfilePictureUri(600, 600).toString());

                        // Stopping after the first change keeps later profile changes from sending
                        // the login request again.
                        profileTracker.stopTracking();
                    }
                };

                profileTracker.startTracking();
            }

            // Cancel and error leave the screen as it is, so the user can tap the button again.
            @Override
            public void onCancel()
            {

            }

            @Override
            public void onError(FacebookException e)
            {

            }
        });

        twitterLoginButton = (ImageView) findViewById(R.id.activityLogin_button_loginTwitter);
        twitterLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginTwitter();
            }
        });
    }

    private void loginTwitter()
    {
        // Consumer key and secret come from string resources; each click builds a new Twitter
        // instance and replaces the static one.
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
        builder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));
        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        twitter = factory.getInstance();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Network request for a request token, off the main thread. The user
                    // authorizes in LoginTwitterWebActivity, and the verifier comes back through
                    // onActivityResult.
                    twitterRequestToken = twitter.getOAuthRequestToken(getString(R.string.twitter_callback));
                    final Intent intent = new Intent(LoginActivity.this, LoginTwitterWebActivity.class);
                    // The authentication URL comes from the request token just fetched; the web
                    // activity loads it.
                    intent.putExtra(TWITTER_URL_KEY, twitterRequestToken.getAuthenticationURL());
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Posted to the main thread because starting an activity happens
                            // there, not on the network thread.
                            startActivityForResult(intent, TWITTER_REQUEST_CODE);
                        }
                    });
                }
                catch (TwitterException e)
                {
                    e.printStackTrace();
                    // The helper posts the dialog to the main thread, because the dialog cannot be
                    // built on this network thread.
                    showErrorDialogOnUiThread();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first, whatever its request code; this
        // forwarding is what completes the Facebook login.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of the Twitter page or of
        // registration leaves this screen open.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == TWITTER_REQUEST_CODE)
            {
                // The verifier is read under the same resource key that LoginTwitterWebActivity
                // used to store it.
                final String verifier = data.getExtras().getString(getString(R.string.twitter_oauth_verifier));
                user = new User();

                user.setSocialMediaType(LOGIN_WITH_TWITTER);

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Exchanges the verifier for an access token and loads the user; both are
                            // network calls, made off the main thread, and validateUser runs back on
                            // it. A failure shows the error dialog, and no login request is sent.
                            final twitter4j.auth.AccessToken accessToken = twitter.getOAuthAccessToken(twitterRequestToken, verifier);
                            long userId = accessToken.getUserId();
                            final twitter4j.User twitterUser = twitter.showUser(userId);

                            // The intent field is filled on this thread before validateUser is
                            // posted, so the user-not-found branch finds it complete.
                            intent = new Intent(LoginActivity.this, RegisterActivity.class);
                            intent.putExtra(LOGIN_WITH_ID_KEY, LOGIN_WITH_TWITTER);
                            // The primitive id is boxed to Long only to get its decimal string.
                            intent.putExtra(TWITTER_USER_ID_KEY, ((Long) twitterUser.getId()).toString());
                            intent.putExtra(TWITTER_USER_NAME_KEY, twitterUser.getScreenName());
                            intent.putExtra(TWITTER_USER_PROFILE_PICTURE_URI_KEY, twitterUser.getBiggerProfileImageURL());
                            intent.putExtra(TWITTER_OAUTH_TOKEN, accessToken.getToken().toString());
                            intent.putExtra(TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret().toString());
                            intent.putExtra(TWITTER_USER_PROFILE_PICTURE_SMALL, twitterUser.getMiniProfileImageURL());
                            intent.putExtra(TWITTER_USER_PROFILE_PICTURE_REAL, twitterUser.getOriginalProfileImageURL());
                            intent.putExtra(TWITTER_NAME_KEY, twitterUser.getName());

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    validateUser(
                                            accessToken.getToken(),
                                            accessToken.getTokenSecret(),
                                            twitterUser.getScreenName(),
                                            twitterUser.getName(),
                                            twitterUser.getMiniProfileImageURL(),
                                            twitterUser.getOriginalProfileImageURL());
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            showErrorDialogOnUiThread();
                        }
                    }
                }).start();
            }
            // RESULT_OK from RegisterActivity means registration succeeded, so this activity
            // reports RESULT_OK to its own caller and closes.
            if (requestCode == REQUEST_CODE_LOGIN)
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Shows the wait dialog and posts the six values as form fields; the response callback decides
     * between storing the user, registering, or showing an error.
     */
    private void validateUser(String oAuthToken, String oAuthTokenSecret, String userName, String name, String profileImageUrlSmall, String profiileImageUrlReal)
    {
        // PersistentCookieStore keeps the cookies the server sets in the app's preferences, so
        // they outlive this activity.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(getApplicationContext());
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("accessToken", oAuthToken);
        params.put("accessTokenSecret", oAuthTokenSecret);
        params.put("userName", userName);
        params.put("name", name);
        params.put("profileImageUrlSmall", profileImageUrlSmall);
        params.put("profileImageUrlReal", profiileImageUrlReal);
        
        asyncHttpClient.setCookieStore(myCookieStore);
        asyncHttpClient.post("https://www.tvstream.example/mobileapi/api/login", params, new JsonHttpResponseHandler()
        {
            // A network or HTTP failure only logs the body and dismisses the wait dialog; no error
            // dialog is shown.
            @Override
            protected void sendFailureMessage(Throwable e, String responseBody)
            {
                super.sendFailureMessage(e, responseBody);
                Log.d("Response server", String.valueOf(responseBody));
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.d("Response server", response.toString());

                try
                {
                    // Expected shape, for example
                    // {"error":0,"arr_data":{"status":109,"user":{"userName":...,"userImageUrl":...,"userId":...}}};
                    // a missing or nonzero error shows the error dialog and logs the user out.
                    if (response.has("error") && response.getInt("error") == 0)
                    {
                        // With no status in arr_data nothing is shown; a missing arr_data throws
                        // JSONException, which is caught below, and in both cases the wait dialog
                        // is still dismissed.
                        if (response.getJSONObject("arr_data").has("status"))
                        {
                            Integer status = response.getJSONObject("arr_data").getInt("status");
                            Log.d("Status Login", status.toString());

                            if (status == STATUS_USER_VALID)
                            {
                                // Save user info
                                JSONObject objUserData = response.getJSONObject("arr_data").getJSONObject("user");

                                // Each user field is stored only when present, so an absent key
                                // leaves whatever ServiceUser held before.
                                if (objUserData.has("userName"))
                                    ServiceUser.setUserName(LoginActivity.this, objUserData.getString("userName"));

                                if (objUserData.has("userImageUrl"))
                                    ServiceUser.setUserProfileImageUrl(LoginActivity.this, objUserData.getString("userImageUrl"));

                                if (objUserData.has("userId"))
                                    ServiceUser.setUserId(LoginActivity.this, objUserData.getString("userId"));

                                setResult(RESULT_OK);
                                finish();

                            }
                            else if (status == STATUS_USER_NOT_FOUND)
                            {
                                // An unknown user goes to registration with the intent built by
                                // the login path; its result comes back under REQUEST_CODE_LOGIN.
                                startActivityForResult(intent, REQUEST_CODE_LOGIN);
                            }
                            else
                            {
                                // Any other status, for example 111, shows the error dialog and
                                // clears the stored user.
                                showErrorDialog();
                                ServiceUser.setUserLogout(LoginActivity.this);
                            }
                        }
                    }
                    else
                    {
                        showErrorDialog();
                        ServiceUser.setUserLogout(LoginActivity.this);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Runs after every branch, including a caught JSONException, so the wait dialog
                // never stays open once a response arrives.
                progressDialog.dismiss();
            }
        });
    }

    /** Shows the error dialog from a background thread. */
    private void showErrorDialogOnUiThread()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showErrorDialog();
            }
        });
    }

    /**
     * Builds a new dialog on each call, with one OK button that dismisses it.
     */
    private void showErrorDialog()
    {
        final MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setMessage("Please try login again...");
        materialDialog.setPositiveButton("OK", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }

    /**
     * Requests an ad for tvId; the container is shown only when the response has error 0 and an
     * arr_data.ads object.
     */
    private void loadDataAds()
    {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(getApplicationContext());
        RequestParams params = new RequestParams();
        // The int is boxed only to turn it into a string; 0 is sent when no tv id extra was given.
        params.put("tvId", ((Integer) tvId).toString());
        asyncHttpClient.setCookieStore(myCookieStore);
        asyncHttpClient.post("https://www.tvstream.example/mobileapi/api/get_ads", params, new JsonHttpResponseHandler()
        {
            // A failed request is ignored, and the ad container keeps the visibility the layout
            // gives it.
            @Override
            protected void sendFailureMessage(Throwable e, String responseBody)
            {
                super.sendFailureMessage(e, responseBody);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.d("Response server", response.toString());
                try
                {
                    if (response.has("error") && response.getInt("error") == 0 && response.getJSONObject("arr_data").has("ads"))
                    {
                        JSONObject obj = response.getJSONObject("arr_data").getJSONObject("ads");
                        // WebServiceAds turns the ads JSON into an Ads object and may throw
                        // ParseException, which is caught below.
                        Ads ads = webServiceAds.jsonToObject(obj.toString());
                        // The container becomes visible even when the ad has no image; Picasso
                        // loads one only when the content image string is non-empty.
                        linearLayoutImageAdsContainer.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(ads.getContentImage()) == false)
                        {
                            // Using Picasso library for load image
                            Picasso.with(LoginActivity.this).load(ads.getContentImage()).into(imageViewAds);
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
