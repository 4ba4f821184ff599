package com.cocos.analytics.b;

/**
 * The task that addEvent queues: it flushes and uploads as the periodic task does.
 */
final class e extends b {
    e(EventManager manager) {
        super(manager);
    }
}
