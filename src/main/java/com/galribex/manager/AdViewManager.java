/*
 * Serves as the shared base for the per-format ad managers. Once the loader SDK reports success,
 * it loads per-key ad configurations into static maps. For each request it picks one ration,
 * either by a weighted random draw or by stepping through a rollover iterator, and then hands the
 * work to subclasses through the abstract handle and rotate hooks. All state is static and shared
 * by every manager instance: configurations, an LRU adapter cache, soft references to banner
 * layouts, and one listener map per suffix. InnerManagerInterface turns adapter callbacks into
 * report calls and into reflective calls on the listener registered for a ration's suffix.
 */
package com.galribex.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kuaiyou.loader.InitSDKManager;
import com.kuaiyou.loader.loaderInterface.InitSDKInterface;
import com.galribex.AdViewLayout;
import com.galribex.ConfigReportManager;
import com.galribex.InitConfiguration;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdViewBannerListener;
import com.galribex.interfaces.AdViewInstlListener;
import com.galribex.interfaces.AdViewNativeListener;
import com.galribex.interfaces.AdViewSpreadListener;
import com.galribex.interfaces.AdViewVideoListener;
import com.galribex.interfaces.ConfigInterface;
import com.galribex.interfaces.InnerCallback;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Extra;
import com.galribex.util.obj.Ration;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AdViewManager {

    protected Context applicationContext;
    /**
     * The constructor binds this handler to the main looper, so runnables posted through it, such
     * as HandleAdRunnable, run on the UI thread.
     */
    protected Handler handler = null; // 用于向UI线程发送信息

    /**
     * Static, so the configuration from the most recent successful initConfig applies to every
     * manager instance, whatever its format.
     */
    private static InitConfiguration configuration;
    /**
     * Keyed by each AdRation's own getKey(). InitRunnable looks entries up with the app key plus a
     * suffix, for example "abc_banner". The map stays null until initConfig runs, so getExtra,
     * getAdCount and setAdCount need init to have succeeded first.
     */
    private static HashMap<String, AdRation> adConfigList;
    // 用于存放广告缓存，满了之后自动移除最老的
    private static LruCache<String, AdViewAdapter> adListCache;
    /**
     * Soft references let the runtime drop an unused layout under memory pressure; getView then
     * builds a new one for the key.
     */
    private static HashMap<String, SoftReference<AdViewLayout>> adLayoutList = new HashMap<>();

    /**
     * Each listener map is keyed by app key plus suffix, as built by setAdListener. getAdInteface
     * and notifyInterface read from the map that matches the suffix.
     */
    private static HashMap<String, AdViewBannerListener> bannerListenerList;
    private static HashMap<String, AdViewInstlListener> instlListenerList;
    private static HashMap<String, AdViewSpreadListener> spreadListenerList;
    private static HashMap<String, AdViewNativeListener> nativeListenerList;
    private static HashMap<String, AdViewVideoListener> videoListenerList;

    /**
     * Suffixes are appended to app keys to tell formats apart. They also select the listener map
     * in setAdListener and getAdInteface, and the listener interface in getClassType.
     */
    public static final String BANNER_SUFFIX = "_banner";
    public static final String INSTL_SUFFIX = "_instl";
    public static final String SPREAD_SUFFIX = "_spread";
    public static final String NATIVE_SUFFIX = "_native";
    public static final String VIDEO_SUFFIX = "_video";
    /**
     * These report type strings are passed to clientReport from the InnerManagerInterface
     * callbacks.
     */
    public static final String REQUEST_TYPE = "req";
    public static final String REQUEST_SUCCESSED_TYPE = "sreq";
    public static final String REQUEST_FALIED_TYPE = "freq";
    public static final String IMPRESSION_TYPE = "show";
    public static final String CLICK_TYPE = "click";

    /**
     * @return the configuration
     */
    public static InitConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Only the application context is kept, so the manager holds no reference to the Activity or
     * other context passed in.
     */
    protected AdViewManager(Context context) {

        this.applicationContext = context.getApplicationContext();
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Only key[0] is passed to the SDK init, so key must have at least one element. All keys are
     * used once initConfig runs on success. On failure the event is only logged and no config
     * loads, so InitRunnable later finds no config and reports onAdFailed.
     */
    protected void init(final InitConfiguration configuration, final String[] key, final String suffixKey) {
        InitSDKManager.getInstance().init(applicationContext, key[0], new InitSDKInterface() {
            @Override
            public void initSuccessed() {
                initConfig(configuration, key, suffixKey);
            }

            @Override
            public void initFailed(String failedInfo) {
                AdViewUtil.logInfo("load SDK failed " + failedInfo);
            }

            @Override
            public void updateStatus(int status) {
            }
        });
    }

    /**
     * Static maps are created only if they are still null, so a second init keeps the entries
     * already loaded and adds or replaces from the new fetch. Both cached and network results
     * arrive at a fresh AdConfigInterface.
     */
    private void initConfig(final InitConfiguration configuration, final String[] key, String suffixKey) {

        AdViewManager.configuration = configuration;
        // The HashSet removes duplicates but not order: {"a","b","a"} becomes two keys in no fixed
        // order.
        HashSet<String> hashSet = new HashSet<String>(Arrays.asList(key));
        String[] uniqueKeys = new String[hashSet.size()];
        hashSet.toArray(uniqueKeys);

        if (null == adConfigList) {
            adConfigList = new HashMap<String, AdRation>();
        }
        if (null == adListCache) {
            //初始化lruCache
            int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
            AdViewUtil.logInfo("cache size is : " + maxSize);
            adListCache = new LruCache<String, AdViewAdapter>(maxSize);
        }
        if (null == adLayoutList) {
            adLayoutList = new HashMap<String, SoftReference<AdViewLayout>>();
        }

        if (null == bannerListenerList) {
            bannerListenerList = new HashMap<String, AdViewBannerListener>();
        }
        if (null == instlListenerList) {
            instlListenerList = new HashMap<String, AdViewInstlListener>();
        }
        if (null == spreadListenerList) {
            spreadListenerList = new HashMap<String, AdViewSpreadListener>();
        }
        if (null == nativeListenerList) {
            nativeListenerList = new HashMap<String, AdViewNativeListener>();
        }
        if (null == videoListenerList) {
            videoListenerList = new HashMap<String, AdViewVideoListener>();
        }

        // UpdateMode.EVERYTIME passes true as the third argument; every other mode passes false.
        if (configuration.updateMode == InitConfiguration.UpdateMode.EVERYTIME) {
            ConfigReportManager.getInstance(applicationContext).getConfig(uniqueKeys, suffixKey, true, new AdConfigInterface());
        } else {
            ConfigReportManager.getInstance(applicationContext).getConfig(uniqueKeys, suffixKey, false, new AdConfigInterface());
        }

    }

    /**
     * handle runs on the main thread through HandleAdRunnable posted by InitRunnable. The rotate
     * hooks are called from the runnables below and from the InnerManagerInterface callbacks.
     */
    protected abstract void handle(String key);

    protected abstract void rotateAd(String key);

    protected abstract void rotateThreadedPri(String key, int time);

    protected abstract void rotatePriAd(String key);

    protected abstract void rotateThreadedDelayed(String key);

    /**
     * The config is dereferenced directly, so the key, with its suffix, must already be loaded.
     */
    public Extra getExtra(String key) {

        return adConfigList.get(key).getExtra();

    }

    /**
     * If the cache has been set to null, it is rebuilt and the method returns null, because the
     * fresh cache cannot hold the key. Otherwise it logs every cached entry and returns the
     * adapter stored under key.
     */
    protected AdViewAdapter getAdAdapter(String key) {

        if (null == adListCache) {

            int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
            AdViewUtil.logInfo("cache size is : " + maxSize);
            adListCache = new LruCache<String, AdViewAdapter>(maxSize);

            AdViewUtil.logInfo("cache has been released,init again");

            return null;
        }

        // snapshot() copies the entries, so the get() calls in the loop can reorder the LRU order
        // without disturbing this iterator. Each of those get() calls marks its entry as recently
        // used.
        Iterator<String> iterator = adListCache.snapshot().keySet().iterator();
        for (int i = 0; i < adListCache.size(); i++) {
            String cachedKey = iterator.next();
            AdViewUtil.logInfo("getAdapter Maps " + cachedKey + " : " + adListCache.get(cachedKey));
        }

        if (null == adListCache.get(key)) {
            return null;
        }

        return adListCache.get(key);

    }

    /**
     * Because the maps are static, this clears configs, cached adapters, layouts and listeners for
     * every manager instance, not just this one. The scheduler belongs to ConfigReportManager, so
     * shutdownNow stops it for every caller too. configuration itself is left in place.
     */
    public void destroy() {

        try {
            ScheduledExecutorService scheduler = getScheduler();
            if (null != scheduler) {
                scheduler.shutdownNow();
            }
            if (null != adLayoutList) {
                adLayoutList.clear();
            }

            if (null != adConfigList) {
                adConfigList.clear();
            }

            // 清空 adapter
            if (null != adListCache) {
                adListCache.evictAll();
            }

            // 清空listener
            if (null != bannerListenerList) {
                bannerListenerList.clear();
            }
            if (null != instlListenerList) {
                instlListenerList.clear();
            }
            if (null != spreadListenerList) {
                spreadListenerList.clear();
            }
            if (null != nativeListenerList) {
                nativeListenerList.clear();
            }
            if (null != videoListenerList) {
                videoListenerList.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The suffix is appended before storing: ("abc", "_banner") is stored under "abc_banner" in
     * the banner map. The cast throws ClassCastException if the listener does not match the
     * suffix's interface. Any unknown suffix is only logged.
     */
    protected void setAdListener(String key, String mKeySuffix, Object listener) {

        key += mKeySuffix;
        if (mKeySuffix.equals(BANNER_SUFFIX)) {
            if (null == bannerListenerList) {
                bannerListenerList = new HashMap<String, AdViewBannerListener>();
            }
            bannerListenerList.put(key, (AdViewBannerListener) listener);
        } else if (mKeySuffix.equals(INSTL_SUFFIX)) {
            if (null == instlListenerList) {
                instlListenerList = new HashMap<String, AdViewInstlListener>();
            }
            instlListenerList.put(key, (AdViewInstlListener) listener);
        } else if (mKeySuffix.equals(SPREAD_SUFFIX)) {
            if (null == spreadListenerList) {
                spreadListenerList = new HashMap<String, AdViewSpreadListener>();
            }
            spreadListenerList.put(key, (AdViewSpreadListener) listener);
        } else if (mKeySuffix.equals(NATIVE_SUFFIX)) {
            if (null == nativeListenerList) {
                nativeListenerList = new HashMap<String, AdViewNativeListener>();
            }
            nativeListenerList.put(key, (AdViewNativeListener) listener);
        } else if (mKeySuffix.equals(VIDEO_SUFFIX)) {
            if (null == videoListenerList) {
                videoListenerList = new HashMap<String, AdViewVideoListener>();
            }
            videoListenerList.put(key, (AdViewVideoListener) listener);
        } else {
            AdViewUtil.logInfo("error suffix");
        }

    }

    /**
     * A key that already ends with any known suffix is used as is; otherwise mKeySuffix is
     * appended. For example, ("abc","_instl") and ("abc_instl","_instl") both look up "abc_instl".
     * mKeySuffix alone chooses which map is searched.
     */
    public Object getAdInteface(String key, String mKeySuffix) {

        AdViewUtil.logInfo(key + "  :  " + mKeySuffix);
        String keyString;

            // key 已带后缀时直接使用，否则拼上后缀
            if (!TextUtils.isEmpty(mKeySuffix) && !key.endsWith(BANNER_SUFFIX) && !key.endsWith(INSTL_SUFFIX) && !key.endsWith(SPREAD_SUFFIX) && !key.endsWith(NATIVE_SUFFIX) && !key.endsWith(VIDEO_SUFFIX)) {
                keyString = key + mKeySuffix;
            } else {
                keyString = key;
            }

        Object listener = null;
        if (mKeySuffix.equals(BANNER_SUFFIX)) {
            listener = bannerListenerList.get(keyString);
        } else if (mKeySuffix.equals(INSTL_SUFFIX)) {
            listener = instlListenerList.get(keyString);
        } else if (mKeySuffix.equals(SPREAD_SUFFIX)) {
            listener = spreadListenerList.get(keyString);
        } else if (mKeySuffix.equals(NATIVE_SUFFIX)) {
            listener = nativeListenerList.get(keyString);
        } else if (mKeySuffix.equals(VIDEO_SUFFIX)) {
            listener = videoListenerList.get(keyString);
        } else {
            AdViewUtil.logInfo("error suffix");
        }

        return listener;
    }

    /**
     * Results from the cache and from the network both go through the same merge. A load failure
     * is only logged and leaves adConfigList unchanged.
     */
    private class AdConfigInterface implements ConfigInterface {

        @Override
        public void onConfigLoadedFromCache(List<AdRation> list) {
            AdViewUtil.logInfo("onConfigLoadedFromCache");
            update(list);
        }

        @Override
        public void onConfigLoadedFromInternet(List<AdRation> list) {
            AdViewUtil.logInfo("onConfigLoadedFromInternet");
            update(list);
        }

        @Override
        public void onConfigLoadedFialed(String error) {
            AdViewUtil.logInfo("onConfigLoadedFialed " + error);

        }

        /**
         * A fetched config replaces the old entry for its key, but first takes over the old
         * entry's context reference. This way a context stored by InitRunnable survives a refresh,
         * while count and active ration come from the new object. If an exception occurs, entries
         * merged before it stay in the map.
         */
        private void update(List<AdRation> list) {
            try {
                for (AdRation remoteConfig : list) {
                    // 已有同 key 的配置时，沿用旧配置的 context
                    if (adConfigList.containsKey(remoteConfig.getKey())) {

                        AdRation adRation = adConfigList.get(remoteConfig.getKey());
                        if (null != adRation) {
                            remoteConfig.setContextReference(adRation.getContextReference());
                        }
                    }
                    adConfigList.put(remoteConfig.getKey(), remoteConfig);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public int getAdCount(String key) {
        return adConfigList.get(key).getAdCount();
    }

    protected void setAdCount(String key, int count) {
        adConfigList.get(key).setAdCount(count);
    }

    /**
     * An unknown key is ignored silently, so InitRunnable can call this even when the context
     * cannot be stored.
     */
    private void setAdRationContext(String adRationKey, Context contextReference) {

        if (adConfigList.size() == 0 || null == adConfigList.get(adRationKey)) {
            return;
        }
        adConfigList.get(adRationKey).setContextReference(contextReference);
    }

    public Context getAdRationContext(String adRationKey) {

        if (null == adConfigList.get(adRationKey)) {
            return null;
        }
        return adConfigList.get(adRationKey).getContextReference();
    }

    /**
     * The executor comes from the ConfigReportManager singleton, so every manager sharing that
     * context gets the same scheduler.
     */
    protected ScheduledExecutorService getScheduler() {
        return ConfigReportManager.getInstance(applicationContext).getScheduler();
    }

    protected synchronized AdRation getAdRation(String key) {
        return adConfigList.get(key);
    }

    /**
     * Returns null both for an unknown key and for a config that has no active ration yet.
     * InitRunnable sets the active ration before posting handle.
     */
    protected synchronized Ration getActiveRation(String key) {
        if (null == adConfigList.get(key)) {
            return null;
        }

        return adConfigList.get(key).getActiveRation();
    }

    /**
     * If destroy or anything else left the cache null, a new cache of maxMemory/8 entries is
     * created before storing. A put under an existing key replaces the old adapter.
     */
    protected void storeAdapter(String key, AdViewAdapter adapter) {

        if (null == adListCache) {

            int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
            AdViewUtil.logInfo("cache size is : " + maxSize);
            adListCache = new LruCache<String, AdViewAdapter>(maxSize);

            AdViewUtil.logInfo("cache has been released,init again");
        }

        adListCache.put(key, adapter);
        AdViewUtil.logInfo("adapter size is : " + adListCache.size());

        Iterator<String> iterator = adListCache.snapshot().keySet().iterator();
        for (int i = 0; i < adListCache.size(); i++) {
            String cachedKey = iterator.next();
            AdViewUtil.logInfo("adapter has key=" + cachedKey + " adapter =" + adListCache.get(cachedKey));
        }

    }

    /**
     * The context is the one InitRunnable stored for this key; it can be null if no context was
     * given.
     */
    @Deprecated
    public synchronized AdViewLayout getView(AdViewManager adViewManager, String key) {

        return getView(getAdRationContext(key), adViewManager, key);

    }

    /**
     * With join true, a new layout is always built and replaces any soft reference held for
     * identify. With join false, it behaves like the reusing getView below.
     */
    @Deprecated
    public synchronized AdViewLayout getView(AdViewManager adViewManager, String identify, boolean join) {

        AdViewLayout adViewLayout = null;

        try {

            if (join) {

                if (null == adLayoutList) {
                    adLayoutList = new HashMap<>();
                }

                adViewLayout = new AdViewLayout(getAdRationContext(identify), adViewManager);

                // 控制关闭按钮
                if (configuration.bannerSwitcher == InitConfiguration.BannerSwitcher.CANCLOSED) {
                    adViewLayout.setCloceBtn(true);
                } else {
                    adViewLayout.setCloceBtn(false);
                }

                adLayoutList.put(identify, new SoftReference<AdViewLayout>(adViewLayout));
                Ration activeRation = getActiveRation(identify);
                if (null != activeRation) {
                    adViewLayout.updateRation(activeRation);
                }
            } else {
                adViewLayout = getView(getAdRationContext(identify), adViewManager, identify);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return adViewLayout;
    }

    /**
     * 获取 key 对应的 layout，没有则新建，并用当前 ration 更新
     */
    protected synchronized AdViewLayout getView(Context context, AdViewManager adViewManager, String key) {

        // A layout is reused when its soft reference is still live; otherwise a new one is created
        // and registered. In both cases the layout receives the key's current active ration,
        // because a reused banner would otherwise keep showing the data of the previous ration.
        // Exceptions are printed, and the layout built so far, or null, is returned.
        AdViewLayout adViewLayout = null;
        try {
            if (null == adLayoutList) {
                adLayoutList = new HashMap<>();
            }

            // 复用
            if (null != adLayoutList.get(key)) {
                // get() returns null once the runtime has cleared the soft reference, which leads
                // to a fresh layout below.
                adViewLayout = adLayoutList.get(key).get();
            }

            // 如果 banner 还没初始化，就直接初始化
            if (null == adViewLayout) {
                adViewLayout = new AdViewLayout(context, adViewManager);

                // 控制关闭按钮
                if (configuration.bannerSwitcher == InitConfiguration.BannerSwitcher.CANCLOSED) {
                    adViewLayout.setCloceBtn(true);
                } else {
                    adViewLayout.setCloceBtn(false);
                }

                adLayoutList.put(key, new SoftReference<AdViewLayout>(adViewLayout));
            }

            // 由于 banner 得以复用，所以需要更新数据
            Ration activeRation = getActiveRation(key);
            if (null != activeRation) {
                adViewLayout.updateRation(activeRation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adViewLayout;
    }

    // 按权重或轮换顺序选取一条 ration
    protected synchronized Ration getRation(AdRation adRation) {

        // r is drawn from [0, 100) and the weights are summed until the total reaches r. With
        // weights 30, 50, 20 and r = 65, the total after the first is 30, which is below 65, and
        // after the second it is 80, so the second ration is chosen. If all weights add up to less
        // than r, the last ration is returned; an empty list returns null.
        if (null == adRation) {
            AdViewUtil.logInfo("getRation is null");
        }

        double r, s;
        Iterator<Ration> it;
        Ration ration = null;

        Random random = new Random();
        r = random.nextDouble() * 100;
        s = 0;

        // dispatchMode 0 selects the weighted draw over the full list. Any other value takes the
        // next entry from the rollover iterator, so repeated calls walk the list in order and
        // return null once it runs out.
        if (AdViewUtil.dispatchMode == 0) {
            it = adRation.getRation().iterator();
        } else {
            it = adRation.getRollovers();
        }

        while (it.hasNext()) {
            ration = it.next();

            if (AdViewUtil.dispatchMode != 0) {
                return ration;
            }

            s += ration.weight;
            if (s >= r) {
                break;
            }

        }

        return ration;
    }

    /**
     * Advances the given iterator by one step. It returns null when the iterator is null or
     * exhausted.
     */
    protected synchronized Ration getRollover(Iterator<Ration> it) {

        if (it == null) {
            return null;
        }

        Ration ration = null;

        if (it.hasNext()) {
            ration = it.next();
        }

        return ration;
    }

    protected synchronized int getAdListSize() {

        if (null != adConfigList) {
            return adConfigList.size();
        }

        return 0;
    }

    /**
     * When com.kuaiyou.utils.AdViewUtils is absent, the lookup throws and the adfill reordering is
     * skipped.
     */
    protected synchronized void resetRollover(AdRation adRation) {

        // Class.forName only checks whether the external utilities class is present. If it is
        // missing, ClassNotFoundException skips the ad-fill reordering. In every case the finally
        // block rebuilds the rollover iterator from the current list, so rollover dispatch starts
        // again from the first ration. Exceptions other than ClassNotFoundException still
        // propagate after that reset.
        try {
            Class<?> adViewUtilsClass = Class.forName("com.kuaiyou.utils.AdViewUtils");

            List<Ration> rationList = null;
            if (null != adConfigList) {
                rationList = (List) adConfigList.get(adRation.getKey() + adRation.getSuffix());
            }

            if (null != rationList) {
                adRation.setRation(rationList);
            }

            // 修改 adRation 的ration
            if (null != adViewUtilsClass && adRation.isHasAdFill()) {
                // The banner counters from AdViewUtil are used here for every format, not just
                // banners.
                resetList(adRation.getRation(), adRation.getKey(), adRation.getSuffix()
                        , AdViewUtil.adfill_count_banner
                        , AdViewUtil.common_count_banner
                        , AdViewUtil.adfill_precent_banner);
            }

        }
        // 未集成该 SDK 类时跳过
        catch (ClassNotFoundException e) {

        } finally {
            adRation.setRollovers(adRation.getRation().iterator());
        }
    }

    /**
     * Mutates the given list in place and returns the same list. If the ad-fill share
     * adFillCount/all exceeds adFillPercent, or both counts are zero, a fresh ad-fill ration is
     * appended last; otherwise it is put first. For example, counts 3 and 1 with percent 0.5 give
     * 0.75, so it goes last, while counts 1 and 3 give 0.25, so it goes first.
     */
    protected List<Ration> resetList(List<Ration> list, String key, String suffix, int adFillCount, int commonCount, double adFillPercent) {

        int all = adFillCount + commonCount;

        // Only the first ad-fill entry is removed, because of the break; any later ad-fill entries
        // stay in the list.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type == ConfigReportManager.ADFILL_TYPE) {
                list.remove(i);
                break;
            }
        }

        if (all != 0) {
            if ((double) adFillCount / all > adFillPercent) {
                // On an empty list, index 0 and size() are the same position, so both branches
                // append.
                if (list.isEmpty())
                    list.add(0, ConfigReportManager.getInstance(applicationContext).getAdFill(key, suffix));
                else
                    list.add(list.size(), ConfigReportManager.getInstance(applicationContext).getAdFill(key, suffix));
            } else {
                list.add(0, ConfigReportManager.getInstance(applicationContext).getAdFill(key, suffix));
            }
        } else {
            list.add(list.isEmpty() ? 0 : list.size(), ConfigReportManager.getInstance(applicationContext).getAdFill(key, suffix));
        }
        return list;
    }

    // 移除旧视图后，按 ration 类型设置布局参数并加入广告视图
    public void pushSubView(AdViewLayout adViewLayout, View inView, Ration ration) {

        // Existing children are removed before the ration is checked, so a null ration leaves the
        // layout empty. Size is chosen by ration type code, and the view is added as child 0 with
        // the ration recorded on the layout.
        try {

            if (adViewLayout == null) {
                return;
            }

            if (null == inView) {
                return;
            }

            Context context = adViewLayout.getContext();
            adViewLayout.removeAllViews();

            if (ration == null) {
                return;
            }

            RelativeLayout.LayoutParams layoutParams;
            // The density stays at 2 when the reflective getDensity call fails or returns null.
            double density = 2;

            try {
                Object densityObj = AdViewUtil.invokeMethod("com.kuaiyou.utils.AdViewUtils", "getDensity", new Class[]{Context.class}, new Object[]{context});
                density = Double.valueOf(densityObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 横幅的宽度和高度
            if (ration.type == 28 || ration.type == 24) {
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else if (ration.type == 7 || ration.type == 64) {
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int) (50 * density));

            } else if (ration.type == 3) {
                // Use DPI stuff
                final float scale = adViewLayout.getContext().getResources().getDisplayMetrics().density;
                // Type 3 uses the platform display density instead of the reflective one: at
                // density 3, 320x50 becomes 960x150 pixels.
                layoutParams = new RelativeLayout.LayoutParams(Math.round(320f * scale), Math.round(50f * scale));
                // Center the ad onscreen
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            } else if (ration.type == 998 || ration.type == ConfigReportManager.ADFILL_TYPE) {

                // 320x50 is the default. At density 2 it gives 640x100, and the adSize cases
                // override it. For BANNER_AUTO_FILL, a 1080-pixel-wide device gives height 168
                // (1080 / 6.4 = 168.75, truncated).
                int widthPx = (int) (320 * density);
                int heightPx = (int) (50 * density);

                switch (getConfiguration().adSize) {
                    case BANNER_480X75:
                        widthPx = (int) (480 * density);
                        heightPx = (int) (75 * density);
                        break;
                    case BANNER_728X90:
                        widthPx = (int) (728 * density);
                        heightPx = (int) (90 * density);
                        break;
                    case BANNER_AUTO_FILL:
                        widthPx = AdViewUtil.getDeviceWidth(context);
                        heightPx = (int) (widthPx / 6.4);
                        break;
                    default:
                        break;
                }

                layoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
            } else {

                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            // The centering rule is applied to every branch. For type 3 it repeats the rule added
            // earlier, which has no further effect.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            adViewLayout.addView(inView, 0, layoutParams);
            adViewLayout.updateRation(ration);
            adViewLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按当前 banner ration 的类型向广告布局中加入 view
     */
    public void addSubView(AdViewLayout adViewLayout, View inView, String adKey) {

        // Size is chosen from the banner's active ration, not from a ration argument. A key
        // without the banner suffix gets it appended, so "abc" and "abc_banner" resolve to the
        // same config. If no active ration exists, the layout is left empty.
        if (null == adViewLayout || null == inView) {
            return;
        }

        double density = 2;

        try {
            Object densityObj = AdViewUtil.invokeMethod("com.kuaiyou.utils.AdViewUtils", "getDensity", new Class[]{Context.class}, new Object[]{applicationContext});
            density = Double.valueOf(densityObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 当前正在显示的 layout 直接 remove 就可以
        adViewLayout.removeAllViews();

        // 获取 banner 当前的 ration
        Ration activeRation = getActiveRation(adKey.endsWith(BANNER_SUFFIX) ? adKey : adKey + BANNER_SUFFIX);
        if (null == activeRation) {
            AdViewUtil.logInfo("activeRation is null");
            return;
        }

        RelativeLayout.LayoutParams layoutParams;

        // For types 33 and 42, an empty LinearLayout is added first. inView is then inserted at
        // index 0, so it comes before that LinearLayout among the children.
        if (activeRation.type == 33 || activeRation.type == 42) {
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            LinearLayout linearLayout = new LinearLayout(adViewLayout.getContext());
            adViewLayout.addView(linearLayout);
        } else if (activeRation.type == 59) {

            // Type 59 uses a fixed 50-density-unit height only when adGdtSize is BANNER; every
            // other value wraps content.
            switch (configuration.adGdtSize) {
                case BANNER:
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (50 * density));
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    break;
                default:
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    break;
            }


        } else {

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }

        adViewLayout.addView(inView, 0, layoutParams);
        adViewLayout.updateRation(activeRation);
    }

    /**
     * Runs one ad request for key plus suffix: it checks the config, stores the context and count,
     * picks a ration, and posts handle to the main thread. It also reports the start. Any
     * exception, or a missing config, is reported to the listener as onAdFailed with the bare key.
     */
    protected class InitRunnable implements Runnable {

        private int count;
        private String key;
        private Context context;
        private WeakReference<AdViewManager> adViewManagerReference;
        private String suffix;
        private String suffixKey;

        public InitRunnable(Context context, AdViewManager adViewManager, String key, String suffix, int count) {

            this.adViewManagerReference = new WeakReference<AdViewManager>(adViewManager);
            this.key = key;
            this.context = context;
            // count is kept only within 1..5: 3 stays 3, while 0, -1 or 8 become 1.
            if (count <= 0 || count > 5) {
                count = 1;
            }
            this.count = count;
            this.suffix = suffix;
        }

        /**
         * This constructor leaves count at its default of 0, which run then stores through
         * setAdCount.
         */
        public InitRunnable(Context context, AdViewManager adViewManager, String key, String suffix) {
            this.adViewManagerReference = new WeakReference<AdViewManager>(adViewManager);
            this.context = context;
            this.key = key;
            this.suffix = suffix;
        }

        @Override
        public synchronized void run() {

            try {

                suffixKey = key + suffix;
                AdViewUtil.logInfo("InitRunnable: " + key);
                // This also fails when init never succeeded, because hasConfig is false while the
                // config map is null or empty.
                if (!hasConfig(suffixKey)) {
                    AdViewUtil.logInfo("Can not find the config with key, plz check later");

                    notifyInterface(adViewManagerReference.get(), key, suffix, "onAdFailed", new String[]{key});

                    return;
                }

                if (null != context) {
                    setAdRationContext(suffixKey, context);
                }

                setAdCount(suffixKey, count);

                // 选择哪个进行广告请求 只可以得到一条 ration
                Ration activeRation = getRation(getAdRation(suffixKey));

                // When no ration can be chosen, the subclass's priority rotation takes over
                // instead of handle.
                if (null == activeRation) {
                    adViewManagerReference.get().rotatePriAd(suffixKey);
                    return;
                }

                // The active ration is stored before handle is posted, because handle and getView
                // read it through getActiveRation. The start report runs on this runnable's
                // thread, and handle runs later on the main thread.
                AdRation adRation = adConfigList.get(suffixKey);
                adRation.setActiveRation(activeRation);

                // 在主线程中开启 handle
                handler.post(new HandleAdRunnable(adViewManagerReference.get(), suffixKey));

                ConfigReportManager.getInstance(context).reportAppStart(activeRation.startReportUrl, activeRation);

            } catch (Exception e) {

                e.printStackTrace();
                notifyInterface(adViewManagerReference.get(), key, suffix, "onAdFailed", new String[]{key});

            }

        }
    }

    /**
     * The soft reference lets the manager be reclaimed while a rotation is still queued; if it has
     * been reclaimed, run does nothing.
     */
    protected static class RotateAdRunnable implements Runnable {

        private String key;
        private SoftReference<AdViewManager> adViewManagerReference;

        public RotateAdRunnable(AdViewManager adViewManager, String key) {
            this.key = key;
            this.adViewManagerReference = new SoftReference<AdViewManager>(adViewManager);

        }

        @Override
        public void run() {

            AdViewManager adViewManager = adViewManagerReference.get();

            if (null != adViewManager) {
                adViewManager.rotateAd(key);
            }
        }
    }

    protected static class RotatePriAdRunnable implements Runnable {

        private String key;
        private SoftReference<AdViewManager> adViewManagerReference;

        public RotatePriAdRunnable(AdViewManager adViewManager, String key) {
            this.key = key;
            this.adViewManagerReference = new SoftReference<AdViewManager>(adViewManager);
        }

        @Override
        public void run() {

            AdViewManager adViewManager = adViewManagerReference.get();

            if (null != adViewManager) {
                adViewManager.rotatePriAd(key);
            }

        }
    }

    protected static class HandleAdRunnable implements Runnable {

        private String key;
        private SoftReference<AdViewManager> adViewManagerReference;

        public HandleAdRunnable(AdViewManager adViewManager, String key) {
            this.key = key;
            adViewManagerReference = new SoftReference<AdViewManager>(adViewManager);
        }

        @Override
        public void run() {

            AdViewManager adViewManager = adViewManagerReference.get();

            if (null != adViewManager) {
                adViewManager.handle(key);
            }
        }
    }

    /**
     * Returns false for null, empty or missing config, so callers need no separate init check.
     */
    protected boolean hasConfig(String key) {
        return !(null == adConfigList || adConfigList.size() == 0 || null == adConfigList.get(key));
    }

    /**
     * Maps adapter callbacks to listener methods by name and to client reports. The suffix comes
     * from the ration, and the key passed to listeners has all suffixes stripped.
     */
    public static class InnerManagerInterface implements InnerCallback {

        @Override
        public void onRequest(Context context, AdViewManager manager, Ration ration, String key) {
            ConfigReportManager.getInstance(manager.applicationContext).clientReport(getSuffixByRation(ration), REQUEST_TYPE, ration);
        }

        @Override
        public void onSuccesed(Context context, AdViewManager manager, Ration ration, String key) {

            AdViewUtil.logDebug("-------------------onSuccesed------------------");
            // For banners, any success schedules the next delayed rotation instead of calling a
            // listener. Native managers are left to onReturn. Every other manager gets
            // onAdRecieved. In all cases the rollover is then reset and a success report is sent.
            if (manager instanceof AdViewBannerManager) {
                // 只要成功就开启下一轮的请求
                manager.rotateThreadedDelayed(ration.suffixKey);
            }
            // native 由 onReturn 回调
            else if (manager instanceof AdViewNativeManager) {

            } else {

                // 回调监听
                manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdRecieved", new String[]{manager.removeSuffix(key)});
            }

            manager.resetRollover(manager.getAdRation(ration.suffixKey));
            ConfigReportManager.getInstance(manager.applicationContext).clientReport(getSuffixByRation(ration), REQUEST_SUCCESSED_TYPE, ration);

        }

        @Override
        public void onFailed(Context context, AdViewManager manager, Ration ration, String key) {

            AdViewUtil.logDebug("-------------------onFailed------------------");

            // Banner and spread managers do not report failures to their listeners. Every manager
            // then falls through to the next priority ration and sends a failure report.
            if (!(manager instanceof AdViewBannerManager) && !(manager instanceof AdViewSpreadManager)) {
                // 回调监听
                manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdFailed", new String[]{manager.removeSuffix(key)});
            }

            // 只要失败就继续请求
            manager.rotatePriAd(ration.suffixKey);

            ConfigReportManager.getInstance(manager.applicationContext).clientReport(getSuffixByRation(ration), REQUEST_FALIED_TYPE, ration);
        }

        @Override
        public void onAdReady(Context context, AdViewManager manager, Ration ration, String key) {
            manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdReady", new String[]{manager.removeSuffix(key)});
        }

        @Override
        public void onImpression(Context context, AdViewManager manager, Ration ration, String key) {
            manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdDisplay", new String[]{manager.removeSuffix(key)});
            ConfigReportManager.getInstance(manager.applicationContext).clientReport(getSuffixByRation(ration), IMPRESSION_TYPE, ration);
        }

        @Override
        public void onClicked(Context context, AdViewManager manager, Ration ration, String key) {
            manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdClick", new String[]{manager.removeSuffix(key)});
            ConfigReportManager.getInstance(manager.applicationContext).clientReport(getSuffixByRation(ration), CLICK_TYPE, ration);
        }

        @Override
        public void onClosed(Context context, AdViewManager manager, Ration ration, String key) {
            // Interstitial managers receive onAdDismiss; every other manager receives onAdClose.
            if (manager instanceof AdViewInstlManager) {
                manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdDismiss", new String[]{manager.removeSuffix(key)});
            } else {
                manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdClose", new String[]{manager.removeSuffix(key)});
            }
        }

        @Override
        public void onRotated(Context context, AdViewManager manager, Ration ration, String key) {
            // Rebuilding the rollover iterator before scheduling means the next rotation starts
            // again from the first ration.
            manager.resetRollover(manager.getAdRation(ration.suffixKey));
            manager.rotateThreadedDelayed(ration.suffixKey);
        }

        @Override
        public void onReturn(Context context, AdViewManager manager, Ration ration, String key, List<NativeAdInfo> nativeAdList) {
            manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdRecieved", new Object[]{manager.removeSuffix(key), nativeAdList});
        }

        @Override
        public void onStatusChange(Context context, AdViewManager manager, Ration ration, String key, int status) {
            manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdStatusChanged", new Object[]{manager.removeSuffix(key), status});
        }

        @Override
        public void onAdSpreadNotifyCallback(Context context, AdViewManager manager, Ration ration, String key, ViewGroup viewGroup, int ruleTime, int delayTime) {
            manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdSpreadNotifyCallback", new Object[]{manager.removeSuffix(key), viewGroup, ruleTime, delayTime});
        }

        @Override
        public void onAdStartPlay(Context context, AdViewManager manager, Ration ration, String key) {
            manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdPlayStart", new Object[]{manager.removeSuffix(key)});
            ConfigReportManager.getInstance(manager.applicationContext).clientReport(getSuffixByRation(ration), IMPRESSION_TYPE, ration);
        }

        @Override
        public void onAdEndPlay(Context context, AdViewManager manager, Ration ration, String key, Boolean isComplete) {
            manager.notifyInterface(manager, ration.parentKey, getSuffixByRation(ration), "onAdPlayEnd", new Object[]{manager.removeSuffix(key), isComplete});
        }

        /**
         * The parent key is removed from the suffix key: suffixKey "abc_banner" with parentKey
         * "abc" yields "_banner". replace removes every occurrence, not just the leading one.
         */
        private String getSuffixByRation(Ration ration) {
            if (null == ration) {
                return null;
            }
            return ration.suffixKey.replace(ration.parentKey, "");
        }
    }

    /**
     * A suffix with no matching listener interface ends the call quietly. Otherwise the listener
     * is looked up by key and suffix and invoked reflectively.
     */
    protected void notifyInterface(AdViewManager adViewManager, String key, String keyType, String method, Object[] args) {

        Class<?> classType = getClassType(keyType);

        if (null == classType) {
            return;
        }

        invokeInterface(classType, method, adViewManager.getAdInteface(key, keyType), args);

    }

    /**
     * Every occurrence of every suffix is stripped, wherever it appears: "abc_banner" becomes
     * "abc".
     */
    protected String removeSuffix(String key) {
        return key.replace(BANNER_SUFFIX, "").replace(INSTL_SUFFIX, "").replace(SPREAD_SUFFIX, "").replace(NATIVE_SUFFIX, "").replace(VIDEO_SUFFIX, "");
    }

    // 通过反射通知到具体的 interface
    protected void invokeInterface(Class<?> classType, String methodType, Object listener, Object[] args) {

        // Parameter types are rebuilt from the arguments' runtime classes. RelativeLayout,
        // LinearLayout and FrameLayout become ViewGroup, Integer becomes int, and every other
        // argument keeps its exact class. So (String, RelativeLayout, Integer, Integer) looks up a
        // method taking (String, ViewGroup, int, int). A lookup or invocation error is printed,
        // and the listener is not called.
        try {
            if (null == listener) {
                AdViewUtil.logInfo("listener is null");
                return;
            }
            Class<?>[] classes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                if (args[i].getClass() == RelativeLayout.class || args[i].getClass() == LinearLayout.class || args[i].getClass() == FrameLayout.class) {
                    classes[i] = ViewGroup.class;
                } else {
                    classes[i] = args[i].getClass() == Integer.class ? Integer.TYPE : args[i].getClass();
                }
            }
            Method interfaceMethod = classType.getMethod(methodType, classes);
            interfaceMethod.invoke(listener, args);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 根据 suffix 获取对应的 interface class，找不到时返回 null
    protected Class<?> getClassType(String keyType) {

        // Returns null for any suffix outside the five known ones, which makes notifyInterface
        // skip the call.
        Class<?> classType = null;

        if (keyType.equals(BANNER_SUFFIX)) {
            classType = AdViewBannerListener.class;
        } else if (keyType.equals(INSTL_SUFFIX)) {
            classType = AdViewInstlListener.class;
        } else if (keyType.equals(SPREAD_SUFFIX)) {
            classType = AdViewSpreadListener.class;
        } else if (keyType.equals(NATIVE_SUFFIX)) {
            classType = AdViewNativeListener.class;
        } else if (keyType.equals(VIDEO_SUFFIX)) {
            classType = AdViewVideoListener.class;
        }

        return classType;
    }


}
