/*
 * Bridges the game to the IronSource mediation SDK for rewarded video, interstitial and offerwall
 * ads. initSdk stores the event names used for callbacks, and init keeps the activity. login
 * starts the SDK each time the user id changes, and registers the listeners before init. Rewarded
 * video events flow from the SDK listener into notify as small string or boolean maps, while the
 * interstitial and offerwall listeners pass nothing on. Query methods answer at once with a JSON
 * string holding one flag, and the show and load methods pass a placement name straight to the
 * SDK.
 */
package com.brasafen.plugin.ironsrc;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;
import org.maifagame.game.GameActivity;

public class IronsrcHelper extends PluginListener{
    private String mAppKey;
    /**
     * Event names for rewarded video callbacks, static so every instance shares them. initSdk
     * fills them and each listener callback reads them when it fires, so they stay empty strings
     * until initSdk gets a non-null info.
     */
    static String mRewardVideoCallFunc = "";
    static String mRewardVideoStateCallFunc = "";

    private Application mApplication;

    public String TAG = "IronsrcHelper";
    /**
     * Null until the first login. login compares against it, so a repeated login with the same
     * user id does not start the SDK again.
     */
    private String mUserId = null;
    private boolean mHasLogin = false;

    public IronsrcHelper(Application application, String appkey) {
        mApplication = application;
        mAppKey = appkey;
    }

    @Override
    public void initSdk(JSONObject info) {

        if (info != null) {
            // optString returns an empty string for a missing key, so an absent entry leaves an
            // empty event name rather than null.
            mRewardVideoCallFunc = info.optString("reward_video_event");
            mRewardVideoStateCallFunc = info.optString("reward_video_state_event");
        }
    }

    @Override
    public void init(GameActivity activity, Context context, Bundle savedInstanceState) {
        super.init(activity,context,savedInstanceState);
        // This stored activity is the one later passed to IronSource.init, onResume and onPause.
        mActivity = activity;
    }

    public void login(JSONObject info) {

        String user_id = info.optString("user_id", "");
        // The first call always initialises because mUserId is null; after that only a changed id
        // does. For example, login with "a", "a", "b" starts the SDK twice. A missing user_id
        // becomes an empty string, which also counts as an id.
        if (mUserId == null || !mUserId.equals(user_id)) {
            mUserId = user_id;
            this.initIronsrcSDK();
        }
    }


    private void initIronsrcSDK() {
        mHasLogin = true;
        // The listeners and the user id are set before IronSource.init, so they are in place when
        // the SDK starts.
        this.setListener();
        IronSource.setUserId(mUserId);
        IronSource.init(mActivity, mAppKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the SDK, using the activity kept by init.
        IronSource.onResume(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(mActivity);
    }

    private void setListener() {

        // Each rewarded video event becomes one notify call on mRewardVideoCallFunc with a state
        // value: open, close, start, end, success, error or click. The success and click states
        // also carry the reward name and amount.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * 视频开始播放时调用该方法
             */
            @Override
            public void onRewardedVideoAdOpened() {
                IronsrcHelper.this.notify(mRewardVideoCallFunc, new HashMap<String,String>(){{
                    put("state", "open");
                }});
            }

            /**
             * 视频关闭时调用该方法
             */
            @Override
            public void onRewardedVideoAdClosed() {
                IronsrcHelper.this.notify(mRewardVideoCallFunc, new HashMap<String,String>(){{
                    put("state", "close");
                }});

            }

            /**
             * 视频可用状态变化时调用该方法
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // Availability goes to a separate event name and carries a Boolean flag instead of
                // a state string.
                IronsrcHelper.this.notify(mRewardVideoStateCallFunc, new HashMap<String,Boolean>(){{
                    put("flag", available);
                }});
            }

            @Override
            public void onRewardedVideoAdStarted() {
                IronsrcHelper.this.notify(mRewardVideoCallFunc, new HashMap<String,String>(){{
                    put("state", "start");
                }});
            }

            /**
             * 当视频结束播放的时调用该方法
             */
            @Override
            public void onRewardedVideoAdEnded() {
                IronsrcHelper.this.notify(mRewardVideoCallFunc, new HashMap<String,String>(){{
                    put("state", "end");
                }});
            }

            /**
             * 当视频播放结束、用户观看完毕时，调用该方法
             */
            @Override
            public void onRewardedVideoAdRewarded(final Placement placement) {

                final String rewardName =  placement.getRewardName();
                // The amount is turned into text because the map holds only strings; an amount of
                // 10 becomes "10".
                final String rewardAmount = "" + placement.getRewardAmount();

                Log.d(TAG, placement.getPlacementAvailabilitySettings().toString());
                IronsrcHelper.this.notify(mRewardVideoCallFunc, new HashMap<String,String>(){{
                    put("state", "success");
                    put("rewardName", rewardName);
                    put("rewardAmount", rewardAmount);
                }});
            }

            /**
             * 当视频没法播放时，调用该方法
             * @param ironSourceError
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                // The SDK's error message is the only detail passed on with the error state.
                final String errStr = ironSourceError.getErrorMessage();

                IronsrcHelper.this.notify(mRewardVideoCallFunc, new HashMap<String,String>(){{
                    put("state", "error");
                    put("error", errStr);
                }});
            }
            /**
             * 当用户点击激励视频时，调用该方法
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                final String rewardName =  placement.getRewardName();
                final String rewardAmount = "" + placement.getRewardAmount();
                System.out.printf("ironsrc onRewardedVideoAdClicked : %s\n", rewardName);
                IronsrcHelper.this.notify(mRewardVideoCallFunc, new HashMap<String,String>(){{
                    put("state", "click");
                    put("rewardName", rewardName);
                    put("rewardAmount", rewardAmount);
                }});
            }
        });


        // Every interstitial callback is empty, so no interstitial event reaches the game;
        // readiness is read by polling hasInterstitial.
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * 插屏广告加载完成时调用
             */
            @Override
            public void onInterstitialAdReady() {

            }

            /**
             * 加载失败
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            }

            /**
             * 插屏广告打开时调用
             */
            @Override
            public void onInterstitialAdOpened() {

            }

            /**
             * 当广告关闭时调用
             */
            @Override
            public void onInterstitialAdClosed() {

            }

            /**
             * 当展示出广告时调用
             */
            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            /**
             * 当展示广告失败时调用
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            }

            /**
             * 当点击广告时调用
             */
            @Override
            public void onInterstitialAdClicked() {

            }

        });

        // Offerwall callbacks are likewise empty, apart from the credit callback's return value.
        IronSource.setOfferwallListener(new OfferwallListener() {
            /**
             *  积分墙打开时调用
             */
            @Override
            public void onOfferwallOpened() {

            }

            /**
             * 积分墙展示失败时调用
             */
            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
            }

            /**
             * 当完成一次广告调用该方法
             */
            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                // Returns true for every credit event, whatever the credit counts are.
                return true;
            }

            /**
             * 获取积分失败时调用
             */
            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
            }

