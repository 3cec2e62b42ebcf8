// Stand-in for the IronSource ad SDK, which no registry here serves: it stores nothing it is handed
// and serves no ad. It never reports a rewarded video available, and its show calls display nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public static void init(Activity activity, String appKey) {
    }

    /**
     * The SDK learns of the activity's resume and pause through these calls, and this stub ignores
     * them.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
    }

    public static void showRewardedVideo() {
    }

    public static void showInterstitial() {
    }
}
