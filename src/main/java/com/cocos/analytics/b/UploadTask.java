/*
 * Reads every stored record, oldest first, joins their JSON texts into one array and posts it to
 * the agent's upload address with ten-second connect and read limits. Only an answer of 200
 * removes anything from the database. Any other code, or an IOException such as a refused
 * connection, is logged and leaves the records for the next run.
 */
package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.c.AnalyticsLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The upload task: posts the stored records to the agent's upload address as one JSON array, and
 * removes them once the server has answered 200. A failed upload keeps them for the next one.
 */
final class UploadTask implements Runnable {
    @Override
    public void run() {
        CAAgent agent = CAAgent.sharedInstance();
        Map<Long, String> records = EventDatabase.records();
        // With no agent there is no address to post to, and with no records there is nothing to
        // send, so the database is left as it is.
        if (agent == null || records.isEmpty()) {
            return;
        }
        StringBuilder body = new StringBuilder("[");
        long lastId = 0;
        for (Map.Entry<Long, String> record : records.entrySet()) {
            // The comma goes before every record but the first, because the builder holds only "["
            // until the first append. For records {"a"} and {"b"} the body becomes [{"a"},{"b"}].
            body.append(body.length() > 1 ? "," : "").append(record.getValue());
            lastId = record.getKey();
        }
        body.append("]");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(agent.getUploadUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code == HttpURLConnection.HTTP_OK) {
                // Deleting up to lastId, rather than clearing the table, keeps any record inserted
                // while the post was in flight; such a record has a larger id.
                EventDatabase.deleteUpTo(lastId);
                AnalyticsLog.debug("uploaded " + records.size() + " records");
            } else {
                AnalyticsLog.error("upload failed: HTTP " + code);
            }
        } catch (IOException ex) {
            AnalyticsLog.exception(ex);
        }
    }
}
