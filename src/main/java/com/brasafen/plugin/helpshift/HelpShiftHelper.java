/*
 * Bridges JSON requests from the plugin layer to the Helpshift support SDK. The constructor hands
 * Support to Core, installs it with in-app notification display turned off, and registers this
 * object as the Support delegate. Login, logout and the show methods each take a JSONObject. The
 * show methods pass the activity held in the inherited mActivity field, and they turn optional
 * tags, metadata and issue fields into a config map through parseParams. They call the overload
 * without config whenever that map comes back empty.
 */
package com.brasafen.plugin.helpshift;

import android.app.Application;
import android.net.Uri;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;

public class HelpShiftHelper  extends PluginListener implements Support.Delegate{

    public String TAG = "HelpShiftHelper";
    public HelpShiftHelper(Application application, String apiKey, String domain, String appId) {
        // Support is handed to Core before install, so the install call runs with that module
        // already set up.
        Core.init(Support.getInstance());
        InstallConfig installConfig = new InstallConfig.Builder().setEnableInAppNotification(false).build();
        try {
            // An install failure is only logged. The constructor still goes on to register the
            // delegate, so later calls may run against an SDK that never installed.
            Core.install(application, apiKey, domain, appId, installConfig);
        } catch (InstallException e) {
            Log.e(TAG, "install call : ", e);
        }
        Log.d(TAG, "7.6.3 - is the version for gradle");
        Support.setDelegate(this);
    }

    public void login(JSONObject params) {
        String userId = params.optString("user_id", "");//未绑定时可为空字符串
        String userEmail = params.optString("user_email","");//未绑定时传入空字符串表示没有用户邮箱信息
        // With no default given, optString returns an empty string for a missing user_name, so
        // none of the three builder inputs is ever null.
        String userName = params.optString("user_name");

        HelpshiftUser user = new HelpshiftUser.Builder(userId, userEmail)
                .setName(userName)
                .build();
        Core.login(user);
    }

    public void logout(JSONObject params) {
        // The params argument is ignored here. It exists only so this method has the same
        // JSONObject signature as the other entry points.
        Core.logout();
    }

    public void showConversation(JSONObject params) {
        HashMap<String, Object> config = parseParams(params);
        // An empty config means the request carried none of tags, metadata or issue, so the plain
        // overload is used.
        if (config.isEmpty()) {
            Support.showConversation(this.mActivity);
        }else {
            Support.showConversation(this.mActivity, config);
        }
    }

    public void showFAQs(JSONObject params) {
        HashMap<String, Object> config = parseParams(params);
        if (config.isEmpty()) {
            Support.showFAQs(this.mActivity);
        }else {
            Support.showFAQs(this.mActivity, config);
        }
    }

    public void showFAQSection(JSONObject params) {
        HashMap<String, Object> config = parseParams(params);
        // A missing publish-id falls back to null, which logs an error and opens nothing.
        String sectionPublishId = params.optString("publish-id", null);
        if(sectionPublishId != null) {
            if (config.isEmpty()) {
                Support.showFAQSection(this.mActivity, sectionPublishId);
            }else {
                Support.showFAQSection(this.mActivity, sectionPublishId, config);
            }
        }
        else
            Log.e(TAG, "Invalid publish-id");

    }

    public void showSingleFAQ(JSONObject params) {
        HashMap<String, Object> config = parseParams(params);
        // Same rule as showFAQSection: without a publish-id nothing is shown.
        String publishId = params.optString("publish-id", null);
        if(publishId != null) {
            if (config.isEmpty()) {
                Support.showSingleFAQ(this.mActivity, publishId);
            }else {
                Support.showSingleFAQ(this.mActivity, publishId, config);
            }
        }
        else
            Log.e(TAG, "Invalid publish-id");
    }

    /**
     * 同步方法
     */
    public String getCountOfUnreadMessages(JSONObject params) {

        // Answers synchronously with JSON text such as {"count":3}. If put throws, the stack trace
        // is printed and "{}" is returned.
        JSONObject result = new JSONObject();
        try {
            result.put("count",Support.getNotificationCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }



    /**
     * Adds up to three keys: hs-tags as a list of strings, hs-custom-metadata as a string map, and
     * hs-custom-issue-field as a map of two-item string arrays. Each key is added only when the
     * matching input exists with the right JSON type. For example, {"tags":["vip"]} gives
     * {"hs-tags":["vip"]}.
     */
    private HashMap<String, Object> parseParams(JSONObject params) {
        HashMap<String, Object> config = new HashMap<String, Object>();
        JSONArray tags = params.optJSONArray("tags");
        if (tags != null){
            ArrayList<String> list = new ArrayList<String>();
            for(int i=0;i<tags.length();i++){
                // optString turns non-string items into their text form, so the number 5 is stored
                // as "5".
                list.add(tags.optString(i));
            }
            config.put("hs-tags", list);
        }

        JSONObject metaData = params.optJSONObject("metadata");
        if(metaData != null){
            HashMap<String, String> customMetadata = new HashMap<String, String>();
            Iterator<String> keys = metaData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Metadata values are stored as strings, so a numeric value of 2 becomes "2".
                customMetadata.put(key,metaData.optString(key,"unknown"));
            }
            config.put("hs-custom-metadata",customMetadata);
        }

        JSONObject params_issue = params.optJSONObject("issue");
        if(params_issue != null){
            Map<String, String[]> issue = new HashMap<String, String[]>();
            Iterator<String> keys = params_issue.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray values = params_issue.optJSONArray(key);
                // An entry that is not an array is left out. Only the first two items of each issue
                // array are kept, and missing items become empty strings. For example, ["a","b","c"]
                // becomes {"a","b"} and ["a"] becomes {"a",""}.
                if (values == null) continue;
                String[] field = new String[2];
                field[0] = values.optString(0);
                field[1] = values.optString(1);
                issue.put(key,field);
            }
            config.put("hs-custom-issue-field",issue);
        }

        return config;
    }

    /**
     * Every delegate callback below has an empty body, so SDK events are received but nothing acts
     * on them.
     */
    @Override
    public void newConversationStarted(String newConversationId) {

    }

    @Override
    public void conversationEnded() {

    }

    @Override
    public void sessionBegan() {

    }

    @Override
    public void sessionEnded() {

    }

    @Override
    public void userRepliedToConversation(String newMessage) {

    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {

    }

    @Override
    public void didReceiveNotification(int newCount) {

    }

    @Override
    public void displayAttachmentFile(File downloadedFile) {

    }

    @Override
    public void displayAttachmentFile(Uri uri) {

    }

    @Override
    public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason) {

    }
}
