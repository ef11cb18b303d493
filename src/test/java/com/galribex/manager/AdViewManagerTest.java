/*
 * Tests the shared manager core through the banner and interstitial singletons. It covers config
 * loading and caching by update mode, reports reaching the server, adfill insertion after a
 * success, and event routing through InnerManagerInterface. It also covers destroy, weighted and
 * ordered ration picks, adfill ordering and listener lookup. Servers are kept in a list, and
 * tearDown stops them all. tearDown also destroys the banner manager and restores the server URL
 * and the AdViewUtil statics that tests change, since all of these are global.
 */
package com.galribex.manager;

import static com.galribex.manager.AdTestSupport.await;
import static com.galribex.manager.AdTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.galribex.AdViewLayout;
import com.galribex.ConfigReportManager;
import com.galribex.InitConfiguration;
import com.galribex.InitConfiguration.UpdateMode;
import com.galribex.manager.AdTestSupport.Events;
import com.galribex.natives.NativeAdInfo;
import com.galribex.server.ConfigServer;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Extra;
import com.galribex.util.obj.Ration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdViewManagerTest {

    /**
     * The URL as it was before any test replaced it.
     */
    private final String serverUrl = ConfigReportManager.serverUrl;
    private final List<ConfigServer> servers = new ArrayList<ConfigServer>();
    private Activity activity;
    private AdViewBannerManager banner;
    private AdViewInstlManager instl;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = AdViewBannerManager.getInstance(activity);
        instl = AdViewInstlManager.getInstance(activity);
    }

    @After
    public void tearDown() {
        banner.destroy();
        for (ConfigServer server : servers) {
            server.stop();
        }
        ConfigReportManager.serverUrl = serverUrl;
        AdViewUtil.dispatchMode = 0;
        AdViewUtil.adfill_count_banner = 0;
        AdViewUtil.common_count_banner = 0;
        AdViewUtil.adfill_precent_banner = 0.5;
    }

    @Test
    public void initLoadsServerConfigWhenUncachedOrEverytimeElseCache() throws Exception {
        serve("load_instl", config(false, "first"));
        instl.init(mode(UpdateMode.DEFAULT), new String[]{"load"});
        drain();
        // Nothing is cached yet, so DEFAULT loads from the server.
        assertEquals("first", instl.getAdRation("load_instl").getRation().get(0).appId);

        serve("load_instl", config(false, "second"));
        instl.destroy();
        // The config is cached beyond destroy: DEFAULT keeps "first" even though the server now
        // serves "second".
        instl.init(mode(UpdateMode.DEFAULT), new String[]{"load"});
        drain();
        assertEquals("first", instl.getAdRation("load_instl").getRation().get(0).appId);

        // EVERYTIME always refetches, so the new "second" replaces the cached config.
        instl.init(mode(UpdateMode.EVERYTIME), new String[]{"load"});
        drain();
        assertEquals("second", instl.getAdRation("load_instl").getRation().get(0).appId);
    }

    @Test
    public void initWithEmptyFirstKeyLoadsNothingAndSilentServerKeepsConfigs() throws Exception {
        ConfigServer server = serve("none_instl", config(false, "a"), "kept_instl", config(false, "b"));
        // With an empty first key, nothing is loaded, not even the valid second key.
        instl.init(mode(UpdateMode.EVERYTIME), new String[]{"", "none"});
        drain();
        assertFalse(instl.hasConfig("none_instl"));

        instl.init(mode(UpdateMode.EVERYTIME), new String[]{"kept"});
        drain();
        server.stop();
        // The server is down now; the failed fetch leaves "kept" in place and adds nothing for
        // "none".
        instl.init(mode(UpdateMode.EVERYTIME), new String[]{"kept", "none"});
        drain();
        assertTrue(instl.hasConfig("kept_instl"));
        assertFalse(instl.hasConfig("none_instl"));
    }

    @Test
    public void startAndClientReportsReachServer() throws Exception {
        // The first ration holds all the weight but fails, so the request rolls over to "good".
        final ConfigServer server = serve("rep_banner", config(false, "", "good"));
        banner.init(mode(UpdateMode.DEFAULT), new String[]{"rep"});
        await(() -> banner.hasConfig("rep_banner"));
        Events events = new Events();
        banner.requestAd(activity, "rep", events);
        await(() -> events.has("onAdDisplay rep"));
        banner.getAdViewLayout(activity, "rep").getChildAt(0).performClick();

        final List<String> expected = new ArrayList<String>(Arrays.asList("/start"));
        for (String type : new String[]{"req", "freq", "sreq", "show", "click"}) {
            // One path per report type, for example
            // "/report?type=req&key=rep&suffix=_banner&ration=998".
            expected.add("/report?type=" + type + "&key=rep&suffix=_banner&ration=998");
        }
        // containsAll makes the check independent of order and extra reports.
        await(() -> server.getReports().containsAll(expected));
    }

    @Test
    public void successPutsAdfillIntoConfigThatAllowsItAndRestartsRotation() throws Exception {
        // Only "fill" allows adfill; "plain" is the control.
        serve("fill_instl", config(true, "", "good"), "plain_instl", config(false, "good"));
        instl.init(mode(UpdateMode.DEFAULT), new String[]{"fill", "plain"});
        await(() -> instl.hasConfig("fill_instl") && instl.hasConfig("plain_instl"));
        Events events = new Events();
        instl.requestAd(activity, "fill", events);
        instl.requestAd(activity, "plain", events);
        await(() -> events.has("onAdRecieved fill") && events.has("onAdRecieved plain"));

        AdRation fill = instl.getAdRation("fill_instl");
        // After a success, an adfill ration of type 997 is appended to the config that allows it,
        // and its suffixKey is the config's key.
        assertEquals(Arrays.asList(998, 998, 997), types(fill.getRation()));
        assertEquals("fill_instl", fill.getRation().get(2).suffixKey);
        // Rotation starts again from the first ration.
        assertSame(fill.getRation().get(0), fill.getRollovers().next());
        assertEquals(Arrays.asList(998), types(instl.getAdRation("plain_instl").getRation()));
    }

    @Test
    public void innerInterfaceRoutesEventsToKeyAndFormListener() {
        Events bannerEvents = new Events(), instlEvents = new Events(), spreadEvents = new Events();
        Events nativeEvents = new Events(), videoEvents = new Events(), otherKey = new Events();
        banner.setAdListener("route", AdViewManager.BANNER_SUFFIX, bannerEvents);
        banner.setAdListener("route", AdViewManager.INSTL_SUFFIX, instlEvents);
        banner.setAdListener("route", AdViewManager.SPREAD_SUFFIX, spreadEvents);
        banner.setAdListener("route", AdViewManager.NATIVE_SUFFIX, nativeEvents);
        banner.setAdListener("route", AdViewManager.VIDEO_SUFFIX, videoEvents);
        banner.setAdListener("other", AdViewManager.INSTL_SUFFIX, otherKey);
        // All listeners are registered through the banner manager, yet events passed with the
        // other managers still reach them, so the listener store is shared by the managers.
        AdViewManager.InnerManagerInterface inner = new AdViewManager.InnerManagerInterface();

        inner.onClicked(activity, banner, ration("_banner"), "route_banner");
        // onClosed becomes onAdClose for a banner but onAdDismiss for an interstitial.
        inner.onClosed(activity, banner, ration("_banner"), "route_banner");
        inner.onAdReady(activity, instl, ration("_instl"), "route_instl");
        inner.onClosed(activity, instl, ration("_instl"), "route_instl");
        // The spread's ruleTime of 5 is passed through to the listener unchanged.
        inner.onAdSpreadNotifyCallback(activity, AdViewSpreadManager.getInstance(activity), ration("_spread"),
                "route_spread", new FrameLayout(activity), 5, 1);
        inner.onReturn(activity, AdViewNativeManager.getInstance(activity), ration("_native"), "route_native",
                new ArrayList<NativeAdInfo>(Arrays.asList(new NativeAdInfo("a"), new NativeAdInfo("b"))));
        AdViewVideoManager video = AdViewVideoManager.getInstance(activity);
        inner.onAdStartPlay(activity, video, ration("_video"), "route_video");
        inner.onAdEndPlay(activity, video, ration("_video"), "route_video", true);

        assertEquals(Arrays.asList("onAdClick route", "onAdClose route"), bannerEvents.list);
        assertEquals(Arrays.asList("onAdReady route", "onAdDismiss route"), instlEvents.list);
        assertEquals(Arrays.asList("onAdSpreadNotifyCallback route"), spreadEvents.list);
        assertEquals(5, spreadEvents.ruleTime);
        assertEquals(Arrays.asList("onAdRecieved route 2"), nativeEvents.list);
        assertEquals(Arrays.asList("onAdPlayStart route", "onAdPlayEnd route true"), videoEvents.list);
        // Events go by key as well as form, so the "other" key hears nothing.
        assertTrue(otherKey.list.isEmpty());
    }

    @Test
    public void destroyClearsStateAndStopsRotationUntilNewInit() throws Exception {
        serve("gone_banner", config(false, "good"));
        banner.init(mode(UpdateMode.DEFAULT), new String[]{"gone"});
        await(() -> banner.hasConfig("gone_banner"));
        Events first = new Events();
        banner.requestAd(activity, "gone", first);
        await(() -> first.has("onAdDisplay gone"));
        AdViewLayout layout = banner.getAdViewLayout(activity, "gone");
        ScheduledExecutorService scheduler = banner.getScheduler();

        banner.destroy();
        // destroy shuts down the scheduler, so the pending refresh under the default 30-second
        // cycle does not keep it alive.
        assertTrue("the pending rotation was dropped", scheduler.awaitTermination(5, TimeUnit.SECONDS));
        assertFalse(banner.hasConfig("gone_banner"));
        assertNull(banner.getAdAdapter("gone_banner"));
        assertNull(banner.getAdInteface("gone", AdViewManager.BANNER_SUFFIX));
        // After destroy, a new layout is created for the same key.
        assertNotSame(layout, banner.getAdViewLayout(activity, "gone"));

        Events second = new Events();
        banner.requestAd(activity, "gone", second);
        // Without a new init there is no config, so the request fails.
        await(() -> second.has("onAdFailed gone"));
        banner.init(mode(UpdateMode.DEFAULT), new String[]{"gone"});
        await(() -> banner.hasConfig("gone_banner"));
        banner.requestAd(activity, "gone", second);
        await(() -> second.has("onAdDisplay gone"));
    }

    @Test
    public void getRationPicksByWeightOrTakesRolloverInOrder() {
        List<Ration> list = Arrays.asList(ration(998, 0), ration(998, 100), ration(998, 0));
        AdRation adRation = new AdRation("pick_banner", "_banner", new Extra(), list, false);
        // In weighted mode, the only ration with weight is always the one picked.
        assertSame(list.get(1), banner.getRation(adRation));

        AdViewUtil.dispatchMode = 1;
        // A nonzero mode walks the AdRation's rollover iterator in list order and returns null
        // once it is used up.
        assertSame(list.get(0), banner.getRation(adRation));
        assertSame(list.get(1), banner.getRation(adRation));
        assertSame(list.get(2), banner.getRation(adRation));
        assertNull(banner.getRation(adRation));
    }

    @Test
    public void resetListPutsAdfillLastAbovePercentOrWithNoCountsElseFirst() {
        // Worked: 3 of 4 counted (0.75) is above 0.5, so adfill goes last; 1 of 2 (0.5) is not
        // above, so first; with no counts it goes last.
        assertEquals(Arrays.asList(998, 998, 997), types(resetList(3, 1)));
        assertEquals(Arrays.asList(997, 998, 998), types(resetList(1, 1)));
        assertEquals(Arrays.asList(998, 998, 997), types(resetList(0, 0)));
    }

    @Test
    public void getAdIntefaceTakesKeyWithOrWithoutSuffix() {
        Events events = new Events();
        banner.setAdListener("face", AdViewManager.VIDEO_SUFFIX, events);
        assertSame(events, banner.getAdInteface("face", AdViewManager.VIDEO_SUFFIX));
        // The suffixed key finds the same listener; a suffix with nothing registered gives null.
        assertSame(events, banner.getAdInteface("face_video", AdViewManager.VIDEO_SUFFIX));
        assertNull(banner.getAdInteface("face", "_other"));
    }

    private ConfigServer serve(String... configs) throws Exception {
        ConfigServer server = startServer(configs);
        servers.add(server);
        return server;
    }

    /** Waits until the shared scheduler has run everything queued so far (config loads, reports). */
    private void drain() throws Exception {
        // Throws TimeoutException if the queued work takes longer than ten seconds.
        banner.getScheduler().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    private InitConfiguration mode(UpdateMode updateMode) {
        return new InitConfiguration.Builder(activity).setUpdateMode(updateMode).build();
    }

    /** The first ration has all the weight; each has a start report. */
    private static String config(boolean adfill, String... appIds) {
        StringBuilder rations = new StringBuilder();
        for (int i = 0; i < appIds.length; i++) {
            // Worked: config(true, "", "good") gives {"rations": [{"type": 998, "weight": 100,
            // "appId": "", "startReportUrl": "/start"},{"type": 998, "weight": 0, "appId": "good",
            // "startReportUrl": "/start"}], "adfill": true}.
            rations.append(i == 0 ? "" : ",").append("{\"type\": 998, \"weight\": ").append(i == 0 ? 100 : 0)
                    .append(", \"appId\": \"").append(appIds[i]).append("\", \"startReportUrl\": \"/start\"}");
        }
        return "{\"rations\": [" + rations + "], \"adfill\": " + adfill + "}";
    }

    private List<Ration> resetList(int adFillCount, int commonCount) {
        // An adfill ration sits in the middle, so each result shows whether it moved first or
        // last.
        List<Ration> list = new ArrayList<Ration>(Arrays.asList(ration(998, 0), ration(997, 0), ration(998, 0)));
        return banner.resetList(list, "fill_banner", "_banner", adFillCount, commonCount, 0.5);
    }

    private static Ration ration(int type, double weight) {
        Ration ration = new Ration();
        ration.type = type;
        ration.weight = weight;
        return ration;
    }

    private static Ration ration(String suffix) {
        // The keys let the routing find the "route" listener for the given form.
        Ration ration = ration(998, 100);
        ration.parentKey = "route";
        ration.suffixKey = "route" + suffix;
        return ration;
    }

    private static List<Integer> types(List<Ration> rations) {
        List<Integer> types = new ArrayList<Integer>();
        for (Ration ration : rations) {
            types.add(ration.type);
        }
        return types;
    }
}
