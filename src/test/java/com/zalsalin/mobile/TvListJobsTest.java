/*
 * Opens TvListActivity through Launcher and presses channel buttons. Each press shows a menu
 * dialog, and the test checks where its streaming and menu images lead and when the menu image is
 * hidden.
 */
package com.zalsalin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.elvera.mobile.WebViewActivity;
import com.zalsalin.model.RMTPServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Z1: the channel list's menu dialog opens the channel's stream and, where offered, its mobile site. */
@RunWith(RobolectricTestRunner.class)
public class TvListJobsTest {

    /**
     * Clicks a channel button and returns the dialog it opened, taken as the latest one shown.
     */
    private Dialog menu(TvListActivity list, int buttonId) {
        list.findViewById(buttonId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void streamingAndMobileSite() throws Exception {
        TvListActivity list = (TvListActivity) Launcher.open("com.zalsalin.mobile.TvListActivity");
        Dialog dialog = menu(list, R.id.activityListTv_imageView_buttonInewsTv);
        dialog.findViewById(R.id.dialogMenu_imageView_streaming).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later call sees only
        // the next start.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // The intent is replayed into a separately built StreamingActivity to read the stream URI
        // its video view was given.
        StreamingActivity streaming = Robolectric.buildActivity(StreamingActivity.class, intent).setup().get();
        assertEquals(RMTPServer.RMTP_SERVER_INEWS, shadowOf((VideoView)
                streaming.findViewById(R.id.activityStreaming_videoView_streamingTv)).getVideoURIString());

        // For a channel with a mobile site, the menu image opens WebViewActivity with the site in
        // the url extra.
        menu(list, R.id.activityListTv_imageView_buttonRcti).findViewById(R.id.dialogMenu_imageView_menu).performClick();
        intent = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.channel-zero.example/m/", intent.getStringExtra("url"));

        // Channels without a mobile site hide the menu image; the three checks cover both
        // outcomes.
        assertEquals(View.GONE, menu(list, R.id.activityListTv_imageView_buttonGlobalTv)
                .findViewById(R.id.dialogMenu_imageView_menu).getVisibility());
        assertEquals(View.GONE, menu(list, R.id.activityListTv_imageView_buttonMncTv)
                .findViewById(R.id.dialogMenu_imageView_menu).getVisibility());
        assertEquals(View.VISIBLE, menu(list, R.id.activityListTv_imageView_buttonMncShopTv)
                .findViewById(R.id.dialogMenu_imageView_menu).getVisibility());
    }
}
