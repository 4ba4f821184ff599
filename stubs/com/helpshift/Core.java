// Stand-in for the Helpshift customer-support SDK, which no registry here serves in this form: the
// members that HelpShiftHelper calls, no screens and no server.
// It keeps the provider, the install and the logged-in user.
package com.helpshift;

import android.app.Application;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

public final class Core {
    private static final String TAG = "HelpshiftCore";
    private static Support provider = null;
    private static String installedAppId = null;
    private static HelpshiftUser user = null;

    private Core() {
    }

    public static void init(Support support) {
        provider = support;
    }

    public static void install(Application application, String apiKey, String domain, String appId,
                               InstallConfig config) throws InstallException {
        if (provider == null || isEmpty(apiKey) || isEmpty(domain) || isEmpty(appId)) {
            throw new InstallException("install needs Core.init and a non-empty api key, domain and app id");
        }
        installedAppId = appId;
        Log.i(TAG, "installed " + domain + " " + appId + ", in-app notifications "
                + config.enableInAppNotification);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static void login(HelpshiftUser helpshiftUser) {
        user = helpshiftUser;
        Log.i(TAG, "login " + user);
    }

    public static void logout() {
        user = null;
        Log.i(TAG, "logout");
    }

    /** For the host's side: the installed app id, or null before an install. */
    public static String getInstalledAppId() {
        return installedAppId;
    }

    /** For the host's side: the logged-in user, or null. */
    public static HelpshiftUser getUser() {
        return user;
    }
}
