package com.drateno.advert.baidu;

/**
 * Keys for Baidu platform
 */
public class BaiduKeys {

    /**
     * App id
     */
    public static String appId = "";

    /**
     * App token
     */
    public static String appToken = "";

    /**
     * App secret
     */
    public static String appSecret = "";
}
