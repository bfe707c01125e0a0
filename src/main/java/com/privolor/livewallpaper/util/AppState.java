/*
 * One shared instance carries two volatile fields that other code sets and reads; AdGate, for one,
 * reads config.
 */
package com.privolor.livewallpaper.util;

import com.privolor.keyboard.data.ConfigResponse;

/** Process-wide state: Main's lifecycle state and the current backend config. */
public class AppState {

    public enum ActivityState {
        Created, Paused, Resumed, Destroyed;

        public boolean isPaused() {
            return this == Paused;
        }

        public boolean isResumed() {
            return this == Resumed;
        }

        /**
         * Same test as isResumed: a paused activity counts as not visible.
         */
        public boolean isVisible() {
            return this == Resumed;
        }
    }

    private static final AppState INSTANCE = new AppState();

    /**
     * Both fields start null until some other code sets them.
     */
    public volatile ActivityState activityState;
    public volatile ConfigResponse config;

    public static AppState getInstance() {
        return INSTANCE;
    }
}
