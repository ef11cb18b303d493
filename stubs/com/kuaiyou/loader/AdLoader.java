package com.kuaiyou.loader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network's ad loading: for an app id and a count it gives that many plain
 * clickable ads, each showing its app id and number; an empty app id fails.
 */
public class AdLoader {

    public interface AdListener {

        void onAdLoaded(List<TextView> ads);

        void onAdFailed(String reason);
    }

    public static void loadAds(Context context, String appId, int count, AdListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onAdFailed("empty app id");
            return;
        }
        List<TextView> ads = new ArrayList<TextView>();
        for (int i = 1; i <= count; i++) {
            TextView ad = new TextView(context);
            ad.setText("Ad " + i + " of " + appId);
            ad.setClickable(true);
            ads.add(ad);
        }
        listener.onAdLoaded(ads);
    }
}
