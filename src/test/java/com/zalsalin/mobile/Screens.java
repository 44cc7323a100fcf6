package com.zalsalin.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zalsalin.service.ServiceUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Steps the com.zalsalin job tests share: signing in, finding list rows and dialog buttons. */
final class Screens {

    private Screens() {
    }

    /** Stores the server's known user (id 1) as the login screen does on status 109. */
    static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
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

    /** Lets the main looper run layout passes and posted work. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls the list to the adapter position and returns the row the list shows for it. */
    static View row(ListView list, int position) {
        int index = position + list.getHeaderViewsCount();
        for (int i = 0; i < 10; i++) {
            list.setSelection(index);
            settle();
            View row = list.getChildAt(index - list.getFirstVisiblePosition());
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + position);
    }

    /** The window content of the dialog shown last (MaterialDialog, join dialog, menu). */
    static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
