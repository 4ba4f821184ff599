/*
 * Bridges plugin calls carrying JSON parameters to the AIHelp support SDK. The constructor
 * initialises the SDK, and login records the player's identity and starts unread-message polling.
 * The show methods then open FAQ or chat screens. Each show call first pushes the user profile
 * through updateUserInfo, which takes the identity stored by login and the metadata and tags from
 * that call's own parameters, so a show call before login sends empty ids. The polled unread count
 * is kept in msgCount and read back by getCountOfUnreadMessages.
 */
package com.brasafen.plugin.aihelp;

import android.app.Application;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;

public class AIHelpHelper extends PluginListener implements OnAIHelpInitializedCallback {
    public String TAG = "AIHelpHelper";
    /**
     * These identity fields stay empty until login fills them, and updateUserInfo sends them as
     * they are on every call.
     */
    public String userId = "";
    public String userName = "";
    public String serverId = "";

    /**
     * Holds the last count delivered by the polling started in login, and stays 0 before any
     * delivery.
     */
    public int msgCount = 0;

    public AIHelpHelper(Application appContext, String domain, String appId, String appKey) {
        AIHelpSupport.init(appContext, domain, appId, appKey);
        // The helper registers itself for the init callback, but its onAIHelpInitialized does
        // nothing.
        AIHelpSupport.setOnAIHelpInitializedCallback(this);
    }

    public void login(JSONObject param) {
        userId = param.optString("user_id", "");
        userName = param.optString("user_name", "");
        serverId = param.optString("server_id", "");

        updateUserInfo(param);

        // Polling starts again on each login call and only overwrites msgCount; no method in this
        // class stops it.
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {
            @Override
            public void onMessageCountArrived(int unreadMessageCount) {
                msgCount = unreadMessageCount;
            }
        });
    }

    public void logout(JSONObject param){

    }

    @Override
    public void onAIHelpInitialized() {

    }

    public void showFAQs(JSONObject param) {
        updateUserInfo(param);

        // A missing type reads as 0, which uses the AFTER_MARKING_UNHELPFUL moment with no
        // conversation config; values outside 0 to 3 set neither a moment nor a conversation
        // config.
        int type = param.optInt("type");
        String welcomeMessage = param.optString("welcomeMessage", "");
        String sectionId = param.optString("sectionId", "");

        FaqConfig.Builder faqTableViewBuilder = new FaqConfig.Builder();
        ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();

        if (type == 0) {
            faqTableViewBuilder.setShowConversationMoment(ShowConversationMoment.AFTER_MARKING_UNHELPFUL);
        } else if (type == 1) {
            faqTableViewBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS);
            faqTableViewBuilder.setConversationConfig(conversationBuilder.build());
        } else if (type == 2) {
            faqTableViewBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS);
            conversationBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
            faqTableViewBuilder.setConversationConfig(conversationBuilder.build());
        } else if (type == 3) {
            faqTableViewBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS);
            // Type 3 opens chat straight to human support and greets with welcomeMessage, which is
            // empty when absent.
            conversationBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
            conversationBuilder.setWelcomeMessage(welcomeMessage);
            faqTableViewBuilder.setConversationConfig(conversationBuilder.build());
        }

        // An empty or absent sectionId shows every section; otherwise only that section is shown.
        if (sectionId.isEmpty()) {
            AIHelpSupport.showAllFAQSections(faqTableViewBuilder.build());
        } else {
            AIHelpSupport.showFAQSection(sectionId, faqTableViewBuilder.build());
        }
    }

    public void showSingleFAQ(JSONObject param) {

    }

    public void showFAQSection(JSONObject param) {

    }

    public void showConversation(JSONObject param) {
        updateUserInfo(param);

        int type = param.optInt("type");
        String welcomeMessage = param.optString("welcomeMessage", "");

        ConversationConfig.Builder conversationBuilder = new ConversationConfig.Builder();
        // Type 0, a missing type and any value other than 1 or 2 leave the builder at its
        // defaults.
        if (type == 0) {

        } else if (type == 1) {
            conversationBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
        } else if (type == 2) {
            conversationBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
            conversationBuilder.setWelcomeMessage(welcomeMessage);
        }

        AIHelpSupport.showConversation(conversationBuilder.build());
    }

    /**
     * The param is ignored; the result is a JSON string such as {"count":3}, built from the last
     * polled value.
     */
    public String getCountOfUnreadMessages(JSONObject param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", msgCount );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 设置更新用户信息
     */
    private void updateUserInfo(JSONObject param) {
        UserConfig.Builder builder = new UserConfig.Builder();
        builder
                .setUserId(userId)
                .setUserName(userName)
                .setServerId(serverId);

        // metadata is forwarded as its JSON text; an absent or non-object value leaves the custom
        // data unset.
        JSONObject metadata = param.optJSONObject("metadata");
        if (metadata != null) {
            builder.setCustomData(metadata.toString());
        }

        JSONArray tagList = param.optJSONArray("tags");

        if (tagList != null) {
            try {
                // join quotes string elements, so the quotes are stripped: ["vip","payer"] becomes
                // vip,payer.
                String tags = tagList.join(",").replace("\"", "");
                builder.setUserTags(tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AIHelpSupport.updateUserInfo(builder.build());
    }
}
