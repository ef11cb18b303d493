/*
 * Reads ad settings from the JSON held by ConfigSource. Each getter looks up the entry named after
 * an AdType and parses it as JSON. It then picks the "cn" or "other" block by the device locale's
 * country and returns one value from it as a string. A missing entry falls back to a default, and
 * JSON errors are printed rather than thrown. getWeight also caches the joined platform list per
 * ad type, which getPercentage uses to choose the platforms it reports.
 */
package com.drateno.advert.config;

import android.text.TextUtils;

import com.drateno.config.ConfigSource;
import com.drateno.common.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

    /**
     * Maps an AdType name to the StringBuilder of comma-joined platform codes last built by
     * getWeight; entries are overwritten, never removed.
     */
    private static Map weightCache = new HashMap();

    /**
     * Names of the fields inside a region block, used verbatim as JSON keys through toString or
     * name.
     */
    public enum ConfigParam {
        active,
        config,
        weight,
        interval,
        switchingCycle
    }

    /**
     * Names of the fields inside one platform's entry: percentage holds the value getPercentage
     * collects, key an object of named strings that getKey reads.
     */
    public enum ConfigKeyMode {
        percentage, key
    }

    /**
     * Top-level config keys; under each constant's name sit that ad kind's settings, stored as an
     * object or as JSON text.
     */
    public enum AdType {
        Platform_InterstitialAd,
        Platform_VideoAd,
        Platform_BannerAd
    }

    /**
     *   获取字符串类型的Key
     */
    public static String getKey(AdType adType, String adPlatformName, String key) {
        String value = "";
        Logger.debug("getKeyConfigParam: " + key);
        try {
            JSONObject jn = ConfigSource.getInstance().getConfig();
            // The entry is reparsed from optString, so it works whether it is stored as a nested
            // object or as a JSON string.
            if (jn != null && !jn.isNull(adType.toString()) && !TextUtils.isEmpty(jn.optString(adType.toString()))) {
                JSONObject obj = new JSONObject(jn.optString(adType.toString()));
                // A missing region block makes optString return "", and new JSONObject("") throws
                // JSONException, which is caught below and leaves value as "".
                JSONObject obj_adverts = new JSONObject(obj.optString(getRegionSuffix())).optJSONObject(ConfigParam.config.toString());
                JSONObject obj_advertCode = null;
                // Tries the platform name as given, then in lower case; for example "Chartboost"
                // falls back to a "chartboost" entry.
                if (obj_adverts != null && !obj_adverts.isNull(adPlatformName) && !TextUtils.isEmpty(obj_adverts.optString(adPlatformName))) {
                    obj_advertCode = obj_adverts.optJSONObject(adPlatformName);
                } else if (obj_adverts != null) {
                    obj_advertCode = obj_adverts.optJSONObject(adPlatformName.toLowerCase());
                }
                Logger.debug("obj_advertCode :" + obj_advertCode);
                if (obj_advertCode != null) {
                    // Example path for the Chartboost app id: Platform_VideoAd, then cn or other,
                    // then config, then Chartboost, then key, then ad_chartboost_app_id.
                    JSONObject obj_key = obj_advertCode.optJSONObject(ConfigKeyMode.key.name());
                    Logger.debug("obj_key :" + obj_key);
                    if (obj_key != null) {
                        value = obj_key.optString(key);
                        Logger.debug("obj_key :" + value);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     *  获取启动开关
     */
    public static String getActive(AdType adType) {
        // Returns "" when the entry or its region block is missing; the active value is returned
        // as stored, without being parsed to a boolean.
        String active = "";
        try {
            JSONObject jn = ConfigSource.getInstance().getConfig();
            if (jn != null && !jn.isNull(adType.toString()) && !TextUtils.isEmpty(jn.optString(adType.toString()))) {
                JSONObject obj = new JSONObject(jn.optString(adType.toString()));
                active = new JSONObject(obj.optString(getRegionSuffix())).optString(ConfigParam.active.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("getActiveConfigParam key = " + adType + "  开关 ： " + active);
        return active;
    }

    /**
     * 广告展示的间隔时间
     */
    public static String getInterval(AdType adType) {
        // Stays "0" when the entry or its region block is missing; a block without an interval
        // field yields "" from optString instead.
        String interval = "0";
        try {
            JSONObject jn = ConfigSource.getInstance().getConfig();
            if (jn != null && !jn.isNull(adType.toString()) && !TextUtils.isEmpty(jn.optString(adType.toString()))) {
                JSONObject obj = new JSONObject(jn.optString(adType.toString()));
                interval = new JSONObject(obj.optString(getRegionSuffix())).optString(ConfigParam.interval.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("getIntervalConfigParam key = " + adType + "  开关 ： " + interval);
        return interval;
    }

    /**
     * 广告切换展示的循环时间
     */
    public static String getSwitchingCycle(AdType adType) {
        // Stays "30" when the entry or its region block is missing; a block without a
        // switchingCycle field yields "" instead.
        String switchingCycle = "30";
        try {
            JSONObject jn = ConfigSource.getInstance().getConfig();
            if (jn != null && !jn.isNull(adType.toString()) && !TextUtils.isEmpty(jn.optString(adType.toString()))) {
                JSONObject obj = new JSONObject(jn.optString(adType.toString()));
                switchingCycle = new JSONObject(obj.optString(getRegionSuffix())).optString(ConfigParam.switchingCycle.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("getIntervalConfigParam key = " + adType + "  循环时间 ： " + switchingCycle);
        return switchingCycle;
    }

    /**
     *  获取所有平台的加权系数，以逗号分隔
     */
    public static String getWeight(AdType adType) {
        Logger.debug("getWeightConfigParam advertType = " + adType);
        // The weight array's items are joined with commas, so ["Chartboost","Tencent"] gives
        // "Chartboost,Tencent"; the result is "" when no array is found.
        StringBuilder str = new StringBuilder();
        JSONArray array = new JSONArray();
        try {
            final JSONObject jn = ConfigSource.getInstance().getConfig();
            if (jn != null && !jn.isNull(adType.toString()) && !TextUtils.isEmpty(jn.optString(adType.toString()))) {
                JSONObject obj = new JSONObject(jn.optString(adType.toString()));
                array = new JSONObject(obj.optString(getRegionSuffix())).optJSONArray(ConfigParam.weight.name());
                if (array != null) {

                    for (int i = 0; i < array.length(); i++) {
                        if (i == array.length() - 1) {
                            str.append(array.optString(i));
                        } else {
                            str.append(array.optString(i) + ",");
                        }
                    }

                    // Cached only when an array exists, so a missing array leaves any earlier
                    // cached list in place.
                    weightCache.put(adType.name(), str);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.debug("getWeightConfigParam key = " + adType + "   " + str);
        return str.toString();
    }

    /**
     *  获取百分比，以逗号分隔
     */
    public static String getPercentage(AdType adType) {
        // Builds a comma-separated list of the percentage values of config platforms that also
        // appear in the weight list, following the config object's key order. For example, config
        // {Chartboost:{percentage:"60"}, Tencent:{percentage:"40"}} with weights
        // "Chartboost,Tencent" gives "60,40". A code listed twice in the weights adds its value
        // twice.
        String value = "";
        String str = "";
        try {
            JSONObject jn = ConfigSource.getInstance().getConfig();
            if (jn != null && !jn.isNull(adType.toString()) && !TextUtils.isEmpty(jn.optString(adType.toString()))) {
                JSONObject obj = new JSONObject(jn.optString(adType.toString()));
                JSONObject obj_adverts = new JSONObject(obj.optString(getRegionSuffix())).optJSONObject(ConfigParam.config.toString());
                if(obj_adverts != null){
                    Logger.debug("obj_adverts : " + obj_adverts.toString());
                    Iterator<?> it_adverts = obj_adverts.keys();
                    while (it_adverts.hasNext()) {
                        String advertCode = it_adverts.next().toString();
                        Logger.debug("advertCode : " + advertCode);
                        // The weight list cached by getWeight decides which config entries
                        // contribute a percentage; it is read now when getWeight has not cached one.
                        Object weights = weightCache.get(adType.toString());
                        String[] weightCodes = (weights != null ? weights.toString() : getWeight(adType)).split(",");
                        for (int i = 0; i < weightCodes.length; i++) {
                            String weightCode = weightCodes[i];
                            if (!TextUtils.isEmpty(weightCode)) {
                                if (weightCode.equals(advertCode)) {
                                    JSONObject obj_advertCode = null;
                                    if (obj_adverts != null && !obj_adverts.isNull(advertCode) && !TextUtils.isEmpty(obj_adverts.optString(advertCode))) {
                                        obj_advertCode = obj_adverts.optJSONObject(advertCode);
                                    }else{
                                        obj_advertCode = obj_adverts.optJSONObject(advertCode.toLowerCase());
                                    }
                                    Logger.debug("obj_advertCode : " + obj_advertCode.toString());
                                    value = obj_advertCode.optString(ConfigKeyMode.percentage.name());
                                    Logger.debug("value : " + value);
                                    str += "," + value;
                                }

                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Removes the leading comma that every append adds, turning ",60,40" into "60,40".
        if (!TextUtils.isEmpty(str)) {
            if (str.startsWith(",")) {
                str = str.substring(1, str.length());
            }
        }
        Logger.debug("getPercentageConfigParam percentage  key = " + adType + "   " + str);
        return str;
    }

    /**
     * Picks "cn" when the default locale's country is CN in any letter case, and "other" for every
     * other country, including an empty one.
     */
    private static String getRegionSuffix() {
        String country = Locale.getDefault().getCountry();
        return country.toLowerCase().equals("cn") ? "cn" : "other";
    }
}
