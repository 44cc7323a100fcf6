/*
 * Robolectric tests of the launcher's channel dialog and of MainTvActivity's three tabs, driven
 * from the launcher through Screens against the shared StubServer. Lists are read through their
 * static adapters: the channel and activity lists of the feed screen, and the posts of
 * ListChannelByIdActivity. For that reason a test opens the feed screen only after Screens.quiet.
 * Paging failures are made by setting the store's pagesFail to a request name. Each such test then
 * checks the failure toast and that paging is not done, clears pagesFail, and scrolls to the end
 * again. Store changes are made while holding the store's lock.
 */
package com.allavik.mobile;

import static com.zalsalin.mobile.Launcher.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.model.Ads;
import com.allavik.model.IItem;
import com.allavik.model.Post;
import com.allavik.model.RMTPServer;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zalsalin.mobile.Launcher;
import com.zalsalin.mobile.SignInSteps;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** The allavik launcher's channel dialog, and MainTvActivity's channels and activities tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {

    /**
     * Toast text shown when a page cannot be loaded; compared with ShadowToast's latest toast.
     */
    private static final String FAILED = "Koneksi gagal, silahkan coba lagi";

    /** Its Picasso hands out one picture per URL. */
    @Rule
    public final SignInSteps pictures = new SignInSteps(LoginTwitterWebActivity.class, RegisterActivity.class);

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Ids of the Post items in ListChannelByIdActivity's adapter, in list order; other item types
     * are skipped, so an adapter holding another item, post 9 and post 1 gives [9, 1].
     */
    private static List<Integer> postIds() {
        List<Integer> ids = new ArrayList<>();
        for (IItem item : ListChannelByIdActivity.listAdapter.getListItem()) {
            if (item instanceof Post) {
                ids.add(((Post) item).getId());
            }
        }
        return ids;
    }

    /** Taps the tab with the given title and the row at the given position of the list it shows. */
    private static View tabRow(MainTvActivity main, int tab, String title, int listId, int position) {
        // Tabs are indexed from 0: Channels is 0, Feed 1 and Activities 2, as
        // channelStreamsAndRctiMenuOpensTheFeedScreen checks.
        View tabView = ((SmartTabLayout) main.findViewById(R.id.activityMainTv_smartTabLayout)).getTabAt(tab);
        assertEquals(title, ((TextView) tabView).getText().toString());
        tabView.performClick();
        // The click must move the pager to the same index, or the returned row would come from a
        // list that is not shown.
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.activityMainTv_viewPager)).getCurrentItem());
        return Launcher.row((ListView) main.findViewById(listId), position);
    }

    /** Taps the ad banner that heads the list: the ad's page opens. */
    private static void adOpens(MainTvActivity main, int listId) {
        // Row 0 of the list is the ad item, whose header image is the one that opens the ad.
        Launcher.row((ListView) main.findViewById(listId), 0).findViewById(R.id.inflated_imageView_header).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        // Action and data are joined into one string so a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " http://www.tvportal.example/promo/1", ad.getAction() + " " + ad.getDataString());
    }

    @Test
    public void channelStreamsAndRctiMenuOpensTheFeedScreen() throws Exception {
        TvListActivity launcher = (TvListActivity) Launcher.open("com.allavik.mobile.TvListActivity");
        launcher.findViewById(R.id.activityListTv_imageView_buttonGlobalTv).performClick();
        // This channel's dialog hides the menu entry and offers only streaming.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialogMenu_imageView_menu).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogMenu_imageView_streaming).performClick();
        Intent streaming = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), streaming.getComponent().getClassName());
        // The streaming screen receives the chosen channel's server key under rmtp_tv_key.
        assertEquals(RMTPServer.RMTP_SERVER_GLOBALTV, streaming.getStringExtra("rmtp_tv_key"));

        MainTvActivity main = Screens.openRcti();
        assertEquals(0, main.getIntent().getIntExtra("tv_id_key", -1));
        SmartTabLayout tabs = (SmartTabLayout) main.findViewById(R.id.activityMainTv_smartTabLayout);
        assertEquals("Channels Feed Activities", ((TextView) tabs.getTabAt(0)).getText() + " "
                + ((TextView) tabs.getTabAt(1)).getText() + " " + ((TextView) tabs.getTabAt(2)).getText());
        // The pager opens on the middle tab, Feed, not on Channels.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.activityMainTv_viewPager)).getCurrentItem());
        ImageView logo = (ImageView) main.findViewById(R.id.includeHeader_imageView_logo);
        // The header logo is checked by the resource it was created from, since the drawable
        // itself cannot be compared.
        assertEquals(R.drawable.common_signin_btn_icon_focus_light, shadowOf(logo.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.includeHeader_imageView_buttonStreaming).performClick();
        // The header's streaming button passes this channel's server key, not the key of the
        // channel chosen earlier.
        assertEquals(RMTPServer.RMTP_SERVER_RCTI, shadowOf(main).getNextStartedActivity().getStringExtra("rmtp_tv_key"));
        main.findViewById(R.id.includeHeader_imageView_backButton).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void channelsTabListsChannelsAndOpensAChannelsPosts() throws Exception {
        MainTvActivity main = Screens.openRcti();
        // Item 0 of the channel adapter is an ad, so the first channel is at position 1.
        assertTrue(ChannelListFragment.listAdapter.getListItem().get(0) instanceof Ads);
        View row = tabRow(main, 0, "Channels", R.id.fragmentChannelList_listView_listChannel, 1);
        assertEquals("RCTI News", text(row, R.id.inflated_textView_title));
        assertEquals("Semua tentang RCTI News", text(row, R.id.inflated_textView_description));
        adOpens(main, R.id.fragmentChannelList_listView_listChannel);

        ListView list = (ListView) main.findViewById(R.id.fragmentChannelList_listView_listChannel);
        // Position 1 and id 0 go through the list's item-click listener; the channel opened is
        // checked below by its channel_id_key of 11.
        list.performItemClick(row, 1, 0);
        ListChannelByIdActivity channel = (ListChannelByIdActivity) Screens.follow(main);
        assertEquals(11, channel.getIntent().getIntExtra("channel_id_key", 0));
        assertEquals("Channel List", text(channel, R.id.activityListChannelById_textView_headerTitle));
        // Both conditions must hold: the adapter holds posts 9 then 1, and the list has loaded its
        // last page, so no later page changes the rows being checked.
        Launcher.waitFor(() -> postIds().equals(Arrays.asList(9, 1)) && Launcher.pagingDone(channel, R.id.activityListChannelById_listView_listPost));
        assertEquals("Berita terbaru nomor 9", text(Launcher.row((ListView) channel.findViewById(
                R.id.activityListChannelById_listView_listPost), 1), R.id.inflated_textView_post));
    }

    @Test
    public void activitiesTabJoinsWhenSignedInAndViewsAnActivitysPosts() throws Exception {
        MainTvActivity main = Screens.openRcti();
        View row = tabRow(main, 2, "Activities", R.id.fragmentActivityList_listView_listActivity, 1);
        assertEquals("Foto Kuis", text(row, R.id.inflated_textView_title));
        adOpens(main, R.id.fragmentActivityList_listView_listActivity);

        // While nobody is signed in, Join in the dialog starts LoginActivity instead of the post
        // screen.
        row.findViewById(R.id.inflated_linearLayout_join).performClick();
        assertTrue(Screens.dialogText().contains("Kirim foto terbaikmu: ikuti Foto Kuis dan menangkan hadiahnya."));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogJoin_button_join).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Signs in by writing the user directly, so the same Join click now starts
        // CreatePostActivity.
        Screens.signIn(RuntimeEnvironment.getApplication());
        row.findViewById(R.id.inflated_linearLayout_join).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogJoin_button_join).performClick();
        CreatePostActivity create = (CreatePostActivity) Screens.follow(main);
        assertEquals("Activity", text(create, R.id.activityCreatePost_textView_headerTitle));
        assertEquals("Foto Kuis", text(create, R.id.activityCreatePost_textView_activityTitle));
        assertEquals("Syarat dan ketentuan Foto Kuis", text(create, R.id.activityCreatePost_textView_activityDetail));

        // Row 2's View action opens the posts of activity 2, as its activity_id_key shows.
        Launcher.row((ListView) main.findViewById(R.id.fragmentActivityList_listView_listActivity), 2)
                .findViewById(R.id.inflated_linearLayout_view).performClick();
        ListChannelByIdActivity posts = (ListChannelByIdActivity) Screens.follow(main);
        assertEquals(2, posts.getIntent().getIntExtra("activity_id_key", 0));
        assertEquals("Activity List", text(posts, R.id.activityListChannelById_textView_headerTitle));
        Launcher.waitFor(() -> postIds().equals(Arrays.asList(10)) && Launcher.pagingDone(posts, R.id.activityListChannelById_listView_listPost));

        // after a pull to refresh, paging reaches the last post again, also when a page failed once
        synchronized (StubServer.store()) {
            // Five more posts for activity 2, and getListActivityById page loads set to fail until
            // pagesFail is cleared.
            for (int i = 0; i < 5; i++) {
                StubServer.store().addPost(0, 2, StubServer.store().activities.get(1), "Video baru " + i, null, null, false);
            }
            StubServer.store().pagesFail = "getListActivityById";
        }
        Launcher.refresh(posts.findViewById(R.id.activityListChannelById_swipyrefreshlayout));
        ListView list = (ListView) posts.findViewById(R.id.activityListChannelById_listView_listPost);
        Launcher.waitFor(() -> {
            // Selecting the last row on every check keeps asking for the next page; the wait ends
            // once at least five posts are listed and the failure toast has appeared.
            list.setSelection(list.getCount() - 1);
            return postIds().size() >= 5 && FAILED.equals(ShadowToast.getTextOfLatestToast());
        });
        // A failed page must leave paging unfinished, or the remaining post would never be asked
        // for again.
        assertFalse(Launcher.pagingDone(posts, R.id.activityListChannelById_listView_listPost));
        synchronized (StubServer.store()) {
            StubServer.store().pagesFail = null;
        }
        Launcher.scrollToTheEnd(posts, R.id.activityListChannelById_listView_listPost);
        // Five new posts plus post 10 give 6, with post 10 last, so the failed page was fetched
        // again.
        assertEquals(6, postIds().size());
        assertEquals(10, (int) postIds().get(5));
    }

    @Test
    public void aFailedPageOfActivitiesShowsAMessageAndTheNextScrollAsksForItAgain() throws Exception {
        // This test opens the feed without openRcti, so it must wait here for earlier requests
        // that could still fill the static adapters.
        Screens.quiet();
        synchronized (StubServer.store()) {
            // Set before the feed opens, so page loads of its activity list fail from the start.
            StubServer.store().pagesFail = "getListActivity";
        }
        TvListActivity launcher = (TvListActivity) Launcher.open("com.allavik.mobile.TvListActivity");
        launcher.findViewById(R.id.activityListTv_imageView_buttonRcti).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogMenu_imageView_menu).performClick();
        MainTvActivity main = (MainTvActivity) Screens.follow(launcher);
        ListView list = (ListView) main.findViewById(R.id.fragmentActivityList_listView_listActivity);
        Launcher.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return FAILED.equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(Launcher.pagingDone(main, R.id.fragmentActivityList_listView_listActivity));
        synchronized (StubServer.store()) {
            StubServer.store().pagesFail = null;
        }
        Launcher.scrollToTheEnd(main, R.id.fragmentActivityList_listView_listActivity);
        // Item 0 is the ad, so the first activity is at 1; a count of 3 means the ad and two
        // activities.
        assertEquals("Foto Kuis", ((com.allavik.model.Activity) ActivityListFragment.listAdapter.getListItem().get(1)).getName());
        assertEquals(3, ActivityListFragment.listAdapter.getCount());
    }

    @Test
    public void anActivityWithoutPictureShowsNoneInARecycledRow() throws Exception {
        synchronized (StubServer.store()) {
            // The store's second activity loses its picture for this test; the finally block
            // restores the URL so later tests see the store as before.
            StubServer.store().activities.get(1).imageUrl = null;
        }
        try {
            ListView list = (ListView) Screens.openRcti().findViewById(R.id.fragmentActivityList_listView_listActivity);
            // A null convertView makes the adapter inflate a fresh row for position 1, the first
            // activity.
            View row = ActivityListFragment.listAdapter.getView(1, null, list);
            ImageView picture = (ImageView) row.findViewById(R.id.inlfated_imageView_activityPicture);
            Launcher.waitFor(() -> pictures.shows(picture, "http://www.tvportal.example/img/activity1.png"));
            // Passing the row back as convertView for position 2 makes the adapter reuse it;
            // assertSame proves it was recycled rather than inflated.
            assertSame(row, ActivityListFragment.listAdapter.getView(2, row, list));
            // Position 2 has no picture URL, so the recycled row must drop the first activity's
            // picture instead of keeping it.
            assertNull(picture.getDrawable());
        } finally {
            synchronized (StubServer.store()) {
                StubServer.store().activities.get(1).imageUrl = "http://www.tvportal.example/img/activity2.png";
            }
        }
    }
}
