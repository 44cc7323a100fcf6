package com.allavik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavik.service.ServiceUser;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.FbTestResults;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.zalsalin.mobile.Launcher;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.server.Store;
import stub.server.StubServer;

/** com.allavik sign-in: Facebook and Twitter, userLogin/userRegister on the stand-in server, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Map<String, Bitmap> pictures = new ConcurrentHashMap<>();
    private MainTvActivity main;
    private Intent loginIntent;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Pictures come from a downloader that hands out one bitmap per URL, so a view shows which picture it got. */
    @Before
    public void servePictures() throws Exception {
        picassoSingleton().set(null, null);
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) {
                return new Response(pictures.computeIfAbsent(uri.toString(), u -> Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), false);
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    @After
    public void logOutAndDropPictures() throws Exception {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        Picasso picasso = Picasso.with(RuntimeEnvironment.getApplication());
        picassoSingleton().set(null, null);
        picasso.shutdown();
    }

    private static Field picassoSingleton() throws NoSuchFieldException {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        return singleton;
    }

    /** The activity started last, for result or not; the record of started activities is emptied. */
    private static IntentForResult started(Activity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        return started;
    }

    /** Launcher, RCTI, Menu, then Share on the feed while signed out: the login screen for request 10005. */
    private LoginActivity openLogin() throws Exception {
        TvListActivity list = (TvListActivity) Launcher.open("com.allavik.mobile.TvListActivity");
        list.findViewById(R.id.activityListTv_imageView_buttonRcti).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogMenu_imageView_menu).performClick();
        main = Robolectric.buildActivity(MainTvActivity.class, started(list).intent).setup().get();
        Launcher.waitFor(() -> main.findViewById(R.id.fragmentPostList_button_share) != null);
        main.findViewById(R.id.fragmentPostList_button_share).performClick();
        IntentForResult started = started(main);
        assertEquals(10005, started.requestCode);
        loginIntent = started.intent;
        return Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
    }

    /** Plays Facebook's login screen: its result for the token, then the profile it loads. */
    private static void signInWithFacebook(Activity login, String token) {
        login.findViewById(R.id.activityLogin_button_loginFacebook).performClick();
        IntentForResult facebook = started(login);
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, FbTestResults.success(new AccessToken(token,
                FacebookSdk.getApplicationId(), "4242", Collections.singletonList("public_profile"), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null)));
        Profile.setCurrentProfile(new Profile("4242", "Budi", null, "Santoso", "Budi Santoso", null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Twitter button's request token opens the web page, which the test plays by sending its callback URL. */
    private static void signInWithTwitter(Activity login, String verifier) {
        login.findViewById(R.id.activityLogin_button_loginTwitter).performClick();
        IntentForResult started = started(login);
        String url = started.intent.getStringExtra(LoginActivity.TWITTER_URL_KEY);
        assertTrue(url, url.startsWith("https://api.twitter.com/oauth/authenticate?oauth_token=request-token-"));
        LoginTwitterWebActivity web = Robolectric.buildActivity(LoginTwitterWebActivity.class, started.intent).setup().get();
        WebView page = (WebView) web.findViewById(R.id.activityLoginTwitterWeb_webView_login);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        String callback = web.getString(R.string.twitter_callback) + "?oauth_token="
                + Uri.parse(url).getQueryParameter("oauth_token") + "&oauth_verifier=" + verifier;
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
        assertTrue(web.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    private static IntentForResult awaitRegister(Activity login) throws InterruptedException {
        Launcher.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult started = started(login);
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(LoginActivity.REQUEST_CODE_LOGIN, started.requestCode);
        return started;
    }

    private static void fill(Activity register, String phone, String email) {
        ((EditText) register.findViewById(R.id.activityRegister_editText_noHandphone)).setText(phone);
        ((EditText) register.findViewById(R.id.activityRegister_editText_email)).setText(email);
        register.findViewById(R.id.activityRegister_button_register).performClick();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The view of a dialog that shows the text, or null. */
    private static View find(Dialog dialog, String text) {
        List<View> views = new ArrayList<>(Collections.singletonList(dialog.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return null;
    }

    /** Picasso hands results to the main thread in batches 200 ms apart, so the clock moves on while waiting. */
    private boolean shows(ImageView view, String url) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() == pictures.get(url);
    }

    @Test
    public void newFacebookUserRegisters() throws Exception {
        LoginActivity login = openLogin();
        signInWithFacebook(login, "fb-new-token");

        IntentForResult started = awaitRegister(login);
        Bundle extras = started.intent.getExtras();
        assertEquals(LoginActivity.LOGIN_WITH_FACEBOOK, extras.getInt(LoginActivity.LOGIN_WITH_ID_KEY));
        assertEquals("4242", extras.getString(LoginActivity.FB_USER_ID_KEY));
        assertEquals("Budi Santoso", extras.getString(LoginActivity.FB_USER_NAME_KEY));
        assertEquals("fb-new-token", extras.getString(LoginActivity.FB_OAUTH_TOKEN));
        assertTrue(extras.getString(LoginActivity.FB_USER_PROFILE_PICTURE_SMALL).contains("4242/picture?height=40&width=40"));
        assertTrue(extras.getString(LoginActivity.FB_USER_PROFILE_PICTURE_REAL).contains("4242/picture?height=600&width=600"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        assertEquals("Budi Santoso", ((TextView) register.findViewById(R.id.activityRegister_textView_userName)).getText().toString());
        int dialogs = ShadowDialog.getShownDialogs().size();
        fill(register, "08123456789", "");
        assertEquals(View.VISIBLE, visibility(register, R.id.activityRegister_textView_emailError));
        assertEquals(View.GONE, visibility(register, R.id.activityRegister_textView_noHandphoneError));
        fill(register, "", "budi@mail.example");
        assertEquals(View.VISIBLE, visibility(register, R.id.activityRegister_textView_noHandphoneError));
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());

        fill(register, "08123456789", "budi@mail.example");
        Launcher.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Store.User user = StubServer.store().byToken("fb-new-token");
        assertEquals("4242", user.socialId);
        assertEquals("Budi Santoso", user.name);
        assertEquals("08123456789", user.phone);
        assertEquals("budi@mail.example", user.email);
        assertEquals(user.id, (int) ServiceUser.getUserId(register));
        assertEquals("Budi Santoso", ServiceUser.getUserName(register));
        assertEquals(user.imageSmall, ServiceUser.getUserProfileImageUrl(register));

        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void knownTwitterUserSignsIn() throws Exception {
        LoginActivity login = openLogin();
        signInWithTwitter(login, "known");
        Launcher.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).peekNextStartedActivityForResult());
        assertEquals(1, (int) ServiceUser.getUserId(login));
        assertEquals("Known User", ServiceUser.getUserName(login));
        assertEquals("http://www.tvportal.example/img/user1.png", ServiceUser.getUserProfileImageUrl(login));
    }

    @Test
    public void signedInUserSeesTheSliderAndLogsOut() throws Exception {
        LoginActivity login = openLogin();
        View menu = main.findViewById(R.id.includeHeader_imageView_menu);
        assertEquals(View.GONE, menu.getVisibility());
        signInWithTwitter(login, "known");
        Launcher.waitFor(login::isFinishing);
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, visibility(main, R.id.activityMainTv_sliderUser));
        assertEquals("Known User", ((TextView) main.findViewById(R.id.user_textView_userName)).getText().toString());
        ImageView picture = (ImageView) main.findViewById(R.id.user_imageView_userProfile);
        String url = "http://www.tvportal.example/img/user1.png";
        Launcher.waitFor(() -> shows(picture, url));

        main.findViewById(R.id.user_textView_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(find(confirm, "Logout?") != null);
        assertFalse(main.isFinishing());
        find(confirm, "OK").performClick();
        assertTrue(main.isFinishing());
        assertEquals(-1, (int) ServiceUser.getUserId(main));
        assertEquals(ServiceUser.NO_DATA, ServiceUser.getUserName(main));
        assertFalse(ServiceUser.isUserLoggedIn(main));
    }

    @Test
    public void newTwitterUserRegistersWithItsTokenSecret() throws Exception {
        LoginActivity login = openLogin();
        signInWithTwitter(login, "new-account");
        IntentForResult started = awaitRegister(login);
        assertEquals(LoginActivity.LOGIN_WITH_TWITTER, started.intent.getIntExtra(LoginActivity.LOGIN_WITH_ID_KEY, -1));
        String token = started.intent.getStringExtra(LoginActivity.TWITTER_OAUTH_TOKEN);
        assertTrue(token, token.startsWith("tw-token-"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        fill(register, "0811", "new@mail.example");
        Launcher.waitFor(register::isFinishing);
        Store.User user = StubServer.store().byToken(token);
        assertEquals(1, user.socialType);
        assertEquals(started.intent.getStringExtra(LoginActivity.TWITTER_USER_ID_KEY), user.socialId);
        assertEquals(started.intent.getStringExtra(LoginActivity.TWITTER_OAUTH_TOKEN_SECRET), user.secret);
        assertTrue(user.secret, user.secret.startsWith("tw-secret-"));
        assertEquals(user.name, ServiceUser.getUserName(register));
    }

    @Test
    public void refusedSignInOrRegistrationKeepsItsScreen() throws Exception {
        LoginActivity login = openLogin();
        synchronized (StubServer.store()) {
            StubServer.store().badTokens.add("fb-bad-token");
        }
        signInWithFacebook(login, "fb-bad-token");
        Launcher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivityForResult());
        assertEquals(-1, (int) ServiceUser.getUserId(login));
        LoginManager.getInstance().logOut(); // Facebook's button signs in again only when signed out

        signInWithFacebook(login, "fb-taken-token");
        IntentForResult started = awaitRegister(login);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        synchronized (StubServer.store()) {
            StubServer.store().register(Collections.emptyMap(), "fb-taken-token", null);
        }
        fill(register, "0812", "taken@mail.example");
        Launcher.waitFor(() -> find(ShadowDialog.getLatestDialog(), "Silahkan coba lagi") != null);
        assertFalse(register.isFinishing());
        assertEquals(-1, (int) ServiceUser.getUserId(register));
    }
}
