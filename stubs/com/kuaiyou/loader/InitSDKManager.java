package com.kuaiyou.loader;

import android.content.Context;
import android.text.TextUtils;

import com.kuaiyou.loader.loaderInterface.InitSDKInterface;

/**
 * Stand-in for the ad network SDK's start-up: an empty app id fails, any other succeeds at once.
 */
public class InitSDKManager {

    private static final InitSDKManager instance = new InitSDKManager();

    public static InitSDKManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, InitSDKInterface callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.initFailed("empty app id");
        } else {
            callback.initSuccessed();
        }
    }
}
