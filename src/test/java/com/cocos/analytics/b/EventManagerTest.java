/*
 * Checks the analytics path end to end against the host's analytics server. An added event is
 * stored, uploaded and then removed, and a heartbeat counts only while heartbeats are enabled. A
 * refused connection leaves the records in the database, and an EventManager used before the agent
 * exists keeps its events until destroy runs after init. Each test polls for up to ten seconds for
 * the asynchronous upload instead of waiting a fixed time.
 */
package com.cocos.analytics.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.maifagame.game.HostTest;
import org.robolectric.shadows.ShadowLog;

public class EventManagerTest extends HostTest {
    private static AnalyticsEvent event(String name) {
        return new AnalyticsEvent() {
            @Override
            public JSONObject toJson() {
                try {
                    return new JSONObject().put("event", name);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private boolean uploaded(String text) throws InterruptedException {
        // Holds once the server has received a record containing text; meanwhile await keeps
        // idling the main looper.
        return host.await(() -> host.analytics.records().stream().anyMatch(r -> r.contains(text)), 10000);
    }

    private static boolean stored(String text) {
        return EventDatabase.records().values().stream().anyMatch(r -> r.contains(text));
    }

    @Test
    public void addedEventIsStoredThenUploadedAndRemoved() throws Exception {
        CAAgent.sharedInstance().getEventManager().addEvent(event("level_up"));
        assertTrue(uploaded("{\"event\":\"level_up\"}"));
        assertTrue(host.await(() -> !stored("level_up"), 10000));
    }

    @Test
    public void heartbeatIsAddedOnlyWhileOn() throws Exception {
        EventManager manager = CAAgent.sharedInstance().getEventManager();
        manager.disableHeartbeat();
        // The heartbeat sent while heartbeats are disabled must add nothing, so exactly one
        // heartbeat record reaches the server.
        EventManager.sendHeartbeat(manager);
        manager.enableHeartbeat();
        EventManager.sendHeartbeat(manager);
        assertTrue(uploaded("\"heartbeat\""));
        assertEquals(1, host.analytics.records().stream().filter(r -> r.contains("heartbeat")).count());
    }

    @Test
    public void failedUploadKeepsTheRecords() throws Exception {
        // With the server stopped, the post fails with a refused connection logged under the
        // CAAgent tag, and the event must stay stored.
        host.analytics.stop();
        ShadowLog.clear();
        CAAgent.sharedInstance().getEventManager().addEvent(event("kept"));
        assertTrue(host.await(() -> ShadowLog.getLogsForTag("CAAgent").stream()
                .anyMatch(l -> l.msg.contains("Connection refused")), 10000));
        assertTrue(stored("kept"));
    }

    @Test
    public void nothingIsFlushedBeforeInitAndDestroyFlushes() throws Exception {
        String url = CAAgent.sharedInstance().getUploadUrl();
        EventDatabase.open();
        CAAgent.destroy();
        EventManager early = new EventManager();
        early.addEvent(event("early"));
        // With no agent, this check writes nothing to the database. The same event is stored only
        // when destroy runs after a new init.
        EventManager.checkAndUploadLog(early);
        assertFalse(stored("early"));
        CAAgent.init(host.activity, url);
        early.destroy();
        assertTrue(stored("early"));
    }
}
