/*
 * Exercises the main screen's feed under Robolectric against StubServer, whose seed data is twelve
 * posts numbered 12 down to 1, shown newest first and paged five at a time. Tests switch feed
 * types with the spinner, pull to refresh, scroll to page, like, delete, comment and open media,
 * then compare the feed's rows with the server's store. Each test restarts the server for fresh
 * seed data, and nobody is signed in unless the test signs in itself. Changes made directly to the
 * store are done under its lock, while the app's requests run in the background and the tests wait
 * on them with Launcher.waitFor.
 */
package com.allavik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allavik.model.IItem;
import com.allavik.model.Post;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.zalsalin.mobile.Launcher;
import com.zalsalin.mobile.SignInSteps;
import com.zalsalin.mobile.VideoPlayerActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** The feed tab of MainTvActivity: its posts, reloads and paging, likes, deletes, post detail and videos. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * The connection-failure text, compared exactly against both dialogs and toasts.
     */
    private static final String FAILED = "Koneksi gagal, silahkan coba lagi";

    /** Its Picasso hands out one picture per URL, so a row shows which URL it loaded. */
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
     * Restarting resets the store, which the tests change by adding, removing and liking posts.
     */
    @Before
    public void freshData() {
        StubServer.stop();
        StubServer.start();
    }

    private static ListView feed(MainTvActivity main) {
        return (ListView) main.findViewById(R.id.fragmentPostList_listView_listPost);
    }

    /**
     * Reads one TextView of the row at a list position, for example the counter of row 2.
     */
    private static String label(ListView list, int position, int id) {
        return ((TextView) Launcher.row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Joins user name, date, text and counter with | so one assert covers a whole row.
     */
    private static String rowText(ListView list, int position) {
        View row = Launcher.row(list, position);
        return ((TextView) row.findViewById(R.id.inflated_textView_userName)).getText() + "|"
                + ((TextView) row.findViewById(R.id.inflated_textView_date)).getText() + "|"
                + ((TextView) row.findViewById(R.id.inflated_textView_post)).getText() + "|"
                + ((TextView) row.findViewById(R.id.inflated_textView_counter)).getText();
    }

    /**
     * Only Post items count, so non-post entries drop out: with all twelve posts loaded the
     * adapter holds 15 entries but this returns 12 ids.
     */
    private static List<Integer> postIds() {
        List<Integer> ids = new ArrayList<>();
        for (IItem item : PostListFragment.listAdapter.getListItem()) {
            if (item instanceof Post) {
                ids.add(((Post) item).getId());
            }
        }
        return ids;
    }

    /** Pulls the list down past the refresh distance, as a finger does. */
    private static void pullDown(SwipyRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves in 60-pixel steps from y 60 to 1500, 25 moves in all, far past the trigger
        // distance, so the layout takes it as a full pull.
        for (int y = 60; y <= 1500; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 100, 1500, 0));
        // The spinner's animation, which ends in the refresh call, runs as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        // mAttachInfo is private to View; setting its mDrawingTime before each draw makes every
        // frame see the time moving on, which the spinner's animation depends on.
        Object attachInfo = ReflectionHelpers.getField(layout, "mAttachInfo");
        for (int frame = 0; frame < 10; frame++) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            layout.draw(canvas);
            // Each 100 ms idle runs the work posted to the main looper, so ten frames give the
            // animation about a second to end and start the refresh.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps the middle of the view through its window, as a finger does: the touch goes to whichever view takes it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates: a 200 by 100 view at (0, 300) is tapped at
        // (100, 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching from the root view lets the touch reach whichever view claims it at that
        // point, not necessarily the one passed in.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The idle lets click handlers and their posted work run before the test checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void feedShowsPostsReloadsByTypeRefreshesAndPages() throws Exception {
        MainTvActivity main = Screens.openRcti();
        ListView list = feed(main);
        // the feed opens on "All Feed", as its spinner says
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), postIds());
        // Row 2 holds post 11; its & and % must come through exactly as typed, and the counter
        // joins comments and likes.
        assertEquals("Known User|2024-05-01 19:00:00|Halo semua & selamat pagi! 100% seru #11|2 Comment | 0 Likes", rowText(list, 2));
        assertEquals("Kirim foto terbaikmu", ((TextView) main.findViewById(R.id.fragmentPostList_textView_textAds)).getText().toString());

        Spinner spinner = (Spinner) main.findViewById(R.id.fragmentPostList_spinner_feed);
        // Feed type 1 holds only posts 9, 5 and 1, and the wait also requires paging to be done so
        // no late page can change the list afterwards.
        spinner.setSelection(1);
        Launcher.waitFor(() -> postIds().equals(Arrays.asList(9, 5, 1)) && Launcher.pagingDone(main, R.id.fragmentPostList_listView_listPost));
        spinner.setSelection(0);
        // Back on type 0, only the first page of five is checked, since the rest loads on scroll.
        Launcher.waitFor(() -> postIds().size() >= 5 && postIds().subList(0, 5).equals(Arrays.asList(12, 11, 10, 9, 8)));
        Launcher.scrollToTheEnd(main, R.id.fragmentPostList_listView_listPost);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), postIds());
        // The adapter holds three entries beyond the twelve posts.
        assertEquals(15, PostListFragment.listAdapter.getCount());

        synchronized (StubServer.store()) {
            // The server gives this post id 1000, which the wait below looks for.
            StubServer.store().addPost(0, 2, null, "Baru saja", null, null, false);
        }
        Launcher.row(list, -1); // back to the top, where a pull refreshes
        pullDown((SwipyRefreshLayout) main.findViewById(R.id.fragmentPostList_swipyrefreshlayout));
        // The pull reloads from the first page, so the new post comes first.
        Launcher.waitFor(() -> postIds().get(0) == 1000);
        assertTrue(rowText(list, 1).startsWith("Rina Putri|"));
        Launcher.scrollToTheEnd(main, R.id.fragmentPostList_listView_listPost);
        // Scrolling to the end shows the refresh replaced the list rather than adding to it: each
        // id appears once.
        assertEquals(Arrays.asList(1000, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), postIds());
    }

    @Test
    public void likeAndUnlikeGoThroughTheServerAndTheAuthorDeletesHisPost() throws Exception {
        Screens.signIn(RuntimeEnvironment.getApplication());
        MainTvActivity main = Screens.openRcti();
        ListView list = feed(main);
        Store store = StubServer.store();

        // Like on row 2 must reach the server before the counter and label change, hence the wait.
        Launcher.row(list, 2).findViewById(R.id.inflated_linearLayout_like).performClick();
        Launcher.waitFor(() -> label(list, 2, R.id.inflated_textView_counter).equals("2 Comment | 1 Likes"));
        assertEquals("Unlike", label(list, 2, R.id.inflated_textView_like));
        // The store records the signed-in user, id 1, as the one who liked post 11.
        assertEquals(Collections.singleton(1), store.post(11).likes);

        synchronized (store) {
            store.omitCharset = true; // a reply whose Content-Type names no charset is read as UTF-8
        }
        // Unlike is tapped on the label itself while like was tapped on its layout; both paths
        // must reach the server.
        Launcher.row(list, 2).findViewById(R.id.inflated_textView_like).performClick();
        Launcher.waitFor(() -> label(list, 2, R.id.inflated_textView_counter).equals("2 Comment | 0 Likes"));
        assertEquals("Like", label(list, 2, R.id.inflated_textView_like));
        assertTrue(store.post(11).likes.isEmpty());

        // Delete asks for confirmation first; only confirming removes post 11 from both the feed
        // and the store.
        Launcher.row(list, 2).findViewById(R.id.inflated_linearLayout_delete).performClick();
        assertTrue(Screens.dialogText().contains("Hapus postingan?"));
        Screens.clickInDialog("Delete");
        // The rest of the feed keeps its order with 11 gone.
        Launcher.waitFor(() -> postIds().equals(Arrays.asList(12, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1)));
        assertNull(store.post(11));
    }

    @Test
    public void postDetailShowsThePostAndItsCommentsAndSendsANonEmptyComment() throws Exception {
        Screens.signIn(RuntimeEnvironment.getApplication());
        MainTvActivity main = Screens.openRcti();
        ListView list = feed(main);
        list.performItemClick(Launcher.row(list, -1), 0, 0); // the header row opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        // Item positions passed to performItemClick include header views, hence adding
        // getHeaderViewsCount.
        list.performItemClick(Launcher.row(list, 2), 2 + list.getHeaderViewsCount(), 0);
        PostDetailActivity detail = (PostDetailActivity) Screens.follow(main);
        // The detail screen loads asynchronously and shows its container only once the post has
        // arrived.
        Launcher.waitFor(() -> detail.findViewById(R.id.activityPostDetail_linearLayout_container).getVisibility() == View.VISIBLE);
        ListView comments = (ListView) detail.findViewById(R.id.activityPostDetail_listView_listComment);
        TextView counter = (TextView) detail.findViewById(R.id.activityPostDetail_textView_counter);
        assertEquals("Known User", ((TextView) detail.findViewById(R.id.activityPostDetail_textView_userName)).getText().toString());
        assertEquals("Halo semua & selamat pagi! 100% seru #11", ((TextView) detail.findViewById(R.id.activityPostDetail_textView_post)).getText().toString());
        assertEquals("2 Comment | 0 Likes", counter.getText().toString());
        // Comments are listed newest first, so comment 2 comes above comment 1.
        assertEquals("Komentar 2 untuk #11", label(comments, 0, R.id.inflated_textView_comment));
        assertEquals("Komentar 1 untuk #11", label(comments, 1, R.id.inflated_textView_comment));

        Button send = (Button) detail.findViewById(R.id.activityPostDetail_button_sendComment);
        send.performClick();
        // An empty comment is refused on the device with a dialog.
        assertTrue(Screens.dialogText().contains("Komentar belum diisi"));
        ((EditText) detail.findViewById(R.id.activityPostDetail_editText_post)).setText("Keren sekali");
        send.performClick();
        // The counter changes only after the server accepts, so the wait covers the round trip.
        Launcher.waitFor(() -> counter.getText().toString().equals("3 Comment | 0 Likes"));
        assertEquals("Keren sekali", label(comments, 0, R.id.inflated_textView_comment));
        Store.Comment sent = StubServer.store().post(11).comments.get(0);
        assertEquals("Keren sekali", sent.text);
        assertEquals(1, sent.userId);
        // The store now holds three comments for post 11, the new one first.
        assertEquals(3, StubServer.store().post(11).comments.size());

        // Back finishes the detail screen with a result that receiveResult hands to the main
        // screen, which then shows row 2's new comment count.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("3 Comment | 0 Likes", label(list, 2, R.id.inflated_textView_counter));
    }

    @Test
    public void aPostsVideoOpensThePlayerWithItsId() throws Exception {
        MainTvActivity main = Screens.openRcti();
        // Tapping post 11's media starts the player with a plain start, not for a result, carrying
        // the video id as an extra.
        Launcher.row(feed(main), 2).findViewById(R.id.inflated_imageView_media).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("seedVideo11", intent.getStringExtra("youtube_video_id_key"));
    }

    @Test
    public void signedOutShareLikeCommentAndAnImagePostsPictureAskForTheLoginAndSendNothing() throws Exception {
        // Signed out, share, like, comment and a tap on a picture-only post each start
        // LoginActivity for a result with the login request code, and the like never reaches the
        // store.
        MainTvActivity main = Screens.openRcti();
        ListView list = feed(main);
        main.findViewById(R.id.fragmentPostList_button_share).performClick();
        Launcher.row(list, 2).findViewById(R.id.inflated_linearLayout_like).performClick();
        Launcher.row(list, 2).findViewById(R.id.inflated_linearLayout_comment).performClick();
        tap(Launcher.row(list, 8).findViewById(R.id.inflated_imageView_media)); // post 6's picture, no video
        // Each started login is taken from the queue in turn, so at least four must have been
        // started.
        for (int i = 0; i < 4; i++) {
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(PostListFragment.REQUEST_CODE_LOGIN, login.requestCode);
        }
        Screens.quiet();
        assertTrue(StubServer.store().post(11).likes.isEmpty());
    }

    @Test
    public void aLikeTheServerRefusesChangesNothingAndOthersPostsHaveNoDelete() throws Exception {
        Screens.signIn(RuntimeEnvironment.getApplication());
        MainTvActivity main = Screens.openRcti();
        ListView list = feed(main);
        synchronized (StubServer.store()) {
            // Removing post 7 from the store while its row stays on screen makes the server refuse
            // its like.
            StubServer.store().posts.remove(StubServer.store().post(7));
        }
        Launcher.row(list, 7).findViewById(R.id.inflated_linearLayout_like).performClick();
        // AsyncTasks run one after another: once the second like shows, the refused one has answered.
        Launcher.row(list, 2).findViewById(R.id.inflated_linearLayout_like).performClick();
        Launcher.waitFor(() -> label(list, 2, R.id.inflated_textView_counter).equals("2 Comment | 1 Likes"));
        // The refused like leaves post 7's counter and label as they were.
        assertEquals("1 Comment | 0 Likes", label(list, 7, R.id.inflated_textView_counter));
        assertEquals("Like", label(list, 7, R.id.inflated_textView_like));
        // Post 11 is the signed-in user's own, so its delete control shows.
        assertEquals(View.VISIBLE, Launcher.row(list, 2).findViewById(R.id.inflated_linearLayout_delete).getVisibility());

        ((Spinner) main.findViewById(R.id.fragmentPostList_spinner_feed)).setSelection(4);
        // Feed type 4 lists the KIND_CELEB posts, here 12, 8 and 4; row 1 holds post 12, which is
        // not this user's, so its delete control is gone.
        Launcher.waitFor(() -> postIds().equals(Arrays.asList(12, 8, 4)));
        assertEquals(View.GONE, Launcher.row(list, 1).findViewById(R.id.inflated_linearLayout_delete).getVisibility());
    }

    @Test
    public void postDetailTellsOfAFailedCommentPageCommentOrPost() throws Exception {
        Screens.signIn(RuntimeEnvironment.getApplication());
        MainTvActivity main = Screens.openRcti();
        ListView list = feed(main);
        synchronized (StubServer.store()) {
            // While pagesFail names getListComment, the comment pages fail but the post itself
            // still loads.
            StubServer.store().pagesFail = "getListComment";
        }
        list.performItemClick(Launcher.row(list, 2), 2 + list.getHeaderViewsCount(), 0);
        PostDetailActivity detail = (PostDetailActivity) Screens.follow(main);
        Launcher.waitFor(() -> detail.findViewById(R.id.activityPostDetail_linearLayout_container).getVisibility() == View.VISIBLE
                && Screens.dialogText().contains(FAILED));
        // A failed page does not mark paging as done, so a later scroll can ask for it again.
        assertFalse(Launcher.pagingDone(detail, R.id.activityPostDetail_listView_listComment));
        synchronized (StubServer.store()) {
            StubServer.store().pagesFail = null;
        }
        // With failures switched off, scrolling to the end must now bring the comments in.
        Launcher.scrollToTheEnd(detail, R.id.activityPostDetail_listView_listComment);

        // With the server stopped the send fails; counting dialogs first lets the wait spot the
        // new one.
        StubServer.stop();
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((EditText) detail.findViewById(R.id.activityPostDetail_editText_post)).setText("Tidak terkirim");
        detail.findViewById(R.id.activityPostDetail_button_sendComment).performClick();
        Launcher.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
        assertTrue(Screens.dialogText().contains(FAILED));
        // The counter stays at 2 because nothing was sent.
        assertEquals("2 Comment | 0 Likes", Launcher.text(detail, R.id.activityPostDetail_textView_counter));

        int shown = ShadowDialog.getShownDialogs().size();
        // Opening row 3 while the server is down makes the post load itself fail: the loading
        // spinner hides and a failure dialog appears.
        list.performItemClick(Launcher.row(list, 3), 3 + list.getHeaderViewsCount(), 0);
        PostDetailActivity unloaded = (PostDetailActivity) Screens.follow(main);
        Launcher.waitFor(() -> unloaded.findViewById(R.id.activityPostDetail_progressBar_loading).getVisibility() == View.GONE
                && ShadowDialog.getShownDialogs().size() > shown);
        assertTrue(Screens.dialogText().contains(FAILED));
    }

    @Test
    public void aFailedNextPageShowsAMessageAndTheNextScrollAsksForItAgain() throws Exception {
        MainTvActivity main = Screens.openRcti();
        ListView list = feed(main);
        synchronized (StubServer.store()) {
            StubServer.store().pagesFail = "getListPost";
        }
        // pagesFail fails only the pages after the first, so the refresh still loads posts 12 to
        // 8.
        Launcher.refresh(main.findViewById(R.id.fragmentPostList_swipyrefreshlayout));
        // Each poll scrolls to the last row to ask for the next page, until the failure toast
        // appears.
        Launcher.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return FAILED.equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(Arrays.asList(12, 11, 10, 9, 8), postIds());
        // The failed page leaves paging open, so the next scroll retries it and loads the rest.
        assertFalse(Launcher.pagingDone(main, R.id.fragmentPostList_listView_listPost));
        synchronized (StubServer.store()) {
            StubServer.store().pagesFail = null;
        }
        Launcher.scrollToTheEnd(main, R.id.fragmentPostList_listView_listPost);
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), postIds());
    }

    @Test
    public void aFeedThatFailsOrHasNoPostsShowsNoneOfTheOldFeedsPosts() throws Exception {
        MainTvActivity main = Screens.openRcti();
        SwipyRefreshLayout layout = (SwipyRefreshLayout) main.findViewById(R.id.fragmentPostList_swipyrefreshlayout);
        Spinner spinner = (Spinner) main.findViewById(R.id.fragmentPostList_spinner_feed);
        // With the server stopped, switching to type 1 must clear the previous feed's posts, stop
        // the refresh spinner and show the failure toast.
        StubServer.stop();
        spinner.setSelection(1);
        Launcher.waitFor(() -> postIds().isEmpty() && !layout.isRefreshing() && FAILED.equals(ShadowToast.getTextOfLatestToast()));

        StubServer.start();
        spinner.setSelection(0);
        Launcher.waitFor(() -> postIds().size() >= 5);
        Launcher.scrollToTheEnd(main, R.id.fragmentPostList_listView_listPost);
        synchronized (StubServer.store()) {
            // With every KIND_CELEB post removed, feed type 4 comes back empty, and the posts
            // loaded for type 0 must still be cleared from the list.
            StubServer.store().posts.removeIf(p -> p.kind == Store.KIND_CELEB);
        }
        spinner.setSelection(4);
        Launcher.waitFor(() -> postIds().isEmpty() && !layout.isRefreshing());
    }

    @Test
    public void mediaGivenAsFullUrlsLoadFromThoseUrls() throws Exception {
        // Full http URLs set in the store must be loaded exactly as given, with nothing prefixed
        // to them.
        String thumb = "http://www.mediaportal.example/thumb/11.jpg", photo = "http://www.mediaportal.example/photo/6.jpg";
        synchronized (StubServer.store()) {
            StubServer.store().post(11).youtube = thumb; // a video post with a picture's URL
            StubServer.store().post(6).image = photo;
        }
        ListView list = feed(Screens.openRcti());
        // The picture rule hands out one picture per URL, so the wait can tell which URL row 2,
        // post 11, loaded; row 8 holds post 6.
        Launcher.waitFor(() -> pictures.shows((ImageView) Launcher.row(list, 2).findViewById(R.id.inflated_imageView_media), thumb));
        Launcher.waitFor(() -> pictures.shows((ImageView) Launcher.row(list, 8).findViewById(R.id.inflated_imageView_media), photo));
    }
}
