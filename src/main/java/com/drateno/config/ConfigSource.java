/*
 * Builds one process-wide ConfigSource on first use. Its constructor parses ad_config.json from
 * the class path, and any failure is logged and leaves the config null rather than throwing.
 */
package com.drateno.config;

import com.drateno.common.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's ad settings, read once from the class-path resource ad_config.json.
 */
public class ConfigSource {

    private static final String RESOURCE = "ad_config.json";

    private static ConfigSource instance;

    /**
     * synchronized so that two first callers cannot each construct the instance and read the
     * resource.
     */
    public static synchronized ConfigSource getInstance() {
        if (instance == null) {
            instance = new ConfigSource();
        }
        return instance;
    }

    private JSONObject config;

    /**
     * Runs only once per process, so changes to the resource after the first getInstance are not
     * seen.
     */
    private ConfigSource() {
        try (InputStream in = ConfigSource.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (null == in) {
                Logger.error(RESOURCE + " is missing");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across reads stays whole.
            in.transferTo(out);
            config = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            Logger.error(RESOURCE + " is not readable JSON: " + e);
        }
    }

    /**
     * Null when ad_config.json is missing or not JSON.
     */
    public JSONObject getConfig() {
        return config;
    }
}
