package com.cocos.analytics.b;

/**
 * The task that flushes the cached events and starts an upload: run periodically, and queued by
 * addEvent for each new event.
 */
final class UploadCheckTask implements Runnable {
    private final EventManager manager;

    UploadCheckTask(EventManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        EventManager.checkAndUploadLog(manager);
    }
}
