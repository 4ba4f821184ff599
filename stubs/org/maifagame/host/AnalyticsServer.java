// Stand-in for the analytics server, which is out of reach here: an HTTP server on this machine,
// at the upload address, that accepts the posted JSON arrays of records and keeps the records.
// The host's side (the README's example, tests) starts it.
package org.maifagame.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class AnalyticsServer {
    private final HttpServer server;
    private final List<String> records = new ArrayList<>();

    public AnalyticsServer(String uploadUrl) throws IOException {
        URL url = new URL(uploadUrl);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            int code = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try {
                    JSONArray posted = new JSONArray(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8));
                    synchronized (records) {
                        for (int i = 0; i < posted.length(); i++) {
                            records.add(posted.getJSONObject(i).toString());
                        }
                    }
                    code = 200;
                } catch (JSONException e) {
                    code = 400;
                }
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    /** The records accepted so far, in order. */
    public List<String> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
