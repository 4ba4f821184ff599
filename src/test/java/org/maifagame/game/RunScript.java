package org.maifagame.game;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maifagame.engine.ScriptEngine;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: the host's part under Robolectric. Runs the script calls in the file named
 * by -Dscript (one a line: plug-in, method, JSON) and prints each call's return value and the
 * script calls that the game received.
 */
@RunWith(RobolectricTestRunner.class)
public class RunScript {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/calls.txt")))) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] call = line.trim().split("\\s+", 3);
                System.out.println("> " + line);
                try {
                    System.out.println("= " + host.call(call[0], call[1], call.length > 2 ? call[2] : "{}"));
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                }
                for (String received : ScriptEngine.takeCalls()) {
                    System.out.println("  game: " + received);
                }
            }
        } finally {
            host.close();
        }
    }
}
