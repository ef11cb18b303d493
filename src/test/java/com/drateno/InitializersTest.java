/*
 * Tests network start-up under Robolectric. The first test drives one initializer through
 * locale-dependent keys and the activity lifecycle, reading the SDK's calls from its log lines.
 * The second checks that three initializers enable their manifest components only on their first
 * init. The third checks that the built configuration is made once and then reused. The
 * initializers are process-wide singletons, so a test cannot run its steps again on a fresh
 * instance.
 */
package com.drateno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.drateno.advert.baidu.BaiduInitializer;
import com.drateno.advert.chartboost.ChartboostInitializer;
import com.drateno.advert.galribex.GalribexInitializer;
import com.drateno.advert.tencent.TencentInitializer;
import com.drateno.common.util.Logger;
import com.galribex.InitConfiguration;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The network start-up. The initializers are singletons whose flag outlives a test, so each one's
 * steps stay in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializersTest {

    /**
     * Captured at construction so that restoreLocale can put back the JVM-wide default these tests
     * change.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * setup() takes the activity through to resumed; this same activity appears in the SDK log
     * lines that chartboostCalls strips.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The stand-in SDK's calls since the last clear, without the activity each one names. */
    private List<String> chartboostCalls() {
        // Each SDK log line ends in " " plus the activity, so removing that part makes the
        // expected strings independent of the activity's toString.
        List<String> calls = ShadowLog.getLogsForTag(Chartboost.TAG).stream()
                .map(item -> item.msg.replace(" " + activity, ""))
                .collect(Collectors.toList());
        // Clearing the log makes each call return only the calls made since the previous one; the
        // assertions below rely on this.
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void chartboostStartsOnceKeysArePresentAndFollowsTheLifecycle() {
        ChartboostInitializer chartboost = ChartboostInitializer.getInstance();
        Locale.setDefault(Locale.US); // "other": both keys empty
        chartboost.init(activity);
        // With empty keys, init logs an error under the app logger's tag and calls nothing in the
        // SDK.
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(item -> item.type == Log.ERROR));
        assertEquals(List.of(), chartboostCalls());

        Locale.setDefault(Locale.CHINA);
        chartboost.init(activity);
        // The second init adds nothing: the expected list has one startWithAppId, because the
        // initializer starts the SDK only once.
        chartboost.init(activity);
        assertEquals(List.of("startWithAppId cn-app cn-sig", "setLoggingLevel ALL", "onCreate", "onStart", "onResume"),
                chartboostCalls());

        // resume replays onStart and onResume, pause gives onPause and onStop, and destroy gives
        // onDestroy, in exactly that order.
        chartboost.resume(activity);
        chartboost.pause(activity);
        chartboost.destroy(activity);
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onDestroy"), chartboostCalls());
    }

    @Test
    public void initializersSwitchOnTheirComponentsOnce() {
        // The activities, providers and services that the three initializers are expected to
        // switch on.
        String[] names = {"com.baidu.mobads.AppActivity", "com.baidu.mobads.openad.FileProvider",
                "com.qq.e.ads.ADActivity", "com.qq.e.comm.DownloadService",
                "com.galribex.AdviewWebView", "com.galribex.AdActivity",
                "com.kuaiyou.video.vast.activity.VASTAdActivity", "com.galribex.DownloadService"};
        PackageManager packageManager = activity.getPackageManager();
        BaiduInitializer.getInstance().init(activity);
        TencentInitializer.getInstance().init(activity);
        GalribexInitializer.getInstance().init(activity);
        for (String name : names) {
            ComponentName component = new ComponentName(activity, name);
            assertEquals(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    packageManager.getComponentEnabledSetting(component));
            // The flags show that enabling does not kill the app.
            assertEquals(name, PackageManager.DONT_KILL_APP,
                    shadowOf(packageManager).getComponentEnabledSettingFlags(component));
            // Each component is disabled so that the second round can show that init leaves it
            // alone.
            packageManager.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }

        // The singletons remember their first init, so these calls must not enable anything again.
        BaiduInitializer.getInstance().init(activity);
        TencentInitializer.getInstance().init(activity);
        GalribexInitializer.getInstance().init(activity);
        for (String name : names) {
            assertEquals(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    packageManager.getComponentEnabledSetting(new ComponentName(activity, name)));
        }
    }

    @Test
    public void galribexConfigurationUpdatesEveryTimeAndIsBuiltOnce() {
        InitConfiguration configuration = GalribexInitializer.getInstance().buildConfiguration(activity);
        assertEquals(InitConfiguration.UpdateMode.EVERYTIME, configuration.updateMode);
        assertEquals(InitConfiguration.BannerSwitcher.DEFAULT, configuration.bannerSwitcher);
        // An activity that was never set up still gets the same instance, so the first
        // configuration is cached rather than rebuilt.
        assertSame(configuration, GalribexInitializer.getInstance()
                .buildConfiguration(Robolectric.buildActivity(Activity.class).get()));
    }
}
