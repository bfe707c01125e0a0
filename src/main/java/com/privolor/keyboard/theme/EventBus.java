package com.privolor.keyboard.theme;

import com.squareup.otto.Bus;

/** The app's one Otto bus; posts and registrations happen on the main thread. */
public class EventBus {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}
