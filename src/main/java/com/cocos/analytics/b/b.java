package com.cocos.analytics.b;

/**
 * The periodic task that flushes the cached events and starts an upload.
 */
class b implements Runnable {
    private final EventManager manager;

    b(EventManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        EventManager.checkAndUploadLog(manager);
    }
}
