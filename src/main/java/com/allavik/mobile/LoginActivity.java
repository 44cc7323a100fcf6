/*
 * Signs a user in through Facebook or Twitter, then checks the resulting token with the app's own
 * login web service. Each sign-in path stores a RegisterActivity intent with the profile extras in
 * the shared intent field, then calls validateUser. Twitter passes its token and secret, and
 * Facebook passes its token and "0". WebServiceLoginAsyncTask runs the login call behind a
 * progress dialog. A valid user closes the activity with RESULT_OK. An unknown user is sent to
 * RegisterActivity, and its RESULT_OK also closes this activity with RESULT_OK.
 */
package com.allavik.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.allavik.model.User;
import com.allavik.util.HttpHelper;
import com.allavik.util.ServerErrorException;
import com.allavik.webservice.WebServiceUser;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class LoginActivity extends Activity {

    /** custom loader **/

    private ProgressDialog progressDialog;

    /** widget **/

    private ImageView twitterLoginButton;
    /**
     * Receives Facebook activity results through onActivityResult and passes them to the login
     * button's callback.
     */
    private CallbackManager facebookCallbackManager;
    private LoginButton facebookLoginButton;
    /**
     * RegisterActivity intent built by the Facebook or Twitter path before validateUser; the login
     * task opens it when the user is not found, so a path must fill it before its task finishes.
     */
    private Intent intent;

    /** keys **/

    public final static int TWITTER_REQUEST_CODE = 101;
    public final static String TWITTER_URL_KEY = "twitter_url_key";
    public final static String TWITTER_OAUTH_TOKEN = "twitter_user_oauth_token";
    public final static String TWITTER_OAUTH_TOKEN_SECRET = "twitter_user_oauth_token_secret";
    public final static String TWITTER_NAME_KEY = "twitter_name_key";

    /**
     * Stored under LOGIN_WITH_ID_KEY so RegisterActivity learns which network signed the user in.
     */
    public final static int LOGIN_WITH_FACEBOOK = 0;
    public final static int LOGIN_WITH_TWITTER = 1;
    public final static String LOGIN_WITH_ID_KEY = "login_with_id_key";

    /**
     * Extra keys for the intent to RegisterActivity; the Twitter set and the Facebook set are each
     * filled only by their own sign-in path.
     */
    public final static String TWITTER_USER_ID_KEY = "twitter_user_id_key";
    public final static String TWITTER_USER_NAME_KEY = "twitter_user_name_key";
    public final static String TWITTER_USER_PROFILE_PICTURE_URI_KEY = "twitter_user_profile_uri_key";
    public final static String TWITTER_USER_PROFILE_PICTURE_REAL = "twitter_user_profile_picture_real";
    public final static String TWITTER_USER_PROFILE_PICTURE_SMALL = "twitter_user_profile_picture_small";

    public final static String FB_USER_ID_KEY = "fb_user_id_key";
    public final static String FB_USER_NAME_KEY = "fb_user_name_key";
    public final static String FB_USER_PROFILE_PICTURE_URI_KEY = "fb_user_profile_uri_key";
    public final static String FB_OAUTH_TOKEN = "fb_user_oauth_token";
    public final static String FB_USER_PROFILE_PICTURE_REAL = "fb_user_profile_picture_real";
    public final static String FB_USER_PROFILE_PICTURE_SMALL = "fb_user_profile_picture_small";

    /** twitter **/

    private static Twitter twitter;
    private static RequestToken twitterRequestToken;

    /** web service **/

    public static final int REQUEST_CODE_LOGIN = 201;
    /**
     * Status codes compared with the value WebServiceUser.login returns; STATUS_LOGIN_ERROR is
     * also the task's default when the call throws.
     */
    public static final int STATUS_USER_VALID = 109;
    public static final int STATUS_USER_NOT_FOUND = 103;
    public static final int STATUS_TOKEN_NOT_VALID = 101;
    public static final int STATUS_LOGIN_ERROR = 111;

    /** boolean **/

    private static boolean IS_WEB_SERVICE_RUNNING = false;

    /** user data **/

    private User user;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts StrictMode restrictions on the main thread.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);

        // FacebookSdk has to be initialized before the layout inflates the Facebook LoginButton,
        // so this runs before setContentView.
        initFacebookSDK();
        setContentView(R.layout.activity_login);
        initWidget();
    }

    @SuppressWarnings("ResourceType") private void initFacebookSDK() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    private void initWidget() {

        // custom loader
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");

        facebookLoginButton = (LoginButton)findViewById(R.id.activityLogin_button_loginFacebook);
        // Asks only for the public profile permission, which covers the id, name and pictures read
        // below.
        facebookLoginButton.setReadPermissions("public_profile");
        facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        facebookCallbackManager = CallbackManager.Factory.create();

        // Callback registration
        facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

            private ProfileTracker profileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {



                // The profile comes from a ProfileTracker callback rather than from loginResult;
                // the tracker stops itself after its first change, so each tracker builds the
                // intent and calls validateUser once.
                profileTracker = new ProfileTracker() {

                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
                    {
                        AccessToken fbToken = AccessToken.getCurrentAccessToken();
                        intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra(LoginActivity.LOGIN_WITH_ID_KEY, LoginActivity.LOGIN_WITH_FACEBOOK);
                        intent.putExtra(LoginActivity.FB_USER_ID_KEY, currentProfile.getId());
                        intent.putExtra(LoginActivity.FB_USER_NAME_KEY, currentProfile.getName());
                        // Three picture sizes go out: 200 for the profile URI, 40 for the small
                        // picture and 600 for the real one.
                        intent.putExtra(LoginActivity.FB_USER_PROFILE_PICTURE_URI_KEY, currentProfile.getProfilePictureUri(200, 200).toString());
                        intent.putExtra(LoginActivity.FB_OAUTH_TOKEN, fbToken.getToken());
                        intent.putExtra(LoginActivity.FB_USER_PROFILE_PICTURE_SMALL, currentProfile.getProfilePictureUri(40, 40).toString());
                        intent.putExtra(LoginActivity.FB_USER_PROFILE_PICTURE_REAL, currentProfile.getProfilePictureUri(600, 600).toString());

                        // Facebook gives only an access token, so "0" fills the secret argument.
                        validateUser(fbToken.getToken(), "0");
                        profileTracker.stopTracking();
                    }

                };

                profileTracker.startTracking();
            }

            // Cancel and error leave the screen as it is, with no message.
            @Override
            public void onCancel()
            {
            }

            @Override
            public void onError(FacebookException exception)
            {
            }
        });

        twitterLoginButton = (ImageView) findViewById(R.id.activityLogin_button_loginTwitter);
        twitterLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                loginTwitter();
            }
        });
    }

    /**
     * Builds a Twitter client from the consumer key and secret resources. A new thread then gets a
     * request token for the callback URL and opens LoginTwitterWebActivity with its authentication
     * URL under TWITTER_REQUEST_CODE. A TwitterException only shows the failure toast.
     */
    private void loginTwitter() {
		/* Request Token */

        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
        configurationBuilder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));
        Configuration configuration = configurationBuilder.build();
        TwitterFactory twitterFactory = new TwitterFactory(configuration);

        twitter = twitterFactory.getInstance();
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    // The request token and twitter client are static so onActivityResult can exchange the
                    // token with the verifier after the web activity returns. The request runs off the main
                    // thread, and the web page starts back on it.
                    twitterRequestToken = twitter.getOAuthRequestToken(getString(R.string.twitter_callback));
                    final Intent intent = new Intent(LoginActivity.this, LoginTwitterWebActivity.class);
                    intent.putExtra(TWITTER_URL_KEY, twitterRequestToken.getAuthenticationURL());
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            startActivityForResult(intent, TWITTER_REQUEST_CODE);
                        }
                    });
                } catch (TwitterException e) {
                    // Called on the worker thread; showConnectionFailed posts the toast to the
                    // main thread.
                    showConnectionFailed();
                }
            }
        }).start();
    }

    private void showConnectionFailed() {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(LoginActivity.this, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the Facebook login button.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == TWITTER_REQUEST_CODE) {
                // The verifier is read under the key held in a string resource.
                final String verifier = data.getExtras().getString(getString(R.string.twitter_oauth_verifier));

                user = new User();
                user.setSocialMediaType(LOGIN_WITH_TWITTER);

                Log.d("Twitter","Masuk");

                // The access token and the user are asked off the main thread; validateUser runs
                // back on it.
                new Thread(new Runnable() {
                    @Override public void run() {
                        try {
                            // Exchanges the static request token and the verifier for the access
                            // token, then showUser loads the profile by that token's user id.
                            final twitter4j.auth.AccessToken accessToken = twitter.getOAuthAccessToken(twitterRequestToken, verifier);
                            long userID = accessToken.getUserId();
                            // This local twitter4j.User hides the user field set above; the extras
                            // come from it.
                            twitter4j.User user = twitter.showUser(userID);

                            intent = new Intent(LoginActivity.this, RegisterActivity.class);
                            intent.putExtra(LoginActivity.LOGIN_WITH_ID_KEY, LoginActivity.LOGIN_WITH_TWITTER);
                            intent.putExtra(LoginActivity.TWITTER_USER_ID_KEY, Long.valueOf(user.getId()).toString());
                            intent.putExtra(LoginActivity.TWITTER_USER_NAME_KEY, user.getScreenName());
                            intent.putExtra(LoginActivity.TWITTER_USER_PROFILE_PICTURE_URI_KEY, user.getBiggerProfileImageURL());
                            intent.putExtra(LoginActivity.TWITTER_OAUTH_TOKEN, accessToken.getToken().toString());
                            intent.putExtra(LoginActivity.TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret().toString());
                            intent.putExtra(LoginActivity.TWITTER_USER_PROFILE_PICTURE_SMALL, user.getMiniProfileImageURL());
                            intent.putExtra(LoginActivity.TWITTER_USER_PROFILE_PICTURE_REAL, user.getOriginalProfileImageURL());
                            intent.putExtra(LoginActivity.TWITTER_NAME_KEY, user.getName());


                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // validateUser starts an AsyncTask, so it is called from the
                                    // main thread here.
                                    validateUser(accessToken.getToken(), accessToken.getTokenSecret());
                                }
                            });

                        } catch (Exception e) {
                            // Any failure in the exchange or lookup logs and shows the failure
                            // toast; validateUser is then not called.
                            e.printStackTrace();
                            showConnectionFailed();
                        }
                    }
                }).start();
            }
            // RegisterActivity returned OK, so this activity passes RESULT_OK on and closes.
            if(requestCode == REQUEST_CODE_LOGIN) {
                setResult(RESULT_OK);
                finish();
            }
        } // end if
    }

    private void validateUser(String oAuthToken, String oAuthTokenSecret) {

        // A new task for each call, since an AsyncTask instance can be executed only once.
        WebServiceLoginAsyncTask webServiceLoginAsyncTask = new WebServiceLoginAsyncTask();
        webServiceLoginAsyncTask.execute(oAuthToken, oAuthTokenSecret);
    }


    /** web service login **/

    private class WebServiceLoginAsyncTask extends AsyncTask<String,Integer,Integer> {

        private int errorCode = 0;

        @Override protected void onCancelled() {
            super.onCancelled();
            IS_WEB_SERVICE_RUNNING = false;
            Log.d("Web Service", "Canceled");
        }

        @Override protected void onPreExecute() {
            IS_WEB_SERVICE_RUNNING = true;
            // The dialog stays up until onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override protected Integer doInBackground(String... params) {
            // If the call fails, STATUS_LOGIN_ERROR is returned. Neither success branch then runs:
            // a failure message shows and the dialog is dismissed.
            Integer returnCode = STATUS_LOGIN_ERROR;
            String oAuthToken = params[0];
            String oAuthTokenSecret = params[1];

            try {
                WebServiceUser webServiceUser = new WebServiceUser();
                returnCode = webServiceUser.login(LoginActivity.this, oAuthToken, oAuthTokenSecret);
            } catch (ConnectException e) {errorCode = HttpHelper.ERROR_CODE_CONNECTON_EXCP; e.printStackTrace(); }
            catch (SocketTimeoutException e) {errorCode = HttpHelper.ERROR_CODE_SOCKET_TIMEOUT_EXCP;e.printStackTrace(); }
            catch (MalformedURLException e) {errorCode = HttpHelper.ERROR_CODE_MALFORMED_URL_EXCP;e.printStackTrace(); }
            catch (ProtocolException e) {errorCode = HttpHelper.ERROR_CODE_PROTOCOL_EXCP; e.printStackTrace(); }
            catch (ServerErrorException e) { errorCode = HttpHelper.ERROR_CODE_SERVER_ERROR_EXCP; e.printStackTrace(); }
            catch (JSONException e) { errorCode = HttpHelper.ERROR_CODE_JSON_EXCP; e.printStackTrace(); }
            catch (ParseException e) { errorCode = HttpHelper.ERROR_CODE_PARSE_EXCP; e.printStackTrace(); }
            catch (SocketException e) { errorCode = HttpHelper.ERROR_CODE_SOCKET_EXCP; e.printStackTrace(); }
            catch (IOException e) { errorCode = HttpHelper.ERROR_CODE_IO_EXCP; e.printStackTrace(); }
            catch (java.text.ParseException e) { e.printStackTrace(); }
            return returnCode;
        }

        @Override protected void onPostExecute(Integer returnCode) {
            IS_WEB_SERVICE_RUNNING = false;

            // The toast shows after a caught exception; the status code is still checked below.
            if(errorCode > 0) {
                Toast.makeText(LoginActivity.this, "Koneksi gagal, silahkan coba lagi", Toast.LENGTH_SHORT).show();
            } // end if

            Log.d("Login Result", Integer.valueOf(returnCode).toString());

            // Example: 109 closes with RESULT_OK, 103 opens RegisterActivity with the intent built
            // earlier, and any other code only closes the dialog.
            if (returnCode == STATUS_USER_VALID) {
                setResult(RESULT_OK);
                finish();
            } else if(returnCode == STATUS_USER_NOT_FOUND) {
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
            }

            // Dismissed in every case, after finish or after RegisterActivity has been started.
            progressDialog.dismiss();
        }
    }
}
