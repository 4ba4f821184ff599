package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.AnalyticsEvent;
import com.cocos.analytics.a.HeartbeatEvent;
import com.cocos.analytics.c.AnalyticsLog;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>Caches events, writes them to the database and uploads them in the background.</p>
 */

public final class EventManager {
    /**
     * Shared by every instance; it guards pendingEvents in addEvent and flushPendingEvents.
     */
    private static final Object lock = new Object();
    private ScheduledExecutorService scheduler = null;
    ExecutorService uploadExecutor = null;
    Future uploadFuture = null;
    private JSONArray pendingEvents;
    volatile boolean heartbeatEnabled;

    public EventManager() {
        this.pendingEvents = new JSONArray();
        this.heartbeatEnabled = false;
        // One thread runs both periodic tasks and the per-event task queued by addEvent, so none
        // of them overlap.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.scheduler.scheduleWithFixedDelay(new UploadCheckTask(this), 30L, 30L, TimeUnit.SECONDS);
        this.scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 60L, 60L, TimeUnit.SECONDS);
        // A single upload thread plus the uploadFuture check keeps at most one upload in flight.
        this.uploadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * <p>Flushes cached events to the database and starts an upload if records are stored
     * and no upload is running.</p>
     */
    static void checkAndUploadLog(EventManager manager) {
        AnalyticsLog.debug("checkAndUploadLog");
        // Before CAAgent is initialised nothing is flushed, so events stay in memory.
        if (CAAgent.isInited()) {
            // Try to open the database once if it is not open yet
            if (!EventDatabase.isOpen()) {
                EventDatabase.open();
            }
            if (!EventDatabase.isOpen()) {
                AnalyticsLog.error("checkAndUploadLog, database is not open!");
                return;
            }
            // Flushing first lets events cached since the last run count toward this upload check.
            manager.flushPendingEvents();
            if (EventDatabase.count() != 0) {
                Future future = manager.uploadFuture;
                // Submit only when no upload has started or the last one finished, so repeated
                // checks do not queue duplicates.
                if (future == null || future.isDone()) {
                    manager.uploadFuture = manager.uploadExecutor.submit(new UploadTask());
                }
            }
        }
    }

    /**
     * <p>Insert a record to database.</p>
     *
     * @param jsonStr event string
     */
    private synchronized void saveRecord(String table, String jsonStr) {
        // On this path the record is not stored, yet the caller still clears its cache afterwards.
        if (!EventDatabase.isOpen()) {
            AnalyticsLog.error("addRecordToDataBase, database init failed!");
            return;
        }
        EventDatabase.insert(table, toUtf8Bytes(jsonStr));
    }

    /**
     * Null input gives null; every Java platform must support UTF-8, so the catch is not expected
     * to run.
     */
    private static byte[] toUtf8Bytes(String value) {
        if (value != null) {
            try {
                return value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        return null;
    }

    /**
     * <p>Adds a heartbeat event while the heartbeat is enabled.</p>
     */
    static void sendHeartbeat(EventManager manager) {
        if (manager.heartbeatEnabled) {
            AnalyticsLog.debug("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                manager.addEvent(new HeartbeatEvent(context));
            }
        }
    }

    /**
     * <p>Writes the cached events to the database and clears the cache.</p>
     */
    final void flushPendingEvents() {
        if (this.pendingEvents != null) {
            synchronized (EventManager.lock) {
                // Length is read under the lock; addEvent takes the same lock, so nothing is
                // appended between this loop and the reset below.
                int sz = this.pendingEvents.length();
                for (int i = 0; i < sz; i++) {
                    try {
                        // A failing element is logged and skipped; the remaining ones are still
                        // saved.
                        this.saveRecord("userEvent", this.pendingEvents.get(i).toString());
                    } catch (JSONException e) {
                        AnalyticsLog.exception(e);
                    }
                }

                this.pendingEvents = new JSONArray();
            }
        }

    }

    /**
     * <p>Disconnect the instance, handling operations before destruction</p>
     */
    public final void destroy() {
        AnalyticsLog.debug("destroy...");
        // Opens the database if no check has opened it yet, so the flush stores the cached events.
        if (CAAgent.isInited() && !EventDatabase.isOpen()) {
            EventDatabase.open();
        }
        this.flushPendingEvents();
        this.scheduler.shutdown();
        this.uploadExecutor.shutdown();
    }

    public final void addEvent(AnalyticsEvent event) {
        if (this.pendingEvents != null) {
            synchronized (EventManager.lock) {
                this.pendingEvents.put(event.toJson());
                this.scheduler.execute(new UploadCheckTask(this));
            }
        }

    }


    public final void disableHeartbeat() {
        this.heartbeatEnabled = false;
    }

    public final void enableHeartbeat() {
        this.heartbeatEnabled = true;
    }
}
