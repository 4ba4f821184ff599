package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.maifagame.engine.ScriptEngine;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        ScriptEngine.takeCalls();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void scriptCallReachesPluginAndNotifyReachesEngine() throws Exception {
        assertEquals(6, GameActivity.plugins.size());
        assertEquals("{\"flag\":false}", host.call("IronsrcHelper", "hasRewardedVideo", "{}"));
        host.call("IronsrcHelper", "initSdk", "{\"reward_video_event\":\"onVideo\",\"reward_video_state_event\":\"onState\"}");
        assertEquals("", host.call("IronsrcHelper", "login", "{\"user_id\":\"u1\"}"));
        List<String> calls = ScriptEngine.takeCalls();
        assertEquals(List.of("onState({\"flag\":true})"), calls);
    }
}
