/*
 * Loads per-key ad configs and sends reports, all as tasks on one single-thread scheduler owned by
 * the process-wide instance. getConfig reads each key plus form suffix from SharedPreferences and
 * passes the parsed cached AdRations on. It then fetches the keys still needed from serverUrl plus
 * "/config", caches each reply that parses, and passes those on too. reportAppStart and
 * clientReport build GET URLs from serverUrl and queue them on the same thread, so loads and
 * reports run in the order queued. getAdFill builds an adfill ration with no server call.
 */
package com.galribex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galribex.interfaces.ConfigInterface;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Extra;
import com.galribex.util.obj.Ration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Loads each key's config from the cache and the config server, and sends the reports, all on one
 * shared scheduler. A config is one JSON document a key and form:
 * {"rations": [{"type": 998, "weight": 100, "appId": "...", "startReportUrl": "/start"}],
 * "extra": {"cycle": 30, "ruleTime": 5, "delayTime": 0}, "adfill": true}.
 */
public class ConfigReportManager {

    /**
     * The config server's address, such as "http://127.0.0.1:8080"; empty until the app sets it,
     * and while it is, every load and report fails and is only logged.
     */
    public static String serverUrl = "";

    public static final int ADFILL_TYPE = 997;

    private static final String CACHE = "galribex_config";

    private static ConfigReportManager instance;

    private final Context context;
    /**
     * Created lazily in getScheduler and created again if it was shut down.
     */
    private ScheduledExecutorService scheduler;

    public static synchronized ConfigReportManager getInstance(Context context) {
        if (null == instance) {
            // Keeps the application context, so the singleton never holds on to an activity.
            instance = new ConfigReportManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConfigReportManager(Context context) {
        this.context = context;
    }

    /**
     * One thread, so a request runs after the config loads queued before it.
     */
    public synchronized ScheduledExecutorService getScheduler() {
        if (null == scheduler || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return scheduler;
    }

    /**
     * Gives the cached configs first, then those of the keys that the server loads: every key when
     * update is true, else only the keys with nothing cached. A key the server fails is reported
     * through onConfigLoadedFialed.
     */
    public void getConfig(final String[] keys, final String suffix, final boolean update, final ConfigInterface configInterface) {
        getScheduler().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
                List<AdRation> cached = new ArrayList<AdRation>();
                List<String> toLoad = new ArrayList<String>();
                for (String key : keys) {
                    // Entries are keyed by key + suffix; for example, key "demo" with suffix S is
                    // stored as "demoS", so each form of a key is cached apart.
                    String json = cache.getString(key + suffix, null);
                    try {
                        if (null != json) {
                            cached.add(parse(key, suffix, json));
                        }
                    } catch (JSONException e) {
                        AdViewUtil.logInfo("cached config of " + key + suffix + " is broken: " + e);
                        json = null;
                    }
                    // Example: with update false, key A cached and key B not, A goes to
                    // onConfigLoadedFromCache and only B is fetched. With update true both are
                    // fetched, so A reaches the interface twice, first cached and then fresh.
                    if (update || null == json) {
                        toLoad.add(key);
                    }
                }
                // Empty lists are never delivered, so every onConfigLoaded call carries at least
                // one config.
                if (!cached.isEmpty()) {
                    configInterface.onConfigLoadedFromCache(cached);
                }

                List<AdRation> loaded = new ArrayList<AdRation>();
                for (String key : toLoad) {
                    try {
                        // Both values are URL-encoded, so a key containing & or spaces stays one
                        // parameter.
                        String json = get(serverUrl + "/config?key=" + encode(key) + "&suffix=" + encode(suffix));
                        loaded.add(parse(key, suffix, json));
                        // The raw reply is cached only after it parses, so a bad reply never
                        // replaces a good cached one.
                        cache.edit().putString(key + suffix, json).apply();
                    } catch (Exception e) {
                        // Any failure here (network, HTTP error status or parse error) affects
                        // only this key; the loop goes on with the rest.
                        configInterface.onConfigLoadedFialed(key + suffix + ": " + e);
                    }
                }
                if (!loaded.isEmpty()) {
                    configInterface.onConfigLoadedFromInternet(loaded);
                }
            }
        });
    }

    /**
     * Missing extra fields keep Extra's defaults. "rations" and each ration's "type" are required
     * and throw JSONException when absent, while weight falls back to 0 and appId and
     * startReportUrl to empty strings.
     */
    private AdRation parse(String key, String suffix, String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        Extra extra = new Extra();
        JSONObject extraJson = config.optJSONObject("extra");
        if (null != extraJson) {
            extra.cycle = extraJson.optInt("cycle", extra.cycle);
            extra.ruleTime = extraJson.optInt("ruleTime", extra.ruleTime);
            extra.delayTime = extraJson.optInt("delayTime", extra.delayTime);
        }
        List<Ration> rations = new ArrayList<Ration>();
        JSONArray rationsJson = config.getJSONArray("rations");
        for (int i = 0; i < rationsJson.length(); i++) {
            JSONObject rationJson = rationsJson.getJSONObject(i);
            Ration ration = new Ration();
            ration.type = rationJson.getInt("type");
            ration.weight = rationJson.optDouble("weight", 0);
            ration.appId = rationJson.optString("appId");
            ration.startReportUrl = rationJson.optString("startReportUrl");
            // Each ration carries both the bare key and key + suffix, which the reports and
            // callbacks use later.
            ration.parentKey = key;
            ration.suffixKey = key + suffix;
            rations.add(ration);
        }
        return new AdRation(key + suffix, suffix, extra, rations, config.optBoolean("adfill"));
    }

    /**
     * The adfill ration of a key's config for a form; key may carry the suffix already. The
     * adfill network knows the app by its key.
     */
    public Ration getAdFill(String key, String suffix) {
        Ration ration = new Ration();
        ration.type = ADFILL_TYPE;
        // Strips one trailing suffix: key "demoS" with suffix "S" gives parent "demo" and
        // suffixKey "demoS". A key without the suffix is kept whole.
        ration.parentKey = key.endsWith(suffix) ? key.substring(0, key.length() - suffix.length()) : key;
        ration.suffixKey = ration.parentKey + suffix;
        ration.appId = ration.parentKey;
        return ration;
    }

    /**
     * url may be relative to the server's address.
     */
    public void reportAppStart(String url, Ration ration) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            report(new URL(new URL(serverUrl), url).toString());
        } catch (IOException e) {
            AdViewUtil.logInfo("start report of " + ration.suffixKey + " failed: " + e);
        }
    }

    public void clientReport(String suffix, String type, Ration ration) {
        // ration.type goes out as a plain number; the other values are encoded.
        report(serverUrl + "/report?type=" + encode(type) + "&key=" + encode(ration.parentKey)
                + "&suffix=" + encode(suffix) + "&ration=" + ration.type);
    }

    /**
     * Queued behind any pending config loads; a failure is only logged and is not retried.
     */
    private void report(final String url) {
        getScheduler().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (IOException e) {
                    AdViewUtil.logInfo("report " + url + " failed: " + e);
                }
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Five-second connect and read limits keep a dead server from holding the single scheduler
        // thread, which would stall every queued load and report.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        // String.valueOf turns null into "null", so a missing value still encodes instead of
        // throwing.
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}
