/*
 * Helpers that drive the app's screens under Robolectric as a user would. openRcti clicks from the
 * launcher through the channel dialog into the feed screen. follow builds whichever activity the
 * last click started. quiet waits for background AsyncTasks and the main looper before a new
 * screen opens, because the list fragments keep static adapters that late replies would still
 * fill. dialogText and clickInDialog read the latest dialog's view tree through the recursive
 * texts walk.
 */
package com.allavik.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allavik.service.ServiceUser;
import com.zalsalin.mobile.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

/** Walks the allavik screens as a user does: from the launcher into the screens each tap starts. */
final class Screens {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Screens() {
    }

    /** The launcher's RCTI image, then the menu entry of its dialog: the channel's MainTvActivity, with its lists loaded. */
    static MainTvActivity openRcti() throws Exception {
        // Runs first so that replies still in flight from an earlier test's screens finish before
        // this screen's lists start filling the same static adapters.
        quiet();
        TvListActivity launcher = (TvListActivity) Launcher.open("com.allavik.mobile.TvListActivity");
        launcher.findViewById(R.id.activityListTv_imageView_buttonRcti).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogMenu_imageView_menu).performClick();
        // The feed screen is built from the intent the menu click recorded, so it gets the same
        // extras a real start would carry.
        MainTvActivity main = (MainTvActivity) follow(launcher);
        // The lists' adapters are static: let each list load its last page, so that no late page lands in a later screen.
        Launcher.scrollToTheEnd(main, R.id.fragmentPostList_listView_listPost);
        // The channel and activity lists are scrolled only after each adapter holds at least one
        // item.
        Launcher.waitFor(() -> ChannelListFragment.listAdapter.getCount() > 0 && ActivityListFragment.listAdapter.getCount() > 0);
        // where loaded pictures fill the screen, the next page waits for a scroll
        Launcher.scrollToTheEnd(main, R.id.fragmentChannelList_listView_listChannel);
        Launcher.scrollToTheEnd(main, R.id.fragmentActivityList_listView_listActivity);
        return main;
    }

    /** Waits until no AsyncTask runs and the main looper is idle: earlier screens' replies land in the lists' static adapters. */
    static void quiet() throws InterruptedException {
        // The cast holds because the platform's AsyncTask.THREAD_POOL_EXECUTOR is a
        // ThreadPoolExecutor, which is what exposes getActiveCount.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both parts must hold at once: a finished task posts its result to the main looper, so an
        // idle looper with a task still active, or an active looper with no task, is not yet
        // quiet.
        Launcher.waitFor(() -> tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens the screen that the given one started last, with the intent it was started with. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the recorded intent, so a second call for the same start
        // gets the next one or null; a null here fails at getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class named in the intent's component is loaded by reflection and must be an
        // Activity subclass, or asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the lifecycle through create, start and resume, so the returned screen has
        // its views laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs the server's known user in as the sign-in screen leaves it. */
    static void signIn(Context context) {
        // Writes the id, name and picture URL of the server's known user without going through a
        // sign-in screen; SignInTest expects the same three values after a Twitter sign-in as
        // "known".
        ServiceUser.setUserId(context, 1);
        ServiceUser.setUserName(context, "Known User");
        ServiceUser.setUserProfileImageUrl(context, "http://www.tvportal.example/img/user1.png");
    }

    /** Clicks the view of the latest dialog that shows the given text. */
    static void clickInDialog(String label) {
        View view = Launcher.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (view == null) {
            // The message lists every text the dialog holds, so a missing label shows what was
            // there instead.
            throw new AssertionError("no \"" + label + "\" in " + dialogText());
        }
        view.performClick();
    }

    /** The texts of the latest dialog. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Depth-first walk that appends each TextView's text and a newline; buttons are TextViews, so
     * their labels appear too, in layout order.
     */
    private static void texts(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
