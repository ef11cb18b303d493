/*
 * Turns on manifest components at run time by class name. The three public methods are separate
 * entry points for activities, services and providers, but all three end in the same enable loop.
 */
package com.drateno.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Switches on the SDK components that the app's manifest declares disabled. On a device a name
 * the manifest lacks throws IllegalArgumentException, which the initializers leave to their caller.
 */
public class ComponentRegistrar {

    public static void registerActivities(Activity activity, List<String> classNames) {
        enable(activity, classNames);
    }

    public static void registerServices(Activity activity, List<String> classNames) {
        enable(activity, classNames);
    }

    public static void registerProviders(Activity activity, List<String> classNames) {
        enable(activity, classNames);
    }

    private static void enable(Activity activity, List<String> classNames) {
        PackageManager packageManager = activity.getPackageManager();
        for (String className : classNames) {
            Logger.debug("enable component " + className);
            // Each name is resolved inside the app's own package, so it must be the component's
            // full class name. DONT_KILL_APP keeps the running process alive while the setting
            // changes.
            packageManager.setComponentEnabledSetting(new ComponentName(activity.getPackageName(), className),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
