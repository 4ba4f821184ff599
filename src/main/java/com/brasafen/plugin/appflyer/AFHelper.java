/*
 * Connects plugin calls to the AppsFlyer SDK for attribution and event tracking. start initialises
 * the SDK with this object as the conversion listener, and the conversion success or failure
 * callback wraps its outcome in a PluginEvent kept in event. That result is delivered only once
 * both the event and the callback name from initSdk exist, so whichever of the two arrives second
 * triggers delivery through notifyDeepLink; getDeepLink returns the same result on request.
 * trackEvent maps plugin event keys to AppsFlyer event names and values, and login sets the
 * customer user id.
 */
package com.brasafen.plugin.appflyer;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.ApiResult;
import org.brasafen.plugins.PluginEvent;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginTrackListener;
import org.brasafen.plugins.TrackEventName;

public class AFHelper extends PluginListener implements AppsFlyerConversionListener,PluginTrackListener {
    private static String TAG = "AFHelper";

    private String mAppKey;
    /**
     * Callback name for the deep-link result; it stays null until initSdk, which holds back
     * delivery.
     */
    private String mDeepLinkEvent = null;

    public AFHelper(String appKey) {
        mAppKey = appKey;
    }
    @Override
    public void start(Application application) {
        Log.d(TAG,"[start] appkey:" + mAppKey);
        AppsFlyerLib.getInstance().init(mAppKey, this, application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application);
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    /**
     * Latest conversion outcome; a later callback replaces it and, once initSdk has run, is
     * delivered as well.
     */
    private PluginEvent event = null;

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        String conversion = new JSONObject(conversionData).toString();
        Log.d(TAG,"[start] onInstallConversionDataLoaded:" + conversion);
        // The anonymous subclass carries the conversion data, as JSON text, in a field named
        // deeplink.
        event = new PluginEvent(mDeepLinkEvent) {
            String deeplink = conversion;
        }.putResult(ApiResult.successed);
        notifyDeepLink();
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
        Log.d(TAG,"[start] onInstallConversionFailure:" + errorMessage);
        event = new PluginEvent(mDeepLinkEvent) {
            String errormsg = errorMessage;
        }.putResult(ApiResult.failure);
        notifyDeepLink();
    }

    /**
     * App-open attribution is only logged, one line per key, and produces no plugin event.
     */
    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        for (String attrName : attributionData.keySet()) {
            Log.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
        }
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.d(TAG, "error onAttributionFailure : " + errorMessage);
    }


    @Override
    public void trackEvent(JSONObject params){
        Log.d(TAG,"进入appflyer的trackevent");
        try {
           // A missing event_key or required field throws JSONException, which is caught below, so
           // nothing is tracked; unknown keys are ignored.
           String eventKey =  params.getString("event_key");
           if(eventKey.equals(TrackEventName.EVENTNAME_REGISTER)){

               String accountType =params.getString("account_type");
               Map<String, Object> eventValue = new HashMap();
               eventValue.put("af_registration_method", accountType);
               AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", eventValue);
           }else if(eventKey.equals(TrackEventName.EVENTNAME_LOGIN)){

               HashMap eventValue = new HashMap();
               AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValue);
           }
           else if(eventKey.equals(TrackEventName.EVENTNAME_PURCHASE)){

               Map<String, Object> eventValue = new HashMap();
               // price is required; the other purchase fields fall back to unknown, so price 4.99
               // with no currency sends af_currency as unknown.
               eventValue.put("af_revenue", params.getDouble("price"));
               eventValue.put("af_content_id", params.optString("recharge_id","unknown"));
               eventValue.put("af_content_type", params.optString("recharge_type","unknown"));
               eventValue.put("af_currency", params.optString("currency","unknown"));
               AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValue);


           }
           else if(eventKey.equals(TrackEventName.EVENTNAME_FINISHTUTORIAL)){

               HashMap eventValue = new HashMap();
               AppsFlyerLib.getInstance().trackEvent(mContext, "af_tutorial_completion", eventValue);
           }else if(eventKey.equals(TrackEventName.EVENTNAME_CUSTOME)){
               String name = params.getString("name");
               Map<String, Object> eventValue = new HashMap();
               Iterator<String> keys = params.keys();
               while (keys.hasNext()) {
                   String key = keys.next();

                   // Every other key becomes an event value, e.g. {event_key, name: level_up,
                   // level: 5} tracks level_up with {level: 5}.
                   if(!key.equals("name") &&!key.equals("event_key")){
                       eventValue.put(key, params.getString(key));
                   }

               }
               AppsFlyerLib.getInstance().trackEvent(mContext, name, eventValue);
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        Log.e(TAG,"进入appflyer的 ondestroy");
    }

    @Override
    public void initSdk(JSONObject params){
        // Without a default, optString gives an empty string when the key is absent. After this
        // call the name is therefore never null, so a conversion result that arrived earlier is
        // sent now.
        mDeepLinkEvent = params.optString("deep_link_callfunc");
        notifyDeepLink();
    }



    public void login(JSONObject params){
        String userid = params.optString("user_id","");

        if (userid != null)
        {
            HashMap map =new HashMap();
            // Pass all login fields to AppsFlyer as additional data
            try {
                // All params, user_id included, are copied; if reading one fails, the keys copied
                // before it are still sent.
                Iterator<String>  keys = params.keys();
                while (keys.hasNext())
                {

                    String key = keys.next();
                    map.put(key,params.get(key));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppsFlyerLib.getInstance().setCustomerUserId(userid);
            AppsFlyerLib.getInstance().setAdditionalData(map);
        }
    }
    /**
     * Needs both a result and a callback name; if one is missing, the later of initSdk and the
     * conversion callback delivers it.
     */
    private void notifyDeepLink() {
        if (event != null && mDeepLinkEvent != null) {
            // A result that came before initSdk was made without the callback name.
            event.callfunc = mDeepLinkEvent;
            notify(event);
        }
    }
    /**
     * Returns the stored outcome. Before any conversion callback, it returns a failure event with
     * errormsg waiting af response, addressed to the current callback name, which may still be
     * null.
     */
    public String getDeepLink(JSONObject params){
        if(event != null) {
            return event.toString();
        }else{
            return new PluginEvent(mDeepLinkEvent) {
                String errormsg = "waiting af response";
            }.putResult(ApiResult.failure).toString();
        }
    }
}
