// Stand-in for the IronSource ad mediation SDK, which no registry here serves: the members that
// IronsrcHelper calls, and no ads.
// After init a rewarded video is available; showing it plays it through the listener and uses it
// up. loadInterstitial makes one interstitial ready, which a show uses up. Capping is state that the
// host's side sets, as the ad network's dashboard would; the reward is this stand-in's setting.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    private static final String TAG = "IronSource";
    private static final String NOT_INITIALISED = "IronSource is not initialised";
    private static RewardedVideoListener rewardedVideoListener = null;
    private static InterstitialListener interstitialListener = null;
    private static OfferwallListener offerwallListener = null;
    private static boolean initialized = false;
    private static boolean rewardedVideoAvailable = false;
    private static boolean interstitialReady = false;
    private static Activity resumedActivity = null;
    private static String userId = null;
    private static String rewardName = "coins";
    private static int rewardAmount = 10;
    private static final Set<String> cappedPlacements = new HashSet<>();

    private IronSource() {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Sets the same field as setUserId here, while in the real SDK the dynamic id is a separate
     * value that can be changed after init.
     */
    public static void setDynamicUserId(String id) {
        userId = id;
    }

    public static void init(Activity activity, String appKey) {
        Log.i(TAG, "init " + appKey + " for user " + userId);
        initialized = true;
        setRewardedVideoAvailable(true);
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static boolean isRewardedVideoPlacementCapped(String placement) {
        return cappedPlacements.contains(placement);
    }

    /**
     * Both ad types share one capped set here, so capping a name caps it for rewarded videos and
     * interstitials alike. The real SDK caps placements per ad unit.
     */
    public static boolean isInterstitialPlacementCapped(String placement) {
        return cappedPlacements.contains(placement);
    }

    public static void showRewardedVideo(String placement) {
        if (!initialized || !rewardedVideoAvailable) {
            IronSourceError error = new IronSourceError(initialized ? "no rewarded video available" : NOT_INITIALISED);
            Log.e(TAG, error.getErrorMessage());
            // Before init the game may not have set its listener yet.
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(error);
            }
            return;
        }
        Log.i(TAG, "rewarded video " + placement + " for user " + userId);
        // Every callback runs synchronously inside this call here, whereas the real SDK shows the
        // ad on its own screen and reports back afterwards.
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placement, rewardName, rewardAmount,
                isRewardedVideoPlacementCapped(placement)));
        rewardedVideoListener.onRewardedVideoAdClosed();
        setRewardedVideoAvailable(false);
    }

    private static void setRewardedVideoAvailable(boolean available) {
        rewardedVideoAvailable = available;
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    public static void loadInterstitial() {
        if (!initialized) {
            Log.e(TAG, NOT_INITIALISED);
            return;
        }
        // Ready at once here. The real SDK loads in the background and reports
        // onInterstitialAdReady or a load failure later.
        interstitialReady = true;
        interstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial(String placement) {
        if (!interstitialReady) {
            Log.e(TAG, "no interstitial ready");
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError("no interstitial ready"));
            }
            return;
        }
        Log.i(TAG, "interstitial " + placement);
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static void showOfferwall(String placement) {
        if (!initialized) {
            Log.e(TAG, NOT_INITIALISED);
            return;
        }
        Log.i(TAG, "offerwall " + placement);
        offerwallListener.onOfferwallOpened();
        offerwallListener.onOfferwallClosed();
    }

    /** For the host's side: the activity between onResume and onPause, or null. */
    public static Activity getResumedActivity() {
        return resumedActivity;
    }

    /** For the host's side: caps or uncaps a placement. */
    public static void setPlacementCapped(String placement, boolean capped) {
        if (capped) {
            cappedPlacements.add(placement);
        } else {
            cappedPlacements.remove(placement);
        }
    }
}
