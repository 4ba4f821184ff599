/*
 * Checks GameActivity's wiring under the host. Six plug-ins are registered, a script call returns
 * the plug-in's value and a void one returns "", notify reaches the script engine, and pause and
 * close reach the plug-ins and end the analytics agent.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brasafen.plugin.notifiacation.LocalNotification;
import com.cocos.analytics.CAAgent;
import com.ironsource.mediationsdk.IronSource;

import java.util.List;

import org.junit.Test;
import org.maifagame.engine.ScriptEngine;
import org.robolectric.shadows.ShadowLog;

public class GameActivityTest extends HostTest {
    @Test
    public void scriptCallReachesPluginAndNotifyReachesEngine() throws Exception {
        assertEquals(6, GameActivity.plugins.size());
        // The capping query answers even before initSdk or login, with false when no placement is
        // given.
        assertEquals("{\"flag\":false}", call("IronsrcHelper", "isRewardedVideoCappedForPlacement", "{}"));
        call("IronsrcHelper", "initSdk", "{\"reward_video_event\":\"onVideo\",\"reward_video_state_event\":\"onState\"}");
        assertEquals("", call("IronsrcHelper", "login", "{\"user_id\":\"entry\"}"));
        assertEquals(List.of("onState({\"flag\":true})"), ScriptEngine.takeCalls());
    }

    @Test
    public void lifecycleReachesThePlugins() {
        // Setup left the activity resumed, so IronSource holds it and LocalNotification is active;
        // pausing must clear both.
        assertSame(host.activity, IronSource.getResumedActivity());
        assertTrue(LocalNotification.isActive);
        host.controller.pause();
        assertNull(IronSource.getResumedActivity());
        assertFalse(LocalNotification.isActive);
        // Pausing alone unbinds no service; the count is checked again after close.
        assertEquals(0, shadowOf(host.activity.getApplication()).getUnboundServiceConnections().size());
        host.close();
        // Checkout stops and unbinds billing, AFHelper logs, and the analytics agent ends.
        assertEquals(1, shadowOf(host.activity.getApplication()).getUnboundServiceConnections().size());
        assertTrue(ShadowLog.getLogsForTag("AFHelper").stream().anyMatch(l -> l.msg.contains("ondestroy")));
        assertFalse(CAAgent.isInited());
    }
}
