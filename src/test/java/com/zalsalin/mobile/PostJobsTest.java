/*
 * Robolectric tests of the feed's post actions against a stub server, each starting from a
 * signed-in user with id 1 and a loaded feed held in main and feed. A test taps views in feed rows
 * or in the screens those rows start, builds each started activity itself from the recorded
 * intent, and hands results back with receiveResult. It then checks both what the views show and
 * what the server's store recorded. Store reads and writes that can run while the server is
 * answering requests are done inside synchronized blocks on the store. Every test must end with no
 * request sent over plain http.
 */
package com.zalsalin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.zalsalin.model.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import stub.server.Store;
import stub.server.StubServer;

/** Z6-Z9: a feed post's detail and comments, like/unlike/delete, sharing a post, and the YouTube player. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /**
     * The screen the feed lives on; the activities it starts and the results it receives are
     * reached through its shadow.
     */
    private MainTvActivity main;
    /**
     * Row positions the tests rely on, as the assertions show: row 1 is post 12, which user 1
     * already likes and does not own, and row 2 is post 11, which user 1 owns.
     */
    private ListView feed;

    @Before
    public void openFeed() throws Exception {
        // The server must be up before openFeed, which waits for the feed's pages to arrive from
        // it.
        StubServer.start();
        Screens.signIn();
        main = Screens.openFeed();
        feed = (ListView) main.findViewById(R.id.fragmentPostList_listView_listPost);
    }

    @After
    public void stopServer() {
        // The plain-http check runs after the server stops, so requests that were still in flight
        // are counted too.
        StubServer.stop();
        // the requests carry the session cookies and the user's data: none went over plain http
        assertEquals(Collections.emptyList(), StubServer.store().plainHttp);
    }

    /**
     * Locks the store while looking a post up; the result is null once the post is deleted, which
     * the delete test asserts.
     */
    private static Store.Post serverPost(int id) {
        synchronized (StubServer.store()) {
            return StubServer.store().post(id);
        }
    }

    /**
     * Id 1 is the user that Screens.signIn stores, so this tells whether the signed-in user's like
     * reached the server.
     */
    private static boolean likedByKnownUser(int id) {
        synchronized (StubServer.store()) {
            return StubServer.store().post(id).likes.contains(1);
        }
    }

    /**
     * The row's counter reads as "N Comment | M Likes", for example "2 Comment | 0 Likes" for post
     * 11 before any change.
     */
    private String counter(int position) {
        return Launcher.text(Launcher.row(feed, position), R.id.inflated_textView_counter);
    }

    @Test
    public void postDetailAddsACommentAndHandsTheCountBack() throws Exception {
        // Tapping the counter opens the post's detail for a result, and the post's id travels in
        // "post_id_key".
        Launcher.row(feed, 2).findViewById(R.id.inflated_textView_counter).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PostDetailActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(11, open.intent.getIntExtra("post_id_key", 0));

        // The runner does not launch the started activity, so the test builds the detail screen
        // from the recorded intent itself.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, open.intent).setup().get();
        ListView comments = (ListView) detail.findViewById(R.id.activityPostDetail_listView_listComment);
        // The list holds three entries while the counter shows two comments. The wait is therefore
        // on three, together with the post's text being filled, so that both the comments and the
        // post have loaded.
        Launcher.waitFor(() -> comments.getAdapter().getCount() == 3
                && !Launcher.text(detail, R.id.activityPostDetail_textView_post).isEmpty());
        assertEquals("Known User", Launcher.text(detail, R.id.activityPostDetail_textView_userName));
        assertEquals("2 Comment | 0 Likes", Launcher.text(detail, R.id.activityPostDetail_textView_counter));
        assertEquals("Halo semua & selamat pagi! 100% seru #11", Launcher.text(detail, R.id.activityPostDetail_textView_post));
        assertEquals("Komentar 2 untuk #11", Launcher.text(Launcher.row(comments, 0), R.id.inflated_textView_comment));

        // An empty comment is refused in a dialog and nothing is sent; the same button then sends
        // once text is entered.
        View send = detail.findViewById(R.id.activityPostDetail_button_sendComment);
        send.performClick();
        assertNotNull(Launcher.withText(Screens.latestDialog(), "Komentar belum diisi"));
        ((EditText) detail.findViewById(R.id.activityPostDetail_editText_post)).setText("Mantap sekali");
        send.performClick();
        // The new comment goes to the top of the list and the counter rises before the server
        // answers. The server then stores it first among its comments, with the signed-in user's
        // id.
        assertEquals("Mantap sekali", Launcher.text(Launcher.row(comments, 0), R.id.inflated_textView_comment));
        assertEquals("3 Comment | 0 Likes", Launcher.text(detail, R.id.activityPostDetail_textView_counter));
        Launcher.waitFor(() -> serverPost(11).comments.size() == 3);
        assertEquals("Mantap sekali", serverPost(11).comments.get(0).text);
        assertEquals(1, serverPost(11).comments.get(0).userId);

        // Going back finishes the detail with RESULT_OK and an intent carrying the change; handing
        // that intent to main updates row 2's counter without reloading the feed.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals("3 Comment | 0 Likes", counter(2));
    }

    /** Opens post 11's detail from the feed and waits for its two comments. */
    private PostDetailActivity openDetail() throws InterruptedException {
        // Post 11's counter opens the detail, the same way the first test does.
        Launcher.row(feed, 2).findViewById(R.id.inflated_textView_counter).performClick();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ListView comments = (ListView) detail.findViewById(R.id.activityPostDetail_listView_listComment);
        // Three entries here means the two comments have arrived, as in the first test's wait.
        Launcher.waitFor(() -> comments.getAdapter().getCount() == 3);
        return detail;
    }

    /**
     * Only types and taps; whether the comment was taken or refused is left to the caller to
     * check.
     */
    private static void sendComment(PostDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.activityPostDetail_editText_post)).setText(text);
        detail.findViewById(R.id.activityPostDetail_button_sendComment).performClick();
    }

    @Test
    public void commentingWhenThePostDidNotLoad() throws Exception {
        synchronized (StubServer.store()) {
            // With the post's detail request refused, openDetail's wait for three comment entries
            // still passes, and a comment sent then still reaches the server.
            StubServer.store().refused.add("get_detail_feed");
        }
        PostDetailActivity detail = openDetail();
        sendComment(detail, "Mantap sekali");
        ListView comments = (ListView) detail.findViewById(R.id.activityPostDetail_listView_listComment);
        assertEquals("Mantap sekali", Launcher.text(Launcher.row(comments, 0), R.id.inflated_textView_comment));
        Launcher.waitFor(() -> serverPost(11).comments.size() == 3);
    }

    @Test
    public void aCommentTheServerRefusesOrThatFailsIsTakenBack() throws Exception {
        PostDetailActivity detail = openDetail();
        ListView comments = (ListView) detail.findViewById(R.id.activityPostDetail_listView_listComment);
        synchronized (StubServer.store()) {
            // Refusal comes from the server's answer, so the counter first shows the optimistic 3
            // and only later returns to 2.
            StubServer.store().refused.add("add_comment");
        }
        sendComment(detail, "Ditolak server");
        assertEquals("3 Comment | 0 Likes", Launcher.text(detail, R.id.activityPostDetail_textView_counter));
        Launcher.waitFor(() -> Launcher.text(detail, R.id.activityPostDetail_textView_counter).equals("2 Comment | 0 Likes"));
        // After being taken back, the refused comment is gone from the top of the list, and the
        // newest server comment is first again.
        assertEquals("Komentar 2 untuk #11", Launcher.text(Launcher.row(comments, 0), R.id.inflated_textView_comment));

        // With the server stopped, the request itself fails, and the comment is taken back the
        // same way as a refused one.
        StubServer.stop();
        sendComment(detail, "Tanpa jaringan");
        Launcher.waitFor(() -> Launcher.text(detail, R.id.activityPostDetail_textView_counter).equals("2 Comment | 0 Likes"));
        assertEquals("Komentar 2 untuk #11", Launcher.text(Launcher.row(comments, 0), R.id.inflated_textView_comment));
        detail.onBackPressed();
        // Both comments were taken back, so the count handed back on leaving is 0; the default of
        // -1 would show that the extra was missing.
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra(PostDetailActivity.RESULT_COUNTER_COMMENT_KEY, -1));
    }

    @Test
    public void likeUnlikeAndTheOwnersDelete() throws Exception {
        // Row 1 is already liked by user 1, so its button reads "Unlike", and its delete control
        // is hidden because user 1 does not own the post.
        View liked = Launcher.row(feed, 1);
        assertEquals("Unlike", Launcher.text(liked, R.id.inflated_textView_like));
        assertEquals(View.GONE, liked.findViewById(R.id.inflated_textView_delete).getVisibility());
        liked.findViewById(R.id.inflated_textView_like).performClick();
        // Unliking drops the count from 2 to 1 at once, before the server confirms that the like
        // is gone.
        assertEquals("0 Comment | 1 Likes", counter(1));
        Launcher.waitFor(() -> !likedByKnownUser(12));

        // Tapping the like layout rather than its label also likes the post, raising post 11 from
        // 0 to 1 like.
        Launcher.row(feed, 2).findViewById(R.id.inflated_linearLayout_like).performClick();
        assertEquals("2 Comment | 1 Likes", counter(2));
        Launcher.waitFor(() -> likedByKnownUser(11));
        // a change the server refuses is taken back
        synchronized (StubServer.store()) {
            // The like is removed on the server behind the app's back, so the app still shows
            // "Unlike" while the server has nothing to unlike, and it refuses.
            StubServer.store().post(11).likes.remove(1);
        }
        Launcher.row(feed, 2).findViewById(R.id.inflated_textView_like).performClick();
        // The adapter's Post already holds the optimistic count of 0 right after the tap; the row
        // is then redrawn with 1 like and "Unlike" when the refusal comes back.
        assertEquals(0, (int) ((Post) PostListFragment.listAdapter.getItem(2)).getCountLike());
        Launcher.waitFor(() -> "2 Comment | 1 Likes".equals(counter(2)));
        assertEquals("Unlike", Launcher.text(Launcher.row(feed, 2), R.id.inflated_textView_like));

        View own = Launcher.row(feed, 2);
        // Post 11 belongs to user 1, so its delete control is shown. Deleting asks for
        // confirmation, and the confirmed delete removes it on the server and from the list, where
        // post 10 moves up to row 2.
        assertEquals(View.VISIBLE, own.findViewById(R.id.inflated_textView_delete).getVisibility());
        own.findViewById(R.id.inflated_textView_delete).performClick();
        assertNotNull(Launcher.withText(Screens.latestDialog(), "Delete data?"));
        Launcher.withText(Screens.latestDialog(), "Delete").performClick();
        Launcher.waitFor(() -> ((Post) PostListFragment.listAdapter.getItem(2)).getId() == 10);
        assertNull(serverPost(11));
    }

    @Test
    public void sharingAPost() throws Exception {
        View share = main.findViewById(R.id.fragmentPostList_button_share);
        // Share opens the post screen for a result, and the test builds that screen from the
        // recorded intent.
        share.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class, open.intent).setup().get();
        // the server's always-on activity turns the share into an activity post
        Launcher.waitFor(() -> create.findViewById(R.id.activityCreatePost_textView_activityTitle).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, create.findViewById(R.id.activityCreatePost_linearLayout_imagesAdsContainer).getVisibility());
        assertEquals("Activity", Launcher.text(create, R.id.activityCreatePost_textView_headerTitle));
        assertEquals("Foto Kuis", Launcher.text(create, R.id.activityCreatePost_textView_activityTitle));
        // The post count is taken before the empty attempt, so that the unchanged size shows
        // nothing was sent when the post text was blank.
        int posts = StubServer.store().posts.size();
        create.findViewById(R.id.activityCreatePost_button_post).performClick();
        assertNotNull(Launcher.withText(Screens.latestDialog(), "Post belum diisi"));
        assertEquals(posts, StubServer.store().posts.size());
        ((EditText) create.findViewById(R.id.activityCreatePost_editText_post)).setText("Ikut kuis hari ini");
        create.findViewById(R.id.activityCreatePost_button_post).performClick();
        Launcher.waitFor(create::isFinishing);
        // Posting into the activity finishes the screen and starts another with "activity_id_key",
        // and the server stores the post first in its list with activityId 1.
        assertEquals(101, shadowOf(create).getNextStartedActivity().getIntExtra("activity_id_key", 0));
        Store.Post joined = StubServer.store().posts.get(0);
        assertEquals("Ikut kuis hari ini", joined.text);
        assertEquals(1, joined.activityId);

        synchronized (StubServer.store()) {
            for (Store.Activity activity : StubServer.store().activities) {
                // With no activity always on, sharing falls back to a plain "Share" post.
                activity.alwaysOn = false;
            }
        }
        share.performClick();
        open = shadowOf(main).getNextStartedActivityForResult();
        CreatePostActivity plain = Robolectric.buildActivity(CreatePostActivity.class, open.intent).setup().get();
        Launcher.waitFor(() -> plain.findViewById(R.id.activityCreatePost_linearLayout_imagesAdsContainer).getVisibility() == View.VISIBLE);
        assertEquals("Share", Launcher.text(plain, R.id.activityCreatePost_textView_headerTitle));
        plain.findViewById(R.id.activityCreatePost_imageView_buttonAddPhoto).performClick();
        // Menu item 1 opens a picker for a result; the test answers it with a file of 30000 zero
        // bytes, and the image preview then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(plain).getNextStartedActivityForResult();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[30000]);
        shadowOf(plain).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.activityCreatePost_imageView_imageContainer).getVisibility());
        ((EditText) plain.findViewById(R.id.activityCreatePost_editText_post)).setText("Foto dari galeri");
        plain.findViewById(R.id.activityCreatePost_button_post).performClick();
        // The upload dialog is fetched right after the tap, before the screen finishes, and it
        // ends at 100. The server then records an image post whose upload is exactly the file's
        // 30000 bytes.
        ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
        Launcher.waitFor(plain::isFinishing);
        assertEquals(100, upload.getProgress());
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
        Store.Post sent = StubServer.store().posts.get(0);
        assertEquals("Foto dari galeri", sent.text);
        assertEquals(Store.MEDIA_IMAGE, sent.media);
        assertEquals(30000, StubServer.store().uploads.get(0).size);

        // Handing the result back to main puts the new post into the feed, where it is looked for
        // in row 1.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(plain).getResultIntent());
        Launcher.waitFor(() -> ((Post) PostListFragment.listAdapter.getItem(1)).getText().equals("Foto dari galeri"));
    }

    /** Picks the add-photo menu item and hands the screen the result the picker returns. */
    private static void choosePhoto(CreatePostActivity create, int item, Intent result) {
        // Item indexes as the tests use them: 0 takes a camera picture and 1 picks a gallery file.
        // The result is handed straight to the screen.
        create.findViewById(R.id.activityCreatePost_imageView_buttonAddPhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    @Test
    public void sharingACameraPhotoAfterAMissingFileAndTheNetworkDown() throws Exception {
        synchronized (StubServer.store()) {
            // Always-on activities are switched off so that the share opens as a plain post with
            // the photo controls.
            for (Store.Activity activity : StubServer.store().activities) {
                activity.alwaysOn = false;
            }
        }
        main.findViewById(R.id.fragmentPostList_button_share).performClick();
        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        Launcher.waitFor(() -> create.findViewById(R.id.activityCreatePost_linearLayout_imagesAdsContainer).getVisibility() == View.VISIBLE);
        ((EditText) create.findViewById(R.id.activityCreatePost_editText_post)).setText("Foto dari kamera");
        View send = create.findViewById(R.id.activityCreatePost_button_post);

        // a picked photo whose file is gone is not sent as an image post without its image
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
        // The file is never written, so the picked URI points nowhere, and sending shows the
        // "cannot open" dialog instead of posting.
        choosePhoto(create, 1, new Intent().setData(Uri.fromFile(gone)));
        send.performClick();
        assertNotNull(Launcher.withText(Screens.latestDialog(), "Gambar tidak dapat dibuka"));

        // the camera hands its picture back in the "data" extra
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE with the default category,
        // so that the package manager has an activity answering the capture intent.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The 8×8 bitmap comes back in the "data" extra, the way a camera returns a thumbnail.
        choosePhoto(create, 0, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        StubServer.stop();
        send.performClick();
        ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
        // With the server down, the upload dialog is dismissed and a connection-failed dialog
        // appears, leaving the screen open so the same button can be tapped again.
        Launcher.waitFor(() -> Launcher.withText(Screens.latestDialog(), "Koneksi gagal, silahkan coba lagi") != null);
        assertFalse(upload.isShowing());

        StubServer.start();
        send.performClick();
        Launcher.waitFor(create::isFinishing);
        Store.Post sent = StubServer.store().posts.get(0);
        assertEquals("Foto dari kamera", sent.text);
        assertEquals(Store.MEDIA_IMAGE, sent.media);
        // The upload size is only checked to be above zero, since its bytes are whatever the app
        // encodes from the bitmap.
        assertTrue(StubServer.store().uploads.get(0).size > 0);
    }

    /** Plays the VideoView's current source on a media player, as the VideoView does on a device. */
    private static MediaPlayer play(VideoView view) throws Exception {
        ShadowVideoView video = shadowOf(view);
        MediaPlayer player = new MediaPlayer();
        // The player opens the URI the VideoView was last given, and it takes the view's
        // completion listener, so the end of playback reaches the app.
        player.setDataSource(video.getVideoURIString());
        player.setOnCompletionListener(video.getOnCompletionListener());
        player.prepare();
        // Calling the view's prepared listener by hand stands in for the VideoView's own
        // preparation; the tests then find the player playing.
        video.getOnPreparedListener().onPrepared(player);
        return player;
    }

    @Test
    public void youtubePostPlaysThePrerollThenTheVideo() throws Exception {
        String preroll = "http://www.channel-zero.example/video/preroll-1.mp4";
        String video = "http://www.channel-zero.example/video/seedVideo11.mp4";
        // The preroll is registered as 3000 ms long and the video as 60000 ms, so that the media
        // player shadow knows these sources and their lengths.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preroll), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Tapping the media of post 11 starts VideoPlayerActivity with "seedVideo11" in
        // "youtube_video_id_key".
        Launcher.row(feed, 2).findViewById(R.id.inflated_imageView_media).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("seedVideo11", intent.getStringExtra("youtube_video_id_key"));

        // the same video as a sponsored post (type 9) plays from the post's detail
        synchronized (StubServer.store()) {
            // Media type 9 makes the detail show "SPONSORED", and its media tap must start the
            // same player with the same id.
            StubServer.store().post(11).media = 9;
        }
        Launcher.row(feed, 2).findViewById(R.id.inflated_textView_counter).performClick();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        Launcher.waitFor(() -> Launcher.text(detail, R.id.activityPostDetail_textView_activityName).equals("SPONSORED"));
        detail.findViewById(R.id.activityPostDetail_imageView_media).performClick();
        Intent fromDetail = shadowOf(detail).getNextStartedActivity();
        // Component and id are compared as one string, so a failure shows both at once.
        assertEquals(intent.getComponent() + " seedVideo11", fromDetail.getComponent() + " " + fromDetail.getStringExtra("youtube_video_id_key"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView view = (VideoView) player.findViewById(R.id.activityVideoPlayer_videoView);
        // The player screen loads the preroll first, not the video.
        Launcher.waitFor(() -> preroll.equals(shadowOf(view).getVideoURIString()));
        MediaPlayer prerollPlayer = play(view);
        assertTrue(prerollPlayer.isPlaying());
        // Moving the main looper clock by the preroll's 3000 ms ends it, and the completion
        // listener then switches the view to the video and starts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(prerollPlayer.isPlaying());
        assertEquals(video, shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertTrue(play(view).isPlaying());
    }
}
