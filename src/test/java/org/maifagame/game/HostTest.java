package org.maifagame.game;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.maifagame.engine.ScriptEngine;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against a freshly launched GameActivity with the host's stand-ins in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Host host;
    private final List<String> received = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        host = new Host();
        ScriptEngine.takeCalls();
    }

    @After
    public void close() {
        host.close();
    }

    protected String call(String plugin, String method, String json) throws Exception {
        return host.call(plugin, method, json);
    }

    /** Waits for the game's script function name to be called, and returns that call's JSON. */
    protected JSONObject awaitCall(String name) throws Exception {
        assertTrue(name + " not called", host.await(() -> {
            received.addAll(ScriptEngine.takeCalls());
            return received.stream().anyMatch(c -> c.startsWith(name + "("));
        }, 10000));
        String call = received.stream().filter(c -> c.startsWith(name + "(")).findFirst().get();
        received.remove(call);
        return new JSONObject(call.substring(name.length() + 1, call.length() - 1));
    }
}
