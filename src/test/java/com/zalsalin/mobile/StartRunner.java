/*
 * Opens the entry through Launcher and lets it settle for about two seconds. It then prints the
 * title and the lines from Launcher.visibleViews and draws the window into a PNG. NATIVE graphics
 * mode is what lets draw produce real pixels.
 */
package com.zalsalin.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

/**
 * The start command: opens the launcher entry named by -Dstart with the stand-in server up,
 * prints what its first screen shows and saves it as target/start-&lt;entry&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void start() throws Exception {
        String entry = System.getProperty("start");
        Activity activity = Launcher.open(entry);
        // Twenty rounds of a 100 ms sleep and a main-looper idle, about two seconds, let replies
        // posted to the main thread run before the screen is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + entry + ": " + activity.getTitle());
        for (String line : Launcher.visibleViews(root)) {
            System.out.println(line);
        }
        // Sized from the decor view, which setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder comes from -Dshot.dir; without it the name alone is used, relative to the
        // working directory.
        File file = new File(System.getProperty("shot.dir"), "start-" + entry + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }
}
