/*
 * Provides helpers that the manager tests share. startServer writes each config to a new temporary
 * folder, starts a ConfigServer over it and points the global ConfigReportManager.serverUrl at it.
 * Callers must therefore stop the server and, where it matters, restore the URL. await polls while
 * idling the main looper, so posted callbacks get to run. Events turns every listener callback
 * into a string in one list that tests search.
 */
package com.galribex.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.galribex.ConfigReportManager;
import com.galribex.interfaces.AdViewBannerListener;
import com.galribex.interfaces.AdViewInstlListener;
import com.galribex.interfaces.AdViewNativeListener;
import com.galribex.interfaces.AdViewSpreadListener;
import com.galribex.interfaces.AdViewVideoListener;
import com.galribex.natives.NativeAdInfo;
import com.galribex.server.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the core and form tests: the stand-in config server, waiting for the scheduler and
 * the main looper, and a listener that records every event.
 */
public class AdTestSupport {

    /**
     * Starts the stand-in config server on a free loopback port, serving {name, json, name, json...}
     * (name such as "abc_banner"), and points ConfigReportManager at it.
     */
    public static ConfigServer startServer(String... configs) throws Exception {
        // A fresh folder for each call, so configs from earlier servers are never served.
        File folder = Files.createTempDirectory("configs").toFile();
        // Arguments come in name/json pairs, so an odd count throws on configs[i + 1];
        // ("n1_native", a, "n2_native", b) writes n1_native.json and n2_native.json.
        for (int i = 0; i < configs.length; i += 2) {
            Files.writeString(new File(folder, configs[i] + ".json").toPath(), configs[i + 1]);
        }
        ConfigServer server = new ConfigServer(0, folder);
        server.start();
        // This field is static, so the newest server wins for every manager.
        ConfigReportManager.serverUrl = server.getUrl();
        return server;
    }

    /**
     * Runs the main looper until the condition holds; fails after five seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms sleep give about five seconds. Each round idles the main looper so
        // that work posted from other threads runs.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check after the loop, so that a condition met during the final sleep
        // still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Records each event as "method key", e.g. "onAdDisplay abc".
     */
    public static class Events implements AdViewBannerListener, AdViewInstlListener, AdViewSpreadListener,
            AdViewNativeListener, AdViewVideoListener {

        /**
         * Synchronized so that additions and the contains() reads in has() do not interleave
         * across threads.
         */
        public final List<String> list = Collections.synchronizedList(new ArrayList<String>());
        public ArrayList<NativeAdInfo> nativeAds;
        public ViewGroup spreadView;
        public int ruleTime;
        public int delayTime;

        public boolean has(String event) {
            // Exact match: "onAdRecieved n1" does not match "onAdRecieved n1 3".
            return list.contains(event);
        }

        public void onAdDisplay(String key) { list.add("onAdDisplay " + key); }
        public void onAdClick(String key) { list.add("onAdClick " + key); }
        public void onAdClose(String key) { list.add("onAdClose " + key); }
        public void onAdFailed(String key) { list.add("onAdFailed " + key); }
        public void onAdRecieved(String key) { list.add("onAdRecieved " + key); }
        public void onAdReady(String key) { list.add("onAdReady " + key); }
        public void onAdDismiss(String key) { list.add("onAdDismiss " + key); }
        public void onAdPlayStart(String key) { list.add("onAdPlayStart " + key); }
        /**
         * Gives, for example, "onAdPlayEnd v1 true".
         */
        public void onAdPlayEnd(String key, Boolean isComplete) { list.add("onAdPlayEnd " + key + " " + isComplete); }

        public void onAdRecieved(String key, ArrayList<NativeAdInfo> nativeAdList) {
            nativeAds = nativeAdList;
            // The count is appended, as in "onAdRecieved n1 3", which sets this overload apart
            // from the one-argument onAdRecieved.
            list.add("onAdRecieved " + key + " " + nativeAdList.size());
        }

        public void onAdSpreadNotifyCallback(String key, ViewGroup view, int ruleTime, int delayTime) {
            // Keeps the latest values so the tests can assert on them.
            spreadView = view;
            this.ruleTime = ruleTime;
            this.delayTime = delayTime;
            list.add("onAdSpreadNotifyCallback " + key);
        }
    }
}