            /**
             * 当可以展示广告时回调
             */
            @Override
            public void onOfferwallAvailable(boolean available) {
            }

            /**
             * 关闭时调用
             */
            @Override
            public void onOfferwallClosed() {
            }
        });
    }


    /**
     * Answers at once with JSON text such as {"flag":true}, and the data argument is not read.
     * Because the return sits in finally, text is still returned if the put throws, just without
     * the flag.
     */
    public String hasRewardedVideo(JSONObject data) {
        boolean available =  IronSource.isRewardedVideoAvailable();

        JSONObject callbackJson  = new JSONObject();
        try {
            callbackJson.put("flag", available);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return callbackJson.toString();
        }
    }

    public String isRewardedVideoCappedForPlacement(JSONObject data) {
        // A missing placement gives null, which is passed to the SDK as is.
        String placement = data.optString("placement", null);
        boolean result = IronSource.isRewardedVideoPlacementCapped(placement);

        JSONObject callbackJson  = new JSONObject();
        try {
            callbackJson.put("flag", result);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return callbackJson.toString();
        }
    }


    public void showRewardedVideo(JSONObject data) {
        // optString with an empty default never yields null, so the dynamic user id is set on
        // every call, even when uuid is absent.
        String user_id = data.optString("uuid", "");
        String placement = data.optString("placement", null);

        if (user_id != null) {
            IronSource.setDynamicUserId(user_id);
        }

        // The outcome arrives later through the rewarded listener as open, start, end, success or
        // error states, not as a return value.
        IronSource.showRewardedVideo(placement);
    }



    public void loadInterstitial(JSONObject data) {
        // Only starts a load, and the data argument is unused. Completion is seen by polling
        // hasInterstitial, since the interstitial listener is empty.
        IronSource.loadInterstitial();
    }

    public String hasInterstitial(JSONObject data) {
        // Gives the same flag JSON as hasRewardedVideo, built from the SDK's ready state.
        boolean available =  IronSource.isInterstitialReady();

        JSONObject callbackJson  = new JSONObject();
        try {
            callbackJson.put("flag", available);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return callbackJson.toString();
        }
    }


    public void showInterstitial(JSONObject data) {
        String placement = data.optString("placement", null);
        IronSource.showInterstitial(placement);
    }


    public String isInterstitialCappedForPlacement(JSONObject data) {
        String placement = data.optString("placement", null);
        // Returns the flag JSON telling whether the SDK reports this placement as capped; a
        // missing placement is passed as null.
        boolean result = IronSource.isInterstitialPlacementCapped(placement);

        JSONObject callbackJson  = new JSONObject();
        try {
            callbackJson.put("flag", result);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return callbackJson.toString();
        }
    }


    public void showOfferwall(JSONObject data) {
        String placement = data.optString("placement", null);
        // The outcome is not reported back to the game, because the offerwall listener sends
        // nothing.
        IronSource.showOfferwall(placement);
    }
}
