package com.kuaiyou.loader.loaderInterface;

/**
 * Stand-in for the ad network SDK's start-up callback.
 */
public interface InitSDKInterface {

    void initSuccessed();

    void initFailed(String failedInfo);

    void updateStatus(int status);
}
