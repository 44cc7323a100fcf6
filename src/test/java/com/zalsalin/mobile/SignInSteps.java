package com.zalsalin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.FbTestResults;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sign-in tests' steps (allavik and zalsalin share ids, keys and screens): Picasso serves one bitmap per URL during a
 * test, Facebook's login screen and Twitter's web page are played, and the register form is filled.
 */
public final class SignInSteps extends ExternalResource {

    /**
     * Maps each URL to the one bitmap handed out for it. It is concurrent because Picasso's
     * downloader threads fill it while shows reads it on the test thread.
     */
    private final Map<String, Bitmap> pictures = new ConcurrentHashMap<>();
    /**
     * Both classes are used only by the instance methods: twitterWeb is built to play Twitter's
     * page, and register is checked by awaitRegister.
     */
    private final Class<? extends Activity> twitterWeb;
    private final Class<? extends Activity> register;

    /** The app's LoginTwitterWebActivity and RegisterActivity. */
    public SignInSteps(Class<? extends Activity> twitterWeb, Class<? extends Activity> register) {
        this.twitterWeb = twitterWeb;
        // Sign-in tests tap views and send results to their screens through the static helpers,
        // while Picasso pictures, Twitter's page and the register check go through the rule's own
        // fields.
        this.register = register;
    }

    /** Pictures come from a downloader that hands out one bitmap per URL, so a view shows which picture it got. */
    @Override
    protected void before() {
        // Picasso's setSingletonInstance only accepts an instance while none is set, so the static
        // field is cleared first.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) {
                // computeIfAbsent gives the same Bitmap object for the same URL every time, which
                // lets shows compare by identity. Responses are marked as not coming from a cache.
                return new Response(pictures.computeIfAbsent(uri.toString(), u -> Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), false);
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    @Override
    protected void after() {
        if (FacebookSdk.isInitialized()) {
            // Facebook's login state is only touched when the SDK was initialized during the test.
            LoginManager.getInstance().logOut();
        }
        Picasso picasso = Picasso.with(RuntimeEnvironment.getApplication());
        // The instance is fetched before the field is cleared, so it can still be shut down while
        // the next before() installs a fresh one.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        picasso.shutdown();
    }

    /** The activity started last, for result or not; the record of started activities is emptied. */
    public static IntentForResult started(Activity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing the record means later peeks see only activities started after this call, which
        // the waits in signInWithTwitter and awaitRegister depend on.
        shadowOf(activity).clearNextStartedActivities();
        return started;
    }

    /** Share on the feed while signed out: the intent of the login screen it starts for request 10005. */
    public static Intent share(Activity main) throws InterruptedException {
        // The wait covers a share button that is not yet in the layout when the method is called.
        Launcher.waitFor(() -> main.findViewById(R.id.fragmentPostList_button_share) != null);
        main.findViewById(R.id.fragmentPostList_button_share).performClick();
        IntentForResult started = started(main);
        assertEquals(10005, started.requestCode);
        return started.intent;
    }

    /** Plays Facebook's login screen: its result for the token, then the profile it loads. */
    public static void signInWithFacebook(Activity login, String token) {
        login.findViewById(R.id.activityLogin_button_loginFacebook).performClick();
        IntentForResult facebook = started(login);
        // The token's user id 4242 matches the profile set next; only public_profile is granted.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK, FbTestResults.success(new AccessToken(token,
                FacebookSdk.getApplicationId(), "4242", Collections.singletonList("public_profile"), null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null)));
        Profile.setCurrentProfile(new Profile("4242", "Budi", null, "Santoso", "Budi Santoso", null));
        // Idling the main looper runs the work the Facebook result and profile change posted
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Twitter button's request token opens the web page, which the test plays by sending its callback URL. */
    public void signInWithTwitter(Activity login, String verifier) throws InterruptedException {
        login.findViewById(R.id.activityLogin_button_loginTwitter).performClick();
        // the request token is asked off the main thread, so the tap returns before Twitter answers
        assertNull(shadowOf(login).peekNextStartedActivityForResult());
        Launcher.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult started = started(login);
        String url = started.intent.getStringExtra(LoginActivity.TWITTER_URL_KEY);
        assertTrue(url, url.startsWith("https://api.twitter.com/oauth/authenticate?oauth_token=request-token-"));
        Activity web = Robolectric.buildActivity(twitterWeb, started.intent).setup().get();
        WebView page = (WebView) web.findViewById(R.id.activityLoginTwitterWeb_webView_login);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The callback URL is built from the app's twitter_callback string, the oauth_token taken
        // from the page's URL, and the given verifier.
        String callback = web.getString(R.string.twitter_callback) + "?oauth_token="
                + Uri.parse(url).getQueryParameter("oauth_token") + "&oauth_verifier=" + verifier;
        // The page's client taking over the callback URL and finishing the web screen is what
        // completes the sign-in. The web screen's result is then handed back to the login screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
        assertTrue(web.isFinishing());
        shadowOf(login).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    public IntentForResult awaitRegister(Activity login) throws InterruptedException {
        // Registering is started once the login screen has processed the sign-in, so this polls
        // until a start appears and then checks that it is the register screen for
        // REQUEST_CODE_LOGIN.
        Launcher.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult started = started(login);
        assertEquals(register.getName(), started.intent.getComponent().getClassName());
        assertEquals(LoginActivity.REQUEST_CODE_LOGIN, started.requestCode);
        return started;
    }

    /**
     * Fills phone and email and taps register without waiting; callers check the outcome
     * themselves.
     */
    public static void fill(Activity register, String phone, String email) {
        ((EditText) register.findViewById(R.id.activityRegister_editText_noHandphone)).setText(phone);
        ((EditText) register.findViewById(R.id.activityRegister_editText_email)).setText(email);
        register.findViewById(R.id.activityRegister_button_register).performClick();
    }

    public static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The view of a dialog that shows the text, or null. */
    public static View find(Dialog dialog, String text) {
        return Launcher.withText(dialog.getWindow().getDecorView(), text);
    }

    /** Picasso hands results to the main thread in batches 200 ms apart, so the clock moves on while waiting. */
    public boolean shows(ImageView view, String url) {
        // The clock moves 200 ms on every call, so calling this inside a wait advances Picasso's
        // batches on each poll. It is true only when the view holds the exact bitmap handed out
        // for the URL, and false before that URL was ever loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() == pictures.get(url);
    }
}
