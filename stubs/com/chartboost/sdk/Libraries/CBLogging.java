package com.chartboost.sdk.Libraries;

/**
 * Stand-in for the Chartboost ad SDK's logging settings: the level ChartboostInitializer sets.
 */
public class CBLogging {

    /**
     * This stub has only ALL, unlike the SDK's enum, which has more levels.
     */
    public enum Level {
        ALL
    }
}
