/*
 * Exercises MainTvActivity and ListPostByIdActivity end to end against the server run by
 * StubServer. Tests open screens through Launcher or Screens. They then use Launcher.waitFor on
 * the static listAdapter fields of the fragments and activities until the HTTP replies have filled
 * them. Store changes are made while holding the store's monitor. Stopping and restarting the
 * server mid-test cuts the network during paging and refresh, to show how failed requests are
 * retried or kept out of the list.
 */
package com.zalsalin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.zalsalin.model.Post;
import com.zalsalin.model.RMTPServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stub.server.Store;
import stub.server.StubServer;

/** Z2-Z5: MainTvActivity's header and slider, and its Channels, Feed and Activities tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTvJobsTest {

    @Before
    public void startServer() {
        // Started per test, unlike LauncherTest's class-wide server, because several tests stop
        // and restart it partway through.
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
        // the requests carry the session cookies and the user's data: none went over plain http
        assertEquals(Collections.emptyList(), StubServer.store().plainHttp);
    }

    private static String firstPostText() {
        // Adapter position 0 holds a row that is not a Post, so the first post is at index 1. The
        // cast fails if that order changes.
        return ((Post) PostListFragment.listAdapter.getListItem().get(1)).getText();
    }

    @Test
    public void headerSliderAndScreenViews() throws Exception {
        // Grants INTERNET and ACCESS_NETWORK_STATE for the analytics library. Dry-run mode keeps
        // tracker hits from being sent out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        MainTvActivity main = (MainTvActivity) Launcher.open("com.zalsalin.mobile.MainTvActivity");
        // When signed out, the header hides its menu button.
        assertEquals(View.GONE, main.findViewById(R.id.includeHeader_imageView_menu).getVisibility());
        ViewPager pager = (ViewPager) main.findViewById(R.id.activityMainTv_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Feed", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertEquals(R.drawable.logo_rcti, shadowOf(((ImageView) main.findViewById(R.id.includeHeader_imageView_logo))
                .getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.includeHeader_imageView_buttonStreaming).performClick();
        Intent streaming = shadowOf(main).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), streaming.getComponent().getClassName());
        // The header's streaming button uses the literal key rmtp_tv_key rather than a constant.
        assertEquals(RMTPServer.RMTP_SERVER_RCTI, streaming.getStringExtra("rmtp_tv_key"));
        // TrackedFragment: each tab's fragment sends a screen view through MncMobileApp's tracker
        for (String screen : new String[] {"ChannelListFragment", "PostListFragment", "ActivityListFragment"}) {
            // Each match needs cd= plus the fragment name plus a comma, so one name can't match as
            // a prefix of another. Each wait idles until that tab's screen view has been logged.
            Launcher.waitFor(() -> ShadowLog.getLogsForTag("GAv4").stream()
                    .anyMatch(log -> log.msg.contains("cd=" + screen + ",") && log.msg.contains("t=screenview")));
        }
        main.findViewById(R.id.includeHeader_imageView_backButton).performClick();
        // The back button finishes the activity instead of starting anything.
        assertTrue(main.isFinishing());

        Screens.signIn();
        // Opened again after signing in, so this instance starts with a session; the first
        // instance is already finishing.
        main = (MainTvActivity) Launcher.open("com.zalsalin.mobile.MainTvActivity");
        View menu = main.findViewById(R.id.includeHeader_imageView_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.activityMainTv_sliderUser).getVisibility());
        assertEquals("Known User", Launcher.text(main, R.id.user_textView_userName));
        // A channel that isn't offered shows a dialog and starts nothing.
        main.findViewById(R.id.changeTv_textView_mnctv).performClick();
        assertNotNull(Launcher.withText(Screens.latestDialog(), "This feature is not available."));
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.changeTv_textView_rcti).performClick();
        // Picking this channel restarts MainTvActivity with tv_id_key 0 and finishes the current
        // one. The default of -1 exposes a missing extra.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainTvActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(0, restart.getIntExtra("tv_id_key", -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void channelsTabOpensAChannelsPosts() throws Exception {
        MainTvActivity main = (MainTvActivity) Launcher.open("com.zalsalin.mobile.MainTvActivity");
        // The count includes rows that aren't channels, so the wait asks for at least six before
        // rows 1 and 2 are read.
        Launcher.waitFor(() -> ChannelListFragment.listAdapter.getCount() >= 6);
        ListView list = (ListView) main.findViewById(R.id.fragmentChannelList_listView_listChannel);
        View row = Launcher.row(list, 1);
        assertEquals("RCTI News", Launcher.text(row, R.id.inflated_textView_title));
        assertEquals("RCTI Sport", Launcher.text(Launcher.row(list, 2), R.id.inflated_textView_title));
        // Clicked at position 1 with id 1, yet the intent carries channel_id_key 11. That is the
        // channel's id from the server, not its list position.
        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListPostByIdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("channel_id_key", 0));

        ListPostByIdActivity posts = Robolectric.buildActivity(ListPostByIdActivity.class, intent).setup().get();
        // The header title is the channel name with the word Channel in front.
        assertEquals("Channel RCTI News", Launcher.text(posts, R.id.activityListChannelById_textView_headerTitle));
        Launcher.waitFor(() -> ListPostByIdActivity.listAdapter.getCount() >= 3);
        ListView postList = (ListView) posts.findViewById(R.id.activityListChannelById_listView_listPost);
        // Positions start at 1 because position 0 holds another row.
        assertEquals("Berita terbaru nomor 9", Launcher.text(Launcher.row(postList, 1), R.id.inflated_textView_post));
        assertEquals("Berita terbaru nomor 1", Launcher.text(Launcher.row(postList, 2), R.id.inflated_textView_post));
    }

    @Test
    public void feedTabBannersPagingRefreshAndFeedType() throws Exception {
        MainTvActivity main = Screens.openFeed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragmentPostList_linearLayout_imagesAdsContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragmentPostList_linearLayout_onAirActivityContainer).getVisibility());
        assertEquals("Kirim foto terbaikmu [Ikuti]", Launcher.text(main, R.id.fragmentPostList_textView_activityText));
        ListView list = (ListView) main.findViewById(R.id.fragmentPostList_listView_listPost);
        View first = Launcher.row(list, 1);
        assertEquals("Celeb Star", Launcher.text(first, R.id.inflated_textView_userName));
        assertEquals("Salam dari Celeb Star #12", Launcher.text(first, R.id.inflated_textView_post));
        assertEquals("0 Comment | 2 Likes", Launcher.text(first, R.id.inflated_textView_counter));

        // scrolling to the end loads page 2: posts 2 and 1 after their ad row
        Launcher.row(list, PostListFragment.listAdapter.getCount() - 1);
        // Page 2 brings the adapter to 15 items, so the last post sits at position 14.
        Launcher.waitFor(() -> PostListFragment.listAdapter.getCount() == 15);
        assertEquals("Berita terbaru nomor 1", Launcher.text(Launcher.row(list, 14), R.id.inflated_textView_post));

        synchronized (StubServer.store()) {
            StubServer.store().addPost(0, 2, null, "Kabar baru dari server", "0", null, false);
        }
        Launcher.refresh(main.findViewById(R.id.fragmentPostList_swipyrefreshlayout));
        // Launcher.refresh calls the listener directly. The Refresh toast shows that the app's
        // handler ran.
        assertEquals("Refresh", ShadowToast.getTextOfLatestToast());
        // The newly added post must come first, which shows the reload replaced the list instead
        // of appending to it.
        Launcher.waitFor(() -> firstPostText().equals("Kabar baru dari server"));
        // after the reload, paging reaches the last post again
        Launcher.scrollToTheEnd(main, R.id.fragmentPostList_listView_listPost);
        // 16 is the 15 earlier items plus the one added post, which moves the last post to
        // position 15.
        assertEquals(16, PostListFragment.listAdapter.getCount());
        assertEquals("Berita terbaru nomor 1", Launcher.text(Launcher.row(list, 15), R.id.inflated_textView_post));

        Spinner feed = (Spinner) main.findViewById(R.id.fragmentPostList_spinner_feed);
        // Feed choice 1 must leave only posts of type 4. Rows that aren't Posts are exempt from
        // the check.
        feed.setSelection(1);
        Launcher.waitFor(() -> firstPostText().equals("Berita terbaru nomor 9"));
        for (int i = 0; i < PostListFragment.listAdapter.getCount(); i++) {
            Object item = PostListFragment.listAdapter.getItem(i);
            assertTrue(!(item instanceof Post) || ((Post) item).getType() == 4);
        }
        assertEquals("OFFICIAL ACCOUNT", Launcher.text(Launcher.row(list, 1), R.id.inflated_textView_activityName));
    }

    @Test
    public void feedWithoutOnAirActivityAndAnEmptyFeed() throws Exception {
        // Every activity is taken off air before the screen opens, so the first reply has no
        // on-air activity and its container is hidden.
        synchronized (StubServer.store()) {
            for (Store.Activity activity : StubServer.store().activities) {
                activity.onAir = false;
            }
        }
        MainTvActivity main = (MainTvActivity) Launcher.open("com.zalsalin.mobile.MainTvActivity");
        Launcher.waitFor(() -> PostListFragment.listAdapter.getCount() >= 6);
        assertEquals(View.GONE, main.findViewById(R.id.fragmentPostList_linearLayout_onAirActivityContainer).getVisibility());

        // a feed whose reply holds no posts replaces the old rows and stops the spinner
        synchronized (StubServer.store()) {
            // Once every KIND_CELEB post is removed, the feed at spinner item 4 replies with no
            // posts.
            StubServer.store().posts.removeIf(post -> post.kind == Store.KIND_CELEB);
        }
        ((Spinner) main.findViewById(R.id.fragmentPostList_spinner_feed)).setSelection(4);
        SwipyRefreshLayout refresh = (SwipyRefreshLayout) main.findViewById(R.id.fragmentPostList_swipyrefreshlayout);
        // Both must hold: an empty reply may neither keep the old rows nor leave the refresh
        // spinner running.
        Launcher.waitFor(() -> PostListFragment.listAdapter.getCount() == 0 && !refresh.isRefreshing());
    }

    @Test
    public void feedPagingAndRefreshWithTheNetworkDown() throws Exception {
        MainTvActivity main = Screens.openFeed();
        ListView list = (ListView) main.findViewById(R.id.fragmentPostList_listView_listPost);
        // With the server stopped, the next page request fails.
        StubServer.stop();
        // Counts AsyncHttpClient log lines before the scroll, so any new line marks the failed
        // request.
        int failures = ShadowLog.getLogsForTag("AsyncHttpClient").size();
        Launcher.row(list, PostListFragment.listAdapter.getCount() - 1);
        Launcher.waitFor(() -> ShadowLog.getLogsForTag("AsyncHttpClient").size() > failures);
        // back online, the next scroll asks the failed page again
        StubServer.start();
        // Each poll scrolls to the last row again, which sends the retry once the server is back.
        // Exactly 15 items means page 2 was added once, with no duplicate rows.
        Launcher.waitFor(() -> Launcher.row(list, PostListFragment.listAdapter.getCount() - 1) != null
                && PostListFragment.listAdapter.getCount() == 15);

        StubServer.stop();
        SwipyRefreshLayout refresh = (SwipyRefreshLayout) main.findViewById(R.id.fragmentPostList_swipyrefreshlayout);
        // Launcher.refresh bypasses the layout's own flag, so it is set here. The wait then checks
        // that the failed reload clears it.
        refresh.setRefreshing(true);
        Launcher.refresh(refresh);
        Launcher.waitFor(() -> !refresh.isRefreshing());
        // A failed reload keeps the 15 rows already shown.
        assertEquals(15, PostListFragment.listAdapter.getCount());
    }

    @Test
    public void postsOfAnActivityWithTheNetworkDown() throws Exception {
        StubServer.stop();
        int failures = ShadowLog.getLogsForTag("AsyncHttpClient").size();
        // 101 is the activity_id_key the Activities tab sends for its first activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPostByIdActivity.class).putExtra("activity_id_key", 101);
        ListPostByIdActivity posts = Robolectric.buildActivity(ListPostByIdActivity.class, intent).setup().get();
        Launcher.waitFor(() -> ShadowLog.getLogsForTag("AsyncHttpClient").size() > failures);
        // back online, the next scroll asks the failed page again
        StubServer.start();
        ListView list = (ListView) posts.findViewById(R.id.activityListChannelById_listView_listPost);
        Launcher.waitFor(() -> {
            // Forces a new layout on each poll so the list asks for the failed page again.
            list.requestLayout();
            return ListPostByIdActivity.listAdapter.getCount() == 3;
        });

        StubServer.stop();
        SwipyRefreshLayout refresh = (SwipyRefreshLayout) posts.findViewById(R.id.activityListChannelById_swipyrefreshlayout);
        refresh.setRefreshing(true);
        Launcher.refresh(refresh);
        Launcher.waitFor(() -> !refresh.isRefreshing());
        // With the server down, the reload keeps the three posts already listed.
        assertEquals(3, ListPostByIdActivity.listAdapter.getCount());

        // a reload whose reply holds no posts replaces the old rows
        StubServer.start();
        synchronized (StubServer.store()) {
            // Removes every post with activityId 1 so the next reload's reply is empty.
            StubServer.store().posts.removeIf(post -> post.activityId == 1);
        }
        Launcher.refresh(refresh);
        Launcher.waitFor(() -> ListPostByIdActivity.listAdapter.getCount() == 0);
    }

    @Test
    public void activitiesTabJoinAndView() throws Exception {
        MainTvActivity main = (MainTvActivity) Launcher.open("com.zalsalin.mobile.MainTvActivity");
        Launcher.waitFor(() -> ActivityListFragment.listAdapter.getCount() >= 3);
        ListView list = (ListView) main.findViewById(R.id.fragmentActivityList_listView_listActivity);
        View row = Launcher.row(list, 1);
        assertEquals("Foto Kuis", Launcher.text(row, R.id.inflated_textView_title));

        row.findViewById(R.id.inflated_linearLayout_join).performClick();
        assertEquals("Kirim foto terbaikmu: ikuti Foto Kuis dan menangkan hadiahnya.",
                Launcher.text(Screens.latestDialog(), R.id.dialogJoin_textView_description));
        Screens.latestDialog().findViewById(R.id.dialogJoin_button_join).performClick();
        // When signed out, joining sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Screens.signIn();
        row.findViewById(R.id.inflated_linearLayout_join).performClick();
        Screens.latestDialog().findViewById(R.id.dialogJoin_button_join).performClick();
        // When signed in, the same button starts CreatePostActivity for a result, carrying request
        // code 103, source_activity_key 1 and the activity as a Serializable extra.
        ShadowActivity.IntentForResult join = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreatePostActivity.class.getName(), join.intent.getComponent().getClassName());
        assertEquals(103, join.requestCode);
        assertEquals(1, join.intent.getIntExtra("source_activity_key", 0));
        assertEquals("Foto Kuis", ((com.zalsalin.model.Activity) join.intent.getSerializableExtra("activity_key")).getName());

        row.findViewById(R.id.inflated_linearLayout_view).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        // The view button opens the activity's posts using the same id 101.
        assertEquals(101, view.getIntExtra("activity_id_key", 0));
        ListPostByIdActivity posts = Robolectric.buildActivity(ListPostByIdActivity.class, view).setup().get();
        assertEquals("Activity Foto Kuis", Launcher.text(posts, R.id.activityListChannelById_textView_headerTitle));
        Launcher.waitFor(() -> ListPostByIdActivity.listAdapter.getCount() >= 3);
        ListView postList = (ListView) posts.findViewById(R.id.activityListChannelById_listView_listPost);
        assertEquals("Ikut Foto Kuis #6", Launcher.text(Launcher.row(postList, 1), R.id.inflated_textView_post));
        assertEquals("Ikut Foto Kuis #2", Launcher.text(Launcher.row(postList, 2), R.id.inflated_textView_post));

        // after a pull to refresh, paging reaches the last post again
        Launcher.scrollToTheEnd(posts, R.id.activityListChannelById_listView_listPost);
        synchronized (StubServer.store()) {
            for (int i = 0; i < 5; i++) {
                // Five more posts for the first activity, added while holding the store's monitor.
                StubServer.store().addPost(0, 2, StubServer.store().activities.get(0), "Foto baru " + i, null, null, false);
            }
        }
        Launcher.refresh(posts.findViewById(R.id.activityListChannelById_swipyrefreshlayout));
        // At least six items shows that the first page of the reloaded list has arrived.
        Launcher.waitFor(() -> ListPostByIdActivity.listAdapter.getCount() >= 6);
        Launcher.scrollToTheEnd(posts, R.id.activityListChannelById_listView_listPost);
        // Nine items once paging ends again, with the oldest post at position 8.
        assertEquals(9, ListPostByIdActivity.listAdapter.getCount());
        assertEquals("Ikut Foto Kuis #2", Launcher.text(Launcher.row(postList, 8), R.id.inflated_textView_post));
    }
}
