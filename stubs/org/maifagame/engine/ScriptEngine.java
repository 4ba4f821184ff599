// Stand-in for the game's script engine, which this project does not hold: it receives each
// plug-in result as the script call text callfunc(json), logs it, and keeps the calls in order
// for the host's side to read.
package org.maifagame.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ScriptEngine {
    private static final List<String> calls = new ArrayList<>();

    private ScriptEngine() {
    }

    public static synchronized void evalString(String script) {
        Log.i("ScriptEngine", script);
        calls.add(script);
    }

    /** Returns the script calls received since the last take, in order, and forgets them. */
    public static synchronized List<String> takeCalls() {
        List<String> taken = new ArrayList<>(calls);
        calls.clear();
        return taken;
    }
}
