/*
 * Runs end-to-end Robolectric tests for the five ad forms. Each test serves a JSON config for a
 * suffixed key from a local config server and initializes the form's singleton manager with that
 * key. It then requests an ad with a listener that records events, and waits on the main looper
 * for those events. tearDown destroys the manager and stops the server, because managers and the
 * server URL are global.
 */
package com.galribex.manager;

import static com.galribex.manager.AdTestSupport.await;
import static com.galribex.manager.AdTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galribex.AdViewLayout;
import com.galribex.InitConfiguration;
import com.galribex.InitConfiguration.BannerSwitcher;
import com.galribex.server.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The five forms through the managers' public calls, with configs from the stand-in config server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFormsTest {

    /**
     * A single type-998 ration holding all the weight; the tests rely on it succeeding.
     */
    private static final String GOOD = ration(998, 100, "app");

    private final AdTestSupport.Events events = new AdTestSupport.Events();
    private Activity activity;
    private ConfigServer server;
    /**
     * Whichever manager the test used; the managers are singletons, so without destroy their state
     * would carry into the next test.
     */
    private AdViewManager manager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (null != manager) {
            manager.destroy();
        }
        if (null != server) {
            server.stop();
        }
    }

    private static String ration(int type, int weight, String appId) {
        // The appId goes in unescaped, so it must not contain quotes.
        return "{\"type\": " + type + ", \"weight\": " + weight + ", \"appId\": \"" + appId + "\"}";
    }

    private static String config(String extra, String... rations) {
        // extra is inserted as written: "\"cycle\": 30" gives "extra": {"cycle": 30}, and "" gives
        // an empty object, so Extra's defaults apply.
        return "{\"rations\": [" + String.join(", ", rations) + "], \"extra\": {" + extra + "}}";
    }

    private InitConfiguration configuration(BannerSwitcher switcher) {
        // EVERYTIME makes init fetch from this test's server instead of reusing a config cached by
        // an earlier test.
        return new InitConfiguration.Builder(activity).setUpdateMode(InitConfiguration.UpdateMode.EVERYTIME)
                .setBannerCloseble(switcher).build();
    }

    private AdViewBannerManager banner(String key, String config, BannerSwitcher switcher) throws Exception {
        // The server answers for "b1_banner" when the key is "b1".
        server = startServer(key + "_banner", config);
        AdViewBannerManager banner = AdViewBannerManager.getInstance(activity);
        manager = banner;
        // init runs before requestAd so that the config load is queued ahead of the request.
        banner.init(configuration(switcher), new String[]{key});
        banner.requestAd(activity, key, events);
        await(() -> events.has("onAdDisplay " + key));
        return banner;
    }

    @Test
    public void bannerShowsAdInLayoutAndReportsClickAndClose() throws Exception {
        // CANCLOSED adds a close button as the layout's last child.
        AdViewLayout layout = banner("b1", config("\"cycle\": 30", GOOD), BannerSwitcher.CANCLOSED)
                .getAdViewLayout(activity, "b1");

        View ad = layout.getChildAt(0);
        float density = activity.getResources().getDisplayMetrics().density;
        // The ad is sized at 320 by 50 density-independent pixels: at density 1.5 it is 480 by 75
        // pixels, truncated to int.
        assertEquals((int) (320 * density), ad.getLayoutParams().width);
        assertEquals((int) (50 * density), ad.getLayoutParams().height);
        ad.performClick();
        assertTrue(events.has("onAdClick b1"));

        View close = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(close instanceof Button);
        // Closing removes every child, the ad and the button together, and reports onAdClose.
        close.performClick();
        assertEquals(0, layout.getChildCount());
        assertTrue(events.has("onAdClose b1"));
    }

    @Test
    public void bannerRefreshesAfterCycleKeepingCloseButtonOnTop() throws Exception {
        // With a one-second cycle, the banner swaps in a new ad view soon after it first displays.
        AdViewLayout layout = banner("b2", config("\"cycle\": 1", GOOD), BannerSwitcher.CANCLOSED)
                .getAdViewLayout(activity, "b2");
        View first = layout.getChildAt(0);

        await(() -> layout.getChildAt(0) != first);
        // The new ad replaces the old one instead of being added beside it, and the close button
        // stays on top as child 1.
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(1) instanceof Button);
    }

    @Test
    public void bannerPassesOverRationsWithoutAdapterOrWithFailingNetwork() throws Exception {
        // Only the type-5 ration has weight, but the test expects the ad from the third ration:
        // the first has no adapter and the second's network fails.
        String config = config("\"cycle\": 30", ration(5, 100, "app"), ration(998, 0, ""), ration(998, 0, "good"));
        AdViewLayout layout = banner("b3", config, BannerSwitcher.DEFAULT).getAdViewLayout(activity, "b3");

        // The ad view's text names the appId of the ration that served it.
        assertEquals("Ad 1 of good", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void interstitialLoadsShowsAndDismisses() throws Exception {
        server = startServer("i1_instl", config("", GOOD));
        AdViewInstlManager instl = AdViewInstlManager.getInstance(activity);
        manager = instl;
        instl.init(configuration(BannerSwitcher.DEFAULT), new String[]{"i1"});
        instl.requestAd(activity, "i1", events);
        // The ad is loaded but not shown; both the ready and the received events must have
        // arrived.
        await(() -> events.has("onAdReady i1"));
        assertTrue(events.has("onAdRecieved i1"));

        instl.showAd("i1");
        // The interstitial is shown as a dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(events.has("onAdDisplay i1"));
        // The dismiss event arrives through the looper, so the test waits for it.
        dialog.dismiss();
        await(() -> events.has("onAdDismiss i1"));
    }

    @Test
    public void interstitialShowAdAfterEveryRationFailedShowsNothing() throws Exception {
        // The only ration fails, so the request ends with onAdFailed and no adapter is stored.
        server = startServer("i2_instl", config("", ration(998, 100, "")));
        AdViewInstlManager instl = AdViewInstlManager.getInstance(activity);
        manager = instl;
        instl.init(configuration(BannerSwitcher.DEFAULT), new String[]{"i2"});
        instl.requestAd(activity, "i2", events);
        await(() -> events.has("onAdFailed i2"));

        // With no adapter stored, showAd only logs, so no dialog appears.
        instl.showAd("i2");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(events.has("onAdDisplay i2"));
    }

    /**
     * Unlike banner(), this helper does not wait; each spread test waits for its own events.
     */
    private AdViewSpreadManager spread(String key, String config, FrameLayout container) throws Exception {
        server = startServer(key + "_spread", config);
        AdViewSpreadManager spread = AdViewSpreadManager.getInstance(activity);
        manager = spread;
        spread.init(configuration(BannerSwitcher.DEFAULT), new String[]{key});
        spread.requestAd(activity, key, events, container);
        return spread;
    }

    @Test
    public void spreadShowsInContainerUntilRuleTime() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        spread("s1", config("\"ruleTime\": 3, \"delayTime\": 1", GOOD), container);
        await(() -> events.has("onAdSpreadNotifyCallback s1"));
        assertTrue(events.has("onAdRecieved s1"));
        assertTrue(events.has("onAdDisplay s1"));
        // The callback receives the very container that was passed to requestAd.
        assertSame(container, events.spreadView);
        assertEquals(3, events.ruleTime);
        assertEquals(1, events.delayTime);
        assertEquals(1, container.getChildCount());

        // Worked timing: ruleTime 3 means 3000 ms on the main looper clock; at 2900 ms the ad is
        // still there, and the extra 100 ms reaches 3000 ms and removes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, container.getChildCount());
        assertTrue(events.has("onAdClose s1"));
    }

    @Test
    public void spreadFailsOnceWhenEveryRationFails() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        // Both rations fail: the type-5 one has no adapter and the 998 one's network fails.
        spread("s2", config("", ration(5, 100, "app"), ration(998, 0, "")), container);
        await(() -> events.has("onAdFailed s2"));

        // The spread reports failure once, when the rations run out, not once per failed ration.
        assertEquals(1, Collections.frequency(events.list, "onAdFailed s2"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeGivesTheRequestedCountOrOneOutsideOneToFive() throws Exception {
        // One server serves both keys, because each call to startServer points the global URL at
        // the newest server.
        server = startServer("n1_native", config("", GOOD), "n2_native", config("", GOOD));
        AdViewNativeManager nativeManager = AdViewNativeManager.getInstance(activity);
        manager = nativeManager;
        nativeManager.init(configuration(BannerSwitcher.DEFAULT), new String[]{"n1", "n2"});
        nativeManager.requestAd(activity, "n1", events, 3);
        // 3 is within one to five and comes back as 3 ads; 9 is outside that range and comes back
        // as 1.
        nativeManager.requestAd(activity, "n2", events, 9);

        await(() -> events.has("onAdRecieved n1 3") && events.has("onAdRecieved n2 1"));
    }

    @Test
    public void videoLoadsPlaysAndCloses() throws Exception {
        server = startServer("v1_video", config("", GOOD));
        AdViewVideoManager video = AdViewVideoManager.getInstance(activity);
        manager = video;
        video.init(configuration(BannerSwitcher.DEFAULT), new String[]{"v1"});
        video.requestAd(activity, "v1", events);
        await(() -> events.has("onAdReady v1"));
        assertTrue(events.has("onAdRecieved v1"));

        video.showAd("v1");
        // Dismissing the dialog ends playback, which triggers the play-end and close events.
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> events.has("onAdClose v1"));
        // The last three events must come in this order, with the play end reported as complete.
        assertEquals(Arrays.asList("onAdPlayStart v1", "onAdPlayEnd v1 true", "onAdClose v1"),
                events.list.subList(events.list.size() - 3, events.list.size()));
    }
}
