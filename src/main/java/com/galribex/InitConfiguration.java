/*
 * Holds the settings the managers read at init: how often configs are refetched, whether banners
 * get a close button, and the banner sizes. Builder writes straight into one instance, so build
 * returns that same object, and later setter calls on the builder still change it.
 */
package com.galribex;

import android.content.Context;

/**
 * How the managers load configs and show banners. Every field has a default, so the managers never
 * see null.
 */
public class InitConfiguration {

    public enum UpdateMode {
        /** Loads the config server on every init. */
        EVERYTIME,
        /** Loads the config server only for a key that has no cached config. */
        DEFAULT
    }

    public enum BannerSwitcher {
        DEFAULT,
        /** The banner shows a close button. */
        CANCLOSED
    }

    public enum AdSize {
        BANNER_320X50,
        BANNER_480X75,
        BANNER_728X90,
        BANNER_AUTO_FILL
    }

    public enum AdGdtSize {
        BANNER
    }

    /**
     * Defaults: use cached configs when present, no close button, and 320x50 banners.
     */
    public UpdateMode updateMode = UpdateMode.DEFAULT;
    public BannerSwitcher bannerSwitcher = BannerSwitcher.DEFAULT;
    public AdSize adSize = AdSize.BANNER_320X50;
    public AdGdtSize adGdtSize = AdGdtSize.BANNER;

    /**
     * Private, so instances come only from Builder.
     */
    private InitConfiguration() {
    }

    public static class Builder {

        private final InitConfiguration configuration = new InitConfiguration();

        public Builder(Context context) {
        }

        public Builder setUpdateMode(UpdateMode updateMode) {
            configuration.updateMode = updateMode;
            return this;
        }

        public Builder setBannerCloseble(BannerSwitcher bannerSwitcher) {
            configuration.bannerSwitcher = bannerSwitcher;
            return this;
        }

        public InitConfiguration build() {
            return configuration;
        }
    }
}
