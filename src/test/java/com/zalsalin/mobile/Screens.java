/*
 * Shared steps for the post tests: signIn writes the known user's id, name and picture through
 * ServiceUser without opening a login screen. openFeed launches the main screen and blocks until
 * the feed adapter holds at least twelve posts. latestDialog returns the decor view of the dialog
 * shown last, so callers can search its text.
 */
package com.zalsalin.mobile;

import android.content.Context;
import android.view.View;

import com.zalsalin.service.ServiceUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the com.zalsalin job tests share: signing in and finding dialog buttons. */
final class Screens {

    private Screens() {
    }

    /** Stores the server's known user (id 1) as the login screen does on status 109. */
    static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        // The id is stored as the string "1", the same user the store's likes and comments record
        // as 1.
        ServiceUser.setUserId(context, "1");
        ServiceUser.setUserName(context, "Known User");
        ServiceUser.setUserProfileImageUrl(context, "http://www.tvportal.example/img/user1.png");
    }

    /** Opens MainTvActivity from the launcher and waits for the feed's first two pages. */
    static MainTvActivity openFeed() throws Exception {
        MainTvActivity main = (MainTvActivity) Launcher.open("com.zalsalin.mobile.MainTvActivity");
        Launcher.waitFor(() -> PostListFragment.listAdapter.getCount() >= 12);
        return main;
    }

    /** The window content of the dialog shown last (MaterialDialog, join dialog, menu). */
    static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
