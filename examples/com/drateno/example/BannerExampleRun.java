/*
 * Drives BannerExampleActivity end to end under Robolectric. It starts a ConfigServer with port 0
 * over examples/config and launches the activity with that server's URL in the intent. It waits
 * for the banner to get a child, prints it and clicks it, then tears the activity down and stops
 * the server. Last, it prints the lines the listener logged under the activity's TAG.
 */
package com.drateno.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galribex.server.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Runs BannerExampleActivity in Robolectric against the stand-in config server serving
 * examples/config, taps the banner once, and prints the ad and what the listener got.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExampleRun {

    @Test
    public void run() throws Exception {
        ConfigServer server = new ConfigServer(0, new File("examples/config"));
        server.start();
        Intent intent = new Intent().putExtra(BannerExampleActivity.EXTRA_CONFIG_SERVER, server.getUrl());
        ActivityController<BannerExampleActivity> controller =
                Robolectric.buildActivity(BannerExampleActivity.class, intent).setup();
        // The content frame's first child is the AdViewLayout that setContentView installed.
        ViewGroup banner = controller.get().findViewById(android.R.id.content);
        banner = (ViewGroup) banner.getChildAt(0);
        // Polls at most 250 times, 20 ms apart (about 5 s). Each pass idles the main looper so
        // posted work, such as adding the ad view, can run. It stops as soon as the layout has a
        // child.
        for (int i = 0; i < 250 && banner.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("banner shows: " + ((TextView) banner.getChildAt(0)).getText());
        banner.getChildAt(0).performClick();
        // Going through pause, stop and destroy lets onDestroy release the banner manager before
        // the server stops.
        controller.pause().stop().destroy();
        server.stop();

        // Only the listener's lines are read, because the activity logs them under its own TAG.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BannerExampleActivity.TAG)) {
            System.out.println(item.msg);
        }
    }
}
