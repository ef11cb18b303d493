package com.drateno.advert.tencent;

/**
 * Keys for Tencent platform
 */

public class TencentKeys {

    /**
     * 主键
     */
    public static String primaryKey = "";

    /**
     * 副键
     */
    public static String secondaryKey = "";

    /**
     * Starts empty; TencentInitializer does not set it.
     */
    public static String appToken = "";
}
