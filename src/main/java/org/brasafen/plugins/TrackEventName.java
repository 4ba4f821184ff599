/*
 * Holds only string constants, which a tracking plug-in compares with the event_key it receives to
 * choose which event to report.
 */
package org.brasafen.plugins;

/**
 * Values of event_key in the game's trackEvent calls.
 */
public class TrackEventName {
    public static final String EVENTNAME_REGISTER = "register";
    public static final String EVENTNAME_LOGIN = "login";
    public static final String EVENTNAME_PURCHASE = "purchase";
    public static final String EVENTNAME_FINISHTUTORIAL = "finish_tutorial";
    public static final String EVENTNAME_CUSTOME = "custom";
}
