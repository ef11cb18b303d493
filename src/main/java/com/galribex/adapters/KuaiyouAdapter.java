/*
 * Loads ads through AdLoader for one ration and routes them by the kind of manager. Native
 * managers get the ads' text as NativeAdInfo. Banners get the first ad pushed into the key's view.
 * Spread managers get it placed in their container for ruleTime seconds. Other managers keep it
 * until showAd puts it in a dialog. Each step goes to the InnerCallback: onRequest before loading,
 * then onSuccesed plus an event for the manager kind, or onFailed.
 */
package com.galribex.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galribex.manager.AdViewBannerManager;
import com.galribex.manager.AdViewNativeManager;
import com.galribex.manager.AdViewSpreadManager;
import com.galribex.manager.AdViewVideoManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Extra;
import com.kuaiyou.loader.AdLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for the network that is here, com.kuaiyou: ration types 998 and 997 (adfill).
 */
public class KuaiyouAdapter extends AdViewAdapter {

    private View adView;

    @Override
    protected void handle() {
        callback.onRequest(context, manager, ration, key);
        // Only native managers ask for more than one ad, and they take the count for this key from
        // the manager.
        int count = manager instanceof AdViewNativeManager ? manager.getAdCount(key) : 1;
        AdLoader.loadAds(context, ration.appId, count, new AdLoader.AdListener() {
            @Override
            public void onAdLoaded(List<TextView> ads) {
                show(ads);
            }

            @Override
            public void onAdFailed(String reason) {
                callback.onFailed(context, manager, ration, key);
            }
        });
    }

    private void show(List<TextView> ads) {
        if (manager instanceof AdViewNativeManager) {
            ArrayList<NativeAdInfo> nativeAdList = new ArrayList<NativeAdInfo>();
            for (TextView ad : ads) {
                // Native listeners receive only the text of each ad.
                nativeAdList.add(new NativeAdInfo(ad.getText().toString()));
            }
            callback.onSuccesed(context, manager, ration, key);
            callback.onReturn(context, manager, ration, key, nativeAdList);
            return;
        }

        // Non-native managers use just the first ad. It is kept in adView for showAd and for the
        // spread timer.
        adView = ads.get(0);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClicked(context, manager, ration, key);
            }
        });

        if (manager instanceof AdViewBannerManager) {
            // Success and impression are reported only after the view is in the key's banner view
            // together with its ration.
            manager.pushSubView(manager.getView(manager, key), adView, ration);
            callback.onSuccesed(context, manager, ration, key);
            callback.onImpression(context, manager, ration, key);
        } else if (manager instanceof AdViewSpreadManager) {
            final ViewGroup container = ((AdViewSpreadManager) manager).getContainer(key);
            Extra extra = manager.getExtra(key);
            container.addView(adView);
            callback.onSuccesed(context, manager, ration, key);
            callback.onImpression(context, manager, ration, key);
            // The spread listener learns ruleTime and delayTime before the removal timer starts.
            callback.onAdSpreadNotifyCallback(context, manager, ration, key, container, extra.ruleTime, extra.delayTime);
            // After ruleTime seconds (5 gives 5000 ms) the ad is removed on the main thread and
            // the close is reported. delayTime is only passed on here and is not waited for.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.removeView(adView);
                    callback.onClosed(context, manager, ration, key);
                }
            }, extra.ruleTime * 1000L);
        } else {
            // Interstitial and video managers get onAdReady instead of an impression; the
            // impression comes when showAd displays the ad.
            callback.onSuccesed(context, manager, ration, key);
            callback.onAdReady(context, manager, ration, key);
        }
    }

    /**
     * Shows the ad in a dialog; a video plays until the dialog is dismissed.
     */
    @Override
    public void showAd() {
        // adView is set only after a non-native load succeeds, so a call made earlier, or made on
        // a native manager, only logs.
        if (null == adView) {
            AdViewUtil.logInfo("no ad loaded for " + key);
            return;
        }
        final boolean video = manager instanceof AdViewVideoManager;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(adView);
        // Dismissing the dialog is the only end of play reported, always as complete, and it is
        // followed by the close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (video) {
                    callback.onAdEndPlay(context, manager, ration, key, true);
                }
                callback.onClosed(context, manager, ration, key);
            }
        });
        dialog.show();
        // Video reports play start in place of an impression.
        if (video) {
            callback.onAdStartPlay(context, manager, ration, key);
        } else {
            callback.onImpression(context, manager, ration, key);
        }
    }
}
