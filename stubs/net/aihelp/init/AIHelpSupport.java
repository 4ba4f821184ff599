// Stand-in for the AIHelp customer-support SDK, which no registry here serves in this form: the
// members that AIHelpHelper calls, no screens and no server.
// It keeps the user and the config it is given, logs the screen it would show, and reports to
// the polling callback an unread count held as state, which the host's side sets as a support
// agent's reply would.
package net.aihelp.init;

import android.content.Context;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public final class AIHelpSupport {
    private static final String TAG = "AIHelpSupport";
    private static boolean initialized = false;
    private static UserConfig user = null;
    private static String shown = null;
    private static int unreadCount = 0;
    private static OnMessageCountArrivedCallback countCallback = null;

    private AIHelpSupport() {
    }

    public static void init(Context context, String domain, String appId, String appKey) {
        Log.i(TAG, "init " + domain + " " + appId);
        initialized = true;
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        if (initialized) {
            callback.onAIHelpInitialized();
        }
    }

    public static void updateUserInfo(UserConfig config) {
        user = config;
    }

    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        countCallback = callback;
        callback.onMessageCountArrived(unreadCount);
    }

    public static void showAllFAQSections(FaqConfig config) {
        show("all FAQ sections " + config);
    }

    public static void showFAQSection(String sectionId, FaqConfig config) {
        show("FAQ section " + sectionId + " " + config);
    }

    public static void showConversation(ConversationConfig config) {
        show(config.toString());
    }

    private static void show(String screen) {
        shown = screen + " for " + user;
        Log.i(TAG, "show " + shown);
    }

    /** For the host's side: the last screen shown, with its user. */
    public static String getShown() {
        return shown;
    }

    /** For the host's side: a support agent's replies leave this many messages unread. */
    public static void setUnreadMessageCount(int count) {
        unreadCount = count;
        if (countCallback != null) {
            countCallback.onMessageCountArrived(count);
        }
    }
}
