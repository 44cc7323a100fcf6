/*
 * Drives CreatePostActivity under Robolectric against StubServer, then checks what reached the
 * server's store and what the feed shows afterwards. The helpers open the composer from the feed's
 * share button, walk the add-photo dialog and its chooser, write media files of known size, and
 * hand the finished composer's result back to the feed. Each test restarts the server so it starts
 * from the same seed posts, numbered 12 down to 1, and signs in first, so every post is sent by a
 * known user.
 */
package com.allavik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.model.IItem;
import com.allavik.model.Post;
import com.allavik.service.ServiceUser;
import com.zalsalin.mobile.Launcher;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Store;
import stub.server.StubServer;

/** CreatePostActivity: a text post, a post with a gallery image and an activity's video post, sent as multipart. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostJobsTest {

    @BeforeClass
    public static void startServer() {
        // One server serves the whole class; freshData restarts it before each test so no test
        // sees another's posts or uploads.
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * The restart resets the store, and signIn then records a user whose id the tests expect posts
     * to carry (1).
     */
    @Before
    public void freshData() {
        StubServer.stop();
        StubServer.start();
        Screens.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Keeps only Post items, so non-post entries such as the ad drop out; for example, an ad
     * followed by posts 12 and 11 gives [12, 11].
     */
    private static List<Integer> ids(List<IItem> items) {
        List<Integer> ids = new ArrayList<>();
        for (IItem item : items) {
            if (item instanceof Post) {
                ids.add(((Post) item).getId());
            }
        }
        return ids;
    }

    private static CreatePostActivity share(MainTvActivity main) throws Exception {
        // Screens.follow's result is cast to the composer, so a share click that led anywhere else
        // fails the test right here.
        main.findViewById(R.id.fragmentPostList_button_share).performClick();
        return (CreatePostActivity) Screens.follow(main);
    }

    /** Types the text, taps Post and hands the finished screen's result back to the feed. */
    private static void post(MainTvActivity main, CreatePostActivity create, String text) throws Exception {
        ((EditText) create.findViewById(R.id.activityCreatePost_editText_post)).setText(text);
        create.findViewById(R.id.activityCreatePost_button_post).performClick();
        // Posting runs off the main thread, so the test polls until the screen is finishing; only
        // then are its result code and intent final.
        Launcher.waitFor(create::isFinishing);
        // Robolectric does not deliver results between activities by itself, so receiveResult
        // passes the composer's result to the main screen, and that is what makes the feed reload
        // with the new post.
        shadowOf(main).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
    }

    /** Picks the given item of the gallery that the chooser at the given item opens. */
    private static void pick(CreatePostActivity create, int item, Uri picked) {
        create.findViewById(R.id.activityCreatePost_imageView_buttonAddPhoto).performClick();
        // The dialog's items differ by screen: on a plain share item 0 starts the camera, while
        // for an activity's post item 0 leads to a chooser, as the video test relies on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult chooser = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser with RESULT_OK and the picked Uri as its data, as a gallery does.
        shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The preview becomes visible as soon as a pick is accepted, even for a Uri whose file
        // later proves unreadable, as aPictureWithoutAFileIsNotSent relies on.
        assertEquals(View.VISIBLE, create.findViewById(R.id.activityCreatePost_imageView_imageContainer).getVisibility());
    }

    /**
     * Writes size bytes of 'x' into a fresh temp directory, so the file keeps exactly the given
     * name and its length is the size the upload asserts expect, such as 3000 or 2500.
     */
    private static File media(String name, int size) throws Exception {
        File file = new File(Files.createTempDirectory("gallery").toFile(), name);
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 'x');
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void textAloneHeadsTheFeedAndAnEmptyTextIsRefused() throws Exception {
        MainTvActivity main = Screens.openRcti();
        CreatePostActivity create = share(main);
        assertEquals("Share", ((TextView) create.findViewById(R.id.activityCreatePost_textView_headerTitle)).getText().toString());
        // Counting first lets the later equality prove that the empty tap stored nothing.
        int posts = StubServer.store().posts.size();
        create.findViewById(R.id.activityCreatePost_button_post).performClick();
        // An empty post is refused on the device with a dialog, before any request is made.
        assertTrue(Screens.dialogText().contains("Post belum diisi"));
        Screens.quiet();
        assertEquals(posts, StubServer.store().posts.size());

        post(main, create, "Halo dari Jakarta");
        // The store keeps its newest post at index 0, which is where the sent post lands.
        Store.Post sent = StubServer.store().posts.get(0);
        assertEquals("Halo dari Jakarta", sent.text);
        assertEquals(1, sent.userId);
        // No media was picked, so no file part reaches the uploads list.
        assertTrue(StubServer.store().uploads.isEmpty());
        // After the result is handed back, the feed reloads with the new post's id ahead of the
        // seeded 12 down to 1.
        assertEquals(Arrays.asList(sent.id, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), ids(PostListFragment.listAdapter.getListItem()));
        assertEquals("Halo dari Jakarta", ((TextView) Launcher.row((ListView) main.findViewById(
                R.id.fragmentPostList_listView_listPost), 0).findViewById(R.id.inflated_textView_post)).getText().toString());
    }

    @Test
    public void aGalleryImageIsUploadedWithThePost() throws Exception {
        MainTvActivity main = Screens.openRcti();
        CreatePostActivity create = share(main);
        // Item 1 goes through the chooser with a 3000-byte PNG, so the upload must report that
        // name, the PNG type and 3000 bytes.
        pick(create, 1, Uri.fromFile(media("pagi.png", 3000)));
        post(main, create, "Foto pagi");

        Store.Upload upload = StubServer.store().uploads.get(0);
        // Joining the four upload properties into one string makes a mismatch print all of them at
        // once.
        assertEquals("userPostMediaImage pagi.png image/png 3000", upload.field + " " + upload.fileName + " " + upload.contentType + " " + upload.size);
        Post head = (Post) PostListFragment.listAdapter.getListItem().get(0);
        // The upload is tied to the post that now heads the feed.
        assertEquals(upload.postId, (int) head.getId());
        // The expected media path embeds the post id and the original file name, so a post with id
        // 13 would expect upload-13-pagi.png.
        assertEquals("cdn3.mediaportal.example/photo/upload-" + upload.postId + "-pagi.png", head.getMediaContent());
    }

    @Test
    public void anActivitysVideoIsUploadedAndHeadsTheActivitysPosts() throws Exception {
        MainTvActivity main = Screens.openRcti();
        ListView activities = (ListView) main.findViewById(R.id.fragmentActivityList_listView_listActivity);
        // Joining from row 2 must select the activity with id 2, as the store check below
        // confirms; the Join dialog opens the composer directly.
        Launcher.row(activities, 2).findViewById(R.id.inflated_linearLayout_join).performClick();
        Screens.clickInDialog("Join");
        CreatePostActivity create = (CreatePostActivity) Screens.follow(main);
        pick(create, 0, Uri.fromFile(media("klip.mp4", 2500)));
        ((EditText) create.findViewById(R.id.activityCreatePost_editText_post)).setText("Video kreasiku");
        create.findViewById(R.id.activityCreatePost_button_post).performClick();
        // No receiveResult here: after this post the composer goes on to the activity's post list,
        // which Screens.follow(create) picks up below.
        Launcher.waitFor(create::isFinishing);

        Store.Upload upload = StubServer.store().uploads.get(0);
        assertEquals("userPostMediaVideo klip.mp4 video/mp4 2500", upload.field + " " + upload.fileName + " " + upload.contentType + " " + upload.size);
        // The server records which activity the post was made for.
        assertEquals(2, StubServer.store().post(upload.postId).activityId);
        ListChannelByIdActivity list = (ListChannelByIdActivity) Screens.follow(create);
        assertEquals(2, list.getIntent().getIntExtra("activity_id_key", 0));
        // That list loads asynchronously and must show the new post above post 10, the only seeded
        // post listed for activity 2.
        Launcher.waitFor(() -> ids(ListChannelByIdActivity.listAdapter.getListItem()).equals(Arrays.asList(upload.postId, 10)));
    }

    @Test
    public void aPostTheServerRefusesKeepsTheScreenOpen() throws Exception {
        // Storing user id 99 makes the server refuse the post, so the composer must stay open and
        // the store unchanged.
        ServiceUser.setUserId(RuntimeEnvironment.getApplication(), 99);
        CreatePostActivity create = share(Screens.openRcti());
        int posts = StubServer.store().posts.size();
        ((EditText) create.findViewById(R.id.activityCreatePost_editText_post)).setText("Tidak tersimpan");
        create.findViewById(R.id.activityCreatePost_button_post).performClick();
        // The refusal arrives asynchronously, so the test waits for the dialog instead of checking
        // right after the click.
        Launcher.waitFor(() -> Screens.dialogText().contains("Something wrong"));
        assertFalse(create.isFinishing());
        assertEquals(posts, StubServer.store().posts.size());
    }

    @Test
    public void aCameraPictureIsUploadedWithThePost() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a camera activity for ACTION_IMAGE_CAPTURE, so the package manager reports one
        // that can take the intent and item 0 starts the capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainTvActivity main = Screens.openRcti();
        CreatePostActivity create = share(main);
        create.findViewById(R.id.activityCreatePost_imageView_buttonAddPhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult capture = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // given no output location, the camera hands back only a small picture
        shadowOf(create).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        post(main, create, "Foto kamera");

        Store.Upload upload = StubServer.store().uploads.get(0);
        // A camera picture is sent as JPEG under the image field.
        assertEquals("userPostMediaImage image/jpeg", upload.field + " " + upload.contentType);
        // The file name is generated, so only its camera- prefix and a nonzero size are checked,
        // and the failure message prints both.
        assertTrue(upload.fileName + " " + upload.size, upload.fileName.startsWith("camera-") && upload.size > 0);
        assertEquals(upload.postId, (int) ((Post) PostListFragment.listAdapter.getListItem().get(0)).getId());
    }

    @Test
    public void aPictureWithoutAFileIsNotSent() throws Exception {
        // PathlessGallery serves the first Uri's authority; no provider serves the second, so its
        // lookup fails.
        Robolectric.setupContentProvider(PathlessGallery.class, "gallery.example");
        MainTvActivity main = Screens.openRcti();
        int posts = StubServer.store().posts.size();
        // a gallery item without a file path, and one whose lookup fails
        for (String picked : new String[] {"content://gallery.example/images/1", "content://media.example/images/1"}) {
            // Each round opens a fresh composer from the same main screen.
            CreatePostActivity create = share(main);
            pick(create, 1, Uri.parse(picked));
            ((EditText) create.findViewById(R.id.activityCreatePost_editText_post)).setText("Foto hilang");
            create.findViewById(R.id.activityCreatePost_button_post).performClick();
            // Checked at once without waiting, so the unreadable file is caught on the device
            // before any request goes out.
            assertTrue(Screens.dialogText().contains("File tidak dapat dibaca"));
            assertFalse(create.isFinishing());
        }
        Screens.quiet();
        // Neither round stored a post.
        assertEquals(posts, StubServer.store().posts.size());
    }

    /** A gallery whose items have no file path. */
    public static class PathlessGallery extends ContentProvider {
        /**
         * The provider needs no setup, so creation always reports success.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query, whatever its Uri or projection, answers one row whose DATA column is
            // null, so the app finds the item but no file path for it.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/png, whatever it names.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
