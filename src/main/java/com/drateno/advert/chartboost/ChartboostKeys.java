package com.drateno.advert.chartboost;

/**
 * Keys for Chartboost platform
 */
public class ChartboostKeys {

    /** App id */
    public static String appId = "";

    /** App signature */
    public static String appSignature = "";
}
