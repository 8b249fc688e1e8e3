/*
 * Static wrappers around the default EventBus instance: subscribers register and unregister there,
 * and each post method sends to that same bus.
 */
package com.nordelor.changreader.event;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void postEmpty() {
        EventBus.getDefault().post(new EmptyEvent());
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Behaves exactly like post, but its parameter type accepts only a TextEvent.
     */
    public static void postText(TextEvent event) {
        post(event);
    }
}
