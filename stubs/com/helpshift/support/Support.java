// Stand-in for the Helpshift customer-support SDK, which no registry here serves in this form: the
// members that HelpShiftHelper calls, no screens and no server.
// It logs the screen it would show with its config, keeps that config, and answers the unread
// count from state that the host's side sets, as a support agent's reply would.
package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.delegate.AuthenticationFailureReason;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public final class Support {
    private static final String TAG = "HelpshiftSupport";
    private static final Support instance = new Support();
    private static Delegate delegate = null;
    private static String shown = null;
    private static Map<String, Object> shownConfig = null;
    private static int notificationCount = 0;

    private Support() {
    }

    public static Support getInstance() {
        return instance;
    }

    public static void setDelegate(Delegate supportDelegate) {
        delegate = supportDelegate;
    }

    public static void showConversation(Activity activity) {
        showConversation(activity, Collections.emptyMap());
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        show("conversation", config);
    }

    public static void showFAQs(Activity activity) {
        showFAQs(activity, Collections.emptyMap());
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show("FAQs", config);
    }

    public static void showFAQSection(Activity activity, String sectionPublishId) {
        showFAQSection(activity, sectionPublishId, Collections.emptyMap());
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> config) {
        show("FAQ section " + sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String publishId) {
        showSingleFAQ(activity, publishId, Collections.emptyMap());
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        show("FAQ " + publishId, config);
    }

    private static void show(String screen, Map<String, Object> config) {
        shown = screen + " for " + Core.getUser();
        shownConfig = config;
        Log.i(TAG, "show " + shown + " " + config);
    }

    public static Integer getNotificationCount() {
        return notificationCount;
    }

    /** For the host's side: the last screen shown, with its user. */
    public static String getShown() {
        return shown;
    }

    /** For the host's side: the config of the last screen shown. */
    public static Map<String, Object> getShownConfig() {
        return shownConfig;
    }

    /** For the host's side: a support agent's replies leave this many messages unread. */
    public static void setNotificationCount(int count) {
        notificationCount = count;
        if (delegate != null) {
            delegate.didReceiveNotification(count);
        }
    }

    public interface Delegate {
        void newConversationStarted(String newConversationId);

        void conversationEnded();

        void sessionBegan();

        void sessionEnded();

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void didReceiveNotification(int newCount);

        void displayAttachmentFile(File downloadedFile);

        void displayAttachmentFile(Uri uri);

        void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason);
    }
}
