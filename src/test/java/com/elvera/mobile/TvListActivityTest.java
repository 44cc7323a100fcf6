/*
 * Drives TvListActivity as a user would. openMenu launches it through its launcher intent and taps
 * a channel button, which shows a menu dialog. tap then clicks an item in the latest dialog and
 * returns the intent the activity started. The tests check three paths: the streaming item passes
 * the channel's server string to StreamingActivity, which plays it in its VideoView; with every
 * network disconnected, an alert shows instead, and closing it also closes the menu; and the menu
 * item opens WebViewActivity on the site address.
 */
package com.elvera.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvera.model.RMTPServer;
import com.zalsalin.mobile.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The elvera channel list: the stream and the mobile site of each channel, and the offline alert. */
@RunWith(RobolectricTestRunner.class)
public class TvListActivityTest {

    /**
     * Each call launches a new activity, so a test that opens two menus gets two separate
     * activities. The button click is what creates the dialog that later steps read through
     * ShadowDialog.
     */
    private TvListActivity openMenu(int buttonId) throws Exception {
        TvListActivity activity = (TvListActivity) Launcher.open("com.elvera.mobile.TvListActivity");
        activity.findViewById(buttonId).performClick();
        return activity;
    }

    /**
     * Acts on the most recent dialog, so it must directly follow openMenu. It returns null when
     * the tap started nothing, and the callers then fail when they read the component.
     */
    private Intent tap(TvListActivity activity, int menuViewId) {
        ShadowDialog.getLatestDialog().findViewById(menuViewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void streamingOpensTheChannelsStream() throws Exception {
        TvListActivity activity = openMenu(R.id.activityListTv_imageView_buttonRcti);
        Intent intent = tap(activity, R.id.dialogMenu_imageView_streaming);
        assertEquals(StreamingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RMTPServer.RMTP_SERVER_RCTI, intent.getStringExtra(RMTPServer.RMTP_SERVER_KEY));
        // Starting the stream must also dismiss the menu dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity = openMenu(R.id.activityListTv_imageView_buttonInewsTv);
        intent = tap(activity, R.id.dialogMenu_imageView_streaming);
        assertEquals(RMTPServer.RMTP_SERVER_INEWS, intent.getStringExtra(RMTPServer.RMTP_SERVER_KEY));
        // Building StreamingActivity from the captured intent checks the receiving side: the extra
        // reaches the video view unchanged.
        StreamingActivity streaming = Robolectric.buildActivity(StreamingActivity.class, intent).setup().get();
        assertEquals(RMTPServer.RMTP_SERVER_INEWS, shadowOf((android.widget.VideoView)
                streaming.findViewById(R.id.activityStreaming_videoView_streamingTv)).getVideoURIString());
    }

    @Test
    public void offlineStreamingShowsAnAlertWhoseCloseAlsoDismissesTheMenu() throws Exception {
        TvListActivity activity = openMenu(R.id.activityListTv_imageView_buttonMncTv);
        Dialog menu = ShadowDialog.getLatestDialog();
        // Every network the ConnectivityManager reports is set to disconnected after the menu is
        // shown but before the tap, so the tap finds no connection.
        for (NetworkInfo info : ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        menu.findViewById(R.id.dialogMenu_imageView_streaming).performClick();

        // The latest dialog is now the alert, stacked over the menu that is still open.
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
                .startsWith("No internet connection"));
        // Nothing may start while offline.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(menu.isShowing());
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any dismissals posted by the button click run before the
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertFalse(menu.isShowing());
    }

    @Test
    public void menuOpensTheMobileSite() throws Exception {
        TvListActivity activity = openMenu(R.id.activityListTv_imageView_buttonMncShopTv);
        Intent intent = tap(activity, R.id.dialogMenu_imageView_menu);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.channel4.example", intent.getStringExtra("url"));
        WebViewActivity site = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The site's WebView is taken as the first child of the content frame, so it must be the
        // root view of that activity.
        WebView webView = (WebView) ((ViewGroup) site.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.channel4.example", shadowOf(webView).getLastLoadedUrl());
    }
}
