/*
 * A mutable reward record: an app plus four progress flags. It is built through a chained Builder
 * that sets fields on one instance and returns it.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import com.privolor.livewallpaper.data.AppAttrib;

/** One live-wallpaper reward and its progress; kept as JSON in the preferences. */
public class RewardItem {

    public AppAttrib app;
    /**
     * Flags not set through the Builder stay false, and app stays null.
     */
    public boolean unlocked;
    public boolean claimed;
    public boolean downloaded;
    public boolean applied;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final RewardItem item = new RewardItem(); // builder() gives a new Builder each time

        public Builder setApp(AppAttrib app) {
            item.app = app;
            return this;
        }

        public Builder setUnlocked(boolean unlocked) {
            item.unlocked = unlocked;
            return this;
        }

        public Builder setClaimed(boolean claimed) {
            item.claimed = claimed;
            return this;
        }

        public Builder setDownloaded(boolean downloaded) {
            item.downloaded = downloaded;
            return this;
        }

        public Builder setApplied(boolean applied) {
            item.applied = applied;
            return this;
        }

        /**
         * Returns the same object each time, not a copy, so setters called after build still
         * change the returned item.
         */
        public RewardItem build() {
            return item;
        }
    }
}
