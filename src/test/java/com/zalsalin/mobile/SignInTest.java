/*
 * Each test opens MainTvActivity through Launcher and presses Share while signed out to get the
 * login intent. It then drives LoginActivity, and RegisterActivity for new accounts, by building
 * each with Robolectric. Results pass between these separately built activities only through
 * receiveResult. StubServer runs once for the whole class, so outcomes are checked both in its
 * Store and in what ServiceUser saved. Asynchronous replies are awaited with Launcher.waitFor
 * instead of fixed idling.
 */
package com.zalsalin.mobile;

import static com.zalsalin.mobile.SignInSteps.fill;
import static com.zalsalin.mobile.SignInSteps.find;
import static com.zalsalin.mobile.SignInSteps.share;
import static com.zalsalin.mobile.SignInSteps.signInWithFacebook;
import static com.zalsalin.mobile.SignInSteps.started;
import static com.zalsalin.mobile.SignInSteps.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalin.service.ServiceUser;
import com.facebook.AccessToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stub.server.Store;
import stub.server.StubServer;

/** com.zalsalin sign-in: Facebook and Twitter, the login/register API on the stand-in server, the login screen's ad, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Built with the Twitter web login and register activity classes, it supplies
     * signInWithTwitter, awaitRegister and shows, and as a JUnit rule it wraps every test.
     */
    @Rule
    public final SignInSteps steps = new SignInSteps(LoginTwitterWebActivity.class, RegisterActivity.class);

    /**
     * Set by openLogin; signedInUserSeesTheSliderAndLogsOut later sends the login result to this
     * activity and checks its header.
     */
    private MainTvActivity main;
    /**
     * The intent share returned, kept so a login result can be handed back to main with
     * receiveResult, which looks up the request by this intent.
     */
    private Intent loginIntent;

    /**
     * The server lives for the whole class, so the Store keeps users and bad tokens from earlier
     * tests; each test uses its own Facebook token so these do not collide.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** The feed launcher, then Share while signed out: the login screen for request 10005. */
    private LoginActivity openLogin() throws Exception {
        // Launcher.open takes the class name as a string and returns the running activity, cast
        // here to reach its views.
        main = (MainTvActivity) Launcher.open("com.zalsalin.mobile.MainTvActivity");
        loginIntent = share(main);
        return Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
    }

    @Test
    public void newFacebookUserRegisters() throws Exception {
        LoginActivity login = openLogin();
        // A token the Store holds no user for, so the login ends in the register screen, which
        // awaitRegister waits for.
        signInWithFacebook(login, "fb-new-token");

        IntentForResult started = steps.awaitRegister(login);
        Bundle extras = started.intent.getExtras();
        assertEquals(LoginActivity.LOGIN_WITH_FACEBOOK, extras.getInt(LoginActivity.LOGIN_WITH_ID_KEY));
        assertEquals("4242", extras.getString(LoginActivity.FB_USER_ID_KEY));
        assertEquals("Budi Santoso", extras.getString(LoginActivity.FB_USER_NAME_KEY));
        assertEquals("fb-new-token", extras.getString(LoginActivity.FB_OAUTH_TOKEN));
        // Both picture URLs are built from the Facebook user id, 40 by 40 for the small one and
        // 600 by 600 for the full one.
        assertTrue(extras.getString(LoginActivity.FB_USER_PROFILE_PICTURE_SMALL).contains("4242/picture?height=40&width=40"));
        assertTrue(extras.getString(LoginActivity.FB_USER_PROFILE_PICTURE_REAL).contains("4242/picture?height=600&width=600"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        assertEquals("Budi Santoso", ((TextView) register.findViewById(R.id.activityRegister_textView_userName)).getText().toString());
        // Counted before the half-filled forms so the check below proves neither of them opened a
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // fill takes the phone first and the email second; each half-filled form shows the error
        // for its empty field.
        fill(register, "08123456789", "");
        assertEquals(View.VISIBLE, visibility(register, R.id.activityRegister_textView_emailError));
        assertEquals(View.GONE, visibility(register, R.id.activityRegister_textView_noHandphoneError));
        fill(register, "", "budi@mail.example");
        assertEquals(View.VISIBLE, visibility(register, R.id.activityRegister_textView_noHandphoneError));
        assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());

        fill(register, "08123456789", "budi@mail.example");
        // The reply arrives asynchronously, so the test waits for the screen to finish instead of
        // checking at once.
        Launcher.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The Store finds users by their social token; sex comes back as M although fill entered
        // only a phone and an email.
        Store.User user = StubServer.store().byToken("fb-new-token");
        assertEquals("4242", user.socialId);
        assertEquals("Budi Santoso", user.name);
        assertEquals("08123456789", user.phone);
        assertEquals("budi@mail.example", user.email);
        assertEquals("M", user.sex);
        // ServiceUser keeps the id as a string, so the Store's numeric id is compared through
        // String.valueOf.
        assertEquals(String.valueOf(user.id), ServiceUser.getUserId(register));
        assertEquals("Budi Santoso", ServiceUser.getUserName(register));
        assertEquals(user.imageSmall, ServiceUser.getUserProfileImageUrl(register));

        // The two activities were built apart, so the register result is handed to login by hand;
        // login then finishes with RESULT_OK.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void knownTwitterUserSignsIn() throws Exception {
        LoginActivity login = openLogin();
        steps.signInWithTwitter(login, "known");
        // Twitter is asked off the main thread: the web page's result returns before the access
        // token, so the login request has not started yet
        assertNull(ShadowDialog.getLatestDialog());
        Launcher.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A known account skips registration, so login started no activity for result.
        assertNull(shadowOf(login).peekNextStartedActivityForResult());
        assertEquals("1", ServiceUser.getUserId(login));
        assertEquals("Known User", ServiceUser.getUserName(login));
        assertEquals("http://www.tvportal.example/img/user1.png", ServiceUser.getUserProfileImageUrl(login));
    }

    @Test
    public void signedInUserSeesTheSliderAndLogsOut() throws Exception {
        LoginActivity login = openLogin();
        View menu = main.findViewById(R.id.includeHeader_imageView_menu);
        // The header menu stays hidden while nobody is signed in.
        assertEquals(View.GONE, menu.getVisibility());
        steps.signInWithTwitter(login, "known");
        Launcher.waitFor(login::isFinishing);
        // Hands login's result to the feed; after this the feed shows the menu and the user
        // slider.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, visibility(main, R.id.activityMainTv_sliderUser));
        assertEquals("Known User", ((TextView) main.findViewById(R.id.user_textView_userName)).getText().toString());
        ImageView picture = (ImageView) main.findViewById(R.id.user_imageView_userProfile);
        // The profile picture loads asynchronously from its URL, so the test polls until shows
        // reports it.
        Launcher.waitFor(() -> steps.shows(picture, "http://www.tvportal.example/img/user1.png"));

        main.findViewById(R.id.user_textView_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout asks first: the feed keeps running until OK is pressed.
        assertTrue(find(confirm, "Logout?") != null);
        assertFalse(main.isFinishing());
        find(confirm, "OK").performClick();
        assertTrue(main.isFinishing());
        // Signing out sets the stored id back to 0 and the name to NO_DATA.
        assertEquals("0", ServiceUser.getUserId(main));
        assertEquals(ServiceUser.NO_DATA, ServiceUser.getUserName(main));
        assertFalse(ServiceUser.isUserLoggedIn(main));
    }

    @Test
    public void loginScreenShowsTheAdAndRejectsABadToken() throws Exception {
        LoginActivity login = openLogin();
        // The ad image arrives after the screen opens, so the test polls until it is shown.
        Launcher.waitFor(() -> steps.shows((ImageView) login.findViewById(R.id.activityLogin_imageView_imageViewAds),
                "http://www.tvportal.example/img/ad1.png"));
        assertEquals(View.VISIBLE, visibility(login, R.id.activityLogin_linearLayout_imagesAdsContainer));

        // Edits lock on the Store because server threads may read it at the same time; the bad
        // token stays listed for the rest of the class run.
        synchronized (StubServer.store()) {
            StubServer.store().badTokens.add("fb-bad-token");
        }
        signInWithFacebook(login, "fb-bad-token");
        // The refusal comes back asynchronously as a dialog, so the test polls for its text.
        Launcher.waitFor(() -> find(ShadowDialog.getLatestDialog(), "Please try login again...") != null);
        Dialog error = ShadowDialog.getLatestDialog();
        // A refused token also ends the Facebook session and leaves nobody signed in.
        assertNull("Facebook session ended", AccessToken.getCurrentAccessToken());
        assertFalse(ServiceUser.isUserLoggedIn(login));
        // OK only closes the dialog: the login screen stays open and no register screen starts, so
        // the user can try again.
        find(error, "OK").performClick();
        assertFalse(error.isShowing());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivityForResult());
    }

    @Test
    public void newTwitterUserRegistersWithItsTokenSecret() throws Exception {
        LoginActivity login = openLogin();
        steps.signInWithTwitter(login, "new-account");
        IntentForResult started = steps.awaitRegister(login);
        // The default of -1 makes a missing extra fail instead of matching.
        assertEquals(LoginActivity.LOGIN_WITH_TWITTER, started.intent.getIntExtra(LoginActivity.LOGIN_WITH_ID_KEY, -1));
        String token = started.intent.getStringExtra(LoginActivity.TWITTER_OAUTH_TOKEN);
        assertTrue(token, token.startsWith("tw-token-"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        fill(register, "0811", "new@mail.example");
        Launcher.waitFor(register::isFinishing);
        Store.User user = StubServer.store().byToken(token);
        // In the Store a Twitter account has socialType 1.
        assertEquals(1, user.socialType);
        assertEquals(started.intent.getStringExtra(LoginActivity.TWITTER_USER_ID_KEY), user.socialId);
        // The token secret goes through the register screen's extras to the server, which keeps it
        // with the user.
        assertEquals(started.intent.getStringExtra(LoginActivity.TWITTER_OAUTH_TOKEN_SECRET), user.secret);
        assertTrue(user.secret, user.secret.startsWith("tw-secret-"));
        assertEquals(user.name, ServiceUser.getUserName(register));
    }

    @Test
    public void refusedRegistrationKeepsTheForm() throws Exception {
        LoginActivity login = openLogin();
        signInWithFacebook(login, "fb-taken-token");
        IntentForResult started = steps.awaitRegister(login);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        // Registers the same token in the Store after the register screen is open, so the app's
        // own attempt is refused.
        synchronized (StubServer.store()) {
            StubServer.store().register(Collections.emptyMap(), "fb-taken-token", null);
        }
        fill(register, "0812", "taken@mail.example");
        Launcher.waitFor(() -> find(ShadowDialog.getLatestDialog(), "Please try to register again ...") != null);
        assertFalse(register.isFinishing());
        // A refused registration leaves the stored id at 0 and the form on screen.
        assertEquals("0", ServiceUser.getUserId(register));
    }
}
