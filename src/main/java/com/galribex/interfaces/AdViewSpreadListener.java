/*
 * Splash callbacks for the app, from load to close. Only onAdSpreadNotifyCallback also gets the
 * container that holds the ad, along with the rule and delay times.
 */
package com.galribex.interfaces;

import android.view.ViewGroup;

/**
 * The app's spread (splash) events; each gets the app key.
 */
public interface AdViewSpreadListener {

    void onAdRecieved(String key);

    void onAdDisplay(String key);

    void onAdClick(String key);

    void onAdClose(String key);

    void onAdFailed(String key);

    /**
     * The ad is in the container; it leaves after ruleTime seconds.
     */
    void onAdSpreadNotifyCallback(String key, ViewGroup view, int ruleTime, int delayTime);
}
