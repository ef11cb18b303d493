/*
 * Tests AdConfig's static getters, which read the test resource config and choose a region block
 * from the default locale's country. Each test sets the JVM default locale and restoreLocale puts
 * it back. Every value comes back as a string. When a block or a form is missing, the getters
 * return the defaults "", "0" and "30".
 */
package com.drateno.advert.config;

import static org.junit.Assert.assertEquals;

import com.drateno.advert.config.AdConfig.AdType;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AdConfig over src/test/resources/ad_config.json: the video ad has both region blocks ("cn" with
 * keys under a lower-case "chartboost"), the banner ad only "other".
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * Captured before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void readsTheSettingsOfTheRegionBlock() {
        Locale.setDefault(Locale.US);
        assertEquals("1", AdConfig.getActive(AdType.Platform_BannerAd));
        assertEquals("10", AdConfig.getInterval(AdType.Platform_BannerAd));
        assertEquals("20", AdConfig.getSwitchingCycle(AdType.Platform_BannerAd));
        assertEquals("baidu-app", AdConfig.getKey(AdType.Platform_BannerAd, "Baidu", "app_id"));
        // The platform names sorted by weight, with the heavier one first.
        assertEquals("Baidu,Tencent", AdConfig.getWeight(AdType.Platform_BannerAd));
        // In the config's key order (Tencent first), not the weight order.
        assertEquals("30,70", AdConfig.getPercentage(AdType.Platform_BannerAd));
        // getWeight has not run for the video ad.
        assertEquals("100", AdConfig.getPercentage(AdType.Platform_VideoAd));
    }

    @Test
    public void regionBlockFollowsTheLocaleCountry() {
        // The same form gives different results for CN and US, so the region is chosen from the
        // locale on every call rather than once.
        Locale.setDefault(Locale.CHINA);
        assertEquals("60", AdConfig.getSwitchingCycle(AdType.Platform_VideoAd));
        Locale.setDefault(Locale.US);
        assertEquals("45", AdConfig.getSwitchingCycle(AdType.Platform_VideoAd));
    }

    @Test
    public void platformNameFallsBackToLowerCase() {
        Locale.setDefault(Locale.CHINA);
        // Asked for as "Chartboost", the key is found under the lower-case block name.
        assertEquals("cn-app", AdConfig.getKey(AdType.Platform_VideoAd, "Chartboost", "ad_chartboost_app_id"));
    }

    @Test
    public void missingRegionBlockOrTypeGivesTheDefaults() {
        Locale.setDefault(Locale.CHINA);
        // The CN block has no banner section, so every getter falls back to its default.
        assertEquals("", AdConfig.getKey(AdType.Platform_BannerAd, "Baidu", "app_id"));
        assertEquals("", AdConfig.getActive(AdType.Platform_BannerAd));
        assertEquals("0", AdConfig.getInterval(AdType.Platform_BannerAd));
        assertEquals("30", AdConfig.getSwitchingCycle(AdType.Platform_BannerAd));
        assertEquals("", AdConfig.getWeight(AdType.Platform_BannerAd));
        assertEquals("", AdConfig.getPercentage(AdType.Platform_BannerAd));
        // A form missing from the file altogether gets the same cycle default of "30".
        assertEquals("30", AdConfig.getSwitchingCycle(AdType.Platform_InterstitialAd));
    }
}
