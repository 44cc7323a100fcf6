/*
 * Opens each launcher entry through Launcher.open and checks its title. It then checks the ids or
 * texts that the first screen must show, using the flat list from Launcher.visibleViews. The three
 * channel-list entries share one check. The feed entry must show its three tab titles and the
 * header logo, and must start on its middle page. One server run by StubServer serves the whole
 * class: it starts before the first test and stops after the last.
 */
package com.zalsalin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.StubServer;

/** Each launcher entry opens from its MAIN/LAUNCHER intent and its first screen shows its views. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static String firstScreen(Activity activity) {
        // Idling first lets posted layout work finish, since visibleViews skips views that have
        // zero width.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> views = Launcher.visibleViews(activity.getWindow().getDecorView());
        return String.join("\n", views);
    }

    private static void assertChannelList(String entry, String label) throws Exception {
        Activity activity = Launcher.open(entry);
        assertEquals(label, activity.getTitle().toString());
        String screen = firstScreen(activity);
        for (String name : new String[] {"Rcti", "MncTv", "GlobalTv", "InewsTv", "MncShopTv"}) {
            // Ids appear as resource entry names, so this matches the names visibleViews writes.
            // The whole screen dump is the failure message.
            assertTrue(screen, screen.contains("activityListTv_imageView_button" + name));
        }
        // The quotes make this match a view's text rather than part of an id.
        assertTrue(screen, screen.contains("\"MNC Shop\""));
    }

    @Test
    public void elveraChannelList() throws Exception {
        assertChannelList("com.elvera.mobile.TvListActivity", "Elvera Channels");
    }

    @Test
    public void allavikChannelList() throws Exception {
        assertChannelList("com.allavik.mobile.TvListActivity", "Allavik Channels");
    }

    @Test
    public void zalsalinChannelList() throws Exception {
        assertChannelList("com.zalsalin.mobile.TvListActivity", "Zalsalin Channels");
    }

    @Test
    public void zalsalinFeed() throws Exception {
        Activity activity = Launcher.open("com.zalsalin.mobile.MainTvActivity");
        assertEquals("Zalsalin Feed", activity.getTitle().toString());
        String screen = firstScreen(activity);
        assertTrue(screen, screen.contains("\"Channels\"") && screen.contains("\"Feed\"") && screen.contains("\"Activities\""));
        assertTrue(screen, screen.contains("includeHeader_imageView_logo"));
        // Page 1 is the middle of three pages, so the pager opens on a page other than its first.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.activityMainTv_viewPager)).getCurrentItem());
    }
}
