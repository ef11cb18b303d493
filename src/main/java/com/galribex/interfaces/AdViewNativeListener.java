/*
 * Native ad callbacks: a load either delivers the list of ads' content or reports a failure.
 */
package com.galribex.interfaces;

import com.galribex.natives.NativeAdInfo;

import java.util.ArrayList;

/**
 * The app's native ad events; each gets the app key.
 */
public interface AdViewNativeListener {

    void onAdRecieved(String key, ArrayList<NativeAdInfo> nativeAdList);

    void onAdFailed(String key);
}
