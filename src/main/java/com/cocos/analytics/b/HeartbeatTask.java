package com.cocos.analytics.b;

/**
 * The periodic task that adds a heartbeat event.
 */
final class HeartbeatTask implements Runnable {
    private final EventManager manager;

    HeartbeatTask(EventManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        EventManager.sendHeartbeat(manager);
    }
}
