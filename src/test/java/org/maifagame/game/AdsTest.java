/*
 * Drives the IronsrcHelper plug-in only through script calls, and checks both the values it
 * returns and the script callbacks queued in ScriptEngine. Before each test, initSdk names the
 * callbacks onVideo and onState, and login as u1 makes onState report a rewarded video as
 * available. The tests cover repeated logins, a rewarded video that plays through and leaves none
 * for the next show, capping per placement, a loaded interstitial being used up, and the
 * offerwall's log line.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.maifagame.engine.ScriptEngine;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends HostTest {
    private static final String VIDEO = "{\"placement\":\"Home\",\"uuid\":\"u1\"}";

    @Before
    public void login() throws Exception {
        call("IronsrcHelper", "initSdk", "{\"reward_video_event\":\"onVideo\",\"reward_video_state_event\":\"onState\"}");
        call("IronsrcHelper", "login", "{\"user_id\":\"u1\"}");
        // takeCalls hands back the queued calls and empties the queue, so each test starts from an
        // empty list.
        assertEquals(List.of("onState({\"flag\":true})"), ScriptEngine.takeCalls());
    }

    @Test
    public void loginStartsTheSdkOnlyForANewId() throws Exception {
        // Logging in again with the same id starts nothing and sends no callback; only a different
        // id brings a fresh onState.
        call("IronsrcHelper", "login", "{\"user_id\":\"u1\"}");
        assertEquals(List.of(), ScriptEngine.takeCalls());
        call("IronsrcHelper", "login", "{\"user_id\":\"u2\"}");
        assertEquals(List.of("onState({\"flag\":true})"), ScriptEngine.takeCalls());
    }

    @Test
    public void rewardedVideoPlaysThroughThenAShowFails() throws Exception {
        assertEquals("{\"flag\":true}", call("IronsrcHelper", "hasRewardedVideo", "{}"));
        call("IronsrcHelper", "showRewardedVideo", VIDEO);
        // The whole playback arrives as one ordered sequence: open, start, end, the reward, close,
        // and finally onState with false because the video is used up.
        assertEquals(List.of("onVideo({\"state\":\"open\"})", "onVideo({\"state\":\"start\"})",
                "onVideo({\"state\":\"end\"})",
                "onVideo({\"rewardName\":\"coins\",\"state\":\"success\",\"rewardAmount\":\"10\"})",
                "onVideo({\"state\":\"close\"})", "onState({\"flag\":false})"), ScriptEngine.takeCalls());
        assertEquals("{\"flag\":false}", call("IronsrcHelper", "hasRewardedVideo", "{}"));
        call("IronsrcHelper", "showRewardedVideo", VIDEO);
        assertEquals(List.of("onVideo({\"state\":\"error\",\"error\":\"no rewarded video available\"})"),
                ScriptEngine.takeCalls());
    }

    @Test
    public void cappingAnswersForThePlacement() throws Exception {
        IronSource.setPlacementCapped("Capped", true);
        // Capping is answered per placement name, so "Home", which was never set as capped,
        // answers false.
        assertEquals("{\"flag\":true}", call("IronsrcHelper", "isRewardedVideoCappedForPlacement", "{\"placement\":\"Capped\"}"));
        assertEquals("{\"flag\":true}", call("IronsrcHelper", "isInterstitialCappedForPlacement", "{\"placement\":\"Capped\"}"));
        assertEquals("{\"flag\":false}", call("IronsrcHelper", "isInterstitialCappedForPlacement", "{\"placement\":\"Home\"}"));
    }

    @Test
    public void interstitialIsLoadedThenUsedUp() throws Exception {
        call("IronsrcHelper", "loadInterstitial", "{}");
        assertEquals("{\"flag\":true}", call("IronsrcHelper", "hasInterstitial", "{}"));
        call("IronsrcHelper", "showInterstitial", "{\"placement\":\"Level\"}");
        assertEquals("{\"flag\":false}", call("IronsrcHelper", "hasInterstitial", "{}"));
    }

    @Test
    public void offerwallShows() throws Exception {
        call("IronsrcHelper", "showOfferwall", "{\"placement\":\"Shop\"}");
        assertTrue(ShadowLog.getLogsForTag("IronSource").stream().anyMatch(l -> l.msg.equals("offerwall Shop")));
    }
}
